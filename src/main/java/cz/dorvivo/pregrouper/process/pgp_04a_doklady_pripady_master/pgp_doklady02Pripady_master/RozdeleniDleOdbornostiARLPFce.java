package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady02TempSchema;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master.CorrectAssignmentResult;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Function that distinguishes cases, in case that the acute rehabilitation inpatient care type ('typ akutní lůžkové
 * péče') or other acute care type applies.
 */
public class RozdeleniDleOdbornostiARLPFce {
    private ProgramSettings settings = Settings.getProgramSettings();

    /**
     * Separate doklady attached to multiple cases into correct2 and correct3, based on the doklad's odb.
     *
     * Options:
     *      correct2:
     *          - doklad with a delici odb keeps its cases with a delici odb
     *
     *      correct3:
     *          - any other doklad keeps its cases with a non-delici odb
     *
     *      If more than one case is kept for a doklad, an error is printed and the doklad is left out.
     *
     * @param duplicates assignedDoklad objects of doklady attached to multiple cases
     * @param correct2FilePath path to file for output of correct2
     * @param correct3FilePath path to file for output of correct3
     * @param result DTO for summary result that will need to be combined over the different parts
     */
    public void startProcess(List<AssignedDoklad> duplicates, String correct2FilePath,
                             String correct3FilePath, CorrectAssignmentResult result) {

        //GROUP ON DOKLAD
        Map<String, List<AssignedDoklad>> groupedData = duplicates.stream()
                .collect(Collectors.groupingBy(assignedDoklad02 -> assignedDoklad02.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU)));

        List<AssignedDoklad> spravne2 = new ArrayList<>();
        List<AssignedDoklad> spravne3 = new ArrayList<>();

        groupedData.forEach((idDokladu, assignments) -> {
            // Every assignment in a group has the same doklad id, so the first one's odb stands
            // for the whole group. Groups are built only from existing elements, so they are never
            // empty and orElseThrow does not fire.
            String dokladOdb = assignments.stream().findFirst().orElseThrow().getDoklad().getValue(Doklady02TempSchema.ODB);

            // A delici doklad keeps only its cases with a delici ODB_PRI. Any other doklad keeps
            // only its non-delici cases.
            if (CsvDataSources.odbDeliciSource.exists(dokladOdb)) {

                //CHOOSING MATCH DELSI
                List<AssignedDoklad> candidates = assignments.stream()
                        .filter(assignment -> CsvDataSources.odbDeliciSource.exists(assignment.getHospitalCase().getValue(HospitalCaseSchema.ODB_PRI)))
                        .collect(Collectors.toList());
                // If more than one case is left, the doklad is only reported on stderr and goes
                // into neither part nor either file. If no case is left, it is dropped with no
                // message.
                if(candidates.size() > 1) {
                    System.err.println("ARLP function matched '" + idDokladu + "' to multiple hospital " +
                            "cases for acute rehabilitation inpatient care.");
                } else {
                    // This adds at most one assignment per doklad.
                    spravne2.addAll(candidates);
                }

            } else {

                //CHOOSING MATCH DONSI
                List<AssignedDoklad> candidates = assignments.stream()
                        .filter(assignment -> !CsvDataSources.odbDeliciSource.exists(assignment.getHospitalCase().getValue(HospitalCaseSchema.ODB_PRI)))
                        .collect(Collectors.toList());
                // The same rule as the delici branch applies: more than one case is reported and
                // dropped, and none is dropped silently.
                if(candidates.size() > 1) {
                    System.err.println("ARLP function matched '" + idDokladu + "' to multiple hospital " +
                            "cases for other acute care.");
                } else {
                    spravne3.addAll(candidates);
                }

            }
        });

        //REDUCE TO OUTPUT FORMAT
        List<String> spravne2FileOut = spravne2.stream().map(this::reduceToOutputFormat).collect(Collectors.toList());

        // Each row is the doklad id and the case id, separated by a tab, the same format as part
        // 1.
        List<String> spravne3FileOut = spravne3.stream().map(this::reduceToOutputFormat).collect(Collectors.toList());

        //WRITE RESULTS correct2
        CsvUtil.writeResultsTo(spravne2FileOut, correct2FilePath);

        //WRITE RESULTS correct3
        CsvUtil.writeResultsTo(spravne3FileOut, correct3FilePath);

        //FILL UP RESULT DTO
        result.setCorrectPart2(spravne2);
        // Both parts are set even when empty, so result always holds lists for parts 2 and 3.
        result.setCorrectPart3(spravne3);
    }

    private String reduceToOutputFormat(AssignedDoklad assigned) {
        return String.join("\t",
                assigned.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU),
                assigned.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU));
    }
}
