/*
 * Static helpers: a global click debounce, storage and directory checks, current date and time
 * strings, string slicing, device identifiers and attached USB devices.
 */
package com.example.toners.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用工具
 */
public class AppUtils {
	/**
	 * Shared by all callers, so an accepted click anywhere blocks every click in the next 500 ms.
	 */
	private static long lastClickTime = 0;

	/**
	 * 防止重复点击：距上次点击不足500毫秒时返回true
	 */
	public static boolean filter() {
		// elapsedRealtime is unaffected by changes to the wall clock.
		long time = SystemClock.elapsedRealtime();
		if (time - lastClickTime < 500) {
			return true;
		}
		// Only accepted clicks move the mark; taps at 0, 300 and 600 ms pass, fail and pass.
		lastClickTime = time;
		return false;
	}

	public static boolean isSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExist(String dir) {
		File file = new File(dir);
		// True if the path exists, even as a plain file, or if the directories were created.
		return file.exists() || file.mkdirs();
	}

	private static String format(String pattern) {
		// A new formatter per call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getDate() {
		return format("yyyy-MM-dd");
	}

	public static String getDateTime() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	public static String getMinuteTime() {
		return format("yyyy-MM-dd HH:mm");
	}

	public static String getTime() {
		return format("HH:mm:ss");
	}

	public static String getFileName(String url) {
		// "a/b/c.png" gives "c.png"; with no "/" the whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static String getFristName(String str, String sep) {
		int index = str.indexOf(sep);
		// "12.5" with "." gives "12"; without the separator the whole string is returned.
		return index < 0 ? str : str.substring(0, index);
	}

	public static String getIMEI(Context con) {
		try {
			// Any exception, such as a missing permission, gives "".
			String imei = ((TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMAC(Context con) {
		try {
			String mac = ((WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 已连接的USB设备：DeviceName、usbProductId
	 */
	public static List<Map<String, Object>> getUsbList(Context con) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		UsbManager manager = (UsbManager) con.getSystemService(Context.USB_SERVICE);
		if (manager != null) {
			// One map per attached device; a missing UsbManager gives an empty list.
			for (UsbDevice device : manager.getDeviceList().values()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DeviceName", device.getDeviceName());
				map.put("usbProductId", device.getProductId() + "");
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * 数字文本取整，如"3.0"转为"3"
	 */
	public static String strToint(String str) {
		return DataUtils.getIntegerStr(str);
	}
}
