/*
 * Holds the user-facing error message templates as constants; the ones with placeholders follow
 * String.format syntax, so callers must supply one argument for each placeholder, in order.
 */
package cz.dorvivo.pregrouper.util;

public class Constants {
     public static final String ERR_ILLEGAL_SETTINGS_STRUCTURE =
            "Program settings at '%s' has illegal structure.";

    /**
     * The embedded newline splits this message over two output lines.
     */
    public static final String ERR_SETTINGS_NOT_FOUND =
            "Program settings at '%s' doesnt exist or cannot be accessed. \nLoading default setting file.";

    /**
     * %.1f%% prints one decimal place followed by a literal percent sign, so three numbers are
     * expected in this order: percent used, used MB and provided MB.
     */
    public static final String ERR_EXCEEDED_MAX_MEMORY_USAGE =
            "Maximum memory usage threshold exceeded. Currently using %.1f%% of provided memory [%.1fMB/%.1fMB] " +
            ". Increase provided memory for JVM in application startup command using -Xmx,-Xms arguments.";

    public static final String ERR_SQL_READ =
            "Reading from database failed.";

    public static final String ERR_SQL_WRITE =
            "Error when writting into the database.";

    public static final String ERR_SQL_CLEAR =
            "Error when cleaning output database table!";

    public static final String ERR_SQL_CONNECTION =
            "Connection to database at '%s' could not be established.";

    public static final String ERR_CREATE_TEMP_CSV =
            "Cant create temp file for database results.";

    public static final String ERR_INVALID_ARG =
            "Could not parse argument: '%s'.";
}
