/*
 * Shows the details of one incoming message, given as a map, in a dialog. For most message types
 * it also fetches the matching order over HTTP and fills in the order fields and a product list.
 * The constructor stores the map, the caller's click listener and the context. onCreate inflates
 * the layout, and initView binds the views and labels the confirm button; for type "6" it fills
 * the fields straight from the map, otherwise it calls sendOrderData. That request's callback
 * passes the response rows to initData, which sets shoplist and calls notifyDataSetChanged so that
 * MyAdapter draws one row per product.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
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

public class MessageDialog extends Dialog {
	/**
	 * Product rows shown by MyAdapter; initData replaces this reference, and it may become null
	 * when the response has no productInfo.
	 */
	List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	private LayoutInflater layoutInflater;
	/**
	 * Created in initView and bound to the dialog's ListView; initData calls notifyDataSetChanged
	 * on it after swapping shoplist.
	 */
	MyAdapter adapter;
	/**
	 * Caller's listener; both buttons put a tag on the clicked view before forwarding it here, so
	 * the caller reads the tag to tell the actions apart.
	 */
	View.OnClickListener listener;
	TextView title, order, time, address, dialog_messger_paytype,
			dialog_messger_orderstatus, dialog_messger_ordermemo,
			dialog_messger_ordercanhe, dialog_messger_orderpeisong,
			dialog_messger_orderhongbao, dialog_messger_orderyouhui,
			dialog_messger_orderpaymoney;
	LinearLayout layout;
	Button dialog_messger_cancel;
	Button but_confrim;
	/**
	 * Source message map; the keys read are id, type, readtype, title, content, receiveTime,
	 * orderNumber and contentType.
	 */
	Map<String, Object> newsmap;
	private LoadingDialog loadingDialog;
	Context con;
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	/**
	 * Rows from the order-detail response; the same list object is passed to initData as its list
	 * argument.
	 */
	List<Map<String, Object>> MessageOrderList = new ArrayList<Map<String, Object>>();// 主数据

	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the dialog, so the
	 * loading dialog is shown and closed on that thread even when the messages come from the HTTP
	 * callback.
	 */
	protected Handler myhandler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages are ignored when no context is stored, because LoadingDialog needs one.
			if (con != null) {
				switch (msg.what) {
				case HANDLER_DIALOG_SHOW:
					// A SHOW that arrives while a loading dialog is already visible is skipped, so
					// repeated requests do not stack several dialogs.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						break;
					} else {
						loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
						loadingDialog.show();
					}
					break;
				case HANDLER_DIALOG_CLOSE:
					if (loadingDialog != null) {
						loadingDialog.Destroy();
						// Clearing the field lets the next SHOW build a fresh loading dialog
						// instead of skipping it.
						loadingDialog = null;
					}
					break;
				}
			}

		};
	};

	public MessageDialog(Context context, Map<String, Object> news_map,
			View.OnClickListener onclickListener) {
		super(context, R.style.dialog);
		newsmap = news_map;
		listener = onclickListener;
		layoutInflater = LayoutInflater.from(context);
		// Views are not looked up here; they exist only after onCreate sets the content view.
		con = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_messger);
		// initView needs the layout set just above, because every findViewById call depends on it.
		initView();
	}

	private void initView() {
		ListView listview = (ListView) findViewById(R.id.dialog_messger_list);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);

		title = (TextView) findViewById(R.id.dialog_messger_title);
		order = (TextView) findViewById(R.id.dialog_messger_order);
		time = (TextView) findViewById(R.id.dialog_messger_time);
		address = (TextView) findViewById(R.id.dialog_messger_address);
		dialog_messger_paytype = (TextView) findViewById(R.id.dialog_messger_paytype);
		dialog_messger_orderstatus = (TextView) findViewById(R.id.dialog_messger_orderstatus);
		dialog_messger_ordermemo = (TextView) findViewById(R.id.dialog_messger_ordermemo);
		dialog_messger_ordercanhe = (TextView) findViewById(R.id.dialog_messger_ordercanhe);
		dialog_messger_orderpeisong = (TextView) findViewById(R.id.dialog_messger_orderpeisong);
		dialog_messger_orderhongbao = (TextView) findViewById(R.id.dialog_messger_orderhongbao);
		dialog_messger_orderyouhui = (TextView) findViewById(R.id.dialog_messger_orderyouhui);
		dialog_messger_orderpaymoney = (TextView) findViewById(R.id.dialog_messger_orderpaymoney);
		layout = (LinearLayout) findViewById(R.id.dialog_messger_layout);
		dialog_messger_cancel = (Button) findViewById(R.id.dialog_messger_cancel);
		// Cancel tags the view with the message id, forwards it to the caller's listener, then
		// closes the dialog.
		dialog_messger_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setTag(DataUtils.getObjectFromMapDataToString(newsmap, "id"));
				listener.onClick(v);
				cancel();
			}
		});

		// Confirm forwards a tag only when the map has no readtype key; a map with that key only
		// closes the dialog.
		but_confrim = (Button) findViewById(R.id.dialog_messger_confrim);
		but_confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!newsmap.containsKey("readtype")) {
					// Types 3 to 7 pass their own type string as the tag, and every other type
					// passes "1". For example, a type-8 message gets tag "1" even though its label
					// differs.
					if ("3".equals(DataUtils.getObjectFromMapDataToString(
							newsmap, "type"))) {
						v.setTag("3");
					} else if ("4".equals(DataUtils.getObjectFromMapDataToString(
							newsmap, "type"))) {
						v.setTag("4");
					} else if ("5".equals(DataUtils.getObjectFromMapDataToString(
							newsmap, "type"))) {
						v.setTag("5");
					} else if ("6".equals(DataUtils.getObjectFromMapDataToString(
							newsmap, "type"))) {
						v.setTag("6");
					} else if ("7".equals(DataUtils.getObjectFromMapDataToString(
							newsmap, "type"))) {
						v.setTag("7");
					} else {
						v.setTag("1");
					}

					listener.onClick(v);
				}

				cancel();
			}
		});
		// The button label follows the same type switch as the tag, plus a separate label for "8";
		// a message with a readtype key gets the close label instead.
		if (newsmap.containsKey("readtype") == false) {
			if ("3".equals(DataUtils
					.getObjectFromMapDataToString(newsmap, "type"))) {
				but_confrim.setText(" 接    单 ");
			} else if ("4".equals(DataUtils.getObjectFromMapDataToString(newsmap,
					"type"))) {
				but_confrim.setText("确认收款");
			} else if ("5".equals(DataUtils.getObjectFromMapDataToString(newsmap,
					"type"))) {
				but_confrim.setText("第三方接单");
			} else if ("6".equals(DataUtils.getObjectFromMapDataToString(newsmap,
					"type"))) {
				but_confrim.setText("服务员确认");
			} else if ("7".equals(DataUtils.getObjectFromMapDataToString(newsmap,
					"type"))) {
				but_confrim.setText("催单");
			} else if ("8".equals(DataUtils.getObjectFromMapDataToString(newsmap,
					"type"))) {
				but_confrim.setText("确认收款");
			} else {
				but_confrim.setText("确认发货");
			}
		} else {
			but_confrim.setText(" 关      闭 ");
		}

		// Type "6" uses only fields from the map, so no order number is sent and no request is
		// made.
		if ("6".equals(DataUtils.getObjectFromMapDataToString(newsmap, "type"))) {
			title.setText(DataUtils.getObjectFromMapDataToString(newsmap,
					"title"));
			address.setText("地址:"
					+ DataUtils.getObjectFromMapDataToString(newsmap, "content"));
			time.setText("时间:"
					+ DataUtils
							.getObjectFromMapDataToString(newsmap, "receiveTime"));
			order.setVisibility(View.GONE);
		} else {
			order.setVisibility(View.VISIBLE);
			sendOrderData(DataUtils
					.getObjectFromMapDataToString(newsmap, "orderNumber"));
		}

	}

	/**
	 * 发送解析头部订单数据
	 */
	private void sendOrderData(String ordernumber) {
		// An empty order number makes no request, so the dialog shows only the labels set in
		// initView.
		if (ordernumber.length() > 0) {
			ReqEntity request = new ReqEntity();
			request.setReqType("x_003_13");
			// The request carries the current user's session UUID together with the order number
			// as its only parameter.
			request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
			request.getReqParam().put("orderNumber", ordernumber);
			// The loading dialog goes up before the request is built, and the callback closes it
			// first on every path, success or failure.
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			// The request is serialized by HttpData.getHttpDate and sent to Applications.URL;
			// HttpListener receives the raw response object.
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

				@Override
				public void HttpListener(Object tmpObj) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					// A null response, or one whose text DataUtils finds empty, shows a network
					// error toast and dismisses this whole dialog.
					if (tmpObj == null
							|| !DataUtils.isNotEmpty(tmpObj.toString())) {
						Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
						MessageDialog.this.dismiss();
						return;
					}

					// The order is shown only if parsing gives a non-null entity and DataUtils
					// accepts its parameter list; any other result shows a failure toast and
					// dismisses.
					RespEntity data = HttpData.AnalysisData(con, tmpObj);
					if (data != null) {
						MessageOrderList = data.getRespParam();
						if (DataUtils.GetObjectCanData(MessageOrderList)) {
							initData(MessageOrderList);
							return;
						}
					}
					Toast.makeText(con, "在获取订单详情失败！", Toast.LENGTH_SHORT).show();
					MessageDialog.this.dismiss();
				}
			};
		}
	}

	/**
	 * 初始化构造其他界面
	 */
	private void initData(List<Map<String, Object>> list) {
		// Cancel starts hidden here and is shown again only for type 8 or, in the last branch, for
		// agent orders.
		dialog_messger_cancel.setVisibility(View.GONE);
		title.setText(DataUtils.getObjectFromMapDataToString(newsmap, "title"));
		order.setText("订单号："
				+ DataUtils.getObjectFromMapDataToString(newsmap, "orderNumber"));
		time.setText("时间："
				+ DataUtils
						.getObjectFromMapDataToString(newsmap, "receiveTime"));
		String contentType = DataUtils.getObjectFromMapDataToString(newsmap,
				"contentType");
		String newsType = DataUtils.getObjectFromMapDataToString(newsmap,
				"type");

		// Text messages show their content in the address line and hide the order block; all other
		// content types show the block and fill it according to the type.
		if ("text".equals(contentType)) {
			address.setText(
					DataUtils.getObjectFromMapDataToString(newsmap, "content"));
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			// Types 1 and 3 read orderInfo and productInfo from the first response row. Any cast
			// failure or missing entry goes to the catch block, which leaves the fields already
			// set in place.
			if ("1".equals(newsType) || "3".equals(newsType)) {
				try {
					Map<String, Object> orderInfoMaptmp = ((Map<String, Object>) MessageOrderList
							.get(0).get("orderInfo"));
					shoplist = (List<Map<String, Object>>) MessageOrderList
							.get(0).get("productInfo");
					// A non-empty seat number marks a delivery-machine order, so the seat number
					// with its suffix goes between the address and the receiver.
					if (DataUtils.getObjectFromMapDataToString(orderInfoMaptmp,
							"seatNum").length() > 0)// 配送机订单
					{
						address.setText("配送信息： "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "receiverAddress")
								+ " "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "seatNum")
								+ "机"
								+ " "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "receiverName") + " "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "receiverMobile"));
					} else {
						address.setText("配送信息： "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "receiverAddress")
								+ " "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "receiverName") + " "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "receiverMobile"));
					}

					String type = DataUtils.getObjectFromMapDataToString(
							orderInfoMaptmp, "payType");
					type = DataUtils.getPayTypeName(type);
					dialog_messger_paytype.setText("支付方式： " + type + "");
					// Status is compared as text. For example, "2.0" shows completed, "3.0" shows
					// withdrawn, and anything else, including "2", shows placed.
					if ("2.0".equals(DataUtils.getObjectFromMapDataToString(
							orderInfoMaptmp, "orderStatus")))
						dialog_messger_orderstatus.setText("订单状态：已完成  ");
					else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(
							orderInfoMaptmp, "orderStatus")))
						dialog_messger_orderstatus.setText("订单状态：已撤单 ");
					else
						dialog_messger_orderstatus.setText("订单状态：已下单 ");

					dialog_messger_orderpaymoney.setText("付款金额："
							+ DataUtils.getObjectFromMapDataToString(
									orderInfoMaptmp, "orderPricePayable"));
					dialog_messger_ordermemo.setVisibility(View.VISIBLE);
					dialog_messger_paytype.setVisibility(View.VISIBLE);
					dialog_messger_orderstatus.setVisibility(View.VISIBLE);
					dialog_messger_orderpaymoney.setVisibility(View.VISIBLE);
					dialog_messger_ordermemo.setText("备注："
							+ DataUtils.getObjectFromMapDataToString(
									orderInfoMaptmp, "remark"));
					// The fee and coupon lines appear only for agent orders, where isAgentOrder
					// must read as the string "1".
					if ("1".equals(DataUtils.getObjectFromMapDataToString(
							orderInfoMaptmp, "isAgentOrder"))) {

						Map<String, Object> couponInfomap = null;
						// The coupon map is read from list, the same object as MessageOrderList,
						// and its two lines are hidden when that map is absent.
						if (list.get(0).containsKey("couponInfo")) {
							couponInfomap = (Map<String, Object>) list
									.get(0).get("couponInfo");
						}

						if (couponInfomap != null) {
							dialog_messger_orderyouhui.setText("在线支付优惠："
									+ DataUtils.getObjectIntFromMapData(
											couponInfomap, "couponPrice"));
							dialog_messger_orderhongbao.setText("红包："
									+ DataUtils.getObjectIntFromMapData(
											couponInfomap, "packet"));
							dialog_messger_orderyouhui
									.setVisibility(View.VISIBLE);
							dialog_messger_orderhongbao
									.setVisibility(View.VISIBLE);
						} else {
							dialog_messger_orderyouhui.setVisibility(View.GONE);
							dialog_messger_orderhongbao
									.setVisibility(View.GONE);
						}
						dialog_messger_ordercanhe.setText("餐盒费："
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "lunchBoxFee"));
						dialog_messger_orderpeisong.setText("配送费： "
								+ DataUtils.getObjectFromMapDataToString(
										orderInfoMaptmp, "distributionFee"));
						dialog_messger_ordercanhe.setVisibility(View.VISIBLE);
						dialog_messger_orderpeisong.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("8".equals(newsType)) {
				try {
					dialog_messger_cancel.setVisibility(View.VISIBLE);

					Map<String, Object> orderInfoMapMoneytmp = ((Map<String, Object>) MessageOrderList
							.get(0).get("orderInfo"));
					shoplist = (List<Map<String, Object>>) MessageOrderList
							.get(0).get("productInfo");

					address.setText("配送信息： "
							+ DataUtils
									.getObjectFromMapDataToString(
											orderInfoMapMoneytmp, "seatNum")
							+ "机");

					dialog_messger_orderstatus.setText("订单状态：未付款");
					dialog_messger_paytype.setText("支付方式：货到付款");
					// The prepaid amount is the payable amount plus the change, formatted by
					// DataUtils.getDouble. For example, payable 38 with change 12 gives prepaid 50
					// and change 12.
					dialog_messger_orderpaymoney
							.setText("需收款金额："
									+ DataUtils.getObjectFromMapDataToString(
											orderInfoMapMoneytmp,
											"orderPricePayable")
									+ "\n"
									+ "预付金额:"
									+ DataUtils.getDouble(DataUtils
											.getObjectFromMapDataToDouble(
													orderInfoMapMoneytmp,
													"orderPricePayable")
											+ DataUtils
													.getObjectFromMapDataToDouble(
															orderInfoMapMoneytmp,
															"orderOddChange")
											+ "")
									+ "\n"
									+ "找零:"
									+ DataUtils
											.getObjectFromMapDataToString(
													orderInfoMapMoneytmp,
													"orderOddChange"));
					dialog_messger_ordermemo.setVisibility(View.VISIBLE);
					dialog_messger_paytype.setVisibility(View.VISIBLE);
					dialog_messger_orderstatus.setVisibility(View.VISIBLE);
					dialog_messger_orderpaymoney.setVisibility(View.VISIBLE);
					dialog_messger_ordermemo.setText("备注："
							+ DataUtils.getObjectFromMapDataToString(
									orderInfoMapMoneytmp, "remark"));

					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Other types show no order details, and only an agent order, checked here as an
				// int equal to 1, brings back the cancel button.
				if (list != null && list.size() > 0) {
					if (1 == DataUtils.getObjectIntFromMapData(list.get(0),
							"isAgentOrder")) {
						dialog_messger_cancel.setVisibility(View.VISIBLE);
					}

				}
			}

		}

	}

	/**
	 * Row count follows the current shoplist, so the list only changes when initData swaps that
	 * reference and then calls notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty shoplist gives zero rows, which is the state before any response
			// arrives.
			if (shoplist != null && shoplist.size() > 0)
				return shoplist.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int arg0) {
			// No item objects or ids are given; rows are drawn only from shoplist inside getView.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A recycled row keeps its Holder in its tag, so the four TextViews are looked up only
			// when a row is first inflated.
			Holder holder = null;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = layoutInflater.inflate(
						R.layout.item_dialog_messger, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.dialog_messge_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.dialog_messge_number);
				holder.money = (TextView) convertView
						.findViewById(R.id.dialog_messge_money);
				holder.shopmessge_moreMaterial_type = (TextView) convertView
						.findViewById(R.id.shopmessge_moreMaterial_type);
				convertView.setTag(holder);
			}
			try {
				Map<String, Object> map = shoplist.get(position);
				int type = DataUtils.getObjectIntFromMapData(map, "discountType");
				// discountType 1, 2 and 3 each get a one-character marker; any other value clears
				// the marker, so a recycled row does not keep the previous product's marker.
				if(type == 1){
					holder.shopmessge_moreMaterial_type.setText("赠");
				}else if(type == 2){
					holder.shopmessge_moreMaterial_type.setText("折");
				}else if(type == 3){
					holder.shopmessge_moreMaterial_type.setText("半");
				}else{
					holder.shopmessge_moreMaterial_type.setText("");
				}

				holder.name.setText(DataUtils.getObjectFromMapDataToString(map,
						"productName"));
				holder.number.setText(DataUtils.getObjectIntFromMapData(map,
						"productNumber") + "");
				holder.money.setText(DataUtils.getObjectFromMapDataToString(map,
						"productPrice"));
			} catch (Exception e) {
				// A bad row is logged and returned with whatever text it already had, so the list
				// keeps drawing.
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Caches the text views of one product row, stored as the row view's tag.
	 */
	private class Holder {
		TextView name, number, money,shopmessge_moreMaterial_type;
	}
}
