/*
 * Splits the sorted doklady02 and doklady06 inputs into numbered partial CSV files. Rows are
 * grouped so that each batch holds at most a set number of id_poj, and each batch also gets the
 * polozky rows of its id_dokladu, fetched by offset through ShardManager. A round is
 * parallelWorkerCount calls of loadBatch. readBatch hands out one round and starts the next on a
 * CompletableFuture, so the row buffers, held rows and id sets are shared with that task, and
 * readBatch joins it before using them. reset opens the readers and prepareShardManager opens the
 * polozky file; both must run before readBatch.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import cz.dorvivo.pregrouper.process.PgpPrepareInputCsvFiles;
import cz.dorvivo.pregrouper.process.dto.LoadedDataBatch;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady06Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class PrepareTempInputs {

    private final ProgramSettings settings = Settings.getProgramSettings();
    /**
     * Distinct id_poj budget for one round; loadBatch divides it among the workers.
     */
    private final int batchSize;
    private final int parallelWorkerCount;
    /**
     * Numbers the partial files. It goes up once per loadBatch call and reset leaves it as is, so
     * file names from separate runs do not collide.
     */
    private long batchCounter = 0;
    /**
     * Running total of doklady02 rows written, for the progress log; reset sets it back to 0.
     */
    private long readDoklady02Counter =  0;
    /**
     * Row totals of the inputs, used only as the denominator of the progress log.
     */
    private PgpPrepareInputCsvFiles.InputRowCount inputFilesRowCounts;
    private final ShardManager shardManager = new ShardManager();
    private BufferedReader doklady02Reader;
    private BufferedReader doklady06Reader;
    /**
     * Rows of the batch being built; writeDataBatchToInput writes each list out and then clears
     * it.
     */
    private final List<String> loadedDoklady02 = new ArrayList<>();
    private final List<String> loadedDoklady06 = new ArrayList<>();
    private final List<String> loadedPolozky = new ArrayList<>();
    /**
     * Batches finished by the current round, waiting for readBatch.
     */
    private List<LoadedDataBatch> loadedDataBatches = new ArrayList<>();
    /**
     * Batches already returned, whose files deleteUsedPartialInputs removes.
     */
    private List<LoadedDataBatch> usedDataBatches = new ArrayList<>();
    private CompletableFuture<Void> prefetchJob;
    /**
     * A doklady02 row already read but kept for the next batch, because its id_poj would go over
     * the limit; loadBatch adds it first next time.
     */
    private String lastReadDoklady02;
    /**
     * A doklady06 row already read whose id_poj sorts after the current batch; loadDoklady06 looks
     * at it first next time.
     */
    private String lastReadDoklady06;
    /**
     * id_dokladu values of the current batch, taken from both doklady02 and doklady06 rows;
     * loadPolozky consumes and clears them.
     */
    private final HashSet<String> idDokladuSet = new HashSet<>();

    /**
     * Distinct id_poj of the current batch, kept sorted so that last() gives the highest one for
     * isInNextBatch.
     */
    private final TreeSet<String> idPojistencu = new TreeSet<>();

    /**
     * The Integer worker count is unboxed here, so null throws NullPointerException. It must also
     * be positive, because loadBatch divides by it.
     */
    public PrepareTempInputs(int batchSize, Integer parallelWorkerCount) {
        this.batchSize = batchSize;
        this.parallelWorkerCount = parallelWorkerCount;
    }

    /**
     * Opens the sorted polozky file; this is needed before any batch is loaded.
     */
    public void prepareShardManager() {
        shardManager.prepareRaf();
    }

    public void closeShardManager() {
        shardManager.close();
    }

    /**
     * Waits for any running prefetch first, and rethrows its failure. If it left nothing, loads a
     * round synchronously. Returned batches are kept in usedDataBatches until
     * deleteUsedPartialInputs removes their files.
     */
    public List<LoadedDataBatch> readBatch() {
        if (prefetchJob != null) {
            prefetchJob.join();
        }
        if (loadedDataBatches.isEmpty()) {
            loadBatches();
        }
        // The round is copied before the clear, so the returned list is not emptied along with
        // loadedDataBatches.
        List<LoadedDataBatch> prefetchedBatch = new ArrayList<>(loadedDataBatches);
        usedDataBatches.addAll(prefetchedBatch);
        loadedDataBatches.clear();
        // loadedDataBatches was just cleared, so this depends on doklady02Reader having data left
        // or on a doklady02 row held over for the next batch.
        if (hasNextBatch()) {
            // runAsync without an executor runs on the common ForkJoinPool and fills
            // loadedDataBatches for the next call.
            prefetchJob = CompletableFuture.runAsync(this::loadBatches);
        }
        return prefetchedBatch;
    }
    private void loadBatches() {
        // Each pass builds one batch. A round holds up to parallelWorkerCount batches, and fewer
        // when empty batches are not registered.
        for (int i = 0; i < parallelWorkerCount; i++) {
            loadBatch();
        }
    }

    /**
     * Builds one batch. A doklady02 row is taken while its id_poj is already in the batch or the
     * batch still has room for another person. The first row that would add a person past the
     * limit is held back and ends the batch. The matching doklady06 and polozky rows are then
     * added and the three files are written.
     */
    private void loadBatch() {
        // Limit on distinct id_poj per batch. For example, 1000 / 4 gives 250. If batchSize is
        // below the worker count, this is raised to 1 and each batch holds one insured person.
        int prefetchedBatchSize =  Math.max(batchSize / parallelWorkerCount, 1);
        batchCounter++;
        // The row that ended the previous batch opens this one, so its person counts toward the
        // new limit.
        if (lastReadDoklady02 != null) {
            addLoadedDoklad02(lastReadDoklady02);
            lastReadDoklady02 = null;
        }
        try {
            // When the reader runs dry, the batch closes with whatever it holds, which may be
            // nothing.
            while (doklady02Reader.ready()) {
                lastReadDoklady02 = stripRunIdDoklady02(doklady02Reader.readLine());
                String[] split = lastReadDoklady02.split("\t", -1);
                String idPoj = split[Doklady02Schema.ID_POJ.ordinal()];

                // Example with a limit of 250: once 250 persons are held, another row of one of
                // them is still taken, but a row of a 251st person stops the batch.
                if (!(idPojistencu.size() >= prefetchedBatchSize) || idPojistencu.contains(idPoj)) {
                    addLoadedDoklad02(lastReadDoklady02);
                    lastReadDoklady02 = null;
                } else {
                    loadDoklady06();
                    loadPolozky();
                    writeDataBatchToInput();
                    return;
                }
            }
            loadDoklady06();
            loadPolozky();
            writeDataBatchToInput();

        } catch (IOException e) {
            // Read failures come out unchecked; inside a prefetch, the join in readBatch rethrows
            // them wrapped in a CompletionException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Records a doklady02 row: its person goes into the batch's id_poj set and its id_dokladu is
     * kept for the polozky lookup.
     */
    private void addLoadedDoklad02(String loadedDoklad02) {
        String[] split = loadedDoklad02.split("\t", -1);
        String idPoj = split[Doklady02Schema.ID_POJ.ordinal()];
        String idDokladu = split[Doklady02Schema.ID_DOKLADU.ordinal()];
        idPojistencu.add(idPoj);
        loadedDoklady02.add(loadedDoklad02);
        idDokladuSet.add(idDokladu);
    }

    /**
     * Unlike addLoadedDoklad02, this leaves the id_poj set alone, since doklady06 rows only join
     * persons already admitted by doklady02 rows.
     */
    private void addLoadedDoklad06(String loadedDoklad06) {
        String[] split = loadedDoklad06.split("\t", -1);
        String idDokladu = split[Doklady02Schema.ID_DOKLADU.ordinal()];
        loadedDoklady06.add(loadedDoklad06);
        idDokladuSet.add(idDokladu);
    }

    /**
     * Adds the doklady06 rows whose id_poj belongs to the current batch. Rows of persons that sort
     * at or below the batch's highest id_poj but are not in it are skipped. The first row that
     * sorts after it is held back and ends the read.
     */
    private void loadDoklady06() throws IOException {
        if (lastReadDoklady06 != null) {
            String[] split = lastReadDoklady06.split("\t", -1);
            String idPoj = split[Doklady02Schema.ID_POJ.ordinal()];
            if (!idPojistencu.contains(idPoj)) {
                System.out.println("Id_poj of doklad06 from last batch not found. " + idPoj);
                // A row of a later batch stays held; reading on would overwrite it.
                if (isInNextBatch(idPoj)) {
                    return;
                }
            } else {
                addLoadedDoklad06(lastReadDoklady06);
                lastReadDoklady06 = null;
            }
        }
        // A held row whose id_poj sorts below this batch is still set when it gets here, and the
        // next read replaces it.
        while (doklady06Reader.ready()) {
            lastReadDoklady06 = stripRunIdDoklady06(doklady06Reader.readLine());
            String[] split = lastReadDoklady06.split("\t", -1);
            String idPoj = split[Doklady02Schema.ID_POJ.ordinal()];
            if (!idPojistencu.contains(idPoj)) {
                if (isInNextBatch(idPoj)) {
                    break;
                }
                continue;
            }
            addLoadedDoklad06(lastReadDoklady06);
            lastReadDoklady06 = null;
        }
    }



    /**
     * Looks up polozky for each id_dokladu of the batch, so the rows come in HashSet iteration
     * order rather than input order. Clearing the set afterwards keeps these ids out of the next
     * batch.
     */
    private void loadPolozky() {
        loadedPolozky.addAll(
            shardManager.getPolozkyByIdDokladu(idDokladuSet).stream()
                .map(this::stripRunIdPolozky)
                .toList()
        );
        idDokladuSet.clear();
    }

    /**
     * Example: with the batch holding "100" and "250", "300" belongs to a later batch. "1000" does
     * not, because it sorts before "250" as a String.
     */
    private boolean isInNextBatch(String idPoj) {
        // Uses String order, the same order the TreeSet and the sorted inputs use. A batch without
        // insured persons leaves every row to a later batch.
        return idPojistencu.isEmpty() || idPojistencu.last().compareTo(idPoj) < 0;
    }

    /**
     * Each file is named prefix + batchCounter + ".csv", so batch 7 writes <prefix>7.csv for each
     * of the three inputs. All three files are written even when empty, but the batch is handed
     * out only if at least one list has rows.
     */
    private void writeDataBatchToInput() {
        Path doklady02PartialPath = Path.of(settings.k0Doklady02PartialInput + batchCounter + ".csv");
        Path doklady06PartialPath = Path.of(settings.k0Doklady06PartialInput + batchCounter + ".csv");
        Path polozkyPartialPath = Path.of(settings.k0PolozkyPartialInput + batchCounter + ".csv");
        if (!loadedDoklady02.isEmpty() || !loadedDoklady06.isEmpty() || !loadedPolozky.isEmpty()) {
            loadedDataBatches.add(new LoadedDataBatch(
                    batchCounter,
                    doklady02PartialPath,
                    doklady06PartialPath,
                    polozkyPartialPath
            ));
        }
        if (!loadedDoklady02.isEmpty()) {
            readDoklady02Counter += loadedDoklady02.size();
            // Example: after batches of 120 and 80 rows, the log reads 200/<total>.
            OutputHelper.dualLog(readDoklady02Counter + "/" + inputFilesRowCounts.doklady02 + " doklady02 processed.");
        }
        CsvUtil.writeResultsTo(withHeaderFrom(loadedDoklady02, settings.getDoklady02Input()), doklady02PartialPath.toString());
        // Clearing after each write also removes the header that withHeaderFrom put into the same
        // list.
        loadedDoklady02.clear();
        CsvUtil.writeResultsTo(withHeaderFrom(loadedDoklady06, settings.getDoklady06Input()), doklady06PartialPath.toString());
        loadedDoklady06.clear();
        CsvUtil.writeResultsTo(withHeaderFrom(loadedPolozky, settings.getPolozkyInput()), polozkyPartialPath.toString());
        loadedPolozky.clear();
        // Emptying the person set is what lets the next loadBatch admit new persons.
        idPojistencu.clear();
    }

    /**
     * Puts the header into the given list itself rather than into a copy, so the caller's buffer
     * holds it until it is cleared.
     */
    private List<String> withHeaderFrom(List<String> values, String fileName) {
        values.add(0, getHeaderFor(fileName));
        return values;
    }

    /**
     * Reopens the original input on each call and uses its first line, upper-cased, as the header.
     */
    private String getHeaderFor(String fileName) {
        try (BufferedReader reader = Files.newBufferedReader(Path.of(fileName))) {
            return reader.readLine().toUpperCase();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String stripRunIdDoklady02(String line) {
        return stripRunId(line, Doklady02Schema.values().length, Doklady02Schema.RUN_ID.ordinal());
    }
    private String stripRunIdDoklady06(String line) {
        return stripRunId(line, Doklady06Schema.values().length, Doklady06Schema.RUN_ID.ordinal());
    }
    private String stripRunIdPolozky(String line) {
        return stripRunId(line, PolozkySchema.values().length, PolozkySchema.RUN_ID.ordinal());
    }


    /**
     * Drops the RUN_ID column only from rows with exactly the schema's column count; other rows
     * pass through unchanged. The -1 limit keeps trailing empty fields, so a row ending in an
     * empty value still counts as full. Example: with 4 columns and RUN_ID at 0, the tab-separated
     * r, a, b, c becomes a, b, c, while a 3-column row is left alone.
     */
    private String stripRunId(String line, int schemaSize, int runIdIndex) {
        String[] split = line.split("\t", -1);
        if (split.length == schemaSize) {
            ArrayList<String> valuesWithoutRunId = new ArrayList<>(Arrays.asList(split));
            valuesWithoutRunId.remove(runIdIndex);
            line = String.join("\t", valuesWithoutRunId);
        }
        return line;
    }

    /**
     * True while data may remain: a running prefetch, unread doklady02 input, a held row, or
     * batches not yet handed out.
     */
    public boolean hasNextBatch() {
        try {
            // A round still being prefetched counts, so the answer does not depend on its timing.
            if (prefetchJob != null && !prefetchJob.isDone()) {
                return true;
            }
            return doklady02Reader.ready() || lastReadDoklady02 != null || !loadedDataBatches.isEmpty();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reopens both sorted inputs from their start and restarts the progress count. batchCounter is
     * kept. What a failed run left behind (its prefetch, held rows and a partly loaded batch) is
     * dropped, so the next run starts clean.
     */
    public void reset(PgpPrepareInputCsvFiles.InputRowCount inputFilesRowCounts) {
        close();
        prefetchJob = null;
        lastReadDoklady02 = null;
        lastReadDoklady06 = null;
        loadedDoklady02.clear();
        loadedDoklady06.clear();
        loadedPolozky.clear();
        loadedDataBatches.clear();
        idDokladuSet.clear();
        idPojistencu.clear();
        try {
            this.inputFilesRowCounts = inputFilesRowCounts;
            readDoklady02Counter = 0;
            doklady02Reader = Files.newBufferedReader(Path.of(settings.k0Doklady02SortedInput));
            doklady06Reader = Files.newBufferedReader(Path.of(settings.k0Doklady06SortedInput));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes only the two sorted-input readers; the polozky file is closed separately through
     * closeShardManager.
     */
    public void close() {
        try {
            if (doklady02Reader != null) {
                doklady02Reader.close();
            }
            if (doklady06Reader != null) {
                doklady06Reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletion errors are ignored and the list is cleared anyway, so a file that could not be
     * removed is not tried again.
     */
    public void deleteUsedPartialInputs() {
        usedDataBatches.forEach(usedDataBatch -> {
            try {
                Files.deleteIfExists(usedDataBatch.getLoadedDoklady02Path());
                Files.deleteIfExists(usedDataBatch.getLoadedDoklady06Path());
                Files.deleteIfExists(usedDataBatch.getLoadedPolozkyPath());
            } catch (IOException ignored) { }
        });
        usedDataBatches.clear();
    }
}
