package com.velvirel.exts;

final class GridItem {

	final GridPanel owner;
    public GridItem(GridPanel panel, final String s, final int i, final String s1, final String s2) {
    	owner = panel;
        label = s;
        iconRes = i;
        subtitle = s1;
        description = s2;
    }

    String label;
    int iconRes;
    String subtitle;
    String description;
}
