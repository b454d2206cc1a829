/*
 * Runs one pregrouper pass: when the config asks for database input, tables are read into CSV
 * files first; PgpMaster then processes the CSVs; when database output is asked for, the resulting
 * CSVs are written back.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.args.ArgConfig;
import cz.dorvivo.pregrouper.readers.DatabaseReader;
import cz.dorvivo.pregrouper.readers.DatabaseWriter;

public class PgpMain implements Process {
    private final PgpMaster pgpMaster = new PgpMaster();
    private final DatabaseReader dbReader = new DatabaseReader();
    private final DatabaseWriter dbWriter = new DatabaseWriter();

    @Override
    public void execute(ArgConfig config) {
        if (config.isDatabaseInput()) {
            dbReader.readAllToCsv();
        }
        pgpMaster.startProcess(config);
        if (config.isDatabaseOutput()) {
            dbWriter.writeCsvsToDb();
        }
    }
}
