// Stands in for WorkManager (androidx.work).
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context context;

    public Worker(Context context, WorkerParameters workerParams) {
        this.context = context;
    }

    public final Context getApplicationContext() {
        return context;
    }

    public abstract Result doWork();

    /**
     * The same object is returned on every call here, whereas WorkManager's success() and retry()
     * return new objects.
     */
    public enum Result {
        SUCCESS, RETRY;

        public static Result success() {
            return SUCCESS;
        }

        public static Result retry() {
            return RETRY;
        }
    }
}
