/*
 * Takes the extramural doklad-to-case assignments and splits them into two groups. A doklad is
 * kept if it has no flag record and its requesting ICP equals the case's IDZZ; every other doklad
 * is excluded. Both groups are written to CSV. The kept group then goes through the multiple-case
 * check, and that check's duplicates go on to the specialty/ARLP split. The two follow-up calls
 * share one CorrectAssignmentResult, so the caller collects their output in that object.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master;

import cz.dorvivo.pregrouper.process.dto.RowData;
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
import java.util.stream.Collectors;

public class PgpDoklady06PripadyExtramuralni {

    private final ProgramSettings settings = Settings.getProgramSettings();
    private final KontrolaNapojeniNaVicePripaduFce kontrolaNapojeniNaVicePripaduFce = new KontrolaNapojeniNaVicePripaduFce();
    private final RozdeleniDleOdbornostiARLPFce rozdeleniDleOdbornostiARLPFce = new RozdeleniDleOdbornostiARLPFce();


    /**
     * The result passed in is not read here; it is only handed to both follow-up calls. The second
     * call must run after the first because it consumes the first call's duplicates.
     */
    public void startProcess(List<AssignedDoklad> extramular, List<RowData> extramularPriznaky, CorrectAssignmentResult result) {

        // true: doklad bez priznaku, jehoz ICZ zadajiciho odpovida ICZ pripadu; false: vyrazene
        List<String> priznak = extramularPriznaky.stream().map(extramularPriznak -> extramularPriznak.getValue(Doklady06TempSchema.ID_DOKLADU)).toList();
        // partitioningBy always produces both the true and false keys, so the later get(true) and
        // get(false) calls return possibly empty lists rather than null. Both sides are trimmed
        // before the ICP comparison, so padding differences do not cause a mismatch.
        Map<Boolean, List<AssignedDoklad>> partitions = extramular.stream().collect(Collectors.partitioningBy(assignedDoklad -> !(priznak.contains(assignedDoklad.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU))) && DokladyUtil.getTrimmedIcpZad(assignedDoklad.getDoklad()).equals(DokladyUtil.getTrimmedIdzz(assignedDoklad.getHospitalCase()))));

        // The kept pairs are written as six tab-separated columns: the doklad's ID, ODB and IDZZ,
        // then the case's ID, IDZZ and admitting specialty.
        CsvUtil.writeResultsTo(reduceAssignedCases(partitions.get(true)), settings.doklady06ExtramularVicePripadu);
        // Excluded pairs are written in the three-column form doklad ID, case ID, run ID.
        CsvUtil.writeResultsTo(reduceVyrazene(partitions.get(false)), settings.doklady06ExtramularVyrazene);

        // Only the kept partition is checked for links to several cases. The first output path
        // receives the correct rows and the second the ARLP-filtered rows, as the setting names
        // indicate.
        KontrolaNapojeniNaVicePripaduResult kontrolaNapojeniNaVicePripaduResult = kontrolaNapojeniNaVicePripaduFce.startProcess(partitions.get(true),
                settings.doklady06ExtramuralniSpravne1Output,
                settings.doklady06ExtramuralniArlpFiltrOutput,
                result);

        // Only the duplicates found by the previous check are split by specialty and ARLP, into
        // the second and third correct outputs.
        rozdeleniDleOdbornostiARLPFce.startProcess(kontrolaNapojeniNaVicePripaduResult.getDuplicates(),
                settings.doklady06ExtramuralniSpravne2Output,
                settings.doklady06ExtramuralniSpravne3Output,
                result);

    }

    /**
     * Keeps the input order, with no sorting. Each element becomes one line, for example
     * "D1\t123\tZZ1\tP9\tZZ1\t101".
     */
    private List<String> reduceAssignedCases(List<AssignedDoklad> assigned) {
        return assigned.stream()
                .map(assignedDoklad06 ->
                        String.join("\t",
                                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU),
                                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.ODB),
                                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.IDZZ),
                                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
                                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.IDZZ),
                                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.ODB_PRI)
                        )
                )
                .collect(Collectors.toList());
    }

    /**
     * One line per excluded pair. The run ID is appended so that rows from different runs can be
     * told apart.
     */
    private List<String> reduceVyrazene(List<AssignedDoklad> assigned) {
        return assigned.stream()
                .map(assignedDoklad06 ->
                        String.join("\t",
                                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU),
                                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
                                settings.getRunId().toString()
                        )
                )
                .collect(Collectors.toList());
    }
}
