package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Device stand-in for the gprinter SDK's printer service and the printers on its three ports:
 * every port answers as a connected printer (status 3) and keeps what it is sent, decoded from
 * Base64, in SENT by port id. COMMAND_TYPE says what the printer on each port speaks (0 ESC/POS
 * receipts, 1 TSC labels); a run sets it for a label printer.
 */
public class GpDeviceService extends Service {
	public static final Map<Integer, ByteArrayOutputStream> SENT = new HashMap<Integer, ByteArrayOutputStream>();
	public static final int[] COMMAND_TYPE = new int[3];

	public static synchronized byte[] sent(int id) {
		return SENT.containsKey(id) ? SENT.get(id).toByteArray() : new byte[0];
	}

	public static synchronized void reset() {
		SENT.clear();
		java.util.Arrays.fill(COMMAND_TYPE, 0);
	}

	private static synchronized int keep(int id, byte[] b) {
		if (!SENT.containsKey(id)) SENT.put(id, new ByteArrayOutputStream());
		SENT.get(id).write(b, 0, b.length);
		return 0;
	}

	private final GpService.Stub binder = new GpService.Stub() {
		public int getPrinterConnectStatus(int id) { return 3; }

		public int getPrinterCommandType(int id) { return COMMAND_TYPE[id]; }

		/** DEVICE_ALREADY_OPEN: the printer is connected already */
		public int openPort(int id, int portType, String deviceName, int port) { return 1; }

		public void closePort(int id) { }

		public int printeTestPage(int id) { return keep(id, "SELFTEST\n".getBytes()); }

		public int sendEscCommand(int id, String base64) { return keep(id, Base64.decode(base64, Base64.DEFAULT)); }

		public int sendLabelCommand(int id, String base64) { return keep(id, Base64.decode(base64, Base64.DEFAULT)); }
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
