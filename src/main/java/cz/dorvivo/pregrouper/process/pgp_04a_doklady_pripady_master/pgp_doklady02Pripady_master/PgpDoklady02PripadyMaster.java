package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master;

import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.PgpInicialniParalelniResult;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master.CorrectAssignmentResult;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;

import java.util.List;

public class PgpDoklady02PripadyMaster {

    private ProgramSettings settings = Settings.getProgramSettings();
    private final PgpDoklady02PripadyHlavni pgpDoklady02PripadyHlavni = new PgpDoklady02PripadyHlavni();
    private final KontrolaNapojeniNaVicePripaduFce kontrolaNapojeniNaVicePripaduFce = new KontrolaNapojeniNaVicePripaduFce();
    private final RozdeleniDleOdbornostiARLPFce rozdeleniDleOdbornostiARLPFce = new RozdeleniDleOdbornostiARLPFce();

    /**
     * Match doklady02 to hospital cases, then split them into doklady attached to one case and doklady attached
     * to multiple cases. The latter are further divided by their odb.
     *
     * @param pgpInicialniParalelniResult data from the  initial parallel process, with tempPripady and tempDoklady02
     * @return correctly assigned doklady, sorted into the three correct parts
     */
    public CorrectAssignmentResult startProcess(PgpInicialniParalelniResult pgpInicialniParalelniResult) {

        // The steps run in this order because KontrolaNapojeniNaVicePripaduFce fills part 1 of
        // result and produces the duplicates that the ARLP split then turns into parts 2 and 3.
        List<AssignedDoklad> assignedDoklady = pgpDoklady02PripadyHlavni.startProcess(pgpInicialniParalelniResult);

        CorrectAssignmentResult result = new CorrectAssignmentResult();

        // Doklady linked to several cases are first written to the ARLP filter output, before they
        // are split.
        KontrolaNapojeniNaVicePripaduResult kontrolaNapojeniNaVicePripaduResult =
                kontrolaNapojeniNaVicePripaduFce.startProcess(assignedDoklady, settings.doklady02Spravne1Output,
                        settings.doklady02ArlpFiltrOutput, result);

        //Split doklady attached to multiple cases by ARLP odb
        rozdeleniDleOdbornostiARLPFce.startProcess(kontrolaNapojeniNaVicePripaduResult.getDuplicates(),
                settings.doklady02Spravne2Output, settings.doklady02Spravne3Output, result);

        // Part 1 holds single-case assignments, and parts 2 and 3 hold those the ARLP split kept.
        return result;
    }

}
