/*
 * Checks each hospital case against its first and last document-02 rows and writes, tab-separated,
 * the ID_PRIPADU and highest error code of every failing case to the validation temp output.
 * Documents are indexed by ID_DOKLADU; checks 3, 4 and 7 read the first document and 5, 8 and 11
 * the last. Each check returns its code or 0, the codes go into a set per case, and cases whose
 * maximum is 0 are not written. Error 3 compares the stated ages with the birth date relative to
 * today, so output can vary with the run date.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.ValueRange;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Year;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import static cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema.*;

public class PgpValidacePripadu {

	private final ProgramSettings settings = Settings.getProgramSettings();
	/**
	 * Per-instance formatter because SimpleDateFormat keeps mutable parse state; it is lenient by
	 * default, so out-of-range day or month values roll over instead of failing.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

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

	void startProcess(List<RowData> doklady02K0Valid, List<HospitalCase> hospitalCases) {
		// Collectors.toMap throws IllegalStateException if two documents share an ID_DOKLADU.
		Map<String, RowData> docMap = doklady02K0Valid.stream()
				.collect(Collectors.toMap(doc -> doc.getValues()[ID_DOKLADU.ordinal()], doc -> doc));

		List<String> results = hospitalCases.stream()
				.map(hospital -> {

					CaseValidation row = new CaseValidation(hospital);
					String[] hospitalValues = hospital.getValues();
					// Both the first and last document IDs of every case must be in docMap; a
					// missing one makes get return null and getValues throw.
					String[] firstDoc = docMap.get(hospital.getFirstDocId()).getValues();
					String[] lastDoc = docMap.get(hospital.getLastDocId()).getValues();

					// The set drops duplicate codes; a 0 from a passing check is stored too but
					// only wins the maximum when all six checks pass.
					row.getErrorCodes().add(errorCode3(firstDoc));
					row.getErrorCodes().add(errorCode4(firstDoc));
					row.getErrorCodes().add(errorCode5(lastDoc));
					row.getErrorCodes().add(errorCode7(firstDoc));
					row.getErrorCodes().add(errorCode8(lastDoc));
					row.getErrorCodes().add(errorCode11(lastDoc));

					return row;
				})
				.filter(validation -> !validation.getMaxErrorCode().equals("0"))
				.map(caseValidation -> String.join("\t",
						caseValidation.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU), caseValidation.getMaxErrorCode()))
				.collect(Collectors.toList());

		CsvUtil.writeResultsTo(results, settings.validacePripaduTemp1Output);

	}

	// cross-errors
	private short errorCode3(String[] firstDoc) {
		// Ages are read from the first document as raw strings; blank means not given.
		var birthDate = firstDoc[DATUM_NAR.ordinal()];
		var yearAge = firstDoc[VEKLET.ordinal()];
		var dayAge = firstDoc[VEKDEN.ordinal()];

		// Without a parsable birth date, VEKLET must be non-blank and allowed, VEKDEN if present
		// must be allowed, and an age of "0" years needs a day age. With a parsable date, the ages
		// must match it.
		if (!isValidDate(birthDate)) {
			if (!hasValidValue(yearAge, VEKLET.allowedValues())) {
				return 3;
			}
			if (!dayAge.isBlank() && !hasValidValueRange(dayAge, VEKDEN.allowedValues())) {
				return 3;
			}
			if (yearAge.equals("0") && dayAge.isBlank()) {
				return 3;
			}
		} else {
			if (!dayYearMatchDate(birthDate, yearAge, dayAge)) {
				return 3;
			}
		}
		return 0;
	}

	private short errorCode4(String[] firstDoc) {
		// Error 4 when POHLAVI is blank or outside the schema's allowed values.
		return errorCodeValidValue(firstDoc, POHLAVI.ordinal(), POHLAVI, (short) 4);
	}

	private short errorCode5(String[] lastDoc) {
		// Checked on the last document, since UKONCENI describes how the case ended.
		return errorCodeValidValue(lastDoc, UKONCENI.ordinal(), UKONCENI, (short) 5);
	}

	private short errorCode7(String[] firstDoc) {
		// Error 7 when ODB is empty or not listed in odbValidationMarkers.
		String value = firstDoc[ODB.ordinal()];
		if (value.isEmpty() || !CsvDataSources.odbValidationMarkers.exists(value)) {
			return 7;
		}
		return 0;
	}

	private short errorCode8(String[] lastDoc) {
		// Error 8 when the main diagnosis of the last document is empty or absent from
		// vzpJdgMarkers.
		String value = lastDoc[DG_ZAKLADNI.ordinal()];
		if (value.isEmpty() || !CsvDataSources.vzpJdgMarkers.exists(value)) {
			return 8;
		}
		return 0;
	}

	private short errorCode11(String[] lastDoc) {
		// Error 11 when the main diagnosis also appears in any of the thirty secondary columns of
		// the last document, e.g. DG_ZAKLADNI equal to DG_VEDLEJSI3.
		var value = lastDoc[DG_ZAKLADNI.ordinal()];
		// An empty main diagnosis is error 8, not a repeated one.
		if (!value.isEmpty() && Arrays.stream(dgVedlejsiDiagnoses).anyMatch(dg -> Objects.equals(lastDoc[dg.ordinal()], value))) {
			return 11;
		}
		return 0;
	}

	// row helper method
	private short errorCodeValidValue(String[] row, int columnIndex, Schema schema, short errorCode) {
		// A schema with no allowed range accepts any non-blank value.
		var value = row[columnIndex];
		if (!hasValidValue(value, schema.allowedValues())) {
			return errorCode;
		}
		return 0;
	}

	// helper methods
	private boolean dayYearMatchDate(String birthDate, String yearAge, String dayAge) {
		// Ages are plain differences from today, not completed years: VEKLET must equal current
		// year minus birth year, and VEKDEN must equal today's day of year minus the birth day of
		// year, which can be negative. Example: birth day of year 75 and today's day of year 100
		// require VEKDEN "25". A non-numeric age throws NumberFormatException out of the whole
		// run.
		int currentYear = Year.now().getValue();
		int currentDay = LocalDate.now().getDayOfYear();

		Date date = getDate(birthDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		boolean dayValid =
				(dayAge.isBlank() || currentDay - calendar.get(Calendar.DAY_OF_YEAR) == Integer.parseInt(dayAge));

		boolean yearValid =
				(yearAge.isBlank() || currentYear - calendar.get(Calendar.YEAR) == Integer.parseInt(yearAge));

		return dayValid && yearValid;
	}

	// range or marker
	private boolean hasValidValueRange(String value, ValueRange allowedValues) {
		// A null range means the column has no value restriction.
		if (allowedValues == null) {
			return true;
		}
		return allowedValues.contains(value);
	}

	private boolean hasValidValue(String value, ValueRange allowedValues) {
		// Null or blank fails even when the range is null.
		return value != null && !value.isBlank() && hasValidValueRange(value, allowedValues);
	}


	// date
	private boolean isValidDate(String value) {
		// getDate wraps ParseException in RuntimeException, which is caught here and turned into
		// false.
		if (value != null && !value.isBlank()) {
			try {
				getDate(value);
				return true;
			} catch (RuntimeException ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	private Date getDate(String value) {
		try {
			return dateFormat.parse(value);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Collects the error codes of one case; inner class only because it is used inside this
	 * validator.
	 */
	class CaseValidation {
		private HospitalCase hospitalCase;
		private HashSet<Short> errorCodes = new HashSet<>();

		public CaseValidation(HospitalCase hospitalCase) {
			this.hospitalCase = hospitalCase;
		}

		public HospitalCase getHospitalCase() {
			return hospitalCase;
		}

		public HashSet<Short> getErrorCodes() {
			return errorCodes;
		}

		/**
		 * Example: codes {0, 4, 8} give "8"; an empty set gives "0".
		 */
		public String getMaxErrorCode() {
			return errorCodes.stream()
					.max(Short::compareTo)
					.orElse((short) 0) // Return 0 when the collection is empty
					.toString();
		}
	}

}
