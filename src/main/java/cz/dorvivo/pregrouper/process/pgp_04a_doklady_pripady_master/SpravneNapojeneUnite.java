/*
 * Merges the three correct parts of every CorrectAssignmentResult into one list of AssignedDoklad.
 * It writes a temp file with one line per match and returns the merged list for the final output
 * step.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master;

import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady06TempSchema;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master.CorrectAssignmentResult;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SpravneNapojeneUnite {

    private final ProgramSettings settings = Settings.getProgramSettings();

    /**
     * Order is kept: the first result's part1, part2 and part3 in turn, then the same for the next
     * result. A doklad present in two parts appears twice. An empty input gives an empty list, and
     * no lines are passed to CsvUtil.
     */
    public List<AssignedDoklad> startProcess(List<CorrectAssignmentResult> assignmentResults) {
        // Merge the correctly assigned doklady of all results into one list
        List<AssignedDoklad> allCorrectlyAssigned = assignmentResults.stream()
                .flatMap(parts -> Stream.of(parts.getCorrectPart1(), parts.getCorrectPart2(), parts.getCorrectPart3()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // Write the results into a file
        CsvUtil.writeResultsTo(this.reduceAssignedCases(allCorrectlyAssigned), this.settings.getTempDokladyPripadySpravne());
        // The full objects are returned, not the reduced lines, because the output step needs
        // every hospital case value.
        return allCorrectlyAssigned;
    }

    /**
     * Each line is the doklad's ID_DOKLADU, the case's ID_PRIPADU and the run id from settings,
     * joined by tabs. For example, d, p and run id 7 give d, p, 7 separated by tabs.
     */
    private List<String> reduceAssignedCases(List<AssignedDoklad> results) {
        return results.stream()
                .map(assignedDoklad -> String.join("\t",
                        assignedDoklad.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU),
                        assignedDoklad.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
                        this.settings.getRunId().toString()
                ))
                .collect(Collectors.toList());
    }
}
