/*
 * Builds one tab-separated grouper input row per hospital case from aggregated items, along with a
 * list of tab-separated day lines, and writes both to files named in the program settings.
 * startProcess groups the data by case ID and passes each group to createGrouperInput. That method
 * fills a String array indexed by GrouperInputSchema ordinals: it copies the case attributes
 * first, then runs a fixed sequence of setters that overwrite or fill HMOTNOST, GEST_VEK, LOS,
 * KRIT_VYK, UPV, ZUP, the day counts, CHYBA_P, KP2 and RUN_ID. Several setters append error codes
 * to the shared HospitalCase object. Marker inconsistencies are written as separate validation
 * lines to a temporary output.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.inMemory.CsvDataSources;
import cz.dorvivo.pregrouper.inMemory.DnyRhbRecord;
import cz.dorvivo.pregrouper.inMemory.GestVekRecord;
import cz.dorvivo.pregrouper.inMemory.HmotnostRecord;
import cz.dorvivo.pregrouper.inMemory.UpvRecord;
import cz.dorvivo.pregrouper.process.dto.AggregatedPolozky;
import cz.dorvivo.pregrouper.process.dto.FinalAggregatedData;
import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.GrouperInputSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.ApplicationProperties;
import cz.dorvivo.pregrouper.util.CsvUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Pgp05SestaveniVstupniVety {

    /**
     * Settings are read once, when the instance is created. They supply both output paths, the
     * temporary validation output, and the run ID stamped into every row and day line.
     */
    private final ProgramSettings settings = Settings.getProgramSettings();

    /**
     * Validator whose errorCode6 and errorCode10 results are appended to the case's error codes
     * before HMOTNOST and GEST_VEK are checked against their templates.
     */
    private final PgpDokladyValidaceK1 k1 = new PgpDokladyValidaceK1();

    /**
     * Supplies the value written to the VERZE_P column.
     */
    private final ApplicationProperties applicationProperties = new ApplicationProperties();

    /**
     * KRIT_VYK slots filled per case. Column names are built as "KRIT_VYK" + n and "KRIT_VYK_POC"
     * + n and resolved with valueOf, so GrouperInputSchema must define both families up to 25, or
     * valueOf throws IllegalArgumentException.
     */
    private static final int MAX_KRIT_VYK = 25;

    /**
     * ZUP slots filled per case. GrouperInputSchema must define ZUP1..ZUP15 and
     * ZUP_MNO1..ZUP_MNO15, because setZUP looks these names up with valueOf.
     */
    private static final int MAX_ZUP = 15;

    /**
     * Produces one output row per distinct case ID and collects that case's day lines. Callers
     * receive the results through the two files written here.
     */
    public List<RowData> startProcess(List<FinalAggregatedData> aggregatedData) {
        // Every item in a group shares the same case ID, so each group yields exactly one row.
        // groupingBy promises no ordering, so rows are not written in input order.
        Map<String, List<FinalAggregatedData>> groupedByIdPripadu = aggregatedData.stream().collect(Collectors.groupingBy(data -> data.getAssignedDoklad().getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU)));
        List<String> terapeuticDays = new ArrayList<>();
        List<String> grouperInputs = groupedByIdPripadu.values().stream().map(dataPripadu -> {
            GrouperInputResult grouperInput = createGrouperInput(dataPripadu);
            // The mapping lambda appends to a plain ArrayList as a side effect, which relies on
            // this stream staying sequential.
            terapeuticDays.addAll(grouperInput.getTerapeuticDays());
            return String.join("\t", grouperInput.grouperInput);
        }).collect(Collectors.toList());
        // Both files are written only after every case has been processed.
        CsvUtil.writeResultsTo(terapeuticDays, this.settings.getTempTerapeutickeDny());
        CsvUtil.writeResultsTo(grouperInputs, this.settings.getVstupniVetaOutput());
        return null;
    }

    /**
     * Setter order matters. Case values must be copied before the setters that read and correct
     * them, and CHYBA_P is computed only after the setters that add error codes to the case have
     * run.
     */
    private GrouperInputResult createGrouperInput(List<FinalAggregatedData> aggregatedData) {
        String[] grouperInput = new String[GrouperInputSchema.values().length];
        // List.of at the end rejects null elements, so every column starts as an empty string
        // instead of null.
        Arrays.fill(grouperInput, "");
        // Must run first, because setHmotnost, setGestVek, setLOS and setUPV read the HMOTNOST,
        // GEST_VEK, LOS and UPV values copied here.
        setBasicAttributes(grouperInput, aggregatedData);
        setHmotnost(grouperInput, aggregatedData);
        setGestVek(grouperInput, aggregatedData);
        setLOS(grouperInput, aggregatedData);
        setKritVyk(grouperInput, aggregatedData);
        setUPV(grouperInput, aggregatedData);
        setZUP(grouperInput, aggregatedData);
        List<String> terapeuticDays = setDNY(grouperInput, aggregatedData);
        // Runs after setHmotnost, setGestVek and setUPV, which append codes to the case's error
        // list before the maximum is taken here.
        setChybaP(grouperInput, aggregatedData);
        setKP(grouperInput, aggregatedData);
        setRunId(grouperInput);
        // List.of receives the String array as its varargs, so the result has one element per
        // column.
        return new GrouperInputResult(List.of(grouperInput), terapeuticDays);
    }

    /**
     * The first item's hospital case stands for the whole group, since the group was formed by
     * that case's ID.
     */
    private void setBasicAttributes(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        HospitalCase hospitalCase = aggregatedData.get(0).getAssignedDoklad().getHospitalCase();
        // This copies each hospital case attribute into the slot with the same ordinal, so the
        // HospitalCaseSchema constants must line up with the leading GrouperInputSchema columns.
        // UPV is the exception: it follows the diagnoses in the case, but in the grouper input the
        // procedures come first, so it goes to its own column.
        for (HospitalCaseSchema hcAttribute : HospitalCaseSchema.values())
            grouperInput[hcAttribute == HospitalCaseSchema.UPV ? GrouperInputSchema.UPV.ordinal() : hcAttribute.ordinal()] = hospitalCase.getValue(hcAttribute);
        // VERZE_P comes from application properties, not from the case.
        grouperInput[GrouperInputSchema.VERZE_P.ordinal()] = this.applicationProperties.getVersion();
    }

    /**
     * Replaces the case's HMOTNOST value with a template default when it falls outside the range
     * defined for the case's HMOTNOST marker. If the case has no such items, the copied value is
     * left unchanged.
     */
    private void setHmotnost(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        List<RowData> allHmotnost = aggregatedData.stream()
                .flatMap(data -> data.getAggregatedPolozky().getValues(GrouperInputSchema.HMOTNOST.name()).stream())
                .collect(Collectors.toList());
        // errorCode6 is appended even when no HMOTNOST items exist, so the validator also sees the
        // empty case.
        aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getErrorCodes()
                .add(this.k1.errorCode6(grouperInput, allHmotnost));
        if (!allHmotnost.isEmpty()) {
            RowData hmotnostCheck = allHmotnost.get(0);
            String oneHmotnostMarker = hmotnostCheck.getValue(PolozkySchema.KOD);
            // Differing marker codes only produce a MULTIPLE_MARKERS validation line; processing
            // continues with a single chosen code.
            if (!allHmotnost.stream().allMatch(hmotnostData -> hmotnostData.getValue(PolozkySchema.KOD).equals(oneHmotnostMarker))) {
                String idPripadu = aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU);
                MarkerValidation markerValidation = new MarkerValidation(MarkerValidation.MULTIPLE_MARKERS, CaseValidationCategory.HMOTNOST, idPripadu);
                CsvUtil.writeResultsTo(markerValidation.getValidationResult(), this.settings.validacePripaduTemp2Output);
            }
            // The code is picked by string comparison. For example, "H2" beats "H10" because '2' >
            // '1'. The orElse branch cannot be reached here, since the list is non-empty.
            RowData hmotnost = allHmotnost.stream()
                    .max(Comparator.comparing(hmotnostMarker -> hmotnostMarker.getValue(PolozkySchema.KOD)))
                    .orElse(allHmotnost.get(0));
            String hmotnostFromData = grouperInput[GrouperInputSchema.HMOTNOST.ordinal()];
            int hmotnostValueFromData = 0;
            // A blank copied value counts as 0, which is then replaced unless the template's
            // minimum is 0 or lower. A non-integer value makes parseInt throw.
            if (hmotnostFromData != null && !hmotnostFromData.isBlank())
                hmotnostValueFromData = Integer.parseInt(hmotnostFromData);
            HmotnostRecord hmotnostTemplate = CsvDataSources.hmotnostMarkers.getHmotnostRecord(hmotnost.getValue(PolozkySchema.KOD));
            // Bounds are inclusive. For example, with min 500, max 6000 and default 3000, "8000"
            // becomes "3000", while "2500" and "6000" are kept.
            if (hmotnostTemplate.getMin() > hmotnostValueFromData || hmotnostTemplate.getMax() < hmotnostValueFromData)
                grouperInput[GrouperInputSchema.HMOTNOST.ordinal()] = String.valueOf(hmotnostTemplate.getDefaultVal());
        }
    }

    /**
     * Same procedure as setHmotnost for GEST_VEK: errorCode10 is appended, mismatching codes are
     * reported, the greatest code by string order selects the template, and an out-of-range or
     * blank (0) value is replaced with the template default.
     */
    private void setGestVek(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        List<RowData> allGestVek = aggregatedData.stream()
                .flatMap(data -> data.getAggregatedPolozky().getValues(GrouperInputSchema.GEST_VEK.name()).stream())
                .collect(Collectors.toList());
        aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getErrorCodes()
                .add(this.k1.errorCode10(grouperInput, allGestVek));
        if (!allGestVek.isEmpty()) {
            RowData gestVekCheck = allGestVek.get(0);
            String oneGestVekMarker = gestVekCheck.getValue(PolozkySchema.KOD);
            if (!allGestVek.stream().allMatch(gestVekData -> gestVekData.getValue(PolozkySchema.KOD).equals(oneGestVekMarker))) {
                String idPripadu = aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU);
                MarkerValidation markerValidation = new MarkerValidation(MarkerValidation.MULTIPLE_MARKERS, CaseValidationCategory.GEST_VEK, idPripadu);
                CsvUtil.writeResultsTo(markerValidation.getValidationResult(), this.settings.validacePripaduTemp2Output);
            }
            RowData gestVek = allGestVek.stream()
                    .max(Comparator.comparing(vekMarker -> vekMarker.getValue(PolozkySchema.KOD)))
                    .orElse(allGestVek.get(0));
            String gestVekFromData = grouperInput[GrouperInputSchema.GEST_VEK.ordinal()];
            int gestVekValueFromData = 0;
            if (gestVekFromData != null && !gestVekFromData.isBlank())
                gestVekValueFromData = Integer.parseInt(gestVekFromData);
            GestVekRecord gestVekTemplate = CsvDataSources.gestVekMarkers.getGestVekRecord(gestVek.getValue(PolozkySchema.KOD));
            // Replacement happens only outside [min, max]. A value inside the range keeps the
            // case's original string.
            if (gestVekTemplate.getMin() > gestVekValueFromData || gestVekTemplate.getMax() < gestVekValueFromData)
                grouperInput[GrouperInputSchema.GEST_VEK.ordinal()] = String.valueOf(gestVekTemplate.getDefaultVal());
        }
    }

    /**
     * Subtracts the summed MNO of all PROPUSTKY items from the case's LOS. The LOS column must
     * already hold an integer: an empty string makes parseInt throw NumberFormatException.
     */
    private void setLOS(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        int los = Integer.parseInt(grouperInput[GrouperInputSchema.LOS.ordinal()]);
        // The MNO values are summed as doubles and truncated once at the end. For example, LOS 10
        // with PROPUSTKY of 1.5 and 1 gives 2.5, truncated to 2, so LOS becomes 8.
        int numberOfLeaves = (int) aggregatedData.stream()
                .mapToDouble(data -> data.getAggregatedPolozky().getValues(AggregatedPolozky.PROPUSTKY).stream()
                        .mapToDouble(propustka -> Double.parseDouble(propustka.getValue(PolozkySchema.MNO))).sum())
                .sum();
        grouperInput[GrouperInputSchema.LOS.ordinal()] = String.valueOf(los - numberOfLeaves);
    }

    /**
     * Fills KRIT_VYK{n}/KRIT_VYK_POC{n} pairs with item codes and their summed MNO. Items under
     * the KRIT_VYK2 key take slots before items under KRIT_VYK1.
     */
    private void setKritVyk(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        List<RowData> allKritDrgVyk = aggregatedData.stream()
                .flatMap(data -> data.getAggregatedPolozky().getValues(GrouperInputSchema.KRIT_VYK1.name()).stream())
                .toList();
        List<RowData> allKritDrgMarkers = aggregatedData.stream()
                .flatMap(data -> data.getAggregatedPolozky().getValues(GrouperInputSchema.KRIT_VYK2.name()).stream())
                .toList();
        // Items are sorted by DEN, then KOD (both as strings), and grouped into a LinkedHashMap,
        // so codes appear in order of their earliest day. For example, Y on day "1" (MNO 2), X on
        // day "2" (MNO 1) and X on day "3" (MNO -1) give Y:[2] followed by X:[1, -1].
        LinkedHashMap<String, List<RowData>> allKritDrgVykSumMap = allKritDrgVyk.stream()
                .sorted(Comparator.comparing((RowData polozka) -> polozka.getValue(PolozkySchema.DEN))
                        .thenComparing(polozka -> polozka.getValue(PolozkySchema.KOD)))
                .collect(Collectors.groupingBy(this::getPolozkaCode, LinkedHashMap::new,
                        Collectors.mapping(polozka -> polozka, Collectors.toList())));
        LinkedHashMap<String, List<RowData>> allKritDrgMarkersSumMap = allKritDrgMarkers.stream()
                .sorted(Comparator.comparing((RowData polozka) -> polozka.getValue(PolozkySchema.DEN))
                        .thenComparing(polozka -> polozka.getValue(PolozkySchema.KOD)))
                .collect(Collectors.groupingBy(this::getPolozkaCode, LinkedHashMap::new,
                        Collectors.mapping(polozka -> polozka, Collectors.toList())));
        AtomicInteger i = new AtomicInteger();
        // The two maps are streamed one after the other, so a code present in both would occupy
        // two slots.
        Stream.concat(allKritDrgMarkersSumMap.entrySet().stream(), allKritDrgVykSumMap.entrySet().stream())
                .filter(entry -> {
                    BigDecimal kritVykMno = entry.getValue().stream()
                            .map(polozka -> new BigDecimal(polozka.getValue(PolozkySchema.MNO)))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    // Groups whose MNO sum is zero or negative are dropped before the limit, so
                    // they take no slot. In the example above, X sums to 0 and only Y is written.
                    return (kritVykMno.compareTo(BigDecimal.ZERO) > 0);
                }).limit(MAX_KRIT_VYK)
                .forEach(entry -> {
                    String kritVykCode = entry.getKey();
                    BigDecimal kritVykMno = entry.getValue().stream()
                            .map(polozka -> new BigDecimal(polozka.getValue(PolozkySchema.MNO)))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    // The counter advances only for written entries, so slots are filled
                    // contiguously from 1.
                    GrouperInputSchema schemaKritVyk = GrouperInputSchema.valueOf("KRIT_VYK" + (i.get() + 1));
                    GrouperInputSchema schemaKritVykPoc = GrouperInputSchema.valueOf("KRIT_VYK_POC" + (i.get() + 1));
                    grouperInput[schemaKritVyk.ordinal()] = kritVykCode;
                    // intValue drops the fraction, so a summed MNO of 2.7 is written as "2".
                    grouperInput[schemaKritVykPoc.ordinal()] = String.valueOf(kritVykMno
                            .intValue());
                    i.getAndIncrement();
                });
    }

    /**
     * TYP "0" leaves the code as KOD alone. Any other TYP is prefixed, so TYP "2" with KOD "ABC"
     * gives "2ABC".
     */
    private String getPolozkaCode(RowData polozka) {
        return polozka.getValue(PolozkySchema.TYP).equals("0") ?
                polozka.getValue(PolozkySchema.KOD) :
                (polozka.getValue(PolozkySchema.TYP) + polozka.getValue(PolozkySchema.KOD));
    }

    /**
     * Sets the UPV column. UPV_NOVE items take precedence over UPV items. If the case has neither,
     * a MISSING_MARKERS line is reported and the copied UPV value is kept.
     */
    private void setUPV(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        List<RowData> allUpvs = aggregatedData.stream()
                .flatMap(data -> data.getAggregatedPolozky().getValues(GrouperInputSchema.UPV.name()).stream())
                .toList();
        List<RowData> allNoveUpvs = aggregatedData.stream()
                .flatMap(data -> data.getAggregatedPolozky().getValues(AggregatedPolozky.UPV_NOVE).stream())
                .toList();
        // Having both kinds of item is recorded as error code 9, but UPV_NOVE still wins below.
        if (!allNoveUpvs.isEmpty() && !allUpvs.isEmpty())
            aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getErrorCodes().add((short) 9);
        if (!allNoveUpvs.isEmpty()) {
            // For each KOD, only the item with the highest MNO is kept. On equal MNO the later
            // item wins, because the comparison is strict.
            Map<String, RowData> upvMaximae = allNoveUpvs.stream()
                    .collect(Collectors.toMap(upvData -> upvData.getValue(PolozkySchema.KOD), upvData -> upvData, (upvData1, upvData2) -> (Double.parseDouble(upvData1.getValue(PolozkySchema.MNO)) > Double.parseDouble(upvData2.getValue(PolozkySchema.MNO))) ? upvData1 : upvData2));
            // The sum is truncated to int and then capped at 99. For example, code A with MNO 30
            // and 50 plus code B with 60 gives 50 + 60 = 110, written as "99" and flagged with
            // error code 9.
            int upvSum = (int) upvMaximae.values().stream().mapToDouble(rowData -> Double.parseDouble(rowData.getValue(PolozkySchema.MNO))).sum();
            grouperInput[GrouperInputSchema.UPV.ordinal()] = String.valueOf(Math.min(upvSum, 99));
            if (upvSum > 99)
                aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getErrorCodes().add((short) 9);
        } else if (!allUpvs.isEmpty()) {
            RowData upv = allUpvs.get(0);
            String oneUpvMarker = upv.getValue(PolozkySchema.KOD);
            // When the UPV codes differ, only the validation line is written, and the column keeps
            // the value copied from the case.
            if (!allUpvs.stream().allMatch(upvData -> upvData.getValue(PolozkySchema.KOD).equals(oneUpvMarker))) {
                String idPripadu = aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU);
                MarkerValidation markerValidation = new MarkerValidation(MarkerValidation.MULTIPLE_MARKERS, CaseValidationCategory.UPV, idPripadu);
                CsvUtil.writeResultsTo(markerValidation.getValidationResult(), this.settings.validacePripaduTemp2Output);
            } else {
                double upvSum = allUpvs.stream().mapToDouble(upvProc -> Double.parseDouble(upvProc.getValue(PolozkySchema.MNO))).sum();
                // A positive MNO total means the case's own UPV value is used, after a range check
                // against the template for that single code.
                if (upvSum > 0.0) {
                    String upvFromData = grouperInput[GrouperInputSchema.UPV.ordinal()];
                    int upvValueFromData = 0;
                    if (upvFromData != null && !upvFromData.isBlank())
                        upvValueFromData = Integer.parseInt(upvFromData);
                    UpvRecord upvTemplate = CsvDataSources.upvMarkers.getUpvRecord(upv.getValue(PolozkySchema.KOD));
                    // A blank case value counts as 0. Both the template default and the case value
                    // are capped at 99.
                    if (upvTemplate.getMin() > upvValueFromData || upvTemplate.getMax() < upvValueFromData) {
                        grouperInput[GrouperInputSchema.UPV.ordinal()] = String.valueOf(Math.min(upvTemplate.getDefaultVal(), 99));
                    } else {
                        grouperInput[GrouperInputSchema.UPV.ordinal()] = String.valueOf(Math.min(upvValueFromData, 99));
                    }
                } else {
                    // A zero or negative MNO total forces "0", regardless of the case value.
                    grouperInput[GrouperInputSchema.UPV.ordinal()] = "0";
                }
            }
        } else {
            // The UPV column is left as copied from the case.
            String idPripadu = aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU);
            MarkerValidation markerValidation = new MarkerValidation(MarkerValidation.MISSING_MARKERS, CaseValidationCategory.UPV, idPripadu);
            CsvUtil.writeResultsTo(markerValidation.getValidationResult(), this.settings.validacePripaduTemp2Output);
        }
    }

    /**
     * Fills ZUP{n}/ZUP_MNO{n} pairs for up to MAX_ZUP codes with a positive summed MNO. Codes are
     * ordered by their earliest DEN (string order) and then by their getPolozkaCode value.
     */
    private void setZUP(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        List<RowData> allZup = aggregatedData.stream()
                .flatMap(data -> data.getAggregatedPolozky().getValues(GrouperInputSchema.ZUP1.name()).stream())
                .toList();
        LinkedHashMap<String, List<RowData>> allZupSumMap = allZup.stream()
                .sorted(Comparator.comparing((RowData zup) -> zup.getValue(PolozkySchema.DEN))
                        .thenComparing(this::getPolozkaCode))
                .collect(Collectors.groupingBy(this::getPolozkaCode, LinkedHashMap::new,
                        Collectors.mapping(polozka -> polozka, Collectors.toList())));
        // The counter increments only for written entries, so ZUP columns fill contiguously.
        AtomicInteger i = new AtomicInteger();
        allZupSumMap.entrySet().stream()
                .filter(entry -> {
                    BigDecimal zupMno = entry.getValue().stream()
                            .map(zup -> new BigDecimal(zup.getValue(PolozkySchema.MNO)))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    return (zupMno.compareTo(BigDecimal.ZERO) > 0);
                })
                .limit(MAX_ZUP)
                .forEach(entry -> {
                    String zupMarker = entry.getKey();
                    BigDecimal zupMno = entry.getValue().stream()
                            .map(zup -> new BigDecimal(zup.getValue(PolozkySchema.MNO)))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    GrouperInputSchema schemaZup = GrouperInputSchema.valueOf("ZUP" + (i.get() + 1));
                    GrouperInputSchema schemaZupMno = GrouperInputSchema.valueOf("ZUP_MNO" + (i.get() + 1));
                    grouperInput[schemaZup.ordinal()] = zupMarker;
                    // BigDecimal formatting with %.2f rounds half-up, and Locale.US forces a dot
                    // separator. For example, 1.5 + 0.25 gives "1.75", and 0.125 gives "0.13".
                    grouperInput[schemaZupMno.ordinal()] = String.format(Locale.US, "%.2f", zupMno);
                    i.getAndIncrement();
                });
    }

    /**
     * For each key in AggregatedPolozky.terapeuticDayKeys, collects the day lines that qualify and
     * writes their count, capped at 99, into that key's column. RHB_DNY and POP_DNY use their own
     * rules.
     */
    private List<String> setDNY(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        List<String> terapeuticDays = new ArrayList<>();
        String idPripadu = aggregatedData.get(0).getAssignedDoklad().getHospitalCase().getValue(HospitalCaseSchema.ID_PRIPADU);
        for (GrouperInputSchema terapeuticDayKey : AggregatedPolozky.terapeuticDayKeys) {
            // Lines for one key differ only in the day, so the set holds one entry per distinct
            // day and its size is the day count.
            HashSet<String> terapeuticDaysOutput = new HashSet<>();
            if (terapeuticDayKey == GrouperInputSchema.RHB_DNY) {
                terapeuticDaysOutput.addAll(calcRHB_DNY(idPripadu, aggregatedData));
            } else if (terapeuticDayKey == GrouperInputSchema.POP_DNY) {
                terapeuticDaysOutput.addAll(calcPOP_DNY(idPripadu, aggregatedData));
            } else {
                // For other keys, a day qualifies when the MNO total of that key's items on that
                // day is positive.
                Map<String, List<RowData>> dnyGroupedByDate = aggregatedData.stream()
                        .flatMap(assigned -> assigned.getAggregatedPolozky().getValues(terapeuticDayKey.name()).stream())
                        .collect(Collectors.groupingBy(data -> data.getValue(PolozkySchema.DEN)));
                dnyGroupedByDate.forEach((day, polozky) -> {
                    BigDecimal dnySum = polozky.stream()
                            .map(procedure -> new BigDecimal(procedure.getValue(PolozkySchema.MNO)))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (dnySum.compareTo(BigDecimal.ZERO) > 0)
                        terapeuticDaysOutput.add(String.join("\t", idPripadu, mapTerapeuticDayName(terapeuticDayKey), day, this.settings
                                        .getRunId().toString()));
                });
            }
            // For example, 120 qualifying days are written as "99", but all 120 lines are still
            // returned.
            grouperInput[terapeuticDayKey.ordinal()] = String.valueOf(Math.min(terapeuticDaysOutput.size(), 99));
            // Lines come from a HashSet, so their order within a key is unspecified.
            terapeuticDays.addAll(terapeuticDaysOutput);
        }
        return terapeuticDays;
    }

    /**
     * KP1 and KP3 day lines carry the labels ORTO_DNY and POLYTRAUMA. Every other key uses its
     * schema header.
     */
    private String mapTerapeuticDayName(GrouperInputSchema terapeuticDayKey) {
        switch (terapeuticDayKey.name()) {
            case "KP1":
                return "ORTO_DNY";
            case "KP3":
                return "POLYTRAUMA";
        }
        return terapeuticDayKey.header();
    }

    /**
     * A day counts when its RHB_DNY items have a positive MNO total and their combined duration
     * reaches 60. Duration is the sum of each item's DnyRhbRecord cas multiplied by its MNO.
     */
    private List<String> calcRHB_DNY(String idPripadu, List<FinalAggregatedData> aggregatedData) {
        List<String> rhbDays = new ArrayList<>();
        Map<String, List<RowData>> rhbDnyGroupedByDate = aggregatedData.stream()
                .flatMap(assigned -> assigned.getAggregatedPolozky().getValues(GrouperInputSchema.RHB_DNY.name()).stream())
                .collect(Collectors.groupingBy(data -> data.getValue(PolozkySchema.DEN)));
        rhbDnyGroupedByDate.forEach((day, rhbProceduresInSingleDay) -> {
            BigDecimal rhbDnySum = rhbProceduresInSingleDay.stream()
                    .map(procedure -> new BigDecimal(procedure.getValue(PolozkySchema.MNO)))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            if (!rhbProceduresInSingleDay.isEmpty() && rhbDnySum.compareTo(BigDecimal.ZERO) > 0) {
                int rhbDuration = rhbProceduresInSingleDay.stream().mapToInt(rhbDen -> {
                            DnyRhbRecord dnyRhbRecord = CsvDataSources.dnyRhbMarkers.get(rhbDen.getValue(PolozkySchema.KOD));
                            // Each product is truncated to int before summing. For example, cas 20
                            // with MNO 1.5 gives 30, and cas 30 × 1 plus cas 15 × 2 gives 60, so
                            // that day counts.
                            return (int) (dnyRhbRecord.getCas() * Double.parseDouble(rhbDen.getValue(PolozkySchema.MNO)));
                        })
                        .sum();
                if (rhbDuration >= 60) {
                    String rhbDay = String.join("\t", idPripadu, GrouperInputSchema.RHB_DNY
                            .header(), day, this.settings.getRunId().toString());
                    rhbDays.add(rhbDay);
                }
            }
        });
        return rhbDays;
    }

    /**
     * A day counts only if both its POP_DNY items and the ANESTEZIE items with the identical DEN
     * string have a positive MNO total.
     */
    private List<String> calcPOP_DNY(String idPripadu, List<FinalAggregatedData> aggregatedData) {
        List<String> popDays = new ArrayList<>();
        Map<String, List<RowData>> popDnyGroupedByDate = aggregatedData.stream()
                .flatMap(assigned -> assigned.getAggregatedPolozky().getValues(GrouperInputSchema.POP_DNY.name()).stream())
                .collect(Collectors.groupingBy(data -> data.getValue(PolozkySchema.DEN)));
        Map<String, List<RowData>> anestezieGroupedByDate = aggregatedData.stream()
                .flatMap(assigned -> assigned.getAggregatedPolozky().getValues(AggregatedPolozky.ANESTEZIE).stream())
                .collect(Collectors.groupingBy(data -> data.getValue(PolozkySchema.DEN)));
        popDnyGroupedByDate.forEach((day, popProceduresInSingleDay) -> {
            // A day with no ANESTEZIE items gets an empty list, sums to zero, and is excluded.
            List<RowData> anestezieAtDay = anestezieGroupedByDate.getOrDefault(day, Collections.emptyList());
            BigDecimal popDnySum = popProceduresInSingleDay.stream()
                    .map(procedure -> new BigDecimal(procedure.getValue(PolozkySchema.MNO)))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal anestezieSum = anestezieAtDay.stream()
                    .map(procedure -> new BigDecimal(procedure.getValue(PolozkySchema.MNO)))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            if (!popProceduresInSingleDay.isEmpty() && popDnySum.compareTo(BigDecimal.ZERO) > 0 && anestezieSum
                    .compareTo(BigDecimal.ZERO) > 0 && !anestezieAtDay.isEmpty()) {
                String popDay = String.join("\t", idPripadu, GrouperInputSchema.POP_DNY
                        .header(), day, this.settings.getRunId().toString());
                popDays.add(popDay);
            }
        });
        return popDays;
    }

    /**
     * CHYBA_P is the highest error code across every document in the case and the hospital case
     * itself, written as a decimal string. An empty list would give "0".
     */
    private void setChybaP(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        grouperInput[GrouperInputSchema.CHYBA_P.ordinal()] = aggregatedData.stream().map(data -> {
            Short dokladMaxErrorCode = data.getAssignedDoklad().getDoklad().getMaxErrorCode();
            Short hospitalCaseMaxErrorCode = data.getAssignedDoklad().getHospitalCase().getMaxErrorCode();
            return Math.max(dokladMaxErrorCode, hospitalCaseMaxErrorCode);
        }).max(Comparator.naturalOrder()).orElse(0).toString();
    }

    /**
     * KP2 items keep the highest MNO per KOD, as for UPV_NOVE. The maxima are summed, truncated
     * and capped at 99. For example, code A with 2 and 5 plus code B with 3 gives 8.
     */
    private void setKP(String[] grouperInput, List<FinalAggregatedData> aggregatedData) {
        Map<String, RowData> upvInvazivni = aggregatedData.stream().flatMap(data -> data.getAggregatedPolozky().getValues(GrouperInputSchema.KP2.name()).stream())
                .collect(Collectors.toMap(upvData -> upvData.getValue(PolozkySchema.KOD), upvData -> upvData, (upvData1, upvData2) -> (Double.parseDouble(upvData1.getValue(PolozkySchema.MNO)) > Double.parseDouble(upvData2.getValue(PolozkySchema.MNO))) ? upvData1 : upvData2));
        int upvInvazivniSum = (int) upvInvazivni.values().stream().mapToDouble(polozka -> Double.parseDouble(polozka.getValue(PolozkySchema.MNO))).sum();
        grouperInput[GrouperInputSchema.KP2.ordinal()] = String.valueOf(Math.min(upvInvazivniSum, 99));
    }

    private void setRunId(String[] grouperInput) {
        // The same run ID also ends every day line, which links the two output files.
        grouperInput[GrouperInputSchema.RUN_ID.ordinal()] = this.settings.getRunId().toString();
    }

    /**
     * Holds one case's row columns, in schema order, together with that case's day lines.
     * startProcess joins the columns with tabs and merges the day lines into one list.
     */
    public static class GrouperInputResult {
        private List<String> grouperInput;

        private List<String> terapeuticDays;

        public GrouperInputResult(List<String> grouperInput, List<String> terapeuticDays) {
            this.grouperInput = grouperInput;
            this.terapeuticDays = terapeuticDays;
        }

        public List<String> getGrouperInput() {
            return this.grouperInput;
        }

        public List<String> getTerapeuticDays() {
            return this.terapeuticDays;
        }
    }

    /**
     * Formats a validation record for a case. The message template's %s receives the category
     * name.
     */
    static class MarkerValidation {
        public static String MULTIPLE_MARKERS = "Multiple %s markers.";

        public static String MISSING_MARKERS = "Missing %s markers.";

        private String errorReasonFormat;

        private CaseValidationCategory errorCategory;

        private String idPripadu;

        public MarkerValidation(String errorReasonFormat, CaseValidationCategory errorCategory, String idPripadu) {
            this.errorReasonFormat = errorReasonFormat;
            this.errorCategory = errorCategory;
            this.idPripadu = idPripadu;
        }

        public List<String> getValidationResult() {
            // Gives a two-element list, such as "Multiple HMOTNOST markers." followed by the case
            // ID, which CsvUtil writes to the temporary validation output.
            return List.of(String.format(this.errorReasonFormat, this.errorCategory), this.idPripadu);
        }
    }

    /**
     * Categories named in MarkerValidation messages, one for each setter that checks marker
     * consistency.
     */
    enum CaseValidationCategory {
        UPV, GEST_VEK, HMOTNOST;
    }
}
