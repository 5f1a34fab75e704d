/*
 * Adapts the owning panel's gridItems list to a grid view, building each cell in code as an icon
 * stacked above a label. A new cell is built only when no recycled view is passed in. Both paths
 * then look up the child views by fixed ids and bind the item at that position.
 */
package com.velvirel.exts;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class GridAdapter extends BaseAdapter {

    final GridPanel owner;

    public GridAdapter(final GridPanel panel) {
        owner = panel;
    }

    public final int getCount() {
        return owner.gridItems.size();
    }

    /**
     * No item objects or stable ids are exposed; cells are bound directly from gridItems by
     * position.
     */
    public final Object getItem(final int pos) {
        return null;
    }

    public final long getItemId(final int pos) {
        return 0L;
    }

    public final View getView(int pos, View itemView, final ViewGroup viewGroup) {
        if (itemView == null) {
            final LinearLayout linearLayout = new LinearLayout(owner.getContext());
            itemView = linearLayout;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Padding scales with screen density, so at density 2.0 it is 20 pixels on each side.
            final int padding = (int) (10F * owner.density);
            linearLayout.setPadding(padding, padding, padding, padding);
            linearLayout.setGravity(Gravity.CENTER);
            final ImageView imageView = new ImageView(owner.getContext());
            linearLayout.addView(imageView);
            imageView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The fixed ids 256 and 512 let a recycled cell be rebound through findViewById
            // without being rebuilt.
            imageView.setId(256);

            final TextView textView = new TextView(owner.getContext());
            linearLayout.addView(textView);
            final android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Five density-scaled units of space separate the label from the icon.
            layoutparams.topMargin = (int) (5F * owner.density);
            textView.setLayoutParams(layoutparams);
            textView.setTextColor(Color.parseColor("#212121"));
            textView.setTextSize(16F);
            textView.setId(512);
        }

        final ImageView imageview = (ImageView) itemView.findViewById(256);
        final TextView textview = (TextView) itemView.findViewById(512);
        final GridItem item = owner.gridItems.get(pos);
        imageview.setImageResource(item.iconRes);
        textview.setText(item.label);

        return itemView;
    }
}
