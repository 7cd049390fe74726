/*
 * Runs a member-management screen. A left menu of eight text items swaps one of eight panels into
 * right_layout, and the list panels load records from the server into BaseAdapters that put a
 * header row first. A tap sets layout_index and calls setLayout, which recolours the menu and
 * builds the chosen panel; the builder wires its buttons back to onClick and, for most panels,
 * starts its first query at once. Each server call builds a ReqEntity with the session UUID and
 * storeId, posts HANDLER_DIALOG_SHOW to myhandler, and leaves the reply to an HttpThread callback
 * that works only while LayoutType is true. Grade names come from the shared
 * Applications.gradelist, and a chosen name is turned back into an id by matching it against that
 * list.
 */
package com.example.toners.ui.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;
import com.example.toners.view.dialog.AppDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment is the click listener for the menu items and for most buttons inside the panels,
 * so onClick sorts clicks purely by view id. A view registered with setOnClickListener(this) whose
 * id has no case in onClick gets no action. State lives in fields that each panel builder rebinds,
 * so a field always refers to a widget of the panel built most recently.
 */
public class MemberFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root inflated in onCreateView and handed back to the host. It holds the eight menu items and
	 * right_layout, which are looked up from it once per view creation.
	 */
	private View view;
	/**
	 * Kept from onCreateView so the panel builders and all four adapters can inflate later without
	 * a parent. It stays null until onCreateView has run, so nothing that inflates may be called
	 * before then.
	 */
	private LayoutInflater layoutInflater = null;

	// 模块 0.会员活动  1..添加会员 2.会员列表 3.会员消费记录 4.会员充值记录 5.会员消费统计 6.会员充值统计 7.会员详情
	private static final int LAYOUT_TAB_EVENT = 0;
	/**
	 * The tab values are only compared in setLayout and in the search switch of onClick, so any
	 * distinct ints work. A value that setLayout has no case for leaves right_layout empty after
	 * it is cleared.
	 */
	private static final int LAYOUT_TAB_ADDMEMBER = 1;
	private static final int LAYOUT_TAB_MEMBERLIST = 2;
	private static final int LAYOUT_TAB_PURCHASE = 3;
	private static final int LAYOUT_TAB_PAY = 4;
	private static final int LAYOUT_TAB_PURCHASESTATISTICS = 5;
	private static final int LAYOUT_TAB_PAYSTATISTICS = 6;
	private static final int LAYOUT_TAB_MEMBER_DETAIL = 7;

	/**
	 * Set true in onStart and false in onDestroy. All seven HttpThread callbacks in this class
	 * test it before doing anything, so a reply that arrives after onDestroy is dropped whole,
	 * including its HANDLER_DIALOG_CLOSE message and any adapter refresh.
	 */
	boolean LayoutType = false;
	/**
	 * The panel currently selected. onCreateView resets it to the detail tab each time, onClick
	 * sets it from the menu, and the shared record search button reads it to choose which query to
	 * rerun.
	 */
	int layout_index = LAYOUT_TAB_MEMBER_DETAIL;

	/**
	 * Container for the active panel. setLayout empties it before adding the next panel, so after
	 * any setLayout call it holds at most one child.
	 */
	LinearLayout right_layout;

	// 会员活动
	TextView text_event;
	Button event_query;

	// 左侧菜单及添加会员
	TextView text_addmember, text_memberlist, member_text_purchaserecord,
			member_text_payrecord, member_text_purchaseStatistics,
			member_text_payStatistics, member_text_detail;
	/**
	 * Grade and gender are chosen through popups rather than typed, so their text is always one of
	 * the offered labels or empty after a clear.
	 */
	Button but_grade, but_gender, but_add;

	/**
	 * Rebound each time getAddMember builds the form; isAddMember, sendAddMember and
	 * addLayoutClase all read these fields, so they assume the add-member panel has been built.
	 */
	EditText edit_store, edit_cardno, edit_name, edit_phone, edit_birthday,
			edit_idcard, edit_password, edit_money, edit_wx;

	// 会员列表
	Button memberlist_grade, member_query;
	/**
	 * member_add and member_pay open dialogs directly from their own listeners, while
	 * member_search goes through onClick.
	 */
	TextView member_add, member_search, member_pay;

	// 会员消费记录列表
	TextView memberpurchaselist_search;
	Button memberpurchaselist_grade;
	/**
	 * Shared by the purchase, pay, purchase-statistics and pay-statistics panels. Each of those
	 * builders rebinds these fields to its own freshly inflated views, so they point at whichever
	 * of the four panels was built last, and the four record queries read them without null
	 * checks.
	 */
	EditText memberpurchaselist_cardnumber, memberpurchaselist_starttime,
			memberpurchaselist_endtime;

	// 会员列表卡号查询
	EditText memberlist_cardnumber;

	/**
	 * Current progress dialog or null. Only myhandler creates and clears it, so all dialog changes
	 * go through sent messages.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Message codes understood by myhandler. A code that matches none of these four falls through
	 * the switch and does nothing.
	 */
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;

	/**
	 * Handles dialog and toast work in one place. It is built with the no-argument Handler
	 * constructor, so it is bound to the looper of the thread that creates the fragment. A message
	 * that arrives after getActivity() returns null is ignored, so late replies cannot show a
	 * dialog or toast for a fragment with no activity.
	 */
	protected Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:
				// Only one dialog at a time: a SHOW while a dialog is already showing does
				// nothing, so overlapping requests share one dialog and the first CLOSE that
				// arrives removes it for all of them.
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					loadingDialog = new LoadingDialog(getActivity(),
							"正在加载，请稍后...");
					loadingDialog.recLen = 6;
					loadingDialog.show();
				}
				break;
			case HANDLER_DIALOG_CLOSE:
				if (loadingDialog != null) {
					// Nulling the field after Destroy lets the next SHOW build a new dialog
					// instead of testing a destroyed one. A CLOSE with no dialog open does
					// nothing.
					loadingDialog.Destroy();
					loadingDialog = null;
				}
				break;

			case HANDLER_HTTP_RESULT:
				// The payload's toString becomes the toast text; a message with a null obj shows
				// nothing.
				if (msg.obj != null) {
					Toast.makeText(getActivity(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Finds the eight menu items, makes this fragment their listener, fetches grades when the
		// cached list fails its check, then draws the detail panel. Any exception is printed and
		// written to the local log with a "234=" prefix, and the view is still returned, so a
		// failure after inflation leaves a partly wired screen instead of a crash.
		try {
			// Inflated with a null parent, so the layout params of the root element in
			// fragment_member are not resolved against the container.
			view = inflater.inflate(R.layout.fragment_member, null);
			layoutInflater = inflater;

			right_layout = (LinearLayout) view
					.findViewById(R.id.member_layout);
			text_event = (TextView) view.findViewById(R.id.member_text_event);
			text_addmember = (TextView) view
					.findViewById(R.id.member_text_addmember);
			text_memberlist = (TextView) view
					.findViewById(R.id.member_text_memberlist);

			member_text_purchaserecord = (TextView) view
					.findViewById(R.id.member_text_purchaserecord);
			member_text_payrecord = (TextView) view
					.findViewById(R.id.member_text_payrecord);
			member_text_purchaseStatistics = (TextView) view
					.findViewById(R.id.member_text_purchaseStatistics);
			member_text_payStatistics = (TextView) view
					.findViewById(R.id.member_text_payStatistics);
			member_text_detail = (TextView)view.findViewById(R.id.member_text_detail);

			
			// Every menu item gets the same listener; onClick tells them apart by id, so a new
			// menu item needs both this registration and a case in onClick.
			member_text_detail.setOnClickListener(this); 
			
			text_memberlist.setOnClickListener(this);
			text_addmember.setOnClickListener(this);
			text_event.setOnClickListener(this);
			member_text_purchaserecord.setOnClickListener(this);
			member_text_payrecord.setOnClickListener(this);
			member_text_purchaseStatistics.setOnClickListener(this);
			member_text_payStatistics.setOnClickListener(this);
			
			// Forces the detail panel on every view creation, even if layout_index held another
			// tab from an earlier view of this fragment.
			layout_index = LAYOUT_TAB_MEMBER_DETAIL;

			// Grades are fetched here only when DataUtils.GetObjectCanData returns false for
			// Applications.gradelist. Because that list is shared, a fetch made by one fragment
			// instance serves later ones.
			if (!DataUtils.GetObjectCanData(Applications.gradelist)) {
				getGraderData();
			}
			
			// Has to come after the lookups above, because every case in setLayout recolours all
			// eight menu items.
			setLayout();

		} catch (Exception e) {
			e.printStackTrace();

			Applications.WriteLocalLog("234=" + e.getMessage());
		}
		return view;
	}

	 
	/**
	 * Each case paints the chosen menu item with list_text_selected_bg and list_text_selected,
	 * paints the others with list_text_bg and list_text, then adds the panel its builder returns.
	 * member_text_detail is the exception: when not selected its background is list_title_bg.
	 * Nothing resets colours between cases, so a new tab needs a case that sets all eight items
	 * itself.
	 */
	private void setLayout() {
		// Cleared first so the old panel and its list view go away. The builder that follows
		// rebinds the widget fields, so later reads see the new panel's widgets.
		right_layout.removeAllViews();
		switch (layout_index) {
		 
		case LAYOUT_TAB_ADDMEMBER:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
			text_event.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			text_addmember.setBackgroundColor(getResources().getColor(
					R.color.list_text_selected_bg));
			text_memberlist.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			text_addmember.setTextColor(getResources().getColor(
					R.color.list_text_selected));
			member_text_detail.setTextColor(getResources().getColor(
					R.color.list_text));
			text_event.setTextColor(getResources().getColor(R.color.list_text));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payrecord
					.setTextColor(getResources().getColor(R.color.list_text));
			text_memberlist.setTextColor(getResources().getColor(R.color.list_text));
			// getAddMember also starts a grade fetch, so opening this tab always refreshes
			// Applications.gradelist.
			right_layout.addView(getAddMember());
			break;
		case LAYOUT_TAB_EVENT:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
			text_event.setBackgroundColor(getResources().getColor(
					R.color.list_text_selected_bg));
			text_addmember.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			text_memberlist.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_detail.setTextColor(getResources().getColor(
					R.color.list_text));
			text_event.setTextColor(getResources().getColor(
					R.color.list_text_selected));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payrecord
					.setTextColor(getResources().getColor(R.color.list_text));
			text_memberlist
					.setTextColor(getResources().getColor(R.color.list_text));
			text_addmember.setTextColor(getResources().getColor(R.color.list_text));
			// The event panel has a single button whose onClick case only shows a
			// not-yet-available toast; no request is made.
			right_layout.addView(getEvent());
			break;
		case LAYOUT_TAB_MEMBERLIST:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
			text_event.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			text_addmember.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			text_memberlist.setBackgroundColor(getResources().getColor(
					R.color.list_text_selected_bg));

			member_text_detail.setTextColor(getResources().getColor(
					R.color.list_text));
			text_event.setTextColor(getResources().getColor(R.color.list_text));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payrecord
					.setTextColor(getResources().getColor(R.color.list_text));
			text_memberlist.setTextColor(getResources().getColor(
					R.color.list_text_selected));
			text_addmember.setTextColor(getResources().getColor(R.color.list_text));
			// getMemberList starts a member query as it builds, so the list fills without a search
			// tap.
			right_layout.addView(getMemberList());
			break;
		case LAYOUT_TAB_PURCHASE:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
			text_event.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			text_addmember.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_selected_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			text_memberlist.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			
			member_text_detail.setTextColor(getResources().getColor(R.color.list_text));
			text_event.setTextColor(getResources().getColor(R.color.list_text));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text_selected));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payrecord
					.setTextColor(getResources().getColor(R.color.list_text));
			text_memberlist.setTextColor(getResources().getColor(R.color.list_text));
			text_addmember.setTextColor(getResources().getColor(R.color.list_text));

			// Building this panel rebinds the shared filter fields and runs the purchase record
			// query straight away.
			right_layout.addView(getMemberPurchaseList());

			break;

		case LAYOUT_TAB_PAY:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
			text_addmember.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			text_event.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_selected_bg));
			text_memberlist.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			
			member_text_detail.setTextColor(getResources().getColor(R.color.list_text));
			text_event.setTextColor(getResources().getColor(R.color.list_text));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payrecord.setTextColor(getResources().getColor(
					R.color.list_text_selected));
			text_memberlist.setTextColor(getResources().getColor(
					R.color.list_text));
			text_addmember.setTextColor(getResources().getColor(R.color.list_text));

			// Rebinds the shared filter fields to the pay panel and runs the pay record query at
			// once.
			right_layout.addView(getMemberPayList());

			break;

		case LAYOUT_TAB_PURCHASESTATISTICS:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
			text_event.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			text_addmember.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_selected_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			text_memberlist.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			
			member_text_detail.setTextColor(getResources().getColor(R.color.list_text));
			text_event.setTextColor(getResources().getColor(R.color.list_text));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text_selected));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payrecord
					.setTextColor(getResources().getColor(R.color.list_text));
			text_memberlist.setTextColor(getResources().getColor(
					R.color.list_text));
			text_addmember.setTextColor(getResources().getColor(R.color.list_text));

			// Rebinds the shared filter fields and runs the purchase statistics query at once.
			right_layout.addView(getMemberPurchaseStatisticsList());
			break;

		case LAYOUT_TAB_PAYSTATISTICS:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
			text_event.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			text_addmember.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_selected_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			text_memberlist.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			
			member_text_detail.setTextColor(getResources().getColor(R.color.list_text));
			text_event.setTextColor(getResources().getColor(R.color.list_text));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text_selected));
			member_text_payrecord
					.setTextColor(getResources().getColor(R.color.list_text));
			text_memberlist.setTextColor(getResources().getColor(
					R.color.list_text));
			text_addmember.setTextColor(getResources().getColor(R.color.list_text));

			// Rebinds the shared filter fields and runs the pay statistics query at once.
			right_layout.addView(getMemberPayStatisticsList());
			break;
		case LAYOUT_TAB_MEMBER_DETAIL:
			member_text_detail.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
			text_event.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			text_addmember.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			member_text_purchaserecord.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_purchaseStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payStatistics.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			member_text_payrecord.setBackgroundColor(getResources().getColor(
					R.color.list_text_bg));
			text_memberlist.setBackgroundColor(getResources()
					.getColor(R.color.list_text_bg));
			
			member_text_detail.setTextColor(getResources().getColor(R.color.list_text_selected));
			text_event.setTextColor(getResources().getColor(R.color.list_text));
			member_text_purchaserecord.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_purchaseStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payStatistics.setTextColor(getResources().getColor(
					R.color.list_text));
			member_text_payrecord
					.setTextColor(getResources().getColor(R.color.list_text));
			text_memberlist.setTextColor(getResources().getColor(
					R.color.list_text));
			text_addmember.setTextColor(getResources().getColor(R.color.list_text));

			// The detail panel is a plain inflation with no listeners and no query.
			right_layout.addView(getMemberDetail());
			break;

		}

	}

	/**
	 * Returns at once when AppUtils.filter() returns true. Menu ids only set layout_index and
	 * redraw; the three grade ids and the gender id open popups anchored on their buttons; the add
	 * and search ids start requests; event_query and memberlist_query only show a toast.
	 */
	@Override
	public void onClick(View v) {

		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.member_text_detail:
			layout_index = LAYOUT_TAB_MEMBER_DETAIL;
			setLayout();
			break;
		case R.id.member_text_addmember:
			layout_index = LAYOUT_TAB_ADDMEMBER;
			setLayout();
			break;
		case R.id.member_text_memberlist:
			layout_index = LAYOUT_TAB_MEMBERLIST;
			setLayout();
			break;
		case R.id.member_text_purchaserecord:
			layout_index = LAYOUT_TAB_PURCHASE;
			setLayout();
			break;
		case R.id.member_text_purchaseStatistics:
			layout_index = LAYOUT_TAB_PURCHASESTATISTICS;
			setLayout();
			break;
		case R.id.member_text_payrecord:
			layout_index = LAYOUT_TAB_PAY;
			setLayout();
			break;
		case R.id.member_text_payStatistics:
			layout_index = LAYOUT_TAB_PAYSTATISTICS;
			setLayout();
			break;
		case R.id.member_text_event:
			layout_index = LAYOUT_TAB_EVENT;
			setLayout();
			break;
		case R.id.addmember_but_grade:
			// Grade names are rebuilt from Applications.gradelist on every click, so the popup
			// lists what the last grade fetch stored, and gradenames[i] matches gradelist.get(i).
			// With two grades stored, the popup has two entries and choosing position 1 writes the
			// second grade's name. A fetch still in flight is not waited for.
			int li = 0;
			final String gradenames[] = new String[Applications.gradelist.size()];
			for (li = 0; li < Applications.gradelist.size(); li++) {
				gradenames[li] = DataUtils.getObjectFromMapDataToString(
						Applications.gradelist.get(li), "name");
			}

			AppDialog.showPopuoWindow(getActivity(), but_grade, gradenames,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Only the name is kept; sendAddMember turns it back into an id by
							// matching this text against Applications.gradelist.
							but_grade.setText(gradenames[position]);

						}
					});
			break;
		case R.id.addmember_but_gender:

			// Gender choices come from genders. The picked label is stored as the button text.
			AppDialog.showPopuoWindow(getActivity(), but_gender, genders,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							but_gender.setText(genders[position]);

						}
					});
			break;

		case R.id.addmember_but_add:
			// isAddMember shows its own toast on failure, so sendAddMember only runs after every
			// required field has passed.
			if (isAddMember()) {
				sendAddMember();
			}
			break;

		case R.id.event_query:
			Toast.makeText(getActivity(), "此功能暂未开放，敬请期待！", Toast.LENGTH_SHORT)
					.show();
			break;

		case R.id.memberlist_grade:
			// Clearing the text before the popup means that closing it without a choice leaves no
			// grade filter, so the next member search covers every grade.
			memberlist_grade.setText("");
			int l = 0;
			final String memberlistgradeitemname[] = new String[Applications.gradelist
					.size()];
			for (l = 0; l < Applications.gradelist.size(); l++) {
				memberlistgradeitemname[l] = DataUtils
						.getObjectFromMapDataToString(Applications.gradelist
								.get(l), "name");
			}

			AppDialog.showPopuoWindow(getActivity(), memberlist_grade,
					memberlistgradeitemname,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							memberlist_grade.setText(memberlistgradeitemname[position]);

						}
					});
			break;
		// The member list panel's own search id; it reruns the member query whatever layout_index
		// holds.
		case R.id.memberlist_search:
			getMemberListData();
			break;

		case R.id.memberpurchaselist_grade:
			// Same name building as the add-member grade popup, but the choice goes into
			// memberpurchaselist_grade, which belongs to whichever record panel was built last.
			int ll = 0;
			final String memberpurchaselistnames[] = new String[Applications.gradelist
					.size()];
			for (ll = 0; ll < Applications.gradelist.size(); ll++) {
				memberpurchaselistnames[ll] = DataUtils
						.getObjectFromMapDataToString(Applications.gradelist
								.get(ll), "name");
			}

			AppDialog.showPopuoWindow(getActivity(), memberpurchaselist_grade,
					memberpurchaselistnames,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							memberpurchaselist_grade
									.setText(memberpurchaselistnames[position]);

						}
					});
			break;
		case R.id.memberpurchaselist_search:
			// The four record panels share the memberpurchaselist_search id, so layout_index picks
			// the query. Each query reads the shared filter fields, which belong to the panel on
			// screen. An index with no case here, such as the detail tab, does nothing.
			switch (layout_index) {
			case LAYOUT_TAB_MEMBERLIST:
				getMemberListData();
				break;
			case LAYOUT_TAB_PURCHASE:
				getMemberPurchaseListData();
				break;
			case LAYOUT_TAB_PAY:
				getMemberPayListData();
				break;
			case LAYOUT_TAB_PURCHASESTATISTICS:
				getMemberPurchaseStatisticsListData();
				break;
			case LAYOUT_TAB_PAYSTATISTICS:
				getMemberPayStatisticsListData();
				break;
			}
			break;

		case R.id.memberlist_query:
			Toast.makeText(getActivity(), "此功能暂未开放，敬请期待！", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Checks fields in a fixed order and shows a toast only for the first failure: card number,
	 * name, phone, then grade, password, amount and gender. The phone must be non-empty and at
	 * least 11 characters, so "1234567890" (10 characters) gets the phone message even when later
	 * fields are empty too, while an 11-character entry goes on to the grade check. Store, ID
	 * card, birthday and edit_wx are not checked.
	 */
	private boolean isAddMember() {
		boolean isadd = false;

		if (!DataUtils.isNotEmpty(edit_cardno.getText().toString())) {
			Toast.makeText(getActivity(), "请输入卡号！", Toast.LENGTH_SHORT).show();
		} else if (!DataUtils.isNotEmpty(edit_name.getText().toString())) {
			Toast.makeText(getActivity(), "请输入姓名！", Toast.LENGTH_SHORT).show();

		} else if (DataUtils.isNotEmpty(edit_phone.getText().toString())
				&& edit_phone.getText().toString().length() >= 11) {
			if (!DataUtils.isNotEmpty(but_grade.getText().toString())) {
				Toast.makeText(getActivity(), "请选择开卡等级！", Toast.LENGTH_SHORT).show();
			} else if (!DataUtils.isNotEmpty(edit_password.getText().toString())) {
				Toast.makeText(getActivity(), "请输入支付密码！", Toast.LENGTH_SHORT).show();
			} else if (!DataUtils.isNotEmpty(edit_money.getText().toString())) {
				Toast.makeText(getActivity(), "请输入开卡金额！", Toast.LENGTH_SHORT).show();
			} else if (!DataUtils.isNotEmpty(but_gender.getText().toString())) {
				Toast.makeText(getActivity(), "请选择会员性别！", Toast.LENGTH_SHORT).show();
			} else {
				isadd = true;
			}
		} else {
			Toast.makeText(getActivity(), "请输入正确的手机号码！",
					Toast.LENGTH_SHORT).show();
		}

		return isadd;
	}

	/*
	 * ============== 会员活动===============
	 */
	private View getEvent() {
		// Inflates the event panel and rebinds event_query to its button, wiring it back to
		// onClick.
		View Eventview = layoutInflater.inflate(R.layout.layout_event, null);
		event_query = (Button) Eventview.findViewById(R.id.event_query);
		event_query.setOnClickListener(this);
		return Eventview;
	}

	/*
	 * ===================== 添加会员
	 * ===================================================================
	 */

	private View getAddMember() {
		// Rebinds every add-member field to the new panel, prefills the store with the signed-in
		// user's store name, and starts a grade fetch so the grade popup has names to offer.
		View AddMemberview = layoutInflater.inflate(R.layout.layout_addmember,
				null);
		edit_store = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_store);
		// Only the store field is prefilled, and addLayoutClase leaves it alone, so it keeps its
		// value after a successful add.
		edit_store.setText(AppUserInfo.getInstance(getActivity())
				.getUser_StoreName());
		edit_cardno = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_cardno);
		edit_name = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_name);
		edit_phone = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_phone);
		edit_password = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_password);
		edit_money = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_money);

		edit_idcard = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_idcard);
		edit_birthday = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_birthday);
		edit_wx = (EditText) AddMemberview
				.findViewById(R.id.addmember_edit_wx);

		but_grade = (Button) AddMemberview
				.findViewById(R.id.addmember_but_grade);
		but_gender = (Button) AddMemberview
				.findViewById(R.id.addmember_but_gender);
		but_add = (Button) AddMemberview.findViewById(R.id.addmember_but_add);

		but_grade.setOnClickListener(this);
		but_gender.setOnClickListener(this);
		but_add.setOnClickListener(this);
		// Runs on every build of this panel, independent of the GetObjectCanData check in
		// onCreateView.
		getGraderData();
		return AddMemberview;
	}

	/**
	 * Empties the form after a successful add, including both picker buttons, so isAddMember
	 * refuses a second submit until a grade and a gender are chosen again.
	 */
	private void addLayoutClase() {
		edit_cardno.setText("");
		edit_name.setText("");
		edit_phone.setText("");
		edit_password.setText("");
		edit_money.setText("");
		edit_idcard.setText("");
		edit_birthday.setText("");
		edit_wx.setText("");

		but_gender.setText("");
		but_grade.setText("");
	}

	// 添加会员到服务器, with the keys AddMemberDialog sends and the form's own fields; a success empties the form
	private void sendAddMember() {
		// storeId and employyeId come from AppUserInfo, gradeId is looked up by name, and most
		// text fields are trimmed; phone, payPwd and sex go as typed.
		ReqEntity request = new ReqEntity();
		request.setReqType("y_001_4");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity())
				.getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils
				.getIntegerStr(AppUserInfo.getInstance(getActivity())
						.getUser_StoreId()));
		mapUser.put("phone", edit_phone.getText().toString());
		mapUser.put("payPwd", edit_password.getText().toString());
		mapUser.put("employyeId", DataUtils.getIntegerStr(AppUserInfo
				.getInstance(getActivity()).getUser_ID()));
		String id = "";
		// No break, so the last grade whose name equals the button text sets the id. When nothing
		// matches, id keeps its initial value.
		for (int i = 0; i < Applications.gradelist.size(); i++) {
			if (but_grade.getText().toString().equals(DataUtils
					.getObjectFromMapDataToString(Applications.gradelist.get(i), "name"))) {
				id = DataUtils.getObjectFromMapDataToString(
						Applications.gradelist.get(i), "id");
			}
		}
		mapUser.put("gradeId", DataUtils.getIntegerStr(id));
		mapUser.put("carNum", edit_cardno.getText().toString().trim());
		mapUser.put("realName", edit_name.getText().toString().trim());
		mapUser.put("money", edit_money.getText().toString().trim());
		mapUser.put("sex", but_gender.getText().toString());
		mapUser.put("birthday", edit_birthday.getText().toString().trim());
		mapUser.put("idCard", edit_idcard.getText().toString().trim());
		mapUser.put("wechat", edit_wx.getText().toString().trim());

		// The dialog is requested before the thread starts; only the callback closes it, and only
		// while LayoutType is true.
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				if (LayoutType) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					if (result != null
							&& DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = HttpData.AnalysisData(
								getActivity(), result);
						// A non-null parsed response counts as success: the toast shows and
						// addLayoutClase empties the form. A null parse result leaves the form as
						// it was and shows nothing from this method.
						if (response != null) {
							Toast.makeText(getActivity(), "添加成功！",
									Toast.LENGTH_SHORT).show();
							addLayoutClase();
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	/**
	 * Labels offered by the gender popup; the chosen label itself is sent as sex by sendAddMember.
	 */
	String genders[] = { "男", "女" };

	// 获取会员等级列表项
	private void getGraderData() {
		// Asks for the grade list of the user's store and, on a parsed reply, replaces the shared
		// Applications.gradelist, which every grade popup and grade-to-id lookup in this class
		// reads. Errors while building the request are printed and logged with the "234=" prefix,
		// and no dialog is requested in that case if the failure comes before the SHOW message.
		try {
			ReqEntity request = null;
			request = new ReqEntity();
			request.setReqType("y_001_3");
			request.setSessionUUID(AppUserInfo.getInstance(getActivity())
					.getUser_UUid());
			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("storeId", DataUtils
					.getIntegerStr(AppUserInfo.getInstance(getActivity())
							.getUser_StoreId()));

			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					if (LayoutType) {
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);

						if (result != null
								&& DataUtils.isNotEmpty(result.toString())) {
							RespEntity response = null;
							response = HttpData.AnalysisData(getActivity(),
									result);
							if (response != null) {
								// Replaced as a whole, not merged. A popup opened before the reply
								// arrives keeps the older names.
								Applications.gradelist = response.getRespParam();
							}
						} else {
							// Reached only when the raw result is null or empty; a non-empty
							// result that parses to null leaves the old grade list and shows
							// nothing here.
							Toast.makeText(getActivity(), "网络出错，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			};

		} catch (Exception e) {
			e.printStackTrace();

			Applications.WriteLocalLog("234=" + e.getMessage());
		}
	}

	/*
	 * ===================== 会员列表
	 * ===================================================================
	 */
	private View getMemberList() {
		// Makes a new MemberAdapter for each build and stores it in memberadapter, the adapter
		// that the member query callback notifies. The query is started last, so the adapter and
		// the filter fields exist before any reply.
		View MemberListview = layoutInflater.inflate(
				R.layout.layout_memberlist, null);

		ListView list = (ListView) MemberListview
				.findViewById(R.id.memberlist_list);
		memberadapter = new MemberAdapter();
		list.setAdapter(memberadapter);

		// Row taps do nothing; the row actions are the recharge and reset-password views inside
		// each row.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

		memberlist_cardnumber = (EditText) MemberListview
				.findViewById(R.id.memberlist_cardnumber);

		memberlist_grade = (Button) MemberListview
				.findViewById(R.id.memberlist_grade);
		memberlist_grade.setOnClickListener(this);

		member_search = (TextView) MemberListview
				.findViewById(R.id.memberlist_search);
		member_search.setOnClickListener(this);

		member_query = (Button) MemberListview
				.findViewById(R.id.memberlist_query);
		member_query.setOnClickListener(this);

		member_add = (TextView) MemberListview.findViewById(R.id.memberlist_add);
		member_pay = (TextView) MemberListview.findViewById(R.id.memberlist_pay);

		member_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the add-member dialog with no prefill.
				AppDialog.showAddMemberDialog(getActivity(), null, null);
			}
		});

		member_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the recharge dialog with an empty card number, unlike the per-row recharge
				// view, which passes that row's card number.
				AppDialog.showMemberAddDialog(getActivity(), null, "", null);
			}
		});

		getMemberListData();
		return MemberListview;
	}

	/*
	 * ===================== 会员消费记录列表
	 * ===================================================================
	 */
	private View getMemberPurchaseList() {
		// Rebinds the shared filter fields to this panel, makes this fragment their listener, and
		// queries at once. Taps on the card number and time fields reach onClick, but no case
		// there matches their ids, so beyond the AppUtils.filter call nothing happens.
		View MemberListview = layoutInflater.inflate(
				R.layout.layout_memberpurchaselist, null);

		ListView list = (ListView) MemberListview
				.findViewById(R.id.member_purchase_list);
		memberpurchaseadapter = new MemberPurchaseAdapter();
		list.setAdapter(memberpurchaseadapter);
		memberpurchaselist_cardnumber = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_cardnumber);
		memberpurchaselist_cardnumber.setOnClickListener(this);

		memberpurchaselist_grade = (Button) MemberListview
				.findViewById(R.id.memberpurchaselist_grade);
		memberpurchaselist_grade.setOnClickListener(this);

		memberpurchaselist_starttime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_starttime);
		memberpurchaselist_starttime.setOnClickListener(this);
		memberpurchaselist_endtime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_endtime);
		memberpurchaselist_endtime.setOnClickListener(this);

		memberpurchaselist_search = (TextView) MemberListview
				.findViewById(R.id.memberpurchaselist_search);
		memberpurchaselist_search.setOnClickListener(this);

		// Runs after the fields are bound, because the query reads them without null checks.
		getMemberPurchaseListData();
		return MemberListview;
	}

	/*
	 * ===================== 会员消费统计列表
	 * ===================================================================
	 */
	private View getMemberPurchaseStatisticsList() {
		// Same filter wiring as the purchase record panel, with its own adapter and query. Its
		// search tap reaches getMemberPurchaseStatisticsListData through layout_index.
		View MemberListview = layoutInflater.inflate(
				R.layout.layout_memberpurchasestatisticslist, null);

		ListView list = (ListView) MemberListview
				.findViewById(R.id.member_purchase_statistics_list);
		// A new adapter per build; the statistics callback notifies whichever one this field
		// holds.
		memberpurchasestatisticsadapter = new MemberPurchaseStatisticsAdapter();
		list.setAdapter(memberpurchasestatisticsadapter);
		memberpurchaselist_cardnumber = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_cardnumber);
		memberpurchaselist_cardnumber.setOnClickListener(this);

		memberpurchaselist_grade = (Button) MemberListview
				.findViewById(R.id.memberpurchaselist_grade);
		memberpurchaselist_grade.setOnClickListener(this);

		memberpurchaselist_starttime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_starttime);
		memberpurchaselist_starttime.setOnClickListener(this);
		memberpurchaselist_endtime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_endtime);
		memberpurchaselist_endtime.setOnClickListener(this);

		memberpurchaselist_search = (TextView) MemberListview
				.findViewById(R.id.memberpurchaselist_search);
		memberpurchaselist_search.setOnClickListener(this);

		getMemberPurchaseStatisticsListData();

		return MemberListview;
	}

	/*
	 * ===================== 会员详情
	 * ===================================================================
	 */
	private View getMemberDetail() {
		// Static content only: no fields are rebound and no request is made.
		return layoutInflater.inflate(
				R.layout.layout_memberdetail, null);
	}
	
	
	/*
	 * ===================== 会员充值统计列表
	 * ===================================================================
	 */
	private View getMemberPayStatisticsList() {
		// Binds the same shared filter ids as the other record panels but lists pay totals; its
		// search tap reaches getMemberPayStatisticsListData through layout_index.
		View MemberListview = layoutInflater.inflate(
				R.layout.layout_memberpaystatisticslist, null);

		ListView list = (ListView) MemberListview
				.findViewById(R.id.member_pay_statistics_list);
		// A new adapter per build; the pay statistics callback notifies the one stored here.
		memberpaystatisticsadapter = new MemberPayStatisticsAdapter();
		list.setAdapter(memberpaystatisticsadapter);
		memberpurchaselist_cardnumber = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_cardnumber);
		memberpurchaselist_cardnumber.setOnClickListener(this);

		memberpurchaselist_grade = (Button) MemberListview
				.findViewById(R.id.memberpurchaselist_grade);
		memberpurchaselist_grade.setOnClickListener(this);

		memberpurchaselist_starttime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_starttime);
		memberpurchaselist_starttime.setOnClickListener(this);
		memberpurchaselist_endtime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_endtime);
		memberpurchaselist_endtime.setOnClickListener(this);

		memberpurchaselist_search = (TextView) MemberListview
				.findViewById(R.id.memberpurchaselist_search);
		memberpurchaselist_search.setOnClickListener(this);

		getMemberPayStatisticsListData();

		return MemberListview;
	}

	/*
	 * ===================== 会员充值记录列表
	 * ===================================================================
	 */
	private View getMemberPayList() {
		// Same filter wiring as the purchase record panel, but its list shows pay records through
		// MemberPayAdapter and its search reruns getMemberPayListData.
		View MemberListview = layoutInflater.inflate(
				R.layout.layout_memberpaylist, null);

		ListView list = (ListView) MemberListview
				.findViewById(R.id.member_pay_list);
		memberpayadapter = new MemberPayAdapter();
		list.setAdapter(memberpayadapter);
		memberpurchaselist_cardnumber = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_cardnumber);
		memberpurchaselist_cardnumber.setOnClickListener(this);

		memberpurchaselist_grade = (Button) MemberListview
				.findViewById(R.id.memberpurchaselist_grade);
		memberpurchaselist_grade.setOnClickListener(this);

		memberpurchaselist_starttime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_starttime);
		memberpurchaselist_starttime.setOnClickListener(this);
		memberpurchaselist_endtime = (EditText) MemberListview
				.findViewById(R.id.memberpurchaselist_endtime);
		memberpurchaselist_endtime.setOnClickListener(this);

		memberpurchaselist_search = (TextView) MemberListview
				.findViewById(R.id.memberpurchaselist_search);
		memberpurchaselist_search.setOnClickListener(this);

		getMemberPayListData();
		return MemberListview;
	}

	// 会员列表
	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row for the header at position 0, and an empty or null list still shows
			// the header alone. With 3 members the list has 4 rows.
			return (memberlist != null && memberlist.size() > 0) ? memberlist
					.size() + 1 : 1;
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return fixed values; getView reads memberlist directly by
			// position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {

			MemberListHolder holder = null;
			// A recycled row brings its holder in the tag; a new row is inflated once, its views
			// are looked up and the holder is stored for reuse.
			if (view != null) {
				holder = (MemberListHolder) view.getTag();
			} else {
				holder = new MemberListHolder();
				view = layoutInflater
						.inflate(R.layout.item_memberlist, null);
				holder.cardid = (TextView) view
						.findViewById(R.id.item_memberlist_cardid);
				holder.state = (TextView) view
						.findViewById(R.id.item_memberlist_state);
				holder.name = (TextView) view
						.findViewById(R.id.item_memberlist_name);
				holder.phone = (TextView) view
						.findViewById(R.id.item_memberlist_phone);
				holder.money = (TextView) view
						.findViewById(R.id.item_memberlist_money);
				holder.id = (TextView) view.findViewById(R.id.item_memberlist_id);
				holder.grade = (TextView) view
						.findViewById(R.id.item_memberlist_grade);
				holder.store = (TextView) view
						.findViewById(R.id.item_memberlist_store);
				holder.integral = (TextView) view
						.findViewById(R.id.item_memberlist_integral);
				holder.add = (TextView) view.findViewById(R.id.item_memberlist_add);
				holder.item_memberlist_modifypaypwe  = (TextView) view.findViewById(R.id.item_memberlist_modifypaypwe);
				 
				view.setTag(holder);
			}

			// Position 0 is the header: column labels, grey background, and empty tags on the two
			// action views, which their click handlers read as no action. Both branches set
			// background, texts and tags, because a recycled view may come from either kind of
			// row.
			if (position == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
				holder.cardid.setText("卡号");
				holder.state.setText("状态");
				holder.name.setText("姓名");
				holder.phone.setText("手机号码");
				holder.money.setText("余额");
				holder.id.setText("身份证");
				holder.grade.setText("等级");
				holder.store.setText("所属门店");
				holder.integral.setText("积分");
				holder.add.setText("操作");
				holder.item_memberlist_modifypaypwe.setText("");
				holder.item_memberlist_modifypaypwe.setTag("");
				holder.add.setTextColor(getResources().getColor(R.color.black));
				holder.add.setTag("");
			} else {
				// Position n shows list entry n - 1. For example, position 2 shows
				// memberlist.get(1).
				Map<String, Object> map = memberlist.get(position - 1);
				holder.cardid.setText(DataUtils.getObjectFromMapDataToString(
						map, "carNum"));
				// The state column is the same fixed label for every data row; it is not read from
				// the map.
				holder.state.setText("激活");
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map,
						"realName"));
				holder.phone.setText(DataUtils.getObjectFromMapDataToString(map,
						"phone"));
				holder.money.setText(DataUtils.getObjectFromMapDataToString(map,
						"yuE"));
				holder.id.setText(DataUtils.getObjectFromMapDataToString(map,
						"id"));
				holder.grade.setText(DataUtils.getObjectFromMapDataToString(map,
						"gradeName"));
				holder.store.setText(DataUtils.getObjectFromMapDataToString(map,
						"storeName"));
				holder.integral.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"integral"));
				holder.add.setText("充值");
				holder.item_memberlist_modifypaypwe.setText("重置密码");
				// The tag holds the list index as an Integer, and the click handler parses it back
				// through toString. Position 3 stores 2, which is then read as memberlist.get(2).
				holder.item_memberlist_modifypaypwe.setTag(position-1);
				// The recharge view carries the card number as a String tag, which its click
				// handler passes to the recharge dialog.
				holder.add.setTag(DataUtils.getObjectFromMapDataToString(map,
						"carNum"));
				view.setBackgroundColor(getResources().getColor(R.color.white));
			}
			// A new listener is set on every bind, and it reads the view's tag at click time
			// rather than a captured position.
			holder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty tag marks the header row, so tapping the header's action column
					// opens nothing.
					if (v.getTag().toString().length() > 0) {
						AppDialog.showMemberAddDialog(getActivity(), null, v
								.getTag().toString(), null);
					}
				}
			});
			
			holder.state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			
			holder.item_memberlist_modifypaypwe.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v.getTag().toString().length() > 0) {
						// The index is checked against the current memberlist before use, since a
						// later query may have replaced the list after this row was bound.
						int memberlistindex = Integer.parseInt(v.getTag().toString());
						
						if(memberlist!=null&&memberlist.size()>memberlistindex
								&&memberlistindex>=0){
							 
							Map<String, Object> memberlistmaptmp = new HashMap<String, Object>();
							 
							// The dialog gets a fresh map of three strings: id and membernumber go
							// through getObjectIntFromMapData and then +"", while phone uses the
							// string getter.
							memberlistmaptmp.put("id", DataUtils.getObjectIntFromMapData(memberlist.get(memberlistindex), "id")+"");
							memberlistmaptmp.put("phone", DataUtils.getObjectFromMapDataToString(memberlist.get(memberlistindex), "phone"));
							memberlistmaptmp.put("membernumber", DataUtils.getObjectIntFromMapData(memberlist.get(memberlistindex), "carNum")+"");
							 
							AppDialog.showMemberModifyPayPwdDialog(getActivity() , memberlistmaptmp, null);
						}
					}
				}
			});

			return view;
		}
	}

	/**
	 * Views of one member row, cached in the row's tag so recycled rows skip findViewById.
	 */
	private class MemberListHolder {
		TextView cardid, state, name, phone, money, id, grade, store,
				integral, add ,item_memberlist_modifypaypwe;
		TextView member_add, member_pay;
	}// 会员列表

	// 会员充值记录列表
	private class MemberPayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Header row plus one row per record; only the header when the list is null or empty.
			return (memberpaylist != null && memberpaylist.size() > 0) ? memberpaylist
					.size() + 1 : 1;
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
		public View getView(final int position, View view, ViewGroup arg2) {

			MemberPayListHolder holder = null;
			if (view != null) {
				// On a recycled view the header labels are written first; a data row then
				// overwrites all eight fields below, so only position 0 keeps them. A freshly
				// inflated view keeps whatever text its row layout gives.
				holder = (MemberPayListHolder) view.getTag();
				holder.item_memberpurchase_recordid.setText("订单号");
				holder.item_memberpurchase_membertype.setText("会员类型");
				holder.item_memberpurchase_cardid.setText("会员卡号");
				holder.item_memberpurchase_beforemoney.setText("充值前金额");
				holder.item_memberpurchase_money.setText("充值金额");
				holder.item_memberpurchase_aftermoney.setText("充值后金额");
				holder.item_memberpurchase_time.setText("充值时间");
				holder.item_memberpurchase_operator.setText("操作员");
			} else {
				holder = new MemberPayListHolder();
				view = layoutInflater.inflate(R.layout.item_member_paylist,
						null);
				holder.item_memberpurchase_recordid = (TextView) view
						.findViewById(R.id.item_memberpurchase_recordid);
				holder.item_memberpurchase_membertype = (TextView) view
						.findViewById(R.id.item_memberpurchase_membertype);
				holder.item_memberpurchase_cardid = (TextView) view
						.findViewById(R.id.item_memberpurchase_cardid);
				holder.item_memberpurchase_beforemoney = (TextView) view
						.findViewById(R.id.item_memberpurchase_beforemoney);
				holder.item_memberpurchase_money = (TextView) view
						.findViewById(R.id.item_memberpurchase_money);
				holder.item_memberpurchase_aftermoney = (TextView) view
						.findViewById(R.id.item_memberpurchase_aftermoney);
				holder.item_memberpurchase_time = (TextView) view
						.findViewById(R.id.item_memberpurchase_time);
				holder.item_memberpurchase_operator = (TextView) view
						.findViewById(R.id.item_memberpurchase_operator);
				view.setTag(holder);
			}
			// The header keeps a grey background; data rows set white again because the recycled
			// view may have been the header before.
			if (position == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
			} else {
				// Position n maps to memberpaylist.get(n - 1).
				Map<String, Object> map = memberpaylist.get(position - 1);
				holder.item_memberpurchase_recordid.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"orderNumber"));
				holder.item_memberpurchase_membertype.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberGrade"));
				holder.item_memberpurchase_cardid.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberNumber"));
				holder.item_memberpurchase_beforemoney.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"beforePrice"));
				holder.item_memberpurchase_money.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"price"));
				holder.item_memberpurchase_aftermoney.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"afterPrice"));
				holder.item_memberpurchase_time.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"createTime"));
				holder.item_memberpurchase_operator.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"employee"));
				view.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return view;
		}
	}

	private class MemberPayListHolder {
		TextView item_memberpurchase_recordid, item_memberpurchase_membertype,
				item_memberpurchase_cardid, item_memberpurchase_beforemoney,
				item_memberpurchase_money, item_memberpurchase_aftermoney,
				item_memberpurchase_time, item_memberpurchase_operator;
	}

	// 会员充值统计列表
	private class MemberPayStatisticsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Header row plus one per member total; only the header when the list is null or
			// empty.
			return (memberpaystatisticslist != null && memberpaystatisticslist
					.size() > 0) ? memberpaystatisticslist.size() + 1 : 1;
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
		public View getView(final int position, View view, ViewGroup arg2) {

			MemberPayStatisticsListHolder holder = null;
			if (view != null) {
				// Same header handling as the pay list: the labels are written on recycled views
				// and overwritten when the row holds data.
				holder = (MemberPayStatisticsListHolder) view.getTag();
				holder.item_memberpurchasestatistics_number.setText("编号");
				holder.item_memberpurchasestatistics_membertype.setText("会员类型");
				holder.item_memberpurchasestatistics_cardid.setText("会员卡号");
				holder.item_memberpurchasestatistics_purchasecount
						.setText("充值合计");
				holder.item_memberpurchasestatistics_integralcount
						.setText("积分合计");
			} else {
				holder = new MemberPayStatisticsListHolder();
				view = layoutInflater.inflate(
						R.layout.item_member_pay_statisticslist, null);
				// The holder fields carry the purchase-statistics names but are bound to the
				// item_memberpaystatistics ids of this row layout.
				holder.item_memberpurchasestatistics_number = (TextView) view
						.findViewById(R.id.item_memberpaystatistics_number);
				holder.item_memberpurchasestatistics_membertype = (TextView) view
						.findViewById(R.id.item_memberpaystatistics_membertype);
				holder.item_memberpurchasestatistics_cardid = (TextView) view
						.findViewById(R.id.item_memberpaystatistics_cardid);
				holder.item_memberpurchasestatistics_purchasecount = (TextView) view
						.findViewById(R.id.item_memberpaystatistics_purchasecount);
				holder.item_memberpurchasestatistics_integralcount = (TextView) view
						.findViewById(R.id.item_memberpaystatistics_integralcount);
				view.setTag(holder);
			}
			if (position == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
			} else {
				// Position n shows entry n - 1. memberId is read as an int and turned into text
				// with +"", the other columns come from the string getter.
				Map<String, Object> map = memberpaystatisticslist.get(position - 1);
				holder.item_memberpurchasestatistics_number
						.setText(DataUtils.getObjectIntFromMapData(map,
								"memberId")
								+ "");
				holder.item_memberpurchasestatistics_membertype.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberGrade"));
				holder.item_memberpurchasestatistics_cardid.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberNumber"));
				holder.item_memberpurchasestatistics_purchasecount
						.setText(DataUtils.getObjectFromMapDataToString(map,
								"totalPrice"));
				holder.item_memberpurchasestatistics_integralcount
						.setText(DataUtils.getObjectFromMapDataToString(map,
								"hyIntegral"));
				view.setBackgroundColor(getResources().getColor(R.color.white));

			}
			return view;
		}
	}

	private class MemberPayStatisticsListHolder {
		TextView item_memberpurchasestatistics_number,
				item_memberpurchasestatistics_membertype,
				item_memberpurchasestatistics_cardid,
				item_memberpurchasestatistics_purchasecount,
				item_memberpurchasestatistics_integralcount;
	}

	// 会员消费记录列表
	private class MemberPurchaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Header row plus one per purchase record; only the header when the list is null or
			// empty.
			return (memberpurchaselist != null && memberpurchaselist.size() > 0) ? memberpurchaselist
					.size() + 1 : 1;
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
		public View getView(final int position, View view, ViewGroup arg2) {

			MemberPurchaseListHolder holder = null;
			if (view != null) {
				// On a recycled view the header labels are written first and a data row overwrites
				// them below; a freshly inflated view keeps its layout's text.
				holder = (MemberPurchaseListHolder) view.getTag();
				holder.item_memberpurchase_recordid.setText("订单号");
				holder.item_memberpurchase_membertype.setText("会员类型");
				holder.item_memberpurchase_cardid.setText("会员卡号");
				holder.item_memberpurchase_beforemoney.setText("消费前金额");
				holder.item_memberpurchase_money.setText("消费金额");
				holder.item_memberpurchase_aftermoney.setText("消费后金额");
				holder.item_memberpurchase_time.setText("消费时间");
				holder.item_memberpurchase_operator.setText("操作员");
			} else {
				holder = new MemberPurchaseListHolder();
				view = layoutInflater.inflate(
						R.layout.item_member_purchaselist, null);
				holder.item_memberpurchase_recordid = (TextView) view
						.findViewById(R.id.item_memberpurchase_recordid);
				holder.item_memberpurchase_membertype = (TextView) view
						.findViewById(R.id.item_memberpurchase_membertype);
				holder.item_memberpurchase_cardid = (TextView) view
						.findViewById(R.id.item_memberpurchase_cardid);
				holder.item_memberpurchase_beforemoney = (TextView) view
						.findViewById(R.id.item_memberpurchase_beforemoney);
				holder.item_memberpurchase_money = (TextView) view
						.findViewById(R.id.item_memberpurchase_money);
				holder.item_memberpurchase_aftermoney = (TextView) view
						.findViewById(R.id.item_memberpurchase_aftermoney);
				holder.item_memberpurchase_time = (TextView) view
						.findViewById(R.id.item_memberpurchase_time);
				holder.item_memberpurchase_operator = (TextView) view
						.findViewById(R.id.item_memberpurchase_operator);

				view.setTag(holder);
			}
			if (position == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
			} else {
				// Position n shows memberpurchaselist.get(n - 1), so position 1 shows the first
				// record.
				Map<String, Object> map = memberpurchaselist.get(position - 1);
				holder.item_memberpurchase_recordid.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"orderNumber"));
				holder.item_memberpurchase_membertype.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberGrade"));
				holder.item_memberpurchase_cardid.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberNumber"));
				holder.item_memberpurchase_beforemoney.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"beforePrice"));
				holder.item_memberpurchase_money.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"price"));
				holder.item_memberpurchase_aftermoney.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"afterPrice"));
				holder.item_memberpurchase_time.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"createTime"));
				holder.item_memberpurchase_operator.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"employee"));
				view.setBackgroundColor(getResources().getColor(R.color.white));

			}
			return view;
		}
	}

	private class MemberPurchaseListHolder {
		TextView item_memberpurchase_recordid, item_memberpurchase_membertype,
				item_memberpurchase_cardid, item_memberpurchase_beforemoney,
				item_memberpurchase_money, item_memberpurchase_aftermoney,
				item_memberpurchase_time, item_memberpurchase_operator;
	}

	// 会员消费统计列表
	private class MemberPurchaseStatisticsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Header row plus one per purchase total; only the header when the list is null or
			// empty.
			return (memberpurchasestatisticslist != null && memberpurchasestatisticslist
					.size() > 0) ? memberpurchasestatisticslist.size() + 1 : 1;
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
		public View getView(final int position, View view, ViewGroup arg2) {

			MemberPurchaseStatisticsListHolder holder = null;
			if (view != null) {
				// Labels are written on recycled views; for a data row the five fields are
				// overwritten below, so only the header keeps them.
				holder = (MemberPurchaseStatisticsListHolder) view.getTag();
				holder.item_memberpurchasestatistics_number.setText("编号");
				holder.item_memberpurchasestatistics_membertype.setText("会员类型");
				holder.item_memberpurchasestatistics_cardid.setText("会员卡号");
				holder.item_memberpurchasestatistics_purchasecount
						.setText("消费合计");
				holder.item_memberpurchasestatistics_integralcount
						.setText("积分合计");
			} else {
				holder = new MemberPurchaseStatisticsListHolder();
				view = layoutInflater.inflate(
						R.layout.item_member_purchase_statisticslist, null);
				holder.item_memberpurchasestatistics_number = (TextView) view
						.findViewById(R.id.item_memberpurchasestatistics_number);
				holder.item_memberpurchasestatistics_membertype = (TextView) view
						.findViewById(R.id.item_memberpurchasestatistics_membertype);
				holder.item_memberpurchasestatistics_cardid = (TextView) view
						.findViewById(R.id.item_memberpurchasestatistics_cardid);
				holder.item_memberpurchasestatistics_purchasecount = (TextView) view
						.findViewById(R.id.item_memberpurchasestatistics_purchasecount);
				holder.item_memberpurchasestatistics_integralcount = (TextView) view
						.findViewById(R.id.item_memberpurchasestatistics_integralcount);
				view.setTag(holder);
			}

			if (position == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
			} else {
				// Position n maps to entry n - 1. The fields match the pay statistics rows, but
				// this uses the purchase layout ids.
				Map<String, Object> map = memberpurchasestatisticslist
						.get(position - 1);

				holder.item_memberpurchasestatistics_number
						.setText(DataUtils.getObjectIntFromMapData(map,
								"memberId")
								+ "");
				holder.item_memberpurchasestatistics_membertype.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberGrade"));
				holder.item_memberpurchasestatistics_cardid.setText(DataUtils
						.getObjectFromMapDataToString(map,
								"memberNumber"));
				holder.item_memberpurchasestatistics_purchasecount
						.setText(DataUtils.getObjectFromMapDataToString(map,
								"totalPrice"));
				holder.item_memberpurchasestatistics_integralcount
						.setText(DataUtils.getObjectFromMapDataToString(map,
								"hyIntegral"));
				view.setBackgroundColor(getResources().getColor(R.color.white));

			}
			return view;
		}
	}

	private class MemberPurchaseStatisticsListHolder {
		TextView item_memberpurchasestatistics_number,
				item_memberpurchasestatistics_membertype,
				item_memberpurchasestatistics_cardid,
				item_memberpurchasestatistics_purchasecount,
				item_memberpurchasestatistics_integralcount;
	}

	/**
	 * Replaced by reference in the query callback. MemberAdapter reads this field on every call,
	 * so calling notifyDataSetChanged after the swap shows the new list.
	 */
	List<Map<String, Object>> memberlist = new ArrayList<Map<String, Object>>();
	/**
	 * Set by getMemberList and notified by the member query callback, so the member list panel
	 * must have been built before a reply arrives.
	 */
	MemberAdapter memberadapter;

	// 会员列表
	private void getMemberListData() {

		// Sends storeId every time and adds gradeId and memberNumber only when their fields exist
		// and hold text. These null checks let the query run even if the member list panel was
		// never built; the card number is sent untrimmed.
		ReqEntity request = null;
		request = new ReqEntity();
		request.setReqType("y_001_5");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity())
				.getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils
				.getIntegerStr(AppUserInfo.getInstance(getActivity())
						.getUser_StoreId()));

		if (memberlist_grade != null
				&& memberlist_grade.getText().toString().length() > 0) {
			// Turns the chosen name into its id. With no break the last match wins, and a name not
			// in the list adds no gradeId.
			for (int i = 0; i < Applications.gradelist.size(); i++) {
				if (memberlist_grade
						.getText()
						.toString()
						.equals(DataUtils.getObjectFromMapDataToString(
								Applications.gradelist.get(i),
								"name"))) {
					mapUser.put("gradeId", DataUtils
							.getIntegerStr(DataUtils
									.getObjectFromMapDataToString(
											Applications.gradelist.get(i),
											"id")));
				}
			}
		}

		if (memberlist_cardnumber != null
				&& memberlist_cardnumber.getText().toString().length() > 0) {
			mapUser.put("memberNumber",
					memberlist_cardnumber.getText().toString());
		}

		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		// On a parsed reply the list is swapped and the adapter notified; a null or empty raw
		// result shows a network toast; a null parse result leaves the list as it was.
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {

				if (LayoutType) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					if (result != null
							&& DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = null;
						response = HttpData.AnalysisData(getActivity(), result);
						if (response != null) {
							memberlist = response.getRespParam();

							memberadapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

	}

	// 会员消费记录列表
	List<Map<String, Object>> memberpurchaselist = new ArrayList<Map<String, Object>>();
	MemberPurchaseAdapter memberpurchaseadapter;

	/**
	 * Unlike getMemberListData this reads the shared filter fields without null checks, so one of
	 * the four record panels must have been built first. Each filter is sent only when its field
	 * is non-empty, and start and end time go exactly as typed.
	 */
	private void getMemberPurchaseListData() {
		ReqEntity request = null;
		request = new ReqEntity();
		request.setReqType("y_001_7");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity())
				.getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils
				.getIntegerStr(AppUserInfo.getInstance(getActivity())
						.getUser_StoreId()));

		if (memberpurchaselist_grade.getText().toString().length() > 0) {
			for (int i = 0; i < Applications.gradelist.size(); i++) {
				if (memberpurchaselist_grade
						.getText()
						.toString()
						.equals(DataUtils.getObjectFromMapDataToString(
								Applications.gradelist.get(i),
								"name"))) {
					// Here gradeId is the int from getObjectIntFromMapData made into a string with
					// +"".
					mapUser.put("gradeId",
							DataUtils.getObjectIntFromMapData(
									Applications.gradelist.get(i),
									"id")
									+ "");
				}
			}
		}

		if (memberpurchaselist_cardnumber.getText().toString().length() > 0) {
			mapUser.put("memberNumber",
					memberpurchaselist_cardnumber.getText().toString());
		}
		if (memberpurchaselist_starttime.getText().toString().length() > 0) {
			mapUser.put("startTime", memberpurchaselist_starttime
					.getText().toString());
		}

		if (memberpurchaselist_endtime.getText().toString().length() > 0) {
			mapUser.put("endTime", memberpurchaselist_endtime
					.getText().toString());
		}

		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		// The reply replaces memberpurchaselist and refreshes memberpurchaseadapter, the adapter
		// of the purchase panel built last.
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {

				if (LayoutType) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					if (result != null
							&& DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = null;
						response = HttpData.AnalysisData(getActivity(), result);
						if (response != null) {
							memberpurchaselist = response.getRespParam();

							memberpurchaseadapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		};

	}

	// 会员消费统计列表
	List<Map<String, Object>> memberpurchasestatisticslist = new ArrayList<Map<String, Object>>();
	MemberPurchaseStatisticsAdapter memberpurchasestatisticsadapter;

	/**
	 * Uses the same filters and null-check precondition as the purchase record query, with its own
	 * request type and target list.
	 */
	private void getMemberPurchaseStatisticsListData() {
		ReqEntity request = null;
		request = new ReqEntity();
		request.setReqType("y_001_9");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity())
				.getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils
				.getIntegerStr(AppUserInfo.getInstance(getActivity())
						.getUser_StoreId()));

		if (memberpurchaselist_grade.getText().toString().length() > 0) {
			for (int i = 0; i < Applications.gradelist.size(); i++) {
				if (memberpurchaselist_grade
						.getText()
						.toString()
						.equals(DataUtils.getObjectFromMapDataToString(
								Applications.gradelist.get(i),
								"name"))) {
					// This query puts the int itself as gradeId, while the purchase and pay
					// queries put a string.
					mapUser.put("gradeId", DataUtils
							.getObjectIntFromMapData(Applications.gradelist
									.get(i), "id"));
				}
			}
		}

		if (memberpurchaselist_cardnumber.getText().toString().length() > 0) {
			mapUser.put("memberNumber",
					memberpurchaselist_cardnumber.getText().toString());
		}
		if (memberpurchaselist_starttime.getText().toString().length() > 0) {
			mapUser.put("startTime", memberpurchaselist_starttime
					.getText().toString());
		}

		if (memberpurchaselist_endtime.getText().toString().length() > 0) {
			mapUser.put("endTime", memberpurchaselist_endtime
					.getText().toString());
		}

		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		// The reply replaces memberpurchasestatisticslist and refreshes the adapter stored by the
		// statistics panel builder.
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {

				if (LayoutType) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					if (result != null
							&& DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = null;
						response = HttpData.AnalysisData(getActivity(), result);
						if (response != null) {
							memberpurchasestatisticslist = response
									.getRespParam();

							memberpurchasestatisticsadapter
									.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

	}

	/**
	 * Records for the pay panel, replaced by getMemberPayListData's callback and read by
	 * MemberPayAdapter on every call.
	 */
	List<Map<String, Object>> memberpaylist = new ArrayList<Map<String, Object>>();
	MemberPayAdapter memberpayadapter;

	/**
	 * Same filters and null-check precondition as the purchase record query; only the request
	 * type, target list and adapter differ.
	 */
	private void getMemberPayListData() {
		ReqEntity request = null;
		request = new ReqEntity();
		request.setReqType("y_001_8");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity())
				.getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils
				.getIntegerStr(AppUserInfo.getInstance(getActivity())
						.getUser_StoreId()));

		if (memberpurchaselist_grade.getText().toString().length() > 0) {
			for (int i = 0; i < Applications.gradelist.size(); i++) {
				if (memberpurchaselist_grade
						.getText()
						.toString()
						.equals(DataUtils.getObjectFromMapDataToString(
								Applications.gradelist.get(i),
								"name"))) {
					mapUser.put("gradeId",
							DataUtils.getObjectIntFromMapData(
									Applications.gradelist.get(i),
									"id")
									+ "");
				}
			}
		}

		if (memberpurchaselist_cardnumber.getText().toString().length() > 0) {
			mapUser.put("memberNumber",
					memberpurchaselist_cardnumber.getText().toString());
		}
		if (memberpurchaselist_starttime.getText().toString().length() > 0) {
			mapUser.put("startTime", memberpurchaselist_starttime
					.getText().toString());
		}

		if (memberpurchaselist_endtime.getText().toString().length() > 0) {
			mapUser.put("endTime", memberpurchaselist_endtime
					.getText().toString());
		}

		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		// The reply replaces memberpaylist and refreshes memberpayadapter; an empty raw result
		// shows the network toast instead.
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {

				if (LayoutType) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					if (result != null
							&& DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = null;
						response = HttpData.AnalysisData(getActivity(), result);
						if (response != null) {
							memberpaylist = response.getRespParam();

							memberpayadapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

	}

	// 会员充值统计列表
	List<Map<String, Object>> memberpaystatisticslist = new ArrayList<Map<String, Object>>();
	/**
	 * Set by getMemberPayStatisticsList and notified by the pay statistics callback.
	 */
	MemberPayStatisticsAdapter memberpaystatisticsadapter;

	/**
	 * Same filters and null-check precondition as the other record queries, here fetching pay
	 * totals into memberpaystatisticslist.
	 */
	private void getMemberPayStatisticsListData() {
		ReqEntity request = null;
		request = new ReqEntity();
		request.setReqType("y_001_10");
		request.setSessionUUID(AppUserInfo.getInstance(getActivity())
				.getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId", DataUtils
				.getIntegerStr(AppUserInfo.getInstance(getActivity())
						.getUser_StoreId()));

		if (memberpurchaselist_grade.getText().toString().length() > 0) {
			for (int i = 0; i < Applications.gradelist.size(); i++) {
				if (memberpurchaselist_grade
						.getText()
						.toString()
						.equals(DataUtils.getObjectFromMapDataToString(
								Applications.gradelist.get(i),
								"name"))) {
					mapUser.put("gradeId",
							DataUtils.getObjectIntFromMapData(
									Applications.gradelist.get(i),
									"id")
									+ "");
				}
			}
		}

		if (memberpurchaselist_cardnumber.getText().toString().length() > 0) {
			mapUser.put("memberNumber",
					memberpurchaselist_cardnumber.getText().toString());
		}
		if (memberpurchaselist_starttime.getText().toString().length() > 0) {
			mapUser.put("startTime", memberpurchaselist_starttime
					.getText().toString());
		}

		if (memberpurchaselist_endtime.getText().toString().length() > 0) {
			mapUser.put("endTime", memberpurchaselist_endtime
					.getText().toString());
		}

		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		// The reply replaces memberpaystatisticslist and refreshes the adapter stored by the pay
		// statistics builder.
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {

				if (LayoutType) {
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					if (result != null
							&& DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = null;
						response = HttpData.AnalysisData(getActivity(), result);
						if (response != null) {
							memberpaystatisticslist = response.getRespParam();

							memberpaystatisticsadapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		};
	}

	/**
	 * Turns callbacks back on each time the fragment starts. LayoutType stays true through onStop,
	 * so replies that arrive while the fragment is stopped still update lists and show toasts.
	 */
	@Override
	public void onStart() {
		LayoutType = true;
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// From here on, pending request callbacks skip all work, including closing the dialog and
		// touching adapters.
		LayoutType = false;
		super.onDestroy();
	}

}
