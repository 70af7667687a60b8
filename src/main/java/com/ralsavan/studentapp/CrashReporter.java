/*
 * Records uncaught exceptions as text files in the app's private "crash-reports" folder and
 * uploads them to the portal later. install wraps whatever default handler was already set: it
 * writes the report first, then passes the crash on. sendPending runs on the background executor,
 * posts each file, and deletes a file only after a 2xx reply, so failed uploads wait for the next
 * call.
 */
package com.ralsavan.studentapp;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Date;

final class CrashReporter {
    private CrashReporter() {
    }

    static void install(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            File dir = new File(context.getFilesDir(), "crash-reports");
            dir.mkdirs();
            // Any failure while writing is swallowed, so the hand-off to the previous handler
            // below still runs.
            try (PrintWriter out = new PrintWriter(new File(dir, System.currentTimeMillis() + ".txt"), "UTF-8")) {
                out.println(new Date() + " " + context.getPackageName() + " " + Portal.deviceId(context));
                error.printStackTrace(out);
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    static void sendPending(Context context) {
        StudentApplication.BACKGROUND.execute(() -> {
            File[] reports = new File(context.getFilesDir(), "crash-reports").listFiles();
            // listFiles gives null when the folder does not exist yet, for example before any
            // crash, and that becomes an empty loop.
            for (File report : reports == null ? new File[0] : reports) {
                try {
                    HttpURLConnection connection = Portal.open(context, "api/crash-reports");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(Files.readAllBytes(report.toPath()));
                    if (connection.getResponseCode() / 100 == 2) {
                        report.delete();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
