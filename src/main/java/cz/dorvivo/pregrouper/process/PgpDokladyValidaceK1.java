package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.GrouperInputSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.ValueRange;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * K1 validation of doklady rows that already passed K0. Each check returns its error code or 0,
 * and 0 means the value passed.
 */
public class PgpDokladyValidaceK1 {
    private final ProgramSettings settings = Settings.getProgramSettings();
    /**
     * Dates are parsed as eight digits, year then month then day, with no separators.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Run K1 validation process and write the result to csv
     *
     * @param k0ValidRows List of RowData that passed K0 validation
     * @return List of RowData with errorCodes added
     */
    public List<RowData> startProcess(List<RowData> k0ValidRows) {
        k0ValidRows.forEach(row -> {
            // Rewrites VEKLET and VEKDEN in the row's own value array, so everything that reads
            // this row later, including the written CSV, sees the corrected ages.
            preCorrectVekletVekDen(row);

            var values = row.getValues();
            // A passing row still gets 0 added to its error codes.
            row.getErrorCodes().add(errorCode2(values));
        });

        // All rows are written, with or without errors, and the same list is returned.
        CsvUtil.writeRowDataTo(k0ValidRows, settings.k1Doklady02Output);

        return k0ValidRows;
    }

    /**
     * Before the proper 'vek' validation happens, we need to pre-correct the 'vekLet' and 'vekDen' automatically.
     * If the 'datumNar' is present, it overrides the input 'vekLet' and 'vekDen'. If the 'datumNar' is null or blank,
     * and 'vekDen' is blank, 'vekDen' is set to 0 and a 'vekLet' of 0 is marked with error code 3.
     */
    private void preCorrectVekletVekDen(RowData row) {
        String birthStringDate = row.getValue(Doklady02Schema.DATUM_NAR);
        if (birthStringDate != null && !birthStringDate.isBlank()) {
            // A non-blank birth date or admission date that does not parse throws a
            // RuntimeException here, instead of producing an error code.
            LocalDate hospitalDate = getDate(row.getValue(Doklady02Schema.DATUM_PRI));
            LocalDate birthDate = getDate(birthStringDate);

            // vekLet is the number of full years. vekDen is the number of days since the last
            // birthday, for example birth 10 days before admission gives 0 and 10.
            Period period = Period.between(birthDate, hospitalDate);
            int vekLet = period.getYears();

            LocalDate plusYears = birthDate.plusYears(vekLet);
            long vekDen = ChronoUnit.DAYS.between(plusYears, hospitalDate);

            row.getValues()[Doklady02Schema.VEKLET.ordinal()] = String.valueOf(vekLet);
            // Days are kept only for children under one year. From one year up, VEKDEN is forced
            // to "0".
            row.getValues()[Doklady02Schema.VEKDEN.ordinal()] = vekLet > 0 ? "0" : String.valueOf(vekDen);

        } else {
            var vekDen = row.getValues()[Doklady02Schema.VEKDEN.ordinal()];
            // Only a blank VEKDEN is filled in. A null VEKDEN is left unchanged.
            if (vekDen != null && vekDen.isBlank()) {
                var vekLet = row.getValues()[Doklady02Schema.VEKLET.ordinal()];
                // Age 0 years with no days cannot be told apart from an unknown age, so it is
                // flagged with code 3. VEKDEN is still set to "0" afterwards.
                if (vekLet.equals("0")) {
                    row.getErrorCodes().add((short) 3);
                }
                row.getValues()[Doklady02Schema.VEKDEN.ordinal()] = "0";
            }
        }
    }

    /**
     * Obtain all K1 error codes that are specific to only the first doklad in a hospital case
     *
     * @param firstDokladValues String array of values of the first row of a hospital case
     * @return Set of Short with all unique errorCodes
     */
    public Set<Short> errorCodesForFirstDoklad(String[] firstDokladValues) {
        // Because this is a set, the 0 results of several passing checks collapse into a single 0
        // entry.
        Set<Short> errorCodes = new HashSet<>();

        errorCodes.add(errorCode3(firstDokladValues));
        errorCodes.add(errorCode4(firstDokladValues));
        errorCodes.add(errorCode7(firstDokladValues));

        return errorCodes;
    }

    /**
     * Obtain all K1 error codes that are specific to only the last doklad in a hospital case
     *
     * @param lastDokladValues String array of values of the last row of a hospital case
     * @return Set of Short with all unique errorCodes
     */
    public Set<Short> errorCodesForLastDoklad(String[] lastDokladValues) {
        Set<Short> errorCodes = new HashSet<>();

        errorCodes.add(errorCode5(lastDokladValues));
        errorCodes.add(errorCode8(lastDokladValues));
        errorCodes.add(errorCode11(lastDokladValues));

        return errorCodes;
    }

