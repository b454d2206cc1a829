/*
 * Loads the "kod" column of a CSV file into an in-memory set once, at construction, so exists
 * answers membership questions without reading the file again.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PropustkyMarkers extends CsvDataSource {

    private final Set<String> propustkyMarkers;

    PropustkyMarkers(String filePath) {
        this.propustkyMarkers = new HashSet<>();
        // Duplicate codes collapse into one set entry, and a read failure aborts construction as
        // an unchecked exception.
        try (MappingIterator<Map<String, String>> iter = loadMap(filePath)) {
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();
                String code = row.get("kod");
                propustkyMarkers.add(code);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean exists(String value) {
        return propustkyMarkers.contains(value);
    }

}
