/*
 * Keeps the set that loadSimpleSet returns for the given path and answers exists by membership in
 * it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class OdbornostiDeliciMarkers extends CsvDataSource {

	private final Set<String> odbDeliciMarkers;

	OdbornostiDeliciMarkers(String odbDeliciPath) {
		odbDeliciMarkers = loadSimpleSet(odbDeliciPath);
	}

	@Override
	public boolean exists(String value) {
		return odbDeliciMarkers.contains(value);
	}
}
