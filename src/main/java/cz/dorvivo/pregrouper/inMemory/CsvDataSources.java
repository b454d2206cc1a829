/*
 * Global registry of the code lists used elsewhere in the program: loadAllSources builds each
 * source from a fixed CSV file under ./ciselniky and stores it in a public static field that other
 * code reads directly. It requires program settings to be loaded first and fails fast otherwise.
 * The Polozky source is not built from a file here; loadPartialPolozky creates it from batches
 * that are already loaded, so it is set separately.
 */
package cz.dorvivo.pregrouper.inMemory;

import cz.dorvivo.pregrouper.process.dto.LoadedDataBatch;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;

import java.util.List;
import java.util.Objects;

/**
 * All state is static and public, so any code can read or reassign these sources.
 */
public class CsvDataSources {

    /**
     * Each field stays null until loadAllSources assigns it, or loadPartialPolozky for
     * polozkySource; code reading a field earlier gets null.
     */
    public static UpvMarkers upvMarkers;
    public static UpvNoveMarkers upvNoveMarkers;
    public static UpvNoveInvazivniMarkers upvNoveInvazivniMarkers;
    public static HmotnostMarkers hmotnostMarkers;
    public static GestVekMarkers gestVekMarkers;
    public static VzpJdgMarkers vzpJdgMarkers;
    /**
     * Not touched by loadAllSources, so it holds whatever the last loadPartialPolozky call built.
     */
    public static PolozkySource polozkySource;
    public static ZavaznostiVdgSource zavaznostiVdgSource;
    public static OdbMarkers odbMarkers;
    public static OdbornostiDeliciMarkers odbDeliciSource;
    public static OdbValidationMarkers odbValidationMarkers;
    public static OdbVyjimkyMarkers odbVyjimkyMarkers;
    public static OdbornostiVyloucene06Markers odbVyloucene06Markers;
    public static OdbornostiZadajiciVyloucene06Markers odbZadajiciVyloucene06Markers;
    public static VykonySjednoceneMarkers vykonySjednoceneMarkers;
    public static KritZupMarkers kritZupMarkers;
    public static PrijetiUkonceniSource prijetiUkonceniPriorities;
    public static KritDrgMarkers kritDrgMarkers;
    public static KritDrgVykonyMarkers kritDrgVykonyMarkers;
    public static PropustkyMarkers propustkyMarkers;
    public static AnestezieMarkers anestezieMarkers;
    public static DnyBriMarkers dnyBriMarkers;
    public static DnyCevMarkers dnyCevMarkers;
    public static DnyDiaMarkers dnyDiaMarkers;
    public static DnyHdlMarkers dnyHdlMarkers;
    public static DnyHrdMarkers dnyHrdMarkers;
    public static DnyHruMarkers dnyHruMarkers;
    public static DnyKrnMarkers dnyKrnMarkers;
    public static DnyOkoMarkers dnyOkoMarkers;
    public static DnyOrtoMarkers dnyOrtoMarkers;
    public static DnyOzMarkers dnyOzMarkers;
    public static DnyPopMarkers dnyPopMarkers;
    public static DnyPsMarkers dnyPsMarkers;
    public static DnyRhbMarkers dnyRhbMarkers;
    public static DnySrdMarkers dnySrdMarkers;
    public static DnyZluMarkers dnyZluMarkers;
    public static DnyPolyTraumaMarkers dnyPolytraumaMarkers;

    /**
     * Creates the Polozky source from already loaded data batches.
     *
     * @param loadedBatches loaded batches of Polozky data.
     */
    public static void loadPartialPolozky(List<LoadedDataBatch> loadedBatches) {
        // Each call replaces the previous source instead of adding to it, so only the batches from
        // the latest call stay visible.
        polozkySource = new PolozkySource(loadedBatches);
    }

