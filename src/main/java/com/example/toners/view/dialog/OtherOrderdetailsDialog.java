/*
 * Shows the details of one order taken from the first map of the supplied list. Its "orderInfo"
 * map fills the header text views, and its "productInfo" list supplies the rows of the product
 * ListView through Myadapter. The end and repeat print buttons pass the click to the caller's
 * listener and then cancel the dialog. The revoke button first asks for confirmation; on confirm
 * it posts a revoke request and shows the result in a toast. myhandler shows a loading dialog
 * before that request and closes it when the response arrives.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 其他订单详情
 */
public class OtherOrderdetailsDialog extends Dialog {

	/**
	 * Message codes for myhandler: SHOW and CLOSE bracket the revoke request, RESULT shows msg.obj
	 * in a toast, and NETWORK_EXCEPTION shows a fixed network error toast.
	 */
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003; // http请求结果
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;	//网络异常

	ListView listview;
	TextView repeatprint;
	TextView orderdialog_recepit;
	TextView Revoke;
	TextView exit;
	ImageView img;
	TextView money;
	TextView order;
	TextView state;
	TextView time;
	TextView address;
	TextView paytype;
	TextView phone;
	TextView remark;
	TextView orderdialog_end;
	/**
	 * The constructor replaces this list. Only element 0 is read: its "orderInfo" map feeds the
	 * header and the revoke request, and its "productInfo" list feeds the rows.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Context con;
	/**
	 * Rows of the product list. It stays the empty list unless initView finds data. It becomes
	 * null if "productInfo" is missing, which getCount treats as zero rows.
	 */
	List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	/*
	 * 接口实例
	 */
	BundleInterface listener;

	private boolean issendOrderRecepit = false;
	/**
	 * Only myhandler creates and clears this field, so a SHOW message that arrives while a loading
	 * dialog is already showing does not stack a second one.
	 */
	private LoadingDialog loadingDialog;

	private View.OnClickListener onClickListener;
	private LayoutInflater layoutInflater;

