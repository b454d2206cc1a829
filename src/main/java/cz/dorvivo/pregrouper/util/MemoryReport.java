package cz.dorvivo.pregrouper.util;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.OperatingSystemMXBean;
import com.sun.management.ThreadMXBean;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.management.ObjectName;

/**
 * JVM memory diagnosis: one-shot snapshot printed to stdout plus diagnostic
 * command helpers (class histogram, native memory, heap dump).
 *
 * Sources used:
 *   MemoryPoolMXBean      - heap regions (eden, survivor, old, metadata, ...)
 *   BufferPoolMXBean      - direct + mapped byte buffers
 *   ThreadMXBean          - per-thread cumulative allocation
 *   OperatingSystemMXBean - process VSZ and physical free
 *   /proc/self/status     - VmSize / VmRSS / VmHWM / RssFile / RssAnon
 *   /proc/self/smaps      - per-mapping resident set
 *   HotSpotDiagnosticMXBean - heap dump
 *   DiagnosticCommandMXBean - jcmd classhistogram, vm.native_memory
 */
public final class MemoryReport {

    private MemoryReport() {}

    /** Memory pools with used, committed and max sizes. */
    public static void pools() {
        System.out.println("=== Memory pools ===");
        for (MemoryPoolMXBean p : ManagementFactory.getMemoryPoolMXBeans()) {
            MemoryUsage u = p.getUsage();
            System.out.printf("%-32s %-9s used=%,13d committed=%,13d max=%,13d%n",
                    p.getName(), p.getType(), u.getUsed(), u.getCommitted(), u.getMax());
        }
    }

    /** Direct/mapped buffer pools. */
    public static void buffers() {
        System.out.println("\n=== Buffer pools ===");
        for (BufferPoolMXBean b : ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class)) {
            System.out.printf("%-34s count=%-5d used=%,14d capacity=%,14d%n",
                    b.getName(), b.getCount(), b.getMemoryUsed(), b.getTotalCapacity());
        }
    }

    /** Cumulative bytes allocated by each thread since it started. */
    public static void threadAllocation() {
        // The cast fails with ClassCastException if the platform bean does not implement the
        // com.sun.management interface.
        ThreadMXBean tmx = (ThreadMXBean) ManagementFactory.getThreadMXBean();
        if (!tmx.isThreadAllocatedMemorySupported()) {
            System.out.println("\n(per-thread allocation unsupported)");
            return;
        }
        // Turns allocation counting on for the whole JVM, and it stays on after this method
        // returns.
        tmx.setThreadAllocatedMemoryEnabled(true);
        System.out.println("\n=== Per-thread cumulative allocation ===");
        for (long id : tmx.getAllThreadIds()) {
            ThreadInfo ti = tmx.getThreadInfo(id);
            // A thread that ended between listing IDs and this query yields null info and is
            // skipped.
            if (ti == null) continue;
            long bytes = tmx.getThreadAllocatedBytes(id);
            // Only positive counts are printed, so idle threads and unavailable values (-1) are
            // left out.
            if (bytes > 0) System.out.printf("%-34s %,15d%n", ti.getThreadName(), bytes);
        }
    }

    /** OS-level numbers + parsed /proc/self/status. */
    public static void residency() throws Exception {
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        System.out.println("\n=== Process / OS ===");
        System.out.printf("committed virtual (VSZ) = %,d%n", os.getCommittedVirtualMemorySize());
        System.out.printf("physical total / free   = %,d / %,d%n",
                os.getTotalMemorySize(), os.getFreeMemorySize());

        // /proc exists only on Linux; on other systems this part prints nothing.
        Path status = Path.of("/proc/self/status");
        if (Files.exists(status)) {
            for (String line : Files.readAllLines(status)) {
                if (line.startsWith("VmSize") || line.startsWith("VmRSS")
                    || line.startsWith("VmHWM") || line.startsWith("RssFile")
                    || line.startsWith("RssAnon")) {
                    // Runs of whitespace collapse to one space, e.g. "VmRSS:\t   1234 kB" prints
                    // as "VmRSS: 1234 kB".
                    System.out.println("  " + line.replaceAll("\\s+", " "));
                }
            }
        }
    }

    /**
     * Sum of Rss across mappings whose line contains the given substring,
     * or -1 when /proc/self/smaps is not available.
     */
    public static long mappingResidentBytes(String fileNameFragment) throws Exception {
        Path smaps = Path.of("/proc/self/smaps");
        if (!Files.exists(smaps)) return -1;
        long total = 0; boolean inTarget = false;
        for (String line : Files.readAllLines(smaps)) {
            // A line starting with a hex address range opens a new mapping, and the field lines
            // after it belong to that mapping until the next such line.
            if (line.matches("^[0-9a-f]+-[0-9a-f]+ .*")) {
                // The fragment may match anywhere in the header line, so an empty fragment selects
                // every mapping.
                inTarget = line.contains(fileNameFragment);
            } else if (inTarget && line.startsWith("Rss:")) {
                // Rss is given in kB. Stripping the non-digits leaves the number, e.g. "Rss:
                // 1024 kB" gives 1024 * 1024 = 1048576 bytes.
                total += Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
            }
        }
        return total;
    }

    /** Run a JVM diagnostic command and return its output as a string. */
    public static String jcmd(String operation, String... args) throws Exception {
        // DiagnosticCommand operations take all their arguments as a single String[] parameter, so
        // args is wrapped as one object and the signature names the String[] type.
        return (String) ManagementFactory.getPlatformMBeanServer().invoke(
                new ObjectName("com.sun.management:type=DiagnosticCommand"),
                operation, new Object[] { args }, new String[] { String[].class.getName() });
    }

    /** Class histogram (per-class instance count + bytes). */
    public static String classHistogram() throws Exception {
        return jcmd("gcClassHistogram");
    }

    /** Native memory summary. Needs -XX:NativeMemoryTracking=summary. */
    public static String nativeMemory() throws Exception {
        return jcmd("vmNativeMemory", "summary");
    }

    /**
     * The target file must not already exist. With liveOnly set, only reachable objects are
     * written.
     */
    public static void heapDump(String path, boolean liveOnly) throws Exception {
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class)
                .dumpHeap(path, liveOnly);
    }

    /** Print everything we have. Exceptions in helpers surface as RuntimeException. */
    public static void dumpAll() {
        try {
            // Sections run in this order, and the first exception aborts all the remaining ones.
            pools(); buffers(); residency(); threadAllocation();
            System.out.println("\n=== Class histogram (top 15) ===");
            // 17 lines cover the two histogram header lines plus the top 15 classes.
            classHistogram().lines().limit(17).forEach(System.out::println);
            System.out.println("\n=== Native memory ===");
            // Only the first 40 lines are printed.
            nativeMemory().lines().limit(40).forEach(System.out::println);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
