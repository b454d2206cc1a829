/*
 * Keeps the set that loadSimpleSet builds from the given path and answers exists from it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class VzpJdgMarkers extends CsvDataSource {

    private final Set<String> vzpJdgMarkers;

    VzpJdgMarkers(String path) {
        this.vzpJdgMarkers = loadSimpleSet(path);
    }

    @Override
    public boolean exists(String value) {
        return vzpJdgMarkers.contains(value);
    }

}
