/*
 * Plain holder for one grid entry: the label and icon resource that GridAdapter shows, plus
 * package and activity names and the owning panel.
 */
package com.velvirel.exts;

final class GridItem {

	final GridPanel owner;
    public GridItem(GridPanel panel, final String label, final int iconRes, final String packageName, final String activityName) {
    	owner = panel;
        this.label = label;
        this.iconRes = iconRes;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    String label;
    int iconRes;
    String packageName;
    String activityName;
}
