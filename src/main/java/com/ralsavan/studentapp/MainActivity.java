/*
 * Shows the portal in a single WebView and injects page scripts again after every page finishes
 * loading. http(s) pages get WebAppScripts.remotePage and all other URLs get WebAppScripts.all;
 * both receive the device id, package name and stored activation code. The page calls back through
 * ArmaNativeBridge, whose code setters store the value through Portal and then inject again, so
 * the page sees the new code at once.
 */
package com.ralsavan.studentapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's root view must be a WebView, or this cast throws.
        webView = (WebView) getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new ArmaNativeBridge(), "ArmaNativeBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                injectScripts();
            }
        });
        webView.loadUrl(Portal.url());
    }

    void injectScripts() {
        String deviceId = Portal.deviceId(this);
        String code = Portal.activationCode(this);
        webView.evaluateJavascript(URLUtil.isNetworkUrl(webView.getUrl())
                ? WebAppScripts.remotePage(deviceId, getPackageName(), code)
                : WebAppScripts.all(deviceId, getPackageName(), code), null);
    }

    public class ArmaNativeBridge {
        private final ClipboardManager clipboard = getSystemService(ClipboardManager.class);

        @JavascriptInterface
        public void saveActivationCode(String code) {
            // code must not be null. Surrounding spaces are dropped, so " AB " is stored as "AB".
            keep(code.trim());
        }

        @JavascriptInterface
        public void resetActivation() {
            // Storing null removes the preference, so Portal.activationCode falls back to "" and
            // requests stop sending the code header.
            keep(null);
        }

        private void keep(String code) {
            Portal.saveActivationCode(MainActivity.this, code);
            // JavascriptInterface calls arrive on a WebView background thread, so
            // evaluateJavascript is posted to the UI thread.
            runOnUiThread(MainActivity.this::injectScripts);
        }

        @JavascriptInterface
        public void copyDeviceId() {
            clipboard.setPrimaryClip(ClipData.newPlainText("device id", Portal.deviceId(MainActivity.this)));
        }

        @JavascriptInterface
        public String pasteActivationCode() {
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first clip item is read, and an empty clipboard yields "".
            return clip == null ? "" : clip.getItemAt(0).coerceToText(MainActivity.this).toString();
        }
    }
}
