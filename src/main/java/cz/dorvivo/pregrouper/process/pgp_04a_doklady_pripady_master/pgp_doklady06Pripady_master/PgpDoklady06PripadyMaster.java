/*
 * Runs the doklady 06 stage. PgpDoklady06PripadyHlavni first turns the initial parallel result
 * into extramular, intramular and nejasne groups, and the extramular and nejasne groups come with
 * their own priznak data. Each group then goes to its own handler, in that fixed order. Every
 * handler gets a fresh CorrectAssignmentResult, so what one branch records never reaches another.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master;

import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.PgpInicialniParalelniResult;

import java.util.List;

public class PgpDoklady06PripadyMaster {

    private PgpDoklady06PripadyHlavni hlavni = new PgpDoklady06PripadyHlavni();
    private PgpDoklady06PripadyExtramuralni extramuralni = new PgpDoklady06PripadyExtramuralni();
    private PgpDoklady06PripadyIntramuralni intramuralni = new PgpDoklady06PripadyIntramuralni();
    private PgpDoklady06PripadyNejasnePriraditelna nejasnePriraditelna = new PgpDoklady06PripadyNejasnePriraditelna();

    public List<CorrectAssignmentResult> startProcess(PgpInicialniParalelniResult pgpInicialniParalelniResult) {

        final PgpDoklady06PripadyHlavniResult hlavniResult = hlavni.startProcess(pgpInicialniParalelniResult);

        CorrectAssignmentResult resultExtra = new CorrectAssignmentResult();
        extramuralni.startProcess(hlavniResult.getExtramular(), hlavniResult.getExtramularPriznak(), resultExtra);

        CorrectAssignmentResult resultIntra = new CorrectAssignmentResult();
        intramuralni.startProcess(hlavniResult.getIntramular(), resultIntra);

        CorrectAssignmentResult resultNejasne = new CorrectAssignmentResult();
        nejasnePriraditelna.startProcess(hlavniResult.getNejasne(), hlavniResult.getNejasnePriznak(), resultNejasne);

        // List.of gives an immutable list whose order is always extra, intra, nejasne.
        return List.of(
            resultExtra,
            resultIntra,
            resultNejasne
        );
    }
}
