package cz.dorvivo.pregrouper.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths of the temporary files the program creates, deleted together when it ends.
 */
public class FilesCache {

    private static final Set<String> createdFiles = ConcurrentHashMap.newKeySet();

    public static void addCreatedFile(String filePath) {
        createdFiles.add(filePath);
    }

    public static void removeAllCachedFiles() {
        for (String filePath : createdFiles) {
            try {
                Files.deleteIfExists(Path.of(filePath));
                createdFiles.remove(filePath);
            } catch (IOException e) {
                OutputHelper.errLog("Could not delete temporary file '" + filePath + "': " + e.getMessage());
            }
        }
    }
}
