/*
 * Gives paged and streamed reads of the Doklady06 table named in the settings, turning rows into
 * tab-separated lines in Doklady06Schema order. The same queries can be restricted to one run id.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady06Schema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Stream;

public class Doklady06Jdbc extends BaseJdbc {

    /**
     * tableName comes from the superclass constructor, which runs before these initializers;
     * String.format fills the limit and offset, e.g. limit 200 and offset 400 select rows 401 to
     * 600 in ID_DOKLADU order.
     */
    private final String SELECT_ALL_QUERY = "SELECT * FROM " + this.tableName + " ORDER BY ID_DOKLADU LIMIT %s OFFSET %s";
    private final String SELECT_ALL_QUERY_STREAM = "SELECT * FROM " + this.tableName;

    private final String SELECT_BY_ID_QUERY =  "SELECT * FROM " + this.tableName + " WHERE RUN_ID IS NOT NULL AND CAST(RUN_ID AS CHAR(50)) = ?" + " ORDER BY ID_DOKLADU LIMIT %s OFFSET %s";
    /**
     * The stream variants have no ORDER BY or LIMIT; the run id is bound to the only '?' and
     * compared against RUN_ID cast to text.
     */
    private final String SELECT_BY_ID_QUERY_STREAM =  "SELECT * FROM " + this.tableName + " WHERE RUN_ID IS NOT NULL AND CAST(RUN_ID AS CHAR(50)) = ?";

    public Doklady06Jdbc(ProgramSettings settings) {
        super(settings.getDoklady06Table());
    }

    public List<String> findAll(Connection connection, Page page) {
        return executeSelect(connection, String.format(SELECT_ALL_QUERY, page.getLimit(), page.getOffset()), Doklady06Schema.class);
    }

    public Stream<String> findAllStream(Connection connection) {
        return executeSelectStream(connection, SELECT_ALL_QUERY_STREAM, Doklady06Schema.class);
    }

    public List<String> findAllByRunId(String runId, Connection connection, Page page) {
        return executeSelect(connection, String.format(SELECT_BY_ID_QUERY, page.getLimit(), page.getOffset()), Doklady06Schema.class, runId);
    }

    public Stream<String> findAllStreamByRunId(String runId, Connection connection) {
        return executeSelectStream(connection, SELECT_BY_ID_QUERY_STREAM, Doklady06Schema.class, runId);
    }

}
