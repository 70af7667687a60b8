// Stands in for WorkManager (androidx.work).
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    /**
     * Only KEEP exists here; WorkManager also has REPLACE.
     */
    KEEP
}
