/*
 * Writes tab-separated lines into the table given at construction as one insert batch, with
 * columns taken from Vyrazene06Schema in declaration order.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Vyrazene06Schema;

import java.sql.Connection;
import java.util.List;

public class Doklady06VyrazeneJdbc extends BaseJdbc {

    public Doklady06VyrazeneJdbc(String tableName) {
        super(tableName);
    }

    public void createBatch(Connection connection, List<String> values) {
        executeInsert(connection, List.of(Vyrazene06Schema.values()), values);
    }

}
