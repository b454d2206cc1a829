/*
 * Carries the cases, doklady and polozky produced by the initial parallel step into the
 * doklady-to-case matching step. The lists are stored and returned exactly as passed in, so a
 * change made through a getter is seen by every later reader.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master;

import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni.Pgp03PolozkyResult;

import java.util.List;

public class PgpInicialniParalelniResult {
    private final List<HospitalCase> pripadyTemp;
    private final List<RowData> dokladyTemp;
    private final Pgp03PolozkyResult polozkyTemp;

    public PgpInicialniParalelniResult(List<HospitalCase> pripadyTemp, List<RowData> dokladyTemp, Pgp03PolozkyResult polozkyTemp) {
        this.pripadyTemp = pripadyTemp;
        this.dokladyTemp = dokladyTemp;
        this.polozkyTemp = polozkyTemp;
    }

    public List<HospitalCase> getPripadyTemp() {
        return pripadyTemp;
    }

    public List<RowData> getDokladyTemp() {
        return dokladyTemp;
    }

    public Pgp03PolozkyResult getPolozkyTemp() {
        return polozkyTemp;
    }
}
