/*
 * Loads the classpath resource app.properties once, when an instance is constructed, and answers
 * version lookups from the loaded entries; an I/O error while reading is rethrown as an unchecked
 * RuntimeException.
 */
package cz.dorvivo.pregrouper.util;

import cz.dorvivo.pregrouper.Main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApplicationProperties {
    private static final String VERSION_KEY = "app.version";

    private Properties props;

    public ApplicationProperties() {
        this.props = new Properties();

        try (final InputStream is = Main.class.getClassLoader().getResourceAsStream("app.properties")) {
            props.load(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getVersion() {
        // Properties.getProperty returns null when the file has no app.version entry.
        return props.getProperty(VERSION_KEY);
    }
}
