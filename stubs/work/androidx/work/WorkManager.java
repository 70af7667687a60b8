// Stands in for WorkManager (androidx.work), which no registry here serves.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static final Set<String> uniqueWorkNames = ConcurrentHashMap.newKeySet();
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy, PeriodicWorkRequest request) {
        // The policy is ignored and names are kept only in memory, whereas WorkManager stores
        // unique work persistently.
        if (uniqueWorkNames.add(uniqueWorkName)) {
            executor.submit(() -> run(request));
        }
    }

    private Object run(PeriodicWorkRequest request) throws Exception {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // When offline, the work is skipped until the next period; WorkManager instead waits for a
        // network.
        boolean retry = (request.constraints.requiredNetworkType == null || network != null && network.isConnected())
                && request.workerClass.getConstructor(Context.class, WorkerParameters.class).newInstance(context, null).doWork() == Worker.Result.retry();
        // The next run comes after the period, or after a 30 s backoff on retry.
        return executor.schedule(() -> run(request), retry ? 30_000 : request.periodMillis, TimeUnit.MILLISECONDS);
    }
}
