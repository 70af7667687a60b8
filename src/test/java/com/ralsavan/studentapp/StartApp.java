/*
 * Manual smoke run: launches MainActivity under Robolectric, waits for queued background work,
 * then prints the loaded URL and every posted notification's title and text. StudentAppTest reuses
 * launch and awaitBackground.
 */
package com.ralsavan.studentapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void awaitBackground() throws Exception {
        // Waits on an empty task, which acts as a barrier for earlier work only if BACKGROUND runs
        // tasks one at a time in submission order.
        StudentApplication.BACKGROUND.submit(() -> { }).get();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        awaitBackground();
        System.out.println("Screen loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        for (Notification posted : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + posted.extras.get("android.title") + ": " + posted.extras.get("android.text"));
        }
    }
}
