/*
 * Reads database tables into tab-separated text lines and writes such lines back as batched
 * inserts, with an enum per table fixing the set and order of columns. executeSelect loads a whole
 * result into a list, while executeSelectStream yields lines lazily. Both emit a header line of
 * the enum constant names first, then one line per row built by readRow and
 * convertColumnValueToString. executeInsert splits lines back into fields and hands them to
 * InsertQueryBatch for the table named at construction.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.exception.ShutdownException;
import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.Constants;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class BaseJdbc {

    /**
     * Settings are read once per instance; they decide the Oracle session change and are passed to
     * every insert batch.
     */
    private ProgramSettings settings = Settings.getProgramSettings();
    /**
     * Target of executeInsert and the table that subclasses build their queries on.
     */
    protected String tableName;


    BaseJdbc(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The enum's constant order defines the output column order; SQL errors are logged and turned
     * into a ShutdownException.
     */
    protected <T extends Enum<T>> List<String> executeSelect(Connection connection, String query, Class<T> enumSchema, String... params) {
        List<T> enumValues = EnumSet.allOf(enumSchema)
                .stream()
                .sorted(Comparator.comparing(Enum::ordinal))
                .toList();
        // Statement and result set are closed also when reading fails.
        try (PreparedStatement prepareStatement = connection.prepareStatement(query)) {
            bindParams(prepareStatement, params);
            try (ResultSet rs = prepareStatement.executeQuery()) {
                return resultSetToString(rs, enumValues);
            }
        } catch (SQLException ex) {
            OutputHelper.dualLog(ex.getMessage());
            throw new ShutdownException(Constants.ERR_SQL_READ);
        }
    }

    /**
     * Returns a stream whose first element is the header line and whose later elements are rows
     * fetched 10000 at a time; the caller has to close the stream, for example with
     * try-with-resources, to release the statement and result set.
     */
    protected <T extends Enum<T>> Stream<String> executeSelectStream(Connection connection, String query, Class<T> enumSchema, String... params) {
        List<T> enumValues = EnumSet.allOf(enumSchema)
                .stream()
                .sorted(Comparator.comparing(Enum::ordinal))
                .toList();
        Map<String, T> enumValuesMap = enumValues.stream()
                .collect(Collectors.toMap(Enum::name, e -> e));

        try {
            // A forward-only, read-only cursor with a fetch size lets drivers that support it pull
            // rows in chunks rather than loading the whole table.
            PreparedStatement prepareStatement = connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Autocommit is switched off on the caller's connection and is not switched back here,
            // so later work on that connection runs inside a transaction.
            connection.setAutoCommit(false);
            prepareStatement.setFetchSize(10000);
            bindParams(prepareStatement, params);
            ResultSet rs = prepareStatement.executeQuery();
            // Rows are read lazily as the stream is consumed, so the statement and result set must
            // stay open until then; closing the stream closes them.
            return StreamSupport.stream(new Spliterators.AbstractSpliterator<String>(10000, Spliterator.ORDERED) {
                    // The first tryAdvance call yields the header before any row is read, so an
                    // empty result still produces one line.
                    private boolean isFirstRow = true;
                    @Override
                    public boolean tryAdvance(Consumer<? super String> action) {
                        try {
                            if (isFirstRow) {
                                List<String> headersFromResultSet = readHeadersFromSchemaValues(enumValues);
                                action.accept(listToString(headersFromResultSet));
                                isFirstRow = false;
                                return true;
                            }

                            // Each call reads at most one row; returning false once rs.next is
                            // exhausted ends the stream.
                            if (rs.next()) {
                                action.accept(listToString(readRow(rs, rs.getMetaData(), enumValuesMap)));
                                return true;
                            } else {
                                return false;
                            }
                        } catch (SQLException ex) {
                            OutputHelper.dualLog(ex.getMessage());
                            throw new ShutdownException(Constants.ERR_SQL_READ);
                        }
                    }
                }, false).onClose(() -> {
                    // Errors while closing are logged and not rethrown.
                    try {
                        rs.close();
                        prepareStatement.close();
                    } catch (SQLException ex) {
                        OutputHelper.dualLog(ex.getMessage());
                    }
                });
        } catch (SQLException ex) {
            OutputHelper.dualLog(ex.getMessage());
            throw new ShutdownException(Constants.ERR_SQL_READ);
        }
    }

    // binds the values for the '?' placeholders of the query in order
    private void bindParams(PreparedStatement prepareStatement, String... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            prepareStatement.setString(i + 1, params[i]);
        }
    }

    /**
     * Inserts tab-separated lines as one batch; each line is split into fields and handed with
     * schemaColumns to InsertQueryBatch.
     */
    protected void executeInsert(Connection connection, List<Schema> schemaColumns, List<String> values) {
        // An empty list returns before any session change or statement is created.
        if (values.isEmpty()) {
            return;
        }
        try {
            prepareForSpecificVendors(connection);
            InsertQueryBatch batch = new InsertQueryBatch(settings, tableName);
            batch.createQueries(schemaColumns, values.stream()
                    .map(this::stringToList)
                    .collect(Collectors.toList()));
            // The statement is closed also when the batch fails.
            try (Statement statement = batch.fillStatement(connection.createStatement())) {
                statement.executeBatch();
            }
        } catch (SQLException ex) {
            OutputHelper.dualLog("Could not write to '" + tableName + "' table: " + ex.getMessage());
            throw new ShutdownException(Constants.ERR_SQL_WRITE);
        }

    }

    /**
     * Only when the configured connection URL contains "jdbc:oracle:thin" is the session set to
     * use '.' as decimal separator and ',' as group separator, so numbers written with a dot are
     * read correctly.
     */
    private void prepareForSpecificVendors(Connection connection) throws SQLException {
        if(settings.getDatabaseOutput().getDatabaseConnection().contains("jdbc:oracle:thin")) {
            PreparedStatement prepareStatement = connection.prepareStatement("ALTER SESSION SET NLS_NUMERIC_CHARACTERS = '.,'");
            prepareStatement.execute();
            prepareStatement.close();
        }
    }

    private <T extends Enum<T>> List<String> readHeadersFromSchemaValues(List<T> enumValues) {
        return enumValues.stream()
                .map(Enum::name)
                .collect(Collectors.toList());
    }

    /**
     * Builds the full in-memory result with the header line first, then every row; for example two
     * rows give a three-element list.
     */
    protected <T extends Enum<T>> List<String> resultSetToString(ResultSet rs, List<T> enumValues) throws SQLException {

        try {
            Map<String, T> enumValuesMap = enumValues.stream()
                    .collect(Collectors.toMap(Enum::name, e -> e));
            List<String> headersFromResultSet = readHeadersFromSchemaValues(enumValues);
            String headerRow = listToString(headersFromResultSet);
            ResultSetMetaData rsmd = rs.getMetaData();
            List<String> rows = new ArrayList<>();
            rows.add(headerRow);
            while (rs.next()) {
                rows.add(listToString(readRow(rs, rsmd, enumValuesMap)));
            }
            return rows;
        } catch(SQLException ex) {
            OutputHelper.dualLog(ex.getMessage());
            throw new ShutdownException(Constants.ERR_SQL_READ);
        }
    }

    /**
     * Places each value at its enum ordinal, so the output follows schema order whatever order the
     * query returns its columns in.
     */
    private <T extends Enum<T>> List<String> readRow(ResultSet rs, ResultSetMetaData rsmd, Map<String, T> enumValues) throws SQLException {
        int columnCount = rsmd.getColumnCount();
        String[] relevantRowColumns = new String[enumValues.size()];

        for (int i = 1; i <= columnCount; i++) {
            // Names are upper-cased before lookup, so lower-case column labels still match the
            // constant names.
            String columnName = rsmd.getColumnName(i).toUpperCase();
            T relatedSchema = enumValues.get(columnName);
            // RUN_ID is never copied into the row, even when the schema declares it.
            if (relatedSchema != null && !columnName.equalsIgnoreCase("RUN_ID")) {
                relevantRowColumns[relatedSchema.ordinal()] = convertColumnValueToString(rs, rsmd, i);
            }
        }

        // Schema columns with no matching result column, and RUN_ID, are dropped rather than kept
        // as empty fields, while SQL NULL values arrive as empty strings and are kept.
        return Arrays.stream(relevantRowColumns)
                .filter(Objects::nonNull)
                .toList();
    }

    private String convertColumnValueToString(ResultSet rs, ResultSetMetaData rsmd, int columnIndex) throws SQLException {
        int type = rsmd.getColumnType(columnIndex);
        String colVal;
        switch (type) {
            // TIMESTAMP is read through getDate, so only the date part reaches the output.
            case Types.TIMESTAMP:
            case Types.DATE:
                colVal = convertToString(rs.getDate(columnIndex));
                break;
            // Only NUMERIC gets decimal formatting; DECIMAL, INTEGER and other types fall through
            // to getString.
            case Types.NUMERIC:
                colVal = convertToString(rs.getBigDecimal(columnIndex));
                break;
            default:
                colVal = rs.getString(columnIndex);
                break;
        }

        return colVal == null ? "" : colVal;
    }

    private String convertToString(Date value) {
        // Formats as eight digits, year then month then day, with no separators.
        return value == null ? null : value.toLocalDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    private String convertToString(BigDecimal value) {
        // At most three decimals, trailing zeros dropped and no grouping: 12.50 gives "12.5",
        // 1234.5678 gives "1234.568" and 7.000 gives "7".
        DecimalFormat df = new DecimalFormat("0.###");
        // Locale.ROOT fixes '.' as the decimal separator regardless of the JVM's default locale.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        return value == null ? null : df.format(value);
    }

    private String listToString(List<String> columns) {
        return String.join("\t", columns);
    }

    private List<String> stringToList(String row) {
        // The -1 limit keeps trailing empty fields, so "a\t\t" splits into three fields, matching
        // what listToString produced.
        return Arrays.stream(row.split("\t", -1)).collect(Collectors.toList());
    }

}
