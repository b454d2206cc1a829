/*
 * Runs the initial stage over the K0-valid data on the calling thread, one step after another. The
 * document-02 rows are first deduplicated and then severity-marked, both in place, so the objects
 * built next receive already modified rows. Although Pgp03Polozky is a Runnable, run is called
 * directly, so results are ready as soon as each call returns. The cases from Pgp01HospPripady are
 * then validated against the same document rows before the three results are returned together.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.PgpValidaceK0Result;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.PgpInicialniParalelniResult;

import java.util.List;

public class PgpInicialniParalelni {

	private final PgpDgVedlejsiDeduplikace pgpDeduplicate = new PgpDgVedlejsiDeduplikace();
	private final PgpVdgZavaznosti pgpVdgZavaznosti = new PgpVdgZavaznosti();

	public PgpInicialniParalelniResult startProcess(PgpValidaceK0Result pgpValidaceK0Result) {

		List<RowData> doklady02K0Valid = pgpValidaceK0Result.getDoklady2Result().getValidData();
		List<RowData> doklady06K0Valid = pgpValidaceK0Result.getDoklady6Result().getValidData();
		List<RowData> polozkyK0Valid = pgpValidaceK0Result.getPolozkyResult().getValidData();

		// Deduplication must come first: the severity step stops at the first empty secondary
		// column, and deduplication packs all non-blank diagnoses to the front.
		pgpDeduplicate.startProcess(doklady02K0Valid);
		pgpVdgZavaznosti.startProcess(doklady02K0Valid);
		var pgp01 = new Pgp01HospPripady(doklady02K0Valid);
		var pgp02 = new Pgp02Doklady(doklady02K0Valid, doklady06K0Valid, polozkyK0Valid);
		var pgp03 = new Pgp03Polozky(polozkyK0Valid);

		// getResult on each object is only meaningful after its run has returned.
		pgp01.run();
		pgp02.run();
		pgp03.run();

		List<HospitalCase> pripady_temp = pgp01.getResult();
		List<RowData> doklady_temp = pgp02.getResult();
		Pgp03PolozkyResult polozky_temp = pgp03.getResult();

		// Writes its own output file; throws if a case refers to a document ID not in
		// doklady02K0Valid.
		new PgpValidacePripadu().startProcess(doklady02K0Valid, pripady_temp);

		return new PgpInicialniParalelniResult(pripady_temp, doklady_temp, polozky_temp);
	}

}
