/*
 * Builds the combined document list used later. Each valid type-02 row is reduced to nine columns.
 * It is followed by the type-06 rows that pass the specialty exclusions, each extended with the
 * date of its first procedure taken from its items. The list is written to the configured
 * documents output and kept for getResult, which returns null until run finishes.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.inMemory.OdbornostiVyloucene06Markers;
import cz.dorvivo.pregrouper.inMemory.OdbornostiZadajiciVyloucene06Markers;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady06Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class Pgp02Doklady implements Runnable {
    /**
     * Placeholder date put in the extra column when a document has no items of type "0".
     */
    private static final String NO_FIRST_DATE = "99990101";
    private final String dokladyTempPath;

    private final OdbornostiVyloucene06Markers odbVyloucene;
    private final OdbornostiZadajiciVyloucene06Markers odbZadVyloucene;

    private final List<RowData> doklady02K0Valid;
    private final List<RowData> doklady06K0Valid;
    private final List<RowData> polozkyK0Valid;
    private List<RowData> processResult;

    {
        dokladyTempPath = Settings.getProgramSettings().dokladyOutput;
        odbVyloucene = CsvDataSources.odbVyloucene06Markers;
        odbZadVyloucene = CsvDataSources.odbZadajiciVyloucene06Markers;
    }

    public Pgp02Doklady(
            List<RowData> doklady02K0Valid,
            List<RowData> doklady06K0Valid,
            List<RowData> polozkyK0Valid
    ) {
        this.doklady02K0Valid = doklady02K0Valid;
        this.doklady06K0Valid = doklady06K0Valid;
        this.polozkyK0Valid = polozkyK0Valid;
    }

    @Override
    public void run() {
        // Items are grouped by document id, so each 06 document finds its own items with one map
        // lookup.
        Map<String, List<RowData>> groupedPolozky = polozkyK0Valid.stream()
                .collect(Collectors.groupingBy(polozka -> polozka.getValues()[PolozkySchema.ID_DOKLADU.ordinal()]));

        List<RowData> result = doklady02K0Valid.stream()
                .map(this::reduceDoklad02)
                .collect(Collectors.toList());

        // doklady 06 mimo vyloucene odbornosti, doplnene o datum prvniho vykonu z polozek
        doklady06K0Valid.forEach(rowData -> {
            String[] data = rowData.getValues();
            // A row is kept only if its DRUDOK is "06" and both its specialty and its requesting
            // specialty are absent from the exclusion markers.
            if (data[Doklady06Schema.DRUDOK.ordinal()].equals("06") &&
                    !odbVyloucene.exists(data[Doklady06Schema.ODB.ordinal()]) &&
                    !odbZadVyloucene.exists(data[Doklady06Schema.ODB_ZAD.ordinal()])) {
                result.add(addPrvniVykonTo(rowData, groupedPolozky));
            }
        });

        // The file is written before processResult is set, so getResult returns the list only
        // after the write has returned.
        CsvUtil.writeRowDataTo(result, dokladyTempPath);
        this.processResult = result;
    }

    /**
     * Keeps the row index and error codes. The column order is fixed: person, insurer, IDZZ,
     * document id, the literal type "02", specialty, admission date, discharge date and birth
     * date.
     */
    private RowData reduceDoklad02(RowData doklad02) {
        String[] values = doklad02.getValues();
        String[] reducedData = new String[]{
                values[Doklady02Schema.ID_POJ.ordinal()],
                values[Doklady02Schema.ID_ZP.ordinal()],
                values[Doklady02Schema.IDZZ.ordinal()],
                values[Doklady02Schema.ID_DOKLADU.ordinal()],
                "02",
                values[Doklady02Schema.ODB.ordinal()],
                values[Doklady02Schema.DATUM_PRI.ordinal()],
                values[Doklady02Schema.DATUM_PRO.ordinal()],
                values[Doklady02Schema.DATUM_NAR.ordinal()]
        };
        return new RowData(doklad02.getRowIndex(), reducedData, doklad02.getErrorCodes());
    }

    private RowData addPrvniVykonTo(RowData doklad06, Map<String, List<RowData>> groupedPolozky) {
        String[] data = doklad06.getValues();
        // One slot longer than the row; the new last column receives the first procedure date.
        String[] extraFirstDate = Arrays.copyOf(data, data.length + 1);
        // Among this document's items with TYP "0", picks the one with the smallest DEN, compared
        // as strings. An unknown document id yields an empty list and so no match.
        Optional<RowData> firstDate = groupedPolozky
                .getOrDefault(data[Doklady06Schema.ID_DOKLADU.ordinal()], Collections.emptyList()).stream()
                .filter(polozka -> polozka.getValues()[PolozkySchema.TYP.ordinal()].equals("0"))
                .min(Comparator.comparing(polozka -> polozka.getValues()[PolozkySchema.DEN.ordinal()]));
        String dateOfFirstProcedure = firstDate.map(polozka -> polozka.getValues()[PolozkySchema.DEN.ordinal()]).orElse(NO_FIRST_DATE);
        if (dateOfFirstProcedure.equals(NO_FIRST_DATE)) {
            OutputHelper.debugLog("No date of first procedure for doklad06 "
                    + data[Doklady06Schema.ID_DOKLADU.ordinal()] + " in polozky");
        }
        extraFirstDate[extraFirstDate.length - 1] = dateOfFirstProcedure;
        // The new row carries the row index of the original document but not its error codes.
        return new RowData(doklad06.getRowIndex(), extraFirstDate);
    }

    public List<RowData> getResult() {
        return processResult;
    }
}
