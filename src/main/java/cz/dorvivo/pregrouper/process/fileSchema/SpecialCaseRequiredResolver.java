/*
 * Decides whether a SPECIAL_CASE column must be filled, using other cells of the current row and
 * the item records for the same document and batch. Only HMOTNOST and GEST_VEK can become
 * required. Any other SPECIAL_CASE column is always accepted. changeSourceRow must be called
 * before hasValidRequired.
 */
package cz.dorvivo.pregrouper.process.fileSchema;

import cz.dorvivo.pregrouper.inMemory.CsvDataSource;
import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;

public class SpecialCaseRequiredResolver {

    String[] row;
    long batchId;

    public SpecialCaseRequiredResolver(long batchId) {
        this.batchId = batchId;
    }

    public void changeSourceRow(String[] row) {
        this.row = row;
    }

    public boolean hasValidRequired(String value, Schema schema) {
        boolean required = false;

        if (schema == Doklady02Schema.HMOTNOST) {
            // Required when VEKLET is the text "0" and VEKDEN is at most 28, unless the document
            // has a marker item. For example, VEKLET "0" with VEKDEN "14" requires a value. A
            // non-numeric VEKDEN makes parseInt throw here.
            required = row[Doklady02Schema.VEKLET.ordinal()].equals("0")
                    && !row[Doklady02Schema.VEKDEN.ordinal()].isEmpty()
                    && Integer.parseInt(row[Doklady02Schema.VEKDEN.ordinal()]) <= 28
                    && !hasDrgMarker(CsvDataSources.hmotnostMarkers);

        } else if (schema == Doklady02Schema.GEST_VEK) {
            required = row[Doklady02Schema.VEKLET.ordinal()].equals("0")
                    && !row[Doklady02Schema.VEKDEN.ordinal()].isEmpty()
                    && Integer.parseInt(row[Doklady02Schema.VEKDEN.ordinal()]) <= 28
                    && !hasDrgMarker(CsvDataSources.gestVekMarkers);
        }

        if (required) {
            return value != null && !value.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Fetches the items with this batch and document id, and returns true if any item's KOD value
     * exists in the given marker source.
     */
    private boolean hasDrgMarker(CsvDataSource source) {
        String idDokladu = row[Doklady02Schema.ID_DOKLADU.ordinal()];
        return CsvDataSources.polozkySource
                .findByIdDokladu(batchId, idDokladu).stream()
                .anyMatch(polozka -> source.exists(polozka.get(PolozkySchema.KOD.header())));
    }
}
