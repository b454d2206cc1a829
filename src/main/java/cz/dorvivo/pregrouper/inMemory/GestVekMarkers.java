/*
 * Loads the CSV into a map from "kod" to a record of the integer columns min, max and
 * gestacni_stari; exists checks presence and getGestVekRecord fetches the record, null if absent.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GestVekMarkers extends CsvDataSource {

	private final HashMap<String, GestVekRecord> gestVekMarkers = new HashMap<>();

	GestVekMarkers(String gestVekMarkersPath) {
		try (MappingIterator<Map<String, String>> iter = loadMap(gestVekMarkersPath)) {
			while (iter.hasNext()) {
				Map<String, String> row = iter.next();
				String code = row.get("kod");
				// Integer.parseInt throws NumberFormatException on blank or non-numeric cells,
				// which escapes the IOException handler; a later row with the same code replaces
				// the earlier one.
				GestVekRecord record = new GestVekRecord(code, Integer.parseInt(row.get("min")),
						Integer.parseInt(row.get("max")), Integer.parseInt(row.get("gestacni_stari")));
				gestVekMarkers.put(code, record);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean exists(String value) {
		return gestVekMarkers.containsKey(value);
	}

	public GestVekRecord getGestVekRecord(String code) {
		return gestVekMarkers.get(code);
	}

}
