package cz.dorvivo.pregrouper.setting;

import cz.dorvivo.pregrouper.args.ArgConfig;
import cz.dorvivo.pregrouper.util.Constants;
import cz.dorvivo.pregrouper.util.JacksonUtil;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Wrapper class for all types of settings needed during the runtime
 */
public class Settings {

    private static final String DEFAULT_PROGRAM_SETTING_DIR = "settings/";
    private static final String DEFAULT_PROGRAM_SETTING = DEFAULT_PROGRAM_SETTING_DIR + "programSettings.xml";
    /**
     * A single settings instance is shared by the whole process. It is null until one of the
     * loadProgramSetting methods runs, and each load replaces it.
     */
    private static ProgramSettings programSettings;

    /**
     * Load programSettings.xml from the default settings folder
     */
    public static void loadProgramSetting() {
        loadProgramSetting(DEFAULT_PROGRAM_SETTING);
    }

    /**
     * Load programSettings.xml from path specified by user in args
     *
     * @param config - arg configuration fetched from program args
     */
    public static void loadProgramSetting(ArgConfig config) {
        // No config path means the default file. A path that does not exist falls back to the
        // default file with a logged message rather than stopping.
        if (config.getConfigFilePath() == null) {
            loadProgramSetting();
        } else if (!new File(config.getConfigFilePath()).exists()) {
            OutputHelper.dualLog(String.format(Constants.ERR_SETTINGS_NOT_FOUND, config.getConfigFilePath()));
            loadProgramSetting();
        } else {
            loadProgramSetting(config.getConfigFilePath());
        }
        // initialize database drivers only if DB input or output is required
        if (config.isDatabaseInput() || config.isDatabaseOutput()) {
            registerDatabaseDrivers();
        }
        // Overrides are applied after ProgramSettings is built. They only reach the getters that
        // read base on each call, such as the input and output CSV paths, and not the temp paths
        // fixed in the constructor.
        overrideInputSettings(config);
    }

    /**
     * Obtain program settings defined in programSettings.xml
     *
     * @param settingPath absolute|relative path to the final destination of programSettings.xml
     */
    private static void loadProgramSetting(String settingPath) {
        File setting = new File(settingPath);
        // A missing file is not fatal. The program runs with an empty Program, so every value
        // comes from the defaults in ProgramSettings.
        if (!setting.exists()) {
            OutputHelper.dualLog(String.format(Constants.ERR_SETTINGS_NOT_FOUND, settingPath));
            programSettings = new ProgramSettings(new Program());
            return;
        }
        Program programSettingXML = null;
        // parse file to object
        try {
            programSettingXML = JacksonUtil.mapper().readValue(setting, Program.class);
        } catch (IOException ex) {
            OutputHelper.dualLog(String.format(Constants.ERR_ILLEGAL_SETTINGS_STRUCTURE, settingPath));
            // A file that exists but cannot be parsed stops the process, unlike a missing file,
            // which falls back to defaults.
            System.exit(-1);
        }
        programSettings = new ProgramSettings(programSettingXML);
    }

    /**
     * Load from Program object
     * @param programSettingXML specified Program class
     */
    public static void loadProgramSetting(Program programSettingXML) {
        programSettings = new ProgramSettings(programSettingXML);
    }

    public static ProgramSettings getProgramSettings() {
        // Fails fast instead of returning null, so callers do not have to check for null.
        if (programSettings == null) {
            throw new IllegalStateException("Cannot fetch the program settings before loading it first!");
        }
        return programSettings;
    }


    /**
     * Load defined database drivers
     */
    private static void registerDatabaseDrivers() {
        try {
            // Loading each class runs its static initializer, which is how older JDBC drivers
            // register themselves with DriverManager. An empty list registers nothing.
            List<String> databaseDrivers = programSettings.getDatabaseDrivers().getDriverClass();
            for (String databaseDriver : databaseDrivers) {
                Class.forName(databaseDriver);

            }
        } catch (ClassNotFoundException ex) {
            System.err.println("Failed to load database driver.");
            System.err.println(ex.getMessage());
            // The first class that cannot be found stops the process. On POSIX systems the visible
            // exit status is 500 mod 256 = 244.
            System.exit(500);
        }
    }

    /**
     * Override the settings specified in programSettings.xml based on settings from program args
     *
     * @param config - arg configuration fetched from program args
     */
    private static void overrideInputSettings(ArgConfig config) {
        // This mutates the Program held by the current settings in place. Only arguments that were
        // actually given (non-null) replace values from the file.
        Program base = programSettings.getBase();
        if (config.getDoklady02Path() != null) {
            base.setCsvInputDoklady02(config.getDoklady02Path());
        }
        if (config.getDoklady06Path() != null) {
            base.setCsvInputDoklady06(config.getDoklady06Path());
        }
        if (config.getPolozkyPath() != null) {
            base.setCsvInputPolozky(config.getPolozkyPath());
        }
        if (config.getVstupniVetaPath() != null) {
            base.setCsvOutput(config.getVstupniVetaPath());
        }
    }

}
