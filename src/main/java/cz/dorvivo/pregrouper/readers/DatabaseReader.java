/*
 * Copies the doklady02, doklady06 and polozky input tables from the input database into temporary
 * CSV files under ./log, for all rows or for one runId, and points the settings' base CSV input
 * paths at those files. For each table the input URL picks the route: drivers accepted by
 * isStreamingSupported go through readWriteAllStream, which appends a lazy row stream to the file
 * in batches, and the others go through readWriteAll, which queries page by page. Each table read
 * opens and closes its own input connection, and both public entry points read the tables in the
 * same order.
 */
package cz.dorvivo.pregrouper.readers;

import cz.dorvivo.pregrouper.exception.ShutdownException;
import cz.dorvivo.pregrouper.jdbc.Doklady02Jdbc;
import cz.dorvivo.pregrouper.jdbc.Doklady06Jdbc;
import cz.dorvivo.pregrouper.jdbc.Page;
import cz.dorvivo.pregrouper.jdbc.PolozkyJdbc;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.Constants;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.FilesCache;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DatabaseReader extends DatabaseConnector {

    /**
     * Must be declared before the JDBC fields below, because Java runs field initialisers in
     * textual order and those constructors receive this value.
     */
    private ProgramSettings settings = Settings.getProgramSettings();
    private final Doklady02Jdbc doklady02Jdbc = new Doklady02Jdbc(settings);
    private final Doklady06Jdbc doklady06Jdbc = new Doklady06Jdbc(settings);
    private final PolozkyJdbc polozkyJdbc = new PolozkyJdbc(settings);
    /**
     * Relative path, so the folder is resolved against the process working directory.
     */
    private static final String TEMP_FILE_FOLDER = "./log";
    /**
     * Used both as the batch size for streamed writes and as the page limit for paged reads.
     */
    private static final int READ_BATCH_SIZE = 10_000;

    public void readAllToCsv() {
        OutputHelper.dualLog("Reading all doklady02 from database.");
        File doklady02File = readWriteAllDoklady02();
        // Later stages read their input from this path, so it is set only after the file has been
        // completely written.
        settings.getBase().setCsvInputDoklady02(doklady02File.getPath());
        OutputHelper.dualLog("Reading finished.");
        OutputHelper.dualLog("Reading all doklady06 from database.");
        File doklady06File = readWriteAllDoklady06();
        settings.getBase().setCsvInputDoklady06(doklady06File.getPath());
        OutputHelper.dualLog("Reading finished.");
        OutputHelper.dualLog("Reading all polozky from database.");
        File polozkyFile = readWriteAllPolozky();
        settings.getBase().setCsvInputPolozky(polozkyFile.getPath());
        OutputHelper.dualLog("Reading finished.");
    }

    /**
     * Reads all query results and writes them into temp csv file.
     */
    private File readWriteAllStream(Function<Connection, Stream<String>> dbRead) {
        // The inner stream is closed before this connection, because try-with-resources closes
        // resources in reverse order; reversing that would close the connection under an open
        // result set.
        try (Connection connection = createInputConnection()) {
            // The temp file is created only after a connection has been obtained, so a failed
            // connection leaves no empty file behind.
            File tempFile = createTempCsv();
            // Closing the stream releases its statement and result set.
            try (Stream<String> streamResult = dbRead.apply(connection)) {
                // Rows are pulled lazily and grouped into batches of READ_BATCH_SIZE, so the whole
                // result is never gathered into one list here.
                LazyBatchStreamIterator<String> batchIterator = new LazyBatchStreamIterator<>(streamResult.iterator(),
                        READ_BATCH_SIZE);
                batchIterator.forEachRemaining(rows -> {
                    // Every streamed element is written unchanged; nothing on this path drops a
                    // repeated header, unlike the paged route.
                    CsvUtil.writeResultsTo(rows, tempFile.getPath());
                });
            }

            return tempFile;
        }
        catch (SQLException e) {
            // Only Connection.close can throw the checked SQLException here, because dbRead cannot
            // throw checked exceptions; it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads all query results and writes them into temp csv file.
     */
    private File readWriteAll(BiFunction<Connection, Page, List<String>> dbRead) {
        try (Connection connection = createInputConnection()) {
            Page page = new Page(READ_BATCH_SIZE);
            boolean hasNext = true;
            File tempFile = createTempCsv();
            boolean headerWritten = false;
            while (hasNext) {
                List<String> result = dbRead.apply(connection, page);
                // Each page's result starts with a header line. The first page writes it and later
                // pages drop it, so the file ends up with a single header.
                CsvUtil.writeResultsTo(headerWritten ? result.stream().skip(1).collect(Collectors.toList()) : result,
                        tempFile.getPath());
                page.nextPage();
                //If number of results returned is less than limit then there are no more records to read
                hasNext = result.size() - 1 == page.getLimit();
                headerWritten = true;
            }
            return tempFile;
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private File readWriteAllDoklady02() {
        // The route is chosen again on each call from the current input URL.
        if (isStreamingSupported(settings.getDatabaseInput().getDatabaseConnection())) {
            return readWriteAllStream(doklady02Jdbc::findAllStream);
        }
        return readWriteAll(doklady02Jdbc::findAll);
    }

    private File readWriteAllDoklady06() {
        if (isStreamingSupported(settings.getDatabaseInput().getDatabaseConnection())) {
            return readWriteAllStream(doklady06Jdbc::findAllStream);
        }
        return readWriteAll(doklady06Jdbc::findAll);
    }

    private File readWriteAllPolozky() {
        if (isStreamingSupported(settings.getDatabaseInput().getDatabaseConnection())) {
            return readWriteAllStream(polozkyJdbc::findAllStream);
        }
        return readWriteAll(polozkyJdbc::findAll);
    }

    private File readWriteAllDoklady02ByRunId(String runId) {
        if (isStreamingSupported(settings.getDatabaseInput().getDatabaseConnection())) {
            // runId is captured by the lambdas, so the by-run reads share the streaming and paging
            // code with the full reads.
            return readWriteAllStream(conn -> doklady02Jdbc.findAllStreamByRunId(runId, conn));
        }
        return readWriteAll((conn, page) -> doklady02Jdbc.findAllByRunId(runId, conn, page));
    }

    private File readWriteAllDoklady06ByRunId(String runId) {
        if (isStreamingSupported(settings.getDatabaseInput().getDatabaseConnection())) {
            return readWriteAllStream(conn -> doklady06Jdbc.findAllStreamByRunId(runId, conn));
        }
        return readWriteAll((conn, page) -> doklady06Jdbc.findAllByRunId(runId, conn, page));
    }

    private File readWriteAllPolozkyByRunId(String runId) {
        if (isStreamingSupported(settings.getDatabaseInput().getDatabaseConnection())) {
            return readWriteAllStream(conn -> polozkyJdbc.findAllStreamByRunId(runId, conn));
        }
        return readWriteAll((conn, page) -> polozkyJdbc.findAllByRunId(runId, conn, page));
    }

    /**
     * Checks if database driver used supports streaming for select queries. Not every database supports
     * streaming and thus we cant use lazy reading of all records.
     * @param databaseUrl database connection url
     */
    private boolean isStreamingSupported(String databaseUrl) {
        // A URL that matches none of these prefixes falls back to paged reading; SQL Server and
        // MySQL also get cursor properties when their connection is created.
        return databaseUrl.startsWith("jdbc:postgresql") ||
                databaseUrl.startsWith("jdbc:oracle:thin") ||
                databaseUrl.startsWith("jdbc:db2") ||
                databaseUrl.startsWith("jdbc:mariadb") ||
                databaseUrl.startsWith("jdbc:mysql") ||
                databaseUrl.startsWith("jdbc:sqlserver") ||
                databaseUrl.startsWith("jdbc:sqlite") ||
                databaseUrl.startsWith("jdbc:derby") ||
                databaseUrl.startsWith("jdbc:h2");
    }

    /**
     * Reads results by id of export batch and writes them to temp csv files.
     * @param runId id of export batch
     */
    public void readIdToCsv(String runId) {
        // Same table order and path updates as readAllToCsv, but without progress logging.
        File doklady02File = readWriteAllDoklady02ByRunId(runId);
        settings.getBase().setCsvInputDoklady02(doklady02File.getPath());
        File doklady06File = readWriteAllDoklady06ByRunId(runId);
        settings.getBase().setCsvInputDoklady06(doklady06File.getPath());
        File polozkyFile = readWriteAllPolozkyByRunId(runId);
        settings.getBase().setCsvInputPolozky(polozkyFile.getPath());
    }

    /**
     * Creates new temp file in temp folder
     */
    private File createTempCsv() {
        File tempFile;
        try {
            Path tempFolder = Path.of(TEMP_FILE_FOLDER);
            // Creates any missing parent folders and does nothing if the folder already exists.
            Files.createDirectories(tempFolder);
            OutputHelper.debugLog("Creating temporary csv file '"+TEMP_FILE_FOLDER+"'.");
            // Requests owner-only read and write on POSIX file systems. Where the attribute is
            // unsupported, the file is created with default permissions, and the setReadable and
            // setWritable calls below only grant the owner read and write.
            FileAttribute<?> attrs = PosixFilePermissions.asFileAttribute(
                    PosixFilePermissions.fromString("rw-------"));
            Path tempPath = null;
            try {
                tempPath = Files.createTempFile(tempFolder, "DRGTemp", ".csv", attrs);
            } catch (UnsupportedOperationException ex) {
                tempPath = Files.createTempFile(tempFolder, "DRGTemp", ".csv");
            }
            tempFile = tempPath.toFile();
            tempFile.setReadable(true, true);
            tempFile.setWritable(true, true);
            // The created path is recorded in FilesCache.
            FilesCache.addCreatedFile(tempPath.toString());
            OutputHelper.debugLog("Temporary file created at " + tempFile.getPath() + "'.");
            return tempFile;
        } catch (IOException ex) {
            OutputHelper.dualLog(ex.getMessage());
            // The IO cause is logged first, because the ShutdownException carries only a fixed
            // message.
            throw new ShutdownException(Constants.ERR_CREATE_TEMP_CSV);
        }
    }

}
