/*
 * Loads the kod column of a CSV file into a set once, in the constructor, and answers membership
 * queries through exists. Read errors are rethrown unchecked, so a failing file stops
 * CsvDataSources.loadAllSources.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AnestezieMarkers extends CsvDataSource {
    private final Set<String> anestezieMarkers = new HashSet<>();

    AnestezieMarkers(String filePath){
        try (MappingIterator<Map<String, String>> iter = loadMap(filePath)) {
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();
                this.anestezieMarkers.add(row.get("kod"));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean exists(String value) {
        return anestezieMarkers.contains(value);
    }
}
