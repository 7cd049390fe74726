/*
 * Pays for the current shopping cart with a member card through two chained server calls. Confirm
 * first sends the cart as a new order (y_003_1) with the card number and note. The order number in
 * that reply goes to sendMemberPayHttp, which pays it (y_004_3) with the card number and password.
 * On payment success it prints through MallFragment.sendPrint, clears the shared
 * MallFragment.shopCartlist and closes; myhandler shows a LoadingDialog before each request and
 * closes it first in each callback.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberPayDialog extends Dialog implements View.OnClickListener {
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;

	Context con;
	EditText password;
	Button but_break,but_confrim;
	private LoadingDialog loadingDialog;

	/**
	 * Cart rows from the caller; the constructor replaces this initial empty list with the list it
	 * is given.
	 */
	List<Map<String,Object>> orderlist=new ArrayList<Map<String,Object>>();
    String note;
    EditText cardNo;
	/**
	 * note is later sent as the order's ordernote field, and context is kept in con for toasts,
	 * AppUserInfo and the loading dialog.
	 */
	public MemberPayDialog(Context context,List<Map<String,Object>> list_order,String note,View.OnClickListener listener) {
		super(context, R.style.dialog);
		orderlist=list_order;
		con=context;
		this.note=note;
		this.listener=listener;

	}
	View.OnClickListener listener;

	/**
	 * Messages run on the looper of the thread that built the dialog. SHOW creates a LoadingDialog
	 * only when none is showing, and CLOSE destroys it and nulls the field.
	 */
	protected Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:
				if (loadingDialog == null || !loadingDialog.isShowing()) {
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
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_memberpay);
		initView();
		
	
	}
	private void initView() {
		 but_break=(Button)findViewById(R.id.dialog_memberpay_brack);
		 but_confrim=(Button)findViewById(R.id.dialog_memberpay_confrim);
		 but_break.setOnClickListener(this);
		 but_confrim.setOnClickListener(this);
		 cardNo=(EditText)findViewById(R.id.dialog_memberpay_account);
		 password=(EditText)findViewById(R.id.dialog_memberpay_password);

	}
	public void onClick(View v) {
		// The switch runs only when AppUtils.filter() returns false.
		if(!AppUtils.filter())
		switch (v.getId()) {
		case R.id.dialog_memberpay_brack:
			cancel();
			break;
		case R.id.dialog_memberpay_confrim:
			// Only the card number is checked here; the password field may be empty and is still
			// sent in the pay request.
			if(DataUtils.isNotEmpty(cardNo.getText().toString())) {
                sendCheckoutFromHttp();
			}
			else
			{
				Toast.makeText(con, "请输入会员卡号！",Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		
		}
		
	}
	/**
	 * Creates the order: it adds store, employee, trimmed card number and note to the request,
	 * reshapes each cart row's material and gift data, then serializes the rows as the product
	 * parameter.
	 */
	private void sendCheckoutFromHttp() {
		ReqEntity request=new ReqEntity();
		request.setReqType("y_003_1");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String,Object> mapUser=request.getReqParam();
		mapUser.put("storeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
		mapUser.put("employeeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_ID()));
		mapUser.put("carnumber",cardNo.getText().toString().trim());
		mapUser.put("ordernote",note);
		List<Map<String,Object>> listtmp=new ArrayList<Map<String,Object>>();
		// Rows come from MallFragment.GetLimitshopingcartlist and are modified in place below
		// before serialization; the list created just above is discarded.
		listtmp=MallFragment.GetLimitshopingcartlist(orderlist);
		for (int jj = 0; jj < listtmp.size(); jj++) {
			Map<String,Object> maptmp=new HashMap<String,Object>();
			maptmp=listtmp.get(jj);
			// A row without materialList but with moreMaterial gets that value copied under
			// materialList; a row that already has materialList is left as it is.
			if (!maptmp.containsKey("materialList")) {
				if(maptmp.containsKey("moreMaterial")){
					maptmp.put("materialList", DataUtils.getObjectStringMapData(maptmp, "moreMaterial"));
				}
			}
			if (maptmp.containsKey("giveShopList")) {
				List<Map<String, Object>> giveShopListlisttmp=new ArrayList<Map<String,Object>>();
				String activityId="";
				giveShopListlisttmp=(List<Map<String, Object>>) DataUtils.getObjectMapData(maptmp, "giveShopList");
				// Gift entries are processed only when DataUtils.GetObjectCanData accepts the
				// list; otherwise the row gets no coupon keys at all.
				if(DataUtils.GetObjectCanData(giveShopListlisttmp)){
					List<Map<String,Object>> couponProductList = new ArrayList<Map<String,Object>>();
					Map<String,Object> couponProductMap = new HashMap<String,Object>();
					// giveType 1 appends a product to couponProductList, 2 only sets the activity
					// id, and 3 overwrites the single couponProductMap. For entries [type 1 with
					// activity A, type 3 with activity B], couponActivityId ends up B, the list
					// holds one product and the map holds the type-3 product.
					for (int i = 0; i < giveShopListlisttmp.size(); i++) {
						String givetype = DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveType");
						if ("1".equals(givetype)) {
							Map<String,Object> couponProductListMap = new HashMap<String,Object>();
							activityId=DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "activityId");
							couponProductListMap.put("id", DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "giveproductId"));
							couponProductListMap.put("price", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductPrice"));
							couponProductListMap.put("count", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductNumber"));
							couponProductList.add(couponProductListMap);
						} else if ("2".equals(givetype)) {
							activityId = DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "activityId") + "";
						} else if ("3".equals(givetype)) {
							activityId = DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "activityId") + "";
							couponProductMap.put("id", DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "giveproductId"));
							couponProductMap.put("name", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductName"));
							couponProductMap.put("standardId", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "ids"));
							couponProductMap.put("price", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductPrice"));
							couponProductMap.put("count", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductNumber"));
						}

					}
					// If no entry had type 1, 2 or 3, these keys are still written as an empty id,
					// an empty map and an empty list.
					maptmp.put("couponActivityId", activityId);
					maptmp.put("couponProductMap", couponProductMap);
					maptmp.put("couponProductList", couponProductList);
				}

			}


		}
		// The whole modified row list is sent as one JSON string produced by DataUtils.getGson.
		mapUser.put("product", DataUtils.getGson(listtmp));
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				// When MallFragment.LayoutType is false, the reply is ignored after the loader
				// closes, so no payment request follows.
				if(MallFragment.LayoutType==false){
					Toast.makeText(con, "主窗口没有打开",Toast.LENGTH_SHORT).show();
				}else{
					if(result!=null && DataUtils.isNotEmpty(result.toString())){
						RespEntity response=HttpData.AnalysisData(con, result);
						if(response!=null){
							List<Map<String,Object>> orderlistfromserver=response.getRespParam();
							if(orderlistfromserver!=null){
								// The order number is read from the first response row only and
								// then paid.
								String shopordernumber=DataUtils.getObjectFromMapDataToString(orderlistfromserver.get(0), "orderNo");
								sendMemberPayHttp(shopordernumber);
							}else{
								// A parsed reply without rows closes the dialog without paying; a
								// null parsed reply leaves it open with no toast.
								MemberPayDialog.this.dismiss();
							}
						}
					}else{
						Toast.makeText(con, "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

	}
	/**
	 * Pays the given order with the card number as typed (not trimmed) and the password field.
	 */
	private void sendMemberPayHttp(final String ordernum) {
		ReqEntity request=new ReqEntity();
		request.setReqType("y_004_3");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String,Object> mapUser=request.getReqParam();
		mapUser.put("orderNo",ordernum);
		mapUser.put("memberNumber",cardNo.getText().toString());
		mapUser.put("pwd",password.getText().toString());
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if(result!=null && DataUtils.isNotEmpty(result.toString())){
					RespEntity response=HttpData.AnalysisData(con, result);
					if(response!=null){
						// DataUtils.getBunFromRespEntity turns the reply into the print Bundle. If
						// it returns null, nothing further happens and the dialog stays open.
						Bundle bun=DataUtils.getBunFromRespEntity(response,false);
						if(bun!=null){
							MallFragment.sendPrint(con,bun,1);
							Toast.makeText(con, "会员支付订单成功！",Toast.LENGTH_LONG).show();
							// The shared cart is cleared only here, after a reply has produced a
							// print bundle; every failure path keeps the cart intact.
							MallFragment.shopCartlist.clear();
							MemberPayDialog.this.cancel();
						}
					}
				}else{
					Toast.makeText(con, "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
				}
			}
		};
	
	}
	
}
