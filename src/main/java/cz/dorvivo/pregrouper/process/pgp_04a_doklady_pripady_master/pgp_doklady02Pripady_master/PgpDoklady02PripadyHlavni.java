package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.inMemory.OdbMarkers;
import cz.dorvivo.pregrouper.inMemory.OdbVyjimkyMarkers;
import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady02TempSchema;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;
import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.PgpInicialniParalelniResult;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.DokladyUtil;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Main process that attempts to match doklady02 to cases, grouped by their patient and health insurance id.
 * The matching requires:
 *      matching IDzz of the doklad and the case
 *      time span: the doklad's time span must lie within the case's time span (start on or after the case's start
 *                 and end on or before the case's end).
 *      The doklad has to have a doklad type of '02'
 *      The doklad's odb must not be an exception marker and must be an allowed odb marker.
 *
 *  The category of doklad02 (delici vs. donsi) has to be taken into account for this method, indicated by their
 *          respective odbs.
 *          If more than one case matches, a delici doklad is attached to all matching delici cases and any other
 *              doklad to all matching non-delici cases.
 *
 */
public class PgpDoklady02PripadyHlavni {

    /**
     * All case and doklad dates must be eight digits (year, month, day). Any other form makes
     * LocalDate.parse throw, which stops the whole process.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final ProgramSettings settings = Settings.getProgramSettings();
    private final OdbMarkers allowedOdbMarkers = CsvDataSources.odbMarkers;
    private final OdbVyjimkyMarkers exceptionsOdbMarkers = CsvDataSources.odbVyjimkyMarkers;

    /**
     * Process start method.
     * @param pgpInicialniParalelniResult data from the  initial parallel process, with tempPripady and tempDoklady02
     * @return list of all assigned cases
     */
    public List<AssignedDoklad> startProcess(PgpInicialniParalelniResult pgpInicialniParalelniResult) {
        List<HospitalCase> pripadyTemp = pgpInicialniParalelniResult.getPripadyTemp();
        List<RowData> dokladyTemp = pgpInicialniParalelniResult.getDokladyTemp();

        // The key is ID_POJ and ID_ZP joined by a comma. Doklady are grouped with the same join so
        // that the two maps share keys.
        Map<String, List<HospitalCase>> groupedHospitalCases = pripadyTemp.stream()
                .collect(Collectors.groupingBy(hospitalCase -> String.join(",",
                        hospitalCase.getValue(HospitalCaseSchema.ID_POJ), hospitalCase.getValue(HospitalCaseSchema.ID_ZP))));
        Map<String, List<RowData>> groupedDokladyTemp = dokladyTemp.stream()
                .filter(doklad -> {
                    String odb = doklad.getValue(Doklady02TempSchema.ODB);
                    // Doklady that fail this filter are never assigned and are written to no
                    // reject file.
                    return doklad.getValue(Doklady02TempSchema.DOKLAD_TYPE).equals("02") && !exceptionsOdbMarkers.exists(odb) && allowedOdbMarkers.isAllowed(odb);
                })
                .collect(Collectors.groupingBy(doklad -> String.join(",", doklad.getValue(Doklady02Schema.ID_POJ), doklad.getValue(Doklady02Schema.ID_ZP))));

        List<RowData> vyrazene = new ArrayList<>();
        List<RowData> datumVyrazene = new ArrayList<>();
        List<AssignedDoklad> assigned = new ArrayList<>();

        // Doklady whose key has no case group are only debug-logged. They appear in no output.
        groupedDokladyTemp.forEach((key, doklady02) -> {
            List<HospitalCase> hospitalCases = groupedHospitalCases.get(key);

            if (hospitalCases == null) {
                OutputHelper.debugLog("No hospital case found for doklad02 key: " + key);
                return;
            }
            assignHospitalCases(doklady02, hospitalCases, vyrazene, datumVyrazene, assigned);
        });

        CsvUtil.writeRowDataTo(datumVyrazene, settings.doklady02DatumVyrazeneOutput);

        CsvUtil.writeRowDataTo(vyrazene, settings.doklady02VyrazeneOutput);

        // This file holds every assignment, including those of doklady linked to several cases,
        // with the odb of both the doklad and the case.
        CsvUtil.writeResultsTo(reduceAssignedCases(assigned), settings.doklady02VicePripaduOutput);

        return assigned;
    }

    private void assignHospitalCases(List<RowData> doklady02, List<HospitalCase> hospitalCases, List<RowData> vyrazene,
                                     List<RowData> datumVyrazene, List<AssignedDoklad> assigned) {
        doklady02.forEach(doklad02 -> {
            List<HospitalCase> candidates = new ArrayList<>();
            // An AtomicBoolean is used because the lambda needs an effectively final holder. It
            // records whether some case covered the dates but had a different IDzz.
            AtomicBoolean timeFrameMatch = new AtomicBoolean(false); //if case matches time but not zz

            hospitalCases.forEach(hospitalCase -> {
                boolean timeFrameMatches = timeFrameMatches(doklad02, hospitalCase);
                boolean zzMatches = zzMatches(doklad02, hospitalCase);
                // A case whose dates do not cover the doklad is ignored, whatever its IDzz.
                if (timeFrameMatches && !zzMatches) {
                    timeFrameMatch.set(true);
                } else if (timeFrameMatches) {
                    candidates.add(hospitalCase); //time and zz match
                }
            });

            // With no candidate, the doklad goes to vyrazene if the dates matched but the IDzz did
            // not, and to datumVyrazene if no case covered the dates at all.
            if(candidates.isEmpty()) {
                if(timeFrameMatch.get()) {
                    vyrazene.add(doklad02);
                } else {
                    datumVyrazene.add(doklad02);
                }
            } else if(candidates.size() == 1) {
                assigned.add(new AssignedDoklad(candidates.get(0), doklad02));
            } else if (CsvDataSources.odbDeliciSource.exists(doklad02.getValue(Doklady02TempSchema.ODB))) {
                List<AssignedDoklad> assignedCases = candidates.stream()
                        .filter(hospitalCase -> CsvDataSources.odbDeliciSource.exists(hospitalCase.getValue(HospitalCaseSchema.ODB_PRI)))
                        .map(hospitalCase -> new AssignedDoklad(hospitalCase, doklad02)).collect(Collectors.toList());
                // The doklad may now appear once per kept case. Such repeats are later split off
                // as duplicates.
                assigned.addAll(assignedCases);
            } else {
                //Non-delici doklad is attached only to the non-delici cases.
                List<AssignedDoklad> assignedCases = candidates.stream()
                        .filter(hospitalCase -> !CsvDataSources.odbDeliciSource.exists(hospitalCase.getValue(HospitalCaseSchema.ODB_PRI)))
                        .map(hospitalCase -> new AssignedDoklad(hospitalCase, doklad02))
                        .collect(Collectors.toList());
                assigned.addAll(assignedCases);
            }
        });
    }

    private List<String> reduceAssignedCases(List<AssignedDoklad> assigned) {
        return assigned.stream()
                .map(assignedDoklad02 -> String.join("\t",
                        assignedDoklad02.getDoklad().getValue(Doklady02TempSchema.ID_DOKLADU),
                        assignedDoklad02.getDoklad().getValue(Doklady02TempSchema.ODB),
                        assignedDoklad02.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
                        assignedDoklad02.getHospitalCase().getValue(HospitalCaseSchema.ODB_PRI)))
                .collect(Collectors.toList());
    }

    private boolean timeFrameMatches(RowData doklad02, HospitalCase hospitalCase) {
        LocalDate hcDatumPri = getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRI));
        LocalDate hcDatumPro = getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRO));
        LocalDate docDatumPri = getDate(doklad02.getValue(Doklady02TempSchema.DATUM_PRI));
        LocalDate docDatumPro = getDate(doklad02.getValue(Doklady02TempSchema.DATUM_PRO));
        // Both bounds are inclusive. A doklad that starts and ends on the case's own start and end
        // days still matches.
        return (docDatumPri.isAfter(hcDatumPri) || docDatumPri.isEqual(hcDatumPri))
                && (docDatumPro.isBefore(hcDatumPro) || docDatumPro.isEqual(hcDatumPro));
    }

    private boolean zzMatches(RowData doklad02, HospitalCase hospitalCase) {
        // The IDzz values are compared only after trimming on both sides.
        return DokladyUtil.get02TrimmedIdzz(doklad02).equals(DokladyUtil.getTrimmedIdzz(hospitalCase));
    }

    private LocalDate getDate(String rowData) {
        return LocalDate.parse(rowData, formatter);
    }

}
