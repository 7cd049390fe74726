package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.DataUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a counter that rises by one each second from the given time while the dialog is open.
 */
public class TimeDialog extends Dialog {
	Context con;
	Timer timer = new Timer();
	TextView text_content, text_time;
	String content;
	int time = 0;
	View.OnClickListener listener;
	/**
	 * The TimerTask runs on the Timer's own thread, so the view is updated here, on the thread
	 * that created this Handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				text_time.setText(time + "");
				break;
			}
		}
	};
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			time++;
			handler.sendEmptyMessage(0);
		}
	};
	private TextView txtView;

	public TimeDialog(Context context, int time, String content,
			View.OnClickListener listener) {
		super(context, R.style.dialog);
		con = context;
		this.time = time;
		this.content = content;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time);
		initView();
	}

	private void initView() {
		if (DataUtils.isNotEmpty(content)) {
			((TextView) findViewById(R.id.time_content)).setText(content);
		}
		text_time = (TextView) findViewById(R.id.time);
		// The first tick comes after one second, then one every second. A TimerTask can be
		// scheduled only once; a second call throws IllegalStateException.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Ends the timer thread with the dialog; AppDialog shows a new dialog each time.
	 */
	@Override
	public void dismiss() {
		timer.cancel();
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// 屏蔽操作
	}
}
