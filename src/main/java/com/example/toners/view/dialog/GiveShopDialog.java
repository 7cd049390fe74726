/*
 * Shows a confirmation dialog where the user picks a free gift for a product whose first promotion
 * grants gifts, then writes the chosen gift entries back into the product map. The constructor
 * takes the product map and purchase quantity, and onCreate finds the views and then builds the
 * candidate gift list by matching the promotion's comma-separated product ids against
 * Applications.allshoplist. The grid adapter and the item-click listener share the candidate list
 * and its isSelected flags. On confirm, selected gifts are appended to the product's giveShopList
 * and trimmed to the allowed count. Only when the count is exact is the map handed to the caller's
 * listener and the dialog closed.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赠送确认Dialog
 */
public class GiveShopDialog extends Dialog implements View.OnClickListener {

	/**
	 * Context from the constructor, used for toasts, the loading dialog and reading colour
	 * resources in the adapter.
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
	/**
	 * The caller's product map, which the constructor replaces this empty map with; confirm writes
	 * giveShopList and productNumber back into that same map.
	 */
	Map<String, Object> shopSelectedmap = new HashMap<String, Object>();// 商品基本数据
	List<Map<String, Object>> activityInfo = new ArrayList<Map<String, Object>>();// 商品活动
	/**
	 * Candidate gift products, each holding isSelected "1" or "0"; the adapter, the item-click
	 * listener and onClick all read this one list.
	 */
	List<Map<String, Object>> giveshopselect = new ArrayList<Map<String, Object>>();// 可选的赠送商品列表
	TextView give_shopping_name;// 商品名
	TextView give_shopping_typename;// 活动名
	TextView give_shopping_check, give_shopping_cancel;
	GridView give_shopping_taste;
	group1adapter Group1adapter;
	/**
	 * Example: purchase 3 and give 1 with shopnumber 7 gives purchasecounts 7 / 3 = 2, so 2 * 1 =
	 * 2 gift entries are required at confirm.
	 */
	private int givecounts = 0;// 活动要求的购买数量，计算赠送的倍数用的
	private int activityId;// 活动ID
	private int give = 0;// 赠送数量
	private int purchasecounts = 0;// 赠送的倍数