	/**
	 * context builds the inflater and is used for toasts and the revoke confirmation.
	 * onClickListener receives clicks on the end and repeat print buttons.
	 */
	public OtherOrderdetailsDialog(Context context,
								   List<Map<String, Object>> list,
								   View.OnClickListener onClickListener
	) {
		super(context, R.style.dialog);
		con = context;
		layoutInflater = LayoutInflater.from(con);
		this.onClickListener = onClickListener;
		this.list = list;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_otherorderdetails);
		// initView must run after setContentView, because every findViewById in it reads the
		// layout set just before.
		initView();
	}


	/**
	 * 视图初始化
	 */
	private void initView() {

		img = (ImageView) findViewById(R.id.otherorderdetails_img);
		money = (TextView) findViewById(R.id.otherorderdetails_money);
		order = (TextView) findViewById(R.id.otherorderdetails_order);
		state = (TextView) findViewById(R.id.otherorderdetails_state);
		paytype = (TextView) findViewById(R.id.otherorderdetails_paytype);
		time = (TextView) findViewById(R.id.otherorderdetails_time);
		address = (TextView) findViewById(R.id.otherorderdetails_address);
		Revoke = (TextView) findViewById(R.id.otherorderdialog_Revoke);
		exit = (TextView) findViewById(R.id.otherorderdialog_exit);
		phone = (TextView) findViewById(R.id.otherorderdetails_phone);
		remark = (TextView) findViewById(R.id.otherorderdetails_remark);
		repeatprint = (TextView) findViewById(R.id.otherorderdialog_repeatprint);
		orderdialog_recepit = (TextView) findViewById(R.id.otherorderdialog_recepit);
		orderdialog_end = (TextView) findViewById(R.id.otherorderdialog_end);

		// The caller's listener gets the clicked view, so it can tell end and repeat print apart
		// by id. The dialog cancels only after the listener returns.
		orderdialog_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 结束订单有菜单项
				onClickListener.onClick(v);
				cancel();
			}
		});

		repeatprint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener.onClick(v);
				cancel();
			}
		});

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancel();
			}
		});

		// Revoke does not send anything at once; it first opens the confirmation dialog in
		// cmprevokepssswd.
		Revoke.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cmprevokepssswd();
			}
		});

		// element 0 is read only when GetObjectCanData accepts the list. Otherwise shoplist keeps
		// its empty initial value and the list shows no rows.
		if (DataUtils.GetObjectCanData(list)) {
			shoplist = (List<Map<String, Object>>) list.get(0).get("productInfo");
		}

		listview = (ListView) findViewById(R.id.otherorderdetails_list);

		// The adapter reads the shoplist field on each call, so shoplist is assigned above before
		// the adapter is attached; the first layout pass then counts the products.
		listview.setAdapter(new Myadapter());

		// initData runs last because it fills the views found above.
		initData();
	}

	/**
	 * 弹出撤单提示窗
	 */
	private void cmprevokepssswd() {
		// 撤单验证窗口
		AppDialog.showRevokeDialog(con, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the confirm button sends the revoke; any other button of the confirmation
				// dialog does nothing here. This dialog cancels right after the request is handed
				// off and does not wait for the response.
				switch (v.getId()) {
					case R.id.dialog_revoke_confrim:
						sendRevike();
						cancel();
						break;
					default:
						break;
				}
			}
		}, null);

	}

	/**
	 * 撤销订单
	 */
	private void sendRevike() {
		// 撤单判断，执行撤单流程
		final ReqEntity request = new ReqEntity();
		request.setReqType("y_003_15");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		// A fixed time parameter of 20 is sent with orderInfo's orderNo. list.get(0) is read here
		// without the check that initView uses, so the list must not be empty when revoking.
		mapUser.put("time", 20);
		mapUser.put("orderNumber", DataUtils.getObjectFromMapDataToString((Map<String, Object>) list.get(0).get("orderInfo"), "orderNo"));
		// The loading dialog opens before the request, and the listener closes it as its first
		// step whatever the response is.
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			public void HttpListener(Object res) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				// A null or empty response counts as a network error. A response that AnalysisData
				// turns into null shows nothing.
				if (res != null && DataUtils.isNotEmpty(res.toString())) {
					RespEntity response = HttpData.AnalysisData(con, res);
					if (response != null) {
						String str;
						// Only a result of exactly "success" in the first response map counts as a
						// revoke. For example, result success with price 12.5 gives a toast ending
						// in 退款金额为：12.5 元. Any other result shows that map's message field
						// instead.
						if (DataUtils.getObjectStringMapData(
								response.getRespParam().get(0), "result")
								.equals("success")) {
							str = "您已撤单成功！"
									+ "\n退款金额为："
									+ DataUtils.getObjectFromMapDataToString(
									response.getRespParam().get(0),
									"price") + " 元";
							Toast.makeText(con, str, Toast.LENGTH_SHORT)
									.show();
						} else {
							str = DataUtils.getObjectFromMapDataToString(
									response.getRespParam().get(0), "message")
									.toString();
							Toast.makeText(con, str, Toast.LENGTH_SHORT)
									.show();
						}
						cancel();
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
	}

	/**
	 * 视图数据初始化
	 */
	private void initData() {
		// Both buttons start hidden. Of the statuses below, only pending, valid and settled make
		// repeatprint visible again.
		Revoke.setVisibility(View.GONE);
		repeatprint.setVisibility(View.GONE);
		if (DataUtils.GetObjectCanData(list)) {
			Map<String, Object> map = (Map<String, Object>) list.get(0).get("orderInfo");
			String ordertype = DataUtils.getObjectFromMapDataToString(map,
					"isAgentOrder");
			money.setText(DataUtils.getObjectFromMapDataToString(map,
					"totalPrice"));
			order.setText("订  单  号："
					+ DataUtils.getObjectFromMapDataToString(map, "orderNo"));
			// Each known status value maps to a fixed label; the status is read from the map again
			// for each comparison.
			if ("pending".equals(DataUtils.getObjectFromMapDataToString(map,
					"status"))) {
				state.setText("未生效订单");
				repeatprint.setVisibility(View.VISIBLE);
			} else if ("unprocessed".equals(DataUtils.getObjectFromMapDataToString(
					map, "status"))) {
				state.setText("未处理订单");
			} else if ("refunding".equals(DataUtils.getObjectFromMapDataToString(
					map, "status"))) {
				state.setText("退单处理中");
			} else if ("valid".equals(DataUtils.getObjectFromMapDataToString(map,
					"status"))) {
				state.setText("已处理的有效订单");
				repeatprint.setVisibility(View.VISIBLE);
			} else if ("invalid".equals(DataUtils.getObjectFromMapDataToString(map,
					"status"))) {
				state.setText("无效订单");
			} else if ("settled".equals(DataUtils.getObjectFromMapDataToString(map,
					"status"))) {
				state.setText("已完成订单");
				repeatprint.setVisibility(View.VISIBLE);
			} else {
				// An unrecognised status is shown as its raw value.
				state.setText(DataUtils
						.getObjectFromMapDataToString(map, "status"));
			}
			// 收据按钮不显示
			orderdialog_recepit.setVisibility(View.GONE);

			// The payment type label is fixed and is not read from the map.
			paytype.setText("支付方式：饿了么支付");
			time.setText("下单时间：" + DataUtils.getObjectFromMapDataToString(map,
					"activeAt"));
			remark.setText("备注："
					+ DataUtils.getObjectFromMapDataToString(map, "remark"));
			// Both "1" and "1.0" mark an agent order, so a value that reaches the string as a
			// decimal still matches. Agent orders show only receiverAddress and hide the phone
			// line.
			if ("1".equals(ordertype) || "1.0".equals(ordertype)) {
				phone.setVisibility(View.GONE);
				address.setText("收货地址："
						+ DataUtils.getObjectFromMapDataToString(map,
						"receiverAddress"));
			} else {
				// Other orders show name, seat number and 机. For example, receiverName A and
				// seatNum 12 give 收货地址：A  12机, and the mobile number is shown.
				address.setText("收货地址："
						+ DataUtils.getObjectFromMapDataToString(map,
						"receiverName") + "  "
						+ DataUtils.getObjectFromMapDataToString(map, "seatNum")
						+ "机");
				phone.setText("手机号码："
						+ DataUtils.getObjectFromMapDataToString(map,
						"receiverMobile"));
				phone.setVisibility(View.VISIBLE);
			}

		}
	}

	/*
	 * 订单列表适配器
	 */
	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty shoplist gives zero rows instead of throwing.
			int i = 0;
			if ((shoplist != null) && (shoplist.size() > 0)) {
				i = shoplist.size();
			}
			return i;
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return placeholders; getView builds each row straight from
			// shoplist by position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Myholder holder = null;
			// A recycled row already carries its holder in the tag, so inflating and view lookups
			// happen only for new rows.
			if (convertView != null) {
				holder = (Myholder) convertView.getTag();
			} else {
				holder = new Myholder();

				convertView = layoutInflater.inflate(R.layout.item_dialog_othershopping, null);

				holder.name = (TextView) convertView.findViewById(R.id.dialog_shopname);
				holder.money = (TextView) convertView
						.findViewById(R.id.dialog_shopmoney);
				holder.number = (TextView) convertView
						.findViewById(R.id.dialog_shopnumber);

				convertView.setTag(holder);
			}
			Map<String, Object> map = shoplist.get(position);
			// An exception while filling a row is printed, and the row is still returned with
			// whatever text it already had.
			try {
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map,
						"productName"));
				holder.number.setText(DataUtils.getObjectFromMapDataToString(
						map, "productNumber"));
				holder.money.setText("￥"
						+ DataUtils.getObjectFromMapDataToString(map,
						"productPrice"));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	private class Myholder {
		TextView name;
		TextView money;
		TextView number;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog. That
	 * lets the HTTP listener post SHOW and CLOSE and have them handled on that thread.
	 */
	protected Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored when con is null.
			if (con != null) {
				switch (msg.what) {
					case HANDLER_DIALOG_SHOW:
						// A new loading dialog is created only when none is showing, so repeated
						// SHOW messages do not stack.
						if (!(loadingDialog != null && loadingDialog.isShowing())) {
							loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
							loadingDialog.show();
						}
						break;
					case HANDLER_DIALOG_CLOSE:
						// Clearing the field after Destroy lets the next SHOW create a fresh
						// loading dialog.
						if (loadingDialog != null) {
							loadingDialog.Destroy();
							loadingDialog = null;
						}
						break;
					case HANDLER_HTTP_RESULT:
						if (msg.obj != null) {
							Toast.makeText(con, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
						}
						break;
					case HANDLER_NETWORK_EXCEPTION:
						Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	};

}
