/*
 * Starts MainActivity and checks its first state. The web view is added to mainFrameLayout and
 * loads the start page from assets, and the bridge script is injected once the page finishes. The
 * guard service is started, and the welcome frame is shown at first and hidden after the main
 * looper's clock moves on six seconds.
 */
package com.velvirel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.velvirel.exts.MafbWebViewo;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRobolectricRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsWebViewStartPageAndService() {
        MainActivity activity = Page.start().get();
        ViewGroup frame = activity.findViewById(R.id.mainFrameLayout);
        assertTrue(frame.getChildAt(0) instanceof MafbWebViewo);
        assertEquals("file:///android_asset/index.html", shadowOf(Page.view()).getLastLoadedUrl());
        shadowOf(Page.view()).getWebViewClient().onPageFinished(Page.view(), "file:///android_asset/index.html"); // bridge script goes in
        assertTrue(Page.lastScript().startsWith("javascript:var _appnicee=function(){"));
        boolean guard = false;
        // Drains every started service and sets guard when any of them targets MafbGuardService.
        for (Intent intent = shadowOf(activity).getNextStartedService(); intent != null;
                intent = shadowOf(activity).getNextStartedService()) {
            guard |= intent.getComponent() != null && intent.getComponent().getClassName().equals(MafbGuardService.class.getName());
        }
        assertTrue(guard);
        View welcome = activity.findViewById(R.id.welcomeFrame);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        // The welcome frame is hidden by delayed work, which runs within the six seconds the
        // looper is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, welcome.getVisibility());
    }
}
