// Stands in for WorkManager (androidx.work).
package androidx.work;

public enum NetworkType {
    /**
     * Only CONNECTED exists here; WorkManager also has NOT_REQUIRED, UNMETERED and others.
     */
    CONNECTED
}
