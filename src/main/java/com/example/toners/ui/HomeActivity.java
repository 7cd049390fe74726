/*
 * Main screen with five tabs. Each tab creates its fragment on first use and keeps it in an array,
 * then hides and shows fragments instead of replacing them. onCreate registers the news receiver
 * and starts the message and order-list services, and onDestroy undoes both. The remaining buttons
 * open print setup, the settings dialog and a quit confirmation that exits the app.
 */
package com.example.toners.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.ui.Fragment.MemberFragment;
import com.example.toners.ui.Fragment.NewsFragment;
import com.example.toners.ui.Fragment.OrderFragment;
import com.example.toners.ui.Fragment.TransferFragment;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.StartMediaPlayer;
import com.example.toners.utils.service.MessageService;
import com.example.toners.utils.service.OrderlistService;
import com.example.toners.utils.Interface.BooleanInterface;
import com.example.toners.view.dialog.AppDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页：收银、订单、会员、消息、交接班，打印机设置
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The array order sets the tab index that newFragment maps to a fragment; fragments[] is
	 * parallel to it.
	 */
	private final int[] tabIds = { R.id.home_tab_mall, R.id.home_tab_order, R.id.home_tab_member,
			R.id.home_tab_news, R.id.home_tab_transfer };
	private final Fragment[] fragments = new Fragment[tabIds.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Applications.getInstance().addActivity(this);
		AppUserInfo.getInstance(this).NewsClose();
		Applications.isSound = AppUserInfo.GetSound();
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws.
		registerReceiver(newsReceiver, new IntentFilter(NewsFragment.BROADCAST_TYPE_NEWS));
		startService(new Intent(this, MessageService.class));
		startService(new Intent(this, OrderlistService.class));
		// True while this activity is alive; reset in onDestroy.
		Applications.initReceiverserver = true;
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.home_printset).setOnClickListener(this);
		findViewById(R.id.home_setup).setOnClickListener(this);
		findViewById(R.id.home_quit).setOnClickListener(this);
		// The cashier tab opens first.
		showTab(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newsReceiver);
		stopService(new Intent(this, MessageService.class));
		stopService(new Intent(this, OrderlistService.class));
		Applications.initReceiverserver = false;
		super.onDestroy();
	}

	/**
	 * 新消息：未列出的加入消息列表和未处理列表，有声音时播放提示音，并刷新消息页
	 */
	private final BroadcastReceiver newsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the "news" extra is ignored.
			List<Map<String, Object>> list = (List<Map<String, Object>>) intent.getSerializableExtra("news");
			if (list == null)
				return;
			AppUserInfo info = AppUserInfo.getInstance(HomeActivity.this);
			List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> news : list) {
				boolean listed = false;
				// Messages are matched by integer id against the stored list, so a message already
				// listed is neither stored nor played again.
				for (Map<String, Object> m : info.getMessgerlist())
					listed |= DataUtils.getObjectIntFromMapData(m, "id") == DataUtils.getObjectIntFromMapData(news, "id");
				if (!listed) {
					info.addMessgerlist(news);
					info.addFirstNewslist(news);
					added.add(news);
				}
			}
			// The sound plays only when enabled and addPlayfilelist returns true for the new
			// items.
			if (Applications.isSound && StartMediaPlayer.getInstance(HomeActivity.this).addPlayfilelist(added))
				StartMediaPlayer.getInstance(HomeActivity.this).play();
			// The static adapter is null until the news tab has been created.
			if (NewsFragment.adapter != null)
				NewsFragment.adapter.notifyDataSetChanged();
		}
	};

	private Fragment newFragment(int index) {
		switch (index) {
		case 1:
			return new OrderFragment();
		case 2:
			return new MemberFragment();
		case 3:
			return new NewsFragment();
		case 4:
			return new TransferFragment();
		default:
			return new MallFragment();
		}
	}

	/**
	 * 每个页面只创建一次，切换时显示或隐藏
	 */
	private void showTab(int index) {
		// Tapping the current tab again does nothing.
		if (index == current)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0)
			ft.hide(fragments[current]);
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			// The first visit adds the fragment; later visits show it with its state kept.
			ft.add(R.id.home_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		for (int i = 0; i < tabIds.length; i++) {
			TextView tab = (TextView) findViewById(tabIds[i]);
			// Only the selected tab gets the highlight colors; all others are reset.
			tab.setBackgroundColor(getResources().getColor(i == index ? R.color.list_text_selected_bg : R.color.list_text_bg));
			tab.setTextColor(getResources().getColor(i == index ? R.color.list_text_selected : R.color.list_text));
		}
		current = index;
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.filter()) {
			return;
		}
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i])
				showTab(i);
		}
		if (v.getId() == R.id.home_printset) {
			startActivity(new Intent(this, PrintSetActivity.class));
		} else if (v.getId() == R.id.home_setup) {
			AppDialog.showSetUpDialog(this, new BooleanInterface() {
				@Override
				public void resultBoolean(boolean is) {
					// The settings dialog result is stored in Applications.isDisplay.
					Applications.isDisplay = is;
				}
			});
		} else if (v.getId() == R.id.home_quit) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; only confirming the dialog calls exit().
		AppDialog.showQuitDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Applications.getInstance().exit();
			}
		});
	}
}
