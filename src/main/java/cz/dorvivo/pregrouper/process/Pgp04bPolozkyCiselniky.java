/*
 * Sorts each correctly assigned document's items by whether their DEN date lies within the
 * hospital case's admission and discharge dates. Items inside are gathered into an
 * AggregatedPolozky that is returned per document; items outside are written as tab-separated
 * lines to dokladyMimoHPOutput. Items are matched to documents by concatenated IDZZ and
 * ID_DOKLADU. After the main pass, polozky_others is matched the same way, but only its
 * out-of-range items are written and none reach the result. All parsing shares one
 * SimpleDateFormat.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.process.dto.AggregatedPolozky;
import cz.dorvivo.pregrouper.process.dto.FinalAggregatedData;
import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady02TempSchema;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;
import cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni.Pgp03PolozkyResult;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Pgp04bPolozkyCiselniky {

    private final ProgramSettings settings;
    /**
     * SimpleDateFormat is not thread-safe; the streams here are sequential, so calls never
     * overlap.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public Pgp04bPolozkyCiselniky() {
        this.settings = Settings.getProgramSettings();
    }

    public List<FinalAggregatedData> startProcess(Pgp03PolozkyResult polozkyTemp, List<AssignedDoklad> correctlyAssignedCases) {
        Map<String, List<RowData>> dokladToPolozka = polozkyTemp.polozky_temp.stream()
            .collect(Collectors.groupingBy(polozka -> polozka.getValue(PolozkySchema.IDZZ) + polozka.getValue(PolozkySchema.ID_DOKLADU)));

        Set<String> polozkyMimoHP = new HashSet<>();
        CsvUtil.writeResultsTo(polozkyMimoHP, settings.dokladyMimoHPOutput);
        polozkyMimoHP.clear();

        List<FinalAggregatedData> aggregatedData = correctlyAssignedCases.stream()
            .map(assignedDoklad -> {
                String idzz = assignedDoklad.getDoklad().getValue(Doklady02TempSchema.IDZZ);
                String idDokladu = assignedDoklad.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU);
                String key = idzz + idDokladu;

                // A document with no matching items gets an empty list, and so an empty aggregate
                // in its FinalAggregatedData.
                List<RowData> assignedPolozky = dokladToPolozka.getOrDefault(key, List.of());

                AggregatedPolozky aggregatedPolozky = new AggregatedPolozky();
                assignedPolozky.forEach(polozka -> {
                    if (isDuringHP(assignedDoklad.getHospitalCase(), polozka)) {
                        aggregatedPolozky.add(polozka);
                    } else {
                        polozkyMimoHP.add(reduceToOutputFormat(assignedDoklad, polozka));
                    }
                });
                // Written and cleared per document, so the set only merges identical lines among
                // one document's items.
                CsvUtil.writeResultsTo(polozkyMimoHP, settings.dokladyMimoHPOutput);
                polozkyMimoHP.clear();

                return new FinalAggregatedData(assignedDoklad, aggregatedPolozky);
            })
            .collect(Collectors.toList());

        // Reuses the same assigned documents; items from polozky_others never enter the returned
        // aggregates.
        processPolozkyOthers(polozkyTemp.polozky_others, correctlyAssignedCases);

        return aggregatedData;
    }

    private void processPolozkyOthers(List<RowData> polozkyOthers, List<AssignedDoklad> correctlyAssignedCases) {
        Map<String, List<RowData>> dokladToPolozka = polozkyOthers.stream()
            .collect(Collectors.groupingBy(polozka -> polozka.getValue(PolozkySchema.IDZZ) + polozka.getValue(PolozkySchema.ID_DOKLADU)));

        Set<String> polozkyMimoHP = new HashSet<>();

        correctlyAssignedCases
            .forEach(assignedDoklad -> {
                String idzz = assignedDoklad.getDoklad().getValue(Doklady02TempSchema.IDZZ);
                String idDokladu = assignedDoklad.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU);
                String key = idzz + idDokladu;

                List<RowData> assignedPolozky = dokladToPolozka.getOrDefault(key, List.of());

                assignedPolozky.forEach(polozka -> {
                    if (!isDuringHP(assignedDoklad.getHospitalCase(), polozka)) {
                        polozkyMimoHP.add(reduceToOutputFormat(assignedDoklad, polozka));
                    }
                });
                CsvUtil.writeResultsTo(polozkyMimoHP, settings.dokladyMimoHPOutput);
                polozkyMimoHP.clear();
            });
    }

    private boolean isDuringHP(HospitalCase hospitalCase, RowData polozka) {
        try {
            Date date = getDate(polozka.getValue(PolozkySchema.DEN));
            Date hpDateIn = getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRI));
            Date hpDateOut = getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRO));
            // Inclusive at both ends: an item dated on the admission or discharge day counts as
            // during the case, one a day before admission or after discharge does not.
            return (hpDateIn.before(date) || hpDateIn.equals(date)) && (hpDateOut.after(date) || hpDateOut.equals(date));
        } catch (ParseException | NumberFormatException e) {
            OutputHelper.debugLog("Could not parse date of polozka: " + polozka);
            OutputHelper.debugLog("Could not parse date of polozka: " + polozka.getValue(PolozkySchema.DEN));
            OutputHelper.debugLog("Could not parse date of hospital case: " + hospitalCase);
            OutputHelper.debugLog("Could not parse date of hospital case: " + hospitalCase.getValue(HospitalCaseSchema.DATUM_PRI) + " || " + hospitalCase.getValue(HospitalCaseSchema.DATUM_PRO));
            // An unparseable date aborts the whole stream in startProcess rather than skipping the
            // item; the raw values are logged first.
            throw new RuntimeException(e);
        }
    }

    private Date getDate(String value) throws ParseException {
        return dateFormat.parse(value);
    }

    private String reduceToOutputFormat(AssignedDoklad assigned, RowData polozka) {
        // Columns, in order: document id, case id, item day, admission date, discharge date and
        // run id.
        return String.join("\t",
            assigned.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU),
            assigned.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
            polozka.getValue(PolozkySchema.DEN),
            assigned.getHospitalCase().getValue(HospitalCaseSchema.DATUM_PRI),
            assigned.getHospitalCase().getValue(HospitalCaseSchema.DATUM_PRO),
            settings.getRunId().toString());
    }

}