    /**
     * Can be called again; every call builds new objects and replaces each field in turn, in the
     * order listed.
     */
    public static void loadAllSources() {
        ProgramSettings programSettings = Settings.getProgramSettings();
        // Throws NullPointerException when Settings returns no settings, so
        // Settings.loadProgramSetting must run before this, as it does in Main.
        Objects.requireNonNull(programSettings);

        // Paths are resolved against the working directory, so the program must run from the
        // folder that holds ciselniky. AnestezieMarkers, DnyBriMarkers and DnyCevMarkers rethrow
        // read failures unchecked, and such a failure aborts this sequence: fields before it hold
        // new sources, and fields after it keep their previous values.
        upvMarkers = new UpvMarkers("./ciselniky/upv.csv");
        upvNoveMarkers = new UpvNoveMarkers("./ciselniky/upv_nove.csv");
        upvNoveInvazivniMarkers = new UpvNoveInvazivniMarkers("./ciselniky/upv_nove_invazivni.csv");
        hmotnostMarkers = new HmotnostMarkers("./ciselniky/hmotnost.csv");
        gestVekMarkers = new GestVekMarkers("./ciselniky/gestacni_vek.csv");
        vzpJdgMarkers = new VzpJdgMarkers("./ciselniky/vzp_jdg.csv");
        zavaznostiVdgSource = new ZavaznostiVdgSource("./ciselniky/zavaznosti_vdg.csv");
        odbMarkers = new OdbMarkers("./ciselniky/odbornosti.csv");
        odbDeliciSource = new OdbornostiDeliciMarkers("./ciselniky/odbornosti_delici.csv");
        odbValidationMarkers = new OdbValidationMarkers("./ciselniky/odbornosti_validace.csv");
        odbVyjimkyMarkers = new OdbVyjimkyMarkers("./ciselniky/odbornosti_vyjimky.csv");
        odbVyloucene06Markers = new OdbornostiVyloucene06Markers("./ciselniky/vyloucene_odbornosti_dokladu_06.csv");
        odbZadajiciVyloucene06Markers = new OdbornostiZadajiciVyloucene06Markers("./ciselniky/vyloucene_zadajici_odbornosti_dokladu_06.csv");
        vykonySjednoceneMarkers = new VykonySjednoceneMarkers("./ciselniky/vykony_sjednocene.csv");
        kritZupMarkers = new KritZupMarkers("./ciselniky/krit_zup.csv");
        prijetiUkonceniPriorities = new PrijetiUkonceniSource("./ciselniky/prijeti_ukonceni.csv");
        kritDrgMarkers = new KritDrgMarkers("./ciselniky/krit_drg_markery.csv");
        kritDrgVykonyMarkers = new KritDrgVykonyMarkers("./ciselniky/krit_drg_vykony.csv");
        propustkyMarkers = new PropustkyMarkers("./ciselniky/propustky.csv");
        anestezieMarkers = new AnestezieMarkers("./ciselniky/anestezie.csv");
        // From here on each day list reads one file; DnyBriMarkers and DnyCevMarkers keep its kod
        // column as a set of strings.
        dnyBriMarkers = new DnyBriMarkers("./ciselniky/bri_dny.csv");
        dnyCevMarkers = new DnyCevMarkers("./ciselniky/cev_dny.csv");
        dnyDiaMarkers = new DnyDiaMarkers("./ciselniky/dia_dny.csv");
        dnyHdlMarkers = new DnyHdlMarkers("./ciselniky/hdl_dny.csv");
        dnyHrdMarkers = new DnyHrdMarkers("./ciselniky/hrd_dny.csv");
        dnyHruMarkers = new DnyHruMarkers("./ciselniky/hru_dny.csv");
        dnyKrnMarkers = new DnyKrnMarkers("./ciselniky/krn_dny.csv");
        dnyOkoMarkers = new DnyOkoMarkers("./ciselniky/oko_dny.csv");
        dnyOrtoMarkers = new DnyOrtoMarkers("./ciselniky/orto_dny.csv");
        dnyOzMarkers = new DnyOzMarkers("./ciselniky/oz_dny.csv");
        dnyPopMarkers = new DnyPopMarkers("./ciselniky/pop_dny.csv");
        dnyPsMarkers = new DnyPsMarkers("./ciselniky/ps_dny.csv");
        dnyRhbMarkers = new DnyRhbMarkers("./ciselniky/rhb_dny.csv");
        dnySrdMarkers = new DnySrdMarkers("./ciselniky/srd_dny.csv");
        dnyZluMarkers = new DnyZluMarkers("./ciselniky/zlu_dny.csv");
        dnyPolytraumaMarkers = new DnyPolyTraumaMarkers("./ciselniky/polytrauma_dny.csv");
    }
}
