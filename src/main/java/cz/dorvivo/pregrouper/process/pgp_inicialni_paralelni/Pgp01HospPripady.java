/*
 * Splits the valid type-02 documents into hospital cases when run as a Runnable. Rows are filtered
 * by specialty markers, sorted, and walked in order while a HospitalBranches list holds the cases
 * still open for the current insured person. Each HospitalBranch keeps its case, the row with the
 * latest discharge date seen and its count of two-day gaps. A row extends the last touched branch,
 * joins another open branch, or opens a new case. When the person changes, and at the end, every
 * open branch is finalized from its last row. The cases and a case-to-document filter are written
 * out and kept for getResult.
 */
package cz.dorvivo.pregrouper.process.pgp_inicialni_paralelni;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.inMemory.OdbMarkers;
import cz.dorvivo.pregrouper.inMemory.OdbVyjimkyMarkers;
import cz.dorvivo.pregrouper.inMemory.OdbornostiDeliciMarkers;
import cz.dorvivo.pregrouper.inMemory.PriUkonTyp;
import cz.dorvivo.pregrouper.inMemory.PrijetiUkonceniSource;
import cz.dorvivo.pregrouper.process.PgpDokladyValidaceK1;
import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.CsvUtil;
import cz.dorvivo.pregrouper.util.DokladyUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class Pgp01HospPripady implements Runnable {

    private final ProgramSettings settings;
    private final List<RowData> doklady02validni;
    /**
     * Parses every date column. Dates are held as yyyyMMdd strings such as "20200105", so their
     * string order is also chronological, which the sort below relies on.
     */
    private final DateTimeFormatter formatter;
    private final OdbornostiDeliciMarkers odbDeliciMarkers;
    private final OdbMarkers allowedOdbMarkers;
    private final OdbVyjimkyMarkers exceptionsOdbMarkers;
    private final PrijetiUkonceniSource prijetiUkonceniPriorities;

    /**
     * Shared by all instances and threads, so case ids stay unique across instances running in
     * parallel. Their numbers depend on which instance creates a case first.
     */
    private static final AtomicLong counter = new AtomicLong(1);
    private final PgpDokladyValidaceK1 pgpDokladyValidaceK1;
    /**
     * Stays null until run has finished.
     */
    private List<HospitalCase> processResult;

    {
        settings = Settings.getProgramSettings();
        formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        odbDeliciMarkers = CsvDataSources.odbDeliciSource;
        allowedOdbMarkers = CsvDataSources.odbMarkers;
        exceptionsOdbMarkers = CsvDataSources.odbVyjimkyMarkers;
        prijetiUkonceniPriorities = CsvDataSources.prijetiUkonceniPriorities;
        pgpDokladyValidaceK1 = new PgpDokladyValidaceK1();
    }

    public Pgp01HospPripady(List<RowData> doklady02validni) {
        this.doklady02validni = doklady02validni;
    }

    public List<HospitalCase> getResult() {
        return processResult;
    }

    @Override
    public void run() {
        this.processResult = runProcess();
    }

    /**
     * Builds the cases, then writes them, then writes a tab-separated filter of case id, first
     * document id and last document id. The filter needs the last document id, which is set during
     * finalization inside aggregateData.
     */
    List<HospitalCase> runProcess() {
        List<RowData> sortedFilteredDoklady02Data = sortAndFilterDataRowsCopy();
        List<HospitalCase> hospitalCases = aggregateData(sortedFilteredDoklady02Data);
        CsvUtil.writeHospitalCasesTo(hospitalCases, settings.hospitalCasesOutput);
        // filtr: id pripadu, prvni a posledni doklad
        List<String> docFiltr = hospitalCases.stream().map(hospitalCase -> String.join("\t",
                        hospitalCase.getValues()[HospitalCaseSchema.ID_PRIPADU.ordinal()],
                        hospitalCase.getFirstDocId(),
                        hospitalCase.getLastDocId()))
                .collect(Collectors.toList());
        CsvUtil.writeResultsTo(docFiltr, settings.dokladyFiltrOutput);
        return hospitalCases;
    }

    /**
     * Returns a new filtered, sorted list and leaves the input untouched. Rows are ordered by
     * insured person, then admission date, discharge date, admission priority and discharge
     * priority. aggregateData depends on this order: all rows of one person are contiguous, and
     * within a person they arrive by admission date.
     */
    private List<RowData> sortAndFilterDataRowsCopy() {
        return doklady02validni.stream().filter(data -> {  // nebere do udalosti doklady VYJ
                    String odb = data.getValue(Doklady02Schema.ODB);
                    // A row is dropped if its specialty is in the exception markers or is not
                    // allowed.
                    return !exceptionsOdbMarkers.exists(odb) &&
                            allowedOdbMarkers.isAllowed(odb);
                }
        ).sorted(Comparator.comparing((RowData data) -> data.getValue(Doklady02Schema.ID_POJ))    // seradit dokumenty
                .thenComparing(data -> data.getValue(Doklady02Schema.DATUM_PRI))
                .thenComparing(data -> data.getValue(Doklady02Schema.DATUM_PRO))
                .thenComparing(data -> prijetiUkonceniPriorities.getPriority(PriUkonTyp.PRIJETI, data.getValue(Doklady02Schema.PRIJETI)))  // priorita prijeti
                .thenComparing(data -> prijetiUkonceniPriorities.getPriority(PriUkonTyp.UKONCENI, data.getValue(Doklady02Schema.UKONCENI)))).collect(Collectors.toList()); // priorita ukonceni
    }

    /**
     * Open branches of the current insured person, in creation order. It also tracks which branch
     * was created or extended most recently, which is the reference point for the next row.
     */
    class HospitalBranches extends ArrayList<HospitalBranch> {

        private HospitalBranch lastUpdatedBranch;

        @Override
        public boolean add(HospitalBranch hospitalBranch) {
            // A newly added branch always becomes the last updated one.
            setLastUpdatedBranch(hospitalBranch);
            return super.add(hospitalBranch);
        }

        @Override
        public void clear() {
            // Resetting this together with the list keeps it in step with the emptiness check in
            // processDoklad02, so no branch of the previous person is reused.
            lastUpdatedBranch = null;
            super.clear();
        }

        public HospitalBranch getLastUpdatedBranch() {
            return lastUpdatedBranch;
        }

        public void setLastUpdatedBranch(HospitalBranch lastUpdatedBranch) {
            this.lastUpdatedBranch = lastUpdatedBranch;
        }
    }

    /**
     * One open hospital case under construction.
     */
    class HospitalBranch {
        /**
         * Row with the latest discharge date among those joined so far. Gaps are measured from its
         * DATUM_PRO, and the case is finalized from it.
         */
        public RowData previousDoklad02Ref;
        public HospitalCase hospitalCaseRef;
        /**
         * Number of joined rows that started exactly two days after the reference row's discharge.
         * It is subtracted from the length of stay.
         */
        public int freeDays;

        public HospitalBranch(RowData previousDoklad02Ref, HospitalCase hospitalCaseRef) {
            this(previousDoklad02Ref, hospitalCaseRef, 0);
        }

        public HospitalBranch(RowData previousDoklad02Ref, HospitalCase hospitalCaseRef, int freeDays) {
            this.previousDoklad02Ref = previousDoklad02Ref;
            this.hospitalCaseRef = hospitalCaseRef;
            this.freeDays = freeDays;
        }
    }

    /**
     * Rows are processed one at a time in sorted order. Branches still open after the last row are
     * finalized so that the final person's cases are not lost.
     */
    private List<HospitalCase> aggregateData(List<RowData> sortedDoklady02Data) {    // zpracuje celou tabulku dat v pameti
        // rozsekani dat na jednotlive pripady
        ArrayList<HospitalCase> hospitalCases = new ArrayList<>();
        HospitalBranches hospitalBranches = new HospitalBranches();

        sortedDoklady02Data.forEach(
                doklad02 -> processDoklad02(hospitalBranches, hospitalCases, doklad02)
        );

        // nacist zbyle vetve do hospitalCases
        clearAndFinalize(hospitalBranches, hospitalCases);

        return hospitalCases;
    }

    /**
     * Decides where a row goes by comparing it with the reference row of the last updated branch.
     * A new person closes all branches and starts fresh. A different insurer or trimmed IDZZ, or a
     * switch into or out of a dividing specialty, offers the row to the open branches and opens a
     * new case only if none accepts it. Otherwise the row joins the last updated branch if it
     * starts at most two days after that branch's discharge, or else opens a new case.
     */
    private void processDoklad02(HospitalBranches branches, ArrayList<HospitalCase> hospitalCases, RowData doklad02) {
        if (branches.isEmpty()) {  // first element of sorted array
            createHospitalCase(branches, doklad02);
        } else {
            // A non-empty list always has a last updated branch, because add sets it and clear
            // empties both.
            RowData previousDoklad02 = branches.getLastUpdatedBranch().previousDoklad02Ref;

            if (isDifferent(previousDoklad02, doklad02, Doklady02Schema.ID_POJ)) {    // jiny pojistenec
                // Cases of the previous person are completed before the first case of the new
                // person is opened.
                clearAndFinalize(branches, hospitalCases);
                createHospitalCase(branches, doklad02);
            } else {
                if (isDifferent(previousDoklad02, doklad02, Doklady02Schema.ID_ZP) || isDifferentIdzz(previousDoklad02, doklad02)) {
                    if (!addToPreviousBranches(branches, doklad02)) {
                        createHospitalCase(branches, doklad02);     // jsem jeste nebyl ve vetvi, vytvor novy
                    }
                } else { // is same
                    // True when exactly one of the two rows has a dividing specialty.
                    if ((!odbDeliciMarkers.exists(previousDoklad02.getValue(Doklady02Schema.ODB)) &&
                            odbDeliciMarkers.exists(doklad02.getValue(Doklady02Schema.ODB))) ||
                            (odbDeliciMarkers.exists(previousDoklad02.getValue(Doklady02Schema.ODB)) &&
                                    !odbDeliciMarkers.exists(doklad02.getValue(Doklady02Schema.ODB)))) {
                        if (!addToPreviousBranches(branches, doklad02)) {
                            createHospitalCase(branches, doklad02);     // jsem jeste nebyl ve vetvi, vytvor novy
                        }
                    } else {
                        // Example: previous DATUM_PRO 20200105 and this DATUM_PRI 20200107 give 2,
                        // so the row joins and one free day is counted. 20200108 gives 3 and opens
                        // a new case. Overlapping rows give zero or a negative value and join.
                        long diff = dayDifference(previousDoklad02, doklad02);
                        if (diff > 2) {
                            // The previous branch stays open, so a later row may still join it
                            // through addToPreviousBranches.
                            createHospitalCase(branches, doklad02);
                        } else {
                            if (diff == 2) {
                                branches.getLastUpdatedBranch().freeDays++;
                            }
                            LocalDate previousDatumPro = getDate(branches.getLastUpdatedBranch().previousDoklad02Ref.getValue(Doklady02Schema.DATUM_PRO));
                            LocalDate newDatumPro = getDate(doklad02.getValue(Doklady02Schema.DATUM_PRO));
                            // The reference moves only if this row ends no earlier, so a short
                            // document inside a longer stay does not pull back the measured end.
                            if (newDatumPro.isAfter(previousDatumPro) || newDatumPro.isEqual(previousDatumPro)) {
                                branches.getLastUpdatedBranch().previousDoklad02Ref = doklad02;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills each open case from its reference row and appends it to the result in branch creation
     * order, then empties the branch list for the next person.
     */
    private void clearAndFinalize(HospitalBranches branches, List<HospitalCase> hospitalCases) {
        branches.forEach(branch -> {
            HospitalCase hospitalCase = branch.hospitalCaseRef;
            RowData lastEntry = branch.previousDoklad02Ref;
            copyLastDokladValues(hospitalCase, lastEntry, branch.freeDays);
            hospitalCases.add(hospitalCase);
        });
        branches.clear();
    }

    /**
     * Offers the row to the open branches in creation order and reports whether one took it. A
     * branch takes the row only when the insurer and trimmed IDZZ match, both rows are on the same
     * side of the dividing-specialty markers, and the row starts at most two days after the
     * branch's reference discharge. The branch is then updated as in processDoklad02 and becomes
     * the last updated one.
     */
    private boolean addToPreviousBranches(HospitalBranches branches, RowData doklad02) {
        // anyMatch stops at the first accepting branch, so a row joins at most one case.
        return branches.stream().anyMatch(hospitalBranch -> {
            RowData previousDoklad02 = hospitalBranch.previousDoklad02Ref;
            long dayDiff = dayDifference(previousDoklad02, doklad02);

            if (!isDifferent(previousDoklad02, doklad02, Doklady02Schema.ID_ZP) &&
                    !isDifferentIdzz(previousDoklad02, doklad02)) {
                // True when both rows or neither row has a dividing specialty.
                if ((odbDeliciMarkers.exists(previousDoklad02.getValue(Doklady02Schema.ODB)) ||
                        !odbDeliciMarkers.exists(doklad02.getValue(Doklady02Schema.ODB))) &&
                        (!odbDeliciMarkers.exists(previousDoklad02.getValue(Doklady02Schema.ODB))
                                || odbDeliciMarkers.exists(doklad02.getValue(Doklady02Schema.ODB)))) {
                    if (dayDiff <= 2) {
                        if (dayDiff == 2) {
                            hospitalBranch.freeDays++;
                        }
                        LocalDate previousDatumPro = getDate(hospitalBranch.previousDoklad02Ref.getValue(Doklady02Schema.DATUM_PRO));
                        LocalDate newDatumPro = getDate(doklad02.getValue(Doklady02Schema.DATUM_PRO));
                        if (newDatumPro.isAfter(previousDatumPro) || newDatumPro.isEqual(previousDatumPro)) {
                            hospitalBranch.previousDoklad02Ref = doklad02;
                        }
                        branches.setLastUpdatedBranch(hospitalBranch);
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Days from the earlier row's DATUM_PRO to this row's DATUM_PRI; for example, 20200105 to
     * 20200107 is 2. The value is negative when the row starts before the earlier one ends.
     */
    private long dayDifference(RowData previousEntry, RowData doklad02) {
        LocalDate datePrevPro = getDate(previousEntry, Doklady02Schema.DATUM_PRO);
        LocalDate datePri = getDate(doklad02, Doklady02Schema.DATUM_PRI);
        return ChronoUnit.DAYS.between(datePrevPro, datePri);
    }

    /**
     * Compares the raw string values of one column.
     */
    private boolean isDifferent(RowData previous, RowData current, Doklady02Schema columnSchema) {
        return !previous.getValues()[columnSchema.ordinal()].equals(current.getValues()[columnSchema.ordinal()]);
    }

    /**
     * IDZZ is compared in the form returned by DokladyUtil.get02TrimmedIdzz, not as stored.
     */
    private boolean isDifferentIdzz(RowData previous, RowData current) {
        return !DokladyUtil.get02TrimmedIdzz(previous).equals(DokladyUtil.get02TrimmedIdzz(current));
    }

    private void createHospitalCase(HospitalBranches branches, RowData firstEntry) {
        branches.add(new HospitalBranch(firstEntry, createFrom(firstEntry)));
    }

    /**
     * Overwrites the discharge-side columns of a case with those of its last row. setLos reads
     * DATUM_PRO from the case, so it must run after setDatumPro.
     */
    private void copyLastDokladValues(HospitalCase hospitalCase, RowData lastEntry, int freeDays) {
        setIdzz(hospitalCase, lastEntry);
        setOdbPro(hospitalCase, lastEntry);
        setDatumPro(hospitalCase, lastEntry);
        setLos(hospitalCase, freeDays);
        setUkonceni(hospitalCase, lastEntry);
        setHlavniDiag(hospitalCase, lastEntry);
        setVedlejsiDiag(hospitalCase, lastEntry);

        Set<Short> errorCodes = hospitalCase.getErrorCodes();   //naplneni kodu chyb
        // Error codes of the last document are added to those collected from the first document
        // when the case was created.
        errorCodes.addAll(pgpDokladyValidaceK1.errorCodesForLastDoklad(lastEntry.getValues()));
        hospitalCase.setLastDocId(lastEntry.getValues()[Doklady02Schema.ID_DOKLADU.ordinal()]);
    }

    private void setHlavniDiag(HospitalCase hospitalCase, RowData lastEntry) {
        // hlavni dg
        hospitalCase.getValues()[HospitalCaseSchema.DG_ZAKLADNI.ordinal()] = lastEntry.getValues()[Doklady02Schema.DG_ZAKLADNI.ordinal()];
    }

    /**
     * Expects constants DG_VEDLEJSI1 to DG_VEDLEJSI30 and DG_VEDLEJSI_TYP1 to DG_VEDLEJSI_TYP30 in
     * both schemas; valueOf throws IllegalArgumentException if one is missing.
     */
    private void setVedlejsiDiag(HospitalCase hospitalCase, RowData lastEntry) {
        // 30 vedlejsich dg a jejich typy
        String[] hospitalValues = hospitalCase.getValues();
        String[] lastEntryValues = lastEntry.getValues();
        int dgVedAmount = 30;
        for (int i = 1; i <= dgVedAmount; i++) {
            HospitalCaseSchema dgVedHC = HospitalCaseSchema.valueOf("DG_VEDLEJSI" + i);
            Doklady02Schema dgVedDoklady02 = Doklady02Schema.valueOf("DG_VEDLEJSI" + i);
            hospitalValues[dgVedHC.ordinal()] = lastEntryValues[dgVedDoklady02.ordinal()];
        }
        for (int i = 1; i <= dgVedAmount; i++) {
            HospitalCaseSchema dgVedHC = HospitalCaseSchema.valueOf("DG_VEDLEJSI_TYP" + i);
            Doklady02Schema dgVedDoklady02 = Doklady02Schema.valueOf("DG_VEDLEJSI_TYP" + i);
            hospitalValues[dgVedHC.ordinal()] = lastEntryValues[dgVedDoklady02.ordinal()];
        }
    }

    private void setUkonceni(HospitalCase hospitalCase, RowData lastEntry) {
        // kod ukonceni
        hospitalCase.getValues()[HospitalCaseSchema.UKONCENI.ordinal()] = lastEntry.getValues()[Doklady02Schema.UKONCENI.ordinal()];
    }

    private void setDatumPro(HospitalCase hospitalCase, RowData lastEntry) {
        // datum propusteni
        hospitalCase.getValues()[HospitalCaseSchema.DATUM_PRO.ordinal()] = lastEntry.getValues()[Doklady02Schema.DATUM_PRO.ordinal()];
    }

    private void setLos(HospitalCase hospitalCase, int freeDays) {
        // case length of stay, bez volnych dnu
        LocalDate datePro = getDate(hospitalCase.getValues(), HospitalCaseSchema.DATUM_PRO);
        LocalDate datePri = getDate(hospitalCase.getValues(), HospitalCaseSchema.DATUM_PRI);
        // Inclusive day count minus free days. Admission 20200101, discharge 20200105 and one free
        // day give 4 + 1 - 1 = 4. DATUM_PRI is the first row's value, copied in createFrom.
        long los = ChronoUnit.DAYS.between(datePri, datePro) + 1 - freeDays;
        hospitalCase.getValues()[HospitalCaseSchema.LOS.ordinal()] = String.valueOf(los);
    }

    private void setIdzz(HospitalCase hospitalCase, RowData lastEntry) {
        // IDZZ
        hospitalCase.getValues()[HospitalCaseSchema.IDZZ.ordinal()] = lastEntry.getValue(Doklady02Schema.IDZZ);
    }

    private void setOdbPro(HospitalCase hospitalCase, RowData lastEntry) {
        // odbornost propusteni
        hospitalCase.getValues()[HospitalCaseSchema.ODB_PRO.ordinal()] = lastEntry.getValue(Doklady02Schema.ODB);
    }


    /**
     * Builds a case from its first row. Every column whose enum name exists in both schemas is
     * copied by position, and the rest stay null until finalization. It then assigns the next case
     * id, sets both admission and discharge specialty to this row's specialty, and takes the error
     * codes for a first document.
     */
    private HospitalCase createFrom(RowData doklady02Data) {
        if (doklady02Data == null) return null;
        Doklady02Schema[] doc02Schemas = Doklady02Schema.values();
        String[] doklady02Values = doklady02Data.getValues();
        String[] hospitalCaseValues = new String[HospitalCaseSchema.values().length];
        for (Doklady02Schema doc02Schema : doc02Schemas) {      // kopie  VALIDNICH dat dle nazvu enumu
            try {
                // valueOf throws for names absent from HospitalCaseSchema, and those columns are
                // skipped.
                HospitalCaseSchema hospitalCaseSchema = HospitalCaseSchema.valueOf(doc02Schema.name());
                hospitalCaseValues[hospitalCaseSchema.ordinal()] = doklady02Values[doc02Schema.ordinal()];
            } catch (IllegalArgumentException e) {
                // sloupec v HospitalCaseSchema neni
            }

        }
        // Ids run "pripad1", "pripad2" and so on from the shared counter.
        hospitalCaseValues[HospitalCaseSchema.ID_PRIPADU.ordinal()] = "pripad" + counter.getAndIncrement();
        hospitalCaseValues[HospitalCaseSchema.ODB_PRI.ordinal()] =
                hospitalCaseValues[HospitalCaseSchema.ODB_PRO.ordinal()] =
                        doklady02Values[Doklady02Schema.ODB.ordinal()];


        Set<Short> errorCodes = pgpDokladyValidaceK1.errorCodesForFirstDoklad(doklady02Values);   //naplneni kodu chyb


        // The first document id is kept for the filter written in runProcess.
        return new HospitalCase(hospitalCaseValues,
                doklady02Values[Doklady02Schema.ID_DOKLADU.ordinal()],
                errorCodes);
    }

    private LocalDate getDate(String[] rowData, HospitalCaseSchema columnSchema) {
        String date = rowData[columnSchema.ordinal()];
        return getDate(date);
    }

    private LocalDate getDate(RowData rowData, Doklady02Schema columnSchema) {
        String date = rowData.getValues()[columnSchema.ordinal()];
        return getDate(date);
    }

    /**
     * Throws DateTimeParseException for a value not in yyyyMMdd form.
     */
    private LocalDate getDate(String rowData) {
        return LocalDate.parse(rowData, formatter);
    }

}
