/*
 * Describes the four columns of a layout that records a DEN date for a TYP, optionally tied to an
 * ID_PRIPADU and tagged with RUN_ID. The getters return each constant's header, type, maximum
 * length and required flag unchanged.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums.temp;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.DataType;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Required;

public enum TerapeutickeDnySchema implements Schema {

    /**
     * ID_PRIPADU is declared here as optional CHAR of length 15, exactly as in DokladyMimoHPSchema
     * and Vyrazene06Schema.
     */
    ID_PRIPADU("ID_PRIPADU", DataType.CHAR, 15, Required.OPTIONAL),
    TYP("TYP", DataType.VARCHAR, 15, Required.MANDATORY),
    DEN("DEN", DataType.DATE, 8, Required.MANDATORY),
    RUN_ID("RUN_ID", DataType.NUMBER, 999, Required.SPECIAL_CASE);

    private final String name;
    private final DataType type;
    private final int maxLength;
    private final Required required;

    TerapeutickeDnySchema(String name, DataType type, int maxLength, Required required) {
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
