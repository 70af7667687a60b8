package com.ralsavan.studentapp;

import android.app.Application;

public class StudentApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up before the other startup steps run.
        CrashReporter.install(this);
        CrashReporter.sendPending(this);
        NotificationSyncWorker.schedule(this);
        AppNotifications.refresh(this);
    }
}
