/*
 * Resolves every file path, table name and run parameter the program needs from one wrapped
 * Program object. Code-list CSV paths are fixed constants, and the input staging paths are built
 * by field initializers. Temp-file paths are built once in the constructor from the temp folder in
 * effect at that moment. Most getters re-read the shared Program on each call and fall back to a
 * built-in default when it returns null, so later changes to that object, such as the input
 * overrides Settings applies after construction, still take effect.
 */
package cz.dorvivo.pregrouper.setting;

/**
 * ProgramSettings is class which holds all  relevant settings during the runtime
 */
public class ProgramSettings {

    /* FOLDERS */
    public final String anesteziePath = "./ciselniky/anestezie.csv";
    /**
     * The code-list paths start with "./", so they resolve against the process working directory,
     * not the jar or the settings file location.
     */
    public final String briDnyPath = "./ciselniky/bri_dny.csv";
    public final String cevDnyPath = "./ciselniky/cev_dny.csv";
    public final String diaDnyPath = "./ciselniky/dia_dny.csv";
    public final String gestVekMarkersPath = "./ciselniky/gestacni_vek.csv";
    public final String hdlDnyPath = "./ciselniky/hdl_dny.csv";
    public final String hmotnostMarkersPath = "./ciselniky/hmotnost.csv";
    public final String hrdDnyPath = "./ciselniky/hrd_dny.csv";
    public final String hruDnyPath = "./ciselniky/hru_dny.csv";
    public final String kritDrgMarkeryPath = "./ciselniky/krit_drg_markery.csv";
    public final String kritDrgVykonyPath = "./ciselniky/krit_drg_vykony.csv";
    public final String kritZupListPath = "./ciselniky/krit_zup.csv";
    public final String krnDnyPath = "./ciselniky/krn_dny.csv";
    public final String odbListPath = "./ciselniky/odbornosti.csv";
    public final String odbDeliciListPath = "./ciselniky/odbornosti_delici.csv";
    public final String odbValidationListPath = "./ciselniky/odbornosti_validace.csv";
    public final String odbVyjimkyListPath = "./ciselniky/odbornosti_vyjimky.csv";
    public final String okoDnyPath = "./ciselniky/oko_dny.csv";
    public final String ortoDnyPath = "./ciselniky/orto_dny.csv";
    public final String ozDnyPath = "./ciselniky/oz_dny.csv";
    public final String popDnyPath = "./ciselniky/pop_dny.csv";
    public final String prijetiUkonceniListPath = "./ciselniky/prijeti_ukonceni.csv";
    public final String propustkyPath = "./ciselniky/propustky.csv";
    public final String psDnyPath = "./ciselniky/ps_dny.csv";
    public final String rhbDnyPath = "./ciselniky/rhb_dny.csv";
    public final String srdDnyPath = "./ciselniky/srd_dny.csv";
    public final String upvMarkersPath = "./ciselniky/upv.csv";
    public final String upvNovePath = "./ciselniky/upv_nove.csv";
    public final String upvNoveInvazivniPath = "./ciselniky/upv_nove_invazivni.csv";
    public final String vykonySjednoceneListPath = "./ciselniky/vykony_sjednocene.csv";
    public final String odbVyloucene06ListPath = "./ciselniky/vyloucene_odbornosti_dokladu_06.csv";
    public final String odbZadajiciVyloucene06ListPath = "./ciselniky/vyloucene_zadajici_odbornosti_dokladu_06.csv";
    public final String vzpJdgListPath = "./ciselniky/vzp_jdg.csv";
    public final String vdgZavaznostiListPath = "./ciselniky/zavaznosti_vdg.csv";
    public final String zluDnyPath = "./ciselniky/zlu_dny.csv";
    public final String polyTraumaDnyPath = "./ciselniky/polytrauma_dny.csv";
    /**
     * These folders are not final, but reassigning partialInputFolder or sortedInputFolder later
     * does not change the paths below, which are concatenated once during field initialization.
     */
    public String offsetShardFolder = "./input/offsetShards";
    public String partsFolder = "./input/parts";
    public String partialInputFolder = "./input/partial";
    public String sortedInputFolder = "./input/sorted";
    /* K0 - raw inputs */
    private String k0Doklady02RawInput = "./input/pgp_doklady02.csv";
    /**
     * This works only because partialInputFolder is declared above; initializers run in textual
     * order, and an earlier position would concatenate the text "null". Example: "./input/partial"
     * + "/" + "pgp_doklady02_partial" gives "./input/partial/pgp_doklady02_partial", with no
     * extension, unlike the sorted path below.
     */
    public String k0Doklady02PartialInput = partialInputFolder + "/" + "pgp_doklady02_partial";
    public String k0Doklady02SortedInput = sortedInputFolder + "/sorted_pgp_doklady02.csv";
    /**
     * The raw input paths are private and reached only through the get…Input methods, which prefer
     * any path the Program supplies.
     */
    private String k0Doklady06RawInput = "./input/pgp_doklady06.csv";
    public String k0Doklady06PartialInput = partialInputFolder + "/" + "pgp_doklady06_partial";
    public String k0Doklady06SortedInput = sortedInputFolder + "/sorted_pgp_doklady06.csv";
    private String k0PolozkyRawInput = "./input/pgp_polozky.csv";
    public String k0PolozkyPartialInput = partialInputFolder + "/" + "pgp_polozky_partial";
    public String k0PolozkySortedInput = sortedInputFolder + "/sorted_pgp_polozky.csv";

