/*
 * Tests the -service mode end to end: each test loads the example into PostgreSQL, adds further
 * runs by copying rows under a new run_id, starts PgpServiceMain on a background thread with
 * startService and POSTs run ids with post. Each test then checks the HTTP status codes and the
 * rows in czdrg_vstupni_veta. startService returns only once the port accepts connections, so post
 * can be called right after it. One HttpClient field serves every request of a test instance.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.args.ArgConfig;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import static cz.dorvivo.pregrouper.TestRuns.database;
import static cz.dorvivo.pregrouper.TestRuns.load;
import static cz.dorvivo.pregrouper.TestRuns.loadExampleIntoDatabase;
import static cz.dorvivo.pregrouper.TestRuns.newFolder;
import static cz.dorvivo.pregrouper.TestRuns.select;
import static cz.dorvivo.pregrouper.TestRuns.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * -service: one batch run per POSTed run id, from and to the local PostgreSQL.
 */
class PgpServiceMainTest {

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    void eachRequestRunsItsRunIdOnly() throws Exception {
        loadExampleIntoDatabase();
        // run 2: the example again, with other insured persons and doklady
        try (Connection connection = database(); Statement statement = connection.createStatement()) {
            // Each table is copied whole into a temp table, relabelled as run 2 with 'R' put
            // before each document id, and inserted back, so run 2 holds the same data under keys
            // that differ from run 1; id_poj is prefixed only outside pgp_polozky.
            for (String table : List.of("pgp_doklady02", "pgp_doklady06", "pgp_polozky")) {
                statement.execute("CREATE TEMP TABLE run2 AS SELECT * FROM " + table);
                statement.execute("UPDATE run2 SET run_id = 2, id_dokladu = 'R' || id_dokladu");
                if (!table.equals("pgp_polozky")) {
                    statement.execute("UPDATE run2 SET id_poj = 'R' || id_poj");
                }
                statement.execute("INSERT INTO " + table + " SELECT * FROM run2");
                // The temp table is dropped so the next loop pass can create run2 again; without
                // this the CREATE would fail because the name is still taken in this connection.
                statement.execute("DROP TABLE run2");
            }
        }
        Path dir = newFolder();
        String port = startService(settings(dir));

        assertEquals(200, post(port, "1"));
        // P0003 appears twice because the example gives that person two cases; only run 1 rows are
        // present, so run 2 rows were not processed.
        assertEquals(List.of("P0001 1", "P0002 1", "P0003 1", "P0003 1"),
                select("SELECT id_poj, run_id FROM czdrg_vstupni_veta ORDER BY id_poj"));
        assertEquals(200, post(port, "2"));
        // The filter on run_id is needed because the run 1 rows from the first request stay in the
        // table; every id starting with 'R' shows that run 2 read only its own copies.
        assertEquals(List.of("RP0001 2", "RP0002 2", "RP0003 2", "RP0003 2"),
                select("SELECT id_poj, run_id FROM czdrg_vstupni_veta WHERE run_id = 2 ORDER BY id_poj"));
        // A run id that is not a number is expected to give status 500.
        assertEquals(500, post(port, "seven"));

        // The settings swap the JDBC port 5432 for port 1, where no database listens, and the
        // assertion expects 404 for that service.
        String unreachable = startService(settings(dir, "jdbc:postgresql://127.0.0.1:5432/", "jdbc:postgresql://127.0.0.1:1/"));
        assertEquals(404, post(unreachable, "1"));
    }

    /**
     * A run that stops while its input is read (a document id with a '/', which the offset cache
     * cannot hold) must leave the service able to run the next request.
     */
    @Test
    void failedRunLeavesTheServiceReadyForTheNextRequest() throws Exception {
        loadExampleIntoDatabase();
        try (Connection connection = database(); Statement statement = connection.createStatement()) {
            // Only document D0004 is copied into run 3, and its id gets a '/' so that reading run
            // 3 fails.
            statement.execute("CREATE TEMP TABLE run3 AS SELECT * FROM pgp_doklady02 WHERE id_dokladu = 'D0004'");
            statement.execute("UPDATE run3 SET run_id = 3, id_dokladu = 'D0004/1'");
            statement.execute("INSERT INTO pgp_doklady02 SELECT * FROM run3");
        }
        String port = startService(settings(newFolder()));

        assertEquals(500, post(port, "3"));
        // The same service instance, after the failed run, must still answer 200 and write run 1
        // rows, with no rows left from run 3.
        assertEquals(200, post(port, "1"));
        assertEquals(List.of("P0001", "P0002", "P0003", "P0003"), select("SELECT id_poj FROM czdrg_vstupni_veta ORDER BY id_poj"));
    }

    /**
     * Loads the settings and starts the service on a free port, as Main does with -service PORT.
     */
    private String startService(Path settings) throws Exception {
        String port;
        // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
        // service can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = String.valueOf(socket.getLocalPort());
        }
        ArgConfig config = load("-configFile", settings.toString(), "-service", port);
        PgpServiceMain service = new PgpServiceMain();
        Thread thread = new Thread(() -> service.execute(config));
        // A daemon thread does not keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        // Polls up to 100 times, 100 ms apart (about ten seconds), and treats the first successful
        // connection as the service being ready.
        for (int i = 0; i < 100; i++) {
            try (var ignored = new java.net.Socket("127.0.0.1", Integer.parseInt(port))) {
                return port;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("service did not start on port " + port);
    }

    /**
     * Sends the run id as the plain body to the root path and returns only the status code; the
     * response body is discarded.
     */
    private int post(String port, String runId) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/"))
                .POST(HttpRequest.BodyPublishers.ofString(runId)).build();
        return client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    }
}
