package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.Main;
import cz.dorvivo.pregrouper.setting.Settings;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static cz.dorvivo.pregrouper.TestRuns.captureLog;
import static cz.dorvivo.pregrouper.TestRuns.newFolder;
import static cz.dorvivo.pregrouper.TestRuns.readRows;
import static cz.dorvivo.pregrouper.TestRuns.runBatch;
import static cz.dorvivo.pregrouper.TestRuns.settings;
import static cz.dorvivo.pregrouper.TestRuns.withoutCaseIds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The batch run on CSV files, started as Main starts it.
 */
class PgpMainCsvTest {

    private Path dir;

    @BeforeEach
    void createFolder() throws IOException {
        dir = newFolder();
    }

    @Test
    void exampleInputGivesOneRowPerCaseWithTheCodeListValues() throws Exception {
        List<Map<String, String>> rows = runBatch("-configFile", settings(dir).toString());

        assertEquals(List.of("P0001", "P0002", "P0003", "P0003"), rows.stream().map(row -> row.get("ID_POJ")).toList());
        Map<String, String> twoDoklady = rows.get(0);
        assertEquals("15", twoDoklady.get("LOS"), "16 days less one leave day");
        // the case's own UPV, within the range of its UPV marker
        assertEquals("5", twoDoklady.get("UPV"));
        // the marker of the assigned doklad06 comes before the procedure of both doklady02
        assertEquals(List.of("81111", "1", "51823", "2"), List.of(twoDoklady.get("KRIT_VYK1"), twoDoklady.get("KRIT_VYK_POC1"),
                twoDoklady.get("KRIT_VYK2"), twoDoklady.get("KRIT_VYK_POC2")));
        assertEquals(List.of("10054321", "2.00"), List.of(twoDoklady.get("ZUP1"), twoDoklady.get("ZUP_MNO1")));
        assertEquals("1", twoDoklady.get("RHB_DNY"), "2 x 30 rehabilitation minutes on one day");
        assertEquals("9", twoDoklady.get("DG_VEDLEJSI_TYP1"), "I10 is less severe than I259 of its group");
        assertEquals("501", twoDoklady.get("ODB_PRO"));

        Map<String, String> newborn = rows.get(1);
        assertEquals(List.of("3000", "39"), List.of(newborn.get("HMOTNOST"), newborn.get("GEST_VEK")),
                "values outside the markers' ranges are replaced by their defaults");
        assertEquals("12", rows.get(2).get("UPV"), "no UPV on the doklad: the marker's default");
        assertEquals(List.of("51823", "11"), List.of(rows.get(3).get("KRIT_VYK1"), rows.get(3).get("CHYBA_P")));
        assertEquals("1.0.0", rows.get(3).get("VERZE_P"));

        assertEquals(1, Files.readAllLines(dir.resolve("temp/k0/pgp_doklady02_k0_vyrazene.csv")).size());
        assertTrue(Files.readString(dir.resolve("temp/pgp_doklady_mimo_HP.csv")).contains("D0005\tpripad"));
    }

    /**
     * Small batches: the last doklad of the sorted polozky file (D0601, the doklad06 of P0001)
     * must be found in its batch, and a batch size below the worker count holds one person. With
     * one worker (a count of 2), the last doklad02 (P0004, rejected by K0) is held over when its
     * round is full and must still run.
     */
    @ParameterizedTest
    @CsvSource({"1, 2", "1, 3"})
    void batchedRunGivesTheRowsOfOneBatch(String batchSize, String workerCount) throws Exception {
        List<Map<String, String>> oneBatch = withoutCaseIds(runBatch("-configFile", settings(dir).toString()));

        Path settings = settings(dir, "<evaluationBatchSize>2000<", "<evaluationBatchSize>" + batchSize + "<",
                "<!-- <evaluationWorkerCount>4</evaluationWorkerCount> -->", "<evaluationWorkerCount>" + workerCount + "</evaluationWorkerCount>",
                "<debugModeEnabled>false<", "<debugModeEnabled>true<");
        List<List<Map<String, String>>> batched = new ArrayList<>();
        String log = captureLog(() -> batched.add(withoutCaseIds(runBatch("-configFile", settings.toString()))));

        assertEquals(oneBatch, batched.get(0));
        assertTrue(Files.readString(dir.resolve("temp/k0/pgp_doklady02_k0_vyrazene.csv")).contains("P0004"));
        assertTrue(log.contains(" - main - Batch read in "), "debug mode logs each batch with the thread name");
    }

