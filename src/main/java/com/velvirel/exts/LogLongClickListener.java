/*
 * Long-click listener that logs each long press at error level and returns false, leaving the
 * event unhandled so default long-press handling still runs.
 */
package com.velvirel.exts;

import android.util.Log;
import android.view.View;

final class LogLongClickListener implements View.OnLongClickListener {
    final MafbWebViewo owner;
    LogLongClickListener(MafbWebViewo owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        Log.e("MafbWebViewo", "onLongClick()");
        return false;
    }
}
