/*
 * A dialog that takes a member card number and password and pays for the cart in two server round
 * trips. The confirm button sends a checkout request built from the cart entries, which first get
 * gift and material fields, and reads an orderNo from the reply. sendMemberPayHttp then sends that
 * order number with the card number and password. Both requests show and close a loading dialog by
 * posting codes to myhandler. A payment reply triggers MallFragment.sendPrint, clears
 * MallFragment.shopCartlist and cancels the dialog.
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

public class EntertainmentMemberPayDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	List<Map<String, Object>> orderlist = new ArrayList<Map<String, Object>>();
	Context con;
	Button but_break;
	View.OnClickListener listener;
	private LoadingDialog loadingDialog;
	EditText cardNo;
	EditText password;
	String note;
	Button but_confrim;
	/**
	 * These message codes are read by myhandler, where the SHOW and CLOSE codes drive the loading
	 * dialog around each request.
	 */
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog, so
	 * messages sent from request callbacks are handled on that thread.
	 */
	protected Handler myhandler = new Handler() {// 处理线程消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:// 网络链接进度条
				// A second SHOW while the loader is visible does nothing, so the checkout and
				// payment steps never stack two loaders.
				if (loadingDialog != null && loadingDialog.isShowing()) {

				} else {
					loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();
				}
				break;
			case HANDLER_DIALOG_CLOSE:
				// The null check makes a repeated CLOSE harmless, and clearing the field lets the
				// next SHOW build a new loader.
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
			case HANDLER_NETWORK_EXCEPTION:// 网络异常
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * note is sent as ordernote in the checkout request, and list_order is the cart passed to
	 * GetLimitshopingcartlist.
	 */
	public EntertainmentMemberPayDialog(Context context,
			List<Map<String, Object>> list_order, String note,
			View.OnClickListener clickListener) {
		super(context, R.style.dialog);
		this.orderlist = list_order;
		this.con = context;
		this.note = note;
		this.listener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must follow setContentView, because findViewById searches the content set here.
		setContentView(R.layout.dialog_entertainmentmemberpay);
		initView();
	}

	/**
	 * init view
	 */
	private void initView() {
		but_break = (Button) findViewById(R.id.dialog_entertainmentmemberpay_brack);
		but_confrim = (Button) findViewById(R.id.dialog_entertainmentmemberpay_confrim);
		but_break.setOnClickListener(this);
		but_confrim.setOnClickListener(this);
		cardNo = (EditText) findViewById(R.id.dialog_entertainmentmemberpay_account);
		password = (EditText) findViewById(R.id.dialog_entertainmentmemberpay_password);
	}

	@Override
	public void onClick(View v) {
		// When AppUtils.filter() returns true, the click is dropped before any button is handled.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_entertainmentmemberpay_brack:
			this.cancel();
			break;
		case R.id.dialog_entertainmentmemberpay_confrim:
			// Only the card number is checked here. The password is read later, in
			// sendMemberPayHttp.
			if (DataUtils.isNotEmpty(cardNo.getText().toString())) {
				sendCheckoutFromHttp();

			} else
				Toast.makeText(con, "请输入户娱会员卡号！", Toast.LENGTH_LONG).show();
			break;
		}
	}

	private void sendCheckoutFromHttp() {
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_1");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo
				.getInstance(con).getUser_StoreId()));
		mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo
				.getInstance(con).getUser_ID()));

		// The card number is trimmed here, while sendMemberPayHttp sends it untrimmed.
		mapUser.put("carnumber", cardNo.getText().toString().trim());
		mapUser.put("ordernote", note);
		List<Map<String, Object>> listtmp = new ArrayList<Map<String, Object>>();
		Map<String, Object> maptmp = new HashMap<String, Object>();
		// The maps in the returned list are changed in place by the loop below, and that list is
		// then serialized as product.
		listtmp = MallFragment.GetLimitshopingcartlist(orderlist);
		for (int jj = 0; jj < listtmp.size(); jj++) {
			maptmp = new HashMap<String, Object>();
			maptmp = listtmp.get(jj);
			// An existing materialList is kept. Only when it is absent and moreMaterial exists is
			// moreMaterial copied in as materialList.
			if (!maptmp.containsKey("materialList")) {// 判断是否有材料
				if (maptmp.containsKey("moreMaterial")) {
					maptmp.put("materialList", DataUtils.getObjectStringMapData(
							maptmp, "moreMaterial"));
				}
			}
			if (maptmp.containsKey("giveShopList")) {
				List<Map<String, Object>> giveShopListlisttmp = new ArrayList<Map<String, Object>>();

				giveShopListlisttmp = (List<Map<String, Object>>) DataUtils.getObjectMapData(
						maptmp, "giveShopList");

				// activityId keeps the value from the last gift entry of type 1, 2 or 3. For
				// example, with entries of type 1 and then type 3, the type-3 activityId is sent.
				// Type 1 reads it as a string, while types 2 and 3 read it as an int turned into a
				// string.
				String activityId = "";
				if (DataUtils.GetObjectCanData(giveShopListlisttmp)) {

					// couponProductList gets one map per type-1 entry. couponProductMap is a
					// single map, so a later type-3 entry overwrites the fields of an earlier one.
					List<Map<String, Object>> couponProductList = new ArrayList<Map<String, Object>>();
					Map<String, Object> couponProductMap = new HashMap<String, Object>();
					for (int i = 0; i < giveShopListlisttmp.size(); i++) {
						String givetype = DataUtils.getObjectFromMapDataToString(
								giveShopListlisttmp.get(i), "giveType");
						if ("1".equals(givetype)) {
							Map<String, Object> couponProductListMap = new HashMap<String, Object>();
							activityId = DataUtils.getObjectFromMapDataToString(
									giveShopListlisttmp.get(i),
									"activityId");
							couponProductListMap
									.put("id",
											DataUtils.getObjectIntFromMapData(
													giveShopListlisttmp.get(i),
													"giveproductId"));
							couponProductListMap
									.put("price",
											DataUtils.getObjectFromMapDataToString(
													giveShopListlisttmp.get(i),
													"giveproductPrice"));
							couponProductListMap
									.put("count",
											DataUtils.getObjectFromMapDataToString(
													giveShopListlisttmp.get(i),
													"giveproductNumber"));
							couponProductList.add(couponProductListMap);
						} else if ("2".equals(givetype)) {
							activityId = DataUtils.getObjectIntFromMapData(
									giveShopListlisttmp.get(i),
									"activityId")
									+ "";
						} else if ("3".equals(givetype)) {
							activityId = DataUtils.getObjectIntFromMapData(
									giveShopListlisttmp.get(i),
									"activityId")
									+ "";
							couponProductMap
									.put("id",
											DataUtils.getObjectIntFromMapData(
													giveShopListlisttmp.get(i),
													"giveproductId"));
							couponProductMap
									.put("name",
											DataUtils.getObjectFromMapDataToString(
													giveShopListlisttmp.get(i),
													"giveproductName"));
							couponProductMap
									.put("standardId",
											DataUtils.getObjectFromMapDataToString(
													giveShopListlisttmp.get(i),
													"ids"));
							couponProductMap
									.put("price",
											DataUtils.getObjectFromMapDataToString(
													giveShopListlisttmp.get(i),
													"giveproductPrice"));
							couponProductMap
									.put("count",
											DataUtils.getObjectFromMapDataToString(
													giveShopListlisttmp.get(i),
													"giveproductNumber"));
						}
					}
					// These three keys are written only when GetObjectCanData accepts the gift
					// list. If no entry has type 1 or 3, they hold an empty map and list, and with
					// no type 1, 2 or 3 entry activityId stays empty.
					maptmp.put("couponActivityId", activityId);
					maptmp.put("couponProductMap", couponProductMap);
					maptmp.put("couponProductList", couponProductList);
				}
			}
		}
		mapUser.put("product", DataUtils.getGson(listtmp));

		// The loader is requested before the HttpThread is built, so it covers the whole checkout
		// round trip.
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				// The loader is closed first, whatever the outcome.
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				// When MallFragment.LayoutType is false, the reply is not parsed and payment never
				// starts.
				if (!MallFragment.LayoutType) {
					Toast.makeText(con, "主窗口没有打开",
							Toast.LENGTH_SHORT).show();
				} else {
					if (result != null
							&& DataUtils.isNotEmpty(result.toString())) {
						// When AnalysisData returns null, nothing more happens: no toast is shown
						// and the dialog stays open.
						RespEntity response = HttpData.AnalysisData(con, result);
						if (response != null) {
							List<Map<String, Object>> orderlistfromserver = response
									.getRespParam();
							if (orderlistfromserver != null) {

								// Only the first response map is read, and its orderNo becomes
								// both orderNo and orderNumber in the payment request.
								String shopordernumber = "";

								shopordernumber = DataUtils
										.getObjectFromMapDataToString(
												orderlistfromserver.get(0),
												"orderNo");
								sendMemberPayHttp(shopordernumber);
							} else {

								// A reply without respParam closes the dialog without sending a
								// payment.
								EntertainmentMemberPayDialog.this.dismiss();
							}
						}
					} else {
						Toast.makeText(con, "网络出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		};
	}

	/**
	 * 会员卡支付订单
	 */
	private void sendMemberPayHttp(String ordernum) {
		// This second step runs only with an order number taken from a checkout reply.
		ReqEntity request = new ReqEntity();
		request.setReqType("y_004_5");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("orderNo", ordernum);
		mapUser.put("orderNumber", ordernum);
		mapUser.put("memberNumber", cardNo.getText().toString());
		mapUser.put("pwd", password.getText().toString());

		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con, result);
					if (response != null) {
						// Whether or not a Bundle is built, the same steps follow: print, toast,
						// clear the cart, cancel. The only difference is that sendPrint gets an
						// empty Bundle when bun is null.
						Bundle bun = DataUtils.getBunFromRespEntity(
								response, false);
						if (bun != null) {
							MallFragment.sendPrint(con, bun, 1);
							Toast.makeText(con, "会员支付订单成功！",
									Toast.LENGTH_LONG).show();
							// The shared static cart is cleared only after printing has been
							// started with the response data.
							MallFragment.shopCartlist.clear();
							EntertainmentMemberPayDialog.this.cancel();
						} else {
							Bundle buntofun = new Bundle();
							MallFragment.sendPrint(con, buntofun, 1);
							Toast.makeText(con,
									"会员支付订单成功  ！", Toast.LENGTH_LONG)
									.show();
							MallFragment.shopCartlist.clear();
							EntertainmentMemberPayDialog.this.cancel();
						}
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
