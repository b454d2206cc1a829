package cz.dorvivo.pregrouper.setting;

/**
 * Root of the program settings XML (settings/programSettings.xml). Every value is optional;
 * ProgramSettings supplies the defaults for the ones left out.
 */
public class Program {

    private String csvInputDoklady02;
    private String csvInputDoklady06;
    private String csvInputPolozky;
    private String csvOutput;
    private String tempFolder;
    private Integer evaluationBatchSize;
    private Integer evaluationWorkerCount;
    private String talendInput;
    private boolean debugModeEnabled;
    private boolean tempDb;
    /**
     * Never null, so the table getters of ProgramSettings fall back to their defaults when the
     * file has no database sections.
     */
    private DatabaseInput databaseInput = new DatabaseInput();
    private DatabaseOutput databaseOutput = new DatabaseOutput();
    private DatabaseDrivers databaseDrivers;

    public String getCsvInputDoklady02() {
        return csvInputDoklady02;
    }

    public void setCsvInputDoklady02(String csvInputDoklady02) {
        this.csvInputDoklady02 = csvInputDoklady02;
    }

    public String getCsvInputDoklady06() {
        return csvInputDoklady06;
    }

    public void setCsvInputDoklady06(String csvInputDoklady06) {
        this.csvInputDoklady06 = csvInputDoklady06;
    }

    public String getCsvInputPolozky() {
        return csvInputPolozky;
    }

    public void setCsvInputPolozky(String csvInputPolozky) {
        this.csvInputPolozky = csvInputPolozky;
    }

    public String getCsvOutput() {
        return csvOutput;
    }

    public void setCsvOutput(String csvOutput) {
        this.csvOutput = csvOutput;
    }

    public String getTempFolder() {
        return tempFolder;
    }

    public Integer getEvaluationBatchSize() {
        return evaluationBatchSize;
    }

    public Integer getEvaluationWorkerCount() {
        return evaluationWorkerCount;
    }

    public String getTalendInput() {
        return talendInput;
    }

    public boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    public boolean isTempDb() {
        return tempDb;
    }

    public DatabaseInput getDatabaseInput() {
        return databaseInput;
    }

    public DatabaseOutput getDatabaseOutput() {
        return databaseOutput;
    }

    public DatabaseDrivers getDatabaseDrivers() {
        return databaseDrivers;
    }
}
