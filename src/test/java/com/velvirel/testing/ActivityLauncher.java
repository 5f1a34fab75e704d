package com.velvirel.testing;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Plain main(): the start; runs LaunchActivity (MainActivity under Robolectric) through JUnitCore. */
public class ActivityLauncher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(LaunchActivity.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
