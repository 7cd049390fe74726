/*
 * Shows one message, passed in as a map, in a dialog. For type "6" it fills the title, address and
 * time rows straight from that map. For any other type it sends the order number to the server and
 * fills the order, delivery, payment and fee rows from the reply. The handler shows and removes a
 * LoadingDialog around that request. The reply's productInfo list becomes shoplist, which the
 * inner adapter draws as one row per product.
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

public class MessageOnlyDisplayDialog extends Dialog {

	/**
	 * Message map given to the constructor; read for type, title, content, receiveTime,
	 * orderNumber and contentType.
	 */
	Map<String, Object> newsmap;
	View.OnClickListener listener;
	private LayoutInflater layoutInflater;
	Context con;
	Button but_confrim;
	TextView title;
	TextView order;
	TextView time;
	TextView address;
	TextView dialog_messger_paytype;
	TextView dialog_messger_orderstatus;
	TextView dialog_messger_ordermemo;
	TextView dialog_messger_ordercanhe;
	TextView dialog_messger_orderpeisong;
	TextView dialog_messger_orderhongbao;
	TextView dialog_messger_orderyouhui;
	TextView dialog_messger_orderpaymoney;
	LinearLayout layout;
	/**
	 * Rows drawn by MyAdapter; initData replaces it with the reply's productInfo list and then
	 * notifies the adapter.
	 */
	List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced by the reply's respParam even when the check after it fails; initData reads element
	 * 0 for orderInfo and productInfo.
	 */
	List<Map<String, Object>> MessageOrderList = new ArrayList<Map<String, Object>>();
	MyAdapter adapter;
	/**
	 * 显示网络加载窗口
	 */
	public final static int HANDLER_DIALOG_SHOW = 1001;
	/**
	 * 关闭网络加载窗口
	 */
	public final static int HANDLER_DIALOG_CLOSE = 1002;
	/**
	 * Non-null only while a loading window is open; the close case destroys and nulls it, so the
	 * next show always builds a fresh one.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the dialog, so messages
	 * sent from the HTTP callback are handled on that thread.
	 */
	protected Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (con != null) {
				switch (msg.what) {
				case HANDLER_DIALOG_SHOW: {
					// A second show request while a window is already showing is ignored, so
					// windows never stack.
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
						loadingDialog.show();
					}
				}
					break;
				case HANDLER_DIALOG_CLOSE: {
					if (loadingDialog != null) {
						loadingDialog.Destroy();
						loadingDialog = null;
					}
				}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * The context is kept for toasts, the loading window and the user session lookup;
	 * R.style.dialog sets the dialog theme.
	 */
	public MessageOnlyDisplayDialog(Context context, Map<String, Object> map, android.view.View.OnClickListener listener) {
		super(context, R.style.dialog);
		this.newsmap = map;
		this.listener = listener;
		layoutInflater = LayoutInflater.from(context);
		con = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById only finds views inside the
		// inflated content.
		setContentView(R.layout.dialog_messger);
		initView();
	}

	private void initView() {

		ListView listview = (ListView) findViewById(R.id.dialog_messger_list);
		// The adapter is attached before any data arrives; getCount returns 0 until shoplist is
		// filled.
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

		but_confrim = (Button) findViewById(R.id.dialog_messger_confrim);
		but_confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		but_confrim.setText(" 关      闭 ");
		// Type "6" needs no server call: the content is shown under the "地址:" label and the
		// order-number row is hidden.
		if ("6".equals(DataUtils.getObjectFromMapDataToString(newsmap, "type"))) {
			title.setText(DataUtils.getObjectFromMapDataToString(newsmap, "title"));
			address.setText("地址:" + DataUtils.getObjectFromMapDataToString(newsmap, "content"));
			time.setText("时间:" + DataUtils.getObjectFromMapDataToString(newsmap, "receiveTime"));
			order.setVisibility(View.GONE);
		} else {
			order.setVisibility(View.VISIBLE);
			sendOrderData(DataUtils.getObjectFromMapDataToString(newsmap, "orderNumber"));// 获取订单详情
		}
	}

	/** 获取数据 */
	private void sendOrderData(String ordernumber) {
		// An empty order number sends no request and shows no loading window, so the rows keep
		// their layout defaults.
		if (ordernumber.length() > 0) {
			ReqEntity request = new ReqEntity();
			request.setReqType("x_003_13");
			request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
			request.getReqParam().put("orderNumber", ordernumber);
			// The show message is posted before the request, and the callback posts close first,
			// so the window closes on every outcome.
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					// Three outcomes: an empty reply gives the network-error toast and dismisses;
					// a parsed reply whose respParam passes GetObjectCanData goes to initData; any
					// other reply gives the fetch-failed toast and dismisses.
					if (result != null && DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = HttpData.AnalysisData(con, result);
						if (response != null) {
							MessageOrderList = response.getRespParam();
							if (DataUtils.GetObjectCanData(MessageOrderList)) {
								initData(MessageOrderList);
								return;
							}
						}
						Toast.makeText(con, "在获取订单详情失败！", Toast.LENGTH_SHORT).show();
						dismiss();
						return;
					} else {
						Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismiss();
						return;
					}
				}
			};
		}
	}

	/**
	 * The header rows always come from newsmap. A contentType of "text" shows the content and
	 * hides the detail layout. Otherwise types "1"/"3" get the full order detail, type "8" gets
	 * the unpaid view, and other types leave the layout visible but unfilled. The caller passes
	 * MessageOrderList, so orderList and that field are the same list.
	 */
	private void initData(List<Map<String, Object>> orderList) {

		title.setText(DataUtils.getObjectFromMapDataToString(newsmap, "title"));
		order.setText("订单号：" + DataUtils.getObjectFromMapDataToString(newsmap, "orderNumber"));
		time.setText("时间：" + DataUtils.getObjectFromMapDataToString(newsmap, "receiveTime"));
		String contentType = DataUtils.getObjectFromMapDataToString(newsmap, "contentType");
		String newsType = DataUtils.getObjectFromMapDataToString(newsmap, "type");

		if ("text".equals(contentType)) {
			address.setText(DataUtils.getObjectFromMapDataToString(newsmap, "content"));
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			if ("1".equals(newsType) || "3".equals(newsType)) {
				try {
					// These casts are unchecked. A missing element 0 or a value of the wrong type
					// throws here and is caught below, leaving later rows unset.
					Map<String, Object> orderInfoMaptmp = (Map<String, Object>) MessageOrderList.get(0).get("orderInfo");
					shoplist = (List<Map<String, Object>>) MessageOrderList.get(0).get("productInfo");
					// A non-empty seatNum is inserted between address and name. For example,
					// address "A", seat "12", name "B" and mobile "C" give "配送信息： A 12机 B C".
					if (DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "seatNum").length() > 0) {
						address.setText("配送信息： " + DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "receiverAddress") + " "
								+ DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "seatNum") + "机 "
								+ DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "receiverName") + " "
								+ DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "receiverMobile"));
					} else {
						address.setText("配送信息： " + DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "receiverAddress") + " "
								+ DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "receiverName") + " "
								+ DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "receiverMobile"));
					}
					String type = DataUtils.getPayTypeName(DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "payType"));
					dialog_messger_paytype.setText("支付方式： " + type);
					// The status is compared as text, so only exactly "2.0" or "3.0" select
					// completed or cancelled; any other text shows as placed.
					if ("2.0".equals(DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "orderStatus"))) {
						dialog_messger_orderstatus.setText("订单状态：已完成  ");
					} else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "orderStatus"))) {
						dialog_messger_orderstatus.setText("订单状态：已撤单 ");
					} else {
						dialog_messger_orderstatus.setText("订单状态：已下单 ");
					}
					dialog_messger_orderpaymoney.setText("付款金额：" + DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "orderPricePayable"));
					dialog_messger_ordermemo.setVisibility(View.VISIBLE);
					dialog_messger_paytype.setVisibility(View.VISIBLE);
					dialog_messger_orderstatus.setVisibility(View.VISIBLE);
					dialog_messger_orderpaymoney.setVisibility(View.VISIBLE);

					dialog_messger_ordermemo.setText("备注：" + DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "remark"));
					// The fee and coupon rows are filled only when isAgentOrder is "1"; otherwise
					// they keep whatever visibility the layout gives them.
					if ("1".equals(DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "isAgentOrder"))) {
						Map<String, Object> couponInfomap = null;
						// couponInfo is optional; without it, both the discount and red-packet
						// rows are hidden.
						if (orderList.get(0).containsKey("couponInfo")) {
							couponInfomap = (Map<String, Object>) orderList.get(0).get("couponInfo");
						}
						if (couponInfomap != null) {
							dialog_messger_orderyouhui.setText("在线支付优惠：" + DataUtils.getObjectIntFromMapData(couponInfomap, "couponPrice"));
							dialog_messger_orderhongbao.setText("红包：" + DataUtils.getObjectIntFromMapData(couponInfomap, "packet"));
							dialog_messger_orderyouhui.setVisibility(View.VISIBLE);
							dialog_messger_orderhongbao.setVisibility(View.VISIBLE);
						} else {
							dialog_messger_orderyouhui.setVisibility(View.GONE);
							dialog_messger_orderhongbao.setVisibility(View.GONE);
						}
						dialog_messger_ordercanhe.setText("餐盒费：" + DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "lunchBoxFee"));
						dialog_messger_orderpeisong.setText("配送费： " + DataUtils.getObjectFromMapDataToString(orderInfoMaptmp, "distributionFee"));
						dialog_messger_ordercanhe.setVisibility(View.VISIBLE);
						dialog_messger_orderpeisong.setVisibility(View.VISIBLE);
					}
					// The list must be refreshed after shoplist is replaced, or the adapter keeps
					// its old count.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("8".equals(newsType)) {
				// 未付款订单
				try {
					Map<String, Object> orderInfoMapMoneytmp = (Map<String, Object>) MessageOrderList.get(0).get("orderInfo");
					shoplist = (List<Map<String, Object>>) MessageOrderList.get(0).get("productInfo");
					// In this branch only the seat number is shown as delivery info.
					address.setText("配送信息： " + DataUtils.getObjectFromMapDataToString(orderInfoMapMoneytmp, "seatNum") + "机");
					dialog_messger_orderstatus.setText("订单状态：未付款");
					dialog_messger_paytype.setText("支付方式：货到付款");
					// The prepaid figure is payable plus change, formatted by DataUtils.getDouble.
					// For example, payable 18.5 and change 1.5 give 20.0, shown next to the raw
					// payable and change strings.
					dialog_messger_orderpaymoney.setText("需收款金额："
							+ DataUtils.getObjectFromMapDataToString(orderInfoMapMoneytmp, "orderPricePayable")
							+ "\n预付金额:"
							+ DataUtils.getDouble(""
									+ (DataUtils.getObjectFromMapDataToDouble(orderInfoMapMoneytmp, "orderPricePayable") + DataUtils
											.getObjectFromMapDataToDouble(orderInfoMapMoneytmp, "orderOddChange")))
							+ "\n找零:" + DataUtils.getObjectFromMapDataToString(orderInfoMapMoneytmp, "orderOddChange"));
					dialog_messger_ordermemo.setVisibility(View.VISIBLE);
					dialog_messger_paytype.setVisibility(View.VISIBLE);
					dialog_messger_orderstatus.setVisibility(View.VISIBLE);
					dialog_messger_orderpaymoney.setVisibility(View.VISIBLE);
					dialog_messger_ordermemo.setText("备注：" + DataUtils.getObjectFromMapDataToString(orderInfoMapMoneytmp, "remark"));
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty shoplist gives zero rows.
			int l = 0;
			if (shoplist != null && shoplist.size() > 0)
				l = shoplist.size();
			return l;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built straight from shoplist in getView, so item lookup returns null and
			// every id is 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			// A recycled row already carries its Holder in the tag, so the four lookups run only
			// once per inflated row.
			if (view != null) {
				holder = (Holder) view.getTag();
			} else {
				holder = new Holder();
				view = layoutInflater.inflate(R.layout.item_dialog_messger, null);
				holder.name = (TextView) view.findViewById(R.id.dialog_messge_name);
				holder.number = (TextView) view.findViewById(R.id.dialog_messge_number);
				holder.money = (TextView) view.findViewById(R.id.dialog_messge_money);
				holder.shopmessge_moreMaterial_type = (TextView) view.findViewById(R.id.shopmessge_moreMaterial_type);
				view.setTag(holder);
			}
			try {
				Map<String, Object> map = shoplist.get(position);
				// Discount types 1, 2 and 3 get the marks 赠, 折 and 半. Any other value clears the
				// mark, so a recycled row never keeps the previous product's mark.
				int discountType = DataUtils.getObjectIntFromMapData(map, "discountType");
				if (discountType == 1) {
					holder.shopmessge_moreMaterial_type.setText("赠");
				} else if (discountType == 2) {
					holder.shopmessge_moreMaterial_type.setText("折");
				} else if (discountType == 3) {
					holder.shopmessge_moreMaterial_type.setText("半");
				} else {
					holder.shopmessge_moreMaterial_type.setText("");
				}
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map, "productName"));
				// The quantity is read as an int and turned into text, because setText with a bare
				// int would be taken as a resource id.
				holder.number.setText(DataUtils.getObjectIntFromMapData(map, "productNumber") + "");
				holder.money.setText(DataUtils.getObjectFromMapDataToString(map, "productPrice"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Caches one row's four TextViews, so they are looked up only once per inflated row.
	 */
	private class Holder {
		TextView name;
		TextView number;
		TextView money;
		TextView shopmessge_moreMaterial_type;
	}
}
