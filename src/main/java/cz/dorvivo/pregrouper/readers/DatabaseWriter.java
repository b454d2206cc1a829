/*
 * Loads CSV files produced by earlier processing into output database tables over one output
 * connection. writeCsvsToDb writes seven intermediate result files only when
 * settings.shouldStoreTempFilesToDb() is true, and then always writes the VstupniVeta output file.
 * Each file goes through writeFileToDb, which reads it line by line, drops the first line, and
 * passes groups of up to 10,000 lines to a table-specific createBatch. A file that does not exist
 * is skipped without error.
 */
package cz.dorvivo.pregrouper.readers;

import cz.dorvivo.pregrouper.jdbc.Doklady06VyrazeneJdbc;
import cz.dorvivo.pregrouper.jdbc.DokladyMimoHPJdbc;
import cz.dorvivo.pregrouper.jdbc.TerapeutickeDnyJdbc;
import cz.dorvivo.pregrouper.jdbc.VstupniVetaJdbc;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Responsible for writing all generated outputs into db.
 */
public class DatabaseWriter extends DatabaseConnector {

    /**
     * Maximum number of lines handed to a single createBatch call.
     */
    private static final int BATCH_SIZE = 10_000;
    private final ProgramSettings settings = Settings.getProgramSettings();
    /**
     * The same Doklady06VyrazeneJdbc class serves five tables; the instances differ only in the
     * table name taken from settings.
     */
    private final Doklady06VyrazeneJdbc vyrazeneDatumJdbc = new Doklady06VyrazeneJdbc(settings.getDoklady06VyrazeneDatumTable());
    private final Doklady06VyrazeneJdbc vyrazeneExtramuralJdbc = new Doklady06VyrazeneJdbc(settings.getDoklady06VyrazeneExtraTable());
    private final Doklady06VyrazeneJdbc vyrazeneIntramuralJdbc = new Doklady06VyrazeneJdbc(settings.getDoklady06VyrazeneIntraTable());
    private final Doklady06VyrazeneJdbc vyrazeneNejasneJdbc = new Doklady06VyrazeneJdbc(settings.getDoklady06VyrazeneNejasneTable());
    private final Doklady06VyrazeneJdbc dokladyPripaduJdbc = new Doklady06VyrazeneJdbc(settings.getDokladyPripaduTable());
    private final DokladyMimoHPJdbc dokladyMimoHpJdbc = new DokladyMimoHPJdbc(settings.getDokladyMimoHpTable());
    private final TerapeutickeDnyJdbc terapeutickeDnyJdbc = new TerapeutickeDnyJdbc(settings);
    private final VstupniVetaJdbc vstupniVetaJdbc = new VstupniVetaJdbc(settings);

    /**
     * Writes all generated results to selected tables. Takes content from files in temp folder.
     */
    public void writeCsvsToDb() {
        // All tables are written in sequence through this one connection, which is closed only
        // after the last file.
        try (Connection connection = createOutputConnection()) {
            if (settings.shouldStoreTempFilesToDb()) {
                OutputHelper.dualLog("Writing results to " + settings.getDoklady06VyrazeneDatumTable() + " table");
                // The lambdas capture the open connection, so they are valid only inside this try
                // block.
                writeFileToDb(Path.of(settings.getTempDoklady06DatumVyrazene()), lines -> vyrazeneDatumJdbc.createBatch(connection, lines));
                OutputHelper.dualLog("Writing results to " + settings.getDoklady06VyrazeneExtraTable() + " table");
                writeFileToDb(Path.of(settings.getTempDoklady06ExtraVyrazene()), lines -> vyrazeneExtramuralJdbc.createBatch(connection, lines));
                OutputHelper.dualLog("Writing results to " + settings.getDoklady06VyrazeneIntraTable() + " table");
                writeFileToDb(Path.of(settings.getTempDoklady06IntraVyrazene()), lines -> vyrazeneIntramuralJdbc.createBatch(connection, lines));
                OutputHelper.dualLog("Writing results to " + settings.getDoklady06VyrazeneNejasneTable() + " table");
                writeFileToDb(Path.of(settings.getTempDoklady06NejasneVyrazene()), lines -> vyrazeneNejasneJdbc.createBatch(connection, lines));
                OutputHelper.dualLog("Writing results to " + settings.getDokladyPripaduTable() + " table");
                writeFileToDb(Path.of(settings.getTempDokladyPripadySpravne()), lines -> dokladyPripaduJdbc.createBatch(connection, lines));
                OutputHelper.dualLog("Writing results to " + settings.getDokladyMimoHpTable() + " table");
                writeFileToDb(Path.of(settings.dokladyMimoHPOutput), lines -> dokladyMimoHpJdbc.createBatch(connection, lines));
                OutputHelper.dualLog("Writing results to " + settings.getTerapeutickeDnyTable() + " table");
                writeFileToDb(Path.of(settings.getTempTerapeutickeDny()), lines -> terapeutickeDnyJdbc.createBatch(connection, lines));
            }
            OutputHelper.dualLog("Writing results to " + settings.getVstupniVetaTable() + " table");
            // Passes true explicitly, which is the same as what the two-argument overload
            // supplies.
            writeFileToDb(Path.of(settings.getVstupniVetaOutput()), lines -> vstupniVetaJdbc.createBatch(connection, lines), true);
            OutputHelper.dualLog("Writing results done.");
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Defaults skipHeader to true, so every file written through this overload loses its first
     * line.
     */
    private void writeFileToDb(Path filepath, Consumer<List<String>> persist) {
        writeFileToDb(filepath, persist, true);
    }

    private void writeFileToDb(Path filepath, Consumer<List<String>> persist, Boolean skipHeader) {
        // Files that were never produced are skipped silently rather than raising an error.
        if (!Files.exists(filepath)) return;
        try (BufferedReader reader = Files.newBufferedReader(filepath)){
            List<String> batchLines = new ArrayList<>();

            // The loop runs while the reader reports more input.
            while (reader.ready()) {
                // skip header while writing
                if (skipHeader) {
                    reader.readLine();
                    skipHeader = false;
                    continue;
                }
                batchLines.add(reader.readLine());

                // if total number of lines in batch is BATCH_SIZE then persist them
                if (batchLines.size() >= BATCH_SIZE) {
                    // The consumer receives the same list that is cleared right after, so
                    // createBatch must finish using the lines before it returns.
                    persist.accept(batchLines);
                    batchLines.clear();
                }
            }
            // persist leftover lines
            if (!batchLines.isEmpty()) {
                // Only a partial final group reaches this point; an empty or header-only file
                // triggers no persist call.
                persist.accept(batchLines);
            }

        } catch (IOException e) {
            // Read failures are rethrown unchecked, and batches already passed to persist are not
            // undone here.
            throw new RuntimeException(e);
        }

    }

}
