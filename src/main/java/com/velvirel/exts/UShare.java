/*
 * Builds the share grid once at construction and, for images, starts a background download whose
 * result send checks at tap time. Each tap launches the chosen app's activity and closes the
 * panel.
 */
package com.velvirel.exts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Share panel: the apps that take an ACTION_SEND of shareType ("text" or "image") content;
 * a tap sends the image at imageUrl, or its URL until the image is loaded.
 */
public final class UShare extends GridPanel {

    private final String imageUrl;

    public UShare(final Context context, final String shareType, final String imageUrl) {
        super(context);
        this.imageUrl = imageUrl;
        setTitle("分享到");
        final PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_SEND).setType(shareType + "/*");
        // One GridItem per resolved activity, in the order the package manager returns them.
        for (final ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            // Every entry uses the generic app icon with the app's label, plus the package and
            // class used later for an explicit intent.
            gridItems.add(new GridItem(this, info.loadLabel(pm).toString(), android.R.drawable.sym_def_app_icon,
                    info.activityInfo.packageName, info.activityInfo.name));
        }
        gridView.setOnItemClickListener(new ShareClickListener(this));
        // Only image shares start the download; text shares always send the URL string.
        if ("image".equals(shareType)) {
            new Thread(new LoadTask(this, imageUrl)).start();
        }
    }

    final void send(final GridItem item) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(item.packageName, item.activityName);
        // Once the download has produced a Uri, the file itself is streamed; before that, the tap
        // falls back to sending imageUrl as plain text.
        if (loadResult != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, loadResult);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, imageUrl);
        }
        // Needed because context need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The panel closes right after the share activity is started.
        dismiss();
    }
}
