/*
 * Keeps the set that loadSimpleSet returns for the path and answers exists by membership in it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class OdbValidationMarkers extends CsvDataSource {

	private final Set<String> odbValidationMarkers;

	OdbValidationMarkers(String path) {
		odbValidationMarkers = loadSimpleSet(path);
	}

	@Override
	public boolean exists(String value) {
		return odbValidationMarkers.contains(value);
	}
}
