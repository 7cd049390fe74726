/*
 * Drives an order-management screen with six tabs: sales statistics, shift logbook, local orders,
 * takeaway orders, external-platform orders and a static detail page. A tab click stores
 * layout_index and calls setLayout, which resets the shared lists and paging, recolours the tab
 * labels and inflates the chosen tab into right_layout. Each list tab wires its adapter and sends
 * an HttpThread request whose HttpListener, gated by LayoutType, replaces orderlist, logbooklist
 * or salselist and notifies that tab's adapter. The three order adapters all read the one
 * orderlist field, so only the visible tab's rows are valid. Row taps store detailindex and post a
 * myhandler message that fetches details into list and shoplist, which the print methods then
 * read.
 */
package com.example.toners.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.MainActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单管理
 */
public class OrderFragment extends Fragment implements OnClickListener{
	
	/**
	 * Tab codes. setLayout, setIndex, getOrderListData, sendOrderReceiveData and sendOrderGoods
	 * all branch on them through layout_index. LAYOUT_TAB_ORDEROFALL_DETAIL is the tab shown
	 * first.
	 */
	private static final int LAYOUT_TAB_SALES = 0;//销售统计
	private static final int LAYOUT_TAB_LOGBOOK = 1;//交班本
	private static final int LAYOUT_TAB_ORDER = 2;//本地订单
	private static final int LAYOUT_TAB_ORDEROUT = 3;//外卖订单
	private static final int LAYOUT_TAB_ORDEROFALL = 4;//外部平台订单
	private static final int LAYOUT_TAB_ORDEROFALL_DETAIL = 5;//订单详情
	
	/**
	 * Holds exactly one tab view at a time, because setLayout removes all children before it adds
	 * the new tab.
	 */
	LinearLayout right_layout;//内容视图
	HorizontalScrollView hs;
	/**
	 * Root view inflated in onCreateView; the tab labels are looked up in it, and onCreateView
	 * returns it.
	 */
	private View view;
	TextView text_sales;//销售统计
	TextView text_logbook;//交班本
	TextView text_order;//本地订单
	TextView text_orderout;//外卖订单
	TextView text_orderofall;//外部平台订单
	/**
	 * Reassigned by every paged tab builder to that tab's arrow views. onClick tells the arrows
	 * apart by view id, not through these fields.
	 */
	TextView text_right,text_left;
	/**
	 * Created by HANDLER_DIALOG_SHOW and destroyed and nulled by HANDLER_DIALOG_CLOSE, so at most
	 * one loading dialog is tracked at a time.
	 */
	private LoadingDialog loadingDialog;
	private LoadingDialog exitDialog;
	/**
	 * Kept from onCreateView. Every tab builder and adapter inflates with it, so none of them may
	 * run before onCreateView.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Page-number strip of the current paged tab. Each tab builder swaps in its own strip, and
	 * setPage fills it with one label per page.
	 */
	LinearLayout layout_page;
	/**
	 * Page labels in the same order as the children of layout_page. A tab builder creates a new
	 * list; setPage clears it before adding labels.
	 */
	List<View> lists;
	/**
	 * Label of the sixth tab. It is recoloured along with the other five labels in every case of
	 * setLayout.
	 */
	TextView order_sales_detail;
	
	
	
	
	
	/**
	 * Looks up the tab labels and registers this fragment as their listener, then shows the detail
	 * tab. The root is inflated without a parent, so it is attached only when the framework adds
	 * the returned view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			view = inflater.inflate(R.layout.fragment_order,null);
			layoutInflater = inflater;
			right_layout=(LinearLayout) view.findViewById(R.id.order_layout);
			text_sales = (TextView) view.findViewById(R.id.order_sales);
			text_logbook = (TextView) view.findViewById(R.id.order_logbook);
			text_order = (TextView) view.findViewById(R.id.order_order);
			text_orderout = (TextView) view.findViewById(R.id.order_orderout);
			text_orderofall = (TextView) view.findViewById(R.id.order_orderofall);
			order_sales_detail = (TextView) view.findViewById(R.id.order_sales_detail);
			
			//注册按键监听
			text_sales.setOnClickListener(this);
			text_logbook.setOnClickListener(this);
			text_order.setOnClickListener(this);
			text_orderout.setOnClickListener(this);
			text_orderofall.setOnClickListener(this);
			order_sales_detail.setOnClickListener(this);

			// setLayout switches on layout_index, so the index must be set first. The detail tab
			// sends no request, so the first display needs no network.
			layout_index = LAYOUT_TAB_ORDEROFALL_DETAIL;
			setLayout();
		}catch(Exception e){
			// Any lookup failure is printed and written to the local log with a fixed prefix. The
			// view is still returned, possibly only partly wired.
			e.printStackTrace();
			Applications.WriteLocalLog("337="+e.getMessage());
		}
		
		return view;
	}
	
	
	/**
	 * Message codes handled by myhandler. DIALOG_SHOW and DIALOG_CLOSE bracket every HTTP request.
	 * HTTP_RESULT toasts msg.obj when it is non-null, and NETWORK_EXCEPTION shows a fixed toast.
	 */
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	/**
	 * These two codes start the local and external-platform detail requests for the row held in
	 * detailindex.
	 */
	public static final int HANDLER_SENDORDERDATA = 1006;
	public static final int HANDLER_SENDOTHERORDERDATA = 1008;
	/**
	 * The tab now shown. The initial value matches the one onCreateView sets, so the two stay
	 * consistent if either runs alone.
	 */
	int layout_index  = LAYOUT_TAB_ORDEROFALL_DETAIL;
	
		//活动中断
		private void ActivityBreak() {
			MallFragment.shopCartlist.clear();
			AppUserInfo.getInstance(getActivity()).Colse();
			startActivity(new Intent(getActivity(),MainActivity.class));
			getActivity().finish();
		}
	
