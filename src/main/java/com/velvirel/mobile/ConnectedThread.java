/*
 * Drives an open Bluetooth connection for a BluetoothService. run posts each chunk of incoming
 * bytes to the service's handler as message 2, and write sends bytes and posts them as message 3.
 * Reading ends at end of stream or on an IOException. The thread then clears itself from the
 * service and calls connectionLost unless the service's state is 0.
 */
package com.velvirel.mobile;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedThread extends Thread {
	final BluetoothService service;
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;

	public ConnectedThread(BluetoothService service, BluetoothSocket socket){
		super();
		this.service = service;
		Log.d("BluetoothService", "create ConnectedThread");
		this.socket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		try
		{
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			BluetoothService.logError(e);
		}
		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	public final void cancel() {
		try {
			socket.close();
		} catch (IOException e) {
			BluetoothService.logError(e);
		}
	}

	public final void write(byte[] buffer) {
		try {
			outputStream.write(buffer);
			// Posted only after the write returns normally; a failed write is only logged and not
			// reported to the handler.
			service.handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
		} catch (IOException e) {
			BluetoothService.logError(e);
		}
	}

	@Override
	public final void run() {
		try {
			while (true) {
				// A new array is made on each pass, so the array posted in one message is never
				// overwritten by a later read.
				byte[] buffer = new byte[256];
				int bytesRead = inputStream.read(buffer);
				// read returns -1 at end of stream, which ends the loop the same way a closed
				// connection does.
				if (bytesRead <= 0)
					break;
				// arg1 carries the count of valid bytes. For example, a 10-byte read posts the
				// whole 256-byte array with arg1 = 10.
				service.handler.obtainMessage(2, bytesRead, -1, buffer).sendToTarget();
			}
			BluetoothService.logConnectionLost();
			service.clearConnectedThread();
			if (service.state != 0)
			{
				BluetoothService.logConnectionLost();
				service.connectionLost();
			}
		} catch (IOException e) {
			BluetoothService.logError(e);
			service.clearConnectedThread();
			if (service.state != 0)
			{
				service.connectionLost();
			}
		}
	}
}
