package com.example.toners.ui.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收银
 */
public class MallFragment extends Fragment {
	/** 购物车 */
	public static final List<Map<String, Object>> shopCartlist = new ArrayList<Map<String, Object>>();
	/** 主窗口是否打开 */
	public static boolean LayoutType = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public static void sendPrint(Context con, Bundle bun, int type) {
	}

	public static void sendPrintjiaojiebandata(Context con, Bundle bun, int type) {
	}

	public static List<Map<String, Object>> GetOrderDetailToPrintData(Object productInfo) {
		return new ArrayList<Map<String, Object>>();
	}

	public static List<Map<String, Object>> GetLimitshopingcartlist(List<Map<String, Object>> list) {
		return new ArrayList<Map<String, Object>>();
	}

	public static void updatemalllist(Context con, Bundle bun) {
	}

	public static String getShopNameMemo(Map<String, Object> map, int type) {
		return "";
	}

	public static double getShopMoneyNumber(List<Map<String, Object>> list) {
		return 0;
	}
}
