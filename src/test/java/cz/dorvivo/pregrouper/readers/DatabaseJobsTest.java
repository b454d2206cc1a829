/*
 * Tests -input database and -output database: before each test a new output folder is made and the
 * example is loaded into PostgreSQL. runBatch returns the output rows as maps keyed by column
 * name, and select returns query rows as space-joined strings. The tests compare these with each
 * other or with fixed values.
 */
package cz.dorvivo.pregrouper.readers;

import cz.dorvivo.pregrouper.exception.ShutdownException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static cz.dorvivo.pregrouper.TestRuns.loadExampleIntoDatabase;
import static cz.dorvivo.pregrouper.TestRuns.newFolder;
import static cz.dorvivo.pregrouper.TestRuns.runBatch;
import static cz.dorvivo.pregrouper.TestRuns.select;
import static cz.dorvivo.pregrouper.TestRuns.settings;
import static cz.dorvivo.pregrouper.TestRuns.withoutCaseIds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * -input database and -output database against the local PostgreSQL of sql/start-postgres.sh.
 */
class DatabaseJobsTest {

    /**
     * Replaced before each test, so no test reads output files written by another.
     */
    private Path dir;

    @BeforeEach
    void loadExample() throws Exception {
        dir = newFolder();
        loadExampleIntoDatabase();
    }

    @Test
    void databaseInputGivesTheRowsOfTheCsvInput() throws Exception {
        // Case ids are removed from both results before comparing, so only the other columns must
        // agree.
        List<Map<String, String>> fromCsv = withoutCaseIds(runBatch("-configFile", settings(dir).toString()));

        List<Map<String, String>> fromDatabase = withoutCaseIds(runBatch("-configFile", settings(dir).toString(), "-input", "database"));

        assertEquals(fromCsv, fromDatabase);
    }

    @Test
    void databaseOutputHoldsTheRowsAndWithTempDbTheIntermediateOnes() throws Exception {
        // The settings text is changed so that tempDb is true, which makes the run also write the
        // intermediate tables checked below.
        List<Map<String, String>> rows = runBatch("-configFile", settings(dir, "<tempDb>false<", "<tempDb>true<").toString(),
                "-input", "database", "-output", "database");

        List<String> expected = new ArrayList<>();
        // Each expected line joins the same columns with single spaces, in the order of the
        // query's select list.
        for (Map<String, String> row : rows) {
            expected.add(String.join(" ", row.get("ID_POJ"), row.get("ID_PRIPADU"), row.get("LOS"), row.get("UPV"),
                    row.get("KRIT_VYK1"), row.get("ZUP_MNO1"), row.get("CHYBA_P")));
        }
        // coalesce turns null into an empty string to match the empty values of the output rows,
        // and the ORDER BY must give the same order as the rows returned by runBatch.
        assertEquals(expected, select("SELECT id_poj, id_pripadu, los, coalesce(upv::text, ''), coalesce(krit_vyk1, ''),"
                + " coalesce(zup_mno1::text, ''), chyba_p FROM czdrg_vstupni_veta ORDER BY id_poj, odb_pri"));
        assertEquals(List.of("D0600 -1"), select("SELECT id_dokladu, id_pripadu FROM pgp_doklady06_vyrazene_dle_data"));
        assertEquals(List.of("6"), select("SELECT count(*) FROM pgp_doklady_pripadu"));
        assertEquals(List.of("D0005 2024-06-10"), select("SELECT id_dokladu, den FROM pgp_doklady_mimo_hp"));
        assertEquals(List.of("RHB_DNY 2024-01-08"), select("SELECT typ, den FROM pgp_terapeuticke_dny"));
    }

    @Test
    void unreachableDatabaseStopsTheRun() throws Exception {
        // Port 5432 is swapped for port 1, where no database listens.
        Path settings = settings(dir, "jdbc:postgresql://127.0.0.1:5432/", "jdbc:postgresql://127.0.0.1:1/");

        ShutdownException stop = assertThrows(ShutdownException.class,
                () -> runBatch("-configFile", settings.toString(), "-input", "database"));

        // The message shows the configured URL with the database name pregrouper appended.
        assertEquals("Connection to database at 'jdbc:postgresql://127.0.0.1:1/pregrouper' could not be established.", stop.getMessage());
    }
}
