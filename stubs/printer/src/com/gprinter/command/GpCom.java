package com.gprinter.command;

/**
 * Stand-in for the gprinter SDK's result codes, written from its caller (JBPrint), which indexes
 * ERROR_CODE.values() with the int a GpService call returns: 0 is SUCCESS.
 */
public class GpCom {
	public enum ERROR_CODE { SUCCESS, DEVICE_ALREADY_OPEN }

	public static String getErrorText(ERROR_CODE code) {
		return code == ERROR_CODE.SUCCESS ? "成功" : "设备已打开";
	}
}
