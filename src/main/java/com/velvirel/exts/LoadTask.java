/*
 * Runnable that loads data from a source string via GridPanel.load and stores the result on the
 * panel; a failure is printed and leaves loadResult unchanged.
 */
package com.velvirel.exts;

final class LoadTask implements Runnable {

    final GridPanel owner;

    private final String source;

    LoadTask(final GridPanel panel, final String url) {
        owner = panel;
        source = url;
    }

    public final void run() {
        try {
            owner.loadResult = GridPanel.load(source, owner.context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
