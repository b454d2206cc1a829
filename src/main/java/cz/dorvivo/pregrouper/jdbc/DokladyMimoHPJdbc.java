/*
 * Inserts tab-separated lines as a single batch into the table named at construction, passing all
 * DokladyMimoHPSchema constants in declaration order as the column list.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.DokladyMimoHPSchema;

import java.sql.Connection;
import java.util.List;

public class DokladyMimoHPJdbc extends BaseJdbc {

    public DokladyMimoHPJdbc(String tableName) {
        super(tableName);
    }

    public void createBatch(Connection connection, List<String> values) {
        executeInsert(connection, List.of(DokladyMimoHPSchema.values()), values);
    }

}
