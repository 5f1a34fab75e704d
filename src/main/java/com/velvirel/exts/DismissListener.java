/*
 * Stops the panel's periodic refresh when its dialog is dismissed.
 */
package com.velvirel.exts;

import android.content.DialogInterface;

final class DismissListener implements android.content.DialogInterface.OnDismissListener {

    final GridPanel owner;

    DismissListener(final GridPanel panel) {
        owner = panel;
    }

    public final void onDismiss(final DialogInterface dialog) {
        // Removing the pending post ends RefreshTask's self-rescheduling loop.
        owner.handler.removeCallbacks(owner.refreshTask);

    }
}
