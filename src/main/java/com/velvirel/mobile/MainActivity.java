/*
 * Loads the native "Mafb" library and forwards BaseActivity's two hooks to native code.
 */
package com.velvirel.mobile;

public class MainActivity extends BaseActivity {

	static { System.loadLibrary("Mafb"); } 

	public native String initMafb();
	public native void callFunction(String script);
	
	@Override
	protected final void onAppReady() {
		initMafb();
	}
	
	@Override
	protected final void runJavascript(String script) {
		callFunction(script);
	}
}
