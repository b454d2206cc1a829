/*
 * Reads tab-separated files whose first row is a header, and turns each later row into a map keyed
 * by the header names. It also writes DTO rows back out by joining their values with tabs and
 * appending the lines to a file, creating missing parent directories first. Every writer ends in
 * the class-synchronized writeResultsTo, so concurrent threads append whole batches rather than
 * interleaved lines. Values are joined without any quoting, so the column layout relies on values
 * holding no tab or newline.
 */
package cz.dorvivo.pregrouper.util;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CsvUtil {
    private static final CsvMapper mapper = new CsvMapper();
    /**
     * An empty schema with a header means the column names come from the file's first row rather
     * than being declared here.
     */
    private static final CsvSchema schema = CsvSchema.emptySchema().withHeader().withColumnSeparator('\t');

    public static MappingIterator<Map<String, String>> rowIter(String filePath) throws IOException {
        return rowIter(filePath, StandardCharsets.UTF_8);
    }

    /**
     * The returned iterator holds the open file reader, so the caller must close it to release the
     * file.
     */
    public static MappingIterator<Map<String, String>> rowIter(String filePath, Charset charset) throws IOException {
        File csvInput = new File(filePath);
        Reader reader = new InputStreamReader(new FileInputStream(csvInput), charset);
        return mapper.readerFor(Map.class)
                .with(schema)
                .readValues(reader);
    }

    public static synchronized void writeHospitalCasesTo(List<HospitalCase> data, String filePath) {
        List<String> writableValues = data.stream()
                .map(rowData -> String.join("\t", rowData.getValues()))
                .collect(Collectors.toList());

        writeResultsTo(writableValues, filePath);
    }

    public static synchronized void writeRowDataTo(List<RowData> data, String filePath, boolean appendErrorCode) {
        List<String> writableValues = data.stream()
                .map(
                        rowData -> {
                            String csvRowData = String.join("\t", rowData.getValues());
                            if (!appendErrorCode) {
                                return csvRowData;
                            }
                            // With values ["A","B"] and a max error code of 3, this yields
                            // "A\tB\t3": the code becomes one extra trailing column.
                            return String.join("\t", csvRowData, rowData.getMaxErrorCode().toString());
                        }
                )
                .collect(Collectors.toList());

        writeResultsTo(writableValues, filePath);
    }

    public static synchronized void writeRowDataTo(List<RowData> data, String filePath) {
        writeRowDataTo(data, filePath, true);
    }

    /**
     * Not synchronized itself, but it still serializes writes through the synchronized overload it
     * calls.
     */
    public static void writeRawRowDataTo(List<RowData> data, String filePath) {
        writeRowDataTo(data, filePath, false);
    }

    public static synchronized void writeResultsTo(Iterable<String> writableValues, String filePath) {
        Path file = Path.of(filePath);

        try {
            // getParent is null for a bare file name, which resolves against the working
            // directory, so there is nothing to create.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // APPEND keeps any existing content, so repeated calls or runs accumulate lines. Each
            // element is written as one line followed by the platform line separator.
            Files.write(file,
                    writableValues,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.APPEND
            );

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
