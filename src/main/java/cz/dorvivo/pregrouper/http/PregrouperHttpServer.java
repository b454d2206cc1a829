/*
 * Runs the service mode: start takes the callback and port, then startHttpServer binds an HTTP
 * server on all local addresses at that port. It routes every path to a PostRequestHandler
 * wrapping the callback and keeps the calling thread sleeping while running is true. Bind and
 * other I/O failures surface as ShutdownException.
 */
package cz.dorvivo.pregrouper.http;

import com.sun.net.httpserver.HttpServer;

import cz.dorvivo.pregrouper.args.ArgConfig;
import cz.dorvivo.pregrouper.exception.ShutdownException;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PregrouperHttpServer {

    private static final int DEFAULT_PORT = 8888;

    private int serverPort = DEFAULT_PORT;

    /**
     * Only logs the run id; start replaces it before the server is created.
     */
    private Callback callback = (runId)->OutputHelper.dualLog("[" + runId + "] Using default request handler.");
    
    private boolean running = false;

    /**
     * Starts pgp service, creating http service on provided port.
     *
     * @param args configuration from arguments for this process.
     */
    public void start(ArgConfig args, Callback handler) {
        callback = handler;
        // A null port, meaning none or an invalid one was given, falls back to 8888.
        serverPort = args.getServicePort() != null ? args.getServicePort() : DEFAULT_PORT;
        OutputHelper.dualLog("Received port: " + serverPort);
        OutputHelper.dualLog("Starting http handler on port " + serverPort);
        startHttpServer();
    }

    /**
     * Starts new http server that will wait for evaluation requests.
     */
    public void startHttpServer() {
        try {
            OutputHelper.dualLog("Creating new http service on port " + serverPort + ".");
            HttpServer server = HttpServer.create(new InetSocketAddress(serverPort), 0);

            // On JVM exit the server stops, waiting at most 2 seconds for exchanges in progress.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                OutputHelper.dualLog("Shutting down http server.");
                server.stop(2);
            }));

            // The callback is captured here, so start must assign it before this call; calling
            // startHttpServer directly serves with the logging-only default.
            server.createContext("/", new PostRequestHandler(this.callback));
            // A null executor selects the server's default one, which handles requests one at a
            // time on the server's own thread.
            server.setExecutor(null);
            server.start();
            running = true;
            OutputHelper.dualLog("Http service started on port " + serverPort + ".");
            while(running) {
                Thread.sleep(1000);
            }
        } catch (BindException ex) {
            // A service that cannot start stops the program with a failure status.
            throw new ShutdownException("Port " + serverPort + " is already in use. Closing http server instance.");
        } catch (IOException ex) {
            Logger.getLogger(PregrouperHttpServer.class.getName()).log(Level.SEVERE, null, ex);
            throw new ShutdownException("Http service on port " + serverPort + " could not be started.");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