    /* K0 - invalid output */
    public String k0Doklady02Invalid;
    /**
     * The invalid-record and temp outputs below have no initializer; the constructor fills every
     * one of them from getTempFolder().
     */
    public String k0Doklady06Invalid;
    public String k0PolozkyInvalid;
    /* K1 - output */
    public String k1Doklady02Output;
    /* K1 - deduplikace output*/
    public String deduplikaceOutput;

    /* K1 - vdg output*/
    public String vdgZavaznostiOutput;
    /* K1 - hospital cases output */
    public String hospitalCasesOutput;
    /* K1 - doklady output */
    public String dokladyOutput;
    /* K1 - polozky output */
    public String polozkyOutput;
    /* K1 - doklady filtr output */
    public String dokladyFiltrOutput;
    /* K1 - terapeuticke dny, temp vystupy*/
    public String validacePripaduTemp1Output;
    public String validacePripaduTemp2Output;
    public String doklady02VyrazeneOutput;
    public String doklady02DatumVyrazeneOutput;
    public String doklady02VicePripaduOutput;
    public String doklady02ArlpFiltrOutput;
    public String doklady02Spravne1Output;
    public String doklady02Spravne2Output;
    public String doklady02Spravne3Output;
    public String doklady06ExtramularInput;
    public String doklady06ExtramularPriznak;
    public String doklady06ExtramularVicePripadu;
    public String doklady06ExtramularVyrazene;
    public String doklady06IntramularInput;
    public String doklady06IntramularVicePripadu;
    public String doklady06IntramularniVyrazeneOutput;
    public String doklady06NejasneInput;
    public String doklady06NejasnePriznak;
    public String doklady06NejasneVicePripadu;
    public String doklady06NejasneVyrazeneOutput;
    public String doklady06DatumVyrazeneOutput;
    public String doklady06IntramuralniArlpFiltrOutput;
    public String doklady06IntramuralniSpravne1Output;
    public String doklady06IntramuralniSpravne2Output;
    public String doklady06IntramuralniSpravne3Output;
    public String doklady06ExtramuralniArlpFiltrOutput;
    public String doklady06ExtramuralniSpravne1Output;
    public String doklady06ExtramuralniSpravne2Output;
    public String doklady06ExtramuralniSpravne3Output;
    public String doklady06NejasnePriraditelnaArlpFiltrOutput;
    public String doklady06NejasnePriraditelnaSpravne1Output;
    public String doklady06NejasnePriraditelnaSpravne2Output;
    public String doklady06NejasnePriraditelnaSpravne3Output;
    public String dokladySpravneNapojeneFiltrOutput;
    public String dokladyPripadyOutput;
    /**
     * Final with no initializer, so the constructor must assign it exactly once; it is exposed
     * only through getTempTerapeutickeDny().
     */
    private final String terapeutickeDnyOutput;
    public String dokladyMimoHPOutput;
    /* Final output / STDOUT */
    @SuppressWarnings("FieldCanBeLocal")
    private String vstupniVetaOutput = "./output/vstupni_veta.csv";
    @SuppressWarnings("FieldCanBeLocal")
    private String logOutput = "./log/log.txt";
    /**
     * Public default, but getTalendVstupniVetaOutput() returns the Program's Talend input instead
     * whenever that is non-null.
     */
    public String talendVstupniVetaOutput = "./talend/vstupni_veta.csv";
    /* DB tables */
    private final String doklady02Table = "pgp_doklady02";
    private final String doklady06Table = "pgp_doklady06";
    private final String polozkyTable = "pgp_polozky";
    private final String vstupniVetaTable = "czdrg_vstupni_veta";
    private final String terapeutickeDnyTable = "pgp_terapeuticke_dny";
    private final String dokladyPripaduTable = "pgp_doklady_pripadu";
    private final String dokladyMimoHpTable = "pgp_doklady_mimo_HP";
    private final String vyrazene06DatumTable = "pgp_doklady06_vyrazene_dle_data";
    private final String vyrazene06ExtramuralniTable = "pgp_doklady06_vyrazene_extramuralni";
    private final String vyrazene06IntramuralniTable = "pgp_doklady06_vyrazene_intramuralni";
    private final String vyrazene06NejasneTable = "pgp_doklady06_vyrazene_nejasnepriraditelna";
    /* OTHER */
    private final Integer EVALUATION_BATCH_SIZE = 2000;
    /**
     * Starts at 0 and is changed only through setRunId; nothing here derives it.
     */
    private Long runId = 0L;
    /**
     * Shared with Settings, which mutates this same object after construction, so getters read it
     * on each call rather than caching its values.
     */
    private final Program base;

