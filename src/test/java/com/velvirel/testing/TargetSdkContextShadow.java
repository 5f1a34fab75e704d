package com.velvirel.testing;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host detail: Android refuses an implicit service intent only for apps that target SDK 21 or later, and only
 * logs it for older ones (this app targets 19); Robolectric's ShadowContextImpl refuses it always.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class TargetSdkContextShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        Context app = RuntimeEnvironment.getApplication();
        if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        } else if (service.getComponent() == null && service.getPackage() == null) {
            Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
        }
    }
}
