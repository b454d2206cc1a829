/*
 * Reads the "kod" column of the CSV file into a hash set once, at construction, so exists is a
 * plain set lookup; repeated codes collapse into one entry.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DnyHrdMarkers extends CsvDataSource {

	private final Set<String> hrdDnyMarkers = new HashSet<>();

	DnyHrdMarkers(String filePath) {
		try (MappingIterator<Map<String, String>> iter = loadMap(filePath)) {
			while (iter.hasNext()) {
				Map<String, String> row = iter.next();
				hrdDnyMarkers.add(row.get("kod"));
			}
		} catch (IOException e) {
			// Read failures become unchecked, so a bad path makes construction fail outright.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean exists(String value) {
		return hrdDnyMarkers.contains(value);
	}
}
