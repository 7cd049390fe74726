/*
 * A dialog that submits the cart as a gift order, checked by a username and a gift password with
 * an optional remark. Confirm builds a request with the store and employee ids, the credentials,
 * the remark and the cart serialized as product, and sends it through HttpThread while myhandler
 * shows and closes a loading dialog. When the reply yields a Bundle, the mall list is updated, the
 * cart cleared, a print sent, the caller's listener notified and the dialog cancelled.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiveDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	private LayoutInflater layoutInflater;
	Button but_confrim;
	EditText edit_username;
	EditText edit_password;
	EditText edit_explain;
	private View.OnClickListener onClickListener;
	Context con;
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	private LoadingDialog loadingDialog;
	/**
	 * Uses the same message codes as the member pay dialog. SHOW is skipped while a loader is
	 * visible, and CLOSE clears the field so the next SHOW builds a new loader.
	 */
	protected Handler myhandler = new Handler() {// 处理线程消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:// 网络链接进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {

				} else {
					loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();
				}
				break;
			case HANDLER_DIALOG_CLOSE:
				if (loadingDialog != null) {
					loadingDialog.Destroy();
					loadingDialog = null;
				}
				break;
			case HANDLER_HTTP_RESULT:
				if (msg.obj != null) {
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}

				break;
			case HANDLER_NETWORK_EXCEPTION:// 网络异常
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * onClickListener is called only after a successful gift order, with the confirm button as its
	 * view.
	 */
	public GiveDialog(Context context, List<Map<String, Object>> list_shop, View.OnClickListener onClickListener) {
		super(context, R.style.dialog);
		this.shoplist = list_shop;
		this.layoutInflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
		this.con = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up its views.
		setContentView(R.layout.dialog_give);
		initView();
	}

	/**
	 * init view
	 */
	private void initView() {
		edit_username = (EditText) findViewById(R.id.dialog_give_username);
		edit_password = (EditText) findViewById(R.id.dialog_give_password);
		edit_explain = (EditText) findViewById(R.id.dialog_give_explain);
		but_confrim = (Button) findViewById(R.id.dialog_give_confrim);
		but_confrim.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When AppUtils.filter() returns true, the click is dropped.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_give_confrim:
			// The explanation field is not checked.
			if (DataUtils.isNotEmpty(edit_password.getText().toString())
					&& DataUtils.isNotEmpty(edit_username.getText().toString())) {
				sendGiveHttp(v);
			} else {
				Toast.makeText(con, "请输入用户名或赠送密码！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Broadcasts an Intent with action ACTION_DIAPLAY that carries the store image URL under the
	 * extra imgurl.
	 */
	private void sendfupininitjpg(Context context) {
		Intent intent = new Intent();
		intent.putExtra("imgurl", AppUserInfo.getInstance(con).getuser_StoreImageURL());
		intent.setAction("ACTION_DIAPLAY");
		if (context != null && intent != null) {
			context.sendBroadcast(intent);
		}
	}

	/* 提交赠送请求 */
	private void sendGiveHttp(final View v) {
		ReqEntity request = new ReqEntity();
		request.setReqType("y_004_1");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
		mapUser.put("username", edit_username.getText().toString());
		mapUser.put("payPwd", edit_password.getText().toString());
		mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_ID()));
		mapUser.put("remark", edit_explain.getText().toString());
		// The cart is sent as returned by GetLimitshopingcartlist, with no gift or material fields
		// added, unlike the member pay checkout.
		mapUser.put("product", DataUtils.getGson(MallFragment.GetLimitshopingcartlist(shoplist)));

		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				// The loader is closed first, whatever the outcome.
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con, result);
					if (response != null) {
						// When the response or the Bundle is null, nothing more happens: no toast
						// is shown and the dialog stays open.
						Bundle bun = DataUtils.getBunFromRespEntity(response, false);
						if (bun != null) {

							// The mall list is updated before the cart is cleared, and printing
							// uses the same Bundle.
							MallFragment.updatemalllist(con, bun);
							MallFragment.shopCartlist.clear();

							MallFragment.sendPrint(con, bun, 1);
							// v is the confirm button passed through from onClick, so the caller's
							// listener sees that button's id.
							onClickListener.onClick(v);
							Toast.makeText(con, "订单支付成功！", Toast.LENGTH_LONG).show();
							GiveDialog.this.cancel();
						}
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
