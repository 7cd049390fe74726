/*
 * Shows a read-only shift-handover summary. One map supplies the header fields: employee name,
 * start and end time, balance before the shift, cash handed in and standby money. A list fills a
 * ListView with each product's name, id, sale count and gift count. onCreate sets the layout and
 * calls initView, which finds the views, attaches the adapter and then fills the header through
 * initData. The dialog has no buttons of its own.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交班单Dialog
 */
public class LogbookDialog extends Dialog {

	Context con;
	/**
	 * Handover map whose values are read only by initData, as labelled text.
	 */
	Map<String, Object> newsmap;// 交班数据
	View.OnClickListener listener;
	private LayoutInflater layoutInflater;

	LinearLayout layout;
	/**
	 * Replaced in the constructor by the caller's list, which the adapter reads directly; a null
	 * list gives zero rows.
	 */
	List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	TextView name;// 姓名
	TextView starttime;// 开始时间
	TextView endtime;// 结束时间
	TextView money;// 当班前余额
	TextView cash;// 交现金
	TextView currentmoney;// 交班备用金

	public LogbookDialog(Context context, Map<String, Object> news,
			List<Map<String, Object>> shoplist) {
		super(context, R.style.dialog);
		newsmap = news;
		listener = listener;
		layoutInflater = LayoutInflater.from(context);
		con = context;
		this.shoplist = shoplist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logbook);
		initView();
	}

	private void initView() {
		name = (TextView) findViewById(R.id.dialog_logbook_name);
		starttime = (TextView) findViewById(R.id.dialog_logbook_starttime);
		endtime = (TextView) findViewById(R.id.dialog_logbook_endtime);
		money = (TextView) findViewById(R.id.dialog_logbook_money);
		cash = (TextView) findViewById(R.id.dialog_logbook_cash);
		currentmoney = (TextView) findViewById(R.id.dialog_logbook_currentmoney);// 交班备用金
		ListView listview = (ListView) findViewById(R.id.dialog_logbook_list);
		listview.setAdapter(new MyAdapter());// 商品列表
		// Runs only after every header TextView has been found, since initData writes into each
		// one.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each header line is a fixed label joined to the map value turned into text through
		// DataUtils.
		starttime
				.setText("上班时间："
						+ DataUtils.getObjectFromMapDataToString(newsmap,
								"startWorkTime"));
		endtime.setText("下班时间："
				+ DataUtils.getObjectFromMapDataToString(newsmap, "endWorkTime"));
		name.setText("姓名："
				+ DataUtils.getObjectFromMapDataToString(newsmap, "employeeName"));
		money.setText("当班前余额："
				+ DataUtils.getObjectFromMapDataToString(newsmap,
						"workBeforMoney"));
		cash.setText("上交现金："
				+ DataUtils.getObjectFromMapDataToString(newsmap, "paidMoney"));
		currentmoney
				.setText("交班备用金："
						+ DataUtils.getObjectFromMapDataToString(newsmap,
								"workStandbyMoney"));
	}

	// listview适配器(商品列表)
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null and empty lists both return 0, so the ListView then draws no rows.
			if (shoplist != null && shoplist.size() > 0) {
				return shoplist.size();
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
			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = layoutInflater.inflate(R.layout.item_dialog_logbook,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_dialog_logbook_name);
				holder.pay = (TextView) convertView
						.findViewById(R.id.item_dialog_logbook_pay);
				holder.give = (TextView) convertView
						.findViewById(R.id.item_dialog_logbook_give);
				holder.id = (TextView) convertView
						.findViewById(R.id.item_dialog_logbook_id);
				convertView.setTag(holder);
			}
			// A failure while filling one row is printed and the row still returns, possibly
			// showing text from a recycled view.
			try {
				Map<String, Object> map = shoplist.get(position);
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map,
						"productName"));
				holder.give.setText(DataUtils.getObjectFromMapDataToString(map,
						"giveNumber"));
				holder.pay.setText(DataUtils.getObjectFromMapDataToString(map,
						"saleNumber"));
				// productId is read as an int and then turned into text, unlike the other columns,
				// which are read straight as strings.
				holder.id.setText(DataUtils.getObjectIntFromMapData(map,
						"productId") + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	// listview缓存数据
	private class Holder {
		/**
		 * Holder stored in each row view's tag so recycled rows skip findViewById.
		 */
		TextView name, pay, give, id;
	}
}
