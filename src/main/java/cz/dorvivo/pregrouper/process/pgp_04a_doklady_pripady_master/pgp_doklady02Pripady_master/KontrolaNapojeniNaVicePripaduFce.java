package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master;

import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady02TempSchema;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master.CorrectAssignmentResult;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Function, that checks if any doklad02 is connected to multiple cases. If so, they are set aside as duplicates for
 * further investigation.
 */
public class KontrolaNapojeniNaVicePripaduFce {

    /**
     * Separated doklady02 into unique and duplicate list.
     *
     * @param assignedDoklady  list of AssignedDoklad to compare
     * @param correctOutputPath output file for correctly connected cases
     * @param duplicateOutputPath output file for cases with duplicates
     * @param result DTO for summary result that will need to be combined over the different parts
     * @return result with cases sorted into unique and duplicate lists
     */
    public KontrolaNapojeniNaVicePripaduResult startProcess(List<AssignedDoklad> assignedDoklady, String correctOutputPath,
                                                            String duplicateOutputPath, CorrectAssignmentResult result) {

        //MAPA check Duplicity Na Vice Pripadu
        Map<Boolean, List<List<AssignedDoklad>>> uniqueCheck = assignedDoklady.stream()
                .collect(Collectors.groupingBy(assigned -> assigned.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU)))
                .values().stream()
                .collect(Collectors.partitioningBy(casesPerDoklad -> casesPerDoklad.size() > 1));

        // partitioningBy always returns both the true and false keys, so neither get call returns
        // null, even for an empty input. Group order follows the grouping map, not the input
        // order.
        List<AssignedDoklad> unique = uniqueCheck.get(false).stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // A doklad linked to two or more cases lands here with all of its assignments, one entry
        // per case.
        List<AssignedDoklad> duplicates = uniqueCheck.get(true).stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // Each row is the doklad id and the case id, separated by a tab. A doklad on two cases
        // gives two rows with the same doklad id.
        List<String> uniqueFileOut = unique.stream().map(this::reduceToOutputFormat).collect(Collectors.toList());

        List<String> duplicatesFileOut = duplicates.stream().map(this::reduceToOutputFormat).collect(Collectors.toList());

        //WRITE RESULTS
        CsvUtil.writeResultsTo(uniqueFileOut, correctOutputPath);
        // Both files are written even when a list is empty.
        CsvUtil.writeResultsTo(duplicatesFileOut, duplicateOutputPath);

        // Only single-case assignments become part 1. The duplicates are passed back to the
        // caller, which assigns them to parts 2 and 3.
        result.setCorrectPart1(unique);

        return new KontrolaNapojeniNaVicePripaduResult(unique, duplicates);
    }

    private String reduceToOutputFormat(AssignedDoklad assigned) {
        return String.join("\t",
                assigned.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU),
                assigned.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU));
    }

}
