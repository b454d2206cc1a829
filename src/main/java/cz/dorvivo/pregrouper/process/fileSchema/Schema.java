/*
 * Describes one column of a delimited input file: its header text, data type, length limits,
 * whether it is required and an optional set of allowed values.
 */
package cz.dorvivo.pregrouper.process.fileSchema;

import cz.dorvivo.pregrouper.process.fileSchema.enums.DataType;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Required;
import cz.dorvivo.pregrouper.process.fileSchema.enums.ValueRange;

public interface Schema {

    String header();

    DataType dataType();

    int maxLength();

    default int maxLengthAfterDecimalPoint() {
        return 0;
    }

    Required required();

    /**
     * Returning null means the column has no allowed-values check at all.
     */
    default ValueRange allowedValues() {
        return null;
    }
}
