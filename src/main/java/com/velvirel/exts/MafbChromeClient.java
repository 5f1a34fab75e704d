/*
 * Chrome client for the X5 WebView that replaces the page's JavaScript dialogs with native
 * AlertDialogs and routes file picking and window closing back to the owning MafbWebViewo. Alert
 * shows a one-button dialog, and confirm accepts a JSON message with custom button labels. Prompt
 * either forwards "@#_" commands to MobileBridge and returns its reply, or shows a formatted input
 * dialog. The confirm and prompt dialogs are non-cancelable and resolve their result through small
 * listener classes that each hold that result.
 */
package com.velvirel.exts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.velvirel.mobile.MobileBridge;
import com.velvirel.mobile.R;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

final class MafbChromeClient extends WebChromeClient {

    /**
     * The web view this client serves; openFileChooser stores the upload callback on it, and
     * onCloseWindow reads its isMainActivity flag.
     */
    final MafbWebViewo owner;

    public MafbChromeClient(MafbWebViewo owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // Storing the callback lets MafbWebViewo.receiveUploadFile hand back the picked file
        // later; a second chooser opened before that replaces the pending callback.
        this.owner.uploadCallback = uploadFile;
        // The view's context must be an Activity, or the cast below throws ClassCastException; the
        // chosen image returns to that activity with request code 109.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");//选择图片
        ((Activity)this.owner.getContext()).startActivityForResult(Intent.createChooser(intent, "选择文件"), 109);
    }

    /**
     * 监控浏览器提示框
     */
    @Override
    public final boolean onJsAlert(WebView webview, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webview.getContext());
        builder.setTitle(R.string.title_message).setMessage(message)
                .setPositiveButton(R.string.button_ok, null);
        builder.setCancelable(false);
        builder.create().show();
        // Confirming right after show() lets the page's alert() return at once instead of waiting
        // for the tap; the OK button, with no listener, only closes the dialog.
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        String ok = webView.getContext().getResources().getString(R.string.button_ok);
        String cancel = webView.getContext().getResources().getString(R.string.button_cancel);
        String text = message.trim();
        if (text.startsWith("{") && text.endsWith("}")) {
            // A message shaped like a JSON object can set the labels:
            // {"text":"Delete?","btn_ok":"Yes"} shows "Delete?" with Yes and the default cancel
            // label, and a missing text key leaves the message empty. Invalid JSON throws before
            // any assignment, so the trimmed message and default labels stay.
            try {
                JSONObject options = new JSONObject(text);
                ok = options.optString("btn_ok", ok);
                cancel = options.optString("btn_cancel", cancel);
                text = options.optString("text");
            } catch (Exception e) {
            }
        }
        builder.setTitle("询问").setMessage(text)
                .setPositiveButton(ok, new JsConfirmOkListener(this, jsResult))
                .setNeutralButton(cancel, new JsConfirmCancelListener(this, jsResult));
        builder.setOnCancelListener(new JsConfirmDismissListener(this, jsResult));
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // Only a view that initMainActivity never marked finishes the activity held in
        // MavExtends.activity.webBrowser when its page closes the window.
        if (!this.owner.isMainActivity) {
        	MavExtends.activity.webBrowser.finish();
        }
    }

    // Messages starting with "@#_" are commands for the app bridge; others show an input dialog
    @Override
    public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            if (message != null && message.startsWith("@#_")) {
                // The three-character prefix is stripped first: the injected window.close sends
                // "@#_closeUrl//" with value "", so MobileBridge.execute receives "closeUrl//" and
                // "". A null default value is also passed as "".
                String ret = MobileBridge.execute(message.substring(3), (defaultValue == null ? "" : defaultValue));
                // A null reply cancels the prompt, so the page gets null; any other string is
                // returned to the script unchanged.
                if (null == ret) {
                    result.cancel();
                } else {
                    result.confirm(ret);
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception from the bridge is handed to the page as the prompt's return value,
            // using the exception's message.
            result.confirm(e.getMessage());
            return true;
        }

        String fmt="";
        // An optional "fmt_<flags>/" prefix picks the input type. For "fmt_number,password/PIN?",
        // the first slash is at index 19, so fmt is "number,password" and the dialog message is
        // "PIN?".
        if(message.startsWith("fmt_") && message.indexOf("/") >= 0) {
            int slash = message.indexOf("/");
            fmt=message.substring(4, slash);
            message = message.substring(slash+1);
        }
        String lowFmt=fmt.toLowerCase();
        int fmtNumber = InputType.TYPE_CLASS_TEXT;
        // Flags are matched as case-insensitive substrings, and the first match in this order
        // wins; "datetime" is tested before "date" and "time" because it contains both.
        if(lowFmt.indexOf("number")>=0) {
            fmtNumber = InputType.TYPE_CLASS_NUMBER;
        } else if(lowFmt.indexOf("phone")>=0) {
            fmtNumber = InputType.TYPE_CLASS_PHONE;
        } else if(lowFmt.indexOf("datetime") >=0) {
            fmtNumber = InputType.TYPE_CLASS_DATETIME;
        } else if(lowFmt.indexOf("date") >=0) {
            fmtNumber = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
        } else if(lowFmt.indexOf("time") >=0) {
            fmtNumber = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
        }

        int fmtPassword = (lowFmt.indexOf("password")>=0 ? 1:0) ;
        if(lowFmt.indexOf("password")>=0) {
            if(fmtNumber==InputType.TYPE_CLASS_NUMBER) {
                fmtNumber |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            } else {
                fmtNumber |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        } else if(lowFmt.indexOf("email")>=0) {
            fmtNumber |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }

        // 标准的默认对话框
        AlertDialog.Builder dialog = new AlertDialog.Builder(webView.getContext());
        dialog.setTitle(R.string.title_input).setMessage(message);
        final EditText input = new EditText(webView.getContext());
        input.setSingleLine();
        if (fmtNumber!=0)	{
        	input.setRawInputType(fmtNumber);
        }
        if(fmtPassword!=0){
        	input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        input.setText(defaultValue);
        dialog.setView(input)
                .setPositiveButton(R.string.button_ok, new JsPromptOkListener(this, result, input))
                .setNeutralButton(R.string.button_cancel, new JsPromptCancelListener(this, result));
        // Not cancelable: the page's prompt() stays waiting until OK or cancel resolves the result
        // through its listener.
        dialog.setCancelable(false);
        dialog.create().show();
        return true;
    }
}
