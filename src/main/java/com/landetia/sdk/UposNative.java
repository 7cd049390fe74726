/*
 * Declares the native entry points behind ESCPrinter. The static block loads upos_jni when the
 * class is first initialized, so the first native call triggers the load, and a missing library
 * surfaces there as UnsatisfiedLinkError.
 */
package com.landetia.sdk;

public class UposNative {
	
	private final static String MODULE_NAME = "tcz";
	
	static{
		System.loadLibrary("upos_jni");
	}
	
	static native int native_ESCPrinter_open();
	static native int native_ESCPrinter_open(String uri);
	static native int native_ESCPrinter_Escposcmd(byte[]data);
	static native int native_ESCPrinter_Escpos_stringcmd(String str);
	/**
	 * ESCPrinter's sendCmd and sendContent route to the Escposcmd and Escpos_stringcmd natives
	 * instead.
	 */
	static native int native_ESCPrinter_sendCmd(byte[]data);
	static native int native_ESCPrinter_sendContent(String str);
	static native int native_ESCPrinter_getprinterstatus(byte [] statusbuffer);
	static native int native_ESCPrinter_getPaperStatus();
	static native int native_ESCPrinter_getTempStatus();
	static native int native_ESCPrinter_close();
	static native int native_ESCPrinter_sendBitmap(int nWidthInByte, int nWidth, int nHeight, byte[] buffer);
}
