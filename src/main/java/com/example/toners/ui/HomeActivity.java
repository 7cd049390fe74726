package com.example.toners.ui;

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
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;

/**
 * 主页：收银、订单、会员、消息、交接班
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	private final int[] tabIds = { R.id.home_tab_mall, R.id.home_tab_order, R.id.home_tab_member,
			R.id.home_tab_news, R.id.home_tab_transfer };
	private final Fragment[] fragments = new Fragment[tabIds.length];
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Applications.getInstance().addActivity(this);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(0);
	}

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
		if (index == current)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0)
			ft.hide(fragments[current]);
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			ft.add(R.id.home_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		for (int i = 0; i < tabIds.length; i++) {
			TextView tab = (TextView) findViewById(tabIds[i]);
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
	}
}
