package com.velvirel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Not a test (no *Test name, so surefire skips it): the start that ActivityLauncher runs. Starts MainActivity
 * under Robolectric, prints the page that its web view loaded, then reads lines "cmd/p1/p2 value" from standard
 * input and sends each as the page's prompt("@#_cmd/p1/p2", "value"), printing the answer and every javascript:
 * callback the app hands the page.
 */
@RunWith(AppRobolectricRunner.class)
public class LaunchActivity {
    @Test
    public void launch() throws Exception {
        Page.start();
        System.out.println("page: " + shadowOf(Page.view()).getLastLoadedUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int seen = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            String value = space < 0 ? "" : line.substring(space + 1);
            System.out.println("> " + line);
            System.out.println("< " + Page.call(command, value));
            for (int i = 0; i < 20; i++) { // let handler messages, delayed posts and background tasks finish
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            for (String script : Page.scripts().subList(seen, Page.scripts().size())) {
                System.out.println("  " + script);
            }
            seen = Page.scripts().size();
        }
        System.out.println("done");
    }
}
