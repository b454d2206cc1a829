/*
 * Turns the raw program arguments into an ArgConfig. processArguments joins the arguments with
 * spaces and cuts the result at every hyphen, so each piece holds one option name followed by its
 * values. Each piece is matched by prefix against the option names, and its values are stored in
 * the config that getConfig returns. Pieces matching no option name are ignored.
 */
package cz.dorvivo.pregrouper.args;

import cz.dorvivo.pregrouper.exception.ShutdownException;
import cz.dorvivo.pregrouper.util.Constants;
import cz.dorvivo.pregrouper.util.OutputHelper;

public class ArgEvaluator {


    public static final String HELP_ARG = "help";
    public static final String COMPARE_ARG = "compareOutput";
    public static final String CONFIG_FILE_ARG = "configFile";
    public static final String INPUT_ARG = "input";
    public static final String OUTPUT_ARG = "output";
    public static final String SERVICE_ARG = "service";
    public static final String DATABASE_ARG = "database";
    public static final String DOKLADY02_ARG = "doklady02";
    public static final String DOKLADY06_ARG = "doklady06";
    public static final String POLOZKY_ARG = "polozky";

    private ArgConfig config = new ArgConfig();

    public void processArguments(String[] args) {
        // Example: {"-input", "db", "-service", "9000"} joins to "-input db -service 9000" and
        // splits into "", "input db " and "service 9000", and the leading empty piece matches no
        // branch. Values therefore cannot contain hyphens, since each hyphen starts a new piece.
        String[] relatedArgs = String.join(" ", args).split("-");
        for (String relatedArg : relatedArgs) {

            if (relatedArg.startsWith(ArgEvaluator.SERVICE_ARG)) {
                config.setService(true);
                String[] serviceConfig = relatedArg.replace(ArgEvaluator.SERVICE_ARG, "").trim().split(" ");
                // A port is taken only when exactly one non-blank word follows: "service 9000 "
                // gives port 9000, while a bare "service" yields one empty word and leaves the
                // port null.
                if (serviceConfig.length == 1 && !serviceConfig[0].isBlank()) {
                    String port = serviceConfig[0];
                    try {
                        config.setServicePort(Integer.parseInt(port));
                    } catch (NumberFormatException ex) {
                        // The port stays null here, which later selects the default port.
                        OutputHelper.dualLog("Invalid port: '" + port + "', falling back to default port.");
                    }
                }
            } else if (relatedArg.startsWith(ArgEvaluator.INPUT_ARG)) {
                String type = relatedArg.replaceFirst(ArgEvaluator.INPUT_ARG, "").trim();
                // Only a value starting with database switches to database input; "input files" or
                // no value leaves it false.
                config.setDatabaseInput(type.startsWith(ArgEvaluator.DATABASE_ARG));
            } else if (relatedArg.startsWith(ArgEvaluator.OUTPUT_ARG)) {
                String[] outputArgs = relatedArg.replaceFirst(ArgEvaluator.OUTPUT_ARG, "").trim().split(" ");
                // Accepts a type and an optional path; "output database a b" has three words and
                // stops the program.
                if (outputArgs.length != 1 && outputArgs.length != 2) {
                    throw new ShutdownException(String.format(Constants.ERR_INVALID_ARG, relatedArg));
                }
                String type = outputArgs[0];
                config.setDatabaseOutput(type.equalsIgnoreCase(ArgEvaluator.DATABASE_ARG));
                if (outputArgs.length == 2) {
                    String path = outputArgs[1];
                    config.setVstupniVetaPath(path);
                }
            } else if (relatedArg.startsWith(ArgEvaluator.CONFIG_FILE_ARG)) {
                // The whole trimmed remainder becomes the path, so it may contain spaces.
                String configPath = relatedArg.replaceFirst(ArgEvaluator.CONFIG_FILE_ARG, "").trim();
                config.setConfigFilePath(configPath);
            } else if (relatedArg.startsWith(ArgEvaluator.DOKLADY02_ARG)) {
                String filePath = relatedArg.replaceFirst(ArgEvaluator.DOKLADY02_ARG, "").trim();
                config.setDoklady02Path(filePath);
            } else if (relatedArg.startsWith(ArgEvaluator.DOKLADY06_ARG)) {
                String filePath = relatedArg.replaceFirst(ArgEvaluator.DOKLADY06_ARG, "").trim();
                config.setDoklady06Path(filePath);
            } else if (relatedArg.startsWith(ArgEvaluator.POLOZKY_ARG)) {
                String filePath = relatedArg.replaceFirst(ArgEvaluator.POLOZKY_ARG, "").trim();
                config.setPolozkyPath(filePath);
            } else if (relatedArg.startsWith(ArgEvaluator.COMPARE_ARG)) {
                config.setCompareOutput(true);
                String[] compareFilepath = relatedArg.replaceFirst(ArgEvaluator.COMPARE_ARG, "").trim().split(" ");
                if (compareFilepath.length == 1 && !compareFilepath[0].isBlank()) {
                    config.setCompareFile(compareFilepath[0]);
                }
            }
        }
    }

    public ArgConfig getConfig() {
        return config;
    }
}
