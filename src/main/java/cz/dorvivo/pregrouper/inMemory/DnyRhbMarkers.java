/*
 * Loads the CSV into a map from "kod" to a record of that code and its "cas" value; exists checks
 * presence and get returns the record, or null for an unknown code.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DnyRhbMarkers extends CsvDataSource {

	private final HashMap<String, DnyRhbRecord> rhbDnyMarkers = new HashMap<>();

	DnyRhbMarkers(String filePath) {
		try (MappingIterator<Map<String, String>> iter = loadMap(filePath)) {
			while (iter.hasNext()) {
				Map<String, String> row = iter.next();
				String code = row.get("kod");
				// Short.parseShort throws NumberFormatException for non-numeric or out-of-range
				// text such as "40000", and the IOException handler does not catch it.
				short time = Short.parseShort(row.get("cas"));
				// A repeated code overwrites the earlier record.
				rhbDnyMarkers.put(code, new DnyRhbRecord(code, time));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean exists(String value) {
		return rhbDnyMarkers.containsKey(value);
	}

	public DnyRhbRecord get(String key) {
		return rhbDnyMarkers.get(key);
	}
}
