/*
 * Compares the program's tab-separated output file with an expected file, both read fully into
 * memory, and reports how many expected lines have no exact counterpart. After dropping each
 * file's header line, lines are grouped by the ID_POJ column. Each expected line is then matched
 * against the actual lines of the same group using seven key columns. A single match is compared
 * column by column, apart from ID_PRIPADU, with a few known value pairs tolerated. The public
 * entry points run the comparison twice with the two files swapped, so lines missing on either
 * side are counted.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.process.fileSchema.enums.GrouperInputSchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class TalendComparator {
    private final ProgramSettings settings;

    public TalendComparator() {
        this.settings = Settings.getProgramSettings();
    }

    /**
     * Runs the comparison in both directions, because each pass only looks for the lines of its
     * expected file. A line that exists only in the output is found by the second pass. Each pass
     * returns -1 when it cannot run, and so does this method then.
     */
    public long compareTalendWithOutput() {
        OutputHelper.dualLog("Comparing " + settings.getTalendVstupniVetaOutput() + " data with file " + settings.getVstupniVetaOutput());
        long diffsWithTalend = compareExpectedValuesWithOutput(settings.getVstupniVetaOutput(), settings.getTalendVstupniVetaOutput());
        OutputHelper.dualLog("Comparing " + settings.getVstupniVetaOutput() + " data with file " + settings.getTalendVstupniVetaOutput());
        long diffsWithOutput = compareExpectedValuesWithOutput(settings.getTalendVstupniVetaOutput(), settings.getVstupniVetaOutput());

        // A pass returns -1 when it cannot run, and that must not be added into the total: -1 plus
        // 5 differences would report 4. So any failed pass turns the whole result into -1.
        if (diffsWithTalend < 0 || diffsWithOutput < 0) return -1L;
        return diffsWithTalend + diffsWithOutput;
    }
    /**
     * Uses the given expected file, or the configured one when null, and runs both passes. The
     * counts are only logged, not returned.
     */
    public void compareTalendWithOutput(String talendFilePath) {
        talendFilePath = talendFilePath != null ? talendFilePath : settings.getTalendVstupniVetaOutput();

        OutputHelper.dualLog("Comparing " + talendFilePath + " data with file " + settings.getVstupniVetaOutput());
        compareExpectedValuesWithOutput(settings.getVstupniVetaOutput(), talendFilePath);
        OutputHelper.dualLog("Comparing " + settings.getVstupniVetaOutput() + " data with file " + talendFilePath);
        compareExpectedValuesWithOutput(talendFilePath, settings.getVstupniVetaOutput());
    }

    /**
     * The first argument is treated as the actual output and the second as the expected file. The
     * result is the number of expected lines that are different, matched more than once or not
     * found, or -1 when a file is missing or memory is short.
     */
    private long compareExpectedValuesWithOutput(String outputFilePath, String expectedValuesFilePath) {
        File outputFile = new File(outputFilePath);
        File expectedOutputFile = new File(expectedValuesFilePath);

	    // This is the free space in the heap as currently allocated, not the maximum heap, so the
	    // check can refuse files that a larger heap could hold.
	    final long freeMemory = Runtime.getRuntime().freeMemory();
        if (outputFile.exists() && expectedOutputFile.exists()) {
            // Both files are read whole, so their combined size must stay under 80 percent of free
            // memory. With 1000 MB free, 800 MB of files is already refused.
            if (outputFile.length() + expectedOutputFile.length() >= freeMemory * 0.8) {
                OutputHelper.dualLog("Cannot proceed with output file comparison, not enough memory to load both files.");
                return -1L;
            }

            try {
                List<String> outputFileLines = Files.readAllLines(outputFile.toPath());
                List<String> expectedValuesFileLines = Files.readAllLines(expectedOutputFile.toPath());

                // A difference in line count is only logged; the line-by-line comparison still
                // runs and finds the individual missing lines.
                if (outputFileLines.size() != expectedValuesFileLines.size()) {
                    OutputHelper.dualLog("Output files size do not match. Expected lines: " + expectedValuesFileLines.size() + " Actual lines: " + outputFileLines.size());
                }

                // skip(1) drops the header. Grouping by ID_POJ means each expected line is only
                // checked against actual lines with the same ID_POJ, instead of against the whole
                // file; lines sharing an ID_POJ stay together in one list.
                Map<String, List<String>> groupedOutput = outputFileLines.stream().skip(1).collect(Collectors.groupingBy(l -> l.split("\t")[GrouperInputSchema.ID_POJ.ordinal()]));
                Map<String, List<String>> groupedExpected = expectedValuesFileLines.stream().skip(1).collect(Collectors.groupingBy(l -> l.split("\t")[GrouperInputSchema.ID_POJ.ordinal()]));


                // The counters are AtomicLong because the lambdas below cannot reassign local long
                // variables.
                AtomicLong NOT_FOUND = new AtomicLong();
                AtomicLong DIFFERENT = new AtomicLong();
                AtomicLong MULTIPLE_MATCHES = new AtomicLong();
                AtomicLong EQUAL = new AtomicLong();

                groupedExpected.forEach((idPoj, expectedLines) -> {
                    List<String> actualLines = groupedOutput.get(idPoj);
                    // When the actual file has no line with this ID_POJ, every expected line in
                    // the group counts as not found, and they are logged only at debug level.
                    if (actualLines == null) {
                        OutputHelper.debugLog("No match for idPoj: " + idPoj + " Expected lines:");
                        expectedLines.forEach(l -> OutputHelper.debugLog(l));
                        NOT_FOUND.addAndGet(expectedLines.size());
                        return;
                    }

                    expectedLines.forEach(expectedLine -> {
                        // The limit -1 keeps trailing empty fields, so ordinal indexes stay valid
                        // when the last columns are empty.
                        String[] expectedValues = expectedLine.split("\t", -1);
                        String e_idPoj = expectedValues[GrouperInputSchema.ID_POJ.ordinal()];
                        String e_idZp = expectedValues[GrouperInputSchema.ID_ZP.ordinal()];
                        String e_idzz = expectedValues[GrouperInputSchema.IDZZ.ordinal()];
                        String e_odbPri = expectedValues[GrouperInputSchema.ODB_PRI.ordinal()];
                        String e_odbPro = expectedValues[GrouperInputSchema.ODB_PRO.ordinal()];
                        String e_datumPri = expectedValues[GrouperInputSchema.DATUM_PRI.ordinal()];
                        String e_datumPro = expectedValues[GrouperInputSchema.DATUM_PRO.ordinal()];

                        // An actual line matches when all seven key columns are equal. ID_POJ
                        // already agrees because of the grouping, so the other six decide.
                        List<String> matches = actualLines.stream().filter(l -> {
                            String[] actualValue = l.split("\t", -1);
                            String a_idPoj = actualValue[GrouperInputSchema.ID_POJ.ordinal()];
                            String a_idZp = actualValue[GrouperInputSchema.ID_ZP.ordinal()];
                            String a_idzz = actualValue[GrouperInputSchema.IDZZ.ordinal()];
                            String a_odbPri = actualValue[GrouperInputSchema.ODB_PRI.ordinal()];
                            String a_odbPro = actualValue[GrouperInputSchema.ODB_PRO.ordinal()];
                            String a_datumPri = actualValue[GrouperInputSchema.DATUM_PRI.ordinal()];
                            String a_datumPro = actualValue[GrouperInputSchema.DATUM_PRO.ordinal()];

                            return a_idPoj.equals(e_idPoj) &&
                                    a_idZp.equals(e_idZp) &&
                                    a_idzz.equals(e_idzz) &&
                                    a_odbPri.equals(e_odbPri) &&
                                    a_odbPro.equals(e_odbPro) &&
                                    a_datumPri.equals(e_datumPri) &&
                                    a_datumPro.equals(e_datumPro);
                        }).collect(Collectors.toList());

                        // Zero matches counts as not found. More than one counts as a multiple
                        // match and is not compared further. Exactly one is compared in full.
                        if (matches.isEmpty()) {
                            OutputHelper.dualLog("No match for expected line: " + expectedLine);
                            NOT_FOUND.getAndIncrement();
                        } else if (matches.size() > 1) {
                            OutputHelper.debugLog("Multiple matches for expected line: " + expectedLine);
                            matches.forEach(OutputHelper::errLog);
                            MULTIPLE_MATCHES.getAndIncrement();
                        } else {
                            boolean same = compareTwoLines(expectedLine, matches.get(0));
                            if (same) {
                                EQUAL.getAndIncrement();
                            } else {
                                DIFFERENT.getAndIncrement();
                            }
                        }
                    });
                });

                // The total equals the number of expected data lines, because every expected line
                // falls into exactly one counter.
                OutputHelper.dualLog("Finished file comparison. Compared total of " + (EQUAL.get() + DIFFERENT.get() + NOT_FOUND.get() + MULTIPLE_MATCHES.get()) + " expected lines.");
                OutputHelper.dualLog("Equal: " + EQUAL.get());
                OutputHelper.dualLog("Different: " + DIFFERENT.get());
                OutputHelper.dualLog("MultipleMatches: " + MULTIPLE_MATCHES.get());
                OutputHelper.dualLog("NotFound: " + NOT_FOUND.get());

	            // Equal lines are left out, so 0 means every expected line had exactly one
	            // identical counterpart.
	            return DIFFERENT.get() + MULTIPLE_MATCHES.get() + NOT_FOUND.get();
            } catch (IOException e) {
                // A read failure propagates as an unchecked exception rather than the -1 used for
                // missing files and low memory.
                throw new RuntimeException(e);
            }
        }

        // Reached when the output file or the expected file does not exist.
        OutputHelper.dualLog("Cannot proceed with output file comparison as at least one of the output files is missing.");
		return -1L;
    }

    /**
     * Returns true when every schema column except ID_PRIPADU is equal or a tolerated pair, and
     * logs both lines plus each differing column otherwise. Both lines need at least as many
     * fields as the schema has values, or indexing throws.
     */
    private boolean compareTwoLines(String expected, String actual) {
        String[] expectedValues = expected.split("\t", -1);
        String[] actualValues = actual.split("\t", -1);

        Map<GrouperInputSchema, Difference> differences = new HashMap<>();

        Arrays.stream(GrouperInputSchema.values()).forEach(c -> {
            // ID_PRIPADU is never compared, so the two files may number cases differently without
            // a line counting as different.
            if (c != GrouperInputSchema.ID_PRIPADU) {
                String expectedValue = expectedValues[c.ordinal()];
                String actualValue = actualValues[c.ordinal()];

                // The tolerated pairs are checked first, so a value pair such as UPV empty versus
                // "0" never reaches the map.
                if (!inKnownIgnoredDifferences(expectedValue, actualValue, c) && !expectedValue.equals(actualValue)) {
                    differences.put(c, new Difference(expectedValue, actualValue));
                }
            }
        });

        if (!differences.isEmpty()) {
            OutputHelper.errLog("Expected: " + expected);
            OutputHelper.errLog("Actual:   " + actual);
            differences.forEach((key, pair) -> OutputHelper.errLog("Difference for " + key + ": Expected '" + pair.getExpected() + "' -> Actual '" + pair.getActual() + "'"));
        }

        return differences.isEmpty();
    }

    // UPV empty vs "0" and VEKDEN "365" vs "0" are treated as equal
    private boolean inKnownIgnoredDifferences(String expected, String actual, GrouperInputSchema schema) {
        // Each rule is written in both directions because the two passes swap which file is
        // expected.
        return (schema == GrouperInputSchema.UPV && expected.isEmpty() && actual.equals("0")) ||
                (schema == GrouperInputSchema.UPV && actual.isEmpty() && expected.equals("0")) ||
                (schema == GrouperInputSchema.VEKDEN && expected.equals("365") && actual.equals("0")) ||
                (schema == GrouperInputSchema.VEKDEN && actual.equals("365") && expected.equals("0"));
    }

    /**
     * One column's expected and actual value, kept only to print the difference log.
     */
    static class Difference {
        private final String expected;
        private final String actual;

        public Difference(String expected, String actual) {
            this.expected = expected;
            this.actual = actual;
        }

        public String getExpected() {
            return expected;
        }

        public String getActual() {
            return actual;
        }
    }
}
