/*
 * Reads a CSV of codes with "min", "max" and "hodnota_upv" values into a map keyed by code, so
 * callers can check a code with exists and then fetch its whole record with getUpvRecord.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpvMarkers extends CsvDataSource {

    private final HashMap<String, UpvRecord> upvMarkers;

    UpvMarkers(String upvMarkersPath) {
        this.upvMarkers = new HashMap<>();
        try (MappingIterator<Map<String, String>> iter = loadMap(upvMarkersPath)) {
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();
                String code = row.get("kod");
                // Each numeric column goes through Integer.parseInt, so an empty or non-numeric
                // cell fails the whole load; a repeated code keeps its last row.
                UpvRecord record = new UpvRecord(
                        code,
                        Integer.parseInt(row.get("min")),
                        Integer.parseInt(row.get("max")),
                        Integer.parseInt(row.get("hodnota_upv")));
                upvMarkers.put(code, record);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean exists(String value) {
        return upvMarkers.containsKey(value);
    }

    public UpvRecord getUpvRecord(String code) {
        return upvMarkers.get(code);
    }

}
