/*
 * Loads the kod column of a CSV file into a set when constructed and answers exists by membership;
 * read errors are rethrown unchecked.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DnyBriMarkers extends CsvDataSource {
    private final Set<String> briDnyMarkers = new HashSet<>();

    DnyBriMarkers(String filePath){
        try (MappingIterator<Map<String, String>> iter = loadMap(filePath)) {
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();
                this.briDnyMarkers.add(row.get("kod"));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean exists(String value) {
        // Exact, case-sensitive string match against the loaded codes.
        return briDnyMarkers.contains(value);
    }
}
