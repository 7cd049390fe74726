/*
 * Builds a dropdown list of strings and shows it below an anchor view as soon as it is
 * constructed. The constructor builds the ListView first and then wraps it in a focusable
 * PopupWindow as wide as the anchor. Tapping a row passes the click to the caller's listener and
 * then dismisses the popup.
 */
package com.example.toners.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.toners.R;

/**
 * 下拉菜单窗口
 */
public class PopuWindow {
	Context con;
	private PopupWindow popupWindow;
	private ListView listView;
	private LayoutInflater layoutInflater;
	/**
	 * Row texts; must not be null, since getCount returns its length.
	 */
	String[] names;
	/**
	 * Taken from the anchor's getWidth at construction, so an anchor that has not been laid out
	 * yet gives a width of 0.
	 */
	int width;
	private View view;
	private AdapterView.OnItemClickListener listener;
	int height;

	public PopuWindow(Context con, View view, String[] names,
			AdapterView.OnItemClickListener listener) {
		this.view = view;
		this.con = con;
		layoutInflater = LayoutInflater.from(con);
		this.names = names;
		this.listener = listener;
		width = view.getWidth();
		// initList must run first, because initPopupWindow builds the popup around listView.
		initList();
		initPopupWindow();
	}

	/*
	 * 初始化PopupWindow
	 */
	private void initPopupWindow() {
		if (popupWindow == null) {
			// The 0 by 0 size given here is replaced by the width and height set just below. true
			// makes the popup focusable.
			popupWindow = new PopupWindow(listView,0,0, true);
			popupWindow
					.setAnimationStyle(android.R.style.Animation_InputMethod);
			popupWindow.setWidth(width);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			Drawable dw = con.getResources().getDrawable(
					R.drawable.img_edit_blue);
			popupWindow.setBackgroundDrawable(dw);
			// Shown 10 pixels below the anchor's bottom edge, aligned with its left edge.
			popupWindow.showAsDropDown(view, 0, 10);
			popupWindow.setOutsideTouchable(true);
		} else if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else{
			// An existing hidden popup is reused: its content and size are set again before it is
			// shown.
			popupWindow.setContentView(listView);
			popupWindow.setWidth(width);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.showAsDropDown(view, 0, 10);
			popupWindow.setOutsideTouchable(true);
		}
	}

	/*
	 * 初始化ListView
	 */
	private void initList() {
		listView = new ListView(con);
		PopupWindowAdapter pad = new PopupWindowAdapter();
		listView.setAdapter(pad);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The caller's listener runs before dismiss and only while a popup exists; a null
				// listener just dismisses.
				if (popupWindow != null) {
					if (listener != null) {
						listener.onItemClick(parent, view, position, id);
					}
					popupWindow.dismiss();
				}
			}
		});
		pad.notifyDataSetChanged();
	}

	private class PopupWindowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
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
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listview_gamemenu, null);
				holder.text_menu = (TextView) convertView
						.findViewById(R.id.text_game_menu);
				convertView.setTag(holder);
			}
			// Any error while setting a row's text is swallowed, and the row is returned as it is.
			try {
				holder.text_menu.setText(names[position]);
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView text_menu;
	}
}
