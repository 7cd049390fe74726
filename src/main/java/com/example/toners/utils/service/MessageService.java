/*
 * Runs a polling loop for store news. On creation it posts a task that requests news from the
 * server right away and then reschedules itself every 30 seconds until the service is destroyed.
 * Each request carries the user's session id, store id and a versions value. The reply string is
 * parsed with Gson into a RespEntity, and a non-empty parameter list from a response with code 200
 * is broadcast within this app under the news action. onBind returns null, so clients cannot bind
 * to it.
 */
package com.example.toners.utils.service;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageService extends Service {

	String LOG = "MessageService";
	public static final String BROADCAST_TYPE_EXIT = "ACTION_EXIT";
	public static final String BROADCAST_TYPE_NEWS = "ACTION_NEWS";
	public static final String BROADCAST_TYPE_DISPALY = "ACTION_DIAPLAY";
	public static final String BROADCAST_TYPE_NUMBER = "ACTION_NUMBER";
	public static final String BROADCAST_TYPE_VERSION = "ACTION_VERSION";

	private ContextWrapper con;

	private static List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate() {
		super.onCreate();
		con = this;
		// post rather than postDelayed makes the first poll run immediately on the handler's
		// thread.
		handler.post(task);
	}

	@Override
	public void onDestroy() {
		// Removing the pending task ends the loop. Without this, the task would keep reposting
		// itself after the service is gone.
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private Handler handler = new Handler();

	// polls the server every 30 seconds
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			getNewsFromServer();
			// Reposts itself after each poll, 1000 * 30 = 30000 ms later, which keeps the
			// 30-second cycle going.
			handler.postDelayed(this, 1000 * 30);
		}
	};

	private void getNewsFromServer() {
		ReqEntity request = new ReqEntity();
		request.setReqType("x_003_11");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId",
				DataUtils.getIntegerStr(AppUserInfo.getInstance(con)
						.getUser_StoreId()));
		mapUser.put("versions", "2");
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				if (result != null
						&& DataUtils.isNotEmpty(result.toString())
						&& result != null) {
					// Any exception from parsing or from reading the result code lands in the
					// catch below. It is written to the local log with a 35= prefix, and nothing
					// is broadcast.
					try {
						if (DataUtils.isNotEmpty(result.toString())
								&& DataUtils.isGson(result.toString())) {
							Gson gson = new Gson();
							RespEntity response = gson.fromJson(
									result.toString(), RespEntity.class);
							if (response != null
									&& response.getResCode().equals("200")) {
								setBroadCast(response.getRespParam(), "news");
							}
						}
					} catch (Exception e) {
						Applications.WriteLocalLog("35="+e.getMessage());
					}
				}
			}
		};

	}

	private void setBroadCast(List<Map<String, Object>> list, String keys) {
		// Null or empty lists are dropped, so receivers hear from this service only when there is
		// at least one entry.
		if (list != null && list.size() > 0) {
			Intent intent = new Intent();
			Bundle bun = new Bundle();
			// The list is stored under the caller's key, which is news for the only call here. The
			// cast needs the parsed list's runtime class to be Serializable.
			bun.putSerializable(keys, (Serializable) list);
			intent.putExtras(bun);
			intent.setAction(MessageService.BROADCAST_TYPE_NEWS);
			// setPackage restricts delivery to receivers inside this application.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

}
