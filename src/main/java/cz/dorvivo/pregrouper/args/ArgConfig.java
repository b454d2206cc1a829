/*
 * Mutable holder for the options read from the command line: ArgEvaluator fills it and Main passes
 * it to the chosen process, and the HTTP server reads the port from it. Flags start false and
 * every path and the port start null, so null means the option was absent.
 */
package cz.dorvivo.pregrouper.args;

public class ArgConfig {
    /**
     * True when the text after -input starts with database; any other text keeps file input.
     */
    private boolean isDatabaseInput = false;
    /**
     * True only when the first word after -output equals database, ignoring case.
     */
    private boolean isDatabaseOutput = false;
    private boolean isService = false;
    /**
     * Set by -compareOutput even when no file name follows, in which case compareFile stays null.
     */
    private boolean compareOutput = false;
    private String compareFile = null;
    private String configFilePath = null;
    private String doklady02Path = null;
    private String doklady06Path = null;
    private String polozkyPath = null;
    /**
     * Filled from the optional second word of the -output option.
     */
    private String vstupniVetaPath = null;
    /**
     * Boxed so that null can mark a missing or unparsable port; PregrouperHttpServer then uses its
     * default of 8888.
     */
    private Integer servicePort;

    public boolean isDatabaseInput() {
        return isDatabaseInput;
    }

    public void setDatabaseInput(boolean databaseInput) {
        isDatabaseInput = databaseInput;
    }

    public boolean isDatabaseOutput() {
        return isDatabaseOutput;
    }

    public void setDatabaseOutput(boolean databaseOutput) {
        isDatabaseOutput = databaseOutput;
    }

    public boolean isService() {
        return isService;
    }

    public void setService(boolean service) {
        isService = service;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public Integer getServicePort() {
        return servicePort;
    }

    public void setServicePort(Integer servicePort) {
        this.servicePort = servicePort;
    }

    public boolean isCompareOutput() {
        return compareOutput;
    }

    public void setCompareOutput(boolean compareOutput) {
        this.compareOutput = compareOutput;
    }

    public String getCompareFile() {
        return compareFile;
    }

    public void setCompareFile(String compareFile) {
        this.compareFile = compareFile;
    }

    public String getDoklady02Path() {
        return doklady02Path;
    }

    public void setDoklady02Path(String doklady02Path) {
        this.doklady02Path = doklady02Path;
    }

    public String getDoklady06Path() {
        return doklady06Path;
    }

    public void setDoklady06Path(String doklady06Path) {
        this.doklady06Path = doklady06Path;
    }

    public String getPolozkyPath() {
        return polozkyPath;
    }

    public void setPolozkyPath(String polozkyPath) {
        this.polozkyPath = polozkyPath;
    }

    public String getVstupniVetaPath() {
        return vstupniVetaPath;
    }

    public void setVstupniVetaPath(String vstupniVetaPath) {
        this.vstupniVetaPath = vstupniVetaPath;
    }
}
