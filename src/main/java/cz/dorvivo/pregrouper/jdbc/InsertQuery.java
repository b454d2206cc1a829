/*
 * Builds the text of one SQL INSERT for a single row: column names come from the schema headers,
 * and each value becomes a vendor date expression, a bare number, NULL or a quoted literal. The
 * constructor fixes the table, the headers and which positions hold dates. Values are rendered
 * lazily in toString through the inner Headers and Values classes, which call back into the outer
 * methods, so setValues and setDbType must run before toString.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InsertQuery {
    /**
     * Each constant holds a String.format pattern for a date value; the doubled %% in INFORMIX
     * become single %, giving TO_DATE('v','%Y%m%d') for value v.
     */
    public enum DatabaseType {
        ORACLE("TO_DATE('%s','yyyymmdd')"),
        INFORMIX("TO_DATE('%s','%%Y%%m%%d')"),

        DEFAULT("'%s'");

        private String dateFormat;

        DatabaseType(String dateFormat) {
            this.dateFormat = dateFormat;
        }

        public String getDateFormat() {
            return dateFormat;
        }
    }

    private static String INSERT = "INSERT INTO %s %s VALUES %s";

    private Headers headers;
    private Values values;
    private String targetTable;
    /**
     * Zero-based schema positions whose type is DATE; row values are matched by the same index, so
     * a row must list its values in schema order.
     */
    private Set<Integer> dateColumns;
    private DatabaseType dbType = DatabaseType.DEFAULT;

    InsertQuery(String targetTable, List<Schema> schemaColumns) {
        List<String> headers = schemaColumns.stream()
            .map(Schema::header)
            .collect(Collectors.toList());
        this.targetTable = targetTable;
        this.headers = new Headers(headers);
        setDateColumns(schemaColumns);
    }

    void setValues(List<String> row) {
        this.values = new Values(row);
    }

    private void setDateColumns(List<Schema> schemaColumns) {
        this.dateColumns = new HashSet<>();
        for (int i = 0; i < schemaColumns.size(); i++) {
            Schema schema = schemaColumns.get(i);
            if (schema.dataType() == DataType.DATE) {
                dateColumns.add(i);
            }
        }
    }

    private boolean isNumeric(String str) {
        // Matches 0, 0.5, 12 or -3.25, but not -0.5, 007, 1e5 or +4, so those are quoted instead.
        return str.matches("(0(\\.\\d+)?$)|-?[1-9]\\d*(\\.\\d+)?$");
    }
    

    public String arrayToValuesString(List<? extends Object> array, String quotation) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < array.size(); i++) {
            Object obj = array.get(i);
    
            // StringBuilder appends the four characters null for a null reference, so both cases
            // render as SQL NULL without quotes.
            if (obj == null || obj.equals("")) {
                sb.append((Object)null); // append null if object is null or empty string
            } else {
                // Checked before isNumeric, so a digit-only date value still goes through the date
                // pattern and is not emitted as a bare number.
                if (dateColumns.contains(i)) {
                    sb.append(String.format(this.dbType.getDateFormat(), obj.toString().replace("'", "''")));
                } else if (isNumeric(obj.toString())) {
                    sb.append(obj.toString());
                } else {
                    sb.append(quotation);
                    sb.append(obj.toString().replace(quotation, quotation + quotation));
                    sb.append(quotation);
                }
            }
    
            if (i < array.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private String arrayToValues(List<? extends Object> array, String quotation) {
        StringBuilder sb = new StringBuilder("(");

        sb.append(arrayToValuesString(array, quotation));

        sb.append(")");

        return sb.toString();
    }

    void setDbType(DatabaseType dbType) {
        this.dbType = dbType;
    }

    @Override
    public String toString() {
        // Example: table T, headers A and B, and row ["x","5"] give INSERT INTO T (A,B) VALUES
        // ('x',5); if setValues was never called, %s prints null.
        return String.format(INSERT, targetTable, headers, values);
    }

    private String arrayToString(List<?> array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            Object obj = array.get(i);
            sb.append(obj.toString());
            if (i < array.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private class Headers {
        List<String> headers;

        public Headers(List<String> headers) {
            this.headers = headers;
        }

        @Override
        public String toString() {
            return "(" + arrayToString(headers) + ")";
        }
    }

    private class Values {
        List<String> rowValues;

        public Values() {
            rowValues = new ArrayList<>();
        }

        public Values(List<String> valuesList) {
            this.rowValues = valuesList;
        }

        @Override
        public String toString() {
            return arrayToValues(rowValues, "'");
        }
    }
}
