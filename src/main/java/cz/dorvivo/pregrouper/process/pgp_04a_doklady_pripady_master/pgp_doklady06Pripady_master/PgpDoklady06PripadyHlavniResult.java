/*
 * Immutable-by-convention holder for the six lists built by the main 06 assignment run. The
 * constructor stores the references as given, so the getters return the same lists the main run
 * wrote to CSV. The assigned lists hold doklad-case pairs. The flag lists and datumVyrazene hold
 * raw doklad rows.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master;

import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;

import java.util.List;

public class PgpDoklady06PripadyHlavniResult {
    private List<AssignedDoklad> intramular;
    private List<AssignedDoklad> extramular;
    /**
     * Doklady with at least one date-matching case at their own IDZZ, recorded whether or not they
     * were assigned.
     */
    private List<RowData> extramularPriznak;
    private List<AssignedDoklad> nejasne;
    /**
     * Doklady with at least one date-matching case at their requesting ICP. A doklad can appear in
     * both flag lists.
     */
    private List<RowData> nejasnePriznak;
    /**
     * Doklady for which no case in their group covers the first-procedure date.
     */
    private List<RowData> datumVyrazene;

    public PgpDoklady06PripadyHlavniResult(List<AssignedDoklad> intramular,
                                           List<AssignedDoklad> extramular,
                                           List<RowData> extramularPriznak,
                                           List<AssignedDoklad> nejasne,
                                           List<RowData> nejasnePriznak,
                                           List<RowData> datumVyrazene) {
        this.intramular = intramular;
        this.extramular = extramular;
        this.extramularPriznak = extramularPriznak;
        this.nejasne = nejasne;
        this.nejasnePriznak = nejasnePriznak;
        this.datumVyrazene = datumVyrazene;
    }

    public List<AssignedDoklad> getIntramular() {
        return intramular;
    }

    public List<AssignedDoklad> getExtramular() {
        return extramular;
    }

    public List<RowData> getExtramularPriznak() {
        return extramularPriznak;
    }

    public List<AssignedDoklad> getNejasne() {
        return nejasne;
    }

    public List<RowData> getNejasnePriznak() {
        return nejasnePriznak;
    }

    public List<RowData> getDatumVyrazene() {
        return datumVyrazene;
    }
}
