/*
 * Dialog button listener that cancels the pending JavaScript confirm, so the page's confirm() call
 * returns false; MafbChromeClient attaches it as the confirm dialog's neutral button.
 */
package com.velvirel.exts;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    private final JsResult result;
    final MafbChromeClient owner;
    JsConfirmCancelListener(MafbChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
