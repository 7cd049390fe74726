/*
 * Lets a customer change the payment password. Three fields are checked, then the old and new
 * passwords are sent with the user's store and employee ids as an HTTP request. myhandler shows a
 * LoadingDialog before the request and closes it first thing in the reply callback. A non-empty
 * reply that HttpData.AnalysisData parses to a non-null response shows a success toast, passes the
 * confirm button to the caller's listener and dismisses this dialog.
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
import android.widget.EditText;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.Map;

/**
 * 
 * 功能：顾客修改支付密码
 * 
 */
public class modify_member_pwd_Dialog extends Dialog implements
		android.view.View.OnClickListener {
	private View.OnClickListener onClickListener;
	private LayoutInflater layoutInflater;
	Button but_cancel, but_confrim;
	EditText edit_oldpassword, edit_newpassword, edit_repeatpassword;
	Context con;
	private LoadingDialog loadingDialog;
	// handler通信
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the dialog, so
	 * handleMessage runs there and can show dialogs and toasts.
	 */
	protected Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:
				// A new LoadingDialog is built only when none is showing, so repeated SHOW
				// messages never stack loading dialogs.
				if (loadingDialog == null || loadingDialog.isShowing() == false) {
					loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();
				}
				break;
			case HANDLER_DIALOG_CLOSE:
				// The field is cleared after Destroy so that the next SHOW creates a fresh dialog
				// and a second CLOSE does nothing.
				if (loadingDialog != null) {
					loadingDialog.Destroy();
					loadingDialog = null;
				}
				break;
			case HANDLER_HTTP_RESULT:
				if (msg.obj != null)
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				break;
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * onClickListener is called without a check after a successful change, so it must be non-null
	 * by then.
	 */
	public modify_member_pwd_Dialog(Context context,
			View.OnClickListener onClickListener) {
		super(context, R.style.dialog);
		this.layoutInflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
		con = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modifypwd);
		initView();
	}

	private void initView() {
		edit_oldpassword = (EditText) findViewById(R.id.dialog_modifypwd_oldpwd);
		edit_newpassword = (EditText) findViewById(R.id.dialog_modifypwd_newpwd);
		edit_repeatpassword = (EditText) findViewById(R.id.dialog_modifypwd_repeatnewpwd);
		but_confrim = (Button) findViewById(R.id.dialog_modifypwd_confrim);
		but_confrim.setOnClickListener(this);
		but_cancel = (Button) findViewById(R.id.dialog_modifypwd_cancel);
		but_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When AppUtils.filter() returns true the tap is ignored and no request is sent.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_modifypwd_confrim:
			// Matching is checked before emptiness, and the emptiness check covers only old and
			// new. With new "" and repeat "", the fields match, the empty check fails and
			// "密码不能为空！" is shown. New "abc" with repeat "abd" gives the mismatch toast whatever
			// the old field holds.
			if (edit_newpassword.getText().toString()
					.equals(edit_repeatpassword.getText().toString())) {
				if (DataUtils.isNotEmpty(edit_oldpassword.getText()
						.toString())
						&& DataUtils.isNotEmpty(edit_newpassword.getText()
								.toString())) {
					sendModifypwdHttp(v);
				} else {
					Toast.makeText(con, "密码不能为空！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(con, "请输入相同的密码！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.dialog_modifypwd_cancel:
			// dismiss(), unlike cancel(), does not fire a cancel listener.
			dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * 功能：修改支付密码
	 * 
	 */
	private void sendModifypwdHttp(final View v) {
		ReqEntity request = new ReqEntity();
		request.setReqType("y_001_6");
		// The request carries the stored session UUID of the logged-in user from AppUserInfo.
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		// The ids are turned into strings by DataUtils.getIntegerStr before they go into the
		// parameter map.
		mapUser.put("storeId",
				DataUtils.getIntegerStr(AppUserInfo.getInstance(con)
						.getUser_StoreId()));
		mapUser.put("oldPassword", edit_oldpassword.getText().toString());
		mapUser.put("newPassword", edit_newpassword.getText().toString());
		mapUser.put("employeeId",
				DataUtils.getIntegerStr(AppUserInfo.getInstance(con)
						.getUser_ID()));
		// The loading dialog is requested before the HttpThread is created, so it is up before any
		// reply can come back.
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object obj) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				// A null or empty reply is treated as a network error. A reply that AnalysisData
				// turns into null shows nothing here and leaves the dialog open.
				if (obj != null && DataUtils.isNotEmpty(obj.toString())) {
					RespEntity response = HttpData.AnalysisData(con, obj);
					if (response != null) {
						Toast.makeText(con, "修改支付密码成功！", Toast.LENGTH_SHORT)
								.show();
						// The caller gets the confirm button view before this dialog is dismissed.
						onClickListener.onClick(v);
						dismiss();
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
}
