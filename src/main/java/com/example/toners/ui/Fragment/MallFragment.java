/*
 * Cashier screen that loads product categories from the server, builds a static cart
 * (shopCartlist) from product taps and passes it to order dialogs; it also holds static helpers
 * for line pricing, order payloads and printing. A tap goes through getshopline, which turns a
 * product and its chosen options into a cart line, then addshop, which merges it with an identical
 * line, adds one and asks for gifts when owed. Every cart change ends in refreshCart. The static
 * mall field lets getNote and updatemalllist reach the live screen. Printing trims each order to
 * each saved printer's category range, then dispatches by printer kind, connection and bus,
 * binding services on first use.
 */
package com.example.toners.ui.Fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.utils.PrintData;
import com.example.toners.utils.TemporaryDatabase;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.utils.print.JBPrint;
import com.example.toners.utils.print.JLPrint;
import com.example.toners.utils.print.PrintTicket;
import com.example.toners.utils.print.XYPrint;
import com.example.toners.view.dialog.AppDialog;
import com.example.toners.view.dialog.NetBeeAddDialog;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpDeviceService;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.service.PosDeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收银
 */
public class MallFragment extends Fragment implements View.OnClickListener {
	/** 购物车 */
	public static final List<Map<String, Object>> shopCartlist = new ArrayList<Map<String, Object>>();
	/** 主窗口是否打开 */
	public static boolean LayoutType = false;
	/** 打开着的收银页面，updatemalllist 经它刷新 */
	private static MallFragment mall;

