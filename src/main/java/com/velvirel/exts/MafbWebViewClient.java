/*
 * Page-loading client for MafbWebViewo. After each page load it injects a script that gives the
 * page an _appnicee bridge object; it also forwards page start and finish to the owner's
 * WebViewEvents and decides how links open. The injected executeCommand joins a command and up to
 * two parameters as "@#_cmd/p1/p2" and passes it, with a value, to prompt(), which
 * MafbChromeClient.onJsPrompt hands to MobileBridge. window.close is redirected to the
 * "@#_closeUrl//" command.
 */
package com.velvirel.exts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.velvirel.mobile.WebBrowserActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

final class MafbWebViewClient extends WebViewClient {
    final MafbWebViewo owner;

    public MafbWebViewClient(MafbWebViewo owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The script ends by calling the page's own buildAppnicee function when the page defines
        // one, so that function runs only after _appnicee exists.
        this.owner.loadUrl("javascript:var _appnicee=function(){this.isVirtualDevice=false;function _exec(cmd,param1,param2,value){var cmdText=\"@#_\"+cmd;var cmdValue=\"\";if(typeof(param1)!=\"undefined\")cmdText+=\"/\"+param1;if(typeof(param2)!=\"undefined\")cmdText+=\"/\"+param2;if(typeof(value)!=\"undefined\")cmdValue=value+\"\";return prompt(cmdText,cmdValue);};this.executeCommand=function(cmd,param1,param2,value){return _exec(cmd,param1,param2,value);};};window.close=function(){ prompt(\"@#_closeUrl//\",\"\");};if(typeof(buildAppnicee)!=\"undefined\") buildAppnicee();");
        if (owner.webviewEvents != null) {
            owner.webviewEvents.onPageFinished();
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (owner.webviewEvents != null) {
            owner.webviewEvents.onPageStarted();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v("errorCode", errorCode + "");
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // mailto: and tel: links are neither loaded nor passed on, because the true returned below
        // still stops the WebView's own handling.
        if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
            // In the main activity, a "blank|" prefix opens the rest in a WebBrowserActivity
            // without its toolbar: "blank|page.html" opens "page.html". Every other link loads in
            // this view.
            if (this.owner.isMainActivity && url.startsWith("blank|")) {
                String browserUrl = url.substring(6);

                Intent intent = new Intent();
                intent.setClass(this.owner.getContext(), WebBrowserActivity.class);
                intent.putExtra("url", browserUrl);
                intent.putExtra("showToolbar", false);
                this.owner.getContext().startActivity(intent);

            } else {
                webview.loadUrl(url);
            }
        }

        return true;
    }
}
