/*
 * Keeps the portal address, a device id per install and the activation code in the private
 * "portal" preferences file. It also opens connections that carry these values as headers. Every
 * request opened here sends X-Device-Id and X-App-Id, and sends X-Activation-Code only once a
 * non-empty code is stored.
 */
package com.ralsavan.studentapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/** The campus portal and the values sent to it. */
final class Portal {
    private Portal() {
    }

    static String url() {
        // The portal.url system property overrides the default, and the tests point it at a local
        // server. The value must end in "/" because open appends the path directly.
        return System.getProperty("portal.url", "https://campus-portal.example/");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("portal", Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that concurrent first calls create only one UUID. apply
     * updates the in-memory preferences at once, so the read below sees the new id.
     */
    static synchronized String deviceId(Context context) {
        if (!prefs(context).contains("device_id")) {
            prefs(context).edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
        return prefs(context).getString("device_id", "");
    }

    static String activationCode(Context context) {
        return prefs(context).getString("activation_code", "");
    }

    static void saveActivationCode(Context context, String code) {
        prefs(context).edit().putString("activation_code", code).apply();
    }

    static HttpURLConnection open(Context context, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        connection.setRequestProperty("X-Device-Id", deviceId(context));
        connection.setRequestProperty("X-App-Id", context.getPackageName());
        String code = activationCode(context);
        if (!code.isEmpty()) {
            connection.setRequestProperty("X-Activation-Code", code);
        }
        return connection;
    }
}