    /**
     * The items given here are a header alone: the run must still give every case, without the
     * values of the example's items.
     */
    @Test
    void argumentsOverrideTheInputsAndMissingConfigFallsBackToTheDefault() throws Exception {
        for (String name : List.of("pgp_doklady02.csv", "pgp_doklady06.csv")) {
            Files.copy(Path.of("input", name), dir.resolve(name));
        }
        Files.write(dir.resolve("pgp_polozky.csv"), Files.readAllLines(Path.of("input", "pgp_polozky.csv")).subList(0, 1));
        Path output = dir.resolve("out.csv");
        String log = captureLog(() -> runBatch("-configFile", dir.resolve("none.xml").toString(),
                "-doklady02", dir.resolve("pgp_doklady02.csv").toString(), "-doklady06", dir.resolve("pgp_doklady06.csv").toString(),
                "-polozky", dir.resolve("pgp_polozky.csv").toString(), "-output", "csv", output.toString()));

        assertTrue(log.contains("Program settings at '" + dir.resolve("none.xml") + "' doesnt exist"), log);
        assertEquals(output.toString(), Settings.getProgramSettings().getVstupniVetaOutput());
        List<Map<String, String>> rows = readRows(output);
        assertEquals(4, rows.size());
        assertEquals(List.of("", "5"), List.of(rows.get(0).get("KRIT_VYK1"), rows.get(0).get("UPV")));
    }

    /**
     * An input larger than the sort's memory budget (a small heap in a second JVM) is sorted by
     * the external merge sort and must give what the in-memory sort gives.
     */
    @Test
    void externalMergeSortGivesTheRowsOfTheInMemorySort() throws Exception {
        Path doklady02 = replicate("pgp_doklady02.csv", 0);
        Path doklady06 = replicate("pgp_doklady06.csv", 0);
        Path polozky = replicate("pgp_polozky.csv", 100);
        Path settings = settings(dir, "<evaluationBatchSize>2000<", "<evaluationBatchSize>100<");
        String[] inputs = {"-doklady02", doklady02.toString(), "-doklady06", doklady06.toString(), "-polozky", polozky.toString()};

        List<Map<String, String>> inMemory = withoutCaseIds(runBatch(concat(new String[]{"-configFile", settings.toString()}, inputs)));

        Path output = dir.resolve("external.csv");
        java.lang.Process smallHeap = new ProcessBuilder(concat(new String[]{Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xmx20m", "-cp", System.getProperty("java.class.path"), Main.class.getName(),
                "-configFile", settings.toString(), "-output", "csv", output.toString()}, inputs))
                .redirectErrorStream(true).start();
        String log = new String(smallHeap.getInputStream().readAllBytes());
        assertEquals(0, smallHeap.waitFor(), log);

        assertTrue(log.contains("Ordering file " + polozky + " with external merge sort."), log);
        assertEquals(2000 * 4, inMemory.size());
        assertEquals(inMemory, withoutCaseIds(readRows(output)));
    }

    /**
     * Writes 2000 copies of an example input file, each with its own insured persons and doklady,
     * and adds to each copy the given number of items that no code list holds.
     */
    private Path replicate(String name, int extraItems) throws Exception {
        List<String> lines = Files.readAllLines(Path.of("input", name));
        Path copy = dir.resolve(name);
        try (BufferedWriter writer = Files.newBufferedWriter(copy)) {
            writer.write(lines.get(0));
            writer.newLine();
            for (int i = 0; i < 2000; i++) {
                String prefix = String.format("%04d", i);
                for (String line : lines.subList(1, lines.size())) {
                    writer.write(line.replace("P000", "P" + prefix).replace("\tD0", "\tD" + prefix));
                    writer.newLine();
                }
                for (int j = 0; j < extraItems; j++) {
                    writer.write("12345001\t111\tD" + prefix + "001\t20240106\t0\t99999\t1\t1");
                    writer.newLine();
                }
            }
        }
        return copy;
    }

    private static String[] concat(String[] first, String[] second) {
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
