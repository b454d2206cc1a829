/*
 * Called by PostRequestHandler with the first line of each request body.
 */
package cz.dorvivo.pregrouper.http;

@FunctionalInterface
public interface Callback {

    void callback(String runId);
}
