/*
 * Reads rows of the configured polozky table as PolozkySchema records, either one ordered page at
 * a time or as a stream, optionally restricted to one run id. The SQL is fixed text filled in by
 * String.format, with the run id quote-escaped first.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Stream;

public class PolozkyJdbc extends BaseJdbc {

    /**
     * Built in a field initializer, which runs after the super constructor, so tableName is read
     * after super(...) returns; the format arguments are limit then offset, the order findAll
     * passes them.
     */
    private final String SELECT_ALL_QUERY = "SELECT * FROM " + tableName + " ORDER BY ID_DOKLADU LIMIT %s OFFSET %s";
    private final String SELECT_ALL_QUERY_STREAM = "SELECT * FROM " + tableName;
    /**
     * RUN_ID is cast to CHAR(50) and compared as text, so the run id is matched as a string
     * literal; a null runId is formatted as the text null.
     */
    private final String SELECT_BY_ID_QUERY = "SELECT * FROM " + tableName + " WHERE RUN_ID IS NOT NULL AND CAST(RUN_ID AS CHAR(50)) = '%s' ORDER BY ID_DOKLADU LIMIT %s OFFSET %s";
    private final String SELECT_BY_ID_QUERY_STREAM = "SELECT * FROM " + tableName + " WHERE RUN_ID IS NOT NULL AND CAST(RUN_ID AS CHAR(50)) = '%s'";

    public PolozkyJdbc(ProgramSettings settings) {
        super(settings.getPolozkyTable());
    }

    public List<String> findAll(Connection connection, Page page) {
        return executeSelect(connection, String.format(SELECT_ALL_QUERY, page.getLimit(), page.getOffset()), PolozkySchema.class);
    }

    public Stream<String> findAllStream(Connection connection) {
        return executeSelectStream(connection, SELECT_ALL_QUERY_STREAM, PolozkySchema.class);
    }

    public List<String> findAllByRunId(String runId, Connection connection, Page page) {
        return executeSelect(connection, String.format(SELECT_BY_ID_QUERY, escapeQuotes(runId), page.getLimit(), page.getOffset()), PolozkySchema.class);
    }

    public Stream<String> findAllStreamByRunId(String runId, Connection connection) {
        return executeSelectStream(connection, String.format(SELECT_BY_ID_QUERY_STREAM, escapeQuotes(runId)), PolozkySchema.class);
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
