/*
 * Sorts unclear doklad-to-case pairs into two groups. A pair is accepted only if its doklad ID
 * appears among the priznak rows and its two IDZZ values match, as computed by DokladyUtil; every
 * other pair is rejected. Both groups are written as tab-separated rows to output paths from the
 * program settings. The accepted group then passes through KontrolaNapojeniNaVicePripaduFce, and
 * the duplicates it reports go through RozdeleniDleOdbornostiARLPFce, with the caller's result
 * object passed to both. The two CSV writes come before those checks.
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
import java.util.Objects;
import java.util.stream.Collectors;

public class PgpDoklady06PripadyNejasnePriraditelna {

    /**
     * The settings object is fetched once, when the instance is built, and supplies all output
     * paths and the run ID.
     */
    private final ProgramSettings settings = Settings.getProgramSettings();
    private final KontrolaNapojeniNaVicePripaduFce kontrolaNapojeniNaVicePripaduFce = new KontrolaNapojeniNaVicePripaduFce();
    private final RozdeleniDleOdbornostiARLPFce rozdeleniDleOdbornostiARLPFce = new RozdeleniDleOdbornostiARLPFce();

    public void startProcess(List<AssignedDoklad> nejasne, List<RowData> nejasnePriznaky, CorrectAssignmentResult result) {

        // Only the ID_DOKLADU column of the priznak rows is kept. Stream.toList returns an
        // unmodifiable list that serves only as a lookup for the filter below. A repeated ID here
        // changes nothing, because contains only asks whether the ID occurs.
        final List<String> priznak = nejasnePriznaky.stream()
            .map(nejasnePriznak -> nejasnePriznak.getValue(Doklady06TempSchema.ID_DOKLADU))
            .toList();

        // Both conditions must hold for the true side. If a doklad's ID "A" is listed and its IDZZ
        // matches, the pair goes to true. If the IDZZ matches but "A" is not listed, or "A" is
        // listed but the IDZZ differs, the pair goes to false. partitioningBy always creates both
        // keys, so neither get call below returns null.
        final Map<Boolean, List<AssignedDoklad>> partitions = nejasne.stream()
            .collect(Collectors.partitioningBy(assignedDoklad -> priznak.contains(assignedDoklad.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU))
                && Objects.equals(
                DokladyUtil.get06TrimmedIdzz(assignedDoklad.getDoklad()),
                DokladyUtil.getTrimmedIdzz(assignedDoklad.getHospitalCase())
            )));

        // The accepted pairs and the rejected pairs go to separate outputs. A pair rejected for
        // either condition lands in the same rejected file, with no mark of which test failed.
        CsvUtil.writeResultsTo(reduceAssignedCases(partitions.get(true)), settings.doklady06NejasneVicePripadu);
        CsvUtil.writeResultsTo(reduceVyrazene(partitions.get(false)), settings.doklady06NejasneVyrazeneOutput);

        // The accepted list written above is checked here, with two more output paths and the
        // shared result.
        final KontrolaNapojeniNaVicePripaduResult kontrolaNapojeniNaVicePripaduResult = kontrolaNapojeniNaVicePripaduFce.startProcess(
            partitions.get(true),
            settings.doklady06NejasnePriraditelnaSpravne1Output,
            settings.doklady06NejasnePriraditelnaArlpFiltrOutput,
            result
        );

        // Works only on the duplicates reported by the previous call, so the two calls must stay
        // in this order.
        rozdeleniDleOdbornostiARLPFce.startProcess(
            kontrolaNapojeniNaVicePripaduResult.getDuplicates(),
            settings.doklady06NejasnePriraditelnaSpravne2Output,
            settings.doklady06NejasnePriraditelnaSpravne3Output,
            result
        );
    }

    /**
     * One line per pair, six tab-separated columns: doklad ID_DOKLADU, ODB and IDZZ, then case
     * ID_PRIPADU, IDZZ and ODB_PRI. String.join writes a null field as "null".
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
     * Rejected lines hold the doklad ID, the case ID and the current run ID, in that order.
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
