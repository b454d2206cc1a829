package cz.dorvivo.pregrouper.util;

import com.sun.management.GarbageCollectionNotificationInfo;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Listener shutting down the program on most used memory exceeding 90% of the system set memory.
 */

class GarbageListener implements NotificationListener {
    private static final int MB = 1024 * 1024;
    private static final double MAX_MEMORY_USAGE = 0.9;
    private final Runtime runtime = Runtime.getRuntime();


    @Override
    public void handleNotification(Notification notification, Object handback) {
        // Only garbage collection events are checked, so memory is read right after a collection.
        if (notification.getType().equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION)) {
            double currentTotalMem = getTotalMemory();
            double currentUsedMem = currentTotalMem - getFreeMemory();
            // Usage is measured against the -Xmx ceiling, not the currently committed heap, so a
            // heap that can still grow is not full; e.g. 2000MB maximum with 150MB free gives 0.925.
            double currentMemoryUsage = currentUsedMem / currentTotalMem;

            // free memory is in MB
            if (getFreeMemory() < 500.0 && (currentMemoryUsage > MAX_MEMORY_USAGE)) {
                // Both limits must hold, so a heap at 92% with 800MB free keeps running.
                OutputHelper.dualLog(String.format(Constants.ERR_EXCEEDED_MAX_MEMORY_USAGE,
                        currentMemoryUsage * 100, currentUsedMem, currentTotalMem));
                shutdown();
            }
        }
    }

    private void shutdown() {
        OutputHelper.dualLog("Program will shutdown.");
        // A run stopped for lack of memory did not finish, so it exits with a failure status.
        System.exit(1);
    }

    /**
     * What the heap can still hold: the free part of the committed heap and the part not yet
     * committed.
     */
    private double getFreeMemory() {
        return (double) (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / MB;
    }

    private double getTotalMemory() {
        return (double) runtime.maxMemory() / MB;
    }
}
