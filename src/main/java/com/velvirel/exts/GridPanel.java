/*
 * Hosts a white GridView whose GridAdapter shows the shared gridItems list, which subclasses such
 * as UShare fill in their constructors. Each time the dialog starts, refreshTask is posted to the
 * dialog's own handler rather than run inline. The static load helper copies a URL's content into
 * the external cache and hands back a file Uri, which code on another thread can publish through
 * the volatile loadResult.
 */
package com.velvirel.exts;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * A dialog showing GridItems (icon and label) in 4 columns upright and 6 across.
 */
class GridPanel extends Dialog {

    final Context context;
    final Handler handler = new Handler();
    final RefreshTask refreshTask = new RefreshTask(this);
    final ArrayList<GridItem> gridItems = new ArrayList<GridItem>();
    final float density;
    final GridView gridView;
    /**
     * -1 matches neither value getOrientation returns (0 or 1), so it can never equal a real
     * orientation.
     */
    int currentOrientation = -1;
    // the fetched image, null until LoadTask has it
    volatile Uri loadResult;

    GridPanel(final Context context) {
        super(context);
        this.context = context;
        // Pixels per density-independent pixel, read once at construction.
        density = context.getResources().getDisplayMetrics().density;
        gridView = new GridView(context);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setAdapter(new GridAdapter(this));
        setContentView(gridView);
        setOnDismissListener(new DismissListener(this));
    }

    // 0 upright, 1 across
    final int getOrientation() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    @Override
    protected void onStart() {
        // Posting queues refreshTask on the looper of the thread that built the dialog, so it runs
        // after onStart returns rather than during it.
        handler.post(refreshTask);
    }

    // Saves the image at the URL in the external cache folder
    static Uri load(final String source, final Context context) throws IOException {
        // The cache file is named after the URL's last path segment, so two URLs ending in the
        // same name share, and overwrite, one file.
        final File file = new File(context.getExternalCacheDir(), Uri.parse(source).getLastPathSegment());
        final InputStream in = new URL(source).openStream();
        final FileOutputStream out = new FileOutputStream(file);
        final byte[] buffer = new byte[4096];
        // Copies in chunks of up to 4096 bytes; read returns -1 at end of stream, which ends the
        // loop.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        return Uri.fromFile(file);
    }
}
