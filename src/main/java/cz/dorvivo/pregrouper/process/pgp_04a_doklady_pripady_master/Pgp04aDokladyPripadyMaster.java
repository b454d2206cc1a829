/*
 * Runs the doklady-to-case matching step on one initial result. The doklady02 master returns a
 * single CorrectAssignmentResult and the doklady06 master returns a list of them, both built from
 * the same input. SpravneNapojeneUnite merges these into one flat list and writes it to a temp
 * file. PgpDokladyPripadyVystup then writes the same list as full output rows, and the list is
 * returned.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master;

import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master.PgpDoklady02PripadyMaster;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master.CorrectAssignmentResult;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master.PgpDoklady06PripadyMaster;

import java.util.ArrayList;
import java.util.List;

public class Pgp04aDokladyPripadyMaster {
    private final PgpDoklady02PripadyMaster pgpDoklady02PripadyMaster;
    private final PgpDoklady06PripadyMaster pgpDoklady06PripadyMaster;
    private final SpravneNapojeneUnite spravneNapojeneUnite;
    private final PgpDokladyPripadyVystup pgpDokladyPripadyVystup;

    /**
     * Each instance creates its own four helpers, so no helper is shared between instances.
     */
    public Pgp04aDokladyPripadyMaster() {
        this.pgpDoklady02PripadyMaster = new PgpDoklady02PripadyMaster();
        this.pgpDoklady06PripadyMaster = new PgpDoklady06PripadyMaster();
        this.spravneNapojeneUnite = new SpravneNapojeneUnite();
        this.pgpDokladyPripadyVystup = new PgpDokladyPripadyVystup();
    }

    public List<AssignedDoklad> startProcess(PgpInicialniParalelniResult pgpInicialniParalelniResult) {
        CorrectAssignmentResult doklady02Result = this.pgpDoklady02PripadyMaster.startProcess(pgpInicialniParalelniResult);
        List<CorrectAssignmentResult> doklady06Results = this.pgpDoklady06PripadyMaster.startProcess(pgpInicialniParalelniResult);
        // The doklady02 result is added before the doklady06 ones, so its matches come first in
        // the returned list and in both written files.
        ArrayList<CorrectAssignmentResult> combined = new ArrayList<>();
        combined.add(doklady02Result);
        combined.addAll(doklady06Results);
        List<AssignedDoklad> allCorrectlyAssigned = this.spravneNapojeneUnite.startProcess(combined);
        // The output step runs after the merge because it needs the flattened list, and that same
        // list is then returned to the caller.
        this.pgpDokladyPripadyVystup.startProcess(pgpInicialniParalelniResult, allCorrectlyAssigned);
        return allCorrectlyAssigned;
    }
}
