/*
 * Describes a three-column layout that pairs a mandatory ID_DOKLADU with an optional ID_PRIPADU
 * and a RUN_ID. This is the same column set, in the same order, as the tab-separated lines that
 * SpravneNapojeneUnite writes.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums.temp;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.DataType;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Required;

public enum Vyrazene06Schema implements Schema {

    ID_DOKLADU("ID_DOKLADU", DataType.CHAR, 20, Required.MANDATORY),
    ID_PRIPADU("ID_PRIPADU", DataType.CHAR, 15, Required.OPTIONAL),
    /**
     * RUN_ID is SPECIAL_CASE, so the required flag alone does not say whether a row must carry it.
     */
    RUN_ID("RUN_ID", DataType.NUMBER, 999, Required.SPECIAL_CASE);

    private final String name;
    private final DataType type;
    private final int maxLength;
    private final Required required;

    Vyrazene06Schema(String name, DataType type, int maxLength, Required required) {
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
