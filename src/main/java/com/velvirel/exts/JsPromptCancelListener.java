/*
 * Neutral-button listener for the input dialog built in MafbChromeClient.onJsPrompt; it cancels
 * the pending JsPromptResult, so the page's prompt() call returns null instead of any typed text.
 */
package com.velvirel.exts;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnClickListener {
    private final JsPromptResult result;
    final MafbChromeClient owner;
    JsPromptCancelListener(MafbChromeClient owner, JsPromptResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