    /* VSTUPY/VYSTUPY */
    public ProgramSettings(Program base) {
        // base must be assigned first because every getTempFolder() call below reads it.
        this.base = base;
        // Temp paths are fixed here. Example: with a Program temp folder of "/data/tmp" this
        // becomes "/data/tmp/k0/pgp_doklady02_k0_vyrazene.csv"; with none it becomes
        // "./temp/k0/pgp_doklady02_k0_vyrazene.csv". Changing the Program's temp folder afterwards
        // does not move these files.
        k0Doklady02Invalid = getTempFolder() + "/k0/pgp_doklady02_k0_vyrazene.csv";
        k0Doklady06Invalid = getTempFolder() + "/k0/pgp_doklady06_k0_vyrazene.csv";
        k0PolozkyInvalid = getTempFolder() + "/k0/pgp_polozky_k0_vyrazene.csv";
        k1Doklady02Output = getTempFolder() + "/k1/pgp_doklady02_validace_k1_vystup.csv";
        deduplikaceOutput = getTempFolder() + "/pgp_doklady02_k0_validni_deduplikace.csv";
        vdgZavaznostiOutput = getTempFolder() + "/k1/pgp_doklady02_k0_validni_deduplikace_vdg.csv";
        hospitalCasesOutput = getTempFolder() + "/pripady_temp.csv";
        dokladyOutput = getTempFolder() + "/doklady_temp.csv";
        polozkyOutput = getTempFolder() + "/polozky_temp.csv";
        dokladyFiltrOutput = getTempFolder() + "/validace_pripadu/doklady_filtr.csv";
        validacePripaduTemp1Output = getTempFolder() + "/validace_pripadu/validace_pripadu_temp1.csv";
        validacePripaduTemp2Output = getTempFolder() + "/validace_pripadu/validace_pripadu_temp2.csv";
        // NEW TERAPEUTICKÉ DNY
        doklady02VyrazeneOutput = getTempFolder() + "/dokladyPripady_temp/vyrazene/doklady02_vyrazene.csv";
        doklady02DatumVyrazeneOutput = getTempFolder() + "/dokladyPripady_temp/vyrazene/doklady02_datum_vyrazene.csv";
        doklady02VicePripaduOutput = getTempFolder() + "/dokladyPripady_temp/doklady02_temp/doklady02_vicePripadu.csv";
        doklady02ArlpFiltrOutput = getTempFolder() + "/dokladyPripady_temp/doklady02_temp/doklady02_ARLP_dokladyFiltr.csv";
        doklady02Spravne1Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady02_spravne_cast1.csv";
        doklady02Spravne2Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady02_spravne_cast2.csv";
        doklady02Spravne3Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady02_spravne_cast3.csv";
        doklady06ExtramularInput = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/extramuralni_input.csv";
        doklady06ExtramularPriznak = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/extramuralni_priznak.csv";
        doklady06ExtramularVicePripadu = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/extramuralni_vicePripadu.csv";
        doklady06ExtramularVyrazene = getTempFolder() + "/dokladyPripady_temp/vyrazene/doklady06_extramuralni_vyrazene.csv";
        doklady06IntramularInput = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/intramuralni_input.csv";
        doklady06IntramularVicePripadu = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/intramuralni_vicePripadu.csv";
        doklady06IntramularniVyrazeneOutput = getTempFolder() + "/dokladyPripady_temp/vyrazene/doklady06_intramuralni_vyrazene.csv";
        doklady06NejasneInput = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/nejasnePriraditelna_input.csv";
        doklady06NejasnePriznak = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/nejasnePriraditelna_priznak.csv";
        doklady06NejasneVicePripadu = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/nejasnePriraditelna_vicePripadu.csv";
        doklady06NejasneVyrazeneOutput = getTempFolder() + "/dokladyPripady_temp/vyrazene/doklady06_nejasnePriraditelna_vyrazene.csv";
        doklady06DatumVyrazeneOutput = getTempFolder() + "/dokladyPripady_temp/vyrazene/doklady06_datum_vyrazene.csv";
        doklady06IntramuralniArlpFiltrOutput = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/intramuralni_ARLP_dokladyFiltr.csv";
        doklady06IntramuralniSpravne1Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_intramuralni_spravne_cast1.csv";
        doklady06IntramuralniSpravne2Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_intramuralni_spravne_cast2.csv";
        doklady06IntramuralniSpravne3Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_intramuralni_spravne_cast3.csv";
        doklady06ExtramuralniArlpFiltrOutput = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/extramuralni_ARLP_dokladyFiltr.csv";
        doklady06ExtramuralniSpravne1Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_extramuralni_spravne_cast1.csv";
        doklady06ExtramuralniSpravne2Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_extramuralni_spravne_cast2.csv";
        doklady06ExtramuralniSpravne3Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_extramuralni_spravne_cast3.csv";
        doklady06NejasnePriraditelnaArlpFiltrOutput = getTempFolder() + "/dokladyPripady_temp/doklady06_temp/nejasnePriraditelna_ARLP_dokladyFiltr.csv";
        doklady06NejasnePriraditelnaSpravne1Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_nejasnePriraditelna_spravne_cast1.csv";
        doklady06NejasnePriraditelnaSpravne2Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_nejasnePriraditelna_spravne_cast2.csv";
        doklady06NejasnePriraditelnaSpravne3Output = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/doklady06_nejasnePriraditelna_spravne_cast3.csv";
        dokladySpravneNapojeneFiltrOutput = getTempFolder() + "/dokladyPripady_temp/spravneNapojene/dokladyPripady_spravneNapojene_filtr.csv";
        dokladyPripadyOutput = getTempFolder() + "/doklady_pripady_temp.csv";
        // STARE TERAPEUTICKE DNY
        terapeutickeDnyOutput = getTempFolder() + "/terapeuticke_dny_temp/terapeuticke_dny.csv";
        /* DOKLADY MIMO HP */
        dokladyMimoHPOutput = getTempFolder() + "/pgp_doklady_mimo_HP.csv";
    }

