/*
 * Robolectric tests that run the app against a local HTTP server. The server remembers the last
 * request's headers and body and answers every path with two fixed notifications, using the
 * current value of status. The server and these fields are shared across the whole class, so tests
 * that set status to 500 to simulate a portal failure set it back to 200 afterwards. The first
 * test depends on application startup having already installed the crash handler and queued a
 * notification sync.
 */
package com.ralsavan.studentapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import androidx.work.Worker.Result;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class StudentAppTest {
    /**
     * These fields are volatile because the server's handler thread writes headers and body, which
     * the test thread reads, and the test thread writes status, which the handler reads.
     */
    private static volatile int status = 200;
    private static volatile Headers headers;
    private static volatile String body;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startPortal() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below to build portal.url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes());
            byte[] answer = "[{\"id\":\"1\",\"title\":\"Exam\"},{\"id\":\"2\",\"title\":\"Fees\"}]".getBytes();
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // This is set before any test runs; Portal.url reads the property on every call, so all
        // requests reach this server.
        System.setProperty("portal.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static String injectedOnLoad(MainActivity activity, String url) {
        activity.webView.loadUrl(url);
        // onPageFinished is called by hand because Robolectric's WebView does not load pages, and
        // this is what triggers injectScripts.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void startInstallsCrashReportingAndPostsEachPortalNotificationOnce() throws Exception {
        // Checks that application startup already replaced the default handler with the one
        // created in CrashReporter.install.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(CrashReporter.class.getName()));
        StartApp.awaitBackground();
        // Tag "2" with id 0 matches how syncDirect posts each portal item.
        assertEquals("Fees", shadowOf(app.getSystemService(NotificationManager.class)).getNotification("2", 0).extras.get("android.title"));
        Portal.saveActivationCode(app, "AB");
        // A second sync over the same two ids must post nothing new, so the count stays 2, and its
        // request must carry the code saved just above.
        AppNotifications.syncDirect(app);
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(Portal.deviceId(app) + " com.ralsavan.studentapp AB", headers.getFirst("X-Device-Id")
                + " " + headers.getFirst("X-App-Id") + " " + headers.getFirst("X-Activation-Code"));
    }

    @Test
    public void workerRetriesWhenThePortalFails() {
        NotificationSyncWorker worker = new NotificationSyncWorker(app, null);
        // assertSame works here because the stub's Result values are enum constants.
        assertSame(Result.success(), worker.doWork());
        status = 500;
        Result failed = worker.doWork();
        // status is restored before the assertion, so a failed check here cannot leave 500 in
        // place for later tests.
        status = 200;
        assertSame(Result.retry(), failed);
    }

    @Test
    public void mainScreenInjectsTheScriptsAndItsBridgeKeepsTheCodeAndUsesTheClipboard() {
        MainActivity activity = StartApp.launch();
        assertEquals(Portal.url(), shadowOf(activity.webView).getLastLoadedUrl());
        String id = Portal.deviceId(app);
        assertEquals(WebAppScripts.remotePage(id, app.getPackageName(), ""), injectedOnLoad(activity, Portal.url()));
        ((MainActivity.ArmaNativeBridge) shadowOf(activity.webView).getJavascriptInterface("ArmaNativeBridge")).saveActivationCode(" AB ");
        // A fresh activity reads the code from preferences, which shows that the trimmed "AB" was
        // stored.
        activity = StartApp.launch();
        assertTrue(injectedOnLoad(activity, Portal.url()).contains("ArmaActivationCode=\"AB\""));
        MainActivity.ArmaNativeBridge bridge = activity.new ArmaNativeBridge();
        bridge.resetActivation();
        // resetActivation injects the scripts again at once, so the last evaluated script already
        // carries the empty code.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("ArmaActivationCode=\"\""));
        // The clipboard starts empty, so pasting gives "".
        assertEquals("", bridge.pasteActivationCode());
        bridge.copyDeviceId();
        assertEquals(id, bridge.pasteActivationCode());
    }

    @Test
    public void crashLeavesAReportThatIsKeptUntilThePortalAcceptsIt() throws Exception {
        Throwable[] reached = new Throwable[1];
        // This recording handler is installed first, so it becomes the previous handler that
        // install must pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reached[0] = error);
        CrashReporter.install(app);
        Throwable crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, reached[0]);
        File reports = new File(app.getFilesDir(), "crash-reports");
        // The 500 reply keeps the report, so exactly one file remains; after a 200 reply the file
        // is deleted.
        status = 500;
        CrashReporter.sendPending(app);
        StartApp.awaitBackground();
        status = 200;
        assertEquals(1, reports.list().length);
        CrashReporter.sendPending(app);
        StartApp.awaitBackground();
        assertEquals(0, reports.list().length);
        // body holds the last upload, which is the report file containing the printed stack trace.
        assertTrue(body.contains("IllegalStateException: boom"));
    }
}
