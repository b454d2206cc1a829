/*
 * Keeps the set that loadSimpleSet returns for the path and answers exists by membership in it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class KritZupMarkers extends CsvDataSource {

	private final Set<String> kritZupMarkers;

	KritZupMarkers(String kritZupMarkersPath) {
		kritZupMarkers = loadSimpleSet(kritZupMarkersPath);
	}

	@Override
	public boolean exists(String value) {
		return kritZupMarkers.contains(value);
	}
}
