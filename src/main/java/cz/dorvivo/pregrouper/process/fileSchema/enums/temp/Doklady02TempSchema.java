/*
 * Describes the nine columns of a temporary doklady file. Each constant holds the column header,
 * data type, maximum length and required flag, and the Schema getters return these unchanged.
 * values() returns the constants in the order declared here, so moving a constant changes that
 * order. The shorter constructor passes to the full one with no allowed value range.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums.temp;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.DataType;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Required;
import cz.dorvivo.pregrouper.process.fileSchema.enums.ValueRange;

public enum Doklady02TempSchema implements Schema {
    ID_POJ("ID_POJ", DataType.CHAR, 20, Required.MANDATORY),
    ID_ZP("ID_ZP", DataType.NUMBER, 3, Required.OPTIONAL),
    IDZZ("IDZZ", DataType.CHAR, 8, Required.MANDATORY),
    ID_DOKLADU("ID_DOKLADU", DataType.CHAR, 20, Required.MANDATORY),
    /**
     * The header text is TYP_DOKLADU rather than the constant name, so header() for DOKLAD_TYPE
     * returns TYP_DOKLADU.
     */
    DOKLAD_TYPE("TYP_DOKLADU", DataType.CHAR, 20, Required.MANDATORY),
    ODB("ODB", DataType.CHAR, 3, Required.MANDATORY),
    DATUM_PRI("DATUM_PRI", DataType.DATE, 8, Required.MANDATORY),
    DATUM_PRO("DATUM_PRO", DataType.DATE, 8, Required.MANDATORY),
    DATUM_NAR("DATUM_NAR", DataType.DATE, 8, Required.SPECIAL_CASE);

    private final String name;
    private final DataType type;
    private final int maxLength;
    private final Required required;
    private final ValueRange allowedValues;

    /**
     * Every constant above uses this constructor, so allowedValues is null for all of them and
     * allowedValues() returns null.
     */
    Doklady02TempSchema(String name, DataType type, int maxLength, Required required) {
        this(name, type, maxLength, required, null);
    }

    Doklady02TempSchema(String name, DataType type, int maxLength, Required required, ValueRange allowedValues) {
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
