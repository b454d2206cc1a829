/*
 * Recursively deletes everything under the configured temp folder and then the folder itself; each
 * subdirectory is emptied by a recursive call before its own delete, since File.delete does not
 * remove a non-empty directory.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class PgpClearTempFolder {

    private final ProgramSettings settings;

    public PgpClearTempFolder() {
        this.settings = Settings.getProgramSettings();
    }


    public void startProcess() {
        clearFolder(settings.getTempFolder());
    }

    private void clearFolder(String path) {
        File folder = new File(path);

        try (Stream<Path> paths = Files.list(folder.toPath())) {
            paths.forEach(filePath -> {
                File file = filePath.toFile();
                if (file.isDirectory()) {
                    clearFolder(filePath.toString());
                }
                file.delete();
            });
            folder.delete();
        } catch (IOException e) {
            return;
        }
    }

}
