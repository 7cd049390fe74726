/*
 * Shows one notice in a modal dialog, filling a title and a body from the map's "title" and
 * "content" entries, with a close button that cancels the dialog. The views exist only after
 * onCreate inflates the layout, so the map given to the constructor is read once, at that point. A
 * handler can also put up a single loading dialog on message 1001 and tear it down on 1002.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.DataUtils;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsNoticeDialog extends Dialog {
	TextView dialog_news_notice_title;
	TextView dialog_news_notice_content;
	Button dialog_news_notice_close;
	Map<String,Object> newsnoticemap;
	View.OnClickListener listener;
	LinearLayout layout;
	Context con;
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	private LayoutInflater layoutInflater;
	List<Map<String, Object>> MessageOrderList = new ArrayList<>();
	private LoadingDialog loadingDialog;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds this dialog, so messages
	 * sent from any thread are handled there.
	 */
	protected Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
		if (con!=null) {
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:
				// Reuses a loading dialog that is already showing, so repeated SHOW messages never
				// stack several on screen.
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();

				}

				break;
			case HANDLER_DIALOG_CLOSE:
				// CLOSE with no loading dialog does nothing; clearing the field lets the next SHOW
				// build a fresh one.
				if (loadingDialog != null) {
					loadingDialog.Destroy();
					loadingDialog = null;
				}

				break;

			default:
				break;
			}
		}
		}
	};

/**
 * The context is kept so the handler can build the loading dialog later.
 */
public NewsNoticeDialog(Context context, Map<String, Object> newsnoticemap, View.OnClickListener listener) {
	super(context,R.style.dialog);
	this.newsnoticemap=newsnoticemap;
	this.listener=listener;
	this.layoutInflater=LayoutInflater.from(context);
	this.con=context;
}

protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog_news_notice);
	initView();
}

private void initView() {
	// findViewById only finds these views after setContentView in onCreate; earlier they would be
	// null.
	dialog_news_notice_title=(TextView) findViewById(R.id.dialog_news_notice_title);
	dialog_news_notice_content=(TextView) findViewById(R.id.dialog_news_notice_content);
	dialog_news_notice_close=(Button) findViewById(R.id.dialog_news_notice_close);
	dialog_news_notice_close.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			// cancel() fires any registered cancel listener and then dismisses the dialog.
			cancel();
		}
	});
	//初始化
	dialog_news_notice_title.setText(DataUtils.getObjectFromMapDataToString(newsnoticemap, "title"));
	// The text is set once here, so later edits to the map do not refresh the dialog.
	dialog_news_notice_content.setText(DataUtils.getObjectFromMapDataToString(newsnoticemap, "content"));
}
}
