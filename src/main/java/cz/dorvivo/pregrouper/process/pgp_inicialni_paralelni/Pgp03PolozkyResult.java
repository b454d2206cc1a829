/*
 * Holds the two lists Pgp03Polozky builds: kept item rows in polozky_temp and unmatched rows in
 * polozky_others.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.process.dto.RowData;

import java.util.List;

public class Pgp03PolozkyResult {

	public final List<RowData> polozky_temp;
	public final List<RowData> polozky_others;

	public Pgp03PolozkyResult(List<RowData> polozky_temp, List<RowData> polozky_others) {
		this.polozky_temp = polozky_temp;
		this.polozky_others = polozky_others;
	}
}
