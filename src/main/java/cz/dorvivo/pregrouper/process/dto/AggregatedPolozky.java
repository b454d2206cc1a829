/*
 * Sorts item rows into named buckets, each bucket filtered by a CSV code list. add offers a row to
 * every bucket, and a row is kept in each bucket whose source contains its identifier, so one row
 * can sit in several buckets. getValues returns a bucket by key; the keys are GrouperInputSchema
 * column names or the three string constants.
 */
package cz.dorvivo.pregrouper.process.dto;

import cz.dorvivo.pregrouper.inMemory.CsvDataSource;
import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.fileSchema.enums.GrouperInputSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AggregatedPolozky {
	/**
	 * Bucket keys for lists that have no matching GrouperInputSchema column.
	 */
	public static final String ANESTEZIE = "ANESTEZIE", PROPUSTKY = "PROPUSTKY", UPV_NOVE = "UPV_NOVE";
	/**
	 * Sixteen columns, each of which is also a bucket key in ciselniky through its name().
	 */
	public static final List<GrouperInputSchema> terapeuticDayKeys = List.of(
			GrouperInputSchema.OZ_DNY,
			GrouperInputSchema.RHB_DNY,
			GrouperInputSchema.PS_DNY,
			GrouperInputSchema.KRN_DNY,
			GrouperInputSchema.POP_DNY,
			GrouperInputSchema.DIA_DNY,
			GrouperInputSchema.HRU_DNY,
			GrouperInputSchema.BRI_DNY,
			GrouperInputSchema.ZLU_DNY,
			GrouperInputSchema.HRD_DNY,
			GrouperInputSchema.OKO_DNY,
			GrouperInputSchema.SRD_DNY,
			GrouperInputSchema.CEV_DNY,
			GrouperInputSchema.HDL_DNY,

			GrouperInputSchema.KP1,
			GrouperInputSchema.KP3
	);

	/**
	 * The instance initializer builds a fresh set of buckets for each AggregatedPolozky, so rows
	 * gathered by one instance never mix with another's.
	 */
	private final Map<String, ConditionalList> ciselniky = new HashMap<>() {{
		put(GrouperInputSchema.KRIT_VYK1.name(), new ConditionalList(CsvDataSources.kritDrgVykonyMarkers));
		put(GrouperInputSchema.KRIT_VYK2.name(), new ConditionalList(CsvDataSources.kritDrgMarkers));
		put(GrouperInputSchema.ZUP1.name(), new ConditionalList(CsvDataSources.kritZupMarkers));
		put(GrouperInputSchema.HMOTNOST.name(), new ConditionalList(CsvDataSources.hmotnostMarkers));
		put(GrouperInputSchema.GEST_VEK.name(), new ConditionalList(CsvDataSources.gestVekMarkers));
		put(GrouperInputSchema.UPV.name(), new ConditionalList(CsvDataSources.upvMarkers));
		put(UPV_NOVE, new ConditionalList(CsvDataSources.upvNoveMarkers));
		put(GrouperInputSchema.KP2.name(), new ConditionalList(CsvDataSources.upvNoveInvazivniMarkers));
		put(PROPUSTKY, new ConditionalList(CsvDataSources.propustkyMarkers));
		put(ANESTEZIE, new ConditionalList(CsvDataSources.anestezieMarkers));
		put(GrouperInputSchema.OZ_DNY.name(), new ConditionalList(CsvDataSources.dnyOzMarkers));
		put(GrouperInputSchema.RHB_DNY.name(), new ConditionalList(CsvDataSources.dnyRhbMarkers));
		put(GrouperInputSchema.PS_DNY.name(), new ConditionalList(CsvDataSources.dnyPsMarkers));
		put(GrouperInputSchema.KRN_DNY.name(), new ConditionalList(CsvDataSources.dnyKrnMarkers));
		put(GrouperInputSchema.POP_DNY.name(), new ConditionalList(CsvDataSources.dnyPopMarkers));
		put(GrouperInputSchema.DIA_DNY.name(), new ConditionalList(CsvDataSources.dnyDiaMarkers));
		put(GrouperInputSchema.HRU_DNY.name(), new ConditionalList(CsvDataSources.dnyHruMarkers));
		put(GrouperInputSchema.BRI_DNY.name(), new ConditionalList(CsvDataSources.dnyBriMarkers));
		put(GrouperInputSchema.ZLU_DNY.name(), new ConditionalList(CsvDataSources.dnyZluMarkers));
		put(GrouperInputSchema.HRD_DNY.name(), new ConditionalList(CsvDataSources.dnyHrdMarkers));
		put(GrouperInputSchema.OKO_DNY.name(), new ConditionalList(CsvDataSources.dnyOkoMarkers));
		put(GrouperInputSchema.SRD_DNY.name(), new ConditionalList(CsvDataSources.dnySrdMarkers));
		put(GrouperInputSchema.CEV_DNY.name(), new ConditionalList(CsvDataSources.dnyCevMarkers));
		put(GrouperInputSchema.HDL_DNY.name(), new ConditionalList(CsvDataSources.dnyHdlMarkers));
		put(GrouperInputSchema.KP1.name(), new ConditionalList(CsvDataSources.dnyOrtoMarkers));
		put(GrouperInputSchema.KP3.name(), new ConditionalList(CsvDataSources.dnyPolytraumaMarkers));
	}};

	public boolean add(RowData polozka) {
		// map and collect, rather than anyMatch, make every bucket see the row; anyMatch would
		// stop at the first bucket that accepted it. The result is true when at least one bucket
		// kept the row.
		List<Boolean> added = ciselniky.values().stream().map(list -> list.add(polozka)).collect(Collectors.toList());
		return added.contains(true);
	}

	public List<RowData> getValues(String key) {
		// Returns null for an unknown key. The returned list is the live bucket, so adding through
		// it still applies the filter.
		return ciselniky.get(key);
	}

	static class ConditionalList extends ArrayList<RowData> {
		private final Condition condition;

		ConditionalList(CsvDataSource csvDataSource) {
			this.condition = new Condition(csvDataSource);
		}

		@Override
		public boolean add(RowData polozka) {
			String type = polozka.getValue(PolozkySchema.TYP);
			String code = polozka.getValue(PolozkySchema.KOD);
			// TYP "0" uses the code alone, and any other type is prefixed. TYP "0" with KOD "123"
			// gives "123"; TYP "5" with KOD "123" gives "5123".
			String identificator = type.equals("0") ? code : type + code;
			if (condition.can(identificator)) {
				return super.add(polozka);
			}
			return false;
		}
	}

	/**
	 * Wraps a CSV data source as an existence test on identifiers.
	 */
	static class Condition {
		CsvDataSource source;

		Condition(CsvDataSource csvDataSource) {
			source = csvDataSource;
		}

		public boolean can(String code) {
			return source.exists(code);
		}
	}
}
