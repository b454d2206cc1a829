/*
 * Keeps a set of strings from loadSimpleSet and checks a three-character value by looking up its
 * middle character alone.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class OdbMarkers extends CsvDataSource {

	private final Set<String> odbMarkers;

	OdbMarkers(String path) {
		odbMarkers = loadSimpleSet(path);
	}

	public boolean isAllowed(String odb) {
		if (odb.length() != 3) {
			throw new IllegalArgumentException("Received invalid ODB value: '" + odb + "'");
		}

		// For "123" the lookup key is "2".
		return odbMarkers.contains(String.valueOf(odb.charAt(1)));
	}
}
