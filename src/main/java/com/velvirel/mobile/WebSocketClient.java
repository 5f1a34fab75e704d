package com.velvirel.mobile;

import java.net.URI;

/**
 * Every callback forwards to UI message 1090/2. The third argument, 0 to 3, tells the UI which
 * event occurred.
 */
final class WebSocketClient extends b.b.a.a_2 {

	final BaseActivity activity;
	
	public WebSocketClient(BaseActivity activity, URI serverUri) {
		super(serverUri, new b.b.b.f());
		this.activity = activity;
	}

	@Override
	public final void a() {
		activity.sendUiMessage(1090, 2, 0, "");
	}

	@Override
	public final void a(Exception ex) {
		ex.printStackTrace();
		// The message text can be null when the exception has none.
		activity.sendUiMessage(1090, 2, 2, ex.getLocalizedMessage());
	}

	@Override
	public final void a(String message) {
		activity.sendUiMessage(1090, 2, 3, message);
	}

	@Override
	public final void b() {
		activity.sendUiMessage(1090, 2, 1, "");
	}
}
