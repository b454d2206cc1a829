/*
 * Describes the columns of a hospital case record as enum constants, each carrying a header
 * string, a DataType, a maximum length, a Required level and, for some, a ValueRange of permitted
 * values. Both constructors set the fields through one path: the four-argument form delegates with
 * a null range, so allowedValues() returns null for every constant declared without one. The
 * accessors hand these settings back through the Schema interface. maxLengthAfterDecimalPoint is
 * not overridden here, so for these constants its result comes from the Schema default.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;

public enum HospitalCaseSchema implements Schema {
    ID_POJ("ID_POJ", DataType.CHAR, 20, Required.OPTIONAL),
    ID_PRIPADU("ID_PRIPADU", DataType.CHAR, 15, Required.OPTIONAL),
    ID_ZP("ID_ZP", DataType.NUMBER, 3, Required.OPTIONAL),
    IDZZ("IDZZ", DataType.CHAR, 8, Required.MANDATORY),
    ODB_PRI("ODB_PRI", DataType.CHAR, 3, Required.MANDATORY),
    ODB_PRO("ODB_PRO", DataType.CHAR, 3, Required.OPTIONAL),
    /**
     * DATUM_PRI and DATUM_PRO are both mandatory DATE fields of maxLength 8 with no ValueRange, so
     * allowedValues() is null for them.
     */
    DATUM_PRI("DATUM_PRI", DataType.DATE, 8, Required.MANDATORY),
    DATUM_PRO("DATUM_PRO", DataType.DATE, 8, Required.MANDATORY),
    /**
     * With ValueRange(1, 9999), contains judges the parsed integer: "0" fails, "045" parses to 45
     * and passes, and a non-numeric string such as "x" fails because this range has no extra
     * values.
     */
    LOS("LOS", DataType.NUMBER, 4, Required.MANDATORY, new ValueRange(1, 9999)),
    /**
     * VEKLET and VEKDEN are SPECIAL_CASE, i.e. conditionally required as the Required enum notes;
     * this enum holds no condition itself, only the bounds 0 to 120 and 0 to 365 for any value
     * given.
     */
    VEKLET("VEKLET", DataType.NUMBER, 3, Required.SPECIAL_CASE, new ValueRange(0, 120)),
    VEKDEN("VEKDEN", DataType.NUMBER, 3, Required.SPECIAL_CASE, new ValueRange(0, 365)),
    /**
     * Range 0..2: "1" passes, "3" fails, and a letter fails because parsing throws and there are
     * no extras.
     */
    POHLAVI("POHLAVI", DataType.NUMBER, 1, Required.MANDATORY, new ValueRange(0, 2)),
    /**
     * With range 100..9999 and maxLength 4, "0050" parses to 50 and is rejected, while "2500"
     * passes.
     */
    HMOTNOST("HMOTNOST", DataType.NUMBER, 4, Required.SPECIAL_CASE, new ValueRange(100, 9999)),
    GEST_VEK("GEST_VEK", DataType.NUMBER, 2, Required.SPECIAL_CASE, new ValueRange(10, 45)),
    /**
     * A CHAR field whose range mixes digits and a letter: "5" parses and passes 0..9, "P" makes
     * parsing throw and is then found among the extras, so it passes too, while "Q" fails.
     */
    PRIJETI("PRIJETI", DataType.CHAR, 1, Required.MANDATORY, new ValueRange(0, 9, "P")),
    /**
     * Although typed CHAR, the range test is numeric: "3" passes 1..4, "0" fails, and any letter
     * fails since no extras are given.
     */
    DRU_PRI("DRU_PRI", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(1, 4)),
    DUV_PRI("DUV_PRI", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(1, 9)),
    UKONCENI("UKONCENI", DataType.CHAR, 1, Required.MANDATORY, new ValueRange(0, 9, "P")),
    DG_ZAKLADNI("DG_ZAKLADNI", DataType.CHAR, 5, Required.MANDATORY),
    /**
     * Secondary diagnoses come in numbered pairs for slots 1 to 30, a 5-character code column
     * followed by a 1-character type column. Every pair is optional, and each type column is built
     * with the same ValueRange arguments.
     */
    DG_VEDLEJSI1("DG_VEDLEJSI1", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP1("DG_VEDLEJSI_TYP1", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI2("DG_VEDLEJSI2", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP2("DG_VEDLEJSI_TYP2", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI3("DG_VEDLEJSI3", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP3("DG_VEDLEJSI_TYP3", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI4("DG_VEDLEJSI4", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP4("DG_VEDLEJSI_TYP4", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI5("DG_VEDLEJSI5", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP5("DG_VEDLEJSI_TYP5", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI6("DG_VEDLEJSI6", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP6("DG_VEDLEJSI_TYP6", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI7("DG_VEDLEJSI7", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP7("DG_VEDLEJSI_TYP7", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI8("DG_VEDLEJSI8", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP8("DG_VEDLEJSI_TYP8", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI9("DG_VEDLEJSI9", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP9("DG_VEDLEJSI_TYP9", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI10("DG_VEDLEJSI10", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP10("DG_VEDLEJSI_TYP10", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI11("DG_VEDLEJSI11", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP11("DG_VEDLEJSI_TYP11", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI12("DG_VEDLEJSI12", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP12("DG_VEDLEJSI_TYP12", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI13("DG_VEDLEJSI13", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP13("DG_VEDLEJSI_TYP13", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI14("DG_VEDLEJSI14", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP14("DG_VEDLEJSI_TYP14", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI15("DG_VEDLEJSI15", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP15("DG_VEDLEJSI_TYP15", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI16("DG_VEDLEJSI16", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP16("DG_VEDLEJSI_TYP16", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI17("DG_VEDLEJSI17", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP17("DG_VEDLEJSI_TYP17", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI18("DG_VEDLEJSI18", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP18("DG_VEDLEJSI_TYP18", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI19("DG_VEDLEJSI19", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP19("DG_VEDLEJSI_TYP19", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI20("DG_VEDLEJSI20", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP20("DG_VEDLEJSI_TYP20", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI21("DG_VEDLEJSI21", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP21("DG_VEDLEJSI_TYP21", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI22("DG_VEDLEJSI22", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP22("DG_VEDLEJSI_TYP22", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI23("DG_VEDLEJSI23", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP23("DG_VEDLEJSI_TYP23", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI24("DG_VEDLEJSI24", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP24("DG_VEDLEJSI_TYP24", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI25("DG_VEDLEJSI25", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP25("DG_VEDLEJSI_TYP25", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI26("DG_VEDLEJSI26", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP26("DG_VEDLEJSI_TYP26", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI27("DG_VEDLEJSI27", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP27("DG_VEDLEJSI_TYP27", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI28("DG_VEDLEJSI28", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP28("DG_VEDLEJSI_TYP28", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI29("DG_VEDLEJSI29", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP29("DG_VEDLEJSI_TYP29", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI30("DG_VEDLEJSI30", DataType.CHAR, 5, Required.OPTIONAL),
    DG_VEDLEJSI_TYP30("DG_VEDLEJSI_TYP30", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")),
    /**
     * UPV has maxLength 4 but range 0..99, so a value such as "150" fits the length and still
     * fails contains.
     */
    UPV("UPV", DataType.NUMBER, 4, Required.SPECIAL_CASE, new ValueRange(0, 99)),
    /**
     * The semicolon on its own line ends the constant list, so a constant can be appended above it
     * without touching the previous line.
     */
    ;

    /**
     * Every constant passes its own constant name here, so header() returns the same text as
     * name() for each of them.
     */
    private final String name;
    private final DataType type;
    private final int maxLength;
    /**
     * Null for constants declared without a ValueRange, so callers of allowedValues() have to
     * check for null before calling contains.
     */
    private final ValueRange allowedValues;
    private final Required required;

    HospitalCaseSchema(final String name, final DataType type, final int maxLength, final Required required) {
        this(name, type, maxLength, required, null);
    }
    HospitalCaseSchema(final String name, final DataType type, final int maxLength, final Required required, final ValueRange allowedValues) {
        this.name = name;
        this.type = type;
        this.maxLength = maxLength;
        this.required = required;
        this.allowedValues = allowedValues;
    }

    @Override
    public String header() {
        return name;
    }

    @Override
    public DataType dataType() {
        return type;
    }

    @Override
    public int maxLength() {
        return maxLength;
    }

    @Override
    public Required required() {
        return required;
    }

    @Override
    public ValueRange allowedValues() {
        return allowedValues;
    }
}
