/*
 * On process start, calls CrashReporter.install and sendPending, schedules the periodic
 * notification worker, then calls AppNotifications.refresh.
 */
package com.ralsavan.studentapp;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StudentApplication extends Application {
    /**
     * One worker thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.install(this);
        CrashReporter.sendPending(this);
        NotificationSyncWorker.schedule(this);
        AppNotifications.refresh(this);
    }
}
