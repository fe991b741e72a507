package com.share.idianhuibusiness.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 蓝牙打印机的串口连接. States: 0 none, 1 listen, 2 connecting, 3 connected. The handler gets
 * what 1 with the state in arg1, what 4 with "device_name", and what 5 with "Bluetooth_Toast".
 */
public class PrintManager {
	private static final String TAG = "PrintManager";
	private static final UUID SERIAL_PORT_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/** Bytes the printer sent since BlueToothPrint last cleared them. */
	public volatile int BluetoothRecvBufLen = 0;
	/** What the printer sent since BlueToothPrint last cleared it, one char per byte. */
	public volatile String returnStr = "";

	private final BluetoothAdapter bluetoothAdapter;
	private volatile Handler handler;
	private int state = STATE_NONE;
	private String connectedDeviceName;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;

	public PrintManager(Context context, Handler handler) {
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
	}

	private synchronized void setState(int state) {
		this.state = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	/** Status goes to the screen that shows the manager now. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized int getState() {
		return state;
	}

	public String getConnectedDeviceName() {
		return connectedDeviceName;
	}

	public void setConnectedDeviceName(String connectedDeviceName) {
		this.connectedDeviceName = connectedDeviceName;
	}

	/**
	 * Drops any connection and waits for one to be made.
	 */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		connectThread = null;
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();

		sendText(4, "device_name", device.getName());
		setState(STATE_CONNECTED);
	}

	/**
	 * Writes to the printer; nothing is sent unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread thread;
		synchronized (this) {
			if (state != STATE_CONNECTED) {
				return;
			}
			thread = connectedThread;
		}
		thread.write(out);
	}

	private void cancelThreads() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	private void connectionFailed(String text) {
		sendText(5, "Bluetooth_Toast", text);
		start();
	}

	private void sendText(int what, String key, String text) {
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	/**
	 * Connects on its own thread. Once cancelled, a connection it still makes is closed and a
	 * failure is not reported, so it never disturbs the connection that replaced it.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private volatile BluetoothSocket socket;
		private volatile boolean cancelled;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			bluetoothAdapter.cancelDiscovery();
			try {
				socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				socket.connect();
			} catch (IOException e) {
				close(socket);
				if (!cancelled) {
					connectionFailed("无法连接打印机");
				}
				return;
			}
			synchronized (PrintManager.this) {
				if (cancelled) {
					close(socket);
				} else {
					connected(socket, device);
				}
			}
		}

		void cancel() {
			cancelled = true;
			close(socket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private volatile boolean cancelled;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = socket.getInputStream();
				int read;
				while ((read = in.read(buffer)) != -1) {
					returnStr = returnStr
							+ new String(buffer, 0, read, StandardCharsets.ISO_8859_1);
					BluetoothRecvBufLen += read;
				}
				throw new IOException("end of stream");
			} catch (IOException e) {
				if (!cancelled) {
					connectionFailed("打印机连接已断开");
				}
			}
		}

		void write(byte[] bytes) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			cancelled = true;
			close(socket);
		}
	}
}
