/*
 * Runs validation for one batch: K0 schema checks on all three files, then K1 checks on the valid
 * doklady02 rows only, then logs the path of each output file that exists. The K0 result is
 * returned to the caller.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.process.dto.LoadedDataBatch;
import cz.dorvivo.pregrouper.process.dto.PgpValidaceK0Result;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;

import java.nio.file.Files;
import java.nio.file.Path;

import static cz.dorvivo.pregrouper.util.OutputHelper.debugLog;

public class PgpValidaceMaster {

    private final ProgramSettings settings = Settings.getProgramSettings();

    private final PgpValidaceK0Paralelni pgpValidaceK0Paralelni;
    private final PgpDokladyValidaceK1 pgpDokladyValidaceK1;

    public PgpValidaceMaster() {
        this.pgpValidaceK0Paralelni = new PgpValidaceK0Paralelni();
        this.pgpDokladyValidaceK1 = new PgpDokladyValidaceK1();
    }

    PgpValidaceK0Result startProcess(LoadedDataBatch batch) {
        // K0
        var k0Result = pgpValidaceK0Paralelni.startProcess(batch);

        // K1 receives only the doklady02 rows that passed K0; doklady06 and polozky rows get no K1
        // step here.
        pgpDokladyValidaceK1.startProcess(k0Result.getDoklady2Result().getValidData());

        pgpValidaceInfo();

        return k0Result;
    }

    /**
     * Logs only file paths, not contents, and skips missing files.
     */
    private void pgpValidaceInfo() {

        if (Files.exists(Path.of(settings.k0Doklady02Invalid))) {
            debugLog(settings.k0Doklady02Invalid);
        }
        if (Files.exists(Path.of(settings.k0Doklady06Invalid))) {
            debugLog(settings.k0Doklady06Invalid);
        }
        if (Files.exists(Path.of(settings.k0PolozkyInvalid))) {
            debugLog(settings.k0PolozkyInvalid);
        }

        if (Files.exists(Path.of(settings.k1Doklady02Output))) {
            debugLog(settings.k1Doklady02Output);
        }
    }
}
