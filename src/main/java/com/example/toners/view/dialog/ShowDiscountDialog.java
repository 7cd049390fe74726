/*
 * A dialog that lists the caller's products in a grid of checkboxes and applies one discount value
 * to the ticked ones. The caller's list is shared and changed in place: initView resets each
 * product's isshopdiscount flag to 0, each row's checkbox listener sets the flag to 1 or 0, and
 * confirm reads it. Products with a usable activityInfo list are shown greyed out and disabled.
 * Confirm checks that the entered value lies between the user's minimum times 10 and 10. It then
 * writes productDiscount and isDiscount to each ticked product and to its default standard
 * entries, calls the caller's listener and cancels.
 */
package com.example.toners.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowDiscountDialog extends Dialog implements View.OnClickListener {

	// 处理信息
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	Context con;
	private LayoutInflater layoutInflater;
	/**
	 * After construction this holds the caller's list object itself, so every flag and discount
	 * written here is visible to the caller.
	 */
	List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	EditText dialog_shop_discount;
	TextView dialog_shop_discount_1;
	TextView dialog_shop_discount_2;
	TextView dialog_shop_discount_3;
	GridView shopping_discount_grid;
	Button but_confrim;
	Button dialog_shop_discount_confrim_brack;
	double productDiscount = 0;

	private View.OnClickListener onClickListener;
	private LoadingDialog loadingDialog;

	private static ShopDiscountgridAdapter shopdiscountAadpter;
	
	/**
	 * The number of products without usable activity info, found in initView.
	 */
	private int getshopcount=0;

	public ShowDiscountDialog(Context context,  List<Map<String, Object>> list_shop , View.OnClickListener onClickListener) {
		super(context, R.style.dialog);
		shoplist = list_shop;
		layoutInflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
		con = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_shop_discount);
		initView();
	}

	private void initView() {
		dialog_shop_discount = (EditText) findViewById(R.id.dialog_shop_discount);
		dialog_shop_discount_1 = (TextView) findViewById(R.id.dialog_shop_discount_1);
		dialog_shop_discount_2 = (TextView) findViewById(R.id.dialog_shop_discount_2);
		dialog_shop_discount_3 = (TextView) findViewById(R.id.dialog_shop_discount_3);
		but_confrim = (Button) findViewById(R.id.dialog_shop_discount_confrim);
		but_confrim.setOnClickListener(this);
		dialog_shop_discount_confrim_brack = (Button) findViewById(R.id.dialog_shop_discount_confrim_brack);
		dialog_shop_discount_confrim_brack.setOnClickListener(this);
		shopdiscountAadpter = new ShopDiscountgridAdapter();
		shopping_discount_grid = (GridView) findViewById(R.id.shopping_discount_grid);
		shopping_discount_grid.setAdapter(shopdiscountAadpter);
		shopping_discount_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		AppUserInfo.getInstance(con);
		productDiscount = AppUserInfo.getproductDiscount();// 获取单品最大折后折扣
		// Every tick flag is cleared each time the views are initialized, so confirm sees only
		// ticks made in this showing.
		if (shoplist != null && shoplist.size() > 0) {
			for (int i = 0; i < shoplist.size(); i++) {
				shoplist.get(i).put("isshopdiscount", 0);
			}
		}
		AppUserInfo.getInstance(con);
		// With a getproductDiscount of 0.8, the label reads 单品可折扣范围(8.0-10折).
		dialog_shop_discount_1.setText("单品可折扣范围(" + AppUserInfo.getproductDiscount() * 10.0 + "-10折)");
		getshopcount = getshopcount();
		// The two extra text views are shown only when no product lacks activity info, meaning
		// every row is disabled.
		if(getshopcount<=0){
			dialog_shop_discount_2.setVisibility(View.VISIBLE);
			dialog_shop_discount_3.setVisibility(View.VISIBLE);
		}else{
			dialog_shop_discount_2.setVisibility(View.GONE);
			dialog_shop_discount_3.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取没有参加活动的商品数量
	 */
	private int getshopcount(){
		// A product whose activityInfo value is not a List throws in the cast; the exception is
		// caught, and that product is not counted.
		int returnint=0;
		if(DataUtils.GetObjectCanData(shoplist)){
			for(int i = 0; i< shoplist.size();i++){
				Map<String, Object> map = shoplist.get(i);
				try {
					List<Map<String, Object>> activity_list = (List<Map<String, Object>>) map.get("activityInfo");
					if (DataUtils.GetObjectCanData(activity_list) == false)
						returnint++;
				} catch (Exception ex) {

				}
			}
		}
		
		
		return returnint;
	}
	@Override
	public void onClick(View v) {
		// Clicks are dropped whenever AppUtils.filter() returns true.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {

		case R.id.dialog_shop_discount_confrim_brack:
			cancel();
			break;
		case R.id.dialog_shop_discount_confrim:
			boolean isfind = false;
			if (dialog_shop_discount.getText().toString().length() > 0) {
				double getdiscount = DataUtils.getdouble(dialog_shop_discount.getText().toString());
				AppUserInfo.getInstance(con);
				// This local shadows the field and turns the stored minimum into 折 units. For
				// example, 0.8 gives 8.0, so an input of 7.5 is rejected while 8 and 10 are
				// accepted.
				double productDiscount = AppUserInfo.getproductDiscount() * 10.0;
				if (getdiscount < productDiscount) {
					Toast.makeText(con, "请输入的折扣数过小！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The upper limit is the label's 10折.
				if (getdiscount > 10) {
					Toast.makeText(con, "请输入的折扣数过大！", Toast.LENGTH_SHORT).show();
					return;
				}
				//循环判断是否折扣 如果折扣修改isDiscount为1 并修改productDiscount
				if (shoplist != null && shoplist.size() > 0) {
					for (int i = 0; i < shoplist.size(); i++) {
						// Only rows the user ticked get the discount; it is stored as a string,
						// for example "8.5", while isDiscount is stored as the integer 1.
						int isshopdiscount = DataUtils.getObjectIntFromMapData(shoplist.get(i), "isshopdiscount");
						if(isshopdiscount == 1){
							isfind=true;
							shoplist.get(i).put("productDiscount", getdiscount + "");
							shoplist.get(i).put("isDiscount", 1);
							// Within a ticked product, only standard entries whose isDefault is
							// "1" also get the discount; the other entries are left unchanged.
							if (shoplist.get(i).containsKey("standard")) {
								List<Map<String, Object>> standardtmp = (List<Map<String, Object>>) DataUtils.getObjectMapData(
										shoplist.get(i), "standard");
								if (DataUtils.GetObjectCanData(standardtmp)) {
									for (int ii = 0; ii < standardtmp.size(); ii++) {
										String isDefault = DataUtils.getObjectFromMapDataToString(standardtmp.get(ii), "isDefault");
										if ("1".equals(isDefault)) {
											standardtmp.get(ii).put("productDiscount", getdiscount + "");
											standardtmp.get(ii).put("isDiscount", 1);
										}
									}
								}
							}
						}
						
					}
				}
				// The listener gets the confirm button and finds the results in the shared list;
				// when nothing is ticked, the dialog stays open.
				if(isfind){
					onClickListener.onClick(v);	
					cancel();
				}else{
					Toast.makeText(con, "请选择商品！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(con, "请输入正确的折扣数据！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Caches one row's views and is stored as the tag of the row's convertView.
	 */
	private class shopdiscountHolder {
		CheckBox grid_shop_discount_checkout;
		TextView grid_shop_discount_name;
	}

	private class ShopDiscountgridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list gives a grid with no rows.
			int tmpcount = 0;
			if (shoplist != null && shoplist.size() > 0)
				tmpcount = shoplist.size();
			return tmpcount;
		}

		@Override
		public Object getItem(int position) {
			return shoplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {
			shopdiscountHolder holder;
			if (convertView != null) {
				holder = (shopdiscountHolder) convertView.getTag();
			} else {
				holder = new shopdiscountHolder();
				convertView = layoutInflater.inflate(R.layout.item_shopdiscountgrid, null);
				holder.grid_shop_discount_checkout = (CheckBox) convertView.findViewById(R.id.grid_shop_discount_checkout);
				holder.grid_shop_discount_name = (TextView) convertView.findViewById(R.id.grid_shop_discount_name);
				convertView.setTag(holder);
			}

			if (DataUtils.GetObjectCanData(shoplist)) {
				Map<String, Object> map = shoplist.get(position);
				try {
					List<Map<String, Object>> activity_list = (List<Map<String, Object>>) map.get("activityInfo");
					// Rows for activity products are greyed, disabled and unticked, so the user
					// cannot tick them.
					if (DataUtils.GetObjectCanData(activity_list) == true) {
						holder.grid_shop_discount_checkout.setText(DataUtils.getObjectFromMapDataToString(map, "productName"));
						holder.grid_shop_discount_name.setText("");
						holder.grid_shop_discount_checkout.setTextColor(ShowDiscountDialog.this.con.getResources().getColor(R.color.gray));
						holder.grid_shop_discount_checkout.setEnabled(false);
						holder.grid_shop_discount_name.setEnabled(false);
						// The tag first: the previous binding's listener, still set, then writes to this product.
						holder.grid_shop_discount_checkout.setTag(position);
						// If the recycled box was ticked, unticking it fires the listener still
						// attached, which writes 0 to this product's flag.
						holder.grid_shop_discount_checkout.setChecked(false);
					} else {
						// A recycled row may have been greyed and disabled for an activity product.
						holder.grid_shop_discount_checkout.setTextColor(ShowDiscountDialog.this.con.getResources().getColor(R.color.black));
						holder.grid_shop_discount_checkout.setEnabled(true);
						holder.grid_shop_discount_name.setEnabled(true);
						// A product already discounted shows its value in the label, for example
						// name(8.5折).
						int isDiscount = DataUtils.getObjectIntFromMapData(map, "isDiscount");
						if (isDiscount == 1) {
							holder.grid_shop_discount_checkout.setVisibility(View.VISIBLE);
							holder.grid_shop_discount_name.setVisibility(View.VISIBLE);
							holder.grid_shop_discount_checkout.setText(DataUtils.getObjectFromMapDataToString(map, "productName") + "("
									+ DataUtils.getObjectFromMapDataToString(map, "productDiscount") + "折)");
							holder.grid_shop_discount_name.setText("(" + DataUtils.getObjectFromMapDataToString(map, "productDiscount") + "折)");

						} else {
							holder.grid_shop_discount_checkout.setText(DataUtils.getObjectFromMapDataToString(map, "productName"));
							holder.grid_shop_discount_name.setText("");
						}

						// The checkbox is focusable only while this product is ticked.
						int isshopdiscount_tmp = DataUtils.getObjectIntFromMapData(map, "isshopdiscount");

						if (isshopdiscount_tmp == 1) {
							holder.grid_shop_discount_checkout.setFocusable(true);
						} else {
							holder.grid_shop_discount_checkout.setFocusable(false);
						}

						// The tag is set before setChecked, so a listener fired by setChecked
						// updates this position rather than the previous binding's.
						holder.grid_shop_discount_checkout.setTag(position);
						// A recycled row shows this product's tick, not the previous one's.
						holder.grid_shop_discount_checkout.setChecked(isshopdiscount_tmp == 1);
					}

				} catch (Exception ex) {
					// On an exception the row may be only partly bound; the error is printed and
					// written to the local log.
					ex.printStackTrace();
					Applications.WriteLocalLog("8=" + ex.getMessage());
				}
			}

			// The new listener replaces the previous binding's, and it reads the position from the
			// tag each time it fires, so a reused box updates the product it currently shows.
			holder.grid_shop_discount_checkout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked == true) {
						shoplist.get(Integer.parseInt(buttonView.getTag().toString())).put("isshopdiscount", 1);
					} else {
						shoplist.get(Integer.parseInt(buttonView.getTag().toString())).put("isshopdiscount", 0);
					}

				}

			});

			return convertView;
		}

	}

	/**
	 * Handles the same four codes as the product dialog's handler, but without checking whether
	 * con is null.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:// 显示加载进度条
				if (loadingDialog == null || loadingDialog.isShowing() == false) {
					loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();
				}
				break;
			case HANDLER_DIALOG_CLOSE:// 进度条关闭
				if (loadingDialog != null) {
					loadingDialog.Destroy();
					loadingDialog = null;
				}
				break;
			case HANDLER_HTTP_RESULT:
				if (msg.obj != null)
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};
}
