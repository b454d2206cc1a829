/*
 * Reads the polozky rows of one id_dokladu from the sorted polozky file by random access. The
 * singleton IdDokladuCacheImpl gives the byte offset and length of that id's rows. The file is
 * positioned there, and a BufferedByteCountingLineReader reads lines through this class's read
 * method. loadSortedPolozkyFile must be called first, and all lookups share the one file pointer.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import cz.dorvivo.pregrouper.process.dto.LineWithIndex;
import cz.dorvivo.pregrouper.process.dto.OffsetAndLength;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomAccessPolozky implements ByteReader {

    private ProgramSettings settings = Settings.getProgramSettings();
    private RandomAccessFile sortedPolozkyFile;
    private IdDokladuCacheImpl cache = IdDokladuCacheImpl.getInstance();

    public RandomAccessPolozky() {
    }

    public void loadSortedPolozkyFile() {
        try {
            long now = System.currentTimeMillis();
            sortedPolozkyFile = new RandomAccessFile(settings.k0PolozkySortedInput, "r");
            OutputHelper.debugLog("Opened RAF in " + (System.currentTimeMillis() - now) + "ms.");
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An id missing from the cache gives an empty list. Example: offset 100 and length 50 give a
     * limit of 150, so a line ending at 150 is kept and the first line ending past it stops the
     * read. Empty lines are skipped.
     */
    public List<String> getPolozky(String idDokladu) {
        OffsetAndLength offset = cache.get(idDokladu);
        if (offset == null) {
            OutputHelper.debugLog("No polozky offset found for " + idDokladu);
            return Collections.emptyList();
        }
        try {
            // The seek must come first, because the reader pulls bytes through read, which reads
            // from the file pointer.
            sortedPolozkyFile.seek(offset.byteOffset);
            BufferedByteCountingLineReader reader = new BufferedByteCountingLineReader();
            reader.setReader(this);
            reader.setStartingByte(offset.byteOffset);
            long targetLastByteIndex = offset.byteOffset + offset.byteAmount;
            List<String> polozky = new ArrayList<>();
            while (reader.hasNext()) {
                LineWithIndex line = reader.readLine();
                if (line.getLineEndByteIndex() > targetLastByteIndex) {
                    return polozky;
                }
                if (line.emptyLine()) {
                    continue;
                }
                polozky.add(line.getLine());
            }
            return polozky;
        } catch (Exception e) {
            throw new RuntimeException(e) ;
        }
    }
    @Override
    public int read(byte[] b) throws IOException {
        return sortedPolozkyFile.read(b);
    }

    @Override
    public void close() {
        try {
            sortedPolozkyFile.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
