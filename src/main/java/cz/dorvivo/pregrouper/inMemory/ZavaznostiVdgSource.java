/*
 * Loads a windows-1250 encoded CSV into a list of records plus a map from code to list position;
 * findByCode resolves a code through that map without scanning the list and returns null for
 * unknown codes.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZavaznostiVdgSource extends CsvDataSource {

    private final Map<String, Map<String,Short>> groupedDiagSeverities;
    private final ArrayList<ZavaznostiVdgRecord> records;
    private final Map<String, Integer> codeIndex;

    ZavaznostiVdgSource(String zavaznostiPath) {
        this.groupedDiagSeverities = new HashMap<>();
        this.records = new ArrayList<>();
        this.codeIndex = new HashMap<>();
        try (MappingIterator<Map<String, String>> iter = loadMap(zavaznostiPath, Charset.forName("windows-1250"))) {
            // index always equals records.size() before the add, so the stored position points at
            // the record just appended.
            int index = 0;
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();
                // Rows with no "Zavaznost" value are skipped and get no position.
                if(row.get("Zavaznost") == null) {
                    continue;
                }
                ZavaznostiVdgRecord record = new ZavaznostiVdgRecord(
                        row.get("Skupina"),
                        row.get("Kód"),
                        Short.parseShort(row.get("Zavaznost")));

                records.add(record);
                // A repeated code is remapped to its latest row, while earlier rows stay in the
                // list.
                codeIndex.put(record.getCode(), index);
                index++;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public ZavaznostiVdgRecord findByCode(String code) {
        Integer index = codeIndex.get(code);
        if (index == null) {
            return null;
        }
        return records.get(index);
    }

}
