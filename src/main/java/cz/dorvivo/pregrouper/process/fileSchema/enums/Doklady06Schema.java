/*
 * Column layout of the variant 06 document file, ten columns in constant order, which the checker
 * uses as the expected header and cell positions. No constant has an allowed-value range, so the
 * interface default of null skips that check for every column. RUN_ID is last and SPECIAL_CASE
 * with no resolver rule, so it may be empty or absent; a row of nine cells still passes.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;

import static cz.dorvivo.pregrouper.process.fileSchema.enums.DataType.*;
import static cz.dorvivo.pregrouper.process.fileSchema.enums.Required.*;

public enum Doklady06Schema implements Schema {

    ID_POJ("ID_POJ", VARCHAR, 20, MANDATORY),
    ID_ZP("ID_ZP", NUMBER, 3, OPTIONAL),
    IDZZ("IDZZ", CHAR, 8, MANDATORY),
    ID_DOKLADU("ID_DOKLADU", VARCHAR, 20, MANDATORY),
    DRUDOK("DRUDOK", CHAR, 2, MANDATORY),
    ODB("ODB", CHAR, 3, MANDATORY),
    ICP_ZAD("ICP_ZAD", CHAR, 8, MANDATORY),
    ODB_ZAD("ODB_ZAD", CHAR, 3, MANDATORY),
    /**
     * The only optional date here; when filled, it must still be exactly 8 characters and a valid
     * date.
     */
    DATUM_ZAD("DATUM_ZAD", DATE, 8, OPTIONAL),
    RUN_ID("RUN_ID", NUMBER, 999, SPECIAL_CASE);

    private final String name;
    private final DataType type;
    private final int maxLength;
    private final Required required;

    Doklady06Schema(String name, DataType type, int maxLength, Required required) {
        this.name = name;
        this.type = type;
        this.maxLength = maxLength;
        this.required = required;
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
}
