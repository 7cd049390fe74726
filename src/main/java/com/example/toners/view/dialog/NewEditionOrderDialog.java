/*
 * Checkout dialog for a list of cart lines: it shows each line and the payable total and places
 * the order one of three ways. Cash, WX and ZFB send y_003_1 through sendOrder. The member, netbar
 * and hy buttons pass the same order map to the all-member-pay dialog with type 1, 6 or 7. Cash is
 * paid in that request and finished by payend; WX and ZFB open the scan dialog with the returned
 * order number.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.utils.Interface.TextInterface;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结账
 */
public class NewEditionOrderDialog extends Dialog implements View.OnClickListener {
	private Context con;
	private List<Map<String, Object>> list_shop;
	/**
	 * Called with the paid order's bundle after cash, or with an empty bundle when the scan dialog
	 * reports success; it is also handed to the member-pay dialog.
	 */
	private BundleInterface listener;
	/** 应付金额，修改金额后为修改后的 */
	private String money;
	/**
	 * Set once the cashier confirms a modified amount; only then is money sent as
	 * orderPricePayable.
	 */
	private boolean ismodify = false;
	private TextView neworder_total;

	public NewEditionOrderDialog(Context context, List<Map<String, Object>> list_shop, BundleInterface listener) {
		super(context, R.style.dialog);
		this.con = context;
		this.list_shop = list_shop;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_neweditionorder);
		// Back and outside touches don't close it; it closes through the back button, a placed
		// order or the member-pay callback.
		setCancelable(false);
		for (int id : new int[] { R.id.neworder_cash, R.id.neworder_wx, R.id.neworder_zfb, R.id.neworder_member,
				R.id.neworder_netbar, R.id.neworder_hy, R.id.neworder_modify, R.id.neworder_back })
			findViewById(id).setOnClickListener(this);
		((ListView) findViewById(R.id.neworder_list)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return list_shop.size();
			}

			public Object getItem(int position) {
				return list_shop.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View v, ViewGroup parent) {
				if (v == null)
					v = LayoutInflater.from(con).inflate(R.layout.item_neworder, null);
				Map<String, Object> map = list_shop.get(position);
				((TextView) v.findViewById(R.id.item_neworder_name)).setText(DataUtils.getObjectFromMapDataToString(map, "productName")
						+ MallFragment.getShopNameMemo(map, 4));
				((TextView) v.findViewById(R.id.item_neworder_number)).setText("×" + DataUtils.getObjectFromMapDataToString(map, "productNumber"));
				((TextView) v.findViewById(R.id.item_neworder_price)).setText(DataUtils.getDouble(MallFragment.getShopLineMoney(map) + ""));
				return v;
			}
		});
		neworder_total = (TextView) findViewById(R.id.neworder_total);
		// The total uses the same getDouble formatting as each row's price.
		setMoney(DataUtils.getDouble(MallFragment.getShopCartMoney(list_shop) + ""));
	}

	private void setMoney(String money) {
		this.money = money;
		neworder_total.setText("应付：" + money + "元");
	}

	@Override
	public void onClick(View v) {
		// The filter drops a click that comes too soon after the previous one, so a double tap
		// can't place two orders.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.neworder_cash:
			sendOrder("cash");
			break;
		case R.id.neworder_wx:
			sendOrder("WX");
			break;
		case R.id.neworder_zfb:
			sendOrder("ZFB");
			break;
		case R.id.neworder_member:
			memberPay(1);
			break;
		case R.id.neworder_netbar:
			memberPay(6);
			break;
		case R.id.neworder_hy:
			memberPay(7);
			break;
		case R.id.neworder_modify:
			// The confirm button carries the entered amount in its tag; the start value is always
			// the cart sum, not an earlier override.
			AppDialog.showModifyCashDialog(con, "", DataUtils.getDouble(MallFragment.getShopCartMoney(list_shop) + ""), "", 0,
					new View.OnClickListener() {
						public void onClick(View v) {
							if (v.getId() == R.id.dialog_modifyinput_confrim) {
								ismodify = true;
								setMoney(DataUtils.getDouble(v.getTag().toString()));
							}
						}
					});
			break;
		case R.id.neworder_back:
			cancel();
			break;
		}
	}

	/** 下单请求的参数，会员支付时由 AllMemberPayDialog 补上支付方式 */
	private Map<String, Object> getOrderMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
		map.put("employeeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_ID()));
		// Compared by identity with MallFragment.shopCartlist, so a copy with equal contents gets
		// an empty note.
		map.put("ordernote", list_shop == MallFragment.shopCartlist ? MallFragment.getNote() : "");
		map.put("product", DataUtils.getGson(MallFragment.GetLimitshopingcartlist(list_shop)));
		if (ismodify)
			map.put("orderPricePayable", money);
		return map;
	}

	private void memberPay(int membertype) {
		AppDialog.showAllMemberPayDialog(con, "", membertype, getOrderMap(), new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		}, listener);
	}

	/**
	 * 下单（y_003_1）。现金在同一请求里付清，然后打印、清空购物车；微信、支付宝下单后扫付款码（ScanDialog）。
	 */
	private void sendOrder(final String paytype) {
		// Only cash sends payType and is settled in this request; WX and ZFB orders go without it
		// and are paid later in ScanDialog.
		final boolean paid = "cash".equals(paytype);
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_1");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		request.getReqParam().putAll(getOrderMap());
		if (paid)
			request.getReqParam().put("payType", paytype);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				// A null or empty result shows the network error; a reply with an empty respParam
				// does nothing and the dialog stays open.
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con, result);
					if (response != null && response.getRespParam() != null && response.getRespParam().size() > 0) {
						if (paid) {
							// The reply is turned into the bundle that payend prints from and
							// hands back.
							payend(DataUtils.getBunFromRespEntity(response, false));
						} else {
							// 订单交给扫码框付款，结账框这时就关闭；付清时扫码框回调 "sucess"
							String order = DataUtils.getObjectFromMapDataToString(response.getRespParam().get(0), "orderNo");
							// money is the possibly modified payable, so the scan dialog charges
							// that amount.
							AppDialog.showScanDialog(con, order, money, paytype, new TextInterface() {
								public void resultString(String results) {
									if ("sucess".equals(results))
										listener.resultBundle(new Bundle());
								}
							});
							dismiss();
						}
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void payend(Bundle bun) {
		// A null bundle leaves the cart and the dialog as they are.
		if (bun != null) {
			// 会员充值、网费的订单不带购物车的备注，备注留给购物车
			if (list_shop == MallFragment.shopCartlist)
				MallFragment.updatemalllist(con, bun);
			// 会员充值、网费的订单不打小票
			if (list_shop.size() > 0 && DataUtils.getObjectIntFromMapData(list_shop.get(0), "productId") >= 0)
				MallFragment.sendPrint(con, bun, 1);
			Toast.makeText(con, "订单支付成功！", Toast.LENGTH_LONG).show();
			// Cleared only after printing; list_shop is the caller's own list, so the caller's
			// list is emptied too.
			list_shop.clear();
			dismiss();
			listener.resultBundle(bun);
		}
	}
}
