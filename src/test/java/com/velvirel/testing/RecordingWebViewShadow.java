package com.velvirel.testing;

import android.webkit.WebView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** ShadowWebView that keeps every URL loaded into any web view, so that each javascript: callback can be read. */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
    public static final List<String> LOADED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        LOADED.add(url);
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        LOADED.add(url);
        super.loadUrl(url, headers);
    }
}
