/*
 * Turns raw HTTP response text into RespEntity objects and signs outgoing requests. The two
 * Analysis methods check that the raw result is non-empty JSON, parse it with Gson and inspect the
 * response code. On failure they show Android toasts or a blocking dialog instead of throwing, so
 * both need a Context that can show UI. getHttpDate handles the outgoing side: it builds a sign
 * from the request parameters through getSignByMap and getSignByOpByKeyListByParamList, stores it
 * on the request and serializes the request to JSON. Every call shares the static secret and Gson
 * instance.
 */
package com.example.toners.utils.http;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.example.toners.MainActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.MD5Encrypt;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.view.dialog.TextDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpData {
	private static final String TAG = "HttpData";
	/**
	 * Default secret that getHttpDate passes to getSignByMap; it is appended after the sorted
	 * parameters before hashing.
	 */
	private static String secret = "YOUR_APP_SECRET";
	/**
	 * Shared serializer used by getHttpDate; the Analysis methods create their own local instance
	 * instead.
	 */
	private static Gson gson = new Gson();

	/**
	 * 将HTTP返回的数据转换成RespEntity对象
	 */
	public static RespEntity AnalysisData(final Context con, Object result) {
		// Returns the parsed entity only when its code is "200". Every other outcome shows a
		// message and returns null, and any exception raised while parsing or showing UI is
		// caught, toasted and logged with the "29=" prefix.
		try {
			if (result == null || !DataUtils.isNotEmpty(result.toString())) {
				Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				return null;
			} else {
				if (DataUtils.isGson(result.toString())) {
					Gson gson = new Gson();
					RespEntity response = gson.fromJson(result.toString(), RespEntity.class);
					if (response != null) {
						String rescode = response.getResCode();
						// A missing code becomes "" so the equals check cannot throw, and the
						// response counts as failed.
						rescode = rescode == null ? "" : rescode;
						if (!rescode.equals("200")) {
							if (response.getResErrorCode() != null
									&& response.getResErrorCode().equals("1005")) {
								// Error code 1005 shows a dialog whose confirm button calls Colse
								// on the user info and starts MainActivity; the method still
								// returns null right after showing it.
								TextDialog dialog = new TextDialog(con, "", "确认退出", null,
										"你的账号已在另一台机器上交班，请重新退出登录！",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												AppUserInfo.getInstance(con).Colse();
												con.startActivity(new Intent(con, MainActivity.class));
											}
										}, null) {

									// An empty override makes the back key do nothing; with
									// setCanceledOnTouchOutside(false) below, touches outside do
									// not cancel the dialog either.
									@Override
									public void onBackPressed() {
										
									}};
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}
							else if(response.getResErrorCode()!=null && response.getResErrorCode().equals("1002")){
								MainActivity.relogin();
								Toast.makeText(con, "服务器重新启动，请退出系统重新登陆系统！~", Toast.LENGTH_SHORT).show();
							}
							else {
								// Any other failing code shows the server message only when it is
								// non-empty; otherwise the failure is silent.
								String errmsg = response.getResMessage();
								if (errmsg != null && errmsg.length() > 0)
									Toast.makeText(con, errmsg, Toast.LENGTH_SHORT).show();
							}
							// Clearing the reference makes every non-"200" path return null from
							// the line below.
							response = null;
						}
						return response;
					} else {
						Toast.makeText(con, "服务器返回数据为空！~", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(con, "Gson格式异常，请稍后再试！~", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(con, "数据处理异常，请稍后再试！~", Toast.LENGTH_SHORT).show();
			Applications.WriteLocalLog("29=" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将HTTP返回的数据转换成RespEntity对象
	 */
	public static RespEntity AnalysisRespData(final Context con, Object result) {
		// Unlike AnalysisData, this toasts the server message for every non-"200" code and yields
		// null only for error code 1005. Any other failing response is returned, so the caller
		// must check getResCode itself. Exceptions are logged with the "30=" prefix.
		try {
			if (result == null || !DataUtils.isNotEmpty(result.toString())) {
				Toast.makeText(con, "获取数据为空，请稍后再试！", Toast.LENGTH_SHORT).show();
				return null;
			} else {
				if (DataUtils.isGson(result.toString())) {
					Gson gson = new Gson();
					RespEntity data = gson.fromJson(result.toString(), RespEntity.class);
					// A null parse result returns null without any message.
					if (data == null)
						return null;
					else if (data != null) {
						String rescode = data.getResCode();
						rescode = rescode == null ? "" : rescode;
						if (!rescode.equals("200")) {
							// This runs before the 1005 check, so code 1005 shows both this toast
							// and the dialog.
							Toast.makeText(con, data.getResMessage(), Toast.LENGTH_SHORT).show();
							if (data.getResErrorCode() != null
									&& data.getResErrorCode().equals("1005")) {
								TextDialog dialog = new TextDialog(con, "", "确认退出", null,
										"你的账号已在另一台机器上交班，请重新退出登录！",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {								
												AppUserInfo.getInstance(con).Colse();
												con.startActivity(new Intent(con, MainActivity.class));
											}
										}, null) {

									@Override
									public void onBackPressed() {
										
									}};
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
								return null;
							}
						}
						// Reached for "200" and for failing codes other than 1005; for example,
						// code "500" with error code "1002" comes back non-null after its toast.
						return data;
					} else {
						Toast.makeText(con, "返回数据为空，请稍后再试！~", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(con, "Gson格式异常，请稍后再试！~", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(con, "数据处理异常，请稍后再试！~", Toast.LENGTH_SHORT).show();
			Applications.WriteLocalLog("30=" + e.getMessage());
		}
		return null;
	}

	/**
	 * 为请求签名并转换成JSON字符串
	 */
	public static String getHttpDate(ReqEntity request) {
		// Only reqParam is signed, and a null or empty parameter map leaves the sign null. setSign
		// modifies the caller's request before it is serialized.
		String sign = getSignByMap(secret, request.getReqParam());
		request.setSign(sign);
		return gson.toJson(request);
	}

	/**
	 * 通过Map参数获取Sign
	 */
	public static String getSignByMap(String secret, Map mapKeyAndValues) {
		String result = null;
		// A null or empty map yields null rather than a hash of the secret alone.
		if (mapKeyAndValues != null && mapKeyAndValues.size() > 0) {
			List<String> listMapKeys = new ArrayList<String>();
			for (Object key : mapKeyAndValues.keySet()) {
				// Every key must be a String; any other key type throws ClassCastException here.
				listMapKeys.add((String) key);
			}
			result = getSignByOpByKeyListByParamList(secret, listMapKeys, mapKeyAndValues);
		}
		return result;
	}

	/**
	 * 按键名排序拼接参数与secret，取MD5大写作为Sign
	 */
	public static String getSignByOpByKeyListByParamList(String secret, List<String> listMapKeys,
			Map mapKeyAndValues) {
		StringBuffer sb = new StringBuffer();
		// Sorts the caller's list in place, so the sign does not depend on the map's iteration
		// order.
		Collections.sort(listMapKeys);
		for (String paramName : listMapKeys) {
			// Names and values are joined with no separator; for example, {b=2, a=1} gives "a1b2"
			// followed by the secret, and a null value adds the text "null".
			sb.append(paramName).append(mapKeyAndValues.get(paramName));
		}
		sb.append(secret);
		// The concatenation is hashed by MD5Encrypt.MD5 using utf-8, then upper-cased.
		return MD5Encrypt.MD5(sb.toString(), "utf-8").toUpperCase();
	}

}
