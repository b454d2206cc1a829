/*
 * Keeps the set that loadSimpleSet returns for the path and answers exists by membership in it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class KritDrgMarkers extends CsvDataSource {

	private final Set<String> kritDrgMarkers;

	KritDrgMarkers(String kritDrgMarkersPath) {
		kritDrgMarkers = loadSimpleSet(kritDrgMarkersPath);
	}

	@Override
	public boolean exists(String value) {
		return kritDrgMarkers.contains(value);
	}
}
