package cz.dorvivo.pregrouper.setting;

/**
 * Input database connection and its table names; a table left out keeps the default name.
 */
public class DatabaseInput extends DatabaseCredentials {

    private String doklady02Table;
    private String doklady06Table;
    private String polozkyTable;

    public String getDoklady02Table() {
        return doklady02Table;
    }

    public String getDoklady06Table() {
        return doklady06Table;
    }

    public String getPolozkyTable() {
        return polozkyTable;
    }
}
