/*
 * Validates the header and the data rows of a tab-joined input file against the column list chosen
 * by SchemaType. A header must match the columns by position. For a row, each cell goes through
 * four checks in order: required, data type, length, then allowed values. The first failure stops
 * the row, and the reason goes to the debug log. The resolver holds the row being checked, so
 * isRowSchemaCompliant hands it the row before any cell is tested. SPECIAL_CASE columns can then
 * read the row's other cells. The date parser and the resolver are shared by every call on one
 * instance.
 */
package cz.dorvivo.pregrouper.process.fileSchema;

import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady06Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.SchemaType;
import cz.dorvivo.pregrouper.process.fileSchema.enums.ValueRange;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class SchemaComplianceChecker {

    /**
     * Parsing is strict, so a month 13 or a day 45 fails; the exact 8-character length is
     * enforced in hasValidLength.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Holds the current row and batch so SPECIAL_CASE columns can be judged from other cells of
     * the same row.
     */
    private final SpecialCaseRequiredResolver resolver;

    public SchemaComplianceChecker(long batchId) {
        this.resolver = new SpecialCaseRequiredResolver(batchId);
        // A lenient parser would roll "20241345" forward into a later date instead of throwing.
        dateFormat.setLenient(false);
    }

    /**
     * Column count must match exactly, and names are compared case-insensitively at each position,
     * so "id_poj" matches ID_POJ.
     */
    public boolean isHeaderSchemaCompliant(String[] header, SchemaType schemaType) {
        Schema[] schema = getSchema(schemaType);
        if (header.length != schema.length) return false;

        for (int i = 0; i < schema.length; i++) {
            if (!schema[i].header().equalsIgnoreCase(header[i])) return false;
        }
        return true;
    }

    public boolean isRowSchemaCompliant(String[] row, SchemaType schemaType) {
        // Must come before the cell loop, because the resolver reads sibling cells of this row
        // when it meets a SPECIAL_CASE column.
        resolver.changeSourceRow(row);
        Schema[] schema = getSchema(schemaType);

        // A row may lack the schema's last column, so a Doklady06 row of 9 or 10 cells passes this
        // step.
        if (row.length != schema.length - 1 && row.length != schema.length) {
            OutputHelper.debugLog("Row and schema length mismatch: " + row.length + " vs " + schema.length + " for row:");
            OutputHelper.debugLog(String.join("\t", row));
            return false;
        }

        // Iterates over the row, not the schema, so a missing trailing column is never checked.
        for (int i = 0; i < row.length; i++) {
            if (!isSchemaCompliant(row[i], schema[i])) return false;
        }
        return true;
    }

    /**
     * values() returns constants in declaration order, which therefore defines the expected column
     * order.
     */
    private Schema[] getSchema(SchemaType schemaType) {
        switch (schemaType) {
            case PGP_DOKLADY_02:
                return Doklady02Schema.values();
            case PGP_DOKLADY_06:
                return Doklady06Schema.values();
            case PGP_POLOZKY:
                return PolozkySchema.values();
            default:
                throw new IllegalArgumentException("Schema type not supported: " + schemaType);
        }
    }

    /**
     * Short-circuits in this order: an empty value fails only in the required check, because the
     * three later checks accept empty input.
     */
    private boolean isSchemaCompliant(String value, Schema schema) {
        return
                hasValidRequired(value, schema)
                        && hasValidDataType(value, schema)
                        && hasValidLength(value, schema)
                        && hasValidValue(value, schema);
    }

    private boolean hasValidDataType(String value, Schema schema) {
        if (value == null || value.isEmpty()) {
            return true;
        }

        try {
            // CHAR and VARCHAR have no case here, so any text passes the type check.
            switch (schema.dataType()) {
                case NUMBER:
                    // NumberFormatException is an IllegalArgumentException, so it is caught below;
                    // "-5" passes, and "3000000000" fails because it exceeds int range.
                    Integer.parseInt(value);
                    break;
                case DATE:
                    dateFormat.parse(value);
                    break;
                case DECIMAL:
                    checkDecimal(value, schema);
                    break;
            }
            return true;
        } catch (IllegalArgumentException | ParseException e) {
            OutputHelper.debugLog("Invalid value '" + value + "' for column " + schema.header() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Reports failure by throwing, and hasValidDataType turns the throw into false. With maxLength
     * 3 and 2 decimals, "123.45" passes, "123.456" fails on the suffix and "1234.5" fails on the
     * prefix.
     */
    private void checkDecimal(String value, Schema schema) throws IllegalArgumentException {
        // Empty parts are kept, so "12." gives an empty suffix and "..." too many parts. ".5"
        // leaves an empty prefix, which parseInt rejects.
        String[] splittedDecimal = value.split("\\.", -1);
        String prefix = splittedDecimal[0];
        String suffix = "";
        if (splittedDecimal.length > 1) {
            suffix = splittedDecimal[1];
        }

        if (splittedDecimal.length > 2
                || prefix.length() > schema.maxLength()
                || suffix.length() > schema.maxLengthAfterDecimalPoint()) {
            throw new IllegalArgumentException("Decimal point out of range: " + value);
        }
        // The prefix must parse as an int, so a sign is accepted, as in "-1.5", and it counts
        // toward the prefix length.
        Integer.parseInt(prefix);
        // Only digits are allowed after the point, and an empty suffix also matches.
        if (!Pattern.compile("\\d*").matcher(suffix).matches()) {
            throw new IllegalArgumentException("Invalid decimal suffix: " + value);
        }
    }

    /**
     * Only DATE needs an exact length. CHAR and VARCHAR are measured whole; NUMBER and DECIMAL
     * only up to the first '.'.
     */
    private boolean hasValidLength(String value, Schema schema) {
        if (value == null || value.isEmpty()) {
            return true;
        }

        boolean result;
        switch (schema.dataType()) {
            case DATE:
                // For DATE, maxLength is an exact length, which is 8 for yyyyMMdd.
                result = value.length() == schema.maxLength();
                break;
            case CHAR:
            case VARCHAR:
                result = value.length() <= schema.maxLength();
                break;
            default:
                // A sign counts toward the limit, so "-123" is 4 characters and fails a NUMBER
                // column with maxLength 3.
                result = value.split("\\.")[0].length() <= schema.maxLength();
        }
        if (!result) {
            OutputHelper.debugLog("Value '" + value + "' for column " + schema.header() + " is too long. Max length: " + schema.maxLength());
        }
        return result;
    }

    /**
     * SPECIAL_CASE columns depend on the resolver's current row, so the result can differ for the
     * same value in different rows.
     */
    private boolean hasValidRequired(String value, Schema schema) {
        boolean result;
        switch (schema.required()) {
            case MANDATORY:
                result = value != null && !value.isEmpty();
                break;
            case OPTIONAL:
                result = true;
                break;
            case SPECIAL_CASE:
                result = resolver.hasValidRequired(value, schema);
                break;
            default:
                result = false;
        }

        if (!result) {
            OutputHelper.debugLog("Required value for column " + schema.header() + " is missing.");
        }
        return result;
    }

    private boolean hasValidValue(String value, Schema schema) {
        if (value == null || value.isEmpty()) {
            return true;
        }

        // Whether a value is in the range is decided entirely by ValueRange.contains.
        ValueRange allowedValues = schema.allowedValues();
        if (allowedValues == null) {
            return true;
        }

        boolean result = allowedValues.contains(value);

        if (!result) {
            OutputHelper.debugLog("Value '" + value + "' for column " + schema.header() + " is not allowed. Allowed values: " + allowedValues);
        }
        return result;
    }
}
