/*
 * Connects a printer over Bluetooth. chooseDevice reads the saved printer's MAC from the map,
 * builds the remote device and hands it to open inside an Intent, the same form open takes from
 * other callers. open creates the PrinterInstance that reports on the handler and starts its
 * connection. close ends it and clears the field, so getPrinter returns null until open runs
 * again.
 */
package com.example.toners.utils.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.utils.DataUtils;

import java.util.Map;

/**
 * Bluetooth connection of a receipt printer: "ipaddress" of the saved printer is its MAC address.
 * The printer answers on the handler (101 connected, 102 failed).
 */
public class BluetoothOperation implements IPrinterOpertion {
	private Context con;
	private Handler mHandler;
	private Map<String, Object> printMap;
	private PrinterInstance mPrinter;

	public BluetoothOperation(Context context, Handler handler, Map<String, Object> map) {
		con = context;
		mHandler = handler;
		printMap = map;
	}

	@Override
	public void chooseDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// checkBluetoothAddress accepts only uppercase hex pairs, so " aa:bb:cc:dd:ee:ff" is
		// trimmed and uppercased to "AA:BB:CC:DD:EE:FF" first.
		String mac = DataUtils.getObjectFromMapDataToString(printMap, "ipaddress").trim().toUpperCase();
		// A device without Bluetooth or a malformed address is reported as a failed connection.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			mHandler.sendEmptyMessage(102);
			return;
		}
		open(new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac)));
	}

	@Override
	public void open(Intent data) {
		BluetoothDevice device = (BluetoothDevice) data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		mPrinter = new PrinterInstance(con, device, mHandler);
		mPrinter.openConnection();
	}

	@Override
	public void close() {
		if (mPrinter != null) {
			mPrinter.closeConnection();
			mPrinter = null;
		}
	}

	@Override
	public PrinterInstance getPrinter() {
		return mPrinter;
	}
}