	/** Handler消息对象 */
	protected Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every case needs the context for a toast or a dialog, so nothing runs while it is
			// null.
			if (con != null) {
				switch (msg.what) {
				case HANDLER_DIALOG_SHOW:
					// A loading dialog that is already showing is reused instead of stacking a
					// second one.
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

	private View.OnClickListener onClickListener;
	private int shopnumber;// 商品数量
	private LayoutInflater layoutInflater;

	public GiveShopDialog(Context context, Map<String, Object> shopmap,
			int number, View.OnClickListener onClickListener) {
		// Only the style is passed to Dialog; the views are set up later in onCreate.
		super(context, R.style.dialog);
		this.con = context;
		this.onClickListener = onClickListener;
		this.shopnumber = number;
		layoutInflater = LayoutInflater.from(context);
		shopSelectedmap = shopmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_give_shop);
		// Back presses do not dismiss the dialog, so it closes only through the cancel button or a
		// successful confirm.
		setCancelable(false);
		// initView must run first, because initData writes into the text views it finds; the grid
		// has not been laid out yet, so the items initData adds show without a notify.
		initView();
		initData();
	}

	private void initView() {
		give_shopping_name = (TextView) findViewById(R.id.give_shopping_name);
		give_shopping_typename = (TextView) findViewById(R.id.give_shopping_typename);
		give_shopping_check = (TextView) findViewById(R.id.give_shopping_check);
		give_shopping_cancel = (TextView) findViewById(R.id.give_shopping_cancel);
		give_shopping_check.setOnClickListener(this);
		give_shopping_cancel.setOnClickListener(this);
		give_shopping_taste = (GridView) findViewById(R.id.give_shopping_taste);
		Group1adapter = new group1adapter();
		give_shopping_taste.setAdapter(Group1adapter);
		give_shopping_taste
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Single choice. Tapping a selected item clears it, leaving nothing
						// selected. Tapping any other item clears all flags and then marks only
						// that one.
						if ("1".equals(DataUtils.getObjectFromMapDataToString(
								giveshopselect.get(position), "isSelected"))) {
							giveshopselect.get(position).put("isSelected", "0");// 点击后取反
						} else {
							// 单选：先清除全部选中状态
							for (int i = 0; i < giveshopselect.size(); i++) {
								giveshopselect.get(i).put("isSelected", "0");
							}
							giveshopselect.get(position).put("isSelected", "1");
						}
						Group1adapter.notifyDataSetChanged();
					}
				});
	}

	private void initData() {
		// The title is the product name followed by MallFragment.getShopNameMemo with argument 4.
		String productName = DataUtils.getObjectFromMapDataToString(
				shopSelectedmap, "productName")
				+ MallFragment.getShopNameMemo(shopSelectedmap, 4);
		give_shopping_name.setText(productName);
		activityInfo = (List<Map<String, Object>>) shopSelectedmap
				.get("activityInfo");
		// Only the first entry of activityInfo is read, and with no activity data the title,
		// counters and candidate list are left unset.
		if (DataUtils.GetObjectCanData(activityInfo)) {
			give_shopping_typename.setText(DataUtils
					.getObjectFromMapDataToString(activityInfo.get(0),
							"activityName"));
			String giveProduct = DataUtils.getObjectFromMapDataToString(
					activityInfo.get(0), "giveProduct");
			givecounts = DataUtils.getObjectIntFromMapData(activityInfo.get(0),
					"purchase");
			activityId = DataUtils.getObjectIntFromMapData(activityInfo.get(0),
					"activityId");
			give = DataUtils.getObjectIntFromMapData(activityInfo.get(0),
					"give");
			// Integer division drops the remainder, so buying 5 with purchase 3 gives a multiple
			// of 1.
			purchasecounts = shopnumber / givecounts;
			// giveProduct is a comma-separated id list, such as "12,15", giving one candidate per
			// id.
			String[] giveProductattrib = giveProduct.split(",");
			for (int i = 0; i < giveProductattrib.length; i++) {
				Map<String, Object> giveshopmap = new HashMap<String, Object>();
				boolean isfind = false;
				for (int j = 0; j < Applications.allshoplist.size(); j++) {
					// 按商品ID的字符串形式匹配
					String giveProductId = giveProductattrib[i].toString();
					String shopProductId = DataUtils.getObjectIntFromMapData(
							Applications.allshoplist.get(j), "productId") + "";
					if (giveProductId.equals(shopProductId)) {
						isfind = true;
						giveshopmap.put("productId", DataUtils
								.getObjectFromMapDataToString(
										Applications.allshoplist.get(j),
										"productId"));
						giveshopmap.put("productName", DataUtils
								.getObjectFromMapDataToString(
										Applications.allshoplist.get(j),
										"productName"));
						giveshopmap.put("productCode", DataUtils
								.getObjectFromMapDataToString(
										Applications.allshoplist.get(j),
										"productCode"));
						// Original price and price both take the shop's productPrice; the gift's
						// price is set to 0 later, at confirm.
						giveshopmap.put("productOriginalprice", DataUtils
								.getObjectFromMapDataToString(
										Applications.allshoplist.get(j),
										"productPrice"));
						giveshopmap.put("productPrice", DataUtils
								.getObjectFromMapDataToString(
										Applications.allshoplist.get(j),
										"productPrice"));
						giveshopmap.put("activityId", activityId);
						break;
					}
				}
				// Ids not found in allshoplist are skipped, so the candidate list can be shorter
				// than giveProductattrib.
				if (isfind) {
					giveshopselect.add(giveshopmap);
				}
			}
			// If no candidate is already marked, the first one is selected by default, so a plain
			// confirm still picks a gift.
			boolean isFindSelected = false;
			for (int j = 0; j < giveshopselect.size(); j++) {
				if ("1".equals(DataUtils.getObjectFromMapDataToString(
						giveshopselect.get(j), "isSelected"))) {
					isFindSelected = true;
					break;
				}
			}
			if (!isFindSelected && DataUtils.GetObjectCanData(giveshopselect)) {
				giveshopselect.get(0).put("isSelected", "1");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.give_shopping_check:
			// 确认，把赠送的商品添加到商品的赠送列表中
			List<Map<String, Object>> addgiveShopList = (List<Map<String, Object>>) shopSelectedmap
					.get("giveShopList");
			if (addgiveShopList == null) {
				addgiveShopList = new ArrayList<Map<String, Object>>();
			}
			// 根据界面选择的进行增加商品
			for (int i = 0; i < giveshopselect.size(); i++) {
				if ("1".equals(DataUtils.getObjectFromMapDataToString(
						giveshopselect.get(i), "isSelected"))) {
					Map<String, Object> giveshopmap = new HashMap<String, Object>();
					giveshopmap.put("giveproductName", DataUtils
							.getObjectFromMapDataToString(
									giveshopselect.get(i), "productName"));
					giveshopmap.put("giveproductId", DataUtils
							.getObjectFromMapDataToString(
									giveshopselect.get(i), "productId"));
					giveshopmap.put("giveproductCode", DataUtils
							.getObjectFromMapDataToString(
									giveshopselect.get(i), "productCode"));
					giveshopmap
							.put("giveproductOriginalprice",
									DataUtils
											.getObjectFromMapDataToString(
													giveshopselect.get(i),
													"productOriginalprice"));
					// Gift entries cost 0, count 1 each, and carry giveType "1", the marker the
					// trimming loop below counts.
					giveshopmap.put("giveproductPrice", 0);
					giveshopmap.put("giveproductNumber", 1);
					giveshopmap.put("giveType", "1");
					giveshopmap.put("activityId", activityId);
					addgiveShopList.add(giveshopmap);
				}
			}
			// 赠送商品
			int findnumbers = 0;
			// Walks the list counting giveType "1" entries. Once the count passes purchasecounts *
			// give, the entry is removed and i and the count step back, so the next element is not
			// skipped. Example: a limit of 2 with 3 gift entries removes the third.
			for (int i = 0; i < addgiveShopList.size(); i++) {
				if ("1".equals(DataUtils.getObjectFromMapDataToString(
						addgiveShopList.get(i), "giveType"))) {
					findnumbers++;
					if (findnumbers > purchasecounts * give) {
						// 超过了，就移除
						addgiveShopList.remove(i);
						i--;
						findnumbers--;
					}
				}
			}
			// Trimming caps the count at the limit but cannot raise it. If fewer gifts than
			// required are present, the user is asked to choose and the dialog stays open.
			if (findnumbers != purchasecounts * give) {
				Toast.makeText(con, "请选择赠送的商品数量!", Toast.LENGTH_SHORT)
						.show();
			} else {
				shopSelectedmap.put("giveShopList", addgiveShopList);
				shopSelectedmap.put("productNumber", shopnumber);
				// The updated product map rides on the clicked view's tag, so the caller's
				// listener can read it with v.getTag().
				v.setTag(shopSelectedmap);
				onClickListener.onClick(v);
				cancel();
			}
			break;
		case R.id.give_shopping_cancel:
			cancel();
			break;
		}
	}

	/**
	 * Grid adapter over giveshopselect; getItem and getItemId are stubs, and each cell is built in
	 * getView.
	 */
	private class group1adapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (giveshopselect != null && giveshopselect.size() > 0) {
				return giveshopselect.size();
			}
			return 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			group1holder holder;
			// A recycled cell already carries its holder in its tag, so findViewById runs only for
			// newly inflated cells.
			if (convertView != null) {
				holder = (group1holder) convertView.getTag();
			} else {
				holder = new group1holder();
				convertView = layoutInflater.inflate(R.layout.item_give_shop, null);
				holder.attributeId = (TextView) convertView
						.findViewById(R.id.dialog_item_give_shopmoney);
				holder.attributeName = (TextView) convertView
						.findViewById(R.id.dialog_item_give_shopname);
				holder.shopnumber = (TextView) convertView
						.findViewById(R.id.dialog_item_give_shopnumber);
				convertView.setTag(holder);
			}
			Map<String, Object> map = giveshopselect.get(position);
			try {
				holder.attributeId.setText(DataUtils
						.getObjectFromMapDataToString(map, "productId"));
				holder.attributeName.setText(DataUtils
						.getObjectFromMapDataToString(map, "productName"));
				// Each gift is always shown with quantity 1, matching the giveproductNumber of 1
				// set at confirm.
				holder.shopnumber.setText("1");
				// The cell's background colour marks the selected gift; the item-click listener
				// redraws this through notifyDataSetChanged.
				if ("1".equals(DataUtils.getObjectFromMapDataToString(map,
						"isSelected"))) {
					convertView.setBackgroundColor(con.getResources().getColor(
							R.color.list_text_selected_bg));
				} else {
					convertView.setBackgroundColor(con.getResources().getColor(
							R.color.list_text_bg));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	private class group1holder {
		TextView attributeId, attributeName, shopnumber;
	}
}
