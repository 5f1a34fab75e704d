/*
 * Long-click listener that returns true on every long press, marking the event handled so no
 * default long-press action follows.
 */
package com.velvirel.exts;

import android.view.View;

final class ConsumeLongClickListener implements View.OnLongClickListener {
    final MafbWebViewo owner;
    ConsumeLongClickListener(MafbWebViewo owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
