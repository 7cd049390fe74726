/*
 * Forwards each printer call to a static native in UposNative and returns its int result
 * unchanged. The class holds no state of its own, so the order of open, sends and close is checked
 * only in the native layer.
 */
package com.landetia.sdk;

import android.util.Log;

public class ESCPrinter {
	private static final String TAG = "upos ESCPrinter";
	
	public int open(){
		return UposNative.native_ESCPrinter_open();
	}
	
	public int open(String devicePath) {
		return UposNative.native_ESCPrinter_open(devicePath);		
	}
	
	public int Escposcmd(byte[] data){

		return UposNative.native_ESCPrinter_Escposcmd(data);
	}
	
	public int Escpos_stringcmd(String str) {
		// Only this string path logs the text; sendContent sends the same string without logging.
		Log.d(TAG, "fun==" + "Escpos_stringcmd" + ",str==" + str);
		return UposNative.native_ESCPrinter_Escpos_stringcmd(str);
	}
	
	//Same to the Escposcmd method
	public int sendCmd(byte[] data){

		// This calls the Escposcmd native, not native_ESCPrinter_sendCmd, though UposNative
		// declares both.
		return UposNative.native_ESCPrinter_Escposcmd(data);
	}
	
	//Same to the Escpos_stringcmd method
	public int sendContent(String str) {
		return UposNative.native_ESCPrinter_Escpos_stringcmd(str);
	}
	
	public int getprinterstatus(byte [] buffer){
		return UposNative.native_ESCPrinter_getprinterstatus(buffer);
	}
	
	public int getPaperStatus() {
		
		return UposNative.native_ESCPrinter_getPaperStatus();
	}
	
	public int getTempStatus() {
		
		return UposNative.native_ESCPrinter_getTempStatus();
	}
	
	public int close(){
		return UposNative.native_ESCPrinter_close();
	}
	
	public int sendBitmap(int nWidthInByte, int nWidth, int nHeight, byte[] buffer) {
		
		return UposNative.native_ESCPrinter_sendBitmap(nWidthInByte, nWidth, nHeight, buffer);
	}
}
