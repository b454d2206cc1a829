/*
 * Removes repeated secondary diagnoses on each document-02 row in place, then writes the whole
 * list to the deduplication output. Per row, non-blank values of the thirty DG_VEDLEJSI columns
 * are collected in first-seen order, written back from the first column onward, and the leftover
 * columns are set to "", so the caller's rows stay changed for the steps that follow.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import static cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema.*;

public class PgpDgVedlejsiDeduplikace {

	private final ProgramSettings settings = Settings.getProgramSettings();

	/**
	 * Ordinals serve as array positions, so this relies on each row's values array being laid out
	 * in Doklady02Schema order.
	 */
	private static final Integer[] dgVedlejsiIndexes = {
			DG_VEDLEJSI1.ordinal(),
			DG_VEDLEJSI2.ordinal(),
			DG_VEDLEJSI3.ordinal(),
			DG_VEDLEJSI4.ordinal(),
			DG_VEDLEJSI5.ordinal(),
			DG_VEDLEJSI6.ordinal(),
			DG_VEDLEJSI7.ordinal(),
			DG_VEDLEJSI8.ordinal(),
			DG_VEDLEJSI9.ordinal(),
			DG_VEDLEJSI10.ordinal(),
			DG_VEDLEJSI11.ordinal(),
			DG_VEDLEJSI12.ordinal(),
			DG_VEDLEJSI13.ordinal(),
			DG_VEDLEJSI14.ordinal(),
			DG_VEDLEJSI15.ordinal(),
			DG_VEDLEJSI16.ordinal(),
			DG_VEDLEJSI17.ordinal(),
			DG_VEDLEJSI18.ordinal(),
			DG_VEDLEJSI19.ordinal(),
			DG_VEDLEJSI20.ordinal(),
			DG_VEDLEJSI21.ordinal(),
			DG_VEDLEJSI22.ordinal(),
			DG_VEDLEJSI23.ordinal(),
			DG_VEDLEJSI24.ordinal(),
			DG_VEDLEJSI25.ordinal(),
			DG_VEDLEJSI26.ordinal(),
			DG_VEDLEJSI27.ordinal(),
			DG_VEDLEJSI28.ordinal(),
			DG_VEDLEJSI29.ordinal(),
			DG_VEDLEJSI30.ordinal()
	};

	/**
	 * Rows are modified in place; PgpInicialniParalelni passes this same list on to the severity
	 * marking and case building.
	 */
	void startProcess(List<RowData> doklady02validni) {
		doklady02validni.forEach(this::removeDuplicateDiagnosesOnRow);
		CsvUtil.writeRowDataTo(doklady02validni, settings.deduplikaceOutput);
	}

	private void removeDuplicateDiagnosesOnRow(RowData rowData) {
		String[] data = rowData.getValues();
		// set zachovava poradi prvku
		LinkedHashSet<String> deduplicateSet = new LinkedHashSet<>();
		// Blank values are dropped; equality is exact, so codes differing in case or surrounding
		// spaces count as distinct.
		for (Integer dgVedlejsiIndex : dgVedlejsiIndexes) {
			String diagnosis = data[dgVedlejsiIndex];
			if (!diagnosis.isBlank()) {
				deduplicateSet.add(diagnosis);
			}
		}

		List<String> uniqueList = new ArrayList<>(deduplicateSet);

		// Example: A, "", B, A, rest empty becomes A, B, then "" in all other columns;
		// whitespace-only values also end up as "".
		for (int i = 0; i < dgVedlejsiIndexes.length; i++) {
			if (i < uniqueList.size()) {
				data[dgVedlejsiIndexes[i]] = uniqueList.get(i);
			} else {
				data[dgVedlejsiIndexes[i]] = "";
			}
		}
	}
}
