/*
 * Column value types: the checker parses NUMBER, DECIMAL and DATE, and leaves CHAR and VARCHAR
 * unparsed.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums;

public enum DataType {
    VARCHAR,
    CHAR,
    NUMBER,
    DECIMAL,
    DATE
}
