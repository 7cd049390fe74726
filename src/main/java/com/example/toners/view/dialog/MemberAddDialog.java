/*
 * Shows a member top-up dialog with a card number field and an amount field. When a card number is
 * passed in, that field is filled and locked and the amount field takes focus. Confirm requires
 * both fields to be non-empty. It then rebuilds the static memberaddlist as a single pseudo order
 * line and opens AppDialog.showNewEditionOrderDialog with it. That dialog's callback clears the
 * list and closes this one. The list is static, so every instance shares it.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员充值dialog
 */
public class MemberAddDialog extends Dialog implements View.OnClickListener {
	/** 充值订单列表 */
	public static List<Map<String, Object>> memberaddlist = new ArrayList<Map<String, Object>>();
	/**
	 * Context from the constructor, used for toasts and by the order dialog opened on confirm.
	 */
	Context con;
	/** Handler请求标识：显示加载框 */
	public static final int HANDLER_DIALOG_SHOW = 1001;

	/** Handler请求标识：隐藏加载框 */
	public static final int HANDLER_DIALOG_CLOSE = 1002;

	/** Handler请求标识：服务器请求结果返回 */
	public static final int HANDLER_HTTP_RESULT = 1003;

	/** Handler请求标识：网络异常 */
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;

	/** 数据加载框 */
	private LoadingDialog loadingDialog;
	List<Map<String, Object>> orderlist = new ArrayList<Map<String, Object>>();
	/** 监听器 */
	BundleInterface listener;
	Button but_break, but_confrim;
	EditText cardNo;// 卡号

	EditText cardAdd;// 充值金额
	/**
	 * Card number passed in by the caller; it must not be null, since initView reads its length.
	 */
	String note;// 会员卡号

	/**
	 * Of the arguments, only context and note are stored.
	 */
	public MemberAddDialog(Context context,
			List<Map<String, Object>> list_order, String note,
			BundleInterface listener) {
		super(context, R.style.dialog);
		this.con = context;
		this.note = note;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_memberadd);
		initView();
	}

	private void initView() {
		but_break = (Button) findViewById(R.id.dialog_memberadd_brack);
		but_confrim = (Button) findViewById(R.id.dialog_memberadd_confrim);
		but_break.setOnClickListener(this);
		but_confrim.setOnClickListener(this);
		cardNo = (EditText) findViewById(R.id.dialog_memberadd_account);
		cardAdd = (EditText) findViewById(R.id.dialog_member_add);// 充值金额
		cardNo.setText(note);
		// A non-empty note locks the card field against the cursor, focus and touch focus, so the
		// passed-in card cannot be edited.
		if (note.length() > 0) {
			cardNo.setCursorVisible(false);
			cardNo.setFocusable(false);
			cardNo.setFocusableInTouchMode(false);
			cardAdd.setFocusable(true);// 充值金额获取焦点
		} else {
			cardNo.setCursorVisible(true);
			cardNo.setFocusable(true);
			cardNo.setFocusableInTouchMode(true);
			cardNo.setFocusable(true);
		}
	}

	/** Handler消息对象 */
	protected Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The cases show or destroy a single loading dialog and show result or network-error
			// toasts; unlike other handlers, no null-context check is made.
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					break;
				}
				loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
				loadingDialog.show();
				break;
			case HANDLER_DIALOG_CLOSE:
				if (loadingDialog != null) {
					loadingDialog.Destroy();
					loadingDialog = null;
				}
				break;
			case HANDLER_HTTP_RESULT:
				if (msg.obj != null) {
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Click handling runs only when AppUtils.filter() returns false.
		if (!AppUtils.filter()) {

			switch (v.getId()) {
			case R.id.dialog_memberadd_brack:
				cancel();
				break;
			case R.id.dialog_memberadd_confrim:
				// Both fields are checked only for non-empty text; the amount is not parsed as a
				// number here.
				if (DataUtils.isNotEmpty(cardNo.getText().toString())) {
					if (DataUtils.isNotEmpty(cardAdd.getText().toString())) {
						// 生成会员充值订单
						setmemberaddlist();
						AppDialog.showNewEditionOrderDialog(con, memberaddlist,
								new BundleInterface() {
									@Override
									public void resultBundle(Bundle bundle) {
										// After the order dialog reports back, the shared list is
										// emptied so no stale top-up line stays behind, and this
										// dialog closes.
										memberaddlist.clear();
										MemberAddDialog.this.cancel();
									}
								});
					} else {
						Toast.makeText(con, "请输入正确的金额！", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(con, "请输入会员卡号！", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	private void setmemberaddlist() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Clearing first keeps the shared list to exactly one entry, even after an earlier top-up
		// was left uncompleted.
		memberaddlist.clear();
		map.put("productNumber", "1");
		map.put("productName", "会员充值");
		map.put("productPrice", cardAdd.getText().toString().trim());
		map.put("productOriginalprice", cardAdd.getText().toString().trim());
		// The line uses productId "-2", number "1", and the entered amount as both price and
		// original price, with the card number attached.
		map.put("productId", "-2");
		map.put("cardNumber", cardNo.getText().toString().trim());
		memberaddlist.add(map);
	}

}
