package com.landetia.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * a UART TWO WAY COMMUNICATION use TTY interface
 */

public class UniversalSerialPortA {
	private static final String TAG = "upos UniversalSerialPortA";
	private ApplicationSerial mApplication = null;
	private OutputStream mOutputStream = null;
	public InputStream mInputStream = null;
	/**
	 * Static, so it is shared by every instance of this class. It holds the last complete payload
	 * and is overwritten by each new frame.
	 */
	public static String readBuffer;
	private byte[] buffer = null;
	private byte[] receiveDataCache = null;
	private int length = 0;
	private String jsons = null;

	/**
	 * Exceptions while opening are printed and swallowed, so on failure both streams stay null.
	 */
	public void open() {
		Log.d(TAG, "fun==open");
		mApplication = new ApplicationSerial();
		try {
			mApplication.mSerialPort = mApplication.getSerialPortA();
			mOutputStream = mApplication.mSerialPort.getOutputStream();
			mInputStream = mApplication.mSerialPort.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Single poll: reads at most 128 bytes, or sleeps 500 ms when nothing is waiting. Callers loop
	 * on it and take finished frames from readBuffer.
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
				// The whole cache is decoded each time, so a frame split across reads is
				// recognised once its tail arrives, even if a multibyte character was split.
				jsons = new String(receiveDataCache, "utf-8");
				this.checkData(jsons);
			} else {
				Thread.sleep(500);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void write(String buffer){
		Log.d(TAG, "fun==write");
		try {
			// Wraps the payload as *#*#payload#*#*, the same markers checkData looks for.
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
	 * Appends the first length bytes of buffer to the cache; 0 or -1 (end of stream) adds nothing.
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
	 * Publishes every complete frame in the cache in turn, so readBuffer holds the newest. A frame
	 * runs from the last *#*# before its #*#*, so noise and a cut-off frame before it are skipped.
	 * The cache keeps what follows, from the next *#*# on. Example: "x*#*#ok#*#**#*#n" yields "ok"
	 * and keeps "*#*#n"; "*#*#ok#*#*" yields "ok" and clears the cache.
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
