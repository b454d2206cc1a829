/*
 * Turns string rows into one InsertQuery per row for a fixed table, picks a date syntax from the
 * configured output connection URL, and adds the rendered statements to a JDBC Statement batch.
 * fillStatement and toString only read the queries collected so far, so createQueries must run
 * first; repeated calls append.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class InsertQueryBatch {

    private final List<InsertQuery> queries;
    private final ProgramSettings settings;
    private final String tableName;

    public InsertQueryBatch(ProgramSettings settings, String tableName) {
        this.queries = new ArrayList<>();
        // Rejected here because prepareForSpecificDbVendors dereferences settings for every row;
        // the message reads 'null'.
        if(settings == null) {
            throw new IllegalArgumentException("ProgramSettings parameter '" + settings + "' is invalid!");
        }
        this.settings = settings;
        this.tableName = tableName;
    }

    public Statement fillStatement(Statement statement) throws SQLException {
        for (InsertQuery query : queries) {
            // Only adds to the batch; executing it is left to whoever holds the statement.
            statement.addBatch(query.toString());
        }
        return statement;
    }

    public void createQueries(List<Schema> schemaColumns, List<List<String>> values) {
        for (List<String> columns : values) {
            InsertQuery query = new InsertQuery(tableName, schemaColumns);
            query.setValues(columns);
            prepareForSpecificDbVendors(query);
            queries.add(query);
        }
    }

    private void prepareForSpecificDbVendors(InsertQuery query) {
        // A plain substring test on the URL; any other URL keeps DEFAULT, so dates are inserted as
        // plain quoted text.
        if (settings.getDatabaseOutput().getDatabaseConnection().contains("jdbc:oracle:thin:@")) {
            query.setDbType(InsertQuery.DatabaseType.ORACLE);
        } else if (settings.getDatabaseOutput().getDatabaseConnection().contains("jdbc:informix-sqli:")) {
            query.setDbType(InsertQuery.DatabaseType.INFORMIX);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (InsertQuery query : queries) {
            sb.append(query);
            sb.append("\n");
        }
        return "InsertQueryBatch{\n" +
                sb +
                "}";
    }

}