    /**
     * Returns the live Program, not a copy made here, so setters called on it change what the
     * input and output getters return.
     */
    public Program getBase() {
        return base;
    }

    /**
     * The Program value wins when non-null. Example: after Settings applies a doklady02 path from
     * args, that path is returned; otherwise "./input/pgp_doklady02.csv". base must be non-null
     * here, or the call throws NullPointerException.
     */
    public String getDoklady02Input() {
        return base.getCsvInputDoklady02() == null ? k0Doklady02RawInput : base.getCsvInputDoklady02();
    }

    public String getDoklady06Input() {
        return base.getCsvInputDoklady06() == null ? k0Doklady06RawInput : base.getCsvInputDoklady06();
    }

    public String getPolozkyInput() {
        return base.getCsvInputPolozky() == null ? k0PolozkyRawInput : base.getCsvInputPolozky();
    }

    /**
     * Same fallback rule as the inputs, so an output path given in args takes effect even though
     * it is set after construction.
     */
    public String getVstupniVetaOutput() {
        return base.getCsvOutput() == null ? vstupniVetaOutput : base.getCsvOutput();
    }

    public String getLogOutput() {
        return logOutput;
    }

    /**
     * The only getter that tolerates a null base: the "./temp" default is used when base or its
     * temp folder is null.
     */
    public String getTempFolder() {
        String tempFolder = "./temp";
        return base != null && base.getTempFolder() != null ?
                base.getTempFolder() : tempFolder;
    }

    /**
     * Falls back to EVALUATION_BATCH_SIZE, giving batches of 2000 when the Program sets no size.
     */
    public Integer getBatchSize() {
        return base.getEvaluationBatchSize() != null ?
                base.getEvaluationBatchSize() : EVALUATION_BATCH_SIZE;
    }

    /**
     * Without a configured count, uses the number of processors the JVM reports at call time, so
     * the result can differ between machines.
     */
    public Integer getParallelWorkerCount() {
        return base.getEvaluationWorkerCount() != null ?
                base.getEvaluationWorkerCount() : Runtime.getRuntime().availableProcessors();
    }

    public Long getRunId() {
        return runId;
    }

