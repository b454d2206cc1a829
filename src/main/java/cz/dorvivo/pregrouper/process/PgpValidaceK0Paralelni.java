/*
 * Runs K0 schema validation on a batch's three loaded files, one after another, and appends each
 * file's rejected rows to its own invalid output file. validateK0 streams rows through
 * CsvUtil.rowIter and checks each one against a SchemaType with a SchemaComplianceChecker built
 * for the batch id. It splits the rows into valid and invalid RowData. The three ValidationResults
 * are returned together, so callers can use the valid rows.
 */
package cz.dorvivo.pregrouper.process;

import com.fasterxml.jackson.databind.MappingIterator;

import cz.dorvivo.pregrouper.process.dto.LoadedDataBatch;
import cz.dorvivo.pregrouper.process.dto.PgpValidaceK0Result;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.dto.ValidationResult;
import cz.dorvivo.pregrouper.process.fileSchema.SchemaComplianceChecker;
import cz.dorvivo.pregrouper.process.fileSchema.enums.SchemaType;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static cz.dorvivo.pregrouper.util.OutputHelper.debugLog;

public class PgpValidaceK0Paralelni {

    private final ProgramSettings settings = Settings.getProgramSettings();

    /**
     * Each file's invalid rows are written right after its validation. The invalid file is created
     * even when it has no rows, because CREATE also applies to an empty write.
     */
    public PgpValidaceK0Result startProcess(LoadedDataBatch batch) {

        var doklady02result = pgpDoklady02ValidaceK0(batch);
        writeInvalidResultsTo(doklady02result.getInvalidData(), settings.k0Doklady02Invalid);

        var doklady06result = pgpDokladyOstatniValidaceK0(batch);
        writeInvalidResultsTo(doklady06result.getInvalidData(), settings.k0Doklady06Invalid);

        var polozkyResult = pgpPolozkyValidaceK0(batch);
        writeInvalidResultsTo(polozkyResult.getInvalidData(), settings.k0PolozkyInvalid);

        return new PgpValidaceK0Result(doklady02result, doklady06result, polozkyResult);
    }

    private ValidationResult pgpDoklady02ValidaceK0(LoadedDataBatch batch) {
        return validateK0(batch.getBatchId(), batch.getLoadedDoklady02Path().toString(), SchemaType.PGP_DOKLADY_02);
    }

    private ValidationResult pgpDokladyOstatniValidaceK0(LoadedDataBatch batch) {
        return validateK0(batch.getBatchId(), batch.getLoadedDoklady06Path().toString(), SchemaType.PGP_DOKLADY_06);
    }

    private ValidationResult pgpPolozkyValidaceK0(LoadedDataBatch batch) {
        return validateK0(batch.getBatchId(), batch.getLoadedPolozkyPath().toString(), SchemaType.PGP_POLOZKY);
    }

    /**
     * A missing input file yields an empty result rather than an error.
     */
    private ValidationResult validateK0(long batchId, String filepath, SchemaType schemaType) {

        var invalidData = new ArrayList<RowData>();
        var validData = new ArrayList<RowData>();

        if (Files.notExists(Path.of(filepath))) {
            return new ValidationResult(validData, invalidData);
        }

        try (MappingIterator<Map<String, String>> iter = CsvUtil.rowIter(filepath)) {
            var validator = new SchemaComplianceChecker(batchId);

            // 0-based position of the row in the iterator's sequence. Valid and invalid rows share
            // this numbering.
            var rowIndex = 0;
            while (iter.hasNext()) {
                var row = iter.nextValue();
                var values = row.values().toArray(new String[0]);

                var rowData = new RowData(rowIndex, values);

                if (!validator.isRowSchemaCompliant(values, schemaType)) {
                    debugLog("[" + schemaType + "] Skipping row: " + rowIndex);
                    invalidData.add(rowData);
                } else {
                    validData.add(rowData);
                }

                rowIndex++;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return new ValidationResult(validData, invalidData);
    }

    /**
     * Each row is written as one line, its values joined by tabs. APPEND keeps the file's earlier
     * content, so rows from earlier writes stay.
     */
    private void writeInvalidResultsTo(List<RowData> data, String filePath) {
        var file = Path.of(filePath);

        var writableValues = data.stream()
                .map(rowData -> String.join("\t", rowData.getValues()))
                .collect(Collectors.toList());

        try {
            // Parent directories are created first, so the write does not fail on a missing
            // folder.
            Files.createDirectories(file.getParent());

            Files.write(file, writableValues, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
