/*
 * Runs the program from start to end: it starts memory monitoring, parses the command-line
 * arguments into an ArgConfig, loads program settings and then every CSV code list, and finally
 * runs either the batch process or, with the service option, the HTTP service process. A
 * ShutdownException from the process is logged and ends the program with exit status 1, while a
 * normal return logs the elapsed milliseconds and exits with status 0.
 */
package cz.dorvivo.pregrouper;

import cz.dorvivo.pregrouper.args.ArgConfig;
import cz.dorvivo.pregrouper.args.ArgEvaluator;
import cz.dorvivo.pregrouper.exception.ShutdownException;
import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.PgpMain;
import cz.dorvivo.pregrouper.process.PgpServiceMain;
import cz.dorvivo.pregrouper.process.Process;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.FilesCache;
import cz.dorvivo.pregrouper.util.JvmMonitor;
import cz.dorvivo.pregrouper.util.OutputHelper;

public class Main {

    public static void main(String[] args) {
        long now = System.currentTimeMillis();
        JvmMonitor jvmMonitor = new JvmMonitor();
        jvmMonitor.registerForMemUsageChanges();
        // Registered first so that the JVM removes cached files when either System.exit call below
        // ends the program.
        Runtime.getRuntime().addShutdownHook(new Thread(FilesCache::removeAllCachedFiles));

        ArgEvaluator argEvaluator = new ArgEvaluator();
        argEvaluator.processArguments(args);

        ArgConfig config = argEvaluator.getConfig();

        Settings.loadProgramSetting(config);

        OutputHelper.setDebugMode(Settings.getProgramSettings().isDebugModeEnabled());

        CsvDataSources.loadAllSources();

        Process process = new PgpMain();
        if (config.isService()) {
            process = new PgpServiceMain();
        }
        try {
            process.execute(config);
        } catch (ShutdownException ex) {
            OutputHelper.dualLog(ex.getMessage());
            OutputHelper.dualLog("Program will shutdown.");
            System.exit(1);
        } finally {
            jvmMonitor.close();
        }

        long runtime = System.currentTimeMillis() - now;
        OutputHelper.dualLog("Program finished in " + runtime + "ms.");
        OutputHelper.dualLog("Program will shutdown.");
        System.exit(0);
    }
}
