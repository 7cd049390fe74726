/*
 * Caches the print configuration list and saves it through TemporaryDatabase under the key
 * printlist. getInstance returns one shared object but replaces the static Context on every call,
 * and both accessors use that Context. Each group of int constants reuses 0 and 1.
 */
package com.example.toners.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrintData {
	private static PrintData instance = null;
	/**打印标签USB连接*/
	public static final int PRINT_CONNECT_USB = 0;
	/**打印标签网络连接*/
	public static final int PRINT_CONNECT_NET = 1;
	/**打印标签蓝牙连接*/
	public static final int PRINT_CONNECT_BLUETOOTH = 2;
	/**打印小票宽度50mm*/
	public static final int PRINT_WIDTH_50 = 0;
	/**打印小票宽度58mm*/
	public static final int PRINT_WIDTH_58 = 1;
	/**打印标签大小40mm*/
	public static final int PRINT_SIZE_40 = 0;
	/**打印标签大小30mm*/
	public static final int PRINT_SIZE_30 = 1;
	/**打印排号位置前台*/
	public static final int PRINT_POSITION_QT = 0;
	/**打印排号位置后厨*/
	public static final int PRINT_POSITION_HC = 1;
	/**打印机厂商 芯烨*/
	public static final int PRINT_TYPE_XP = 0;
	/**打印机厂商 博奇*/
	public static final int PRINT_TYPE_BQ = 1;
	
	
	private static Context con = null;
	public static PrintData getInstance(Context context) {
		if (null == instance) {
			instance = new PrintData();
		}
		con = context;
		return instance;
	}
	
	List<Map<String, Object>> printlist = new ArrayList<Map<String,Object>>();
	
	
	public List<Map<String, Object>> getPrintlist() {
		// Reloads whenever the cache is empty. If the stored text is null, getList returns null,
		// printlist becomes null, and later calls return null without reading again.
		if(printlist != null && printlist.size() <= 0)
		{
			String str = TemporaryDatabase.getInstance(con).OutputDataBase("printlist");
			printlist = DataUtils.getList(str);
		}
		return printlist;
	}
	
	public void setPrintlist(List<Map<String, Object>> printlist) {
		// Saves to storage before updating the cache; anything read back later passes through
		// Gson, so whole numbers become Double.
		TemporaryDatabase.getInstance(con).InputDataBase("printlist", DataUtils.getGson(printlist));
		this.printlist = printlist;
	}

	
}
