/*
 * Memory-maps the overflow file written by the cache, read as big-endian 24-byte records of high
 * key half, low key half and offset in ascending key order, and answers lookups by binary search
 * over record indices. A lookup returns the offset and the length up to the next record's offset,
 * or up to the supplied file length for the last record.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import cz.dorvivo.pregrouper.process.dto.OffsetAndLength;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class OnDiskCacheReader implements AutoCloseable {
    private static final int BLOCK_SIZE = 24;
    private final FileChannel ch;
    private final MappedByteBuffer buf;
    private final long count;

    public OnDiskCacheReader(Path path) throws IOException {
        this.ch = FileChannel.open(path, StandardOpenOption.READ);
        // FileChannel.map rejects sizes above Integer.MAX_VALUE, and offsets are cast to int. The
        // channel is closed when the mapping fails.
        try {
            this.buf = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
        } catch (IOException | RuntimeException e) {
            ch.close();
            throw e;
        }
        buf.order(ByteOrder.BIG_ENDIAN);
        // Trailing bytes too few to form a whole record are ignored.
        count = ch.size()/ BLOCK_SIZE;
    }

    public OffsetAndLength lookup(long highKeyHalf, long lowKeyHalf, long dataFileLength) {
        // Half-open search range [lo, hi) over record indices.
        long lo = 0, hi = count;

        while(lo < hi) {
            long mid = (lo+hi)>>>1;
            int off = (int)(mid* BLOCK_SIZE);

            long high = buf.getLong(off);
            int c = Long.compare(high, highKeyHalf);

            if(c==0) c = Long.compare(buf.getLong(off+8), lowKeyHalf);
            if(c < 0)
                lo = mid+1;
            else if(c > 0)
                hi = mid;
            else {
                long offset = buf.getLong(off+16);
                long end = ((mid+1) < count) ? buf.getLong(off+BLOCK_SIZE+16) : dataFileLength;
                return new OffsetAndLength(offset, end - offset);
            }
        }
        return null;
    }

    /**
     * Needs at least one record: on an empty mapping, getLong(16) throws
     * IndexOutOfBoundsException.
     */
    public OffsetAndLength getFirst(long dataFileLength) {
        long offset = buf.getLong(16);
        long end = count>1 ? buf.getLong(BLOCK_SIZE+16) : dataFileLength;
        return new OffsetAndLength(offset, end - offset);
    }

    /**
     * Closes only the channel; the mapping stays usable until the buffer is garbage-collected.
     */
    public void close() throws IOException {
        ch.close();
    }
}
