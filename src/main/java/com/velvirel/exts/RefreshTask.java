/*
 * Polls the panel's orientation once a second and switches the grid between 4 columns for
 * orientation 0 and 6 otherwise, refreshing the adapter only when the orientation changes.
 */
package com.velvirel.exts;

final class RefreshTask implements Runnable {

    final GridPanel owner;

    RefreshTask(final GridPanel panel) {
        owner = panel;
    }

    public final void run() {
        int orientation = this.owner.getOrientation();
        if (orientation != owner.currentOrientation) {
            if (orientation == 0) {
                owner.gridView.setNumColumns(4);
            }
            else {
                owner.gridView.setNumColumns(6);
            }
            owner.currentOrientation = orientation;
            ((GridAdapter) owner.gridView.getAdapter()).notifyDataSetChanged();
        }
        // Reposting keeps the poll alive until DismissListener removes it.
        owner.handler.postDelayed(this, 1000L);

    }
}
