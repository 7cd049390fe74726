package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device stand-in for the com.android.print.sdk receipt printer connection, written from its
 * callers (PrintUtils, XY*Printer, Usb/Wifi/BluetoothOperation). Every connect answers 101
 * (connected) on the caller's Handler; every byte sent is kept in SENT by the printer's address
 * (USB device name, "ip:port", Bluetooth MAC) and OPEN lists the connections not closed yet.
 * Commands are ESC/POS; text is GBK.
 */
public class PrinterInstance {
	public static final Map<String, ByteArrayOutputStream> SENT = new LinkedHashMap<String, ByteArrayOutputStream>();
	/** The address of each connection that is open now. */
	public static final List<String> OPEN = new ArrayList<String>();

	public static synchronized byte[] sent(String address) {
		return SENT.containsKey(address) ? SENT.get(address).toByteArray() : new byte[0];
	}

	public static synchronized void reset() {
		SENT.clear();
		OPEN.clear();
	}

	private final String address;
	private final Handler handler;

	public PrinterInstance(Context context, UsbDevice device, Handler handler) {
		this(device.getDeviceName(), handler);
	}

	public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
		this(device.getAddress(), handler);
	}

	public PrinterInstance(String ip, int port, Handler handler) {
		this(ip + ":" + port, handler);
	}

	private PrinterInstance(String address, Handler handler) {
		this.address = address;
		this.handler = handler;
	}

	public void openConnection() {
		synchronized (PrinterInstance.class) { OPEN.add(address); }
		handler.sendEmptyMessage(101);
	}

	public void closeConnection() {
		synchronized (PrinterInstance.class) { OPEN.remove(address); }
	}

	private void send(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		send(b);
	}

	private void send(byte[] b) {
		synchronized (PrinterInstance.class) {
			if (!SENT.containsKey(address)) SENT.put(address, new ByteArrayOutputStream());
			SENT.get(address).write(b, 0, b.length);
		}
	}

	/** ESC @ */
	public void init() {
		send(0x1b, 0x40);
	}

	/** The commands the callers use: 1 print and feed n lines (ESC d n), 13 justification (ESC a n). */
	public void setPrinter(int command, int value) {
		if (command == 1) send(0x1b, 0x64, value);
		else if (command == 13) send(0x1b, 0x61, value);
	}

	/** GS ! n: width and height multiples, 0 being normal size */
	public void setCharacterMultiple(int width, int height) {
		send(0x1d, 0x21, width << 4 | height);
	}

	public void printText(String text) {
		send(text.getBytes(Charset.forName("GBK")));
	}

	public void printTable(Table table) {
		printText(table.toString());
	}

	/** GS V 1: partial cut */
	public void cutPaper() {
		send(0x1d, 0x56, 0x01);
	}

	/** ESC p m 50 50 for drawer pin 2 (m 0) and pin 5 (m 1) */
	public void openCashbox(boolean pin2, boolean pin5) {
		if (pin2) send(0x1b, 0x70, 0, 50, 50);
		if (pin5) send(0x1b, 0x70, 1, 50, 50);
	}
}
