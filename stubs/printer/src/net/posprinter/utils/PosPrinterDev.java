package net.posprinter.utils;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Device stand-in for the posprinter SDK's direct port access, written from its caller
 * (PrintTicket): the USB path names are those of the attached USB devices, and opening a port
 * succeeds when such a device is attached.
 */
public class PosPrinterDev {
	public enum PortType { USB }

	private final Context context;
	private final String name;

	public PosPrinterDev(PortType type, Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public static List<String> GetUsbPathNames(Context context) {
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		return manager == null ? new ArrayList<String>() : new ArrayList<String>(manager.getDeviceList().keySet());
	}

	public void Open() {
		if (!GetUsbPathNames(context).contains(name)) throw new IllegalStateException("no USB device " + name);
	}
}
