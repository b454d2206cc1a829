/*
 * Column layout of the variant 02 document file. Constant order is column order: the checker
 * matches headers and cells by position, and the resolver finds sibling cells by ordinal. Each
 * constant carries a header name, a type, a maximum length, a required mode and an optional
 * allowed-value range. Reordering or inserting constants shifts every column after it, both in
 * header matching and in the resolver's lookups.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;

import static cz.dorvivo.pregrouper.process.fileSchema.enums.DataType.*;
import static cz.dorvivo.pregrouper.process.fileSchema.enums.Required.*;

public enum Doklady02Schema implements Schema {

    /**
     * Arguments are the header text, data type, maximum length, required mode and, optionally, the
     * allowed-value range.
     */
    ID_POJ("ID_POJ", VARCHAR, 20, MANDATORY),
    ID_ZP("ID_ZP", NUMBER, 3, OPTIONAL),
    IDZZ("IDZZ", CHAR, 8, MANDATORY),
    ID_DOKLADU("ID_DOKLADU", VARCHAR, 20, MANDATORY),
    ODB("ODB", CHAR, 3, MANDATORY),
    /**
     * DATE columns must be exactly 8 characters, to fit the yyyyMMdd format.
     */
    DATUM_PRI("DATUM_PRI", DATE, 8, MANDATORY),
    DATUM_PRO("DATUM_PRO", DATE, 8, MANDATORY),
    /**
     * SPECIAL_CASE, but the resolver has no rule for this column, so an empty value is accepted.
     */
    DATUM_NAR("DATUM_NAR", DATE, 8, SPECIAL_CASE),
    /**
     * The resolver compares this cell with the text "0", so "00" does not trigger the newborn
     * rules for HMOTNOST and GEST_VEK.
     */
    VEKLET("VEKLET", NUMBER, 3, SPECIAL_CASE, new ValueRange(0, 120)),
    /**
     * Together with VEKLET "0", a value of 28 or less makes HMOTNOST and GEST_VEK candidates for
     * being required.
     */
    VEKDEN("VEKDEN", NUMBER, 3, SPECIAL_CASE, new ValueRange(0, 365)),
    POHLAVI("POHLAVI", NUMBER, 1, MANDATORY, new ValueRange(0, 2)),
    /**
     * Required only under the resolver's newborn rule without a weight marker item; otherwise it
     * may be empty.
     */
    HMOTNOST("HMOTNOST", NUMBER, 4, SPECIAL_CASE, new ValueRange(100, 9999)),
    /**
     * Same trigger as HMOTNOST, but waived by a separate marker list.
     */
    GEST_VEK("GEST_VEK", NUMBER, 2, SPECIAL_CASE, new ValueRange(10, 45)),
    /**
     * CHAR means the type check does not parse the value; the one-character limit and the range
     * object decide what passes.
     */
    PRIJETI("PRIJETI", CHAR, 1, MANDATORY, new ValueRange(0, 9, "P")),
    DRU_PRI("DRU_PRI", CHAR, 1, OPTIONAL, new ValueRange(1, 4)),
    DUV_PRI("DUV_PRI", CHAR, 1, OPTIONAL, new ValueRange(1, 9)),
    UKONCENI("UKONCENI", CHAR, 1, MANDATORY, new ValueRange(0, 9, "P")),
    /**
     * The main diagnosis is mandatory; it is followed by thirty optional pairs of diagnosis code
     * and one-character type.
     */
    DG_ZAKLADNI("DG_ZAKLADNI", VARCHAR, 5, MANDATORY),
    DG_VEDLEJSI1("DG_VEDLEJSI1", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP1("DG_VEDLEJSI_TYP1", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI2("DG_VEDLEJSI2", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP2("DG_VEDLEJSI_TYP2", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI3("DG_VEDLEJSI3", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP3("DG_VEDLEJSI_TYP3", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI4("DG_VEDLEJSI4", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP4("DG_VEDLEJSI_TYP4", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI5("DG_VEDLEJSI5", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP5("DG_VEDLEJSI_TYP5", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI6("DG_VEDLEJSI6", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP6("DG_VEDLEJSI_TYP6", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI7("DG_VEDLEJSI7", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP7("DG_VEDLEJSI_TYP7", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI8("DG_VEDLEJSI8", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP8("DG_VEDLEJSI_TYP8", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI9("DG_VEDLEJSI9", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP9("DG_VEDLEJSI_TYP9", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI10("DG_VEDLEJSI10", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP10("DG_VEDLEJSI_TYP10", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI11("DG_VEDLEJSI11", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP11("DG_VEDLEJSI_TYP11", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI12("DG_VEDLEJSI12", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP12("DG_VEDLEJSI_TYP12", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI13("DG_VEDLEJSI13", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP13("DG_VEDLEJSI_TYP13", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI14("DG_VEDLEJSI14", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP14("DG_VEDLEJSI_TYP14", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI15("DG_VEDLEJSI15", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP15("DG_VEDLEJSI_TYP15", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI16("DG_VEDLEJSI16", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP16("DG_VEDLEJSI_TYP16", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI17("DG_VEDLEJSI17", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP17("DG_VEDLEJSI_TYP17", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI18("DG_VEDLEJSI18", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP18("DG_VEDLEJSI_TYP18", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI19("DG_VEDLEJSI19", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP19("DG_VEDLEJSI_TYP19", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI20("DG_VEDLEJSI20", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP20("DG_VEDLEJSI_TYP20", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI21("DG_VEDLEJSI21", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP21("DG_VEDLEJSI_TYP21", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI22("DG_VEDLEJSI22", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP22("DG_VEDLEJSI_TYP22", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI23("DG_VEDLEJSI23", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP23("DG_VEDLEJSI_TYP23", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI24("DG_VEDLEJSI24", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP24("DG_VEDLEJSI_TYP24", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI25("DG_VEDLEJSI25", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP25("DG_VEDLEJSI_TYP25", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI26("DG_VEDLEJSI26", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP26("DG_VEDLEJSI_TYP26", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI27("DG_VEDLEJSI27", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP27("DG_VEDLEJSI_TYP27", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI28("DG_VEDLEJSI28", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP28("DG_VEDLEJSI_TYP28", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI29("DG_VEDLEJSI29", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP29("DG_VEDLEJSI_TYP29", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    DG_VEDLEJSI30("DG_VEDLEJSI30", VARCHAR, 5, OPTIONAL),
    DG_VEDLEJSI_TYP30("DG_VEDLEJSI_TYP30", CHAR, 1, OPTIONAL, new ValueRange(0, 7, "9")),
    /**
     * SPECIAL_CASE with no resolver rule, so it may be empty; when present, the allowed range
     * limits it to two digits even though maxLength is 4.
     */
    UPV("UPV", NUMBER, 4, SPECIAL_CASE, new ValueRange(0, 99)),
    /**
     * As the last column it may be missing from a row entirely. parseInt already limits it to int
     * range, so the 999 length never binds.
     */
    RUN_ID("RUN_ID", NUMBER, 999, SPECIAL_CASE);

    /**
     * The header text is kept separately from the constant name and is what header() returns.
     */
    private final String name;
    private final DataType type;
    private final int maxLength;
    private final Required required;
    private final ValueRange allowedValues;

    /**
     * Passes a null range, which disables the allowed-values check for the column.
     */
    Doklady02Schema(String name, DataType type, int maxLength, Required required) {
        this(name, type, maxLength, required, null);
    }

    Doklady02Schema(String name, DataType type, int maxLength, Required required, ValueRange allowedValues) {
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

    /**
     * Overrides the interface default so that the ranges given per constant take effect.
     */
    @Override
    public ValueRange allowedValues() {
        return allowedValues;
    }
}
