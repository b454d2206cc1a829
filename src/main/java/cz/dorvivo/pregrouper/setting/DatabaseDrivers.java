package cz.dorvivo.pregrouper.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * JDBC driver classes loaded before a database run, one driverClass element each.
 */
public class DatabaseDrivers {

    private List<String> driverClass = new ArrayList<>();

    public List<String> getDriverClass() {
        return driverClass;
    }
}
