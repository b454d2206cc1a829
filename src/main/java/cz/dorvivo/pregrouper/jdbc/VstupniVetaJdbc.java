/*
 * Inserts string rows into the table from getVstupniVetaTable, passing every GrouperInputSchema
 * constant, in declaration order, to executeInsert as columns.
 */
package cz.dorvivo.pregrouper.jdbc;

import cz.dorvivo.pregrouper.process.fileSchema.enums.GrouperInputSchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;

import java.sql.Connection;
import java.util.List;

public class VstupniVetaJdbc extends BaseJdbc {

    public VstupniVetaJdbc(ProgramSettings settings) {
        super(settings.getVstupniVetaTable());
    }

    public void createBatch(Connection connection, List<String> values) {
        executeInsert(connection, List.of(GrouperInputSchema.values()), values);
    }

}
