package com.velvirel.exts;

final class LoadTask implements Runnable {

    final GridPanel owner;

    private final String source;

    LoadTask(final GridPanel panel, final String s) {
        owner = panel;
        source = s;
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
