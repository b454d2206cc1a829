/*
 * Holds one RandomAccessPolozky, and prepareRaf must run before lookups or close. Gathers the
 * polozky of a set of id_dokladu into one list, in the set's iteration order.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import java.util.List;
import java.util.Set;

public class ShardManager {
    private RandomAccessPolozky raf;

    public void prepareRaf() {
        raf = new RandomAccessPolozky();
        raf.loadSortedPolozkyFile();
    }

    public void close() {
        raf.close();
    }

    public List<String> getPolozkyByIdDokladu(Set<String> idDokladuSet) {
       return idDokladuSet.stream()
               .flatMap(idDokladu -> raf.getPolozky(idDokladu).stream())
               .toList();
    }
}
