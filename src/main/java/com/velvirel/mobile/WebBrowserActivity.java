/*
 * Shows a page in a full-size MafbWebViewo with an optional toolbar of close, reload, forward and
 * back buttons. The url, showToolbar and clearCache extras of the starting intent configure it.
 * While visible, it registers itself as MavExtends.activity.webBrowser so other code can reach it,
 * for example to run script through runScript. The hardware back key walks the view's history
 * before finishing, and a result for request 109 hands the picked file to the view.
 */
package com.velvirel.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvirel.exts.MafbWebViewo;
import com.velvirel.exts.MavExtends;

import java.io.InputStream;

public class WebBrowserActivity extends Activity {

	MafbWebViewo webView = null;
	
	FrameLayout loadingLayout = null;
	
	public final void runScript(String script){
		// The javascript: prefix makes loadUrl run the text as script in the current page instead
		// of navigating.
		webView.loadUrl("javascript:"+script);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webbrowser);
		webView = new MafbWebViewo(this);
		// A failure to load the image or attach the progress listener is swallowed, so the page
		// still loads without them.
		try{
			loadingLayout = (FrameLayout)findViewById(R.id.browserLoadingLayout);
			ImageView imageView = (ImageView)findViewById(R.id.browserLoadingImage);
			InputStream imgStream = this.getAssets().open("res/loading.png");
			imageView.setImageBitmap(BitmapFactory.decodeStream(imgStream));
			imgStream.close();
			
			webView.setWebviewEvents(new WebBrowserProgressListener(this));
		}catch(Exception ex){}
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras or this throws. A missing boolean reads as false, so by
		// default the toolbar is hidden and the cache is kept.
		String url = extras.getString("url");
		boolean showToolBar = extras.getBoolean("showToolbar");
		boolean clearCache = extras.getBoolean("clearCache");
		if(clearCache){
			webView.clearCache();
		}
		FrameLayout container = (FrameLayout) findViewById(R.id.webbrowserFrameLayout);
		container.addView(webView,0);// 占满父container
		RelativeLayout toolbar = (RelativeLayout)findViewById(R.id.web_tool_bar);
		if(!showToolBar){
			toolbar.setVisibility(View.GONE);
		}
		webView.loadUrl(url);
		Button webReturnBtn = (Button) findViewById(R.id.web_return_btn);// 菜单栏返回键
		webReturnBtn.setText(R.string.button_back);
		webReturnBtn.setOnClickListener(new WebBrowserCloseListener(this));
		ImageButton refreshBtn = (ImageButton)findViewById(R.id.web_refresh_btn);
		refreshBtn.setOnClickListener(new WebBrowserReloadListener(this));
		
		ImageButton forwardBtn = (ImageButton)findViewById(R.id.web_forward_btn);
		forwardBtn.setOnClickListener(new WebBrowserForwardListener(this));
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.web_back_btn);
		backBtn.setOnClickListener(new WebBrowserBackListener(this));
		// Exposes this activity through MavExtends while it is visible; onStop clears it again,
		// not onDestroy, and onRestart sets it once more.
		MavExtends.activity.webBrowser = this;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		MavExtends.activity.webBrowser = this;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the page's file input
		if (requestCode == 109) {
			// Passes null when the pick was cancelled or returned no data.
			webView.receiveUploadFile(resultCode == RESULT_OK && data != null ? data.getData() : null);
		}
	}
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handledKey only marks the key as handled; returning true stops the default menu and back
		// handling.
		String handledKey = null;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Menu is consumed with no action, so the system menu never opens here.
			handledKey = "menu";
			break;
		case KeyEvent.KEYCODE_BACK:
			handledKey = "back";
			// Finishes the activity only when the view has no history left to go back to.
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		}
		if (handledKey != null) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
		MavExtends.activity.webBrowser = null;
	}
	
}
