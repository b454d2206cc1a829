/*
 * Serves every request to the HTTP server: it logs the method, local address, URI and headers,
 * reads the first body line as a run identifier and passes it to the callback. The status reports
 * the result, each time with no body: 200 on success, 404 when the callback throws
 * ShutdownException, and 500 for any other exception.
 */
package cz.dorvivo.pregrouper.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import cz.dorvivo.pregrouper.exception.ShutdownException;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class PostRequestHandler implements HttpHandler {

    /**
     * Fifty hyphens: the new char array holds fifty NUL characters, and each one is replaced by a
     * hyphen.
     */
    private static final String DASHES = new String(new char[50]).replace("\0", "-");

    private final Callback callback;

    public PostRequestHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(HttpExchange t) throws IOException {
        OutputHelper.dualLog(DASHES);
        OutputHelper.dualLog("Received " + t.getRequestMethod() + " reguest on " + t.getLocalAddress() + t.getRequestURI());
        for (Map.Entry<String, List<String>> entry : t.getRequestHeaders().entrySet()) {
            OutputHelper.dualLog("Request: " + entry.getKey() + " : " + entry.getValue());
        }
        OutputHelper.dualLog("Request:");
        BufferedReader reader = new BufferedReader(new InputStreamReader(t.getRequestBody()));
        // readLine returns null for an empty body, and that null reaches the callback unchanged.
        String runId = reader.readLine();
        OutputHelper.dualLog("Request: " + runId);
        OutputHelper.dualLog(DASHES);
        reader.close();

        try {
            callback.callback(runId);
            // Length -1 tells HttpExchange that no response body follows.
            t.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
        } catch (ShutdownException ex) {
            OutputHelper.dualLog("Evaluation failed: " + ex.getMessage());
            t.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
        } catch (Exception ex) {
            OutputHelper.dualLog("Unexpected error: " + ex.getMessage());
            ex.printStackTrace();
            t.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
        }
    }
}
