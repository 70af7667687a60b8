// Stands in for WorkManager (androidx.work).
package androidx.work;

/**
 * Empty here, whereas WorkManager's carries the work's id and input data.
 */
public final class WorkerParameters {
}
