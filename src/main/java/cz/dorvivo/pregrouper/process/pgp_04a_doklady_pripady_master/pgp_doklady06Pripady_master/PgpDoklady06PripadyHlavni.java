/*
 * Assigns each type 06 doklad to a hospital case of the same insured person and insurer, whose key
 * is ID_POJ joined with ID_ZP. Cases and doklady of types 06 and 02 are grouped by that key. For
 * each 06 doklad, the code keeps only the cases whose admission-to-discharge range contains the
 * doklad's first-procedure date. Doklady with no such case are excluded by date. A doklad whose
 * own IDZZ equals its requesting ICP goes through the intramural check; all others go through the
 * extramural/unclear check. The filled lists are written to CSV and returned together in one
 * result object.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.inMemory.OdbornostiDeliciMarkers;
import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady02TempSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady06TempSchema;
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
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PgpDoklady06PripadyHlavni {

    /**
     * Every date field is parsed with this eight-digit year-month-day pattern. A value in any
     * other format makes getDate throw and stops the run.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final ProgramSettings settings = Settings.getProgramSettings();
    /**
     * Specialty marker set used by assignTo to choose between several candidate cases.
     */
    private final OdbornostiDeliciMarkers deliciOdbMarkers = CsvDataSources.odbDeliciSource;

    public PgpDoklady06PripadyHlavniResult startProcess(PgpInicialniParalelniResult pgpInicialniParalelniResult) {
        List<HospitalCase> pripadyTemp = pgpInicialniParalelniResult.getPripadyTemp();
        List<RowData> dokladyTemp = pgpInicialniParalelniResult.getDokladyTemp();

        // The key is "ID_POJ,ID_ZP". The doklad groups below build the same comma-joined form, so
        // map lookups by key line up.
        Map<String, List<HospitalCase>> groupedHospitalCases =
                pripadyTemp.stream().collect(Collectors.groupingBy(hospitalCase -> String.join(",", hospitalCase.getValue(HospitalCaseSchema.ID_POJ), hospitalCase.getValue(HospitalCaseSchema.ID_ZP))));

        // Only type 06 doklady are assigned. The type 02 doklady below serve only as supporting
        // evidence in the intramural check.
        Map<String, List<RowData>> groupedDoklady06Temp =
                dokladyTemp.stream()
                        .filter(doklad -> doklad.getValue(Doklady06TempSchema.DRUDOK).equals("06"))
                        .collect(Collectors.groupingBy(doklad -> String.join(",", doklad.getValue(Doklady02Schema.ID_POJ), doklad.getValue(Doklady02Schema.ID_ZP))));

        Map<String, List<RowData>> groupedDoklady02Temp =
                dokladyTemp.stream()
                        .filter(doklad -> doklad.getValue(Doklady06TempSchema.DRUDOK).equals("02"))
                        .collect(Collectors.groupingBy(doklad -> String.join(",", doklad.getValue(Doklady02Schema.ID_POJ), doklad.getValue(Doklady02Schema.ID_ZP))));

        // Shared accumulators filled by assignHospitalCases across all key groups. Order within
        // each list follows map iteration, which is why the writers sort by ID_POJ.
        List<AssignedDoklad> intramular = new ArrayList<>();
        List<AssignedDoklad> extramular = new ArrayList<>();
        List<RowData> extramularPriznak = new ArrayList<>();
        List<AssignedDoklad> nejasne = new ArrayList<>();
        List<RowData> nejasnePriznak = new ArrayList<>();
        List<RowData> datumVyrazene = new ArrayList<>();

        // The return statements inside the lambda skip only the current key. Doklady of a skipped
        // key land in none of the lists, not even datumVyrazene.
        groupedDoklady06Temp.forEach((key, doklady06) -> {
            List<HospitalCase> hospitalCases = groupedHospitalCases.get(key);
            List<RowData> doklady02 = groupedDoklady02Temp.get(key);
            if (hospitalCases == null) {
                OutputHelper.debugLog("No hospital case found for doklad06 key: " + key);
                return;
            }

            if (doklady02 == null) {
                OutputHelper.debugLog("No doklady02 found for doklad06 key: " + key);
                return;
            }

            assignHospitalCases(doklady02, doklady06, hospitalCases, intramular, extramular,
                    extramularPriznak, nejasne, nejasnePriznak, datumVyrazene);

        });

        // The outputs are written before the result is returned, so the files and the returned
        // lists hold the same assignments.
        CsvUtil.writeResultsTo(reduceDatumVyrazene(datumVyrazene), settings.doklady06DatumVyrazeneOutput);

        CsvUtil.writeResultsTo(reduceAssignedCases(intramular), settings.doklady06IntramularInput);
        CsvUtil.writeResultsTo(reduceAssignedCases(extramular), settings.doklady06ExtramularInput);
        CsvUtil.writeRowDataTo(extramularPriznak, settings.doklady06ExtramularPriznak);
        CsvUtil.writeResultsTo(reduceAssignedCases(nejasne), settings.doklady06NejasneInput);
        CsvUtil.writeRowDataTo(nejasnePriznak, settings.doklady06NejasnePriznak);

        return new PgpDoklady06PripadyHlavniResult(
                intramular,
                extramular,
                extramularPriznak,
                nejasne,
                nejasnePriznak,
                datumVyrazene);
    }

    /**
     * Rows are sorted by ID_POJ with a stable sort. Each line is doklad ID, the literal "-1" in
     * the case column to mean no case found, and the run ID.
     */
    private List<String> reduceDatumVyrazene(List<RowData> doklady06) {
        return doklady06.stream()
                .sorted(Comparator.comparing(doklad -> doklad.getValue(Doklady06TempSchema.ID_POJ)))
                .map(doklad06 ->
                        String.join("\t",
                                doklad06.getValue(Doklady06TempSchema.ID_DOKLADU),
                                "-1",
                                settings.getRunId().toString()
                        )
                )
                .collect(Collectors.toList());
    }

    /**
     * Uses the same layout and sorting as reduceDatumVyrazene, but with the assigned case's ID in
     * the middle column.
     */
    private List<String> reduceAssignedCases(List<AssignedDoklad> assigned) {
        return assigned.stream()
                .sorted(Comparator.comparing(doklad -> doklad.getDoklad().getValue(Doklady06TempSchema.ID_POJ)))
                .map(assignedDoklad06 ->
                        String.join("\t",
                                assignedDoklad06.getDoklad().getValue(Doklady06TempSchema.ID_DOKLADU),
                                assignedDoklad06.getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU),
                                settings.getRunId().toString()
                        )
                )
                .collect(Collectors.toList());
    }

    /**
     * Each doklad06 ends up in at most one assigned list. The flag lists (extramularPriznak,
     * nejasnePriznak) are filled independently of assignment.
     */
    private void assignHospitalCases(List<RowData> doklady02, List<RowData> doklady06, List<HospitalCase> hospitalCases,
                                     List<AssignedDoklad> intramular, List<AssignedDoklad> extramular, List<RowData> extramularPriznak, List<AssignedDoklad> nejasne, List<RowData> nejasnePriznak,
                                     List<RowData> datumVyrazene) {

        doklady06.forEach(doklad06 -> {
            // Inclusive date check; see timeFrameMatches06 below.
            List<HospitalCase> matchingHcs = hospitalCases.stream()
                    .filter(hospitalCase -> timeFrameMatches06(doklad06, hospitalCase))
                    .collect(Collectors.toList());

            // TIME FRAME MATCHES DOKLADY02
            List<RowData> matchingDoklady02 = doklady02.stream().filter(doklad02 ->
                    matchingHcs.stream().anyMatch(hc -> timeFrameMatches02(doklad02, hc))
            ).collect(Collectors.toList());

            // A doklad with no case in its date range is excluded even if its ICZ would match. The
            // 02 doklady in the date window are used only on the intramural branch.
            if (matchingHcs.isEmpty()) {
                datumVyrazene.add(doklad06);

            } else if (sameIcz(doklad06)) {
                // This branch is taken when the doklad's own IDZZ equals its requesting ICP,
                // meaning the doklad was requested within the same facility.
                intramularCheck(matchingDoklady02, doklad06, matchingHcs, intramular);
            } else {
                extramularNejasneCheck(doklad06, matchingHcs, extramular, extramularPriznak, nejasne, nejasnePriznak);
            }
        });
    }

    /**
     * Assigns only if at least one date-matching case and at least one date-matching 02 doklad
     * share the doklad06's IDZZ. Otherwise the doklad is only logged and appears in no output
     * list. The 02 doklady were filtered against any of the matching cases, not necessarily the
     * case that is finally chosen.
     */
    private void intramularCheck(List<RowData> doklady02, RowData doklad06, List<HospitalCase> matchingHospitalCases, List<AssignedDoklad> intramular) {
        List<HospitalCase> sameIdzzHospitalCases = matchingHospitalCases.stream()
                .filter(hospitalCase -> sameIcz(doklad06, hospitalCase))
                .toList();

        List<RowData> sameIdzzDoklady02 = doklady02.stream().filter(doklad02 -> sameIcz(doklad06, doklad02)).toList();

        if (sameIdzzHospitalCases.isEmpty() || sameIdzzDoklady02.isEmpty()) {
            OutputHelper.debugLog("No intramular hospital cases found for '" + doklad06.getValue(Doklady06TempSchema.ID_DOKLADU) + "'");
        } else {
            assignTo(doklad06, sameIdzzHospitalCases, intramular);
        }
    }

    /**
     * Reached only when the doklad's IDZZ differs from its requesting ICP. A single case therefore
     * cannot match both lists, and a doklad can be added to both flag lists.
     */
    private void extramularNejasneCheck(RowData doklad06, List<HospitalCase> matchingHospitalCases, List<AssignedDoklad> extramular,
                                        List<RowData> extramularPriznak, List<AssignedDoklad> nejasne, List<RowData> nejasnePriznak) {
        List<HospitalCase> idzzHospitalCases = matchingHospitalCases.stream()
                .filter(hospitalCase -> sameIcz(doklad06, hospitalCase))
                .collect(Collectors.toList());

        List<HospitalCase> idzzZadHospitalCases = matchingHospitalCases.stream()
                .filter(hospitalCase -> sameIczZadajici(doklad06, hospitalCase))
                .collect(Collectors.toList());

        if (!idzzHospitalCases.isEmpty()) {
            extramularPriznak.add(doklad06);
        }
        if (!idzzZadHospitalCases.isEmpty()) {
            nejasnePriznak.add(doklad06);
        }

        // Every qualifying case would append the same assignment, so the loop stops after the
        // first one and the doklad appears once. Net effect: cases at both IDZZ and ICP_ZAD give
        // nejasne, cases only at ICP_ZAD give extramular, and cases only at IDZZ give neither.
        int assignedCount = extramular.size() + nejasne.size();
        for (HospitalCase hospitalCase : matchingHospitalCases) {
            // Comparing the combined size with the count taken before the loop detects an addition
            // to either list.
            if (extramular.size() + nejasne.size() > assignedCount) {
                break;
            }
            if (sameIcz(doklad06, hospitalCase)) {
                nejasneCheck(doklad06, hospitalCase, idzzHospitalCases, idzzZadHospitalCases, nejasne);
            } else {
                extramularCheck(doklad06, hospitalCase, idzzHospitalCases, idzzZadHospitalCases, extramular);
            }
        }
    }

    /**
     * Assigns only if none of the doklad's IDZZ cases exists and this case sits at the requesting
     * ICP. The whole idzzZad list is passed on, so assignTo may pick a different case from that
     * list than the loop's current one.
     */
    private void extramularCheck(RowData doklad06, HospitalCase hospitalCase, List<HospitalCase> idzzHospitalCases, List<HospitalCase> idzzZadHospitalCases, List<AssignedDoklad> extramular) {
        // Provede kontrolu jestli pro dany extramural HC existuje pripad intramural
        boolean otherMatchingHospitalCaseExists = idzzHospitalCases.stream().anyMatch(otherHospitalCase -> otherHospitalCase != hospitalCase);

        // Pouze pokud neexistuje odpovidajici intramularni pripad a icz se shoduji
        if (!otherMatchingHospitalCaseExists && sameIczZadajici(doklad06, hospitalCase)) {
            assignTo(doklad06, idzzZadHospitalCases, extramular);
        }
    }

    /**
     * Here hospitalCase is at the doklad's IDZZ, so any ICP_ZAD case is a different case. The
     * choice among the IDZZ cases is left to assignTo.
     */
    private void nejasneCheck(RowData doklad06, HospitalCase hospitalCase, List<HospitalCase> idzzHospitalCases, List<HospitalCase> idzzZadHospitalCases, List<AssignedDoklad> nejasne) {
        // pokud existuje vice shodnych spadnou do nejasnych
        boolean otherMatchingHospitalCaseExists = idzzZadHospitalCases.stream().anyMatch(otherHospitalCase -> otherHospitalCase != hospitalCase);
        if (otherMatchingHospitalCaseExists) {
            assignTo(doklad06, idzzHospitalCases, nejasne);
        }
    }

    /**
     * Each caller passes a non-empty list. When there are several candidates, the first is chosen
     * whose admitting specialty has the same marker status as the doklad's requesting specialty.
     * For example, with two cases and a requesting specialty that is in the marker set, the first
     * case whose ODB_PRI is also in the set wins. If no case qualifies, orElseThrow throws
     * NoSuchElementException.
     */
    private void assignTo(RowData doklad06, List<HospitalCase> matchingHospitalCases, List<AssignedDoklad> assigned) {
        if (matchingHospitalCases.size() > 1) {
            // Pokud najdeme vice sedich pripadu, pouzijeme ten s odpovidajici odbornosti
            HospitalCase finalHospitalCase;
            if (deliciOdbMarkers.exists(doklad06.getValue(Doklady06TempSchema.ODB_ZAD))) {
                finalHospitalCase = matchingHospitalCases.stream()
                        .filter(hospitalCase -> deliciOdbMarkers.exists(hospitalCase.getValue(HospitalCaseSchema.ODB_PRI)))
                        .findFirst()
                        .orElseThrow();
            } else {
                finalHospitalCase = matchingHospitalCases.stream()
                        .filter(hospitalCase -> !deliciOdbMarkers.exists(hospitalCase.getValue(HospitalCaseSchema.ODB_PRI)))
                        .findFirst()
                        .orElseThrow();
            }
            assigned.add(new AssignedDoklad(finalHospitalCase, doklad06));
        } else {
            assigned.add(new AssignedDoklad(matchingHospitalCases.get(0), doklad06));
        }
    }

    /**
     * Matches when the first-procedure date falls within the case's admission and discharge dates.
     */
    protected boolean timeFrameMatches06(RowData doklad06, HospitalCase hospitalCase) {
        return timeFrameMatches06(
                getDate(doklad06.getValue(Doklady06TempSchema.DATUM_PRVNIHO_VYKONU)),
                getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRI)),
                getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRO)));
    }

    /**
     * Same inclusive check, but based on the 02 doklad's own DATUM_PRI.
     */
    protected boolean timeFrameMatches02(RowData doklad02, HospitalCase hospitalCase) {
        return timeFrameMatches06(
                getDate(doklad02.getValue(Doklady02TempSchema.DATUM_PRI)),
                getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRI)),
                getDate(hospitalCase.getValue(HospitalCaseSchema.DATUM_PRO)));
    }

    /**
     * Both ends are inclusive. A procedure on the admission day or on the discharge day matches;
     * one day after discharge does not.
     */
    private boolean timeFrameMatches06(LocalDate doklad06PrvniVykon, LocalDate dateIn, LocalDate dateOut) {
        return (doklad06PrvniVykon.isAfter(dateIn) || doklad06PrvniVykon.isEqual(dateIn)) &&
                ((doklad06PrvniVykon.isBefore(dateOut) || doklad06PrvniVykon.isEqual(dateOut)));
    }

    /**
     * Compares the doklad's trimmed requesting ICP with the case's trimmed IDZZ.
     */
    private boolean sameIczZadajici(RowData doklad06, HospitalCase hospitalCase) {
        String iczz = DokladyUtil.getTrimmedIcpZad(doklad06);
        String hospIczz = DokladyUtil.getTrimmedIdzz(hospitalCase);

        return iczz.equals(hospIczz);
    }

    /**
     * Compares the doklad's own trimmed IDZZ with the case's trimmed IDZZ.
     */
    private boolean sameIcz(RowData doklad06, HospitalCase hospitalCase) {
        String iczz = DokladyUtil.get06TrimmedIdzz(doklad06);
        String hospIczz = DokladyUtil.getTrimmedIdzz(hospitalCase);

        return iczz.equals(hospIczz);
    }

    /**
     * Compares the trimmed IDZZ of the 06 and 02 doklady, each read through its own schema helper.
     */
    private boolean sameIcz(RowData doklad06, RowData doklad02) {
        String iczz06 = DokladyUtil.get06TrimmedIdzz(doklad06);
        String iczz02 = DokladyUtil.get02TrimmedIdzz(doklad02);

        return iczz06.equals(iczz02);
    }

    /**
     * True when the doklad was requested from the same facility that performed it.
     */
    private boolean sameIcz(RowData doklad06) {
        String iczz = DokladyUtil.get06TrimmedIdzz(doklad06);
        String iczzad = DokladyUtil.getTrimmedIcpZad(doklad06);

        return iczz.equals(iczzad);
    }

    /**
     * Throws DateTimeParseException on any value that does not match the yyyyMMdd pattern,
     * including an empty string.
     */
    private LocalDate getDate(String rowData) {
        return LocalDate.parse(rowData, formatter);
    }
}
