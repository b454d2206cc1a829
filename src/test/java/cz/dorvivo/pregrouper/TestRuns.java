package cz.dorvivo.pregrouper;

import cz.dorvivo.pregrouper.args.ArgConfig;
import cz.dorvivo.pregrouper.args.ArgEvaluator;
import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.PgpMain;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program's jobs in the test JVM the way Main joins them, and reads what they write.
 */
public final class TestRuns {

    public static final String DATABASE_URL = "jdbc:postgresql://127.0.0.1:5432/pregrouper";
    private static final String[] TABLES = {"pgp_doklady02", "pgp_doklady06", "pgp_polozky", "czdrg_vstupni_veta",
            "pgp_doklady06_vyrazene_dle_data", "pgp_doklady06_vyrazene_extramuralni", "pgp_doklady06_vyrazene_intramuralni",
            "pgp_doklady06_vyrazene_nejasnepriraditelna", "pgp_doklady_pripadu", "pgp_doklady_mimo_HP", "pgp_terapeuticke_dny"};

    private TestRuns() {
    }

    /**
     * A new folder under target/, given by a relative path: the program cuts its arguments at
     * every '-', which the absolute temp paths may hold.
     */
    public static Path newFolder() throws IOException {
        return Files.createTempDirectory(Path.of("target"), "run");
    }

    /**
     * Writes the default settings file into dir with its temp folder and CSV output moved into dir
     * and each (old, new) pair of the replacements applied.
     */
    public static Path settings(Path dir, String... replacements) throws IOException {
        String xml = Files.readString(Path.of("settings/programSettings.xml"))
                .replace("./temp<", dir.resolve("temp") + "<")
                .replace("./output/vstupni_veta.csv", dir.resolve("vstupni_veta.csv").toString());
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(xml.contains(replacements[i]), replacements[i]);
            xml = xml.replace(replacements[i], replacements[i + 1]);
        }
        Path file = dir.resolve("programSettings.xml");
        Files.writeString(file, xml);
        return file;
    }

    /**
     * Parses the arguments, then loads the settings and the code lists, as Main does before it
     * starts a process.
     */
    public static ArgConfig load(String... args) {
        ArgEvaluator argEvaluator = new ArgEvaluator();
        argEvaluator.processArguments(args);
        ArgConfig config = argEvaluator.getConfig();
        Settings.loadProgramSetting(config);
        OutputHelper.setDebugMode(Settings.getProgramSettings().isDebugModeEnabled());
        CsvDataSources.loadAllSources();
        return config;
    }

    /**
     * Runs the batch process with the arguments and returns the rows of its CSV output.
     */
    public static List<Map<String, String>> runBatch(String... args) throws IOException {
        ArgConfig config = load(args);
        new PgpMain().execute(config);
        return readRows(Path.of(Settings.getProgramSettings().getVstupniVetaOutput()));
    }

    /**
     * Reads a tab-separated file with a header line into one map per row, keyed by column.
     */
    public static List<Map<String, String>> readRows(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        String[] header = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            assertEquals(header.length, values.length, line);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The rows without ID_PRIPADU, which numbers the cases on across runs in one JVM.
     */
    public static List<Map<String, String>> withoutCaseIds(List<Map<String, String>> rows) {
        rows.forEach(row -> row.remove("ID_PRIPADU"));
        return rows;
    }

    /**
     * Runs the action and returns what it printed to standard output and standard error.
     */
    public static String captureLog(ThrowingRunnable action) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(log, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return log.toString();
    }

    public static Connection database() throws SQLException {
        return DriverManager.getConnection(DATABASE_URL, "pregrouper", "pregrouper");
    }

    /**
     * Empties every table of sql/schema.sql and loads the example input with sql/load-example.sql,
     * the way the README does.
     */
    public static void loadExampleIntoDatabase() throws Exception {
        try (Connection connection = database(); Statement statement = connection.createStatement()) {
            statement.execute("TRUNCATE " + String.join(", ", TABLES));
        }
        ProcessBuilder psql = new ProcessBuilder("psql", "-v", "ON_ERROR_STOP=1", "-h", "127.0.0.1", "-U", "pregrouper",
                "-d", "pregrouper", "-f", "sql/load-example.sql").inheritIO();
        psql.environment().put("PGPASSWORD", "pregrouper");
        assertEquals(0, psql.start().waitFor());
    }

    /**
     * The rows of the query, each with its columns joined by single spaces.
     */
    public static List<String> select(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = database(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(query)) {
            while (resultSet.next()) {
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    columns.add(resultSet.getString(i));
                }
                rows.add(String.join(" ", columns));
            }
        }
        return rows;
    }

    @FunctionalInterface
    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
