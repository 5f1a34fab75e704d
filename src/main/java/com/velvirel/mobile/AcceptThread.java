/*
 * Listens for incoming RFCOMM connections for a BluetoothService and hands each accepted socket to
 * that service. The constructor opens the server socket under a service record that uses
 * BluetoothService.uuid. run blocks in accept until the service's state reaches 3 or accept
 * throws. cancel closes the server socket, which makes a blocked accept throw and end the thread.
 */
package com.velvirel.mobile;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

final class AcceptThread extends Thread {
	final BluetoothService service;
	private final BluetoothServerSocket serverSocket;

	public AcceptThread(BluetoothService service){
		super();
		this.service = service;
		BluetoothServerSocket tmp = null;
		try
		{
			tmp = service.adapter.listenUsingRfcommWithServiceRecord("MafbBluetoothPrinter", BluetoothService.uuid);
		} catch (IOException e) {
			BluetoothService.logError(e);
		}
		serverSocket = tmp;
	}

	public final void cancel() {
		Log.d("BluetoothService", "cancel " + this);
		try {
			serverSocket.close();
		} catch (IOException e) {
			BluetoothService.logError(e);
		}
	}

	@Override
	public final void run() {
		Log.d("BluetoothService", "BEGIN mAcceptThread" + this);
		setName("AcceptThread");
		BluetoothSocket socket = null;

		while (service.state != 3) {
			try
			{
				socket = serverSocket.accept();
			} catch (IOException e) {
				BluetoothService.logError(e);
				// Any accept failure ends the loop, including the one cancel causes by closing the
				// server socket.
				break;
			}
			if (socket != null)
			{
				synchronized (service)
				{
					// The state is read under the service's lock. In states 0 and 3 the new socket
					// is closed at once; in states 1 and 2 it is passed to service.connected.
					switch (service.state) {
					case 0:
					case 3:
						try
						{
							socket.close();
						} catch (IOException e) {
							BluetoothService.logError(e);
						}
						break;
					case 1:
					case 2:
						service.connected(socket, socket.getRemoteDevice());
						break;
					}
				}	
			}
		}
	}
}
