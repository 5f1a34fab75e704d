/*
 * Cancel listener that resolves the pending JavaScript confirm as cancelled when its dialog is
 * dismissed without a button; MafbChromeClient registers it on the confirm dialog.
 */
package com.velvirel.exts;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

final class JsConfirmDismissListener implements DialogInterface.OnCancelListener {
    private final JsResult result;
    final MafbChromeClient owner;
    JsConfirmDismissListener(MafbChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
