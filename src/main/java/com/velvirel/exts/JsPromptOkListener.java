/*
 * Positive-button listener for the input dialog from MafbChromeClient.onJsPrompt. On click it
 * reads the EditText's current text and confirms the pending JsPromptResult with it, so the page's
 * prompt() returns exactly that string, even when it is empty.
 */
package com.velvirel.exts;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

final class JsPromptOkListener implements DialogInterface.OnClickListener {
    private final JsPromptResult result;
    private final EditText input;
    final MafbChromeClient owner;
    JsPromptOkListener(MafbChromeClient owner, JsPromptResult result, EditText input) {
        this.owner = owner;
        this.result = result;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString();
        result.confirm(value);
    }
}
