/*
 * Makes an outgoing RFCOMM connection to one device for a BluetoothService. On success, run clears
 * the service's reference to this thread under the service lock and then calls connected. On
 * failure it calls connectionFailed, closes the socket, and then also calls connectionLost.
 */
package com.velvirel.mobile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

final class ConnectThread extends Thread {
	final BluetoothService service;
	private final BluetoothSocket socket;
	private final BluetoothDevice device;

	public ConnectThread(BluetoothService service, BluetoothDevice device){
		super();
		this.service = service;
		this.device = device;
		BluetoothSocket tmp = null;
		try
		{
			tmp = device.createRfcommSocketToServiceRecord(BluetoothService.uuid);
		} catch (IOException e) {
			BluetoothService.logError(e);
		}
		socket = tmp;
	}

	public final void cancel() {
		try {
			socket.close();
		} catch (IOException e) {
			BluetoothService.logError(e);
		}
	}

	@Override
	public final void run() {
		setName("ConnectThread");
		// Discovery is stopped before connecting, since an active discovery slows down a Bluetooth
		// connection.
		service.adapter.cancelDiscovery();
		try
		{
			socket.connect();
		} catch (IOException e) {
			service.connectionFailed();
			try
			{
				socket.close();
			} catch (IOException e2) {
				BluetoothService.logError(e2);
			}
			service.connectionLost();
			return;
		}
		synchronized (service)
		{
			service.clearConnectThread();
		}
		service.connected(socket, device);
	}
}
