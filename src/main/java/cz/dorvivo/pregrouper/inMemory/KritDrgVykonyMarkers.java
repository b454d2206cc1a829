/*
 * Keeps the set that loadSimpleSet returns for the given path and answers exists by plain
 * membership in it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class KritDrgVykonyMarkers extends CsvDataSource {

	private final Set<String> kritDrgVykonyMarkers;

	KritDrgVykonyMarkers(String kritDrgVykonyMarkersPath) {
		kritDrgVykonyMarkers = loadSimpleSet(kritDrgVykonyMarkersPath);
	}

	@Override
	public boolean exists(String value) {
		return kritDrgVykonyMarkers.contains(value);
	}
}
