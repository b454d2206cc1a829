/*
 * Keeps the set that loadSimpleSet returns for the given path and answers exists by membership in
 * it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class OdbornostiVyloucene06Markers extends CsvDataSource {

	private final Set<String> odbVyloucene06Markers;

	OdbornostiVyloucene06Markers(String path) {
		odbVyloucene06Markers = loadSimpleSet(path);
	}

	@Override
	public boolean exists(String value) {
		return odbVyloucene06Markers.contains(value);
	}
}
