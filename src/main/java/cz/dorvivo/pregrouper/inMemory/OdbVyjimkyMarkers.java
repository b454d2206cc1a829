/*
 * Keeps the set that loadSimpleSet returns for the path and answers exists by membership in it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class OdbVyjimkyMarkers extends CsvDataSource {

	private final Set<String> odbVyjimkyMarkers;

	OdbVyjimkyMarkers(String path) {
		odbVyjimkyMarkers = loadSimpleSet(path);
	}

	@Override
	public boolean exists(String value) {
		return odbVyjimkyMarkers.contains(value);
	}
}
