/*
 * Runs a background sync of app notifications through WorkManager. The static schedule method
 * enqueues one unique periodic job that runs this worker every six hours, but only while a network
 * connection is available. Each run calls AppNotifications.syncDirect and reports either success
 * or a request to retry.
 */
package com.ralsavan.studentapp;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class NotificationSyncWorker extends Worker {
    private static final String UNIQUE_WORK_NAME = "arma_student_notification_sync";

    public NotificationSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            // Any exception from the sync returns Result.retry(), so WorkManager runs the same
            // request again later under its backoff policy.
            AppNotifications.syncDirect(getApplicationContext());
            return Result.success();
        } catch (Exception ignored) {
            return Result.retry();
        }
    }

    public static void schedule(Context context) {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationSyncWorker.class, 6, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .build();
            // KEEP leaves an already enqueued job with this name untouched, so calling schedule on
            // every start does not restart its six-hour period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    UNIQUE_WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
            );
        } catch (Exception ignored) {
        }
    }
}
