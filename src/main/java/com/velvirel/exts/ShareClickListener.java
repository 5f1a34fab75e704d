/*
 * Turns a tap on the share grid into UShare.send with the GridItem at the tapped position, using
 * pos directly as an index into gridItems.
 */
package com.velvirel.exts;

import android.view.View;
import android.widget.AdapterView;

final class ShareClickListener implements AdapterView.OnItemClickListener {

    final UShare owner;

    ShareClickListener(final UShare share) {
        owner = share;
    }

    public final void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        owner.send(owner.gridItems.get(pos));
    }
}
