/*
 * Marks secondary diagnoses that are outranked within their severity group by writing "9" into the
 * column right after each one, then writes the rows to the severity output and returns the same
 * list. Codes are looked up in zavaznostiVdgSource and grouped by group name per row; within a
 * group only the first diagnosis with the group's highest severity keeps its column, and lower or
 * later equal ones get "9". Rows are changed in place, so this must run after deduplication, which
 * packs diagnoses to the front.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.inMemory.ZavaznostiVdgRecord;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema.*;

public class PgpVdgZavaznosti {

	private final ProgramSettings settings = Settings.getProgramSettings();

	private static final Doklady02Schema[] dgVedlejsiDiagnoses = {
			DG_VEDLEJSI1,
			DG_VEDLEJSI2,
			DG_VEDLEJSI3,
			DG_VEDLEJSI4,
			DG_VEDLEJSI5,
			DG_VEDLEJSI6,
			DG_VEDLEJSI7,
			DG_VEDLEJSI8,
			DG_VEDLEJSI9,
			DG_VEDLEJSI10,
			DG_VEDLEJSI11,
			DG_VEDLEJSI12,
			DG_VEDLEJSI13,
			DG_VEDLEJSI14,
			DG_VEDLEJSI15,
			DG_VEDLEJSI16,
			DG_VEDLEJSI17,
			DG_VEDLEJSI18,
			DG_VEDLEJSI19,
			DG_VEDLEJSI20,
			DG_VEDLEJSI21,
			DG_VEDLEJSI22,
			DG_VEDLEJSI23,
			DG_VEDLEJSI24,
			DG_VEDLEJSI25,
			DG_VEDLEJSI26,
			DG_VEDLEJSI27,
			DG_VEDLEJSI28,
			DG_VEDLEJSI29,
			DG_VEDLEJSI30
	};

	List<RowData> startProcess(List<RowData> doklady02validni) {
		doklady02validni.forEach(this::markDiagsWithMaxSeverityInGroup);
		CsvUtil.writeRowDataTo(doklady02validni, settings.vdgZavaznostiOutput);
		return doklady02validni;
	}

	private void markDiagsWithMaxSeverityInGroup(RowData rowData) {
		String[] data = rowData.getValues();
		var source = CsvDataSources.zavaznostiVdgSource;
		// key, severityGroup
		Map<String, SeverityGroup> groupMap = new HashMap<>();
		// Scanning stops at the first empty column, so diagnoses after a gap are neither grouped
		// nor marked.
		for (Doklady02Schema dgVedlejsiDiagnosis : dgVedlejsiDiagnoses) {
			String code = data[dgVedlejsiDiagnosis.ordinal()];
			if (code.isEmpty()) {
				break;
			}
			// naplneni severityGroup
			ZavaznostiVdgRecord record = source.findByCode(code);
			// Codes missing from the source are skipped and never marked.
			if (record != null) {
				groupMap.putIfAbsent(record.getGroupName(), new SeverityGroup());
				SeverityGroup severityGroup = groupMap.get(record.getGroupName());
				severityGroup.add(record, dgVedlejsiDiagnosis);
				// maxGroupSeverity starts at 0 and rises to the highest severity seen in this
				// group on this row.
				if (severityGroup.maxGroupSeverity < record.getSeverity()) {
					severityGroup.maxGroupSeverity = record.getSeverity();
				}
			}
		}

		// oznaceni pozice
		groupMap.values().forEach(group -> {
			var maxSeverity = group.maxGroupSeverity;
			var firstMaxSkipped = false;
			for (DiagDto severity : group.severitiesWithIndex) {
				if (severity.record.getSeverity() < maxSeverity) {
					data[getDiagTypeIndexFor(severity.diagSchema)] = "9";
					continue;
				}
				if (severity.record.getSeverity() == maxSeverity) {
					if (firstMaxSkipped) {
						data[getDiagTypeIndexFor(severity.diagSchema)] = "9";
						continue;
					}
					firstMaxSkipped = true;

				}
			}
		});
	}

	/**
	 * The target is the column following the diagnosis in Doklady02Schema order.
	 */
	private int getDiagTypeIndexFor(Doklady02Schema schema) {
		return schema.ordinal() + 1;
	}

	/**
	 * One instance per group name per row, discarded after that row is marked.
	 */
	private static class SeverityGroup {

		Short maxGroupSeverity = 0;
		ArrayList<DiagDto> severitiesWithIndex;

		public SeverityGroup() {
			severitiesWithIndex = new ArrayList<>();
		}

		public void add(ZavaznostiVdgRecord record, Doklady02Schema diagSchema) {
			severitiesWithIndex.add(new DiagDto(record, diagSchema));
		}
	}

	/**
	 * Pairs a looked-up record with the column it came from, so marking can find the column after
	 * it.
	 */
	private static class DiagDto {
		ZavaznostiVdgRecord record;
		Doklady02Schema diagSchema;

		public DiagDto(ZavaznostiVdgRecord record, Doklady02Schema diagSchema) {
			this.record = record;
			this.diagSchema = diagSchema;
		}
	}

}
