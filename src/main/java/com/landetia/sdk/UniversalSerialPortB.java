package com.landetia.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * a UART TWO WAY COMMUNICATION use TTY interface
 */

public class UniversalSerialPortB {
	private static final String TAG = "upos UniversalSerialPortB";
	private ApplicationSerial mApplication = null;
	private OutputStream mOutputStream = null;
	public InputStream mInputStream = null;
	/**
	 * Static and shared across instances; it holds the last full payload received on port B.
	 */
	public static String readBuffer;
	private byte[] buffer = null;
	private byte[] receiveDataCache = null;
	private int length = 0;
	private String jsons = null;

	/**
	 * Opens port B; on failure the exception is printed and both streams stay null.
	 */
	public void open() {
		Log.d(TAG, "fun==open");
		mApplication = new ApplicationSerial();
		try {
			mApplication.mSerialPort = mApplication.getSerialPortB();
			mOutputStream = mApplication.mSerialPort.getOutputStream();
			mInputStream = mApplication.mSerialPort.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * One poll per call: up to 128 bytes, or a 500 ms sleep when no data is waiting.
	 */
	public void read(){
		Log.d(TAG, "fun==read");
		try {
			if (mInputStream == null){
				Thread.sleep(500);
			}
			
			if (mInputStream.available() > 0) {
				buffer = new byte[128];
				length = mInputStream.read(buffer);
				this.addData(buffer, length);
				// Decodes the whole accumulated cache, so frames split over several reads complete
				// here.
				jsons = new String(receiveDataCache, "utf-8");
				this.checkData(jsons);
			} else {
				Thread.sleep (500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void write(String buffer){
		Log.d(TAG, "fun==write");
		try {
			// Uses the same *#*# ... #*#* framing that checkData expects on input.
			mOutputStream.write(("*#*#" + buffer + "#*#*").getBytes("UTF-8")); 
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public void close(){
		Log.d(TAG, "fun==close");
		mApplication.closeSerialPort();
	}
	
	/**
	 * Appends length bytes to the cache; a length of 0 or -1 leaves it unchanged.
	 */
	private void addData(byte[] buffer, int length) {
		if (length > 128) {
				if (receiveDataCache == null) {
					receiveDataCache = buffer;
				} else {
					byte[] cache = new byte[receiveDataCache.length + 128];
					System.arraycopy(receiveDataCache, 0, cache, 0, receiveDataCache.length);
					System.arraycopy(buffer, 0,cache, receiveDataCache.length, 128);
					receiveDataCache = cache;
				}
		} else if (length > 0) {
				if (receiveDataCache == null) {
					receiveDataCache = new byte[ length];
					System.arraycopy(buffer, 0, receiveDataCache, 0,length);
				} else {
					byte[] cache = new byte[receiveDataCache.length + length ];
					System.arraycopy(receiveDataCache, 0, cache, 0,receiveDataCache.length);
					System.arraycopy(buffer, 0, cache, receiveDataCache.length,length);
					receiveDataCache = cache;
				}
		}
	}
	
	/**
	 * Extracts the text of every complete frame in turn (readBuffer keeps the newest), each from the
	 * last start marker before its end marker, so noise and cut-off frames are skipped; the cache
	 * keeps what follows from the next start marker on. Example: "*#*#a*#*#ab#*#*" gives "ab".
	 */
	private void checkData(String str) throws IOException {
		if (str != null) {
			// the markers are looked for in the bytes (ISO-8859-1 has one char per byte)
			String bytes = new String(receiveDataCache, "ISO-8859-1");
			int head = bytes.indexOf("*#*#"), from = 0;
			int tail = head < 0 ? -1 : bytes.indexOf("#*#*", head + "*#*#".length());
			while (tail >= 0) {
				head = bytes.lastIndexOf("*#*#", tail - "*#*#".length());
				readBuffer = new String(receiveDataCache, head + "*#*#".length(), tail - head - "*#*#".length(), "utf-8");
				from = tail + "#*#*".length();
				head = bytes.indexOf("*#*#", from);
				tail = head < 0 ? -1 : bytes.indexOf("#*#*", head + "*#*#".length());
			}
			from = Math.max(head, from);
			receiveDataCache = from == bytes.length() ? null : Arrays.copyOfRange(receiveDataCache, from, bytes.length());
		}
	}

}