	/**
	 * Kept so MallAdapter.getView can inflate rows without a context lookup.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Created with the fragment, so updatemalllist posts onto this fragment's thread queue and the
	 * refresh runs after the caller's current work finishes.
	 */
	private Handler handler = new Handler();
	/** 商品类别，每个类别的 productList 是它的商品 */
	private List<Map<String, Object>> typelist = new ArrayList<Map<String, Object>>();
	/**
	 * Products of the selected category. setShoplist refills it in place because shopAdapter holds
	 * this exact list object.
	 */
	private List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	/** 购物车的副本：弹框清空 shopCartlist 后，列表直到 refreshCart 前仍与它一致 */
	private List<Map<String, Object>> cartlist = new ArrayList<Map<String, Object>>();
	/**
	 * All three are MallAdapter subclasses that differ only in their list, row layout and bind.
	 */
	private BaseAdapter typeAdapter, shopAdapter, cartAdapter;
	private TextView mall_cart_count, mall_cart_total;
	private EditText mall_note;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_mall, null);
		mall = this;
		mall_cart_count = (TextView) view.findViewById(R.id.mall_cart_count);
		mall_cart_total = (TextView) view.findViewById(R.id.mall_cart_total);
		mall_note = (EditText) view.findViewById(R.id.mall_note);
		// All five buttons route to onClick, which switches on the view id.
		for (int id : new int[] { R.id.mall_clear, R.id.mall_discount, R.id.mall_give, R.id.mall_netbee, R.id.mall_checkout })
			view.findViewById(id).setOnClickListener(this);
		// 免费优惠按钮开关
		view.findViewById(R.id.mall_give).setVisibility(Applications.isFree == 1 ? View.VISIBLE : View.GONE);
		// Category grid shows typeName; tapping position i loads typelist[i].productList into the
		// product grid.
		typeAdapter = new MallAdapter(typelist, R.layout.item_mall_type) {
			void bind(View v, Map<String, Object> map) {
				((TextView) v).setText(DataUtils.getObjectFromMapDataToString(map, "typeName"));
			}
		};
		GridView typegrid = (GridView) view.findViewById(R.id.mall_type_grid);
		typegrid.setAdapter(typeAdapter);
		typegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setShoplist(position);
			}
		});
		shopAdapter = new MallAdapter(shoplist, R.layout.item_mall_shop) {
			void bind(View v, Map<String, Object> map) {
				((TextView) v.findViewById(R.id.item_mall_shop_name)).setText(DataUtils.getObjectFromMapDataToString(map, "productName"));
				((TextView) v.findViewById(R.id.item_mall_shop_price)).setText("￥" + DataUtils.getObjectFromMapDataToString(map, "productPrice"));
			}
		};
		GridView shopgrid = (GridView) view.findViewById(R.id.mall_shop_grid);
		shopgrid.setAdapter(shopAdapter);
		shopgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> shop = shoplist.get(position);
				// The first non-empty option list among these keys sends the product through the
				// selection dialog, and the return stops the loop so only one dialog opens. The
				// dialog hands back the configured product as the clicked view's tag. A product
				// with no options becomes a cart line directly.
				for (String key : new String[] { "group1", "group2", "taste", "moreMaterial", "standard", "productSet" }) {
					if (DataUtils.GetObjectCanData((List<Map<String, Object>>) shop.get(key))) {
						AppDialog.showShopSelectedDialog(getActivity(), shop, new View.OnClickListener() {
							public void onClick(View v) {
								addshop(getshopline((Map<String, Object>) v.getTag()));
							}
						});
						return;
					}
				}
				addshop(getshopline(shop));
			}
		});
		cartAdapter = new MallAdapter(cartlist, R.layout.item_mall_cart) {
			void bind(View v, final Map<String, Object> map) {
				// Row text is the name, the option memo, the discount and the gift names; e.g.
				// "Tea", groupmemo "Large", isDiscount 1 and productDiscount 8 give
				// "Tea(Large)(8折)".
				String name = DataUtils.getObjectFromMapDataToString(map, "productName") + getShopNameMemo(map, 4);
				if (DataUtils.getObjectIntFromMapData(map, "isDiscount") == 1)
					name += "(" + DataUtils.getObjectFromMapDataToString(map, "productDiscount") + "折)";
				List<Map<String, Object>> givelist = (List<Map<String, Object>>) map.get("giveShopList");
				for (int i = 0; givelist != null && i < givelist.size(); i++)
					name += " 赠" + DataUtils.getObjectFromMapDataToString(givelist.get(i), "giveproductName");
				((TextView) v.findViewById(R.id.item_mall_cart_name)).setText(name);
				((TextView) v.findViewById(R.id.item_mall_cart_number)).setText(DataUtils.getObjectFromMapDataToString(map, "productNumber"));
				((TextView) v.findViewById(R.id.item_mall_cart_price)).setText(DataUtils.getDouble(getShopLineMoney(map) + ""));
				v.findViewById(R.id.item_mall_cart_add).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Passes the cart line itself; addshop matches it by identity (map ==
						// line), so this row grows instead of a new row being added.
						addshop(map);
					}
				});
				v.findViewById(R.id.item_mall_cart_reduce).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With "buy 3 give 1" and 2 gifts at 6 units, reducing to 5 allows 5/3*1 =
						// 1 gift, so one gift is dropped. The row is removed when the count
						// reaches 0.
						int number = DataUtils.getObjectIntFromMapData(map, "productNumber") - 1;
						map.put("productNumber", number + "");
						// 不够活动的购买数量了，多出的赠品一起去掉
						List<Map<String, Object>> gifts = getlist(map, "giveShopList");
						while (gifts.size() > getGiveCount(map, number))
							gifts.remove(gifts.size() - 1);
						if (number <= 0)
							shopCartlist.remove(map);
						refreshCart();
					}
				});
			}
		};
		((ListView) view.findViewById(R.id.mall_cart_list)).setAdapter(cartAdapter);
		// shopCartlist is static and outlives this fragment, so a cart from an earlier screen
		// shows at once, before products load.
		refreshCart();
		// Asynchronous; category and product grids stay empty until the response arrives.
		getShopData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stays true from onStart until onDestroy, and the HTTP callback drops responses while it
		// is false.
		LayoutType = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LayoutType = false;
		// Cleared only if it still points here, because a newer instance may already have replaced
		// it in onCreateView.
		if (mall == this)
			mall = null;
	}

	@Override
	public void onClick(View v) {
		// Drops a click that follows the previous accepted click by less than 500 ms.
		if (AppUtils.filter()) {
			return;
		}
		// Shared by the discount and give dialogs, which edit shopCartlist in place and need the
		// totals recomputed afterwards.
		View.OnClickListener refresh = new View.OnClickListener() {
			public void onClick(View v) {
				refreshCart();
			}
		};
		switch (v.getId()) {
		case R.id.mall_clear:
			shopCartlist.clear();
			refreshCart();
			break;
		case R.id.mall_discount:
			AppDialog.showShowDiscountDialog(getActivity(), shopCartlist, refresh);
			break;
		case R.id.mall_give:
			AppDialog.showGiveDialog(getActivity(), shopCartlist, refresh);
			break;
		case R.id.mall_netbee:
			// Net-fee recharge leaves the cart alone. It builds a separate one-line order from the
			// amount the dialog stores in the clicked view's tag, with productId -1.
			AppDialog.showNetBeeAddDialog(getActivity(), shopCartlist, mall_note.getText().toString(), new View.OnClickListener() {
				public void onClick(View v) {
					// 网费充值订单，和会员充值一样只有一行
					Map<String, Object> map = new HashMap<String, Object>();
					// Cleared first so the recharge order holds only this line, even if an earlier
					// one was left behind.
					NetBeeAddDialog.netbeeaddlist.clear();
					map.put("productNumber", "1");
					map.put("productName", "网费充值");
					map.put("productPrice", v.getTag().toString().trim());
					map.put("productOriginalprice", v.getTag().toString().trim());
					map.put("productId", "-1");
					map.put("productTypeName", "虚拟商品");
					NetBeeAddDialog.netbeeaddlist.add(map);
					AppDialog.showNewEditionOrderDialog(getActivity(), NetBeeAddDialog.netbeeaddlist, new BundleInterface() {
						public void resultBundle(Bundle bundle) {
							NetBeeAddDialog.netbeeaddlist.clear();
							refreshCart();
						}
					});
				}
			});
			break;
		case R.id.mall_checkout:
			// An empty cart gets a toast and no order dialog.
			if (shopCartlist.size() == 0) {
				Toast.makeText(getActivity(), "请选择商品！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The order dialog works on the shared cart itself; the callback only redraws, and any
			// clearing is left to the order flow.
			AppDialog.showNewEditionOrderDialog(getActivity(), shopCartlist, new BundleInterface() {
				public void resultBundle(Bundle bundle) {
					refreshCart();
				}
			});
			break;
		}
	}

	/** 订单备注 */
	public static String getNote() {
		// Empty when no cashier screen is alive, since the note lives in this screen's EditText.
		return mall == null ? "" : mall.mall_note.getText().toString();
	}

	private void refreshCart() {
		// The count is the sum of productNumber, not the number of rows; e.g. rows of 2 and 1 give
		// "数量：3".
		cartlist.clear();
		cartlist.addAll(shopCartlist);
		cartAdapter.notifyDataSetChanged();
		int count = 0;
		for (Map<String, Object> map : cartlist)
			count += DataUtils.getObjectIntFromMapData(map, "productNumber");
		mall_cart_count.setText("数量：" + count);
		mall_cart_total.setText("合计：" + DataUtils.getDouble(getShopCartMoney(cartlist) + ""));
	}

	private void setShoplist(int typeindex) {
		shoplist.clear();
		// Guards the call from getShopData, which loads index 0 even when the server returns no
		// categories; in that case the grid is left empty.
		if (typeindex < typelist.size())
			shoplist.addAll((List<Map<String, Object>>) typelist.get(typeindex).get("productList"));
		shopAdapter.notifyDataSetChanged();
	}

	/** 商品类别及商品 */
	private void getShopData() {
		ReqEntity request = new ReqEntity();
		// Asks for categories with their products for the user's store, sending the session UUID;
		// HttpThread posts to Applications.URL and reports the raw reply to HttpListener.
		request.setReqType("x_002_3");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());
		request.getReqParam().put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				// Ignores a reply that arrives when the screen is not live.
				if (!LayoutType)
					return;
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(getActivity(), result);
					if (response != null) {
						// On success the categories replace typelist, every product is flattened
						// into Applications.allshoplist, both are stored in AppUserInfo, and the
						// product grid resets to the first category.
						typelist.clear();
						typelist.addAll(response.getRespParam());
						Applications.allshoplist.clear();
						for (Map<String, Object> type : typelist)
							Applications.allshoplist.addAll((List<Map<String, Object>>) type.get("productList"));
						AppUserInfo.setToplist(typelist);
						AppUserInfo.setInitshoptypelist(typelist);
						AppUserInfo.setInitshoplist(Applications.allshoplist);
						typeAdapter.notifyDataSetChanged();
						setShoplist(0);
					}
				} else {
					// Only a null or empty reply shows this toast; a reply that AnalysisData turns
					// into null is dropped here without a message.
					Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/** 商品或选好规格的商品做成购物车的一行：价格取默认规格的，备注取选中的属性和口味，加料钱按一份算 */
	private Map<String, Object> getshopline(Map<String, Object> shop) {
		// A shallow copy: top-level edits to the line leave the catalog product untouched, but the
		// nested option lists are still shared with it.
		Map<String, Object> line = new HashMap<String, Object>(shop);
		String groupmemo = "", tastememo = "";
		double materialmoney = 0;
		// Keeps the listed price before a default standard may replace productPrice; if several
		// standards are default, the last one wins.
		line.put("productOriginalprice", DataUtils.getObjectFromMapDataToString(shop, "productPrice"));
		for (Map<String, Object> map : getlist(shop, "standard"))
			if ("1".equals(DataUtils.getObjectFromMapDataToString(map, "isDefault")) && map.containsKey("price"))
				line.put("productPrice", DataUtils.getObjectFromMapDataToString(map, "price"));
		for (String key : new String[] { "group1", "group2" })
			for (Map<String, Object> map : getlist(shop, key))
				if ("1".equals(DataUtils.getObjectFromMapDataToString(map, "isSelected")))
					groupmemo += DataUtils.getObjectFromMapDataToString(map, "attributeName") + " ";
		for (Map<String, Object> map : getlist(shop, "taste"))
			if ("1".equals(DataUtils.getObjectFromMapDataToString(map, "isSelected")))
				tastememo += DataUtils.getObjectFromMapDataToString(map, "name") + " ";
		// Per-unit material money; e.g. materials 2.0×1 and 1.5×2 give 5.0, and getShopLineMoney
		// later multiplies it by the quantity.
		for (Map<String, Object> map : getlist(shop, "moreMaterial"))
			materialmoney += DataUtils.getObjectFromMapDataToDouble(map, "price") * DataUtils.getObjectIntFromMapData(map, "count");
		line.put("groupmemo", groupmemo.trim());
		line.put("tastememo", tastememo.trim());
		line.put("materialmoney", materialmoney + "");
		line.put("shopmemodetail", getShopNameMemo(line, 4));
		// Starts at 0 because addshop always adds one, so a new line enters the cart as 1.
		line.put("productNumber", "0");
		return line;
	}

	private static List<Map<String, Object>> getlist(Map<String, Object> map, String key) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) map.get(key);
		// Returns a fresh empty list for a missing key, so changes to the result reach the map
		// only when the key exists.
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}

	/** 加一份；同样的商品（同规格、口味、加料）合成一行；够了活动的购买数量就选赠品 */
	private void addshop(Map<String, Object> line) {
		Map<String, Object> cartline = null;
		for (Map<String, Object> map : shopCartlist) {
			// Because && binds tighter than ||, a line matches either by identity or by equal
			// memo, productId, productPrice and materialmoney together.
			if (map == line || getShopNameMemo(map, 4).equals(getShopNameMemo(line, 4))
					&& DataUtils.getObjectFromMapDataToString(map, "productId").equals(DataUtils.getObjectFromMapDataToString(line, "productId"))
					&& DataUtils.getObjectFromMapDataToString(map, "productPrice").equals(DataUtils.getObjectFromMapDataToString(line, "productPrice"))
					&& DataUtils.getObjectFromMapDataToString(map, "materialmoney").equals(DataUtils.getObjectFromMapDataToString(line, "materialmoney"))) {
				cartline = map;
				break;
			}
		}
		if (cartline == null) {
			cartline = line;
			// An unmatched line is added as its own map with count 0, and is raised to 1 just
			// below.
			shopCartlist.add(line);
		}
		int number = DataUtils.getObjectIntFromMapData(cartline, "productNumber") + 1;
		cartline.put("productNumber", number + "");
		refreshCart();
		// Opens the gift dialog only when more gifts are owed than chosen; e.g. "buy 2 give 1" at
		// count 2 owes 1 while the list is empty.
		if (getGiveCount(cartline, number) > getlist(cartline, "giveShopList").size())
			AppDialog.showGiveShopDialog(getActivity(), cartline, number, new View.OnClickListener() {
				public void onClick(View v) {
					refreshCart();
				}
			});
	}

	/** 这一行 number 份按活动（买 purchase 份赠 give 份）该有的赠品数；没有活动为 0 */
	private static int getGiveCount(Map<String, Object> line, int number) {
		List<Map<String, Object>> activity = getlist(line, "activityInfo");
		// Only the first activity entry counts. A missing or zero purchase gives 0 gifts and
		// avoids dividing by zero.
		int purchase = activity.size() > 0 ? DataUtils.getObjectIntFromMapData(activity.get(0), "purchase") : 0;
		// Integer division drops partial sets; e.g. number 7, purchase 3, give 1 gives 7/3 = 2, so
		// 2 gifts.
		return purchase > 0 ? number / purchase * DataUtils.getObjectIntFromMapData(activity.get(0), "give") : 0;
	}

	/** 一行的金额：(单价 × 折扣 + 加料) × 数量 */
	public static double getShopLineMoney(Map<String, Object> map) {
		// The discount is in tenths; e.g. price 20 at 8 becomes 16, plus materialmoney 3 gives 19,
		// times 2 units gives 38.
		double price = DataUtils.getObjectFromMapDataToDouble(map, "productPrice");
		if (DataUtils.getObjectIntFromMapData(map, "isDiscount") == 1)
			price = price * DataUtils.getObjectFromMapDataToDouble(map, "productDiscount") / 10;
		return (price + DataUtils.getObjectFromMapDataToDouble(map, "materialmoney")) * DataUtils.getObjectFromMapDataToDouble(map, "productNumber");
	}

	/** 购物车应付合计 */
	public static double getShopCartMoney(List<Map<String, Object>> list) {
		// An empty list gives 0.
		double money = 0;
		for (Map<String, Object> map : list)
			money += getShopLineMoney(map);
		return money;
	}

	/**
	 * Holds the list by reference, so each backing field must be changed in place and never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private abstract class MallAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private int layout;

		MallAdapter(List<Map<String, Object>> list, int layout) {
			this.list = list;
			this.layout = layout;
		}

		abstract void bind(View v, Map<String, Object> map);

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {
			// Recycled rows are rebound in full, click listeners included, so a reused row never
			// acts on its previous line.
			if (v == null)
				v = layoutInflater.inflate(layout, null);
			bind(v, list.get(position));
			return v;
		}
	}

	/**
	 * 打印订单：发给打印机设置（"printlist"）里每台没关闭的打印机，每台只打它"range"里的商品类别，
	 * 打"number"份。type：1 小票（标签打印机打每份商品一张标签），3 饿了么，4 美团，5 百度，6 外卖小票；
	 * 没有商品列表（"list"）时不打印
	 */
	public static void sendPrint(Context con, Bundle bun, int type) {
		// An order with no "list" item prints nothing on any printer.
		if (bun != null && bun.getSerializable("list") != null)
			printAll(con, bun, type);
	}

	/** 打印交班单（type 2，"text"）：发给每台没关闭的小票打印机，打好后各自广播 ACTION_EXIT */
	public static void sendPrintjiaojiebandata(Context con, Bundle bun, int type) {
		// Only a null bundle is rejected, because the handover slip carries text rather than a
		// product list.
		if (bun != null)
			printAll(con, bun, type);
	}

	private static void printAll(Context con, Bundle bun, int type) {
		// Type 2 sends the whole bundle to each printer; other types get a per-printer copy
		// trimmed to its range. Printers with nothing in range, or whose isclose is Boolean.TRUE,
		// are skipped.
		List<Map<String, Object>> printlist = DataUtils.getList(TemporaryDatabase.getInstance(con).OutputDataBase("printlist"));
		for (int i = 0; printlist != null && i < printlist.size(); i++) {
			Map<String, Object> printer = printlist.get(i);
			Bundle printbun = type == 2 ? bun : getRangeBundle(bun, printer);
			if (printbun != null && !Boolean.TRUE.equals(printer.get("isclose")))
				print(con, printbun, type, printer, DataUtils.getObjectIntFromMapData(printer, "number"));
		}
	}

	/** 只留打印机"range"里类别的商品（没有类别的商品都留），应收按留下的商品算；一个也不剩时为 null */
	private static Bundle getRangeBundle(Bundle bun, Map<String, Object> printer) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) bun.getSerializable("list");
		Object range = printer.get("range");
		ArrayList<Map<String, Object>> printlist = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : list) {
			String typeName = DataUtils.getObjectFromMapDataToString(map, "productTypeName");
			// An item is kept when the printer has no range list, the item has no type name, or
			// the range names its type.
			if (!(range instanceof List) || typeName.length() == 0 || ((List<?>) range).contains(typeName))
				printlist.add(map);
		}
		if (printlist.size() == 0)
			return null;
		// Copied so trimming for one printer leaves the caller's bundle intact for the next
		// printer.
		Bundle printbun = new Bundle(bun);
		printbun.putSerializable("list", printlist);
		// Income is scaled by the kept items' share; e.g. income 90, full total 100 and kept items
		// 40 give 36. The check on total avoids dividing by zero.
		double total = getShopMoneyNumber(list);
		if (printlist.size() < list.size() && total > 0) // 应收按这些商品占的份额
			printbun.putString("income", DataUtils.getDouble(DataUtils.getdouble(bun.getString("income")) * getShopMoneyNumber(printlist) / total + ""));
		return printbun;
	}

	/**
	 * 一台打印机打 copies 份：标签打印机（printer 1）只打小票单，芯烨 USB 或佳博；小票打印机按连接方式
	 * （2 蓝牙，1 网口，0 USB 再按厂商）打它支持的单子
	 */
	private static void print(final Context con, final Bundle bun, final int type, final Map<String, Object> printer, final int copies) {
		String[] names = AppUserInfo.getPrintNames(); // 佳视维, 芯烨, 佳博, 聚龙
		String bus = DataUtils.getObjectFromMapDataToString(printer, "bus");
		int connect = DataUtils.getObjectIntFromMapData(printer, "connect");
		boolean label = DataUtils.getObjectIntFromMapData(printer, "printer") == 1;
		// A label printer prints only type 1 over USB; any other job or connection is skipped for
		// it.
		if (label && (type != 1 || connect != PrintData.PRINT_CONNECT_USB)) {
			return;
		} else if (label && names[1].equals(bus)) {
			whenBound(con, false, new Runnable() {
				public void run() {
					for (int i = 0; i < copies; i++)
						PrintTicket.getInstance(con).openConnXYbq(bun, type, printer);
				}
			});
		} else if (names[2].equals(bus) && connect == PrintData.PRINT_CONNECT_USB && type <= 2) {
			if (label)
				AppUserInfo.getInstance(con).setLabel_producer(AppUserInfo.DEVICE_CODE_JB);
			else
				AppUserInfo.getInstance(con).setTicket_producer(AppUserInfo.DEVICE_CODE_JB);
			whenBound(con, true, new Runnable() {
				public void run() {
					for (int i = 0; i < copies; i++)
						JBPrint.getInstance(con).setTicket(type, bun, gpService, printer);
				}
			});
		} else if (!label && connect == PrintData.PRINT_CONNECT_BLUETOOTH) {
			// Bluetooth ticket printers take only types 1, 2 and 6, and the copy count goes to a
			// single call.
			if (type == 1 || type == 2 || type == 6)
				PrintTicket.getInstance(con).openConnXYBLUxp(bun, type, printer, copies);
		} else if (!label) {
			// Remaining ticket printers print once per copy: network printers take only types up
			// to 2, and USB printers are chosen by bus name.
			for (int i = 0; i < copies; i++) {
				if (connect == PrintData.PRINT_CONNECT_NET) {
					if (type <= 2)
						PrintTicket.getInstance(con).openConnXYWIFIxp(bun, type, printer);
				} else if (names[1].equals(bus)) {
					XYPrint.getInstance(con).OpenXYXP(bun, type);
				} else if (names[0].equals(bus)) {
					if (type == 1 || type == 2 || type == 6)
						PrintTicket.getInstance(con).openConnJSWxp(bun, type);
				} else if (names[3].equals(bus) && type <= 2) {
					JLPrint.getInstance(con).setTicket(type, bun);
				}
			}
		}
	}

	/** 佳博打印服务（JBPrint 用），首次打印时绑定 */
	private static GpService gpService;
	/**
	 * One queue per service, static so jobs from separate print calls wait on the same pending
	 * bind.
	 */
	private static final List<Runnable> gpJobs = new ArrayList<Runnable>(), posJobs = new ArrayList<Runnable>();

	/** 打印服务（佳博 gp，否则芯烨标签的 PrintTicket.binder）绑好后执行 job；没绑时先绑定，job 排队 */
	private static void whenBound(Context con, final boolean gp, Runnable job) {
		// An already bound service runs the job at once.
		if (gp ? gpService != null : PrintTicket.binder != null) {
			job.run();
			return;
		}
		final List<Runnable> jobs = gp ? gpJobs : posJobs;
		jobs.add(job);
		// More than one queued job means a bind is already pending, so this job only waits for it.
		if (jobs.size() > 1)
			return;
		// Binds with the application context so the binding is not tied to the caller's activity.
		Context app = con.getApplicationContext();
		boolean bound = app.bindService(new Intent(app, gp ? GpDeviceService.class : PosDeviceService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (gp)
					gpService = GpService.Stub.asInterface(service);
				else if (service instanceof IMyBinder)
					PrintTicket.binder = (IMyBinder) service;
				// Snapshots and clears the queue before running. If the pos service is not an
				// IMyBinder, the binder stays null and the queued jobs are dropped unrun.
				List<Runnable> ready = new ArrayList<Runnable>(jobs);
				jobs.clear();
				for (int i = 0; (gp ? gpService != null : PrintTicket.binder != null) && i < ready.size(); i++)
					ready.get(i).run();
			}

			public void onServiceDisconnected(ComponentName name) {
				// Clearing the reference makes the next print bind again.
				if (gp)
					gpService = null;
				else
					PrintTicket.binder = null;
			}
		}, Context.BIND_AUTO_CREATE);
		// A failed bind drops the queue, so the next call starts a new bind instead of waiting
		// forever.
		if (!bound)
			jobs.clear();
	}

	/**
	 * 服务器订单的商品（productInfo）转成打印用的列表：复制每个商品，加料 materialList 也放到
	 * moreMaterial，加上整行的加料钱 materialmoney（订单详情按 单价 × 数量 + materialmoney 算一行）
	 * 和备注 shopmemodetail；不是列表时为空列表
	 */
	public static List<Map<String, Object>> GetOrderDetailToPrintData(Object productInfo) {
		List<Map<String, Object>> printlist = new ArrayList<Map<String, Object>>();
		// Anything other than a list, including null, gives an empty list.
		if (!(productInfo instanceof List))
			return printlist;
		for (Object item : (List<?>) productInfo) {
			if (!(item instanceof Map))
				continue;
			Map<String, Object> map = new HashMap<String, Object>((Map<String, Object>) item);
			// Orders that name their materials materialList are copied into moreMaterial so
			// printing reads one key.
			if (!map.containsKey("moreMaterial") && map.get("materialList") instanceof List)
				map.put("moreMaterial", map.get("materialList"));
			if (!map.containsKey("materialmoney")) {
				double materialmoney = 0;
				for (Map<String, Object> m : getlist(map, "moreMaterial"))
					materialmoney += DataUtils.getObjectFromMapDataToDouble(m, "price") * DataUtils.getObjectFromMapDataToDouble(m, "count");
				// Whole-line money; e.g. one material at 2.0×1 per unit with productNumber 3 gives
				// 6.0. An existing materialmoney is kept as it is.
				map.put("materialmoney", materialmoney * DataUtils.getObjectFromMapDataToDouble(map, "productNumber") + "");
			}
			map.put("shopmemodetail", getShopNameMemo(map, 4));
			printlist.add(map);
		}
		return printlist;
	}

	/**
	 * 下单用的商品列表：每行一个新的 map，只带单值的字段（选项列表不带），加上 id/count/price、
	 * 默认规格的 standardId、选了的加料 moreMaterial 和赠品 giveShopList
	 */
	public static List<Map<String, Object>> GetLimitshopingcartlist(List<Map<String, Object>> list) {
		List<Map<String, Object>> limitlist = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> line : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Only scalar fields are copied, which drops every option list before the chosen
			// materials and gifts are added back.
			for (Map.Entry<String, Object> entry : line.entrySet())
				if (!(entry.getValue() instanceof List))
					map.put(entry.getKey(), entry.getValue());
			map.put("id", line.get("productId"));
			map.put("count", line.get("productNumber"));
			map.put("price", line.get("productPrice"));
			for (Map<String, Object> standard : getlist(line, "standard"))
				if ("1".equals(DataUtils.getObjectFromMapDataToString(standard, "isDefault")))
					map.put("standardId", standard.get("id"));
			List<Map<String, Object>> material = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : getlist(line, "moreMaterial"))
				if (DataUtils.getObjectIntFromMapData(m, "count") > 0)
					material.add(new HashMap<String, Object>(m));
			if (material.size() > 0)
				map.put("moreMaterial", material);
			// The gift list is put in as the same list object as the cart line's.
			if (line.containsKey("giveShopList"))
				map.put("giveShopList", line.get("giveShopList"));
			limitlist.add(map);
		}
		return limitlist;
	}

	/** 订单付好后刷新购物车并清空备注；调用者随后才清空购物车，所以放到消息队列里做 */
	public static void updatemalllist(Context con, Bundle bun) {
		// Reads mall once, so the posted task works on this instance even if mall changes before
		// it runs.
		final MallFragment fragment = mall;
		if (fragment != null)
			fragment.handler.post(new Runnable() {
				public void run() {
					fragment.mall_note.setText("");
					fragment.refreshCart();
				}
			});
	}

	/** 商品选的属性和口味，如 "(大杯 冰 少糖)"；没有选时为空 */
	public static String getShopNameMemo(Map<String, Object> map, int type) {
		// groupmemo and tastememo are joined by a space and trimmed; e.g. "" and "Ice" give
		// "(Ice)", and both empty give "".
		String memo = (DataUtils.getObjectFromMapDataToString(map, "groupmemo") + " " + DataUtils.getObjectFromMapDataToString(map, "tastememo")).trim();
		return memo.length() > 0 ? "(" + memo + ")" : "";
	}

	/** 打印列表的商品合计（打折前）：单价 × 数量 + 整行的加料，同订单详情 */
	public static double getShopMoneyNumber(List<Map<String, Object>> list) {
		double money = 0;
		for (int i = 0; list != null && i < list.size(); i++)
			money += DataUtils.getObjectFromMapDataToDouble(list.get(i), "productPrice") * DataUtils.getObjectFromMapDataToDouble(list.get(i), "productNumber")
					+ DataUtils.getObjectFromMapDataToDouble(list.get(i), "materialmoney");
		// Rounds to cents; e.g. 10.456 becomes 1045.6, rounds to 1046 and ends as 10.46.
		return Math.round(money * 100) / 100.0;
	}
}
