/*
 * Lets the user pick a Bluetooth printer and returns its address. onCreate builds the list in
 * code, fills it with bonded devices, then registers for discovery results and starts discovery,
 * so found devices pass through the same addDevice check. Tapping a row stops discovery, returns
 * the text after the row's last line break as the result and finishes; onDestroy cancels discovery
 * and unregisters the receiver registered in onCreate.
 */
package com.share.idianhuibusiness.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.share.idianhuibusiness.R;

/**
 * 选择蓝牙打印机：列出已配对与搜索到的设备，返回所选设备的地址
 */
public class ActivityDeviceList extends Activity implements AdapterView.OnItemClickListener {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> devices;

	/** Adds each device that discovery finds. */
	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		TextView title = new TextView(this);
		title.setText(R.string.print_title_devicelist);
		title.setPadding(24, 24, 24, 24);
		// The title header is added before setAdapter and is not selectable, so taps reach only
		// device rows, and parent.getItemAtPosition maps positions past the header.
		listView.addHeaderView(title, null, false);
		devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(devices);
		listView.setOnItemClickListener(this);
		setContentView(listView);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			addDevice(device);
		}
		registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bluetoothAdapter.cancelDiscovery();
		unregisterReceiver(foundReceiver);
	}

	/** A row is the name, a line break and the address. */
	private void addDevice(BluetoothDevice device) {
		String row = device.getName() + "\n" + device.getAddress();
		// Rows are compared as whole strings, so a bonded device that discovery finds again is not
		// listed twice; a device with no name gives a row starting with "null".
		if (devices.getPosition(row) < 0) {
			devices.add(row);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String row = (String) parent.getItemAtPosition(position);
		bluetoothAdapter.cancelDiscovery();
		Intent result = new Intent();
		// Cutting after the last line break keeps only the address, e.g.
		// "Printer\n00:11:22:33:44:55" gives "00:11:22:33:44:55".
		result.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.lastIndexOf('\n') + 1));
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
