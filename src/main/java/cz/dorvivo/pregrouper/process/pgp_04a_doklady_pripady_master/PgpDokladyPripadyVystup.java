/*
 * Writes the final doklady-to-case file. Each AssignedDoklad becomes one tab-separated line: all
 * hospital case values followed by four doklad values. CsvUtil writes these lines to the path held
 * in dokladyPripadyOutput.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master;

import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady06TempSchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.util.List;
import java.util.stream.Collectors;

public class PgpDokladyPripadyVystup {

    private final ProgramSettings settings = Settings.getProgramSettings();

    /**
     * Only the assigned list is used to build the lines. The target path comes from the program
     * settings, which are read once when this object is created.
     */
    public void startProcess(PgpInicialniParalelniResult pgpInicialniParalelniResult, List<AssignedDoklad> dokladyPripadyFiltr) {
        CsvUtil.writeResultsTo(this.joinAssignedDoklad(dokladyPripadyFiltr), this.settings.dokladyPripadyOutput);
    }

    private List<String> joinAssignedDoklad(List<AssignedDoklad> assignedDokladFiltr) {
        // For a case with values c1 and c2 and a doklad with ID_DOKLADU d, IDZZ z, DRUDOK k and
        // ODB o, the line is c1, c2, d, z, k, o joined by tabs. Lines keep the order of the input
        // list.
        return assignedDokladFiltr.stream()
                .map(assignedDoklad -> String.join(
                        "\t",
                        String.join("\t", assignedDoklad.getHospitalCase().getValues()),
                        String.join("\t",
                                assignedDoklad.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU),
                                assignedDoklad.getDoklad().getValue(Doklady06TempSchema.IDZZ),
                                assignedDoklad.getDoklad().getValue(Doklady06TempSchema.DRUDOK),
                                assignedDoklad.getDoklad().getValue(Doklady06TempSchema.ODB))
                )).collect(Collectors.toList());
    }
}
