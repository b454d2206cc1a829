/*
 * Opens JDBC connections to the input and output databases described in the program settings. Both
 * creators pass their settings block to createNewConnection, which builds the user and password
 * properties, adds a cursor option for SQL Server or MySQL URLs, and asks DriverManager for the
 * connection. A failed connection is logged and turned into a ShutdownException that names the
 * URL. The caller owns the returned connection and must close it.
 */
package cz.dorvivo.pregrouper.readers;

import cz.dorvivo.pregrouper.exception.ShutdownException;
import cz.dorvivo.pregrouper.setting.DatabaseCredentials;
import cz.dorvivo.pregrouper.setting.DatabaseInput;
import cz.dorvivo.pregrouper.setting.DatabaseOutput;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.Constants;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DatabaseConnector {

    /**
     * Read once when the connector is constructed, so later changes to the settings source are not
     * seen by this instance.
     */
    private final ProgramSettings settings = Settings.getProgramSettings();

    /**
     * Creates input db connection.
     *
     * @return new db input connection.
     */
    protected Connection createInputConnection() {
        DatabaseInput db = settings.getDatabaseInput();
        return createNewConnection(db);
    }

    /**
     * Creates output db connection.
     *
     * @return new db output connection.
     */
    protected Connection createOutputConnection() {
        DatabaseOutput db = settings.getDatabaseOutput();
        return createNewConnection(db);
    }

    protected Connection createNewConnection(DatabaseCredentials db) {
        String databaseUrl = db.getDatabaseConnection();
        Properties props = new Properties();
        props.setProperty("user", db.getDatabaseUser());
        props.setProperty("password", db.getDatabasePassword());
        // These driver options make SQL Server and MySQL fetch rows through a server cursor
        // instead of loading a whole result set into memory, which the streaming reads depend on
        // for large tables.
        enableStreamingForSpecificVendors(databaseUrl, props);
        try {
            return DriverManager.getConnection(databaseUrl, props);
        } catch (SQLException ex) {
            OutputHelper.dualLog(ex.getMessage());
            throw new ShutdownException(String.format(Constants.ERR_SQL_CONNECTION, databaseUrl));
        }
    }

    private void enableStreamingForSpecificVendors(String dbConnectionUrl, Properties props) {
        // The check uses contains, so the prefix may appear anywhere in the URL; URLs for other
        // vendors get no extra property.
        if (dbConnectionUrl.contains("jdbc:sqlserver:")) {
            props.setProperty("selectMethod", "cursor");
        }else if (dbConnectionUrl.contains("jdbc:mysql:")) {
            props.setProperty("useCursorFetch", "true");
        }
    }
}
