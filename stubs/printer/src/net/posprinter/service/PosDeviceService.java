package net.posprinter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Device stand-in for the posprinter SDK's printer service and the USB label printers behind it:
 * binding hands out an IMyBinder; every connect succeeds, and every byte written is kept in SENT
 * by the USB path it was connected to.
 */
public class PosDeviceService extends Service {
	public static final Map<String, ByteArrayOutputStream> SENT = new HashMap<String, ByteArrayOutputStream>();

	public static synchronized byte[] sent(String usbPath) {
		return SENT.containsKey(usbPath) ? SENT.get(usbPath).toByteArray() : new byte[0];
	}

	public static synchronized void reset() {
		SENT.clear();
	}

	private static synchronized void keep(String usbPath, byte[] b) {
		if (!SENT.containsKey(usbPath)) SENT.put(usbPath, new ByteArrayOutputStream());
		SENT.get(usbPath).write(b, 0, b.length);
	}

	static class PosBinder extends Binder implements IMyBinder {
		private String port;

		public void connectUsbPort(Context context, String usbPathName, UiExecute execute) {
			port = usbPathName;
			execute.onsucess();
		}

		public void writeDataByYouself(UiExecute execute, ProcessData processData) {
			if (port == null) {
				execute.onfailed();
				return;
			}
			for (byte[] b : processData.processDataBeforeSend()) keep(port, b);
			execute.onsucess();
		}

		/** The printer sends nothing back. */
		public void acceptdatafromprinter(UiExecute execute) {
		}
	}

	private final PosBinder binder = new PosBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
