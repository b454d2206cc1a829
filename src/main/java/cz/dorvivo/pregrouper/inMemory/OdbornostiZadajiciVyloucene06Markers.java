/*
 * Keeps the set that loadSimpleSet returns for the given path and answers exists by plain
 * membership in it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class OdbornostiZadajiciVyloucene06Markers extends CsvDataSource {

	private final Set<String> odbZadajiciVyloucene06Markers;

	OdbornostiZadajiciVyloucene06Markers(String path) {
		odbZadajiciVyloucene06Markers = loadSimpleSet(path);
	}

	@Override
	public boolean exists(String value) {
		return odbZadajiciVyloucene06Markers.contains(value);
	}
}
