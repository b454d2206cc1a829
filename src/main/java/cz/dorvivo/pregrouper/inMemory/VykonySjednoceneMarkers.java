/*
 * Wraps the set returned by the inherited loadSimpleSet for the given path and answers exists by
 * exact membership in it.
 */
package cz.dorvivo.pregrouper.inMemory;

import java.util.Set;

public class VykonySjednoceneMarkers extends CsvDataSource {

    private final Set<String> vykonySjednoceneMarkers;

    VykonySjednoceneMarkers(String vykonySjednocenePath) {
        this.vykonySjednoceneMarkers = loadSimpleSet(vykonySjednocenePath);
    }

    @Override
    public boolean exists(String value) {
        return vykonySjednoceneMarkers.contains(value);
    }

}
