/*
 * Polls the server for store news every 20 seconds while the service lives, starting with an
 * immediate request from onCreate. It sends the same request type and parameters as
 * MessageService. Each 200 response is broadcast under an action string equal to MessageService's
 * ACTION_NEWS, so a receiver registered for that action hears both services. Unlike
 * MessageService, it broadcasts whatever parameter list the response holds, including null or
 * empty ones.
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

public class OrderlistService extends Service {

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
		// Posting with no delay runs the first poll at once, and the task then keeps itself
		// scheduled.
		handler.post(task);
	}

	@Override
	public void onDestroy() {
		// Stops the self-reposting loop; otherwise polling would continue after destruction.
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private Handler handler = new Handler();

	// polls the server every 20 seconds
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			OrderlistgetNewsFromServer();
			// Reposts after each poll, 1000 * 20 = 20000 ms later.
			handler.postDelayed(this, 1000 * 20);
		}
	};

	private void OrderlistgetNewsFromServer() {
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
					try {
						if (DataUtils.isNotEmpty(result.toString())
								&& DataUtils.isGson(result.toString())) {
							Gson gson = new Gson();
							RespEntity response = gson.fromJson(
									result.toString(), RespEntity.class);
							if (response != null
									&& response.getResCode().equals("200")) {
								// Only a result code of exactly "200" triggers a broadcast. Other
								// codes are ignored silently.
								setBroadCast(response.getRespParam());
							}
						}
					} catch (Exception e) {
						// Exceptions are logged locally with a 36= prefix, which distinguishes
						// them from MessageService's 35= entries.
						Applications.WriteLocalLog("36="+e.getMessage());
					}
				}
			}
		};

	}

	/**
	 * Has no null or empty check, so receivers must handle a news extra that is null or an empty
	 * list.
	 */
	private void setBroadCast(List<Map<String, Object>> list) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		// The key is fixed to news, the same key MessageService uses, so one receiver can read
		// either service's extra the same way.
		bun.putSerializable("news", (Serializable) list);
		intent.putExtras(bun);
		intent.setAction(OrderlistService.BROADCAST_TYPE_NEWS);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

}
