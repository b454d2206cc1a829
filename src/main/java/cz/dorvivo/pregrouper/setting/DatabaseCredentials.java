package cz.dorvivo.pregrouper.setting;

/**
 * JDBC url, user and password of one database connection.
 */
public class DatabaseCredentials {

    private String databaseConnection;
    private String databaseUser;
    private String databasePassword;

    public String getDatabaseConnection() {
        return databaseConnection;
    }

    public String getDatabaseUser() {
        return databaseUser;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }
}
