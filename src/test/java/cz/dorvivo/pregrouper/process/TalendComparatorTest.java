/*
 * Tests -compareOutput: a first batch run writes vstupni_veta.csv, the test builds a reference
 * file from it with one changed and one missing line, and a second run compares its output with
 * that reference. captureLog collects the log of the second run, which the assertions search for
 * the counts and messages.
 */
package cz.dorvivo.pregrouper.process;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static cz.dorvivo.pregrouper.TestRuns.captureLog;
import static cz.dorvivo.pregrouper.TestRuns.newFolder;
import static cz.dorvivo.pregrouper.TestRuns.runBatch;
import static cz.dorvivo.pregrouper.TestRuns.settings;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The batch run with -compareOutput, which compares its output with a reference file.
 */
class TalendComparatorTest {

    @Test
    void referenceWithAChangedAndAMissingLineGivesTheirCounts() throws Exception {
        Path dir = newFolder();
        Path settings = settings(dir);
        runBatch("-configFile", settings.toString());
        List<String> reference = Files.readAllLines(dir.resolve("vstupni_veta.csv"));
        // P0002: LOS 10 -> 11; the last P0003 case is left out
        reference.set(2, reference.get(2).replace("\t20240310\t10\t", "\t20240310\t11\t"));
        reference.remove(4);
        Path referenceFile = dir.resolve("reference.csv");
        Files.write(referenceFile, reference);

        // The reference now has three case lines and the output four, so the search from the
        // reference finds 2 equal, 1 different and 0 not found, and the search from the output
        // finds 2 equal, 1 different and 1 not found, the removed P0003 line.
        String log = captureLog(() -> runBatch("-configFile", settings.toString(), "-compareOutput", referenceFile.toString()));

        // reference lines searched in the output, then output lines searched in the reference
        assertTrue(log.matches("(?s).*Equal: 2\\s.*Different: 1\\s.*MultipleMatches: 0\\s.*NotFound: 0\\s"
                + ".*Equal: 2\\s.*Different: 1\\s.*MultipleMatches: 0\\s.*NotFound: 1\\s.*"), log);
        // The reference value is reported as expected and the output value as actual.
        assertTrue(log.contains("Difference for LOS: Expected '11' -> Actual '10'"), log);
        // The final summary still appears, so the comparison does not end the run early.
        assertTrue(log.contains("4/4 Final run summary."), log);
    }

    @Test
    void missingReferenceIsLoggedAndTheRunEnds() throws Exception {
        Path dir = newFolder();

        // none.csv is never written into the new folder, so the reference is missing.
        String log = captureLog(() -> runBatch("-configFile", settings(dir).toString(), "-compareOutput", dir.resolve("none.csv").toString()));

        assertTrue(log.contains("Cannot proceed with output file comparison as at least one of the output files is missing."), log);
        assertTrue(log.contains("4/4 Final run summary."), log);
    }
}
