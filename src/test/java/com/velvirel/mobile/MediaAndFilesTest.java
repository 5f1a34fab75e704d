/*
 * Covers the audio and file commands on a started activity. Recording starts the system recorder
 * for a result, and the returned file path is stored under selectFilePath for the page. Playback
 * uses a shadow MediaPlayer given a known duration, so advancing the looper reaches completion.
 * The file commands delete a file and read an asset into a JSON reply.
 */
package com.velvirel.mobile;

import static com.velvirel.testing.Page.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppRobolectricRunner.class)
public class MediaAndFilesTest {
    @Test
    public void recordPlayAndStopAudio() {
        MainActivity a = Page.start().get();
        // recordAudio starts RECORD_SOUND_ACTION for a result. An OK answer with a file URI stores
        // that path and calls selectFileResult.
        call("recordAudio", "");
        ShadowActivity.IntentForResult record = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.intent.getAction());
        String path = new File(a.getFilesDir(), "voice.amr").getPath();
        shadowOf(a).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        assertEquals("javascript:application.selectFileResult();", Page.lastScript());
        // The false flag reads the stored path without removing it.
        assertEquals(path, call("getData/selectFilePath/false", ""));

        // Gives the shadow player a 1000 ms clip at this path. Advancing two seconds finishes
        // playback and sends onAudioPlayCompletion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        call("playAudio", path);
        assertTrue(a.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:application.onAudioPlayCompletion();", Page.lastScript());
        call("playAudio", path);
        // Stopping while playing releases the player and leaves mediaPlayer null.
        call("stopAudio", "");
        assertNull(a.mediaPlayer);
    }

    @Test
    public void deleteFileAndLoadJson() throws Exception {
        MainActivity a = Page.start().get();
        File file = new File(a.getFilesDir(), "old.txt");
        assertTrue(file.createNewFile());
        // deleteFile answers "true" when it removed the file and "false" when there was nothing to
        // delete.
        assertEquals("true", call("deleteFile", file.getPath()));
        assertFalse(file.exists());
        assertEquals("false", call("deleteFile", file.getPath()));
        // The asset's text is placed after "data": as it is, without quoting. A missing asset
        // gives success false.
        assertTrue(call("loadJSON", "index.html").startsWith("{\"success\":true,\"data\":<!DOCTYPE html>"));
        assertTrue(call("loadJSON", "none.json").startsWith("{\"success\":false,"));
    }
}
