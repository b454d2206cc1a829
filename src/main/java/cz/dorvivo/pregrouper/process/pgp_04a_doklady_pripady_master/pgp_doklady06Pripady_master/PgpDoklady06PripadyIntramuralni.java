/*
 * Splits intramular pairs of a doklad and a hospital case into two groups. The test is whether the
 * value from DokladyUtil.get06TrimmedIdzz for the doklad equals the value from
 * DokladyUtil.getTrimmedIdzz for its case. Both groups are written as tab-separated rows to output
 * paths from the program settings. The matching group then goes to
 * KontrolaNapojeniNaVicePripaduFce, and the duplicates it reports go to
 * RozdeleniDleOdbornostiARLPFce, with the caller's result object passed to both. The two CSV
 * writes come first, so they list every matched and rejected pair whatever the later steps do.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master;

import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady06TempSchema;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master.KontrolaNapojeniNaVicePripaduFce;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master.KontrolaNapojeniNaVicePripaduResult;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master.RozdeleniDleOdbornostiARLPFce;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.DokladyUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class PgpDoklady06PripadyIntramuralni {

    /**
     * The settings object is fetched once, when the instance is built, and supplies every output
     * path and the run ID used below.
     */
    private final ProgramSettings settings = Settings.getProgramSettings();
    private final KontrolaNapojeniNaVicePripaduFce kontrolaNapojeniNaVicePripaduFce = new KontrolaNapojeniNaVicePripaduFce();
    private final RozdeleniDleOdbornostiARLPFce rozdeleniDleOdbornostiARLPFce = new RozdeleniDleOdbornostiARLPFce();

    public void startProcess(List<AssignedDoklad> intramular, CorrectAssignmentResult result) {

        // partitioningBy always creates both keys, so get(true) and get(false) return lists even
        // when one side is empty. Objects.equals also counts two null values as a match. For
        // example, "123" against "123" goes to true, and "123" against "124" goes to false.
        final Map<Boolean, List<AssignedDoklad>> partitions = intramular.stream()
            .collect(Collectors.partitioningBy(assignedDoklad -> Objects.equals(
                DokladyUtil.get06TrimmedIdzz(assignedDoklad.getDoklad()),
                DokladyUtil.getTrimmedIdzz(assignedDoklad.getHospitalCase()))));

        CsvUtil.writeResultsTo(reduceAssignedCases(partitions.get(true)), settings.doklady06IntramularVicePripadu);
        CsvUtil.writeResultsTo(reduceVyrazene(partitions.get(false)), settings.doklady06IntramularniVyrazeneOutput);

        // The same matched list that was just written is handed on here, together with two more
        // output paths and the shared result.
        final KontrolaNapojeniNaVicePripaduResult kontrolaNapojeniNaVicePripaduResult = kontrolaNapojeniNaVicePripaduFce.startProcess(
            partitions.get(true),
            settings.doklady06IntramuralniSpravne1Output,
            settings.doklady06IntramuralniArlpFiltrOutput,
            result
        );

        // Only the duplicates reported by the previous step are handled here, so this call has to
        // follow it.
        rozdeleniDleOdbornostiARLPFce.startProcess(
            kontrolaNapojeniNaVicePripaduResult.getDuplicates(),
            settings.doklady06IntramuralniSpravne2Output,
            settings.doklady06IntramuralniSpravne3Output,
            result
        );
    }

    /**
     * Builds one line per pair with six tab-separated columns: doklad ID_DOKLADU, ODB and IDZZ,
     * then case ID_PRIPADU, IDZZ and ODB_PRI. String.join writes a null value as the text "null".
     */
    private List<String> reduceAssignedCases(List<AssignedDoklad> assigned) {
        return assigned.stream()
            .map(assignedDoklad06 -> String.join(
                "\t",
                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU),
                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.ODB),
                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.IDZZ),
                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.IDZZ),
                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.ODB_PRI)
            ))
            .collect(Collectors.toList());
    }

    /**
     * Each rejected line holds only the doklad ID, the case ID and the current run ID, three
     * tab-separated columns in that order.
     */
    private List<String> reduceVyrazene(List<AssignedDoklad> assigned) {
        return assigned.stream()
            .map(assignedDoklad06 -> String.join(
                "\t",
                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU),
                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
                settings.getRunId().toString()
            ))
            .collect(Collectors.toList());
    }

}
