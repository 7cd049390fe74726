/*
 * Runs one JSON POST on a background thread and hands the response body back on the thread that
 * created the object. The constructor starts the thread at once, and run posts the body and logs
 * both request and reply. The result travels to the Handler as message 0, which calls the
 * subclass's HttpListener. The Handler binds to the creating thread's Looper, so objects must be
 * built on a thread that has one, such as the main thread.
 */
package com.example.toners.utils.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.toners.utils.Applications;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public abstract class HttpThread extends Thread {
	private String url;
	private String json;
	public HttpThread(String url, String json) {
		this.url = url;
		this.json = json;
		// The thread starts before any subclass constructor body runs; url and json are already
		// set, and run reads only those.
		this.start();
	}
	/**
	 * Field initializers run before the constructor body, so this Handler exists before start() is
	 * called. Created without a Looper argument, it uses the constructing thread's Looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Object result = msg.obj;
				HttpListener(result);
				break;

			}

		};
	};

	public abstract void HttpListener(Object result);

	@Override
	public void run() {
		try {
			super.run();
			Date now = new Date();
			Log.e("HttpThread", String.format("%tD", now) + " "
							+ String.format("%tT", now) + " "
							+ String.format("%tL", now) + " "
							+ " 发送json =  " + json);
			String result = HttpPost(url, json);
			now = new Date();
			Log.e("HttpThread", String.format("%tD", now) + " "
							+ String.format("%tT", now) + " "
							+ String.format("%tL", now) + " "
							+ " 接收result =  " + result);
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = result;
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure still sends message 0, with a null result, so the listener is called in
			// this case too.
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = null;
			msg.sendToTarget();
			Applications.WriteLocalLog("31="+e.getMessage());
		}
	}
	
	/**
	 * Http上传Json数据并获取返回数据
	 */
	private static String HttpPost(String url, String json) throws IOException {
		
		// Stays null for a non-200 status, an error thrown by execute, or a null response; only a
		// 200 response has its body read as UTF-8. The connect timeout is 5 s and the wait for
		// data is 30 s.
		String Data = null;
		// 实例化HttpClient
		HttpClient httpclient = new DefaultHttpClient();
		// 提交超时时间
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		// 接收数据超时时间
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				30000);
		// 定义需要访问的Request地址
		HttpPost post = new HttpPost(url);
		HttpEntity requestEntity = new StringEntity(json, "UTF-8");// 以UTF-8编码请求体
		post.setEntity(requestEntity);
		HttpResponse re;
		try {
			// 执行请求
			re = httpclient.execute(post);
			if (re != null) {
				if (re.getStatusLine().getStatusCode() != 200) {
					return Data;
				}
			}
		} catch (Exception e) {
			Applications.WriteLocalLog("ERR="+e.getMessage());
			e.printStackTrace();
			return Data;
		}

		if (re == null) {
			Log.i("test", "re数据为空");
		} else {
			// 读取响应内容
			Data = EntityUtils.toString(re.getEntity(), "UTF-8");
		}
		return Data;
	}
}