    /**
     * Plain setter with no validation; null is stored as given.
     */
    public void setRunId(Long runId) {
        this.runId = runId;
    }

    /**
     * Passes through whatever the Program holds, including null; no default object is created
     * here, unlike getDatabaseDrivers().
     */
    public DatabaseInput getDatabaseInput() {
        return base.getDatabaseInput();
    }

    public DatabaseOutput getDatabaseOutput() {
        return base.getDatabaseOutput();
    }

    /**
     * These getters return the paths fixed in the constructor and do not consult the Program
     * again.
     */
    public String getTempDoklady06DatumVyrazene() {
        return this.doklady06DatumVyrazeneOutput;
    }

    public String getTempDoklady06ExtraVyrazene() {
        return this.doklady06ExtramularVyrazene;
    }

    public String getTempDoklady06IntraVyrazene() {
        return this.doklady06IntramularniVyrazeneOutput;
    }

    public String getTempDoklady06NejasneVyrazene() {
        return this.doklady06NejasneVyrazeneOutput;
    }

    public String getTempDokladyPripadySpravne() {
        return this.dokladySpravneNapojeneFiltrOutput;
    }

    public String getTempTerapeutickeDny() {
        return this.terapeutickeDnyOutput;
    }

    /**
     * Reads the Program's Talend input once into a local so the null check and the returned value
     * come from the same call.
     */
    public String getTalendVstupniVetaOutput() {
        String talendInput = base.getTalendInput();
        return talendInput == null ? talendVstupniVetaOutput : talendInput;
    }

    /* DATABASE TABLE */
    public String getDoklady02Table() {
        // The Program's database input must be non-null or this throws NullPointerException; only
        // a null table name inside it falls back to the default.
        String tableName = base.getDatabaseInput().getDoklady02Table();
        return tableName == null ? doklady02Table : tableName;
    }
    public String getDoklady06Table() {
        String tableName = base.getDatabaseInput().getDoklady06Table();
        return tableName == null ? doklady06Table : tableName;
    }
    public String getPolozkyTable() {
        String tableName = base.getDatabaseInput().getPolozkyTable();
        return tableName == null ? polozkyTable : tableName;
    }
    public String getVstupniVetaTable() {
        // Output table names follow the same rule through the Program's database output, which
        // must itself be non-null.
        String tableName = base.getDatabaseOutput().getOutputTable();
        return tableName == null ? vstupniVetaTable : tableName;
    }
    public String getTerapeutickeDnyTable() {
        String tableName = base.getDatabaseOutput().getTerapeutickeDnyTable();
        return tableName == null ? terapeutickeDnyTable : tableName;
    }
    public String getDoklady06VyrazeneDatumTable() {
        String tableName = base.getDatabaseOutput().getVyrazene06DatumTable();
        return tableName == null ? vyrazene06DatumTable : tableName;
    }
    public String getDoklady06VyrazeneExtraTable() {
        String tableName = base.getDatabaseOutput().getVyrazene06ExtramuralniTable();
        return tableName == null ? vyrazene06ExtramuralniTable : tableName;
    }
    public String getDoklady06VyrazeneIntraTable() {
        String tableName = base.getDatabaseOutput().getVyrazene06IntramuralniTable();
        return tableName == null ? vyrazene06IntramuralniTable : tableName;
    }
    public String getDoklady06VyrazeneNejasneTable() {
        String tableName = base.getDatabaseOutput().getVyrazene06NejasneTable();
        return tableName == null ? vyrazene06NejasneTable : tableName;
    }
    public String getDokladyPripaduTable() {
        String tableName = base.getDatabaseOutput().getDokladyPripaduTable();
        return tableName == null ? dokladyPripaduTable : tableName;
    }
    public String getDokladyMimoHpTable() {
        String tableName = base.getDatabaseOutput().getDokladyMimoHpTable();
        return tableName == null ? dokladyMimoHpTable : tableName;
    }

    /* STATE VARIABLES */
    public boolean isDebugModeEnabled() {
        // Delegates directly to the Program with no default.
        return base.isDebugModeEnabled();
    }
    /**
     * Delegates to the Program's isTempDb flag with no default.
     */
    public boolean shouldStoreTempFilesToDb() {
        return base.isTempDb();
    }

    /* CONFIG */
    public DatabaseDrivers getDatabaseDrivers() {
        // A null driver configuration becomes a fresh DatabaseDrivers, so Settings can iterate its
        // driver list without a null check on the configuration object.
        DatabaseDrivers drivers = base.getDatabaseDrivers();
        return drivers == null ? new DatabaseDrivers() : drivers;
    }

}
