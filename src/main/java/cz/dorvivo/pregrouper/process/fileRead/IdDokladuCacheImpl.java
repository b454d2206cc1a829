/*
 * Maps keys of up to 20 alphanumeric characters to byte ranges in a data file through a
 * process-wide instance. After init, addEntries takes keys in strictly ascending order with
 * strictly ascending offsets: the first maximumCount go into growable in-memory lists, and the
 * rest are appended as 24-byte records to a disk file. seal turns the lists into arrays and
 * enables get, which binary-searches memory and falls through to the disk file only for keys above
 * the last in-memory key, since sorted input places every disk record after them. An entry's
 * length is the next entry's offset minus its own, or the file length for the last entry.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import cz.dorvivo.pregrouper.process.dto.IdDokladuOffset;
import cz.dorvivo.pregrouper.process.dto.OffsetAndLength;
import cz.dorvivo.pregrouper.setting.ProgramSettings;
import cz.dorvivo.pregrouper.setting.Settings;
import cz.dorvivo.pregrouper.util.ByteUtil;
import cz.dorvivo.pregrouper.util.OutputHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class IdDokladuCacheImpl {
    /**
     * Replaced wholesale by reset(); callers still holding the old reference keep the old state.
     */
    private static IdDokladuCacheImpl instance = new IdDokladuCacheImpl();
    private static final long MB = 1024L * 1024L;
    private final ProgramSettings settings = Settings.getProgramSettings();

    /**
     * A key splits into two halves of 10 characters, each packed base 63 into one long; 63^10 is
     * below Long.MAX_VALUE, so every half stays non-negative and signed comparison keeps character
     * order.
     */
    public static final int LEN = 20;
    public static final int HALF = 10;
    public static final int RADIX = 63;
    /**
     * Three longs per entry (high key half, low key half, offset), which is also the size of one
     * disk record.
     */
    private static final int SINGLE_ENTRY_MEMORY_BYTE_REQUIREMENT = 24;
    private static final int MINIMUM_CACHE_SIZE = 50000;

    /**
     * Parallel arrays filled by seal, sorted by the (high, low) key pair.
     */
    private long[] highHalfKeys, lowHalfKeys, offsets;
    /**
     * count is the number of in-memory entries, maximumCount the memory limit, and overflowCount
     * the number of records written to disk.
     */
    private int count, maximumCount, overflowCount;
    private long dataFileLength = -1;

    private LongArrayList highHalfKeysList, lowHalfKeysList, offsetsList;

    private volatile boolean sealed;

    private final Path cacheDiskStoragePath = Path.of(settings.offsetShardFolder, "cache_storage.bin");

    private final ArrayList<IdDokladuOffset> batchWriteEntries = new ArrayList<>(2000);

    public static IdDokladuCacheImpl getInstance() {
        return instance;
    }

    public void init(long dataFileLength) {
        if (dataFileLength < 0) throw new IllegalArgumentException("Invalid data file length: " + dataFileLength);

        // Removes overflow records from an earlier run, since disk writes only ever append.
        deleteCacheFile();

        this.count = 0;
        this.overflowCount = 0;
        this.maximumCount = getMaximumCacheEntries();
        this.dataFileLength = dataFileLength;
        this.sealed = false;
        this.highHalfKeys = null;
        this.lowHalfKeys = null;
        this.offsets = null;

        this.highHalfKeysList = new LongArrayList(maximumCount);
        this.lowHalfKeysList = new LongArrayList(maximumCount);
        this.offsetsList = new LongArrayList(maximumCount);

        highHalfKeysList.reset();
        lowHalfKeysList.reset();
        offsetsList.reset();
    }

    private int getMaximumCacheEntries() {
        final Integer batchSize = settings.getBatchSize();

        long totalMemory = Runtime.getRuntime().maxMemory();
        final long extraMemoryForJVMAndSpikes = 500L * MB;
        // Example: maxMemory 4096 MB with batch size 100 leaves 4096-500-300 = 3296 MB, and
        // 3,456,106,496 bytes / 24 = 144,004,437 entries; three quarters of that is 108,003,327.
        // The floor of 50000 becomes 37500 after the 0.75 factor.
        double cacheAvailableMemory = Math.max(1, totalMemory - extraMemoryForJVMAndSpikes - (batchSize * 3 * MB)); //todo magic number
        final int maximumEntries = Math.max(MINIMUM_CACHE_SIZE, (int) (cacheAvailableMemory / SINGLE_ENTRY_MEMORY_BYTE_REQUIREMENT));

        OutputHelper.dualLog("Cache available memory: "+ (long)(cacheAvailableMemory/((double)MB)) + " MB for maximum " + maximumEntries + " entries");
        OutputHelper.dualLog("Entries not fitting into cache will be stored on disk.");

        return (int)(maximumEntries*0.75);
    }

    /**
     * Only changes the limit that isCacheFull checks; init recomputes it, and the lists keep the
     * cap they received in init.
     */
    public void forceSetMaximumCacheEntries(int maximumEntries) {
        this.maximumCount = maximumEntries;
    }

    /**
     * Swaps in a fresh instance whose lists and arrays are unset; init creates them.
     */
    public static void reset() {
        instance = new IdDokladuCacheImpl();
    }

    /**
     * Memory takes entries while count is below maximumCount. Once it is full, every later entry
     * goes to disk in batches of 1000, and whatever remains is written before returning, so
     * nothing is held between calls. The closing write also runs for an empty batch, in which case
     * it appends nothing.
     */
    public void addEntries(IdDokladuOffset[] entries) {
        if (sealed) throw new IllegalStateException("Cache is sealed");

        if (entries == null) {
            return;
        }

        final IdDokladuOffset[] nonNullEntries = Arrays.stream(entries).filter(Objects::nonNull).toArray(IdDokladuOffset[]::new);

        for (IdDokladuOffset entry: nonNullEntries) {
            if (entry != null) {
                if (isCacheFull()) {
                    // The disk record keeps 20 characters, so a longer key fails as in memory.
                    if (entry.idDokladu.length() > LEN) throw new IllegalArgumentException("Invalid idDokladu length: " + entry.idDokladu.length() + " for \"" + entry.idDokladu + "\"");
                    this.batchWriteEntries.add(entry);

                    if (batchWriteEntries.size() >= 1000) {
                        this.writeCacheEntriesToDisk(batchWriteEntries);
                        this.batchWriteEntries.clear();
                    }
                }
                else {
                    writeCacheEntryToMemory(entry);
                }
            }
        }
        writeCacheEntriesToDisk(this.batchWriteEntries);
        this.batchWriteEntries.clear();
    }

    private boolean isCacheFull() {
        return count >= maximumCount;
    }

    /**
     * Rejects null, over-long, out-of-order or duplicate keys, non-ascending offsets and offsets
     * outside 0..dataFileLength, because find relies on sorted keys and get derives lengths from
     * neighbouring offsets. Non-alphanumeric characters fail inside encodeHalf.
     */
    private void writeCacheEntryToMemory(IdDokladuOffset entry) {
        String key = entry.idDokladu;
        if (key == null) throw new IllegalArgumentException("idDokladu is null at index " + count);
        if (key.length() > LEN) throw new IllegalArgumentException("Invalid idDokladu length: " + key.length() + " for \"" + key + "\"");

        long hi = encodeHalf(key, 0);
        long lo = encodeHalf(key, HALF);

        if (count > 0) {
            int c = compare(highHalfKeysList.get(count-1), lowHalfKeysList.get(count-1), hi, lo);
            if (c > 0) throw new IllegalArgumentException("Entries out of order at index " + count + ": \"" + key
                    + "\" follows a larger key. Is the data file sorted with LC_ALL=C?");
            if (c == 0) throw new IllegalArgumentException("Duplicate key at index " + count + ": \"" + key + "\"");
            if (entry.byteOffset <= offsetsList.get(count-1))
                throw new IllegalArgumentException("Offsets not ascending at index " + count
                        + ": " + entry.byteOffset + " after " + offsetsList.get(count-1));
        }
        if (entry.byteOffset < 0 || entry.byteOffset > dataFileLength) {
            throw new IllegalArgumentException("Offset outside the data file at index " + count + ": " + entry.byteOffset);
        }

        highHalfKeysList.append(hi);
        lowHalfKeysList.append(lo);
        offsetsList.append(entry.byteOffset);
        count++;
    }

    /**
     * Appends one 24-byte record per entry (high half, low half, offset) to the disk file after
     * creating its folder; IOExceptions are rethrown unchecked.
     */
    private void writeCacheEntriesToDisk(List<IdDokladuOffset> entries) {
        final String offsetShardDir = settings.offsetShardFolder;
        try {
            Files.createDirectories(Path.of(offsetShardDir));
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        final File targetShard = this.cacheDiskStoragePath.toFile();

        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetShard, true))) {
            targetShard.createNewFile();
            byte[] combined = new byte[entries.size() * SINGLE_ENTRY_MEMORY_BYTE_REQUIREMENT];
            ByteBuffer buffer = ByteBuffer.wrap(combined);

            entries.stream()
                    .map(entry -> {
                        long hi = encodeHalf(entry.idDokladu, 0);
                        long lo = encodeHalf(entry.idDokladu, HALF);
                        long offset = entry.byteOffset;

                        byte[] idDokladuBytes = ByteUtil.concat(ByteUtil.getBytes(hi), ByteUtil.getBytes(lo));
                        byte[] offsetBytes = ByteUtil.getBytes(offset);

                        return ByteUtil.concat(idDokladuBytes, offsetBytes); //expected to be exactly SINGLE_ENTRY_MEMORY_BYTE_REQUIREMENT long
                    })
                    .forEach(buffer::put);

            bos.write(buffer.array());
            bos.flush();
            this.overflowCount += entries.size();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void deleteCacheFile() {
        try {
            Files.deleteIfExists(cacheDiskStoragePath);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies each list into an exact-length array and drops the list contents; afterwards
     * addEntries throws and get works. The volatile flag makes the sealed state visible to other
     * threads.
     */
    public void seal() {
        highHalfKeys = highHalfKeysList.values();
        assert this.count == highHalfKeys.length;
        highHalfKeysList.reset();

        lowHalfKeys = lowHalfKeysList.values();
        assert this.count == lowHalfKeys.length;
        lowHalfKeysList.reset();

        offsets = offsetsList.values();
        assert this.count == offsets.length;
        offsetsList.reset();

        sealed = true;

        OutputHelper.dualLog("Cache sealed and ready for requests. " +
                "Total in-memory stored entries: " + count
                + " , on disk: " + overflowCount);
    }

    public int size() {
        return this.count + this.overflowCount;
    }

    public boolean isSealed() {
        return sealed;
    }

    public OffsetAndLength get(String idDokladu) {
        if (!sealed) throw new IllegalStateException("Cache is not sealed yet");
        // Keys longer than 20 characters can't have been stored, so they miss without being
        // encoded.
        if (idDokladu == null || idDokladu.length() > LEN) return null;

        long high = encodeHalf(idDokladu, 0);
        long low = encodeHalf(idDokladu, HALF);
        int i = find(high, low);

        // find returns -(insertion point + 1). Only an insertion point of count, for example -4
        // when count is 3, means the key is above every in-memory key and may be on disk; any
        // other negative result is a miss.
        if (i < 0) {
            if (i == -count -1) {
                return diskLookup(high, low);
            }
            else return null;
        }

        // Example: offsets 0, 120, 250 with i=1 give offset 120 and length 130. The last in-memory
        // entry ends where the first disk entry starts, or at the end of the file.
        final long end = (i + 1) < this.count ? this.offsets[i + 1] : offsetOnFirstOnDiskIfExists();

        return new OffsetAndLength(offsets[i], end - offsets[i]);
    }

    /**
     * A failed disk read makes diskFirst return null, which requireNonNull turns into a
     * NullPointerException.
     */
    private long offsetOnFirstOnDiskIfExists() {
        if (this.overflowCount == 0) return this.dataFileLength;
        else return Objects.requireNonNull(diskFirst()).byteOffset;
    }

    /**
     * Binary search over the sealed arrays that compares high halves, then low halves; returns the
     * index or -(insertion point + 1).
     */
    public int find(long kHi, long kLo) {
        if (!sealed) throw new IllegalStateException("Cache is not sealed yet");
        int low = 0;
        int high = count - 1;
        
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = Long.compare(highHalfKeys[mid], kHi);

            if (c == 0) c = Long.compare(lowHalfKeys[mid], kLo);
            if (c < 0) {
                low = mid + 1;
            }
            else if (c > 0) {
                high = mid - 1;
            }
            else return mid;
        }
        return -(low + 1);
    }
    
    /**
     * Maps the disk file afresh on every call; an IOException is logged and reported as a miss.
     */
    private OffsetAndLength diskLookup(long high, long low) {
        try (OnDiskCacheReader reader = new OnDiskCacheReader(this.cacheDiskStoragePath)) {
            return reader.lookup(high, low, this.dataFileLength);
        } catch (IOException e) {
            OutputHelper.errLog("Error reading cache file: " + e.getMessage());
            return null;
        }
    }

    private OffsetAndLength diskFirst() {
        try (OnDiskCacheReader reader = new OnDiskCacheReader(this.cacheDiskStoragePath)) {
            return reader.getFirst(this.dataFileLength);
        } catch (IOException e) {
            OutputHelper.errLog("Error reading cache file: " + e.getMessage());
            return null;
        }
    }

    /**
     * Packs 10 characters starting at position from as base-63 digits, most significant first;
     * positions past the string add 0. Example: "AB" gives 11*63^9 + 12*63^8 as the high half and
     * 0 as the low half. Zero padding sorts below every real digit, so a prefix sorts before its
     * extensions.
     */
    public static long encodeHalf(String s, int from) {
        int n = s.length();
        long v = 0;
        int end = from + HALF;

        for (int i = from; i < end; i++) {
            v = v * RADIX + (i < n ? toDigit(s.charAt(i)) : 0);
        }
        return v;
    }

    /**
     * Digits run 1..62 in the ASCII order of '0'-'9', 'A'-'Z', 'a'-'z', so encoded order matches
     * byte order, and 0 stays free for padding. Any other character throws.
     */
    public static int toDigit(char c) {
        if (c >= '0' && c <= '9') return 1 + (c - '0');       // 1..10
        if (c >= 'A' && c <= 'Z') return 11 + (c - 'A');      // 11..36
        if (c >= 'a' && c <= 'z') return 37 + (c - 'a');      // 37..62

        throw new IllegalArgumentException(
                "not alphanumeric: '" + c + "' (0x" + Integer.toHexString(c) + ")");
    }

    /**
     * Orders keys by high half first, then by low half.
     */
    public static int compare(long hi1, long lo1, long hi2, long lo2) {
        int c = Long.compare(hi1, hi2);
        return c != 0 ? c : Long.compare(lo1, lo2);
    }
}
