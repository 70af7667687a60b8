/*
 * Fetches the portal's notification list and posts each entry as a system notification at most
 * once per install. refresh runs syncDirect on the shared background executor and discards any
 * failure. syncDirect itself throws on a non-2xx reply or unreadable JSON, so a direct caller sees
 * the failure. Ids already posted are kept as keys in the "notifications" preferences file, which
 * stops a later sync from repeating them.
 */
package com.ralsavan.studentapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Scanner;

final class AppNotifications {
    private AppNotifications() {
    }

    static void refresh(Context context) {
        StudentApplication.BACKGROUND.execute(() -> {
            try {
                syncDirect(context);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * It is synchronized so that two overlapping syncs cannot both find an id unrecorded and post
     * it twice.
     */
    static synchronized void syncDirect(Context context) throws Exception {
        HttpURLConnection connection = Portal.open(context, "api/notifications");
        // Any status outside 200–299 fails here; for example, a 500 gives 500 / 100 = 5.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        // The "\\A" delimiter makes next() return the whole body as one token, while an empty body
        // makes next() throw.
        JSONArray items = new JSONArray(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // This runs on every sync; if the "portal" channel already exists, the platform keeps its
        // importance and only updates the name.
        manager.createNotificationChannel(new NotificationChannel("portal", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.getString("id");
            if (!prefs.contains(id)) {
                // The portal id becomes the notification tag and the numeric id is always 0, so
                // different items stay separate. A missing title or body shows as empty text.
                manager.notify(id, 0, new Notification.Builder(context, "portal")
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setContentTitle(item.optString("title"))
                        .setContentText(item.optString("body"))
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                        .build());
                // The id is recorded only after notify, so an exception partway through the loop
                // leaves the remaining items to be posted on the next sync.
                prefs.edit().putBoolean(id, true).apply();
            }
        }
    }
}
