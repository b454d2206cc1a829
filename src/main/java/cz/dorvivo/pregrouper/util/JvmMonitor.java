package cz.dorvivo.pregrouper.util;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationEmitter;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

/**
 * Attaches a GarbageListener to every garbage collector, so the program stops when the heap is
 * nearly exhausted after a collection.
 */
public class JvmMonitor {

    private final GarbageListener garbageListener = new GarbageListener();

    public void registerForMemUsageChanges() {
        for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
            if (gcBean instanceof NotificationEmitter emitter) {
                emitter.addNotificationListener(garbageListener, null, null);
            }
        }
    }

    public void close() {
        for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
            if (gcBean instanceof NotificationEmitter emitter) {
                try {
                    emitter.removeNotificationListener(garbageListener);
                } catch (ListenerNotFoundException ignored) {
                    // not registered on this collector
                }
            }
        }
    }
}
