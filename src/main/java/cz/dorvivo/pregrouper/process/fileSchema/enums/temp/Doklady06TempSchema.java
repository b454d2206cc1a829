/*
 * Describes the ten columns of another temporary doklady layout, with a header, data type, maximum
 * length and required flag for each, returned unchanged by the Schema getters. Its ID_DOKLADU,
 * IDZZ, DRUDOK and ODB constants are the keys that PgpDokladyPripadyVystup and
 * SpravneNapojeneUnite use to read values from a doklad row.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums.temp;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.DataType;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Required;

public enum Doklady06TempSchema implements Schema {

    ID_POJ("ID_POJ", DataType.CHAR, 20, Required.MANDATORY),
    ID_ZP("ID_ZP", DataType.NUMBER, 3, Required.OPTIONAL),
    IDZZ("IDZZ", DataType.CHAR,  8, Required.MANDATORY),
    ID_DOKLADU("ID_DOKLADU", DataType.CHAR, 20, Required.MANDATORY),
    DRUDOK("DRUDOK", DataType.CHAR, 2, Required.MANDATORY),
    ODB("ODB", DataType.CHAR, 3, Required.MANDATORY),
    ICP_ZAD("ICP_ZAD", DataType.CHAR, 8, Required.MANDATORY),
    ODB_ZAD("ODB_ZAD", DataType.CHAR, 3, Required.MANDATORY),
    DATUM_ZAD("DATUM_ZAD", DataType.DATE, 8, Required.OPTIONAL),
    DATUM_PRVNIHO_VYKONU("DATUM_PRVNIHO_VYKONU", DataType.DATE, 8, Required.OPTIONAL);

    private final String name;
    private final DataType type;
    private final int maxLength;
    private final Required required;

    /**
     * This layout has no allowed-values field, and every header passed here equals its constant's
     * name.
     */
    Doklady06TempSchema(String name, DataType type, int maxLength, Required required) {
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
