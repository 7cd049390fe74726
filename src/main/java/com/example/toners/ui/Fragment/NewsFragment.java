/*
 * Shows the store's messages in three switchable tabs: current messages held in AppUserInfo's
 * message list, past messages fetched from the server, and notices fetched from the server. A tab
 * click sets layout_index, and setLayout rebuilds the right-hand panel with a new ListView and
 * adapter. Every adapter puts a header row at position 0, so the data index is always position
 * minus one. Tapping a current message opens a dialog whose confirm button tag picks an action,
 * most of them server requests run on an HttpThread. Their callbacks may print a receipt through
 * MallFragment, drop the message from the shared news list and broadcast what remains. The loading
 * dialog is shown and closed through myhandler, and four of the callbacks do nothing once
 * onDestroy has set LayoutType to false.
 */
package com.example.toners.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import com.example.toners.view.dialog.AppDialog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements OnClickListener{
    private LoadingDialog loadingDialog;
    /**
     * Values of layout_index: setLayout maps 0 to the current-message tab, 1 to past messages and
     * 2 to notices.
     */
    private static final int LAYOUT_TAB_NEWS = 0;
    private static final int LAYOUT_TAB_OLD_NEWS = 1;
    private static final int LAYOUT_TAB_NEWS_NOTICE = 2;
    
    /**
     * Codes myhandler switches on, chained from 1001: show is 1001, close 1002, HTTP result 1003
     * and network exception 1004.
     */
    public static final int	HANDLER_DIALOG_SHOW		= 1001;
    public static final int	HANDLER_DIALOG_CLOSE	= HANDLER_DIALOG_SHOW + 1;
    public static final int	HANDLER_HTTP_RESULT		= HANDLER_DIALOG_CLOSE + 1;                     		// 网络返回消息
    public static final int	HANDLER_NETWORK_EXCEPTION		= HANDLER_HTTP_RESULT + 1;  
    
    private LayoutInflater layoutInflater;
    /**
     * Static, so it holds the adapter from the most recent getNews call. UpdateNewsId refreshes it
     * without a null check, so getNews must have run before anything reaches UpdateNewsId.
     */
    public static NewsAdapter adapter;
    public static OldNewsAdapter oldnewadapter;
    NewsNoticeAdapter noticeadapter;
    View view;
    /**
     * True only between onStart and onDestroy. Four HTTP callbacks check it and skip all their
     * work when it is false, including closing the loading dialog.
     */
    boolean LayoutType=false;
    LinearLayout right_layout;
    TextView order_news,order_old_news,order_old_news_notice;
    public static final String	BROADCAST_TYPE_NEWS	= "ACTION_NEWS";
    /**
     * Starts on the current-message tab, so the setLayout call in onCreateView shows that tab
     * first.
     */
    int layout_index=LAYOUT_TAB_NEWS;
    /**
     * Both lists are replaced wholesale by server responses. The adapters read these fields on
     * every call, so the replaced list is what shows after notifyDataSetChanged.
     */
    List<Map<String,Object>> oldnewslist=new ArrayList<Map<String,Object>>();
    List<Map<String,Object>> oldnewsnoticelist=new ArrayList<Map<String,Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
			// The fragment_news layout holds the three tab labels and the news_layout panel that
			// setLayout fills. Any failure here is logged with the 334= prefix, and the view field
			// is returned as it stands.
			view=inflater.inflate(R.layout.fragment_news, null);
			layoutInflater=inflater;
			right_layout=(LinearLayout) view.findViewById(R.id.news_layout);
			order_news=(TextView) view.findViewById(R.id.order_news);
			order_news.setOnClickListener(this);
			order_old_news=(TextView) view.findViewById(R.id.order_old_news);
			order_old_news_notice=(TextView) view.findViewById(R.id.order_old_news_notice);
			order_old_news.setOnClickListener(this);
			order_old_news_notice.setOnClickListener(this);
			// Must come after the three tab TextViews are found, because setLayout recolors them.
			setLayout();
		} catch (Exception e) {
			e.printStackTrace();
			Applications.WriteLocalLog("334="+e.getMessage());
		}
	return view;
	}
	
	private void setLayout() {
		
		try {
			// Each case clears the panel, gives the chosen tab the selected background and text
			// colors and the other two the plain ones, then adds a freshly built tab view. A
			// layout_index outside 0 to 2 leaves the panel untouched.
			switch (layout_index) {
			case LAYOUT_TAB_NEWS:
				right_layout.removeAllViews();
				order_news.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
				order_old_news.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				order_old_news_notice.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				
				order_news.setTextColor(getResources().getColor(R.color.list_text_selected));
				order_old_news.setTextColor(getResources().getColor(R.color.list_text));
				order_old_news_notice.setTextColor(getResources().getColor(R.color.list_text));
				// getNews makes a new NewsAdapter each time, replacing the static adapter field.
				right_layout.addView(getNews());
				break;
			case LAYOUT_TAB_OLD_NEWS:
				right_layout.removeAllViews();
				order_old_news.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
				order_old_news_notice.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				order_news.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				
				order_news.setTextColor(getResources().getColor(R.color.list_text));
				order_old_news.setTextColor(getResources().getColor(R.color.list_text_selected));
				order_old_news_notice.setTextColor(getResources().getColor(R.color.list_text));
				// getOldNews also starts a server fetch, so every switch to this tab reloads the
				// past messages.
				right_layout.addView(getOldNews());
				break;
			case LAYOUT_TAB_NEWS_NOTICE:
				right_layout.removeAllViews();
				order_news.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				order_old_news.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				order_old_news_notice.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
				order_news.setTextColor(getResources().getColor(R.color.list_text));
				order_old_news.setTextColor(getResources().getColor(R.color.list_text));
				order_old_news_notice.setTextColor(getResources().getColor(R.color.list_text_selected));
				// Likewise reloads notices from the server on every switch to this tab.
				right_layout.addView(getNewsNotice());
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Applications.WriteLocalLog("335="+e.getMessage());
		}
	}
	
	private View getNews() {
		
		// Rows come from AppUserInfo's message list, which is read afresh in every adapter call.
		View Newsview=layoutInflater.inflate(R.layout.layout_order_news, null);
		ListView listview=(ListView) Newsview.findViewById(R.id.order_news_list);
		adapter=new NewsAdapter();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Position 0 is the header row that NewsAdapter adds, so data rows sit one place
				// later. List index is position - 1.
				if(position!=0){
					// Reads the same entry that NewsAdapter rendered. messageid is the integer id
					// turned into text: an id of 42 gives "42", the form UpdateNewsId compares
					// against.
					final Map<String,Object> map=AppUserInfo.getInstance(getActivity()).getMessgerlist().get(position-1);
					final String orderNO=DataUtils.getObjectFromMapDataToString(map, "orderNumber");
					final String messageid=DataUtils.getObjectIntFromMapData(map, "id")+"";
					// Writes the text id into the map itself, which is the list's own entry,
					// before handing it to the dialog.
					map.put("messageId", messageid);
					AppDialog.showMessgeDialog(getActivity(), map, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The dialog tags the button it passes here. On confirm, tag 3 accepts
							// the order with no flag, 4 confirms payment, 5 accepts with the elm
							// flag, 6 reports the message read and drops it locally, 7 only drops
							// it locally, and any other tag ships the order.
							switch (v.getId()) {
							case R.id.dialog_messger_confrim:
								
								if("3".equals(v.getTag().toString())){
									sendOrderReceiveData(orderNO,"",messageid);
								}
								else if("4".equals(v.getTag().toString())){
									sendOrderRecepit(orderNO,messageid);
								}
								else if("5".equals(v.getTag().toString())){
									sendOrderReceiveData(orderNO,"elm",messageid);
								}
								else if("6".equals(v.getTag().toString())){
									sendReadMessge(messageid);  //消息查阅 并删除数据
									UpdateNewsId(messageid);
								}
								else if("7".equals(v.getTag().toString())){
									UpdateNewsId(messageid);
								}
								else{
									sendOrderGoods(orderNO,messageid);
								}
								break;
							case R.id.dialog_messger_cancel:
								
								// Cancel passes its own tag as the id to delete.
								// sendNewsDeleteData matches that tag against the text form of
								// each message id, and uses messageid afterwards for UpdateNewsId.
								sendNewsDeleteData(v.getTag().toString(),messageid);
							
								break;

							default:
								break;
							}
						}
					});
					
				}
			}
		});
		return Newsview;
	}
	
	/**
	 * Marks entry i as read: it reports the entry to the server, adds readtype so NewsAdapter
	 * shows it as read, removes the same id from the shared news list and broadcasts the rest. i
	 * is a list index, not a ListView position.
	 */
	private void sendcommand(int i) {
		sendReadMessge(DataUtils.getObjectFromMapDataToString(AppUserInfo.getInstance(getActivity()).getMessgerlist().get(i), "id"));
		// NewsAdapter treats any map that holds a readtype key as read, whatever the key's value.
		AppUserInfo.getInstance(getActivity()).getMessgerlist().get(i).put("readtype", "0");
		adapter.notifyDataSetChanged();
		removeNewsId(DataUtils.getObjectFromMapDataToString(AppUserInfo.getInstance(getActivity()).getMessgerlist().get(i), "id"),AppUserInfo.getInstance(getActivity()).getNewslist());
		setBroadCast(AppUserInfo.getInstance(getActivity()).getNewslist());
	}

	private View getNewsNotice() {
		
		View NewsNoticeview=layoutInflater.inflate(R.layout.layout_order_news_notice, null);
		ListView listview=(ListView) NewsNoticeview.findViewById(R.id.order_news_list_notice);
		noticeadapter=new NewsNoticeAdapter();
		listview.setAdapter(noticeadapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(position!=0){
					// Reads the field at click time, so the lookup sees the list that
					// getNewsNoticeData last stored.
					final Map<String,Object> map=oldnewsnoticelist.get(position-1);
					AppDialog.showNewsNoticeDialog(getActivity(), map, new OnClickListener() {
				
						@Override
						public void onClick(View arg0) {
							
							
						}
					});
					
				}
				
			}
		});
		
		// Fetched after the adapter is attached, so the header row shows first. Data rows appear
		// once the response replaces oldnewsnoticelist.
		getNewsNoticeData();
		return NewsNoticeview;
	}

	private void getNewsNoticeData() {
		
		//	网络链接 
		ReqEntity request = new ReqEntity();
		// Request type y_001_13 loads the store's notices.
		request.setReqType("y_001_13");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		// The store id goes through getdouble and an int cast, so a reading of 12.0 is sent as 12
		// and any fraction is dropped.
		mapUser.put("storeId", (int)DataUtils.getdouble(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
		
		// Show and close go through myhandler, whose Handler is bound to the looper of the thread
		// that constructed the fragment.
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

			@Override
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				// A null or empty reply, or a null parse result, leaves the old notice list in
				// place and shows no message.
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(getActivity(), result);
					if (response != null) {
						
						// Replaces the list reference instead of appending, so each fetch shows
						// only the latest response.
						oldnewsnoticelist=response.getRespParam();
						noticeadapter.notifyDataSetChanged();
					}
				}
			}
		};
	
	}

	private View getOldNews() {
		
		// Reuses the current-message layout and list id, but with OldNewsAdapter.
		View Newsview=layoutInflater.inflate(R.layout.layout_order_news, null);
		ListView listview=(ListView) Newsview.findViewById(R.id.order_news_list);
		oldnewadapter=new OldNewsAdapter();
		listview.setAdapter(oldnewadapter);
		// Started before the click listener is set. Only the header row shows until the response
		// arrives.
		getOldNewsFromServer();
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(position!=0){
					final Map<String,Object> map=oldnewslist.get(position-1);
					String orderNO=DataUtils.getObjectFromMapDataToString(map, "orderNumber");
					// Unread past messages (isRead 0) are not opened here; a toast tells the user
					// to handle them in the order information. Read ones open a display-only
					// dialog.
					if(DataUtils.getObjectIntFromMapData(map, "isRead")==0){
						
						Toast.makeText(getActivity(), "请在订单信息中处理此消息！",Toast.LENGTH_SHORT).show();
					}
					else{
						AppDialog.showMessgeOnlyDisplayDialog(getActivity(), map, new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								
							
							}
						});
					}
					
				}
				
			}
		});
				
		return Newsview;
	}
	
	//确认收款
	private void sendOrderRecepit(String ordernumber,final String messageid) {
		
		ReqEntity request = new ReqEntity();
		// Request type y_003_19 confirms payment for the order.
		request.setReqType("y_003_19");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("orderNumber", ordernumber);
		
		// messageid must not be null, since length() is called on it. An empty id is left out of
		// the request.
		if(messageid.length()>0){
			mapUser.put("messageId", messageid);
		}
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

			@Override
			public void HttpListener(Object result) {
			// This callback runs whether or not LayoutType is set.
			myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(getActivity(), result);
					if (response != null) {
						
						// On success the message leaves the shared news list, the rest is
						// broadcast, and the current-message list is refreshed.
						UpdateNewsId(messageid);
						 Toast.makeText(getActivity(), "收款成功！",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Accepts an order with request type y_003_21 and prints it. An empty order number does
	 * nothing at all: no request, no dialog and no toast. ordertype and messageid are added only
	 * when non-empty, and neither may be null.
	 */
	private void sendOrderReceiveData(String ordernumber,final String ordertype,final String messageid) {
		
		if(ordernumber.length()>0){
			
			ReqEntity request = new ReqEntity();
			request.setReqType("y_003_21");
			request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("orderNumber", ordernumber);
			
			if(ordertype.length()>0){
				mapUser.put("flag", ordertype);
			}
			if(messageid.length()>0){
				mapUser.put("messageId", messageid);
			}
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

				@Override
				public void HttpListener(Object result) {
					
					// When LayoutType is false the whole callback is skipped, so the loading
					// dialog opened above is not closed here.
					if(LayoutType){
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					if (result != null && DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = HttpData.AnalysisData(getActivity(), result);
						if (response != null) {
							
							Bundle bun = new Bundle();
							// The response's first element must carry orderInfo as a map and
							// productInfo as a list of product maps. The casts below assume those
							// shapes.
							Map<String,Object> orderlisttmp=response.getRespParam().get(0);
							Map<String,Object> map=(Map<String,Object>) orderlisttmp.get("orderInfo");
							final List<Map<String,Object>>  shoplisttmp=(List<Map<String, Object>>) DataUtils.getObjectMapData(orderlisttmp, "productInfo");
							
							String orderno=DataUtils.getObjectFromMapDataToString(map, "orderNo");
							String ordertypetmp=DataUtils.getObjectFromMapDataToString(map, "flag");
							
							// The branch follows the flag the server returns in orderInfo, not the
							// ordertype passed in. A reply whose flag is not elm prints in the
							// second layout even when the request was sent with elm.
							if("elm".equals(ordertypetmp)){
								
								bun.putString("order", DataUtils.getObjectFromMapDataToString(map, "orderNo")); // 订单号
								// Change is fixed at "0.00" in both branches.
								bun.putString("balance", "0.00"); // 找零
								bun.putString("note", DataUtils.getObjectFromMapDataToString(map, "description")); // 订单备注
								bun.putString("seqNum", DataUtils.getObjectFromMapDataToString(map, "daySn")); // 流水号
								bun.putString("income", DataUtils.getObjectFromMapDataToString(map, "income"));
								bun.putString("phone", DataUtils.getObjectFromMapDataToString(map, "phone"));
								bun.putString("orderStatus", DataUtils.getObjectFromMapDataToString(map, "status"));
								
								String  packageFee=DataUtils.getObjectFromMapDataToString(map, "packageFee");
								bun.putString("packageFee", packageFee);
								String  hongbao=DataUtils.getObjectFromMapDataToString(map, "hongbao");
								bun.putString("hongbao", hongbao);
								
								String deliverFee=DataUtils.getObjectFromMapDataToString(map, "deliverFee");
								bun.putString("deliverFee", deliverFee);
								String deliveryPoiAddress=DataUtils.getObjectFromMapDataToString(map, "deliveryPoiAddress");
								bun.putString("deliveryPoiAddress", deliveryPoiAddress);
								String consignee=DataUtils.getObjectFromMapDataToString(map, "consignee");
								bun.putString("consignee", consignee);
								
								bun.putString("paytype", "饿了么支付"); // 付款方式
								// The product list goes to printing exactly as received, while the
								// other branch first converts it with GetOrderDetailToPrintData.
								bun.putSerializable("list", (Serializable) shoplisttmp);
								
								UpdateNewsId(messageid);
								// This branch prints with type 3, the other branch with 6, and
								// sendOrderGoods with 1.
								MallFragment.sendPrint(getActivity(), bun, 3);
							}
							else{
								
								bun.putString("order", DataUtils.getObjectFromMapDataToString(map, "orderNo")); // 订单号
								bun.putString("balance", "0.00"); // 找零
								bun.putString("note", DataUtils.getObjectFromMapDataToString(map, "remark")); // 订单备注
								bun.putString("seatNum", DataUtils.getObjectFromMapDataToString(map, "seatNum")); // 座位号
								bun.putString("seqNum", DataUtils.getObjectFromMapDataToString(map, "seqNum")); // 流水号
								bun.putString("income", DataUtils.getObjectFromMapDataToString(map, "orderPricePayable"));
								bun.putString("orderStatus", DataUtils.getObjectFromMapDataToString(map, "orderStatus"));
								bun.putString("receiverMobile", DataUtils.getObjectFromMapDataToString(map, "receiverMobile"));
								bun.putString("receiverAddress", DataUtils.getObjectFromMapDataToString(map, "receiverAddress"));
								bun.putString("receiverName", DataUtils.getObjectFromMapDataToString(map, "receiverName"));
								bun.putString("receiverLocation", DataUtils.getObjectFromMapDataToString(map, "receiverLocation"));
								
								String deliverFee=DataUtils.getObjectFromMapDataToString(map, "distributionFee");
								bun.putString("deliverFee", deliverFee);
								String packageFee=DataUtils.getObjectFromMapDataToString(map, "lunchBoxFee");
								bun.putString("packageFee", packageFee);
								
								Map<String,Object> couponInfomap=null;
								// couponInfo is optional. Without it, both hongbao and couponPrice
								// are put as "0".
								if (orderlisttmp.containsKey("couponInfo")) {
									couponInfomap=(Map<String, Object>) orderlisttmp.get("couponInfo");
								}
								
								if (couponInfomap!=null) {
									// Both values go through the integer reader, so a packet of 5
									// is put as "5".
									bun.putString("hongbao", DataUtils.getObjectIntFromMapData(couponInfomap, "packet")+"");
									bun.putString("couponPrice", DataUtils.getObjectIntFromMapData(couponInfomap, "couponPrice")+"");
								} else {
									bun.putString("hongbao", "0");
									bun.putString("couponPrice", "0");
								}
								
								String type = DataUtils.getPayTypeName(DataUtils.getObjectFromMapDataToString(map, "payType"));
								bun.putString("paytype", type); // 付款方式
								bun.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(shoplisttmp));
								
								UpdateNewsId(messageid);
								MallFragment.sendPrint(getActivity(), bun, 6);
							}
							
							
							// Shown after either branch has called sendPrint.
							Toast.makeText(getActivity(), "外卖接单完成！",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
					}
					}
				}
			};
		}
		
	
	}

	/**
	 * Ships an order with request type y_003_18, sending the current user's id as employeeId. It
	 * prints a receipt only for a paid or cash-on-delivery order.
	 */
	private void sendOrderGoods(String orderNo,final String messageid) {
		
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_18");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		
		mapUser.put("orderNumber", orderNo);
		mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_ID()));
		if(messageid.length()>0){
			mapUser.put("messageId", messageid);
		}
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

			@Override
			public void HttpListener(Object result) {
				
				if(LayoutType){
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(getActivity(), result);
					if (response != null) {
						// The first response element's orderInfo holds the payment status and pay
						// type tested below.
						Map<String,Object> map=(Map<String, Object>) response.getRespParam().get(0).get("orderInfo");
						
						String PayState = DataUtils.getObjectFromMapDataToString(map, "orderPaymentStatus");
						String orderPayType = DataUtils.getObjectFromMapDataToString(map, "payType");
						// Printing happens only when orderPaymentStatus reads as the decimal text
						// "2.0" or payType is "cash_on_delivery". Any other order gets no print.
						if("2.0".equals(PayState)||"cash_on_delivery".equals(orderPayType)){
							
							final List<Map<String,Object>> shoplist=(List<Map<String, Object>>) response.getRespParam().get(0).get("productInfo");
							Bundle bun = new Bundle();
							bun.putString("order", DataUtils.getObjectFromMapDataToString(map, "orderNo")); // 订单号
							bun.putString("balance", "0.00"); // 找零
							bun.putString("note", DataUtils.getObjectFromMapDataToString(map, "remark")); // 订单备注
							bun.putString("seatNum", DataUtils.getObjectFromMapDataToString(map, "seatNum")); // 座位号
							bun.putString("seqNum", DataUtils.getObjectFromMapDataToString(map, "seqNum")); // 流水号
							bun.putString("income", DataUtils.getObjectFromMapDataToString(map, "orderPricePayable"));
							bun.putString("orderStatus", DataUtils.getObjectFromMapDataToString(map, "orderStatus"));
							
							bun.putString("receiverAddress", DataUtils.getObjectFromMapDataToString(map, "receiverAddress"));
							bun.putString("receiverName", DataUtils.getObjectFromMapDataToString(map, "receiverName"));
							bun.putString("receiverLocation", DataUtils.getObjectFromMapDataToString(map, "receiverLocation"));
							
							String type = DataUtils.getPayTypeName(DataUtils.getObjectFromMapDataToString(map, "payType"));
							bun.putString("paytype", type); // 付款方式
							bun.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(shoplist));
							
							// The message leaves the news list only when printing happens. An
							// unpaid order keeps its message and gets a toast instead.
							UpdateNewsId(messageid);
							sendPrint(bun);
							Toast.makeText(getActivity(), "在消息中,确认发货完成!",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "订单状态非已支付！",Toast.LENGTH_SHORT).show();
						}
					}
					
				} else {
					Toast.makeText(getActivity(), "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
				}
				}
			}
		};
	}

	/**
	 * Prints with type 1; within this class only sendOrderGoods calls it.
	 */
	private void sendPrint(Bundle bun) {
		
		MallFragment.sendPrint(getActivity(), bun, 1);
	}

	private void getOldNewsFromServer() {
		

        //	网络链接
		ReqEntity request = new ReqEntity();
		// Request type x_003_25 loads past messages for the store, with versions set to "2", and
		// shows no loading dialog.
		request.setReqType("x_003_25");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
		mapUser.put("versions", "2");
		
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

			@Override
			public void HttpListener(Object result) {
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					if (result==null) {
						return;
					}
					try {
						// Parses the reply itself with Gson instead of HttpData.AnalysisData, and
						// accepts it only when resCode is "200". A non-JSON reply or any thrown
						// exception leaves the list as it was; exceptions are logged with the 35=
						// prefix.
						if(DataUtils.isNotEmpty(result.toString())&&DataUtils.isGson(result.toString())){
							
							Gson gson=new Gson();
							RespEntity response=gson.fromJson(result.toString(), RespEntity.class);
							
							if (response != null && response.getResCode().equals("200")) {
								oldnewslist=response.getRespParam();
								oldnewadapter.notifyDataSetChanged();
							}
						}else{
							
							return;
						}
						
					} catch (Exception e) {
						Applications.WriteLocalLog("35="+e.getMessage());
					}
					
				} 
			}
		};
	}
		
	/**
	 * Backs the current-message tab from AppUserInfo's message list, read again on every call, so
	 * changes to that list show after notifyDataSetChanged.
	 */
	public class NewsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int l=0;
			if(AppUserInfo.getInstance(getActivity()).getMessgerlist()!=null)
			{
				if(AppUserInfo.getInstance(getActivity()).getMessgerlist().size()>0)
				{
					l=AppUserInfo.getInstance(getActivity()).getMessgerlist().size();
				}
			}
			// Adds one row for the header. A null or empty list still gives a count of 1, and
			// three messages give 4.
			return l+1;
		}

		@Override
		public Object getItem(int arg0) {
			
			
			// Clicks never ask the adapter for items; they look up the data list at position minus
			// one.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			
			
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			
			NewsHolder holder=new NewsHolder();
			// A new row is inflated on every call and the recycled view is ignored. Settings made
			// on the header row, such as the hidden icon, therefore never carry over to a data
			// row.
			View view1=layoutInflater.inflate(R.layout.item_news, null);
			
			holder.text_id=(TextView) view1.findViewById(R.id.news_no);  //ID
			holder.text_title=(TextView) view1.findViewById(R.id.news_title); //标题
			holder.text_time=(TextView) view1.findViewById(R.id.news_time);  //时间
			holder.text_state=(TextView) view1.findViewById(R.id.news_state); //状态
			holder.text_operator=(TextView) view1.findViewById(R.id.news_operator); //操作
			holder.img=(ImageView) view1.findViewById(R.id.news_img);
			
			 if(position==0){
				 view1.setBackgroundColor(getResources().getColor(R.color.light_gray));
				 holder.text_id.setText("ID");
				 holder.text_title.setText("标题");
				 holder.text_time.setText("时间");
				 holder.text_state.setText("状态");
				 holder.text_operator.setText("");
				 holder.text_operator.setTag("");
				 holder.img.setVisibility(View.INVISIBLE);
			 }
			 else{
				 Map<String,Object> map=new HashMap<String, Object>();
				 map=AppUserInfo.getInstance(getActivity()).getMessgerlist().get(position-1);
				 
				 // Read state comes from whether a readtype key exists, not from its value.
				 // sendcommand adds the key, which turns the row to read.
				 if(!map.containsKey("readtype")){
					 holder.img.setBackgroundResource(R.drawable.icon_check_yes);
					 holder.text_state.setText("未读");
					 // An unread row whose title contains the cash-on-delivery text keeps the
					 // operator cell visible, tagged with the message id. Every other data row
					 // hides the cell and clears its tag.
					 if(DataUtils.getObjectFromMapDataToString(map, "title").contains("货到付款订单")){
				 		holder.text_operator.setText("");
				 		holder.text_operator.setVisibility(View.VISIBLE);
				 		holder.text_operator.setTag(DataUtils.getObjectFromMapDataToString(map, "id"));
					 }else{
						 holder.text_operator.setText("");
						 holder.text_operator.setVisibility(View.INVISIBLE);
						 holder.text_operator.setTag("");
					 }
				 }else{
					 holder.img.setBackgroundResource(R.drawable.icon_check_no);
					 holder.text_state.setText("已读");
					 holder.text_operator.setText("");
					 holder.text_operator.setVisibility(View.INVISIBLE);
					 holder.text_operator.setTag("");
				 }
				 holder.text_id.setText(DataUtils.getObjectIntFromMapData(map, "id")+"");
				 holder.text_title.setText(DataUtils.getObjectFromMapDataToString(map, "title"));
				 holder.text_time.setText(DataUtils.getObjectFromMapDataToString(map, "receiveTime"));
				 view1.setBackgroundColor(getResources().getColor(R.color.white));
			 }
			
			holder.text_operator.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					v.getTag().toString().length();
				}
			});
			return view1;
		}
	}
	
	/**
	 * Holds one row's view references. It is never stored on the row, so each getView builds a new
	 * one.
	 */
	private class NewsHolder{
		
		TextView text_id;
		TextView text_title;
		TextView text_time;
		TextView text_state;
		TextView text_operator;
		ImageView img;
	}
	
	/**
	 * Uses the same header-plus-rows scheme over oldnewslist. Read state comes from the integer
	 * isRead field: 0 shows as unread, anything else as read. The operator cell is hidden on every
	 * data row.
	 */
	public class OldNewsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int l=0;
			if(oldnewslist!=null)
			{
				if(oldnewslist.size()>0)
				{
					l=oldnewslist.size();
				}
			}
			return l+1;
		}

		@Override
		public Object getItem(int arg0) {
			
			
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			
			
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			
			NewsHolder holder=new NewsHolder();
			View view1=layoutInflater.inflate(R.layout.item_news, null);
			
			holder.text_id=(TextView) view1.findViewById(R.id.news_no);  //ID
			holder.text_title=(TextView) view1.findViewById(R.id.news_title); //标题
			holder.text_time=(TextView) view1.findViewById(R.id.news_time);  //时间
			holder.text_state=(TextView) view1.findViewById(R.id.news_state); //状态
			holder.text_operator=(TextView) view1.findViewById(R.id.news_operator); //操作
			
			holder.img=(ImageView) view1.findViewById(R.id.news_img);
			
			 if(position==0){
				 view1.setBackgroundColor(getResources().getColor(R.color.light_gray));
				 holder.text_id.setText("ID");
				 holder.text_title.setText("标题");
				 holder.text_time.setText("时间");
				 holder.text_state.setText("状态");
				 holder.text_operator.setText("");
				 holder.text_operator.setTag("");
				 holder.img.setVisibility(View.INVISIBLE);
			 }
			 else{
				 Map<String,Object> map=new HashMap<String, Object>();
				 map=oldnewslist.get(position-1);
				 
				 if(DataUtils.getObjectIntFromMapData(map, "isRead")==0){
					 holder.img.setBackgroundResource(R.drawable.icon_check_yes);
					 holder.text_state.setText("未读");
					 if(DataUtils.getObjectFromMapDataToString(map, "title").contains("货到付款订单")){
						 holder.text_operator.setVisibility(View.INVISIBLE);
					 }else{
						 holder.text_operator.setText("");
						 holder.text_operator.setVisibility(View.INVISIBLE);
						 holder.text_operator.setTag("");
					 }
				 }else{
					 holder.img.setBackgroundResource(R.drawable.icon_check_no);
					 holder.text_state.setText("已读");
					 holder.text_operator.setText("");
					 holder.text_operator.setVisibility(View.INVISIBLE);
					 holder.text_operator.setTag("");
				 }
				 holder.text_id.setText(DataUtils.getObjectIntFromMapData(map, "id")+"");
				 holder.text_title.setText(DataUtils.getObjectFromMapDataToString(map, "title"));
				 holder.text_time.setText(DataUtils.getObjectFromMapDataToString(map, "receiveTime"));
				 view1.setBackgroundColor(getResources().getColor(R.color.white));
			 }
			
			return view1;
		}
	}
	
	/**
	 * Holds the view references for one notice row: id, title, type, start time and the icon that
	 * the header hides.
	 */
	private class NewsNoticeHolder{
		
		TextView news_notice_id;
		TextView news_notice_title;
		TextView news_notice_type;
		TextView news_notice_time;
		ImageView img;
	}
	
    /**
     * Shows notice rows from oldnewsnoticelist under a header row. The count is the size plus one,
     * so an empty or null list shows only the header.
     */
    public class NewsNoticeAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			
			int size=0;
			if(oldnewsnoticelist!=null && oldnewsnoticelist.size()>0)
			{
				size=oldnewsnoticelist.size();
			}
			return size+1;
		}

		@Override
		public Object getItem(int arg0) {
			
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			
			NewsNoticeHolder holder=new NewsNoticeHolder();
            View view1=layoutInflater.inflate(R.layout.item_news_notice, null);
			
			holder.news_notice_id=(TextView) view1.findViewById(R.id.news_notice_id);  //ID
			holder.news_notice_title=(TextView) view1.findViewById(R.id.news_notice_title);  //标题
			holder.news_notice_type=(TextView) view1.findViewById(R.id.news_notice_type);  //类型
			holder.news_notice_time=(TextView) view1.findViewById(R.id.news_notice_time); //时间
			holder.img=(ImageView) view1.findViewById(R.id.news_img);
			
			 if(position==0){
				 view1.setBackgroundColor(getResources().getColor(R.color.light_gray));
				 holder.news_notice_id.setText("ID");
				 holder.news_notice_title.setText("标题");
				 holder.news_notice_type.setText("类型");
				 holder.news_notice_time.setText("时间");
				 holder.img.setVisibility(View.INVISIBLE);
			 }
			 else{
				 Map<String,Object> map=new HashMap<String, Object>();
				 map=oldnewsnoticelist.get(position-1);
				 
				 holder.news_notice_id.setText(DataUtils.getObjectIntFromMapData(map, "id")+"");
				 holder.news_notice_title.setText(DataUtils.getObjectFromMapDataToString(map, "title"));
				 holder.news_notice_type.setText(DataUtils.getObjectFromMapDataToString(map, "type"));
				 holder.news_notice_time.setText(DataUtils.getObjectFromMapDataToString(map, "startTime"));
				 view1.setBackgroundColor(getResources().getColor(R.color.white));
			 }
			
			return view1;
		}
    }
	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	
	/**
	 * Finds entries of list whose text id equals id and removes the entry at that same index from
	 * AppUserInfo's news list. list must be that news list, as sendcommand passes, for the index
	 * to point at the same entry.
	 */
	private void removeNewsId(String id, List<Map<String, Object>> list) {
		
		for (int i = 0; i < list.size(); i++) {
			if (DataUtils.getObjectFromMapDataToString(list.get(i), "id").equals(id)) {
				AppUserInfo.getInstance(getActivity()).getNewslist().remove(i);
			}
		}
	}
	
	/**
	 * Drops news-list entries whose integer id, as text, equals id: an entry with id 42 matches
	 * "42". Each match gets readtype set before it is removed. The remaining list, or null if
	 * there is no list, is then broadcast, and the current-message list is refreshed.
	 */
	private void UpdateNewsId(String id) {

		List<Map<String, Object>> newslist=AppUserInfo.getInstance(getActivity()).getNewslist();
		if(newslist!=null){
			
			for (int i = 0; i < newslist.size(); i++) {
				
				int tmpid=DataUtils.getObjectIntFromMapData(newslist.get(i), "id");
				if ((tmpid+"").equals(id)) {
					
					newslist.get(i).put("readtype", "0");
					newslist.remove(i);
				}
			}
		}
		setBroadCast(newslist);
		// Relies on the static adapter built by getNews, whose tab opens the dialogs that lead
		// here.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Tells the server a message was read, using request type y_003_12, with the id normalised by
	 * getIntegerStr. Success is only logged; local lists are updated by the callers.
	 */
	private void sendReadMessge(final String id) {
		
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_12");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("messageId", DataUtils.getIntegerStr(id));
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);

		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

			@Override
			public void HttpListener(Object result) {
				
				if(LayoutType){
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(getActivity(), result);
					if (response != null) {
						Log.i("NewsFragment", "消息查阅成功");
					}
					
				} else {
					Toast.makeText(getActivity(), "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
				}
				}
			}
		};
	}
	
	
	/**
	 * Runs UI work posted from the HTTP code. Every message is ignored once the fragment has no
	 * activity.
	 */
	protected Handler myhandler = new Handler() {                                                   // 用于更新UI界面的类，使用Handler来实现
		@Override
		public void handleMessage(Message msg) {
			if(getActivity()!=null)
			{
				switch (msg.what) {
				case HANDLER_DIALOG_SHOW:
					// Only one loading dialog exists at a time. A show while one is visible does
					// nothing, so overlapping requests share it, and the first close removes it.
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						loadingDialog = new LoadingDialog(getActivity(), "正在加载，请稍后...");
						// recLen is set to 5 on every new dialog before it is shown.
						loadingDialog.recLen = 5;
						loadingDialog.show();
					}
					break;
				case HANDLER_DIALOG_CLOSE:
					if (loadingDialog != null) {
						// Nulling the field lets the next show build a fresh dialog.
						loadingDialog.Destroy();
						loadingDialog = null;
					}
					break;
				case HANDLER_HTTP_RESULT:
					if (msg.obj != null) {
						Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				case HANDLER_NETWORK_EXCEPTION:
					Toast.makeText(getActivity(), "获取新闻数据时网络异常！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
			
		}
	};
	
	@Override
	public void onStart() {
		// Opens the gate that four HTTP callbacks check; onDestroy closes it again.
		LayoutType = true;
		super.onStart();
	}
	@Override
	public void onDestroy() {
		LayoutType = false;
		super.onDestroy();
	}
	
	/**
	 * Deletes a message on the server with request type y_003_22, then removes it locally and
	 * rebuilds the current tab.
	 */
	private void sendNewsDeleteData(final String id, final String messageid) {
		
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_22");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("messageId", DataUtils.getIntegerStr(id));
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);

		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

			@Override
			public void HttpListener(Object result) {
				
				if(LayoutType){
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(getActivity(), result);
					if (response != null) {
						
						// The count is taken once, but the loop breaks right after removing the
						// match, so the shrunken list is never read past its end.
						final int messcount=AppUserInfo.getInstance(getActivity()).getMessgerlist().size();
						for (int i=0;i<messcount;i++) {
							
							String oriid=DataUtils.getObjectFromMapDataToString(AppUserInfo.getInstance(getActivity()).getMessgerlist().get(i), "id");
							if(id.equals(oriid)){
								
								AppUserInfo.getInstance(getActivity()).getMessgerlist().remove(i);
								adapter.notifyDataSetChanged();
								
								// Removes only the first news-list entry with this id and
								// broadcasts at once. UpdateNewsId below then broadcasts a second
								// time.
								for(int j=0;j<AppUserInfo.getInstance(getActivity()).getNewslist().size();j++){
									
									String idtmp=DataUtils.getObjectFromMapDataToString(AppUserInfo.getInstance(getActivity()).getNewslist().get(j), "id");
									if(id.equals(idtmp)){
										AppUserInfo.getInstance(getActivity()).getNewslist().remove(j);
										setBroadCast(AppUserInfo.getInstance(getActivity()).getNewslist());
										break;
									}
								}
								UpdateNewsId(messageid);
								Toast.makeText(getActivity(), "消息删除成功！",Toast.LENGTH_SHORT).show();
								break;
							}
						}
						
						Log.i("NewsFragment", "消息删除成功！");
						// Rebuilds whichever tab is current. On the current-message tab this also
						// creates a new static adapter.
						setLayout();
					}
					
				} else {
					Toast.makeText(getActivity(), "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
				}
				}
			}
		};
	
	}

	/**
	 * Sends the list under the key news in an ACTION_NEWS broadcast. The cast to Serializable
	 * throws unless the list type is serializable, though null passes. Nothing is sent while the
	 * fragment has no activity.
	 */
	private void setBroadCast(List<Map<String, Object>> list) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		bun.putSerializable("news", (Serializable) list);
		intent.putExtras(bun);
		intent.setAction(NewsFragment.BROADCAST_TYPE_NEWS);
		if (getActivity() != null && intent != null)
			getActivity().sendBroadcast(intent);
	}
	
	@Override
	public void onClick(View v) {
		
		// A click is dropped whenever AppUtils.filter() returns true. Otherwise the tab id sets
		// layout_index and the panel is rebuilt.
		if(!AppUtils.filter()){
			
			switch (v.getId()) {
			case R.id.order_news:
				layout_index=LAYOUT_TAB_NEWS;
				setLayout();
				break;
			case R.id.order_old_news:
				layout_index=LAYOUT_TAB_OLD_NEWS;
				setLayout();
				break;
			case R.id.order_old_news_notice:
				layout_index=LAYOUT_TAB_NEWS_NOTICE;
				setLayout();
				break;

			default:
				break;
			}
		}
		
	}
	



}