    /**
     * Validate the datumPri, datumPro
     *
     * @param row The row of values obtained from input
     * @return ErrorCode=2 if invalid, else 0
     */
    private short errorCode2(String[] row) {
        // Equal admission and discharge dates pass. An unparseable date throws instead of
        // returning 2.
        if (getDate(row[Doklady02Schema.DATUM_PRI.ordinal()]).isAfter(getDate(row[Doklady02Schema.DATUM_PRO.ordinal()])))
            return 2;
        else return 0;
    }

    /**
     * Validate the birthDate(optional), vekLet, vekDen, datumPri
     *
     * @param row The row of values obtained from input
     * @return ErrorCode=3 if invalid, else 0
     */
    private short errorCode3(String[] row) {
        var birthDate = row[Doklady02Schema.DATUM_NAR.ordinal()];
        var yearAge = row[Doklady02Schema.VEKLET.ordinal()];
        var dayAge = row[Doklady02Schema.VEKDEN.ordinal()];
        var hospitalDate = row[Doklady02Schema.DATUM_PRI.ordinal()];

        // Without a usable birth date, the stated ages are checked on their own.
        if (!isValidDate(birthDate)) {
            if (!hasValidValue(yearAge, Doklady02Schema.VEKLET.allowedValues())) {
                return 3;
            }
            // A blank day age is allowed here. It fails only with year age "0", checked below.
            if (!dayAge.isBlank()) {
                if (!hasValidValueRange(dayAge, Doklady02Schema.VEKDEN.allowedValues()))
                    return 3;
            }
            if (yearAge.equals("0") && dayAge.isBlank()) {
                return 3;
            }
        } else {
            // With a valid birth date, the stated ages must agree with the ages computed from it
            // and the admission date.
            if (!dayYearMatchDate(birthDate, yearAge, dayAge, hospitalDate)) return 3;
        }

        return 0;
    }

    /**
     * Validate the pohlavi
     *
     * @param row The row of values obtained from input
     * @return ErrorCode=4 if invalid, else 0
     */
    private short errorCode4(String[] row) {
        return errorCodeValidValue(row, Doklady02Schema.POHLAVI.ordinal(), Doklady02Schema.POHLAVI, (short) 4);
    }

    /**
     * Validate the ukonceniHosp
     *
     * @param row The row of values obtained from input
     * @return ErrorCode=5 if invalid, else 0
     */
    private short errorCode5(String[] row) {
        return errorCodeValidValue(row, Doklady02Schema.UKONCENI.ordinal(), Doklady02Schema.UKONCENI, (short) 5);
    }

    /**
     * Validate the hmotnost of newborns.
     *
     * @param grouperInput Values of the assembled case
     * @param allHmotnostMarkers List of hmotnost markers
     * @return ErrorCode=6 if invalid, else 0
     */
    public short errorCode6(String[] grouperInput, List<RowData> allHmotnostMarkers) {
        var vekLet = grouperInput[GrouperInputSchema.VEKLET.ordinal()];
        var vekDen = grouperInput[GrouperInputSchema.VEKDEN.ordinal()];

        if (isNewborn(vekLet, vekDen)) {
            var hmotnost = grouperInput[GrouperInputSchema.HMOTNOST.ordinal()];
            // A missing or out-of-range weight is accepted when at least one weight marker exists.
            if (!hasValidValue(hmotnost, GrouperInputSchema.HMOTNOST.allowedValues()) && allHmotnostMarkers.isEmpty()) {
                return 6;
            }

            // Markers that carry different KOD values contradict each other.
            if (!allSameHmotnostMarkers(allHmotnostMarkers)) {
                return 6;
            }
        }

        return 0;
    }

    /**
     * An empty list counts as consistent. Otherwise every KOD must equal the first marker's KOD.
     */
    private boolean allSameHmotnostMarkers(List<RowData> allHmotnostMarkers) {
        if (allHmotnostMarkers.isEmpty()) return true;

        var oneMarker = allHmotnostMarkers.get(0).getValue(PolozkySchema.KOD);
        return allHmotnostMarkers.stream().allMatch(hmotnostData -> hmotnostData.getValue(PolozkySchema.KOD).equals(oneMarker));
    }

    /**
     * Validate the odb
     *
     * @param row The row of values obtained from input
     * @return ErrorCode=7 if invalid, else 0
     */
    private short errorCode7(String[] row) {
        var value = row[Doklady02Schema.ODB.ordinal()];
        // An empty ODB always fails. A non-empty ODB passes only if it exists in the ODB marker
        // source.
        if (!value.isEmpty()) {
            if (CsvDataSources.odbValidationMarkers.exists(value)) return 0;
        }
        return 7;
    }

    /**
     * Validate the dgZakladni
     *
     * @param row The row of values obtained from input
     * @return ErrorCode=8 if invalid, else 0
     */
    private short errorCode8(String[] row) {
        var value = row[Doklady02Schema.DG_ZAKLADNI.ordinal()];
        // An empty main diagnosis always fails. A non-empty one passes only if it exists in the
        // JDG marker source.
        if (!value.isEmpty()) {
            if (CsvDataSources.vzpJdgMarkers.exists(value)) return 0;
        }
        return 8;
    }

