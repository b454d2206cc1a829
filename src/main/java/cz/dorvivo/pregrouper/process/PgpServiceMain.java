/*
 * Runs as a service: execute starts an HTTP server with processCaseId as its handler. Each run id
 * it receives goes through a database read, the PgpMaster pipeline and a database write, in that
 * order.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.args.ArgConfig;
import cz.dorvivo.pregrouper.http.PregrouperHttpServer;
import cz.dorvivo.pregrouper.readers.DatabaseReader;
import cz.dorvivo.pregrouper.readers.DatabaseWriter;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;

import static cz.dorvivo.pregrouper.util.OutputHelper.dualLog;

public class PgpServiceMain implements Process {

    private ProgramSettings settings = Settings.getProgramSettings();

    private final PgpMaster pgpMaster;
    private final DatabaseReader dbReader;
    private final DatabaseWriter dbWriter;

    public PgpServiceMain() {
        this.pgpMaster = new PgpMaster();
        this.dbReader = new DatabaseReader();
        this.dbWriter = new DatabaseWriter();
    }

    @Override
    public void execute(ArgConfig config) {
        var server = new PregrouperHttpServer();
        server.start(config, this::processCaseId);
    }

    public void processCaseId(String runId) {
        dualLog("Processing run id '" + runId + "'");

        // The id must parse as a long; otherwise NumberFormatException is thrown before any work
        // starts.
        settings.setRunId(Long.parseLong(runId));

        dbReader.readIdToCsv(runId);

        // PgpMaster gets a fresh ArgConfig, not the server's config.
        pgpMaster.startProcess(new ArgConfig());

        dbWriter.writeCsvsToDb();
    }
}
