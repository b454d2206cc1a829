/*
 * Describes six columns of a doklady layout: a mandatory ID_DOKLADU, an optional ID_PRIPADU, three
 * mandatory dates DEN, DEN_ZAH and DEN_UKO, and RUN_ID. Each constant's settings are returned
 * unchanged by the Schema getters.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums.temp;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.DataType;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Required;

public enum DokladyMimoHPSchema implements Schema {
    /**
     * ID_DOKLADU is VARCHAR here, while Doklady02TempSchema and Doklady06TempSchema declare it as
     * CHAR with the same maximum length of 20.
     */
    ID_DOKLADU("ID_DOKLADU", DataType.VARCHAR, 20, Required.MANDATORY),
    ID_PRIPADU("ID_PRIPADU", DataType.CHAR, 15, Required.OPTIONAL),
    DEN("DEN", DataType.DATE, 8, Required.MANDATORY),
    DEN_ZAH("DEN_ZAH", DataType.DATE, 8, Required.MANDATORY),
    DEN_UKO("DEN_UKO", DataType.DATE, 8, Required.MANDATORY),
    /**
     * RUN_ID is the only SPECIAL_CASE column in this layout, so its required flag is neither
     * MANDATORY nor OPTIONAL.
     */
    RUN_ID("RUN_ID", DataType.NUMBER, 999, Required.SPECIAL_CASE);

    private final String name;
    private final DataType type;
    private final int maxLength;
    private final Required required;

    DokladyMimoHPSchema(String name, DataType type, int maxLength, Required required) {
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