		/**
		 * list holds the rows of the last detail response; row 0 carries the orderInfo,
		 * productInfo and optional couponInfo maps. shoplist is that row's productInfo list.
		 * netbeelist holds the single synthetic line printed for an orderType "3" order.
		 */
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> shoplist = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> netbeelist = new ArrayList<Map<String,Object>>();
		
		
		/**
		 * Builds a receipt Bundle from the last local detail response and hands it to
		 * MallFragment.sendPrint. The guard checks shoplist, but the header fields come from
		 * list.get(0), so sendOrderData must have filled both first.
		 */
		private void sendPrint(){
			Bundle bun = new Bundle();
			if (shoplist != null){
				if (shoplist.size()>0){
					Map<String, Object> map = (Map<String, Object>) list.get(0).get("orderInfo");
					bun.putString("order", DataUtils.getObjectFromMapDataToString(map,"orderNo"));
					// Balance is always printed as "0.00". Every other header field is copied from
					// orderInfo with getObjectFromMapDataToString.
					bun.putString("balance", "0.00");
					bun.putString("note", DataUtils.getObjectFromMapDataToString(map,"remark"));
					bun.putString("seatNum", DataUtils.getObjectFromMapDataToString(map,"seatNum"));
					bun.putString("seqNum", DataUtils.getObjectFromMapDataToString(map,"seqNum"));
					bun.putString("income", DataUtils.getObjectFromMapDataToString(map,"orderPricePayable"));
					bun.putString("orderStatus", DataUtils.getObjectFromMapDataToString(map,"orderStatus"));
					bun.putString("receiverLocation", DataUtils.getObjectFromMapDataToString(map,"receiverLocation"));
					bun.putString("receiverMobile", DataUtils.getObjectFromMapDataToString(map,"receiverMobile"));
					bun.putString("receiverAddress", DataUtils.getObjectFromMapDataToString(map,"receiverAddress"));
					bun.putString("receiverName", DataUtils.getObjectFromMapDataToString(map,"receiverName"));
					bun.putString("deliverFee", DataUtils.getObjectFromMapDataToString(map,"distributionFee"));
					bun.putString("packageFee", DataUtils.getObjectFromMapDataToString(map,"lunchBoxFee"));
					// couponInfo is optional. When the key is absent, hongbao and couponPrice both
					// print "0". When it is present, both are read as integers and turned into
					// text, so a packet of 5 prints "5".
					Map<String, Object> couponInfomap = null;
					if(list.get(0).containsKey("couponInfo")){
						couponInfomap = (Map<String, Object>) list.get(0).get("couponInfo");
					}
					if (couponInfomap != null){
						bun.putString("hongbao", DataUtils.getObjectIntFromMapData(couponInfomap, "packet")+"");
						bun.putString("couponPrice", DataUtils.getObjectIntFromMapData(couponInfomap, "couponPrice")+"");
					}else{
						bun.putString("hongbao", "0");
						bun.putString("couponPrice", "0");
					}
					// The raw payType value goes through DataUtils.getPayTypeName, so the receipt
					// shows the display name, not the code.
					String type = DataUtils.getPayTypeName(DataUtils.getObjectFromMapDataToString(map,"payType"));
					bun.putString("paytype", type);
					//如果为网费
					if ("3".equals(DataUtils.getObjectFromMapDataToString(map,"orderType"))){
						Map<String, Object> tmpmap = new HashMap<String, Object>();
						netbeelist.clear();
						tmpmap.put("productNumber", "1");//产品个数
						tmpmap.put("productName", "网费充值");
						tmpmap.put("productPrice", DataUtils.getObjectFromMapDataToString(map,"orderPricePayable"));
						tmpmap.put("productId", "-1");
						tmpmap.put("productTypeName", "虚拟商品");
						netbeelist.add(tmpmap);
						bun.putSerializable("list", (Serializable)netbeelist);
					}else if (map.containsKey("isAgentOrder")){
						if ("1".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder"))){
							bun.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(shoplist));
						}else{
							bun.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(shoplist));
						}
					}else{
						bun.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(shoplist));
					}
					// Only the exact string "1" in isAgentOrder selects print mode 6. Any other
					// value, "1.0" included, selects mode 1.
					if ("1".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder"))){
						MallFragment.sendPrint(getActivity(), bun,6);
					}else{
						MallFragment.sendPrint(getActivity(), bun,1);
					}
				}else{
					// An empty or null shoplist shows a toast, and nothing is printed.
					Toast.makeText(getActivity(), "shoplist订单为空！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "shoplist订单为空！", Toast.LENGTH_SHORT).show();
			}
		}
		
		
		/**
		 * Receipt for an external-platform detail. It reads different orderInfo keys (description,
		 * daySn, income, status, phone), sets a fixed payment label, passes shoplist unconverted
		 * and prints with mode 3. Like sendPrint, it needs sendOtherOrderData to have filled list
		 * and shoplist.
		 */
		private void sendOtherPrint(){
			Bundle bun = new Bundle();
			if (shoplist != null){
				if (shoplist.size()>0){
					Map<String, Object> map = (Map<String, Object>) list.get(0).get("orderInfo");
					bun.putString("order", DataUtils.getObjectFromMapDataToString(map,"orderNo"));
					bun.putString("balance", "0.00");
					bun.putString("note", DataUtils.getObjectFromMapDataToString(map,"description"));
					bun.putString("seqNum", DataUtils.getObjectFromMapDataToString(map,"daySn"));
					bun.putString("income", DataUtils.getObjectFromMapDataToString(map,"income"));
					bun.putString("phone", DataUtils.getObjectFromMapDataToString(map,"phone"));
					bun.putString("orderStatus", DataUtils.getObjectFromMapDataToString(map,"status"));
					bun.putString("packageFee", DataUtils.getObjectFromMapDataToString(map,"packageFee"));
					bun.putString("hongbao", DataUtils.getObjectFromMapDataToString(map,"hongbao"));
					bun.putString("deliverFee", DataUtils.getObjectFromMapDataToString(map,"deliverFee"));
					bun.putString("deliveryPoiAddress", DataUtils.getObjectFromMapDataToString(map,"deliveryPoiAddress"));
					bun.putString("consignee", DataUtils.getObjectFromMapDataToString(map,"consignee"));
					bun.putString("receiverMobile", DataUtils.getObjectFromMapDataToString(map,"receiverMobile"));
					bun.putString("receiverAddress", DataUtils.getObjectFromMapDataToString(map,"receiverAddress"));
					bun.putString("receiverName", DataUtils.getObjectFromMapDataToString(map,"receiverName"));
					bun.putString("receiverLocation", DataUtils.getObjectFromMapDataToString(map,"receiverLocation"));
					bun.putString("paytype", "饿了么支付");
					bun.putSerializable("list", (Serializable) shoplist);
					MallFragment.sendPrint(getActivity(), bun,3);
				}else{
					Toast.makeText(getActivity(), "shoplist订单为空！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "shoplist订单为空！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onResume() {
			super.onResume();
		}
		
		//设置页面UI
		private void setLayout(){
			try{
				orderlist.clear();
				logbooklist.clear();
				salselist.clear();
				pageindex = 0;
				oldpageindex = -1;
				right_layout.removeAllViews();
				
				// Each case gives one label the selected background and text colours, resets the
				// other five, and then adds that tab's view. A new tab needs a case here and a
				// colour line for its label in every other case.
				switch (layout_index) {
				case LAYOUT_TAB_SALES:
					order_sales_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
					text_sales.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
					text_logbook.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_order.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderofall.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderout.setBackgroundColor(getResources().getColor(R.color.list_text_bg));

					order_sales_detail.setTextColor(getResources().getColor(R.color.list_text));
					text_sales.setTextColor(getResources().getColor(R.color.list_text_selected));
					text_logbook.setTextColor(getResources().getColor(R.color.list_text));
					text_order.setTextColor(getResources().getColor(R.color.list_text));
					text_orderofall.setTextColor(getResources().getColor(R.color.list_text));
					text_orderout.setTextColor(getResources().getColor(R.color.list_text));

					right_layout.addView(getSalesLayout());
					break;

				case LAYOUT_TAB_LOGBOOK:
					order_sales_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
					text_sales.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_logbook.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
					text_order.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderofall.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderout.setBackgroundColor(getResources().getColor(R.color.list_text_bg));

					order_sales_detail.setTextColor(getResources().getColor(R.color.list_text));
					text_sales.setTextColor(getResources().getColor(R.color.list_text));
					text_logbook.setTextColor(getResources().getColor(R.color.list_text_selected));
					text_order.setTextColor(getResources().getColor(R.color.list_text));
					text_orderofall.setTextColor(getResources().getColor(R.color.list_text));
					text_orderout.setTextColor(getResources().getColor(R.color.list_text));

					right_layout.addView(getLogbookLayout());
					break;

				case LAYOUT_TAB_ORDER:
					order_sales_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
					text_sales.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_logbook.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_order.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
					text_orderofall.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderout.setBackgroundColor(getResources().getColor(R.color.list_text_bg));

					order_sales_detail.setTextColor(getResources().getColor(R.color.list_text));
					text_sales.setTextColor(getResources().getColor(R.color.list_text));
					text_logbook.setTextColor(getResources().getColor(R.color.list_text));
					text_order.setTextColor(getResources().getColor(R.color.list_text_selected));
					text_orderofall.setTextColor(getResources().getColor(R.color.list_text));
					text_orderout.setTextColor(getResources().getColor(R.color.list_text));

					right_layout.addView(getOrderLayout());
					break;

				case LAYOUT_TAB_ORDEROUT:
					order_sales_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
					text_sales.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_logbook.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_order.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderofall.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderout.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));

					order_sales_detail.setTextColor(getResources().getColor(R.color.list_text));
					text_sales.setTextColor(getResources().getColor(R.color.list_text));
					text_logbook.setTextColor(getResources().getColor(R.color.list_text));
					text_order.setTextColor(getResources().getColor(R.color.list_text));
					text_orderofall.setTextColor(getResources().getColor(R.color.list_text));
					text_orderout.setTextColor(getResources().getColor(R.color.list_text_selected));

					right_layout.addView(getOrderOutLayout());
					break;

				case LAYOUT_TAB_ORDEROFALL:
					order_sales_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
					text_sales.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_logbook.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_order.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderout.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderofall.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));

					order_sales_detail.setTextColor(getResources().getColor(R.color.list_text));
					text_sales.setTextColor(getResources().getColor(R.color.list_text));
					text_logbook.setTextColor(getResources().getColor(R.color.list_text));
					text_order.setTextColor(getResources().getColor(R.color.list_text));
					text_orderofall.setTextColor(getResources().getColor(R.color.list_text_selected));
					text_orderout.setTextColor(getResources().getColor(R.color.list_text));

					right_layout.addView(getOrderOfAllLayout());
					break;
				case LAYOUT_TAB_ORDEROFALL_DETAIL:
					order_sales_detail.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
					text_sales.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_logbook.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_order.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderout.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
					text_orderofall.setBackgroundColor(getResources().getColor(R.color.list_text_bg));

					order_sales_detail.setTextColor(getResources().getColor(R.color.list_text_selected));
					text_sales.setTextColor(getResources().getColor(R.color.list_text));
					text_logbook.setTextColor(getResources().getColor(R.color.list_text));
					text_order.setTextColor(getResources().getColor(R.color.list_text));
					text_orderofall.setTextColor(getResources().getColor(R.color.list_text));
					text_orderout.setTextColor(getResources().getColor(R.color.list_text));

					right_layout.addView(getOrderDetail());
					break;

				default:
					break;
				}
			}catch (Exception e){
				// Failures while building a tab are printed and logged with a fixed prefix.
				// right_layout may then stay empty.
				e.printStackTrace();
				Applications.WriteLocalLog("339="+e.getMessage());
			}
		}
		
		
		/**
		 * Created anew each time the logbook tab is built; getLogbookData notifies it after a
		 * response.
		 */
		LogbookAdapter logbookadapter;
		/**
		 * Builds the local-order tab: the list with its header row, the query button, the
		 * order_left and order_right arrows, six filter chips and a new page strip. It then
		 * reloads page 0 with the last filter code, which starts at 2. The chips must be looked up
		 * before setOrderState, because it recolours them at once.
		 */
		private View getOrderLayout(){
			
			View Ordertview =layoutInflater.inflate(R.layout.layout_order, null);
			
			ListView orderlistview = (ListView) Ordertview.findViewById(R.id.order_list);
			orderadapter = new OrderAdapter();
			orderlistview.setAdapter(orderadapter);
			orderlistview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long rowId) {
					// Position 0 is the header row, so the order index is position - 1. The index
					// is stored in detailindex and read only when myhandler processes the message,
					// so a second click before then replaces it.
					if (position != 0){
						detailindex = position - 1;
						myhandler.sendEmptyMessage(HANDLER_SENDORDERDATA);
					}
				};
			});
			hs = (HorizontalScrollView) Ordertview.findViewById(R.id.order_layout_sv);
			order_query = (Button) Ordertview.findViewById(R.id.order_query);
			order_query.setOnClickListener(this);
			
			text_left = (TextView) Ordertview.findViewById(R.id.order_left);
			text_right = (TextView) Ordertview.findViewById(R.id.order_right);
			text_left.setOnClickListener(this);
			text_right.setOnClickListener(this);
			order_ordernumber = (TextView) Ordertview.findViewById(R.id.order_ordernumber);
			order_search = (Button) Ordertview.findViewById(R.id.order_search);
			order_allorder = (TextView) Ordertview.findViewById(R.id.order_allorder);
			order_payorder = (TextView) Ordertview.findViewById(R.id.order_payorder);
			order_nopayorder = (TextView) Ordertview.findViewById(R.id.order_nopayorder);
			order_quitingmoney = (TextView) Ordertview.findViewById(R.id.order_quitingmoney);
			order_quitmoney = (TextView) Ordertview.findViewById(R.id.order_quitmoney);
			order_cancel = (TextView) Ordertview.findViewById(R.id.order_cancel);
						
			order_search.setOnClickListener(this);
			order_allorder.setOnClickListener(this);
			order_payorder.setOnClickListener(this);
			order_nopayorder.setOnClickListener(this);
			order_quitingmoney.setOnClickListener(this);
			order_quitmoney.setOnClickListener(this);
			order_cancel.setOnClickListener(this);
			//如果之前存在页，那么销毁
			if (layout_page!=null){
				layout_page.removeAllViews();
				layout_page = null;
			}
			layout_page = (LinearLayout) Ordertview.findViewById(R.id.order_layout_page);
			// A fresh list, so labels from an earlier tab are never indexed against this strip.
			lists = new ArrayList<View>();
			//初始化数据
			setOrderState(localorderpaystates,0);//默认状态
			return Ordertview;
		}
		//查询本地订单
		private void setOrderState(int orderstates,int pageindex){
			
			localorderpaystates = orderstates;
			// State codes map to orderPaymentStatus filters: 0 sends none, 1 sends "1", 2 sends
			// "2", 3 sends "3" and 4 sends "4"; 5 sends orderStatus "3" (已撤单) instead. The same
			// code also picks which chip is highlighted.
			switch (orderstates) {
			
			case 0:
				order_allorder.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_cancel.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pageindex,"","","","");//查询全部
				break;
			case 1:
				order_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_nopayorder.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_cancel.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pageindex,"1","","","");//查询未支付
				break;
			case 2:
				order_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_payorder.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_cancel.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pageindex,"2","","","");//查询已支付
				break;
			case 3:
				order_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_quitingmoney.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_cancel.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pageindex,"3","","","");//退款申请中
				break;
			case 4:
				order_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_quitmoney.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_cancel.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pageindex,"4","","","");//已退款
				break;
			case 5:
				order_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_cancel.setTextColor(getResources().getColor(R.color.search_text_selected));
				getOrderListData(pageindex,"","","3","");//全部作废
				break;
			default:
				break;
			}
		}
		//查询外卖订单
		private void setOrderOutState(int orderstates,int pagetmp){
			
			outorderpaystates = orderstates;
			layout_page.removeAllViews();
			switch (orderstates) {
			
			case 0:
				order_out_allorder.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_out_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pagetmp,"2","","","1");//查询全部
				break;
			case 1:
				order_out_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_nopayorder.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_out_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pagetmp,"2","1","","1");//查询未支付
				break;
			case 2:
				order_out_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_payorder.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_out_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pagetmp,"2","4","","1");//查询已支付
				break;
			case 3:
				order_out_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitingmoney.setTextColor(getResources().getColor(R.color.search_text_selected));
				order_out_quitmoney.setTextColor(getResources().getColor(R.color.search_text));
				getOrderListData(pagetmp,"2","","2","1");//退款申请中
				break;
			case 4:
				order_out_allorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_payorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_nopayorder.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitingmoney.setTextColor(getResources().getColor(R.color.search_text));
				order_out_quitmoney.setTextColor(getResources().getColor(R.color.search_text_selected));
				getOrderListData(pagetmp,"2","","3","1");//已退款
				break;
			default:
				break;
			}
		}
		
		/**
		 * Shared by the local, takeaway and external tabs; whichever tab was built last owns it.
		 * Its click only shows a toast.
		 */
		Button order_query;
		/**
		 * Builds the takeaway tab. It mirrors getOrderLayout but uses the order_layout_left/right
		 * arrows and the order_out_* chips, and restores outorderpaystates, which starts at 0. A
		 * row tap posts HANDLER_SENDORDERDATA, so takeaway details go through sendOrderData, as
		 * local ones do.
		 */
		private View getOrderOutLayout(){
			
			View OrdertOutview =layoutInflater.inflate(R.layout.layout_orderout, null);
			
			ListView orderoutlistview = (ListView) OrdertOutview.findViewById(R.id.order_listout);
			orderoutadapter = new OrderOutAdapter();
			orderoutlistview.setAdapter(orderoutadapter);
			orderoutlistview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long rowId) {
					if (position != 0){
						detailindex = position - 1;
						myhandler.sendEmptyMessage(HANDLER_SENDORDERDATA);
					}
				};
			});
			hs = (HorizontalScrollView) OrdertOutview.findViewById(R.id.order_layout_out_sv);
			order_query = (Button) OrdertOutview.findViewById(R.id.order_out_query);
			order_query.setOnClickListener(this);
			
			text_left = (TextView) OrdertOutview.findViewById(R.id.order_layout_left);
			text_right = (TextView) OrdertOutview.findViewById(R.id.order_layout_right);
			text_left.setOnClickListener(this);
			text_right.setOnClickListener(this);
			order_out_ordernumber = (TextView) OrdertOutview.findViewById(R.id.order_out_ordernumber);
			order_out_search = (Button) OrdertOutview.findViewById(R.id.order_out_search);
			order_out_allorder = (TextView) OrdertOutview.findViewById(R.id.order_out_allorder);
			order_out_payorder = (TextView) OrdertOutview.findViewById(R.id.order_out_payorder);
			order_out_nopayorder = (TextView) OrdertOutview.findViewById(R.id.order_out_nopayorder);
			order_out_quitingmoney = (TextView) OrdertOutview.findViewById(R.id.order_out_quitingmoney);
			order_out_quitmoney = (TextView) OrdertOutview.findViewById(R.id.order_out_quitmoney);
						
			order_out_search.setOnClickListener(this);
			order_out_allorder.setOnClickListener(this);
			order_out_payorder.setOnClickListener(this);
			order_out_nopayorder.setOnClickListener(this);
			order_out_quitingmoney.setOnClickListener(this);
			order_out_quitmoney.setOnClickListener(this);
			//如果之前存在页，那么销毁
			if (layout_page!=null){
				layout_page.removeAllViews();
				layout_page = null;
			}
			layout_page = (LinearLayout) OrdertOutview.findViewById(R.id.order_layout_out_page);
			lists = new ArrayList<View>();
			//初始化数据
			setOrderOutState(outorderpaystates,0);//默认状态
			return OrdertOutview;
		}
		
		/**
		 * Static detail page: one inflation, with no listeners and no request.
		 */
		private View getOrderDetail(){
			return layoutInflater.inflate(R.layout.layout_orderdetail, null);
		}
		
		/**
		 * Builds the external-platform tab. A row tap posts HANDLER_SENDOTHERORDERDATA. The left
		 * arrow reuses the order_left id from the local tab, and onClick routes it through
		 * setIndex by layout_index. The right arrow has its own orderofall_right id. The first
		 * load is page 0 with no filters.
		 */
		private View getOrderOfAllLayout(){
			View Ordertview =layoutInflater.inflate(R.layout.layout_orderofall, null);
			
			ListView orderlist = (ListView) Ordertview.findViewById(R.id.order_listoutofall);
			orderotheradapter = new OrderOtherAdapter();
			orderlist.setAdapter(orderotheradapter);
			orderlist.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long rowId) {
					if (position != 0){
						detailindex = position - 1;
						myhandler.sendEmptyMessage(HANDLER_SENDOTHERORDERDATA);
					}
				};
			});
			hs = (HorizontalScrollView) Ordertview.findViewById(R.id.order_layout_sv);
			order_query = (Button) Ordertview.findViewById(R.id.order_query);
			order_query.setOnClickListener(this);
			
			text_left = (TextView) Ordertview.findViewById(R.id.order_left);
			text_right = (TextView) Ordertview.findViewById(R.id.orderofall_right);
			text_left.setOnClickListener(this);
			text_right.setOnClickListener(this);
			//如果之前存在页，那么销毁
			if (layout_page!=null){
				layout_page.removeAllViews();
				layout_page = null;
			}
			layout_page = (LinearLayout) Ordertview.findViewById(R.id.order_layout_page);
			lists = new ArrayList<View>();
			getOtherOrderListData(0,"","","","");//查询全部
			return Ordertview;
		}
		

		/**
		 * count is the page total last computed by setPage. The right-arrow cases in onClick
		 * compare pageindex with count - 1.
		 */
		Button order_search,order_out_search;
		List<Map<String,Object>> orderlist = new ArrayList<Map<String,Object>>();
		int pageindex = 0; 
		int oldpageindex = 0; 
		int count = 0;
		//设置分页
		private void setPage(int page,List<Map<String,Object>> list) {
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			layout_page.removeAllViews();
			lists.clear();
			if (list != null && list.size() > 0){
				if (list.get(0).containsKey("count")){
					int countfenfa = DataUtils.getObjectIntFromMapData(list.get(0), "count");
					count = countfenfa / 20;
					if (countfenfa % 20 != 0)count += 1;
					for (int i=0;i<count;i++){
						setPageDatas(params,i,list,count);
					}
				}
			}
			
		}

		/**
		 * One page label, showing i + 1. The label equal to pageindex gets the selected colour and
		 * text_size14; the rest are grey at text_size10. The click listener captures i and the
		 * list object used to build the strip, and passes both to setIndex.
		 */
		private void setPageDatas(ViewGroup.LayoutParams params, final int i, final List<Map<String,Object>> list, int count) {
			
			TextView text = (TextView)layoutInflater.inflate(R.layout.text_list, null);
			text.setText(""+(i + 1));
			text.setTextSize(
    				TypedValue.COMPLEX_UNIT_SP, 
    				getResources().getDimension(R.dimen.text_size10)); 
			if (i == pageindex){
				text.setTextColor(getResources().getColor(R.color.list_text_selected));
				text.setTextSize(
	    				TypedValue.COMPLEX_UNIT_SP, 
	    				getResources().getDimension(R.dimen.text_size14)); 
			}else{
				text.setTextColor(getResources().getColor(R.color.text_color_grey));
				text.setTextSize(
	    				TypedValue.COMPLEX_UNIT_SP, 
	    				getResources().getDimension(R.dimen.text_size10)); 
			
			}
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setIndex(i,list);
				}
			});
			text.setVisibility(View.VISIBLE);
			// Labels are added in order of i, so index i is always the next free slot in both
			// lists and layout_page.
			if (text != null && DataUtils.isNotEmpty(text.getText().toString())){
				lists.add(i,text);
				layout_page.addView(text, i,params);
				layout_page.invalidate();
			}
		}
		
		//操作分页
    	private void setIndex(int index,List<Map<String,Object>> list){
		
    		pageindex = index;
			oldpageindex = pageindex;
			setPage(index,list);
			if (layout_index == LAYOUT_TAB_ORDER){
				setOrderState(localorderpaystates,index);
			}else if (layout_index == LAYOUT_TAB_LOGBOOK){
				getLogbookData(index);
			}else if (layout_index == LAYOUT_TAB_ORDEROUT){
				setOrderOutState(outorderpaystates,index);
			}else if (layout_index == LAYOUT_TAB_ORDEROFALL){
				// Paging in the external-platform tab sends no filters, as the first load in
				// getOrderOfAllLayout does.
				getOtherOrderListData(index,"","","","");
			}
		}
		//查询本地订单数据
		private void sendOrderData(final int id){
		
			if (id >= 0){
				ReqEntity request = new ReqEntity();
				request.setReqType("x_003_13");
				request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
				
				Map<String, Object> mapUser = request.getReqParam();
				mapUser.put("orderNumber", DataUtils.getObjectStringMapData(orderlist.get(id), "orderNo"));
				
				myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
				new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
					@Override
					public void HttpListener(Object result) {
						// LayoutType is true from onStart until onDestroy. A response that arrives
						// after onDestroy is dropped completely, and its loading dialog is not
						// closed by this listener.
						if (LayoutType){
							myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
							if (result != null && DataUtils.isNotEmpty(result.toString())){
								
								RespEntity response = HttpData.AnalysisData(getActivity(), result);
								if (response != null) {
									
									list = response.getRespParam();
									// shoplist is replaced only when GetObjectCanData accepts the
									// rows. Otherwise it keeps the products of the previous
									// detail, which sendPrint would then use.
									if (DataUtils.GetObjectCanData(list)){
										shoplist = (List<Map<String, Object>>) list.get(0).get("productInfo");
									}
									
									AppDialog.showOrderdetailsDialog(getActivity(), list,new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// orderdetails_order does nothing. text_left, the
											// checkout and revoke buttons and any unlisted id
											// reload the current page with orderPaymentStatus "2",
											// whatever chip is active. The chip highlight and
											// localorderpaystates are left as they were. Repeat
											// print calls sendPrint with the list and shoplist
											// just stored.
											switch (v.getId()) {
											//关闭
											case R.id.orderdetails_order:
												break;
											//关闭1
											case R.id.text_left:
												getOrderListData(pageindex,"2","","","");//查询已支付
												break;
											//结账
											case R.id.orderdialog_end:
												getOrderListData(pageindex,"2","","","");//查询已支付
												break;
											//撤单
											case R.id.orderdialog_Revoke:
												getOrderListData(pageindex,"2","","","");//查询已支付
												break;
											//重印
											case R.id.orderdialog_repeatprint:
												sendPrint();
												break;
												
											default:
												getOrderListData(pageindex,"2","","","");//查询已支付
												break;
											}
										}
									});
								}
							}else{
								Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					}

				};
			}
		}
		
		//查询订单列表
		private void getOrderListData(final int page,String orderPaymentStatus,String orderShippingStatus,String orderStatus,String isAgentOrder){
			
			ReqEntity request = new ReqEntity();
			request.setReqType("y_003_3");
			request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
			
			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
			//外卖订单不按员工过滤
			if (!"1".equals(isAgentOrder)){
				mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_ID()));
			}
			mapUser.put("startIndex", page);
			mapUser.put("pageSize", 20);
			// Optional filters are sent only when DataUtils.isNotEmpty accepts them; callers
			// pass "" for a filter they do not want.
			if (DataUtils.isNotEmpty(orderPaymentStatus)){
				mapUser.put("orderPaymentStatus", orderPaymentStatus);
			}
			if (DataUtils.isNotEmpty(orderShippingStatus)){
				mapUser.put("orderShippingStatus", orderShippingStatus);
			}
			if (DataUtils.isNotEmpty(orderStatus)){
				mapUser.put("orderStatus", orderStatus);
			}
			if (DataUtils.isNotEmpty(isAgentOrder)){
				mapUser.put("isAgentOrder", isAgentOrder);
			}
			
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					if (LayoutType){
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
						if (result != null && DataUtils.isNotEmpty(result.toString())){
							
							RespEntity response = HttpData.AnalysisData(getActivity(), result);
							if (response != null) {
								
								// The response list replaces the orderlist field instead of being
								// copied into it. The adapters read the field on each call, so
								// they see the new rows after notifyDataSetChanged.
								if (orderlist != null && orderlist.size() > 0){
									orderlist = response.getRespParam();
									setPage(page,orderlist);
								}else{
									orderlist = response.getRespParam();
									setPage(page,orderlist);
								}
								// Only the visible tab's adapter is notified. An adapter is
								// created only when its tab is built, and tabs with no case here
								// are not refreshed.
								switch (layout_index) {
								case LAYOUT_TAB_ORDER:
									orderadapter.notifyDataSetChanged();
									break;
								case LAYOUT_TAB_ORDEROUT:
									orderoutadapter.notifyDataSetChanged();
									break;
								case LAYOUT_TAB_ORDEROFALL:
									orderotheradapter.notifyDataSetChanged();
									break;
								default:
									break;
								}
							}else if (orderlist != null){
								orderlist.clear();
								switch (layout_index) {
								case LAYOUT_TAB_ORDER:
									orderadapter.notifyDataSetChanged();
									break;
								case LAYOUT_TAB_ORDEROUT:
									orderoutadapter.notifyDataSetChanged();
									break;
								case LAYOUT_TAB_ORDEROFALL:
									orderotheradapter.notifyDataSetChanged();
									break;
								default:
									break;
								}
							}
						}else{
							Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			};
		}
		
		//查询外部平台订单列表
		private void getOtherOrderListData(int page,String orderPaymentStatus,String orderShippingStatus,String orderStatus,String isAgentOrder){
			
			ReqEntity request = new ReqEntity();
			request.setReqType("y_003_23");
			request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
			
			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
			mapUser.put("startIndex", page);
			mapUser.put("pageSize", 20);
			if (DataUtils.isNotEmpty(orderPaymentStatus)){
				mapUser.put("orderPaymentStatus", orderPaymentStatus);
				if ("2".equals(orderPaymentStatus)){
					mapUser.put("payType", "cash_on_delivery");
				}
			}
			if (DataUtils.isNotEmpty(orderShippingStatus)){
				mapUser.put("orderShippingStatus", orderShippingStatus);
			}
			if (DataUtils.isNotEmpty(orderStatus)){
				mapUser.put("orderStatus", orderStatus);
			}
			if (DataUtils.isNotEmpty(isAgentOrder)){
				mapUser.put("isAgentOrder", isAgentOrder);
			}
			
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					if (LayoutType){
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
						if (result != null && DataUtils.isNotEmpty(result.toString())){
							
							RespEntity response = HttpData.AnalysisData(getActivity(), result);
							if (response != null) {
								
								if (orderlist != null && orderlist.size() > 0){
									orderlist = response.getRespParam();
								}else{
									orderlist = response.getRespParam();
									setPage(0,orderlist);
								}
								orderotheradapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			};
		}
		
		//查询外部平台订单明细
		private void sendOtherOrderData(int id){
		
			if (id >= 0){
				ReqEntity request = new ReqEntity();
				request.setReqType("y_003_24");
				request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
				
				Map<String, Object> mapUser = request.getReqParam();
				mapUser.put("orderNumber", DataUtils.getObjectStringMapData(orderlist.get(id), "orderNo"));
				
				myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
				new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
					@Override
					public void HttpListener(Object result) {
						if (LayoutType){
							myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
							if (result != null && DataUtils.isNotEmpty(result.toString())){
								
								RespEntity response = HttpData.AnalysisData(getActivity(), result);
								if (response != null) {
									
									list = response.getRespParam();
									if (DataUtils.GetObjectCanData(list)){
										shoplist = (List<Map<String, Object>>) list.get(0).get("productInfo");
									}
									
									AppDialog.showOtherOrderdetailsDialog(getActivity(), list,new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Any other button in the external detail dialog is
											// ignored by this listener.
											switch (v.getId()) {
											//重印
											case R.id.otherorderdialog_repeatprint:
												sendOtherPrint();
												break;
												
											default:
												break;
											}
										}
									});
								}
							}else{
								Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					}

				};
			}
		}
		
	/**
	 * Runs dialog, toast and detail-request work from messages. Every message is ignored once the
	 * fragment is detached and getActivity() returns null.
	 */
	protected Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() != null){
				
				switch (msg.what) {
				case HANDLER_DIALOG_SHOW://显示等待
					// A new dialog is made only when none is showing. Overlapping requests
					// therefore share one dialog, and the first CLOSE message removes it even if
					// other requests are still waiting.
					if (!(loadingDialog != null && loadingDialog.isShowing())){
						loadingDialog = new LoadingDialog(getActivity(), "正在加载，请稍后...");
						loadingDialog.recLen=8;
					    loadingDialog.show();
					}
					break;
				case HANDLER_DIALOG_CLOSE://关闭等待
					if(loadingDialog != null){
						loadingDialog.Destroy();
						loadingDialog = null;
					}
					break;
				case HANDLER_NETWORK_EXCEPTION://传递网络错误
					Toast.makeText(getActivity(),"获取订单数据时网络异常！",Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_HTTP_RESULT:
					if (msg.obj != null){
						Toast.makeText(getActivity(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
					}
					break;
				// The row index travels in detailindex rather than in the message, so the detail
				// request uses whichever row was chosen last.
				case HANDLER_SENDORDERDATA:
					sendOrderData(detailindex);
					break;
				case HANDLER_SENDOTHERORDERDATA:
					sendOtherOrderData(detailindex);
					break;
				default:
					break;
				
				}
			}
		}
	};

		/**
		 * Local-order table. getCount adds 1 for the header row at position 0, and data row p
		 * reads orderlist[p - 1]; with 20 orders it reports 21 rows. getItem and getItemId return
		 * placeholders, so click handlers work from positions and view tags.
		 */
		private class OrderAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				int l = 0;
				if (orderlist != null && orderlist.size() > 0){
					l = orderlist.size();
				}
				return l + 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				// A recycled row brings its holder in the tag. Only the text, colours, tags and
				// visibility set below change; anything not set keeps its previous value.
				OrderHolder holder = null;
				if (convertView != null){
					holder = (OrderHolder) convertView.getTag();
				}
				else{
					holder = new OrderHolder();
					convertView = layoutInflater.inflate(R.layout.item_order, null);
					holder.id = (TextView) convertView.findViewById(R.id.item_order_id);
					holder.order = (TextView) convertView.findViewById(R.id.item_order_no);
					holder.state = (TextView) convertView.findViewById(R.id.item_order_state);
					holder.sendgoods = (TextView) convertView.findViewById(R.id.item_order_send_goods);
					holder.money = (TextView) convertView.findViewById(R.id.item_order_money);
					holder.time = (TextView) convertView.findViewById(R.id.item_order_time);
					holder.paytype = (TextView) convertView.findViewById(R.id.item_order_paytype);
					holder.memarks = (TextView) convertView.findViewById(R.id.item_order_memarks);
					holder.operate = (TextView) convertView.findViewById(R.id.item_order_operate);
					holder.operatecash = (TextView) convertView.findViewById(R.id.item_order_operatecash);
					holder.paystate = (TextView) convertView.findViewById(R.id.item_pay_state);
					convertView.setTag(holder);
				}
				
				// The header row sets column titles and empty tags on operate and operatecash. The
				// click handler skips a view with an empty tag, so tapping the header does
				// nothing.
				if (position == 0){
					holder.id.setText("序列号");
					holder.order.setText("订单号");
					holder.state.setText("订单状态");
					holder.money.setText("订单金额");
					holder.time.setText("订单时间");
					holder.paytype.setText("支付方式");
					holder.sendgoods.setText("发货状态");
					holder.paystate.setText("支付状态");
					holder.memarks.setText("备注");
					holder.operate.setText("操作");
					holder.operate.setTag("");
					holder.operatecash.setTag("");
				}else{
					Map<String, Object> map = orderlist.get(position - 1);
					holder.id.setText(DataUtils.getObjectFromMapDataToString(map,"seqNum"));
					holder.order.setText(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
					holder.money.setText(DataUtils.getObjectFromMapDataToString(map,"orderPricePayable"));
					holder.time.setText(DataUtils.getObjectFromMapDataToString(map,"orderConfirmTime"));
					
					//订单状态
					if ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderStatus"))){
						holder.state.setText("已完成");
					}else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderStatus"))){
						holder.state.setText("已撤单");
					}else{
						holder.state.setText("已下单");
					}
					//支付状态
					boolean weizhifu = false;
					if ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))){
						holder.paystate.setText("已支付");
					}else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))){
						holder.paystate.setText("已退款");
					}else{
						holder.paystate.setText("未支付");
						weizhifu = true;
					}
					
					//配送状态
					if ("1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))){
						holder.sendgoods.setText("未发货");
					}else if ("4.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))){
						holder.sendgoods.setText("已接单");
					}else{
						holder.sendgoods.setText("已发货");
					}
					String typename = DataUtils.getPayTypeName(DataUtils.getObjectFromMapDataToString(map,"payType"));
					if ("其它".equals(typename) && weizhifu){
						typename = "";//未支付并且支付方式为其他时，不设置支付方式
					}
					holder.paytype.setText(typename);
					holder.memarks.setText("");
					
					//出外卖操作
					if (("1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) 
							|| "1".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) )
							&& "1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))) ){
						holder.operate.setText("接单");
						holder.operate.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operate.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.VISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}else if (("1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) 
							|| "1".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) )
							&& "4.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))) ){
						holder.operate.setText("发货");
						holder.operate.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operate.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.VISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}else if ("cash_on_delivery".equals(DataUtils.getObjectFromMapDataToString(map,"payType"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& "1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& !"1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder"))
							){
						//手撕外卖不做单操作
						holder.operate.setText("");
						holder.operate.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operate.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.VISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}else if ("cash_on_delivery".equals(DataUtils.getObjectFromMapDataToString(map,"payType"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& !"1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& !"1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder"))
							){
						//手撕自取订单
						holder.operatecash.setText("收款");
						holder.operate.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operatecash.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operatecash.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.GONE);
						holder.operatecash.setVisibility(View.VISIBLE);
					}else{
						holder.operate.setVisibility(View.INVISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}
					
					// Rows whose orderStatus is 3.0 are drawn red in every text column; all other
					// rows are black. Both colours are set, so a recycled row does not keep the
					// red.
					int colorrgb;
					if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderStatus"))){
						colorrgb = getResources().getColor(R.color.red);
					}else{
						colorrgb = getResources().getColor(R.color.black);
					}
					holder.id.setTextColor(colorrgb);
					holder.order.setTextColor(colorrgb);
					holder.state.setTextColor(colorrgb);
					holder.money.setTextColor(colorrgb);
					holder.time.setTextColor(colorrgb);
					holder.paytype.setTextColor(colorrgb);
					holder.memarks.setTextColor(colorrgb);
					holder.sendgoods.setTextColor(colorrgb);
					holder.paystate.setTextColor(colorrgb);
				}
				//操作详情
				holder.operate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag().toString().length() > 0){
							if ("接单".equals(((TextView)v).getText())){
								sendOrderReceiveData(v.getTag().toString(),"");
							}else if ("发货".equals(((TextView)v).getText())){
								
							}
							else if ("确认收款".equals(((TextView)v).getText())){
								
							}
						}
					}
				});
				
				return convertView;
			}
		}
		
		/**
		 * Shared by OrderAdapter and OrderOutAdapter. item_order_out_address is looked up and
		 * written only by OrderOutAdapter.
		 */
		private class OrderHolder{
			
			TextView id;
			TextView order;
			TextView state;
			TextView sendgoods;
			TextView money;
			TextView time;
			TextView paytype;
			TextView memarks;
			TextView operate;
			TextView operatecash;
			TextView paystate;
			public TextView item_order_out_address;
		}
		
		//外卖接单
		private void sendOrderReceiveData(String ordernumber,final String ordertype){
		
			if (ordernumber.length() > 0){
				ReqEntity request = new ReqEntity();
				request.setReqType("y_003_21");
				request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
				
				Map<String, Object> mapUser = request.getReqParam();
				mapUser.put("orderNumber", ordernumber);
				if(ordertype.length() > 0)mapUser.put("flag", ordertype);
				
				myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
				new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
					@Override
					public void HttpListener(Object result) {
						if (LayoutType){
							myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
							if (result != null && DataUtils.isNotEmpty(result.toString())){
								
								RespEntity response = HttpData.AnalysisData(getActivity(), result);
								if (response != null) {
									
									Map<String, Object> orderlisttmp = response.getRespParam().get(0);
									Map<String, Object> map = (Map<String, Object>) orderlisttmp.get("orderInfo");
									List<Map<String,Object>> shoplisttmp = (List<Map<String,Object>>) DataUtils.getObjectMapData(orderlisttmp, "productInfo");
									String ordernumbertmp = DataUtils.getObjectFromMapDataToString(map,"orderNo");
									for (int i=0;i<orderlist.size();i++){
										if (ordernumbertmp.equals(DataUtils.getObjectFromMapDataToString(orderlist.get(i),"orderNo"))){
											
											//如果是饿了么订单，则刷新列表，然后打印小票
											if ("elm".equals(ordertype)){
												// For an external order the matched row's status
												// becomes "valid", which drops its 接单 action, and a
												// receipt is printed in mode 3. The receipt is built
												// from the response's orderInfo and productInfo, not
												// from the list row.
												orderotheradapter.notifyDataSetChanged();
												
												Bundle bun = new Bundle();
												//需要设置已接单时，订单状态为valid
												orderlist.get(i).put("status", "valid");
												bun.putString("order", DataUtils.getObjectFromMapDataToString(map,"orderNo"));
												bun.putString("balance", "0.00");
												bun.putString("note", DataUtils.getObjectFromMapDataToString(map,"description"));
												bun.putString("seqNum", DataUtils.getObjectFromMapDataToString(map,"daySn"));
												bun.putString("income", DataUtils.getObjectFromMapDataToString(map,"income"));
												bun.putString("phone", DataUtils.getObjectFromMapDataToString(map,"phone"));
												bun.putString("orderStatus", DataUtils.getObjectFromMapDataToString(map,"status"));
												bun.putString("packageFee", DataUtils.getObjectFromMapDataToString(map,"packageFee"));
												bun.putString("hongbao", DataUtils.getObjectFromMapDataToString(map,"hongbao"));
												bun.putString("deliverFee", DataUtils.getObjectFromMapDataToString(map,"deliverFee"));
												bun.putString("deliveryPoiAddress", DataUtils.getObjectFromMapDataToString(map,"deliveryPoiAddress"));
												bun.putString("consignee", DataUtils.getObjectFromMapDataToString(map,"consignee"));
												bun.putString("receiverLocation", DataUtils.getObjectFromMapDataToString(map,"receiverLocation"));
												bun.putString("paytype", "饿了么支付");
												bun.putSerializable("list", (Serializable) shoplisttmp);
												MallFragment.sendPrint(getActivity(), bun,3);
											}else{
												// For a local or takeaway order, shipping moves to
												// 4.0. On the next redraw a paid agent row then
												// shows 发货 instead of 接单. The adapter of the current
												// tab is refreshed.
												orderlist.get(i).put("orderShippingStatus", "4.0");
												if (layout_index == LAYOUT_TAB_ORDEROUT){
													orderoutadapter.notifyDataSetChanged();
												}else{
													orderadapter.notifyDataSetChanged();
												}
											}
											break;
										}
									}
									Toast.makeText(getActivity(), "外卖接单完成！", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					}

				};
			}
		
	}
		
		/**
		 * Logbook query button; onClick answers it with a toast only.
		 */
		Button logbook_query;
		/**
		 * Builds the logbook tab. A row tap requests shift details by the row's integer id, so id
		 * 12 is sent as "12". The row map goes along so the dialog can show the summary. The
		 * logbook_left and logbook_right arrows page through logbooklist, and the first load is
		 * page 0.
		 */
		private View getLogbookLayout(){
			
			View Logbookview =layoutInflater.inflate(R.layout.layout_logbook, null);
			
			hs = (HorizontalScrollView) Logbookview.findViewById(R.id.logbook_layout_sv);
			
			ListView logbooklistView = (ListView) Logbookview.findViewById(R.id.logbook_list);
			logbookadapter = new LogbookAdapter();
			logbooklistView.setAdapter(logbookadapter);
			logbooklistView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long rowId) {
					if (position != 0){
						getLogbookDetailsData(DataUtils.getObjectIntFromMapData(logbooklist.get(position-1), "id")+"",logbooklist.get(position-1));
					}
				};
			});
			logbook_query = (Button) Logbookview.findViewById(R.id.logbook_query);
			logbook_query.setOnClickListener(this);
			
			Logbookview.findViewById(R.id.logbook_left).setOnClickListener(this);
			Logbookview.findViewById(R.id.logbook_right).setOnClickListener(this);
			//如果之前存在页，那么销毁
			if (layout_page!=null){
				layout_page.removeAllViews();
				layout_page = null;
			}
			layout_page = (LinearLayout) Logbookview.findViewById(R.id.logbook_layout_page);
			lists = new ArrayList<View>();
			getLogbookData(0);
			return Logbookview;
		}
		
		//查询交班数据明细
		private void getLogbookDetailsData(String integerStr, final Map<String,Object> map) {
			ReqEntity request = new ReqEntity();
			request.setReqType("y_003_14");
			request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
			
			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("joinClassId", integerStr);
			
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					if (LayoutType){
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
						if (result != null && DataUtils.isNotEmpty(result.toString())){
							
							RespEntity response = HttpData.AnalysisData(getActivity(), result);
							if (response != null) {
								
								AppDialog.showLogbookDialog(getActivity(), map,response.getRespParam());
							}
						}else{
							Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			};
		}
		/**
		 * Shift rows for the logbook tab; the field is replaced by each response.
		 */
		List<Map<String,Object>> logbooklist = new ArrayList<Map<String,Object>>();
		/**
		 * Lists shifts with request type y_003_9 for the current employee and store, 20 per page,
		 * starting at the given page number. As in getOtherOrderListData, the strip is built here
		 * only when the previous list was empty; later pages get their strip from setIndex.
		 */
		private void getLogbookData(int index){
			
			ReqEntity request = new ReqEntity();
			request.setReqType("y_003_9");
			request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
			
			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_ID()));
			mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
			mapUser.put("startIndex", index);
			mapUser.put("pageSize", 20);
			
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					if (LayoutType){
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
						if (result != null && DataUtils.isNotEmpty(result.toString())){
							
							RespEntity response = HttpData.AnalysisData(getActivity(), result);
							if (response != null) {
								
								if (logbooklist != null && logbooklist.size() > 0){
									logbooklist = response.getRespParam();
								}else{
									logbooklist = response.getRespParam();
									setPage(0,logbooklist);
								}
								logbookadapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			};
		}
		
		/**
		 * Logbook table, with a header row at position 0 and data row p reading logbooklist[p -
		 * 1]. Every row sets its background, light_gray for the header and list_bg for data, so
		 * recycled rows never keep the wrong colour.
		 */
		private class LogbookAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				int l = 0;
				if (logbooklist != null && logbooklist.size() > 0){
					l = logbooklist.size();
				}
				return l + 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				LogbookHolder holder = null;
				if (convertView != null){
					holder = (LogbookHolder) convertView.getTag();
				}
				else{
					holder = new LogbookHolder();
					convertView = layoutInflater.inflate(R.layout.item_logbook, null);
					holder.id = (TextView) convertView.findViewById(R.id.item_loglook_id);
					holder.starttime = (TextView) convertView.findViewById(R.id.item_loglook_starttime);
					holder.endtime = (TextView) convertView.findViewById(R.id.item_loglook_endtime);
					holder.name = (TextView) convertView.findViewById(R.id.item_loglook_name);
					holder.balance = (TextView) convertView.findViewById(R.id.item_loglook_balance);
					holder.cash = (TextView) convertView.findViewById(R.id.item_loglook_cash);
					holder.Reserve_gold = (TextView) convertView.findViewById(R.id.item_loglook_reserve_gold);
					convertView.setTag(holder);
				}
				
				if (position == 0){
					holder.id.setText("id");
					holder.starttime.setText("上班时间");
					holder.endtime.setText("交班时间");
					holder.name.setText("员工姓名");
					holder.balance.setText("当班前余额");
					holder.cash.setText("上交现金");
					holder.Reserve_gold.setText("备用金");
					convertView.setBackgroundColor(getResources().getColor(R.color.light_gray));
				}else{
					convertView.setBackgroundColor(getResources().getColor(R.color.list_bg));
					Map<String, Object> map = logbooklist.get(position-1);
					holder.starttime.setText(DataUtils.getObjectFromMapDataToString(map,"startWorkTime"));
					holder.id.setText(DataUtils.getObjectIntFromMapData(map,"id")+"");
					holder.endtime.setText(DataUtils.getObjectFromMapDataToString(map,"endWorkTime"));
					holder.name.setText(DataUtils.getObjectFromMapDataToString(map,"employeeName"));
					holder.balance.setText(DataUtils.getObjectFromMapDataToString(map,"workBeforMoney"));
					holder.cash.setText(DataUtils.getObjectFromMapDataToString(map,"paidMoney"));
					holder.Reserve_gold.setText(DataUtils.getObjectFromMapDataToString(map,"workStandbyMoney"));
				}
				return convertView;
			}
		}
		private class LogbookHolder{
			TextView id;
			TextView starttime;
			TextView endtime;
			TextView name;
			TextView balance;
			TextView cash;
			TextView Reserve_gold;
		}
		
		
		/**
		 * Each adapter exists only after its tab has been built. Callers notify them by
		 * layout_index or from inside their own tab's callbacks.
		 */
		OrderAdapter orderadapter ;;
		OrderOutAdapter orderoutadapter;
		OrderOtherAdapter orderotheradapter;
		TextView order_out_ordernumber;
		TextView order_out_allorder ;
		TextView order_out_payorder;
		TextView order_out_nopayorder;
		TextView order_out_quitingmoney;
		TextView order_out_quitmoney;
		
		//外卖订单
		private class OrderOutAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				int l = 0;
				if (orderlist != null && orderlist.size() > 0){
					l = orderlist.size();
				}
				return l + 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				OrderHolder holder = null;
				if (convertView != null){
					holder = (OrderHolder) convertView.getTag();
				}
				else{
					holder = new OrderHolder();
					convertView = layoutInflater.inflate(R.layout.item_order_out, null);
					holder.id = (TextView) convertView.findViewById(R.id.item_order_out_id);
					holder.order = (TextView) convertView.findViewById(R.id.item_order_out_no);
					holder.state = (TextView) convertView.findViewById(R.id.item_order_out_state);
					holder.sendgoods = (TextView) convertView.findViewById(R.id.item_order_out_send_goods);
					holder.money = (TextView) convertView.findViewById(R.id.item_order_out_money);
					holder.time = (TextView) convertView.findViewById(R.id.item_order_out_time);
					holder.paytype = (TextView) convertView.findViewById(R.id.item_order_out_paytype);
					holder.memarks = (TextView) convertView.findViewById(R.id.item_order_out_memarks);
					holder.operate = (TextView) convertView.findViewById(R.id.item_order_out_operate);
					holder.operatecash = (TextView) convertView.findViewById(R.id.item_order_out_operatecash);
					holder.paystate = (TextView) convertView.findViewById(R.id.item_pay_out_state);
					holder.item_order_out_address = (TextView) convertView.findViewById(R.id.item_order_out_address);
					
					convertView.setTag(holder);
				}
				
				if (position == 0){
					holder.id.setText("序列号");
					holder.order.setText("订单号");
					holder.state.setText("订单状态");
					holder.money.setText("订单金额");
					holder.time.setText("订单时间");
					holder.paytype.setText("支付方式");
					holder.sendgoods.setText("发货状态");
					holder.paystate.setText("支付状态");
					holder.memarks.setText("备注");
					holder.operate.setText("操作");
					holder.operate.setTag("");
					holder.operatecash.setTag("");
					holder.item_order_out_address.setText("配送信息");
				}else{
					Map<String, Object> map = orderlist.get(position-1);
					holder.id.setText(DataUtils.getObjectFromMapDataToString(map,"seqNum"));
					holder.order.setText(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
					holder.money.setText(DataUtils.getObjectFromMapDataToString(map,"orderPricePayable"));
					holder.time.setText(DataUtils.getObjectFromMapDataToString(map,"orderConfirmTime"));
					// With a seat number the column reads address, two spaces, seat plus 机, a
					// space, then name, so address A, seat 12 and name B give "A  12机 B". Without
					// a seat it reads "A  B".
					if (DataUtils.getObjectFromMapDataToString(map,"seatNum").length() > 0){
						holder.item_order_out_address.setText(DataUtils.getObjectFromMapDataToString(map,"receiverAddress")+"  "+DataUtils.getObjectFromMapDataToString(map,"seatNum")+"机 "+DataUtils.getObjectFromMapDataToString(map,"receiverName"));
					}else{
						holder.item_order_out_address.setText(DataUtils.getObjectFromMapDataToString(map,"receiverAddress")+"  "+DataUtils.getObjectFromMapDataToString(map,"receiverName"));
					}
					// The state cell's tag is the row's index into orderlist. Its click handler
					// parses it, so tapping any data row's state opens the shipping dialog.
					holder.state.setTag(position-1);
					//订单状态
					if ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderStatus"))){
						holder.state.setText("已完成");
					}else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderStatus"))){
						holder.state.setText("已撤单");
					}else{
						holder.state.setText("已下单");
					}
					//支付状态
					if ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))){
						holder.paystate.setText("已支付");
					}else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))){
						holder.paystate.setText("已退款");
					}else{
						holder.paystate.setText("未支付");
					}
					
					//配送状态
					if ("1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))){
						holder.sendgoods.setText("未发货");
					}else if ("4.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))){
						holder.sendgoods.setText("已接单");
					}else{
						holder.sendgoods.setText("已发货");
					}
					
					String typename = DataUtils.getPayTypeName(DataUtils.getObjectFromMapDataToString(map,"payType"));
					holder.paytype.setText(typename);
					holder.memarks.setText("");
					
					holder.order.setTag(position-1);
					//出外卖操作
					if (("1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) 
							|| "1".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) )
							&& "1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))) ){
						holder.operate.setText("接单");
						holder.operate.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operate.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.VISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}else if (("1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) 
							|| "1".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder")) )
							&& "4.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& ("2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))) ){
						holder.operate.setText("发货");
						// For 发货 the tag is the zero-based index into orderlist (position minus the
						// header row), which the click handler reads back with Integer.parseInt.
						// Rows offering 接单 keep the order number in the tag instead.
						holder.operate.setTag(position-1);
						holder.operate.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.VISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}else if ("cash_on_delivery".equals(DataUtils.getObjectFromMapDataToString(map,"payType"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& "1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& !"1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder"))
							){
						//货到付款且未发货的订单可发货
						holder.operate.setText("发货");
						holder.operate.setTag(position-1);
						holder.operate.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.VISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}else if ("cash_on_delivery".equals(DataUtils.getObjectFromMapDataToString(map,"payType"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& !"2.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderPaymentStatus"))
							&& !"1.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderShippingStatus"))
							&& !"1.0".equals(DataUtils.getObjectFromMapDataToString(map,"isAgentOrder"))
							){
						holder.operatecash.setText("");
						holder.operate.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operatecash.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operatecash.setTextColor(getResources().getColor(R.color.red));
						holder.operate.setVisibility(View.GONE);
						holder.operatecash.setVisibility(View.VISIBLE);
					}else{
						holder.operate.setVisibility(View.INVISIBLE);
						holder.operatecash.setVisibility(View.GONE);
					}
					
					int colorrgb;
					if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map,"orderStatus"))){
						colorrgb = getResources().getColor(R.color.red);
					}else{
						colorrgb = getResources().getColor(R.color.black);
					}
					holder.id.setTextColor(colorrgb);
					holder.order.setTextColor(colorrgb);
					holder.state.setTextColor(colorrgb);
					holder.money.setTextColor(colorrgb);
					holder.time.setTextColor(colorrgb);
					holder.paytype.setTextColor(colorrgb);
					holder.memarks.setTextColor(colorrgb);
					holder.sendgoods.setTextColor(colorrgb);
					holder.paystate.setTextColor(colorrgb);
				}
				//操作详情
				holder.operate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag().toString().length() > 0){
							if ("接单".equals(((TextView)v).getText())){
								sendOrderReceiveData(v.getTag().toString(),"");
							}else if ("发货".equals(((TextView)v).getText())){
								Map<String, Object> sendgoodsmap = new HashMap<String, Object>();
								orderlistindex = Integer.parseInt(v.getTag().toString());
								sendgoodsmap.put("ordernumber", DataUtils.getObjectFromMapDataToString(orderlist.get(Integer.parseInt(v.getTag().toString())),"orderNo"));
								sendgoodsmap.put("dismode", DataUtils.getObjectIntFromMapData(orderlist.get(Integer.parseInt(v.getTag().toString())),"distributionMode")+"");
								AppDialog.showOrderSendGoodsDialog(getActivity(),sendgoodsmap,new OnClickListener() {
									
									@Override
									public void onClick(View dialogView) {
										switch (dialogView.getId()) {
											case R.id.orderdialog_sendgoodsreturn:
												Map<String, Object> sendgoodsmaptmp = new HashMap<String, Object>();
												sendgoodsmaptmp =(Map<String, Object>) dialogView.getTag();
												sendOrderGoods(sendgoodsmaptmp.get("ordernumber").toString(),sendgoodsmaptmp.get("dismode").toString(),1);
												break;
		
										default:
											break;
										}
									}
								});
							}
						}
					}
				});
				// The same shipping flow, started from the state cell. The null check covers a
				// view whose state tag was never set.
				holder.state.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null && v.getTag().toString().length() > 0){
							Map<String, Object> sendgoodsmap = new HashMap<String, Object>();
							orderlistindex = Integer.parseInt(v.getTag().toString());
							sendgoodsmap.put("ordernumber", DataUtils.getObjectFromMapDataToString(orderlist.get(Integer.parseInt(v.getTag().toString())),"orderNo"));
							sendgoodsmap.put("dismode", DataUtils.getObjectIntFromMapData(orderlist.get(Integer.parseInt(v.getTag().toString())),"distributionMode")+"");
							AppDialog.showOrderSendGoodsDialog(getActivity(),sendgoodsmap,new OnClickListener() {
								
								@Override
								public void onClick(View dialogView) {
									switch (dialogView.getId()) {
										case R.id.orderdialog_sendgoodsreturn:
											Map<String, Object> sendgoodsmaptmp = new HashMap<String, Object>();
											sendgoodsmaptmp =(Map<String, Object>) dialogView.getTag();
											sendOrderGoods(sendgoodsmaptmp.get("ordernumber").toString(),sendgoodsmaptmp.get("dismode").toString(),1);
											break;
	
									default:
										break;
									}
								}
							});
						}
					}
				});
				
				return convertView;
			}
		}
		/**
		 * Row chosen by the latest tap in any order tab, minus the header. myhandler reads it when
		 * it handles the detail message.
		 */
		private int detailindex = 0;
		private class OrderOutHolder{
			TextView id;
			TextView order;
			TextView state;
			TextView sendgoods;
			TextView money;
			TextView time;
			TextView paytype;
			TextView memarks;
			TextView operate;
			TextView operatecash;
			TextView paystate;
		}
		
		/**
		 * External-platform table. Rows are keyed by string status values, and a status with no
		 * case is shown as it arrives. Only unprocessed rows get a tagged red 接单 label. Other rows
		 * clear the label and tag, so a recycled view does not keep an old action.
		 */
		private class OrderOtherAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				int l = 0;
				if (orderlist != null && orderlist.size() > 0){
					l = orderlist.size();
				}
				return l + 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				OrderOtherHolder holder = null;
				if (convertView != null){
					holder = (OrderOtherHolder) convertView.getTag();
				}
				else{
					holder = new OrderOtherHolder();
					convertView = layoutInflater.inflate(R.layout.item_otherorder, null);
					
					holder.status = (TextView) convertView.findViewById(R.id.item_order_status);
					holder.consignee = (TextView) convertView.findViewById(R.id.item_order_consignee);
					holder.orderNo = (TextView) convertView.findViewById(R.id.item_order_orderNo);
					holder.address = (TextView) convertView.findViewById(R.id.item_pay_address);
					holder.deliveryPoiAddress = (TextView) convertView.findViewById(R.id.item_order_send_deliveryPoiAddress);
					holder.deliverFee = (TextView) convertView.findViewById(R.id.item_order_deliverFee);
					holder.activeAt = (TextView) convertView.findViewById(R.id.item_order_activeAt);
					holder.deliverTime = (TextView) convertView.findViewById(R.id.item_order_deliverTime);
					holder.totalPrice = (TextView) convertView.findViewById(R.id.item_order_totalPrice);
					holder.operate = (TextView) convertView.findViewById(R.id.item_otherorder_operate);
					
					holder.description = (TextView) convertView.findViewById(R.id.item_order_description);
					holder.daySn = (TextView) convertView.findViewById(R.id.item_order_daySn);
					holder.phone = (TextView) convertView.findViewById(R.id.item_order_phone);
					convertView.setTag(holder);
				}
				
				if (position == 0){
					holder.status.setText("状态");
					holder.consignee.setText("收货人");
					holder.orderNo.setText("订单号");
					holder.address.setText("送餐地址");
					holder.deliveryPoiAddress.setText("详情地址");
					holder.deliverFee.setText("配送费");
					holder.activeAt.setText("支付时间");
					holder.deliverTime.setText("预计送达时间");
					holder.totalPrice.setText("订单总价");
					holder.description.setText("备注");
					holder.daySn.setText("流水");
					holder.phone.setText("联系电话");
					
					holder.operate.setText("操作");
					holder.operate.setTextColor(getResources().getColor(R.color.black));
					holder.operate.setTag("");
				}else if (orderlist != null){
					Map<String, Object> map = orderlist.get(position-1);
					//status
					//unprocessed(未处理订单);
					//pending(未生效订单);
					//valid(已处理的有效订单);
					//invalid(无效订单);
					//settled(已完成订单);
					//refunding(退单处理中)
					if ("pending".equals(DataUtils.getObjectFromMapDataToString(map, "status"))){
						holder.status.setText("未生效订单");
					}else if ("unprocessed".equals(DataUtils.getObjectFromMapDataToString(map, "status"))){
						holder.status.setText("未处理订单");
					}else if ("refunding".equals(DataUtils.getObjectFromMapDataToString(map, "status"))){
						holder.status.setText("退单处理中");
					}else if ("valid".equals(DataUtils.getObjectFromMapDataToString(map, "status"))){
						holder.status.setText("已处理的有效订单");
					}else if ("invalid"	.equals(DataUtils.getObjectFromMapDataToString(map, "status"))){
						holder.status.setText("无效订单");
					}else if ("settled"	.equals(DataUtils.getObjectFromMapDataToString(map, "status"))){
						holder.status.setText("已完成订单");
					}else{
						holder.status.setText(DataUtils.getObjectFromMapDataToString(map,"status"));
					}
					holder.consignee.setText(DataUtils.getObjectFromMapDataToString(map,"consignee"));
					holder.orderNo.setText(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
					holder.address.setText(DataUtils.getObjectFromMapDataToString(map,"address"));
					holder.deliveryPoiAddress.setText(DataUtils.getObjectFromMapDataToString(map,"deliveryPoiAddress"));
					holder.deliverFee.setText(DataUtils.getObjectFromMapDataToString(map,"deliverFee"));
					holder.activeAt.setText(DataUtils.getObjectFromMapDataToString(map,"activeAt"));
					holder.deliverTime.setText(DataUtils.getObjectFromMapDataToString(map,"deliverTime"));
					holder.totalPrice.setText(DataUtils.getObjectFromMapDataToString(map,"totalPrice"));
					holder.description.setText(DataUtils.getObjectFromMapDataToString(map,"description"));
					holder.daySn.setText(DataUtils.getObjectFromMapDataToString(map,"daySn"));
					holder.phone.setText(DataUtils.getObjectFromMapDataToString(map,"phone"));
					//订单确认
					if ("unprocessed".equals(DataUtils.getObjectFromMapDataToString(map, "status"))){
						holder.operate.setTag(DataUtils.getObjectFromMapDataToString(map,"orderNo"));
						holder.operate.setText("接单");
						holder.operate.setTextColor(getResources().getColor(R.color.red));
					}else{
						holder.operate.setText("");
						holder.operate.setTag("");
						holder.operate.setTextColor(getResources().getColor(R.color.black));
					}
				}
				//操作详情
				holder.operate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A non-empty tag is an order number. It is accepted with the "elm" flag,
						// which takes the status-update and print branch of sendOrderReceiveData.
						if (v.getTag().toString().length() > 0){
							sendOrderReceiveData(v.getTag().toString(),"elm");
						}
					}
				});
				
				return convertView;
			}
		}
		
		private class OrderOtherHolder{
			TextView deliveryPoiAddress;
			TextView status;
			TextView consignee;
			TextView orderNo;
			TextView address;
			TextView deliverFee;
			TextView activeAt;
			TextView deliverTime;
			TextView totalPrice;
			TextView operate;
			TextView daySn;
			TextView description;
			TextView phone;
		}
		
		/**
		 * Local-tab search field and filter chips, looked up again each time getOrderLayout runs.
		 */
		TextView order_ordernumber;
		
		TextView order_allorder ;
		TextView order_payorder;
		TextView order_nopayorder;
		TextView order_quitingmoney;
		TextView order_quitmoney;
		TextView order_cancel;
		
		/**
		 * Last chosen filter codes. setLayout does not reset them, so returning to a tab restores
		 * its filter. The local tab starts on code 2 and the takeaway tab on 0.
		 */
		private int localorderpaystates = 2;//本地订单支付状态
		private int outorderpaystates = 0;//外卖订单支付状态
		
		/**
		 * Sales tab query button and data. salselist is replaced by each y_003_10 response.
		 */
		Button but_query;
		List<Map<String, Object>> salselist = new ArrayList<Map<String, Object>>();
		SalesAdapter salesadapter;
		
		/**
		 * Builds the sales tab, sets its adapter, wires the query button to the toast in onClick
		 * and loads the statistics. Failures are logged with a fixed prefix, and the view is
		 * returned regardless.
		 */
		private View getSalesLayout(){
			View Salesview =layoutInflater.inflate(R.layout.layout_sales, null);
			try{
				ListView orderlist = (ListView) Salesview.findViewById(R.id.sales_list);
				
				salesadapter = new SalesAdapter();
				orderlist.setAdapter(salesadapter);
				
				but_query = (Button) Salesview.findViewById(R.id.sales_query);
				but_query.setOnClickListener(this);
				
				getSalesAdapter();
			} catch (Exception e) {
				e.printStackTrace();
				Applications.WriteLocalLog("447="+e.getMessage());
			}
				
			
			return Salesview;
		}

		/**
		 * Requests sales statistics with request type y_003_10 for the current store only. There
		 * is no paging, so no page strip is built. A null parse result leaves the table as it was.
		 */
		private void getSalesAdapter() {
			try{
				
				ReqEntity request = new ReqEntity();
				request.setReqType("y_003_10");
				request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
				
				Map<String, Object> mapUser = request.getReqParam();
				mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
				
				myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
				new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
					@Override
					public void HttpListener(Object result) {
						if (LayoutType){
							myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
							if (result != null && DataUtils.isNotEmpty(result.toString())){
								
								RespEntity response = HttpData.AnalysisData(getActivity(), result);
								if (response != null) {
									
									salselist = response.getRespParam();
									salesadapter.notifyDataSetChanged();
								}
							}else{
								Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					}

				};
			}catch(Exception e){
				e.printStackTrace();
				Applications.WriteLocalLog("446="+e.getMessage());
			}
		}
		
		/**
		 * Sales table, with a header at position 0 and data row p reading salselist[p - 1]. Sale
		 * and gift counts are read as integers and shown as text.
		 */
		private class SalesAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				int l = 0;
				if (salselist != null && salselist.size() > 0){
					l = salselist.size();
				}
				return l + 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				SalesHolder holder = null;
				if (convertView != null){
					holder = (SalesHolder) convertView.getTag();
				}
				else{
					holder = new SalesHolder();
					convertView = layoutInflater.inflate(R.layout.item_sales, null);
					holder.no = (TextView) convertView.findViewById(R.id.item_sales_no);
					holder.name = (TextView) convertView.findViewById(R.id.item_sales_name);
					holder.paynumber = (TextView) convertView.findViewById(R.id.item_sales_paynumber);
					holder.givenumber = (TextView) convertView.findViewById(R.id.item_sales_givenumber);
					holder.unitprice = (TextView) convertView.findViewById(R.id.item_sales_price);
					holder.money = (TextView) convertView.findViewById(R.id.item_sales_money);
					holder.scale = (TextView) convertView.findViewById(R.id.item_sales_proportion);
					holder.profit = (TextView) convertView.findViewById(R.id.item_sales_profit);
					
					convertView.setTag(holder);
				}
				
				if (position == 0){
					holder.no.setText("商品编号");
					holder.name.setText("商品名称");
					holder.paynumber.setText("销售数量");
					holder.givenumber.setText("赠送数量");
					holder.unitprice.setText("平均单价");
					holder.money.setText("收入金额");
					holder.scale.setText("销售比例");
					holder.profit.setText("毛利润");
					convertView.setBackgroundColor(getResources().getColor(R.color.light_gray));
				}else{
					convertView.setBackgroundColor(getResources().getColor(R.color.list_bg));
					Map<String, Object> map = salselist.get(position-1);
					holder.no.setText(DataUtils.getObjectFromMapDataToString(map,"productCode"));
					holder.name.setText(DataUtils.getObjectFromMapDataToString(map,"productName"));
					holder.paynumber.setText(DataUtils.getObjectIntFromMapData(map,"saleNum")+"");
					holder.givenumber.setText(DataUtils.getObjectIntFromMapData(map,"giveNum")+"");
					holder.unitprice.setText(DataUtils.getObjectFromMapDataToString(map,"averagePrice"));
					holder.money.setText(DataUtils.getObjectFromMapDataToString(map,"totalPrice"));
					holder.scale.setText(DataUtils.getObjectFromMapDataToString(map,"saleRate"));
					holder.profit.setText(DataUtils.getObjectFromMapDataToString(map,"profit"));
				}
				return convertView;
			}
		}
		private class SalesHolder{
			TextView no;
			TextView name;
			TextView paynumber;
			TextView givenumber;
			TextView unitprice;
			TextView money;
			TextView scale;
			TextView profit;
		}
		
		/**
		 * Handles clicks only when AppUtils.filter() returns false. Tab ids set layout_index and
		 * rebuild through setLayout. Chip ids store a filter code and reload page 0. Arrow ids
		 * move one page within 0 to count - 1: with count 3 and pageindex 2, the right arrow is
		 * ignored. Query buttons only show a toast.
		 */
		@Override
		public void onClick(View v) {
			if(AppUtils.filter() == false){
				switch (v.getId()) {
				case R.id.order_sales:
					layout_index = LAYOUT_TAB_SALES;
					setLayout();
					break;
				case R.id.order_sales_detail:
					layout_index = LAYOUT_TAB_ORDEROFALL_DETAIL;
					setLayout();
					break;
				case R.id.order_logbook:
					layout_index = LAYOUT_TAB_LOGBOOK;
					setLayout();
					break;
				case R.id.order_order:
					layout_index = LAYOUT_TAB_ORDER;
					setLayout();
					break;
				case R.id.order_orderout:
					layout_index = LAYOUT_TAB_ORDEROUT;
					setLayout();
					break;
				case R.id.order_orderofall:
					layout_index = LAYOUT_TAB_ORDEROFALL;
					setLayout();
					break;
				case R.id.sales_query:
					Toast.makeText(getActivity(),"此功能暂未开放，敬请期待！",Toast.LENGTH_SHORT).show();
					break;
				case R.id.logbook_query:
					Toast.makeText(getActivity(),"此功能暂未开放，敬请期待！",Toast.LENGTH_SHORT).show();
					break;
				case R.id.logbook_left:
					if (pageindex>0){
						setIndex(pageindex-1,logbooklist);
					}
					break;
				case R.id.logbook_right:
					if (pageindex<count-1){
						setIndex(pageindex + 1,logbooklist);
					}
					break; 
					//全部
				case R.id.order_allorder:
					localorderpaystates = 0;
					setOrderState(localorderpaystates,0);
					break;
					//已支付
				case R.id.order_payorder:
					localorderpaystates = 2;
					setOrderState(localorderpaystates,0);
					break;
					//未支付
				case R.id.order_nopayorder:
					localorderpaystates = 1;
					setOrderState(localorderpaystates,0);
					break;
					//退款申请中
				case R.id.order_quitingmoney:
					localorderpaystates = 3;
					setOrderState(localorderpaystates,0);
					break;
					//已退款
				case R.id.order_quitmoney:
					localorderpaystates = 4;
					setOrderState(localorderpaystates,0);
					break;
					//全部作废
				case R.id.order_cancel:
					localorderpaystates = 5;
					setOrderState(localorderpaystates,0);
					break;
				case R.id.order_query:
					Toast.makeText(getActivity(),"此功能暂未开放，敬请期待！",Toast.LENGTH_SHORT).show();
					break;
				// order_left is shared by the local and external tabs. setIndex chooses the
				// request by layout_index, so the same case serves both.
				case R.id.order_left:
					if (pageindex>0){
						setIndex(pageindex-1,orderlist);
					}
					break;
				case R.id.order_right:
					if (pageindex<count-1){
						setIndex(pageindex + 1,orderlist);
					}
					break; 
				case R.id.orderofall_right:
					if (pageindex<count-1){
						setIndex(pageindex + 1,orderlist);
					}
					break; 
					//全部
				case R.id.order_out_allorder:
					outorderpaystates = 0;
					setOrderOutState(outorderpaystates,0);
					break;
					//已支付
				case R.id.order_out_payorder:
					outorderpaystates = 2;
					setOrderOutState(outorderpaystates,0);
					break;
					//未支付
				case R.id.order_out_nopayorder:
					outorderpaystates = 1;
					setOrderOutState(outorderpaystates,0);
					break;
					//退款申请中
				case R.id.order_out_quitingmoney:
					outorderpaystates = 3;
					setOrderOutState(outorderpaystates,0);
					break;
					//已退款
				case R.id.order_out_quitmoney:
					outorderpaystates = 4;
					setOrderOutState(outorderpaystates,0);
					break;
					
				case R.id.order_layout_left:
					if (pageindex>0){
						setIndex(pageindex-1,orderlist);
					}
					break;
				case R.id.order_layout_right:
					if (pageindex<count-1){
						setIndex(pageindex + 1,orderlist);
					}
					break; 
				default:
					break;
				}
			}
		}

		/**
		 * orderlistindex stays -1 until a row is picked for shipping in the takeaway tab; sendOrderGoods
		 * checks it against the list size before using it.
		 */
		int orderlistindex = -1;
		//发货
		private void sendOrderGoods(String orderNo, String ordersendmode,int istype){
			
			ReqEntity request = new ReqEntity();
			request.setReqType("y_003_18");
			request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
			
			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("orderNumber", orderNo);
			mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_ID()));
			mapUser.put("distributionMode", ordersendmode);
			
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					if (LayoutType){
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
						if (result != null && DataUtils.isNotEmpty(result.toString())){
							
							RespEntity response = HttpData.AnalysisData(getActivity(), result);
							if (response != null) {
								// Only the takeaway tab updates a row, and only while
								// orderlistindex is inside orderlist. The row's shipping status
								// becomes 3.0, which matches neither 1.0 nor 4.0, so a paid agent
								// row loses its action on redraw.
								if (layout_index ==LAYOUT_TAB_ORDEROUT){
									if (orderlistindex >= 0 && orderlist.size() > orderlistindex){
										orderlist.get(orderlistindex).put("orderShippingStatus", "3.0");
										orderoutadapter.notifyDataSetChanged();
									}
								}
								Toast.makeText(getActivity(), "确认发货完成!", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			};
		}
		//是否前台
		boolean LayoutType = false;
		@Override
		public void onStart() {
			LayoutType = true;
			super.onStart();
		}
		@Override
		public void onDestroy() {
			LayoutType = false;
            super.onDestroy();
        }
	
}
