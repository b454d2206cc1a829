/*
 * Loads a shard file of fixed 18-byte big-endian records (a long key, a long offset and a short
 * extra-line count) into a HashMap keyed by the long.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import cz.dorvivo.pregrouper.process.dto.OffsetAndLineLength;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class OffsetShardReader {
    private static final int OFFSET_BYTE_SIZE = 18; // 8 + 8 + 2

    public Map<Long, OffsetAndLineLength> readShardFile(Path filePath) throws IOException {
        return readShardFile(filePath.toString());
    }

    private Map<Long, OffsetAndLineLength> readShardFile(String filename) throws IOException {
        byte[] offsetBytes = Files.readAllBytes(Path.of(filename));
        ByteBuffer buffer = ByteBuffer.wrap(offsetBytes);
        // A length that isn't a multiple of 18 fails before any record is read; an empty file
        // gives an empty map.
        if (offsetBytes.length % OFFSET_BYTE_SIZE != 0) throw new RuntimeException("Number of bytes doesnt not match in shard " + filename + ", probably corrupted shard file.");
        int records = (offsetBytes.length / OFFSET_BYTE_SIZE);
        // Sized so the records fit under the default 0.75 load factor without rehashing; for
        // example, 10 records give capacity 14.
        Map<Long, OffsetAndLineLength> offsetFile = new HashMap<>((int)((records / 0.75) + 1));

        for (int i = 0; i < records; i++) {
            long idDokladu = buffer.getLong();
            long shardOffset = buffer.getLong();
            short extraLines = buffer.getShort();
            // When a key repeats, the last record for it wins.
            offsetFile.put(idDokladu, new OffsetAndLineLength(shardOffset, extraLines));
        }

        return offsetFile;
    }
}
