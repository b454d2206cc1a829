/*
 * Pairs one hospital case with one doklad row matched to it. Both fields are set only in the
 * constructor and are afterwards only read through the getters.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master;

import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;

public class AssignedDoklad {
    private HospitalCase hospitalCase;
    private RowData doklad;

    public AssignedDoklad(HospitalCase hospitalCase, RowData doklad) {
        this.hospitalCase = hospitalCase;
        this.doklad = doklad;
    }

    public HospitalCase getHospitalCase() {
        return hospitalCase;
    }

    public RowData getDoklad() {
        return doklad;
    }
}
