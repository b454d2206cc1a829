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
import java.util.concurrent.TimeUnit;

import static cz.dorvivo.pregrouper.TestRuns.captureLog;
import static cz.dorvivo.pregrouper.TestRuns.newFolder;
import static cz.dorvivo.pregrouper.TestRuns.readRows;
import static cz.dorvivo.pregrouper.TestRuns.runBatch;
import static cz.dorvivo.pregrouper.TestRuns.settings;
import static cz.dorvivo.pregrouper.TestRuns.withoutCaseIds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
     * round is full and must still run. The two doklady06 of P0003, both dated outside its cases,
     * must stay held through the batch of P0002; the three of P0005, who has no doklad02, must
     * leave the empty fifth batch of a round of five workers (a count of 6) alone.
     */
    @ParameterizedTest
    @CsvSource({"1, 2", "1, 3", "1, 6"})
    void batchedRunGivesTheRowsOfOneBatch(String batchSize, String workerCount) throws Exception {
        Path doklady06 = withRows("pgp_doklady06.csv", "P0003\t205\t67890001\tD0602\t06\t801\t67890001\t101\t20240502\t1",
                "P0005\t111\t12345001\tD0603\t06\t801\t12345001\t101\t20240106\t1",
                "P0005\t111\t12345001\tD0604\t06\t801\t12345001\t101\t20240107\t1",
                "P0005\t111\t12345001\tD0605\t06\t801\t12345001\t101\t20240108\t1");
        List<Map<String, String>> oneBatch = withoutCaseIds(runBatch("-configFile", settings(dir).toString(), "-doklady06", doklady06.toString()));

        Path settings = settings(dir, "<evaluationBatchSize>2000<", "<evaluationBatchSize>" + batchSize + "<",
                "<!-- <evaluationWorkerCount>4</evaluationWorkerCount> -->", "<evaluationWorkerCount>" + workerCount + "</evaluationWorkerCount>",
                "<debugModeEnabled>false<", "<debugModeEnabled>true<");
        List<List<Map<String, String>>> batched = new ArrayList<>();
        String log = captureLog(() -> batched.add(withoutCaseIds(runBatch("-configFile", settings.toString(), "-doklady06", doklady06.toString()))));

        assertEquals(oneBatch, batched.get(0));
        assertTrue(Files.readString(dir.resolve("temp/k0/pgp_doklady02_k0_vyrazene.csv")).contains("P0004"));
        String datumVyrazene = Files.readString(dir.resolve("temp/dokladyPripady_temp/vyrazene/doklady06_datum_vyrazene.csv"));
        assertTrue(datumVyrazene.contains("D0600\t-1") && datumVyrazene.contains("D0602\t-1"), datumVyrazene);
        assertTrue(log.contains(" - main - Batch read in "), "debug mode logs each batch with the thread name");
    }

    /**
     * K0 rejects a main diagnosis over its 5 characters though it holds a dot, a discharge in
     * month 13 and an item quantity of dots; a main diagnosis of one dot fits and gets error 8.
     * None of them may stop the batch.
     */
    @Test
    void k0RejectsMalformedValuesWithoutStoppingTheRun() throws Exception {
        String p0003 = Files.readAllLines(Path.of("input", "pgp_doklady02.csv")).get(4);
        Path doklady02 = withRows("pgp_doklady02.csv",
                p0003.replace("P0003", "P0005").replace("D0004", "D0007").replace("\tJ189\t", "\t.\t"),
                p0003.replace("P0003", "P0006").replace("D0004", "D0008").replace("\tJ189\t", "\tI2.1234\t"),
                p0003.replace("P0003", "P0007").replace("D0004", "D0009").replace("\t20240412\t", "\t20241301\t"));
        Path polozky = withRows("pgp_polozky.csv", "67890001\t205\tD0004\t20240411\t0\t78111\t...\t1");

        List<Map<String, String>> rows = runBatch("-configFile", settings(dir).toString(),
                "-doklady02", doklady02.toString(), "-polozky", polozky.toString());

        assertEquals(List.of("P0001", "P0002", "P0003", "P0003", "P0005"), rows.stream().map(row -> row.get("ID_POJ")).toList());
        assertEquals("8", rows.get(4).get("CHYBA_P"));
        String rejected = Files.readString(dir.resolve("temp/k0/pgp_doklady02_k0_vyrazene.csv"));
        assertTrue(rejected.contains("\tI2.1234\t") && rejected.contains("\t20241301\t"), rejected);
        assertTrue(Files.readString(dir.resolve("temp/k0/pgp_polozky_k0_vyrazene.csv")).contains("\t78111\t..."));
    }

    /**
     * P0005 has two cases at once in one hospital, the second on a dividing specialty. A doklad06
     * of another facility that the hospital requested on a non-dividing specialty belongs once to
     * the first case, which gets its procedure.
     */
    @Test
    void doklad06RequestedDuringTwoCasesIsAssignedOnce() throws Exception {
        String d0001 = Files.readAllLines(Path.of("input", "pgp_doklady02.csv")).get(1).replace("P0001", "P0005");
        Path doklady02 = withRows("pgp_doklady02.csv", d0001.replace("D0001\t101\t20240105\t20240115", "D0007\t101\t20240301\t20240310"),
                d0001.replace("D0001\t101\t20240105\t20240115", "D0008\t209\t20240305\t20240315"));
        Path doklady06 = withRows("pgp_doklady06.csv", "P0005\t111\t99999001\tD0605\t06\t801\t12345001\t101\t20240306\t1");
        Path polozky = withRows("pgp_polozky.csv", "99999001\t111\tD0605\t20240306\t0\t81111\t1\t1");

        List<Map<String, String>> rows = runBatch("-configFile", settings(dir).toString(), "-doklady02", doklady02.toString(),
                "-doklady06", doklady06.toString(), "-polozky", polozky.toString());

        assertEquals(List.of("101 81111", "209 "), rows.stream().filter(row -> row.get("ID_POJ").equals("P0005"))
                .map(row -> row.get("ODB_PRI") + " " + row.get("KRIT_VYK1")).toList());
    }

    /**
     * A batch that fails (here on a doklad02 given twice) fails the program: it ends with status 1
     * and no summary instead of writing the other batches as a finished run.
     */
    @Test
    void failedBatchEndsTheProgramWithAFailureStatus() throws Exception {
        Path doklady02 = withRows("pgp_doklady02.csv", Files.readAllLines(Path.of("input", "pgp_doklady02.csv")).get(3));

        String log = runMain(1, List.of(), "-configFile", settings(dir).toString(), "-doklady02", doklady02.toString());

        assertFalse(log.contains("4/4 Final run summary."), log);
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
     * An input larger than the sort's memory budget is sorted by the external merge sort and must
     * give what the in-memory sort gives. The budget is the free part of the heap committed at the
     * start, which a second JVM starting at 8 MB, and kept tight after each collection, holds
     * small. Its heap can still grow to 1 GB, so the memory guard, which weighs the heap against
     * its maximum, must let the run finish.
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
        String log = runMain(0, List.of("-XX:+UseSerialGC", "-Xms8m", "-Xmx1g", "-XX:MinHeapFreeRatio=1", "-XX:MaxHeapFreeRatio=10"),
                concat(new String[]{"-configFile", settings.toString(), "-output", "csv", output.toString()}, inputs));

        assertTrue(log.contains("Ordering file " + polozky + " with external merge sort."), log);
        assertEquals(2000 * 4, inMemory.size());
        assertEquals(inMemory, withoutCaseIds(readRows(output)));
    }

    /**
     * A heap too small for a round of 2000 persons stops the program with status 1.
     */
    @Test
    void memoryGuardStopsAFullHeapWithAFailureStatus() throws Exception {
        String[] inputs = {"-doklady02", replicate("pgp_doklady02.csv", 0).toString(), "-doklady06", replicate("pgp_doklady06.csv", 0).toString(),
                "-polozky", replicate("pgp_polozky.csv", 100).toString()};

        runMain(1, List.of("-Xmx32m"), concat(new String[]{"-configFile", settings(dir).toString()}, inputs));
    }

    /**
     * Copies an example input file into the run folder with the rows added at its end.
     */
    private Path withRows(String name, String... rows) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(Path.of("input", name)));
        lines.addAll(List.of(rows));
        return Files.write(dir.resolve(name), lines);
    }

    /**
     * Runs Main in a second JVM with the options and arguments, checks its exit status and returns
     * what it printed. A JVM still running after two minutes fails the test.
     */
    private String runMain(int status, List<String> jvmOptions, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(args));
        Path logFile = Files.createTempFile(dir, "main", ".log");
        java.lang.Process main = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(logFile.toFile()).start();
        boolean ended = main.waitFor(2, TimeUnit.MINUTES);
        main.destroyForcibly().waitFor();
        String log = Files.readString(logFile);
        assertTrue(ended, "the program did not end: " + log);
        assertEquals(status, main.exitValue(), log);
        return log;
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
