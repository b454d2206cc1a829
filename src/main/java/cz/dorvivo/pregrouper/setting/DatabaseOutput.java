package cz.dorvivo.pregrouper.setting;

/**
 * Output database connection and its table names; a table left out keeps the default name.
 */
public class DatabaseOutput extends DatabaseCredentials {

    private String outputTable;
    private String terapeutickeDnyTable;
    private String vyrazene06DatumTable;
    private String vyrazene06ExtramuralniTable;
    private String vyrazene06IntramuralniTable;
    private String vyrazene06NejasneTable;
    private String dokladyPripaduTable;
    private String dokladyMimoHpTable;

    public String getOutputTable() {
        return outputTable;
    }

    public String getTerapeutickeDnyTable() {
        return terapeutickeDnyTable;
    }

    public String getVyrazene06DatumTable() {
        return vyrazene06DatumTable;
    }

    public String getVyrazene06ExtramuralniTable() {
        return vyrazene06ExtramuralniTable;
    }

    public String getVyrazene06IntramuralniTable() {
        return vyrazene06IntramuralniTable;
    }

    public String getVyrazene06NejasneTable() {
        return vyrazene06NejasneTable;
    }

    public String getDokladyPripaduTable() {
        return dokladyPripaduTable;
    }

    public String getDokladyMimoHpTable() {
        return dokladyMimoHpTable;
    }
}
