/*
 * Splits the K0-valid item rows into three groups by TYP and KOD, writes the kept rows to the
 * configured item output file and stores both kept and remaining rows for getResult. A row of type
 * "0" whose code is in vykonyMarkers is kept as is; otherwise a row whose type+code is in
 * kritZupMarkers is kept, and every other row falls into the others group. In the written file the
 * kritZupMarkers rows carry KOD rewritten to type+code, while the result holds the rows with KOD
 * unchanged. getResult returns null until run has completed.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.inMemory.KritZupMarkers;
import cz.dorvivo.pregrouper.inMemory.VykonySjednoceneMarkers;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Pgp03Polozky implements Runnable {

	/**
	 * Keys used only inside run to label the three groups of the groupingBy map.
	 */
	private final static String KRIT_ZUP_GROUP = "KRIT_ZUP_GROUP";
	private final static String VYKONY_SJEDNOCENE_GROUP = "VYKONY_SJEDNOCENE_GROUP";
	private final static String OTHERS_GROUP = "OTHERS_GROUP";

	private final String polozkyTempPath = Settings.getProgramSettings().polozkyOutput;
	private final KritZupMarkers kritZupMarkers = CsvDataSources.kritZupMarkers;
	private final VykonySjednoceneMarkers vykonyMarkers = CsvDataSources.vykonySjednoceneMarkers;
	private final List<RowData> polozkyK0Valid;
	private Pgp03PolozkyResult processResult;

	public Pgp03Polozky(List<RowData> polozkyK0Valid) {
		this.polozkyK0Valid = polozkyK0Valid;
	}

	@Override
	public void run() {

		// The vykonyMarkers test comes first, so a type "0" row whose code matches both marker
		// sets lands in VYKONY_SJEDNOCENE_GROUP. Example: type "1", code "234" goes to
		// KRIT_ZUP_GROUP when kritZupMarkers holds "1234".
		Map<String, List<RowData>> grouped = polozkyK0Valid.stream().collect(Collectors.groupingBy(polozka -> {
			var type = polozka.getValue(PolozkySchema.TYP);
			var code = polozka.getValue(PolozkySchema.KOD);
			if (type.equals("0") && vykonyMarkers.exists(code)) {
				return VYKONY_SJEDNOCENE_GROUP;
			}
			if (kritZupMarkers.exists(type + code)) {
				return KRIT_ZUP_GROUP;
			}
			return OTHERS_GROUP;
		}));

		// groupingBy creates a key only for groups that received at least one row, hence
		// getOrDefault with an empty list for every lookup.
		var filtered = Stream
				// zůstávají všechny výkony které se vyskytují v číselníku
				// sjednocené výkony
				.concat(grouped
						.getOrDefault(VYKONY_SJEDNOCENE_GROUP, Collections.emptyList())
						.stream(),
						// zůstávají všechny položky které se vyskytují v
						// číselníku krit. zúčtování
						grouped
								.getOrDefault(KRIT_ZUP_GROUP, Collections.emptyList())
								.stream().map(polozka -> {
									// KOD is rewritten on the row from createCopy, not on polozka,
									// which is also placed in combined below; type "1" and code
									// "234" give KOD "1234".
									RowData deepCopy = polozka.createCopy();
									String type = polozka.getValue(PolozkySchema.TYP);
									String code = polozka.getValue(PolozkySchema.KOD);
									deepCopy.getValues()[PolozkySchema.KOD.ordinal()] = type + code;
									return deepCopy;
								}))
				.collect(Collectors.toList());

		// The file holds vykony rows first, then the rewritten kritZup rows, in the same order as
		// combined.
		CsvUtil.writeRowDataTo(filtered, polozkyTempPath);

		// Unlike the file, combined keeps the original rows, so their KOD is the bare code without
		// the type prefix.
		ArrayList<RowData> combined = new ArrayList<>();
		combined.addAll(grouped.getOrDefault(VYKONY_SJEDNOCENE_GROUP, Collections.emptyList()));
		combined.addAll(grouped.getOrDefault(KRIT_ZUP_GROUP, Collections.emptyList()));

		processResult = new Pgp03PolozkyResult(combined,
				grouped.getOrDefault(OTHERS_GROUP, Collections.emptyList()));

	}

	public Pgp03PolozkyResult getResult() {
		return processResult;
	}



}
