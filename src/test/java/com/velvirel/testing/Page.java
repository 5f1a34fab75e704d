package com.velvirel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import com.velvirel.exts.MavExtends;
import com.velvirel.mobile.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the web page's part: the page's prompt() through the main web view's chrome client, and the javascript: callbacks it gets back. */
public final class Page {
    private Page() {
    }

    /** Starts MainActivity as the launcher does, with no callbacks recorded yet. */
    public static ActivityController<MainActivity> start() {
        RecordingWebViewShadow.LOADED.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static WebView view() {
        return (WebView) MavExtends.webview.getView();
    }

    /** The page's prompt(message, value); answers its result, or null when the app cancels it. */
    public static String prompt(String message, String value) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(view()).getWebChromeClient().onJsPrompt(view(), shadowOf(view()).getLastLoadedUrl(), message, value, result);
        idle();
        return result.getResult() ? result.getStringResult() : null;
    }

    /** A bridge command as the page sends it: prompt("@#_" + command, value). */
    public static String call(String command, String value) {
        return prompt("@#_" + command, value);
    }

    /** Every javascript: URL handed to a web view since start(). */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (String url : RecordingWebViewShadow.LOADED) {
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            }
        }
        return scripts;
    }

    public static String lastScript() {
        List<String> scripts = scripts();
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
