package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.process.fileSchema.enums.GrouperInputSchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import static cz.dorvivo.pregrouper.util.OutputHelper.dualLog;
import static cz.dorvivo.pregrouper.util.OutputHelper.outLog;

public class RunSummaryBuilder {

    private final ProgramSettings settings = Settings.getProgramSettings();

    private static final int MAX_ERROR_CODE = 11;

    public RunSummary build() {

        // -1 marks an invalid file that does not exist, distinguishing it from a file with zero
        // rows.
        long doklady02K0RowCount = -1;
        long doklady06K0RowCount = -1;
        long polozkyK0RowCount = -1;

        // Count K0 invalid records
        if (Files.exists(Path.of(settings.k0Doklady02Invalid))) {
            // Every line is counted; no header is skipped.
            doklady02K0RowCount = countRows(Path.of(settings.k0Doklady02Invalid));
        }

        if (Files.exists(Path.of(settings.k0Doklady06Invalid))) {
            doklady06K0RowCount = countRows(Path.of(settings.k0Doklady06Invalid));
        }

        if (Files.exists(Path.of(settings.k0PolozkyInvalid))) {
            polozkyK0RowCount = countRows(Path.of(settings.k0PolozkyInvalid));
        }

        // Count K1 hospital case processing errors
        Map<Integer, Long> hospitalCasek1Summary = countK1ErrorCodes();

        return new RunSummary(doklady02K0RowCount, doklady06K0RowCount, polozkyK0RowCount, hospitalCasek1Summary);
    }

    /**
     * Counts the number of each K1 error code present in the output.
     *
     * @return A map where keys are error codes (integers from 0 to 11) and values are their counts.
     */
    private Map<Integer, Long> countK1ErrorCodes() {
        // Initialize the map with zero counts for each error code from 0 to 11
        Map<Integer, Long> hospitalCasek1Summary = new HashMap<>();
        // Each code from 0 through MAX_ERROR_CODE is pre-seeded so it appears in the summary even
        // with a count of zero.
        for (int i = 0; i <= MAX_ERROR_CODE; i++) {
            hospitalCasek1Summary.put(i, 0L);
        }

        Path hospitalCasePath = Path.of(settings.getVstupniVetaOutput());

        // If the output file does not exist, return the initialized map with zero counts
        if (!Files.exists(hospitalCasePath)) {
            return hospitalCasek1Summary;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(hospitalCasePath.toFile()))) {

            String line;
            boolean skipHeader = true; // Flag to skip the first line

            while ((line = br.readLine()) != null) {
                if (skipHeader) {
                    skipHeader = false;
                    continue; // Skip the header row
                }

                // Split the line by the TAB delimiter. Use -1 to include trailing empty strings.
                String[] columns = line.split("\t", -1);

                // A non-numeric CHYBA_P value is logged and the row skipped, so the summary still
                // completes.
                try {
                    // Parse the error code from the "CHYBA_P" column
                    int errorCode = Integer.parseInt(columns[(GrouperInputSchema.CHYBA_P.ordinal())]);

                    // Update the count in the already initialized map
                    Long currentCount = hospitalCasek1Summary.get(errorCode);
                    hospitalCasek1Summary.put(errorCode, ++currentCount);
                } catch (NumberFormatException e) {
                    outLog("Failed to parse error code in line: " + line);
                }
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return hospitalCasek1Summary;
    }


    /**
     * Counts every line, including a header if present.
     */
    private long countRows(Path filePath) {
        long rowCount = 0;

        try (BufferedReader br = new BufferedReader(new FileReader(filePath.toFile()))) {

            while (br.readLine() != null) {
                rowCount++;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return rowCount;
    }

    /**
     * Holds the K0 invalid row counts and the per-code K1 counts for logging.
     */
    class RunSummary {
        long doklady02K0RowCount;
        long doklady06K0RowCount;
        long polozkyK0RowCount;

        Map<Integer, Long> hospitalCasek1Summary;

        public RunSummary(long doklady02K0RowCount, long doklady06K0RowCount, long polozkyK0RowCount, Map<Integer, Long> hospitalCasek1Summary) {
            this.doklady02K0RowCount = doklady02K0RowCount;
            this.doklady06K0RowCount = doklady06K0RowCount;
            this.polozkyK0RowCount = polozkyK0RowCount;
            this.hospitalCasek1Summary = hospitalCasek1Summary;
        }

        public void logSummary() {
            dualLog("Doklady02K0RowCount: " + doklady02K0RowCount);
            dualLog("Doklady06K0RowCount: " + doklady06K0RowCount);
            dualLog("PolozkyK0RowCount: " + polozkyK0RowCount);
            hospitalCasek1Summary.forEach((k, v) -> dualLog("K1 error " + k + " count: " + v));
        }
    }

}
