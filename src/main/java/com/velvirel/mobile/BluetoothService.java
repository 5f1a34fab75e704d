package com.velvirel.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

/**
 * Serial port profile link: listens with AcceptThread, connects with ConnectThread and talks
 * through ConnectedThread. State: 0 none, 1 listening, 2 connecting, 3 connected; every change goes
 * to the handler as message 1 (state in arg1), the connected device's name as message 4.
 */
final class BluetoothService {
	static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	final BluetoothAdapter adapter;
	final Handler handler;
	volatile int state;

	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;

	BluetoothService(Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
		this.state = 0;
	}

	static void logError(Exception e) {
		Log.e("BluetoothService", "bluetooth error", e);
	}

	static void logConnectionLost() {
		Log.e("BluetoothService", "disconnected");
	}

	private synchronized void setState(int state) {
		this.state = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/** Drops any connection and listens for incoming ones. */
	public synchronized void start() {
		cancelConnect();
		cancelConnected();
		setState(1);
		if (acceptThread == null) {
			acceptThread = new AcceptThread(this);
			acceptThread.start();
		}
	}

	public synchronized void connect(BluetoothDevice device) {
		if (state == 2) {
			cancelConnect();
		}
		cancelConnected();
		connectThread = new ConnectThread(this, device);
		connectThread.start();
		setState(2);
	}

	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnect();
		cancelConnected();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		connectedThread = new ConnectedThread(this, socket);
		connectedThread.start();
		Message msg = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(3);
	}

	public synchronized void stop() {
		// state 0 first, so the ending ConnectedThread reports no lost connection
		setState(0);
		cancelConnect();
		cancelConnected();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
	}

	/** Sends the bytes when connected; otherwise nothing is sent. */
	public void write(byte[] out) {
		ConnectedThread thread;
		synchronized (this) {
			if (state != 3) {
				return;
			}
			thread = connectedThread;
		}
		thread.write(out);
	}

	void connectionFailed() {
		setState(1);
	}

	/** Back to listening. */
	void connectionLost() {
		start();
	}

	synchronized void clearConnectThread() {
		connectThread = null;
	}

	synchronized void clearConnectedThread() {
		connectedThread = null;
	}

	private void cancelConnect() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
	}

	private void cancelConnected() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}
}
