package com.landetia.serial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Device stand-in for a UART of the board (the tty that com.landetia.sdk.ApplicationSerial opens):
 * what the app writes is kept per device path (written); what the far end sends is fed per device
 * path (feed) and taken by the app through getInputStream.
 */
public class SerialPort {
	private static final Map<String, ByteArrayOutputStream> WRITTEN = new HashMap<String, ByteArrayOutputStream>();
	private static final Map<String, ByteArrayOutputStream> FED = new HashMap<String, ByteArrayOutputStream>();

	public static synchronized byte[] written(String path) {
		return buffer(WRITTEN, path).toByteArray();
	}

	public static synchronized void feed(String path, byte[] bytes) {
		buffer(FED, path).write(bytes, 0, bytes.length);
	}

	public static synchronized void reset() {
		WRITTEN.clear();
		FED.clear();
	}

	private static ByteArrayOutputStream buffer(Map<String, ByteArrayOutputStream> map, String path) {
		if (!map.containsKey(path)) map.put(path, new ByteArrayOutputStream());
		return map.get(path);
	}

	private final String path;

	public SerialPort(File device, int baudrate, int flags) {
		path = device.getPath();
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			public void write(int b) {
				synchronized (SerialPort.class) { buffer(WRITTEN, path).write(b); }
			}
		};
	}

	public InputStream getInputStream() {
		return new InputStream() {
			public int available() {
				synchronized (SerialPort.class) {
					return buffer(FED, path).size();
				}
			}

			public int read() {
				byte[] b = new byte[1];
				return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
			}

			public int read(byte[] b, int off, int len) {
				synchronized (SerialPort.class) {
					byte[] all = buffer(FED, path).toByteArray();
					int n = Math.min(len, all.length);
					System.arraycopy(all, 0, b, off, n);
					FED.remove(path);
					feed(path, java.util.Arrays.copyOfRange(all, n, all.length));
					return n;
				}
			}
		};
	}

	public void close() {
	}
}
