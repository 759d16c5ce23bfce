/*
 * onCreate sets a cancelled result, adds the bonded devices as rows, registers for discovery
 * broadcasts and starts discovery. Each broadcast appends a row for an unbonded device. A tap
 * splits the row text back into address and name for the result. onDestroy cancels discovery and
 * unregisters the receiver registered in onCreate.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired and the discovered Bluetooth devices. A tap returns the device's address
 * and name to VCIupdate.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		// Set first so that leaving by back press, or any other exit without a tap, reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = findViewById(R.id.device_list);
		listView.setAdapter(mDevices);
		listView.setOnItemClickListener(mDeviceClickListener);

		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			mDevices.add(device.getName() + "\n" + device.getAddress());
		}
		// Discovery runs in the background, and each found device arrives later through mReceiver.
		mBtAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Discovery is stopped before finishing because it keeps running in the background
			// otherwise.
			mBtAdapter.cancelDiscovery();
			// The row is "name\naddress"; an unnamed device shows "null".
			String info = ((TextView) v).getText().toString();
			Intent intent = new Intent();
			// A Bluetooth address is 17 characters (XX:XX:XX:XX:XX:XX), so the last 17 characters
			// are the address. The 18th character from the end is the newline, so cutting at
			// length minus 18 leaves the name. For example, "Pad\nXX:XX:XX:XX:XX:XX" yields "Pad".
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			intent.putExtra(EXTRA_DEVICE_NAME, info.substring(0, info.length() - 18));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Bonded devices were already listed from getBondedDevices in onCreate, so they are
			// skipped here.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				mDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};
}
