/*
 * Describes the columns of an item record in the same shape as HospitalCaseSchema, plus a
 * per-column maxLengthAfterDecimalPoint. The two shorter constructors chain into the six-argument
 * one, filling that value with 0 and the range with null where it is not given. TYP is the only
 * constant carrying a ValueRange.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;

public enum PolozkySchema implements Schema {
    IDZZ("IDZZ", DataType.CHAR, 8, Required.MANDATORY),
    ID_ZP("ID_ZP", DataType.NUMBER, 3, Required.OPTIONAL),
    ID_DOKLADU("ID_DOKLADU", DataType.VARCHAR, 20, Required.MANDATORY),
    DEN("DEN", DataType.DATE, 8, Required.MANDATORY),
    TYP("TYP", DataType.NUMBER, 1, Required.MANDATORY, new ValueRange(0, 3)),
    KOD("KOD", DataType.VARCHAR, 7, Required.MANDATORY),
    /**
     * MNO is the only DECIMAL and the only constant built with the six-argument constructor: 11
     * with 3 after the decimal point, and null because it has no range.
     */
    MNO("MNO", DataType.DECIMAL, 11, 3, Required.MANDATORY, null),
    RUN_ID("RUN_ID", DataType.NUMBER, 999, Required.SPECIAL_CASE),
    ;

    private final String name;
    private final DataType type;
    private final int maxLength;
    /**
     * 0 for every constant except MNO, where it is 3.
     */
    private final int maxLengthAfterDecimalPoint;
    private final ValueRange allowedValues;
    private final Required required;

    PolozkySchema(final String name, final DataType type, final int maxLength, final Required required) {
        this(name, type, maxLength, 0, required, null);
    }
    PolozkySchema(final String name, final DataType type, final int maxLength, final Required required, final ValueRange allowedValues) {
        this(name, type, maxLength, 0, required, allowedValues);
    }
    PolozkySchema(final String name, final DataType type, final int maxLength, final int maxLengthAfterDecimalPoint, final Required required, final ValueRange allowedValues) {
        this.name = name;
        this.type = type;
        this.maxLength = maxLength;
        this.required = required;
        this.maxLengthAfterDecimalPoint = maxLengthAfterDecimalPoint;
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
    public int maxLengthAfterDecimalPoint() {
        return maxLengthAfterDecimalPoint;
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