    /**
     * Validate the gestVek of newborns.
     *
     * @param grouperInput Values of the assembled case
     * @param allGestVekMarkers List of gestVek markers
     * @return ErrorCode=10 if invalid, else 0
     */
    public short errorCode10(String[] grouperInput, List<RowData> allGestVekMarkers) {
        var vekLet = grouperInput[GrouperInputSchema.VEKLET.ordinal()];
        var vekDen = grouperInput[GrouperInputSchema.VEKDEN.ordinal()];

        if (isNewborn(vekLet, vekDen)) {
            var gestVek = grouperInput[GrouperInputSchema.GEST_VEK.ordinal()];
            // As with weight, a missing or out-of-range gestational age is accepted when
            // gestational-age markers exist, but those markers must all share one KOD.
            if (!hasValidValue(gestVek, GrouperInputSchema.GEST_VEK.allowedValues())) {
                if (allGestVekMarkers.isEmpty()) {
                    return 10;
                }
            }

            if (!allGestVekMarkers.isEmpty()) {
                var oneGestVekMarker = allGestVekMarkers.get(0).getValue(PolozkySchema.KOD);
                if (!allGestVekMarkers.stream().allMatch(gestVekData -> gestVekData.getValue(PolozkySchema.KOD).equals(oneGestVekMarker))) {
                    return 10;
                }
            }
        }

        return 0;
    }

    /**
     * If dgZakladni already exists in dgVedlejsi1-30
     *
     * @param row The row of values obtained from input
     * @return ErrorCode=11 if invalid, else 0
     */
    private short errorCode11(String[] row) {
        var dgHlavni = row[Doklady02Schema.DG_ZAKLADNI.ordinal()];
        // Requires schema constants DG_VEDLEJSI1 through DG_VEDLEJSI30. valueOf throws
        // IllegalArgumentException for any name that is missing.
        for (int i = 1; i <= 30; i++) {
            var dgVedlejsi = row[Doklady02Schema.valueOf("DG_VEDLEJSI" + i).ordinal()];

            // An empty main diagnosis is error 8, not a repeated one.
            if (!dgHlavni.isEmpty() && dgHlavni.equals(dgVedlejsi)) {
                return 11;
            }
        }

        return 0;
    }

    /**
     * A blank value always fails, even when the column has no allowed range.
     */
    private short errorCodeValidValue(String[] row, int columnIndex, Schema schema, short errorCode) {
        var value = row[columnIndex];
        if (!hasValidValue(value, schema.allowedValues())) return errorCode;

        return 0;
    }

    private boolean isNewborn(String vekLet, String vekDen) {
        // Newborn means 0 years and at most 28 days, so "0"/"28" counts and "0"/"29" does not. A
        // non-numeric vekDen throws NumberFormatException.
        return vekLet.equals("0") && !vekDen.isBlank() && Integer.parseInt(vekDen) <= 28;
    }

    /**
     * Ages are compared as strings against the computed numbers, so "05" does not match 5. An
     * empty year age skips the year check, and days are compared only when the year age is "0".
     */
    private boolean dayYearMatchDate(String birthDate, String yearAge, String dayAge, String hospitalDate) {
        LocalDate birthDate_ = getDate(birthDate);
        LocalDate hospitalDate_ = getDate(hospitalDate);

        Period period = Period.between(birthDate_, hospitalDate_);

        int vekLet = period.getYears();
        LocalDate plusYears = birthDate_.plusYears(vekLet);
        long vekDen = ChronoUnit.DAYS.between(plusYears, hospitalDate_);

        boolean yearMatches = true;
        if (!yearAge.isEmpty()) {
            yearMatches = yearAge.equals(String.valueOf(vekLet));
        }

        boolean dayMatches = true;
        if (!dayAge.isEmpty() && yearAge.equals("0")) {
            dayMatches = dayAge.equals(String.valueOf(vekDen));
        }

        return yearMatches && dayMatches;
    }

    /**
     * A null range accepts any value, including a blank one.
     */
    private boolean hasValidValueRange(String value, ValueRange allowedValues) {
        if (allowedValues == null) return true;
        return allowedValues.contains(value);
    }

    /**
     * A null range means any non-blank value is accepted.
     */
    private boolean hasValidValue(String value, ValueRange allowedValues) {
        if (value == null || value.isBlank()) {
            return false;
        } else {
            if (allowedValues == null) return true;
            return allowedValues.contains(value);
        }
    }

    private boolean isValidDate(String value) {
        if (value == null || value.isBlank()) {
            return false;
        } else {
            // getDate wraps parse failures in a RuntimeException, so catching RuntimeException
            // covers them.
            try {
                getDate(value);
                return true;
            } catch (RuntimeException ignored) {
                return false;
            }
        }
    }

    private LocalDate getDate(String value) {
        try {
            return LocalDate.parse(value, dateFormat);
        } catch (DateTimeParseException e) {
            throw new RuntimeException(e);
        }
    }
}
