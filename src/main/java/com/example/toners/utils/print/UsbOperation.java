/*
 * Opens a USB printer in up to two steps. chooseDevice looks up the attached device that matches a
 * saved printer entry. If permission is already granted it opens the device at once; otherwise it
 * registers mUsbReceiver and asks the system, and the receiver opens the device or reports 102
 * when refused. open wraps the device in a PrinterInstance that answers on the handler. close ends
 * the connection and clears it.
 */
package com.example.toners.utils.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.TemporaryDatabase;

import java.util.List;
import java.util.Map;

/**
 * USB connection of a receipt printer set up as 佳视维 / USB / 小票打印机 in the printer list: the
 * attached device whose product ID or device name matches the saved printer is opened, after
 * asking for the USB permission when it is not granted yet. The printer answers on the handler
 * (101 connected, 102 failed).
 */
public class UsbOperation implements IPrinterOpertion {
	/**
	 * The receiver's filter and the permission PendingIntent use the same action, so the system's
	 * answer reaches mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.example.toners.USB_TICKET";
	private Context con;
	private Handler mHandler;
	private PrinterInstance mPrinter;

	public UsbOperation(Context context, Handler handler) {
		con = context;
		mHandler = handler;
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters first because chooseDevice registers the receiver again for each
			// permission request; the reply intent carries EXTRA_DEVICE, which open reads.
			con.unregisterReceiver(this);
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				open(intent);
			} else {
				mHandler.sendEmptyMessage(102);
			}
		}
	};

	@Override
	public void chooseDevice() {
		UsbManager manager = (UsbManager) con.getSystemService(Context.USB_SERVICE);
		// A missing USB service is handled like no matching device.
		UsbDevice device = manager == null ? null : findDevice(manager);
		if (device == null) {
			mHandler.sendEmptyMessage(102);
		} else if (manager.hasPermission(device)) {
			open(new Intent().putExtra(UsbManager.EXTRA_DEVICE, device));
		} else {
			con.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
			manager.requestPermission(device, PendingIntent.getBroadcast(con, 0, new Intent(ACTION_USB_PERMISSION), 0));
		}
	}

	private UsbDevice findDevice(UsbManager manager) {
		List<Map<String, Object>> printlist = DataUtils.getList(TemporaryDatabase.getInstance(con).OutputDataBase("printlist"));
		// A null list returns null. Only entries whose bus equals the first of getPrintNames and
		// whose printer and connect are both 0 are tried. For each one, the first attached device
		// wins if its device name equals the entry's ipaddress or its product ID as a decimal
		// string equals usbproductID, so product ID 1234 matches "1234".
		for (int i = 0; printlist != null && i < printlist.size(); i++) {
			Map<String, Object> map = printlist.get(i);
			if (!AppUserInfo.getPrintNames()[0].equals(DataUtils.getObjectFromMapDataToString(map, "bus"))
					|| DataUtils.getObjectIntFromMapData(map, "printer") != 0
					|| DataUtils.getObjectIntFromMapData(map, "connect") != 0) {
				continue;
			}
			for (UsbDevice device : manager.getDeviceList().values()) {
				if (device.getDeviceName().equals(DataUtils.getObjectFromMapDataToString(map, "ipaddress"))
						|| (device.getProductId() + "").equals(DataUtils.getObjectFromMapDataToString(map, "usbproductID"))) {
					return device;
				}
			}
		}
		return null;
	}

	@Override
	public void open(Intent data) {
		UsbDevice device = (UsbDevice) data.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (device == null) {
			mHandler.sendEmptyMessage(102);
			return;
		}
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
