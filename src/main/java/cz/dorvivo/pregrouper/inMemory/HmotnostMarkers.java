/*
 * Loads the CSV into a map from "kod" to a record of the integer columns min, max and hmotnost;
 * exists checks presence and getHmotnostRecord fetches the record, null if absent.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HmotnostMarkers extends CsvDataSource {

	private final HashMap<String, HmotnostRecord> hmotnostMarkers = new HashMap<>();

	HmotnostMarkers(String hmotnostMarkersPath) {
		try (MappingIterator<Map<String, String>> iter = loadMap(hmotnostMarkersPath)) {
			while (iter.hasNext()) {
				Map<String, String> row = iter.next();
				String code = row.get("kod");
				// Integer.parseInt throws NumberFormatException on blank or non-numeric cells,
				// which escapes the IOException handler; a later row with the same code replaces
				// the earlier one.
				HmotnostRecord record = new HmotnostRecord(code, Integer.parseInt(row.get("min")),
						Integer.parseInt(row.get("max")), Integer.parseInt(row.get("hmotnost")));
				hmotnostMarkers.put(code, record);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean exists(String value) {
		return hmotnostMarkers.containsKey(value);
	}

	public HmotnostRecord getHmotnostRecord(String code) {
		return hmotnostMarkers.get(code);
	}

}
