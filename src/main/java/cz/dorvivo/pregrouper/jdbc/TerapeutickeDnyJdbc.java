/*
 * Inserts string rows into the table from getTerapeutickeDnyTable, handing every
 * TerapeutickeDnySchema constant, in declaration order, to executeInsert as the column list.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.TerapeutickeDnySchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;

import java.sql.Connection;
import java.util.List;

public class TerapeutickeDnyJdbc extends BaseJdbc {

    public TerapeutickeDnyJdbc(ProgramSettings settings) {
        super(settings.getTerapeutickeDnyTable());
    }

    public void createBatch(Connection connection, List<String> values) {
        executeInsert(connection, List.of(TerapeutickeDnySchema.values()), values);
    }

}
