/*
 * Sorts the three input CSV files, then indexes the sorted polozky file by ID_DOKLADU. A file up
 * to half the memory budget is sorted in memory. A larger one goes through an external merge sort:
 * splitAndOrder writes sorted parts to the parts folder, and mergeAndWrite merges them with a
 * priority queue of FileBuffer readers. In both paths the first line is kept apart as the header
 * and is not passed to the output. preparePolozkyCache then reads the sorted polozky output once,
 * so it must run after sorting.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.process.dto.IdDokladuOffset;
import cz.dorvivo.pregrouper.process.dto.LineWithIndex;
import cz.dorvivo.pregrouper.process.fileRead.BufferedByteCountingLineReader;
import cz.dorvivo.pregrouper.process.fileRead.IdDokladuCacheImpl;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.stream.Collectors;

import static cz.dorvivo.pregrouper.util.OutputHelper.debugLog;
import static cz.dorvivo.pregrouper.util.OutputHelper.dualLog;

public class PgpPrepareInputCsvFiles {

    private ProgramSettings settings = Settings.getProgramSettings();

    /**
     * First line of the file being split. It is shared across splitAndOrder calls, so it is reset
     * at the start of each one; a blank value means the header is not yet read.
     */
    private String header = "";

    /**
     * Sorting must finish first, since the cache step reads the sorted polozky output. The
     * returned counts are data rows, with the header excluded.
     */
    public InputRowCount startProcess() {
        dualLog("1/4 Ordering input files.");
        InputRowCount rowCounts = orderInputFiles();
        dualLog("2/4 Preparing polozky cache metadata.");
        preparePolozkyCache();
        return rowCounts;
    }

    private InputRowCount orderInputFiles() {

        Runtime runtime = Runtime.getRuntime();

        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory; // Calculate used memory

        dualLog("Max Memory (MB): " + maxMemory / (1024 * 1024));
        dualLog("Total Memory (MB): " + totalMemory / (1024 * 1024));
        dualLog("Free Memory (MB): " + freeMemory / (1024 * 1024));
        dualLog("Used Memory (MB): " + usedMemory / (1024 * 1024));

        // Free heap is sampled once above, so each of the three sorts gets the same budget: 70% of
        // that value. Doklady lines are compared as whole strings.
        long doklady02RowCount = sortFile(settings.getDoklady02Input(), settings.k0Doklady02SortedInput, (long) (freeMemory * 0.7), Comparator.naturalOrder());
        long doklady06RowCount = sortFile(settings.getDoklady06Input(), settings.k0Doklady06SortedInput, (long) (freeMemory * 0.7), Comparator.naturalOrder());
        // Polozky lines are compared only by their ID_DOKLADU column, found by splitting on tabs
        // and indexing with the enum constant's ordinal. This keeps each doklad's lines next to
        // each other, which the offset cache relies on.
        long polozkyRowCount = sortFile(settings.getPolozkyInput(), settings.k0PolozkySortedInput, (long) (freeMemory * 0.7), Comparator.comparing(polozka -> polozka.split("\t")[PolozkySchema.ID_DOKLADU.ordinal()]));

        return new InputRowCount(doklady02RowCount, doklady06RowCount, polozkyRowCount);
    }

    /**
     * Assuming polozky input file is already sorted, this maps the id dokladu key
     * into lookup cache for faster retrieval
     */
    private void preparePolozkyCache() {

        deleteFolder(settings.offsetShardFolder);

        long now = System.currentTimeMillis();

        try (BufferedByteCountingLineReader reader = new BufferedByteCountingLineReader()) {

            long polozkyByteSize = Files.size(Path.of(settings.k0PolozkySortedInput));
            IdDokladuCacheImpl.getInstance().init(polozkyByteSize);

            reader.openFile(settings.k0PolozkySortedInput);

            // Entries are collected in batches of 100000 and handed to the cache when a batch
            // fills. readIdDokladuCount is the 1-based slot of the doklad currently open, so its
            // entry goes to index readIdDokladuCount - 1.
            IdDokladuOffset[] keyList = new IdDokladuOffset[100000];

            int readIdDokladuCount = 0;

            // Byte offset where the open doklad's first line starts; the first doklad starts at 0.
            long startingOffset = 0;
            LineWithIndex previousLine = reader.readLine();

            readIdDokladuCount++;

            // if starting line is empty, polozky file is empty: the cache is sealed without entries
            if (previousLine.emptyLine()) {
                IdDokladuCacheImpl.getInstance().seal();
                return;
            }

            String previousIdDokladu = previousLine.getLine().split("\t")[PolozkySchema.ID_DOKLADU.ordinal()];

            while (reader.hasNext()) {
                LineWithIndex lineIndex = reader.readLine();

                // Blank lines are skipped and do not update previousLine.
                if (lineIndex.emptyLine()) continue;

                String idDokladu = lineIndex.getLine().split("\t")[PolozkySchema.ID_DOKLADU.ordinal()];

                // A doklad's entry is written only when the next id appears. Example with ids A,
                // A, B: the second A line just becomes previousLine. The B line stores (A, 0) in
                // slot 0, moves the count to 2 and sets startingOffset to one past the second A
                // line's end byte, where B begins.
                boolean sameDoklad = previousIdDokladu.equals(idDokladu);

                if (sameDoklad) {
                    previousLine = lineIndex;
                } else {
                    keyList[readIdDokladuCount - 1] = new IdDokladuOffset(previousIdDokladu, startingOffset);

                    // When slot 99999 is filled, the batch is flushed and the count is reset to 0.
                    // The increment below makes it 1, so the next doklad goes to slot 0.
                    if (readIdDokladuCount == 100000) {
                        IdDokladuCacheImpl.getInstance().addEntries(keyList);
                        keyList = new IdDokladuOffset[100000];
                        readIdDokladuCount = 0;
                    }

                    readIdDokladuCount++;
                    previousIdDokladu = idDokladu;
                    // previousLine still holds the last line of the closed doklad, so this must
                    // run before previousLine is replaced.
                    startingOffset = previousLine.getLineEndByteIndex() + 1;
                    previousLine = lineIndex;
                }
            }

            // The last doklad is closed by the end of the file, not by a change of id.
            keyList[readIdDokladuCount - 1] = new IdDokladuOffset(previousIdDokladu, startingOffset);

            // The final batch is passed as the whole array, so the slots after the last filled one
            // are null.
            IdDokladuCacheImpl.getInstance().addEntries(keyList);
            IdDokladuCacheImpl.getInstance().seal();

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        debugLog("Finished mapping polozky file in " + (System.currentTimeMillis() - now) + "ms.");
    }

    /**
     * Returns the number of data rows written. freeMemory here is the budget passed in, not the
     * measured free heap.
     */
    private long sortFile(String path, String outputFilePath, long freeMemory, Comparator<String> comparator) {

        try {
            var csvFile = new File(path);

            var deletionSuccessful = Files.deleteIfExists(Path.of(outputFilePath));
            dualLog("Deleting output file " + outputFilePath + " " + (deletionSuccessful ? "successful" : "failed"));

            var bytes = csvFile.length();
            // Ratio of file size to half the budget. Example: a 300 MB file with a 700 MB budget
            // gives 300 / 350 ≈ 0.86 and is sorted in memory; a 1000 MB file gives ≈ 2.9 and goes
            // to the external sort.
            float numberOfFileParts = (float) ((double) bytes / ((double) freeMemory / 2));

            dualLog("Sorting file " + path);
            dualLog("Input file size (MB): " + bytes / (1024 * 1024));
            dualLog("Number of parts for external merge sort: " + numberOfFileParts);

            if (numberOfFileParts < 1) {
                dualLog("Small enough file - in memory sorting possible");

                var now = System.currentTimeMillis();
                // File can be ordered in memory
                var rows = Files.readAllLines(csvFile.toPath());

                // Sorting the sublist view reorders the rows in place and leaves the header at
                // index 0. Only the rows after it are written.
                rows.subList(1, rows.size()).sort(comparator);
                CsvUtil.writeResultsTo(rows.subList(1, rows.size()), outputFilePath);

                dualLog("Sorted " + path + " in " + (System.currentTimeMillis() - now) + " ms");
                return rows.size() - 1; // subtract header offset
            } else {
                // File needs to be sharded

                dualLog("Ordering file " + path + " with external merge sort.");

                var now = System.currentTimeMillis();

                var fileParts = splitAndOrder(csvFile, freeMemory, comparator);

                dualLog("Ordered file parts finished in " + (System.currentTimeMillis() - now) + " ms");
                dualLog("Merging ordered files into " + outputFilePath);

                // The merge deletes the parts folder once the output is written.
                var rowCount = mergeAndWrite(fileParts, outputFilePath, comparator);

                dualLog("Sorted file " + path + " in " + (System.currentTimeMillis() - now) + " ms");

                return rowCount;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the first line aside as the header and cuts the remaining lines into chunks whose
     * estimated size reaches freeMemory. Each chunk is sorted and written as partsFolder/N.csv,
     * with N counting from 1. Returns the part files in the order they were written.
     */
    private List<File> splitAndOrder(File csvFile, long freeMemory, Comparator<String> comparator) {

        var partPath = settings.partsFolder;

        header = "";
        deleteFolder(partPath);

        List<String> toOrderAndSave = new ArrayList<>();
        List<File> fileParts = new ArrayList<>();

        long readSize = 0;
        int partCounter = 1;

        try (var reader = Files.newBufferedReader(csvFile.toPath())) {
            while (reader.ready()) {
                var line = reader.readLine();

                if (header.isBlank()) {
                    header = line;
                    continue;
                }

                // Per-line size estimate: encoded length plus a newline, plus a flat 60. Example:
                // a 40-byte line adds 101.
                readSize += ((line + "\n").getBytes().length + 60);

                toOrderAndSave.add(line);

                // A chunk is flushed only after the line that reaches the budget, so each part
                // holds at least one line.
                if (readSize >= freeMemory) {
                    toOrderAndSave.sort(comparator);
                    CsvUtil.writeResultsTo(toOrderAndSave, partPath + "/" + partCounter + ".csv");
                    fileParts.add(new File(partPath + "/" + partCounter + ".csv"));

                    toOrderAndSave.clear();
                    readSize = 0;
                    partCounter++;
                }
            }
            // write the last part (not hitting the memory threshold); none when the last row
            // flushed a part, since an empty part has no line to merge
            if (!toOrderAndSave.isEmpty()) {
                toOrderAndSave.sort(comparator);
                CsvUtil.writeResultsTo(toOrderAndSave, partPath + "/" + partCounter + ".csv");
                fileParts.add(new File(partPath + "/" + partCounter + ".csv"));
                toOrderAndSave.clear();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return fileParts;
    }

    /**
     * K-way merge: the queue orders buffers by their current line under the same comparator, so
     * each poll yields the smallest unwritten line across all parts. Lines with equal keys in
     * different parts may come out in any order.
     */
    private long mergeAndWrite(List<File> fileParts, String outputPath, Comparator<String> comparator) {

        long rowCount = 0;

        try {
            // Each buffer joins the queue with its first line loaded. Parts are never empty, so
            // peek gives a line when compared.
            PriorityQueue<FileBuffer> queue = new PriorityQueue<>(Comparator.comparing(FileBuffer::peek, comparator));
            List<FileBuffer> buffers = fileParts.stream()
                    .map(part -> {
                        try {
                            return new FileBuffer(part);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    })
                    .collect(Collectors.toList());
            queue.addAll(buffers);

            var outputFile = new File(outputPath);
            // Removing the file first makes the APPEND writer start from an empty file.
            outputFile.delete();

            try (var writer = Files.newBufferedWriter(Path.of(outputPath), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
                while (!queue.isEmpty()) {
                    FileBuffer lowestBuffer = queue.poll();

                    writer.write(lowestBuffer.pop());
                    writer.newLine();

                    rowCount++;

                    if (lowestBuffer.empty()) {
                        lowestBuffer.close();
                    } else {
                        // The buffer is taken out before pop and added back after, because its key
                        // changed and the queue places elements only on insertion.
                        queue.add(lowestBuffer);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        deleteFolder(settings.partsFolder);

        return rowCount;
    }

    /**
     * Deletes the folder's direct entries, then the folder itself. A missing folder does nothing,
     * and I/O errors are ignored.
     */
    private void deleteFolder(String folderPath) {
        var folder = new File(folderPath);
        if (!folder.exists()) return;

        try(var paths = Files.list(folder.toPath())) {
            paths.forEach(file -> file.toFile().delete());
            folder.delete();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Reads a part file ahead in batches of up to BUFFER_SIZE lines. currentLine is the next line
     * to hand out; it becomes null once the file is used up, which empty() reports.
     */
    static class FileBuffer {
        private BufferedReader reader;
        private Queue<String> preloadedLines;

        private String currentLine;

        private static int BUFFER_SIZE = 1000;

        public FileBuffer(File file) throws IOException {
            this.reader = Files.newBufferedReader(file.toPath());
            this.preloadedLines = new ArrayDeque<>();

            // Loads the first line so peek works before the buffer enters the merge queue.
            readNextLine();
        }

        private void readNextLine() throws IOException {
            if (preloadedLines.isEmpty()) preloadBuffer();

            // poll on an empty deque returns null, which marks the buffer exhausted.
            currentLine = preloadedLines.poll();
        }

        private void preloadBuffer() throws IOException {
            for (int i = 0; i < BUFFER_SIZE; i++) {
                if (!reader.ready()) return;

                preloadedLines.add(reader.readLine());
            }
        }

        public String peek() {
            return this.currentLine;
        }

        public boolean empty() {
            return this.currentLine == null;
        }

        public String pop() throws IOException {
            var ret = currentLine;
            readNextLine();
            return ret;
        }

        public void close() throws IOException {
            this.reader.close();
        }
    }

    /**
     * Data row counts of each sorted file, with the header excluded.
     */
    public static class InputRowCount {
        public long doklady02;
        public long doklady06;
        public long polozky;

        public InputRowCount(long doklady02, long doklady06, long polozky) {
            this.doklady02 = doklady02;
            this.doklady06 = doklady06;
            this.polozky = polozky;
        }

        @Override
        public String toString() {
            return String.format("Doklady02: %d, Doklady06: %d, Polozky: %d", doklady02, doklady06, polozky);
        }
    }
}
