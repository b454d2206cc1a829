package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class PrijetiUkonceniSource extends CsvDataSource {

    private final Map<PriUkonTyp, Map<String, Integer>> priorities;

    PrijetiUkonceniSource(String prijetiUkonceniPath) {
        this.priorities = new HashMap<>();
        try (MappingIterator<Map<String, String>> iter = loadMap(prijetiUkonceniPath, Charset.forName("windows-1250"))) {
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();
                PriUkonTyp type = PriUkonTyp.from(row.get("typ"));
                int ordering = Integer.parseInt(row.get("poradi"));
                String code = row.get("kod");

                // A type seen for the first time gets a new map here, which the put below stores.
                // Within one type a repeated code keeps the ordering from its last row.
                Map<String, Integer> typePriority = priorities.getOrDefault(type, new HashMap<>());
                typePriority.put(code, ordering);

                priorities.put(type, typePriority);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The type must have had at least one row in the file, or priorities.get yields null. An
     * unknown code within a known type returns null.
     */
    public Integer getPriority(PriUkonTyp type, String code) {
        return priorities.get(type).get(code);
    }

}
