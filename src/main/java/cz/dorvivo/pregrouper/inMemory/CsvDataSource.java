/*
 * Base for in-memory code lists read from CSV: subclasses load their data in their constructors
 * through these helpers and override exists for lookups.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import cz.dorvivo.pregrouper.util.CsvUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class CsvDataSource {

    // Reads all lines of the file except the header line.
    Set<String> loadSimpleSet(String filePath) {
        try {
            List<String> lines = Files.readAllLines(Path.of(filePath));
            // Each whole line becomes one entry with no splitting into columns, so duplicate lines
            // collapse and a file with only a header gives an empty set.
            return lines
                .stream()
                .skip(1)
                .collect(Collectors.toSet());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    MappingIterator<Map<String, String>> loadMap(String filePath) throws IOException {
        return CsvUtil.rowIter(filePath);
    }

    MappingIterator<Map<String, String>> loadMap(String filePath, Charset charset) throws IOException {
        return CsvUtil.rowIter(filePath, charset);
    }

    /**
     * Any subclass that does not override this throws on every lookup.
     */
    public boolean exists(String value) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
