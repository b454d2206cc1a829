/*
 * Drives the aggregation stage. It orders the input CSVs, clears temp state and writes header-only
 * output files, then reads the input in rounds of batches. Each batch runs on the thread pool
 * through K0 validation, the initial parallel step, assignment of doklady to hospital cases, the
 * polozky and code-list step, and assembly of the input records. Each round is awaited in full
 * before its partial inputs are deleted and the next round is read. After the last round, a
 * failure in any batch aborts the run. Otherwise the vstupni veta output is sorted and rewritten,
 * optionally compared, and summarised.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.args.ArgConfig;
import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.dto.FinalAggregatedData;
import cz.dorvivo.pregrouper.process.dto.LoadedDataBatch;
import cz.dorvivo.pregrouper.process.dto.PgpValidaceK0Result;
import cz.dorvivo.pregrouper.process.fileRead.PrepareTempInputs;
import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.GrouperInputSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.DokladyMimoHPSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.TerapeutickeDnySchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Vyrazene06Schema;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.Pgp04aDokladyPripadyMaster;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.PgpInicialniParalelniResult;
import cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni.PgpInicialniParalelni;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

public class PgpMaster {
    private final ProgramSettings settings = Settings.getProgramSettings();

    /**
     * One less than the configured count, but never below one; for example 8 gives 7, while 1 or 0
     * gives 1.
     */
    private final int parallelWorkerCount = Math.max(settings.getParallelWorkerCount() - 1, 1);

    private final PgpPrepareInputCsvFiles orderInputCsvFiles = new PgpPrepareInputCsvFiles();
    private final PgpClearTempFolder clearTempFolder = new PgpClearTempFolder();
    /**
     * Uses the same worker count as the pool, together with the configured batch size.
     */
    private final PrepareTempInputs prepareTempInputs = new PrepareTempInputs(settings.getBatchSize(), parallelWorkerCount);
    private final TalendComparator talendComparator = new TalendComparator();

    ExecutorService executorService;

    {
        // Daemon workers, so the pool never keeps the JVM alive once the main thread has ended.
        executorService = Executors.newFixedThreadPool(parallelWorkerCount, task -> {
            Thread worker = new Thread(task);
            worker.setDaemon(true);
            return worker;
        });
    }

    public void startProcess(ArgConfig config) {
        // The per-file row counts returned here feed prepareTempInputs.reset below, so this call
        // must come first.
        PgpPrepareInputCsvFiles.InputRowCount inputFilesRowCounts = orderInputCsvFiles.startProcess();

        clearTempFolder.startProcess();
        prepareTempInputs.reset(inputFilesRowCounts);
        prepareTempInputs.prepareShardManager();
        // The previous output is removed before createEmptyOutputFilesWithHeaders runs, so the new
        // file starts from the header and holds no lines of an earlier run.
        deletePreviousVstupniVeta();
        // Only the folder listing is guarded here; a failing single delete escapes as a
        // RuntimeException and stops the run.
        deletePartialInputs();

        createEmptyOutputFilesWithHeaders();

        OutputHelper.dualLog("3/4 Aggregating data to hospital cases.");
        long now = System.currentTimeMillis();
        // The first failure of a batch; the rounds still run to their end, then the run fails.
        AtomicReference<Throwable> batchFailure = new AtomicReference<>();
        while (prepareTempInputs.hasNextBatch()) {
            long nowBatch = System.currentTimeMillis();
            List<LoadedDataBatch> loadedBatches = prepareTempInputs.readBatch();

            OutputHelper.debugLog("Batch read in " + (System.currentTimeMillis() - nowBatch) + " ms");
            // The polozky of every batch in this round are loaded into the shared CsvDataSources
            // before any task of the round is submitted.
            CsvDataSources.loadPartialPolozky(loadedBatches);

            ArrayList<CompletableFuture<?>> batchFutures = new ArrayList<>();
            loadedBatches.forEach(batch -> {
                CompletableFuture<Void> batchTask = CompletableFuture.runAsync(() -> {
                    // Each task builds its own step objects, so no step instance is shared between
                    // worker threads.
                    PgpValidaceMaster pgpValidaceMaster = new PgpValidaceMaster();
                    PgpInicialniParalelni pgpInicialniParalelni = new PgpInicialniParalelni();
                    Pgp04aDokladyPripadyMaster pgp04aDokladyPripadyMaster = new Pgp04aDokladyPripadyMaster();
                    Pgp04bPolozkyCiselniky pgp04bPolozkyCiselniky = new Pgp04bPolozkyCiselniky();
                    Pgp05SestaveniVstupniVety pgp05SestaveniVstupniVety = new Pgp05SestaveniVstupniVety();

                    PgpValidaceK0Result pgpValidaceK0Result = pgpValidaceMaster.startProcess(batch);
                    PgpInicialniParalelniResult pgpInicialniParalelniResult = pgpInicialniParalelni.startProcess(pgpValidaceK0Result);
                    List<AssignedDoklad> correctlyAssignedCases = pgp04aDokladyPripadyMaster.startProcess(pgpInicialniParalelniResult);
                    List<FinalAggregatedData> finalAggregatedData = pgp04bPolozkyCiselniky
                            .startProcess(pgpInicialniParalelniResult.getPolozkyTemp(), correctlyAssignedCases);
                    pgp05SestaveniVstupniVety.startProcess(finalAggregatedData);

                }, executorService).exceptionally(ex -> {
                    OutputHelper.dualLog(ex.getMessage());
                    ex.printStackTrace();
                    // compareAndSet keeps only the first failure; later ones are logged but not
                    // stored.
                    batchFailure.compareAndSet(null, ex);
                    return null;
                });
                batchFutures.add(batchTask);
            });

            // Blocks until every batch of the round is done, because the partial inputs deleted
            // next are the ones these tasks read.
            CompletableFuture.allOf(batchFutures.toArray(new CompletableFuture[0])).join();
            OutputHelper.debugLog("Batch finished in " + (System.currentTimeMillis() - nowBatch) + " ms");
            prepareTempInputs.deleteUsedPartialInputs();
        }
        // Closed after the last round and before the failure check, so it is closed on both a
        // failing and a successful run.
        prepareTempInputs.closeShardManager();
        // Output missing a failed batch is neither sorted, compared, summarised nor written on.
        if (batchFailure.get() != null) {
            // The first stored batch failure becomes the cause, and the exception propagates out
            // of startProcess.
            throw new CompletionException("A batch of the run failed.", batchFailure.get());
        }

        sortAndReplaceOutput();

        OutputHelper.debugLog("Process finished all batches in " + (System.currentTimeMillis() - now) + "ms");
        if (config.isCompareOutput()) {
            talendComparator.compareTalendWithOutput(config.getCompareFile());
        }

        OutputHelper.dualLog("4/4 Final run summary.");
        new RunSummaryBuilder().build().logSummary();
    }

    private void sortAndReplaceOutput() {
        // Without an output file there is nothing to sort, and the method returns silently.
        if (Files.notExists(Path.of(settings.getVstupniVetaOutput()))) return;

        try {
            List<String> outputLines = Files.readAllLines(Path.of(settings.getVstupniVetaOutput()));
            // The header is taken out so it is not sorted with the data, then put back at index 0
            // before writing.
            String header = outputLines.remove(0);

            // Lines are compared as plain strings on seven tab-separated columns in turn: ID_POJ,
            // ID_ZP, IDZZ, ODB_PRI, ODB_PRO, DATUM_PRI, then DATUM_PRO. For example, two lines
            // with equal ID_POJ and ID_ZP are ordered by IDZZ. The limit -1 keeps trailing empty
            // fields, so the column indexes stay aligned even when the last columns are blank.
            // Each comparison splits the lines again.
            outputLines.sort(Comparator.comparing((String output) -> output.split("\t", -1)[HospitalCaseSchema.ID_POJ.ordinal()])
                    .thenComparing(output -> output.split("\t", -1)[HospitalCaseSchema.ID_ZP.ordinal()])
                    .thenComparing(output -> output.split("\t", -1)[HospitalCaseSchema.IDZZ.ordinal()])
                    .thenComparing(output -> output.split("\t", -1)[HospitalCaseSchema.ODB_PRI.ordinal()])
                    .thenComparing(output -> output.split("\t", -1)[HospitalCaseSchema.ODB_PRO.ordinal()])
                    .thenComparing(output -> output.split("\t", -1)[HospitalCaseSchema.DATUM_PRI.ordinal()])
                    .thenComparing(output -> output.split("\t", -1)[HospitalCaseSchema.DATUM_PRO.ordinal()]));

            outputLines.add(0, header);
            // TRUNCATE_EXISTING makes the sorted lines replace the old content rather than overlay
            // it.
            Files.write(Path.of(settings.getVstupniVetaOutput()), outputLines, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            // The error is only logged; the run goes on with the output left as it was.
            OutputHelper.errLog("Error sorting and replacing output file: " + e.getCause());
        }
    }

    private void createEmptyOutputFilesWithHeaders() {
        // Every output file starts with just its header line. The main output uses the
        // GrouperInputSchema columns, and five files share the Vyrazene06Schema columns.
        CsvUtil.writeResultsTo(List.of(createHeader(GrouperInputSchema.class)), settings.getVstupniVetaOutput());
        CsvUtil.writeResultsTo(List.of(createHeader(Vyrazene06Schema.class)), settings.doklady06NejasneVyrazeneOutput);
        CsvUtil.writeResultsTo(List.of(createHeader(Vyrazene06Schema.class)), settings.doklady06IntramularniVyrazeneOutput);
        CsvUtil.writeResultsTo(List.of(createHeader(Vyrazene06Schema.class)), settings.doklady06ExtramularVyrazene);
        CsvUtil.writeResultsTo(List.of(createHeader(Vyrazene06Schema.class)), settings.getTempDoklady06DatumVyrazene());
        CsvUtil.writeResultsTo(List.of(createHeader(Vyrazene06Schema.class)), settings.getTempDokladyPripadySpravne());
        CsvUtil.writeResultsTo(List.of(createHeader(DokladyMimoHPSchema.class)), settings.dokladyMimoHPOutput);
        CsvUtil.writeResultsTo(List.of(createHeader(TerapeutickeDnySchema.class)), settings.getTempTerapeutickeDny());
    }

    /**
     * Builds one tab-joined header line from header() of each enum constant, in declaration order.
     */
    private <E extends Enum<E> & Schema> String createHeader(Class<E> schemaClass) {
        return String.join("\t", Arrays.stream(schemaClass.getEnumConstants())
                .map(schemaConstant -> schemaConstant.header()).toArray(String[]::new));
    }

    private void deletePartialInputs() {
        try (Stream<Path> oldPartials = Files.list(Path.of(settings.partialInputFolder))) {
            oldPartials.forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (IOException e) {
            OutputHelper.dualLog("Error deleting partial input files: " + e.getMessage());
        }
    }

    private void deletePreviousVstupniVeta() {
        try {
            Files.deleteIfExists(Path.of(settings.getVstupniVetaOutput()));
        } catch (IOException e) {
            // Unlike the partial-input cleanup, a failure here stops the run before any output is
            // created.
            throw new RuntimeException(e);
        }
    }
}
