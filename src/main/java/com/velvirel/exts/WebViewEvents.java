/*
 * Listener that MafbWebViewClient notifies when a page starts loading and when it finishes.
 */
package com.velvirel.exts;

public interface WebViewEvents {
	void onPageStarted();
	void onPageFinished();
}
