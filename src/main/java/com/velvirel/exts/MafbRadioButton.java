/*
 * RadioButton that carries an extra label string, separate from its displayed text, set with
 * setLabel and read with getLabel; the label starts as null.
 */
package com.velvirel.exts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MafbRadioButton extends RadioButton {
    public MafbRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MafbRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private String label;

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

}
