/*
 * Robolectric tests of the member tab: its side menu, adding members by dialog and by form,
 * filtered lists, top-ups, pay password resets, and the record and statistics screens. Each
 * request shows a LoadingDialog, so press clicks and then waits until none is showing before a
 * test reads views. SMS codes, members and orders are read from server.store under its lock, and
 * request parameters through waitForRequest. Lists start with a header row, so row and column
 * shift indexes by one. members() must run first, because views are found through home.
 */
package com.example.toners.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toners.AppTest;
import com.example.toners.R;
import com.example.toners.ui.HomeActivity;
import com.example.toners.view.LoadingDialog;
import com.example.toners.view.dialog.AddMemberDialog;
import com.example.toners.view.dialog.AllMemberPayDialog;
import com.example.toners.view.dialog.MemberAddDialog;
import com.example.toners.view.dialog.MemberModifyPayPwdDialog;
import com.example.toners.view.dialog.NewEditionOrderDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class MemberTest extends AppTest {
	private HomeActivity home;

	/** Signs in and opens the member tab. */
	private void members() {
		home = home();
		click(view(R.id.home_tab_member));
		loaded();
	}

	/** Clicks, then waits until every request's spinner has been closed by its answer. */
	private void press(View v) {
		click(v);
		loaded();
	}

	private void loaded() {
		// The wait ends when no shown LoadingDialog is still showing, which includes the case
		// where no request was made at all.
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof LoadingDialog && d.isShowing())
					return false;
			return true;
		});
	}

	private View view(int id) {
		return home.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	private void type(int id, String s) {
		((EditText) view(id)).setText(s);
	}

	private static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// The scan runs newest first, so a type shown several times yields its latest dialog; if
		// none is shown, the test fails with the class name.
		for (int i = all.size() - 1; i >= 0; i--)
			if (type.isInstance(all.get(i)))
				return type.cast(all.get(i));
		throw new AssertionError(type.getSimpleName());
	}

	/** Opens a drop-down and picks the entry of that name. */
	private void pick(View button, String name) {
		click(button);
		// The drop-down is a popup window whose content is a ListView; the latest popup is the one
		// just opened.
		ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < names.getAdapter().getCount(); i++)
			if (name.equals(text(names.getAdapter().getView(i, null, names), R.id.text_game_menu))) {
				names.performItemClick(null, i, i);
				return;
			}
		fail(name);
	}

	/** A data row of a tab's list (row 0 is the header), built by the tab's adapter. */
	private View row(int list, int i) {
		AdapterView<?> a = (AdapterView<?>) view(list);
		return a.getAdapter().getView(i + 1, null, a);
	}

	private List<String> column(int list, int cell) {
		List<String> out = new ArrayList<>();
		// getCount() − 1 leaves out the header row, so a list with no data gives an empty column.
		for (int i = 0; i < ((AdapterView<?>) view(list)).getAdapter().getCount() - 1; i++)
			out.add(text(row(list, i), cell));
		return out;
	}

	private String code(String phone) {
		synchronized (server.store) {
			// The code sent to a phone is read straight from the store's map.
			return server.store.smsCodes.get(phone);
		}
	}

	private Store.Member member(String phone) {
		synchronized (server.store) {
			// Returns null when no member has that phone, which tests use to prove a refused add
			// stored nothing.
			for (Store.Member m : server.store.members)
				if (m.phone.equals(phone))
					return m;
		}
		return null;
	}

	private JsonObject param(String reqType) {
		// Waits for a request of that type and returns its reqParam object, so tests can check
		// what the app sent.
		return waitForRequest(reqType).getAsJsonObject("reqParam");
	}

	/** AddMemberDialog from the list tab: phone, code sent, grade, both passwords. */
	private AddMemberDialog fillAddDialog(String phone, String grade) {
		click(view(R.id.memberlist_add));
		AddMemberDialog d = shown(AddMemberDialog.class);
		loaded();
		View root = d.getWindow().getDecorView();
		type(root, R.id.dialog_phone_edit, phone);
		// press waits for the send request's spinner to close, so the code is in the store before
		// it is read.
		press(d.findViewById(R.id.dialog_sendphone));
		type(root, R.id.dialog_testphone, code(phone));
		// A null grade leaves the grade unpicked, so the caller can test the missing-grade check.
		if (grade != null)
			pick(d.findViewById(R.id.addmember_grade), grade);
		type(root, R.id.dialog_passwd_explain, "654321");
		type(root, R.id.dialog_passwd_again, "654321");
		return d;
	}

	@Test
	public void theMenuShowsEachTabsScreenInTheRightPanel() {
		members();
		ViewGroup panel = (ViewGroup) view(R.id.member_layout);
		int selected = home.getResources().getColor(R.color.list_text_selected_bg);
		assertEquals(selected, ((ColorDrawable) view(R.id.member_text_detail).getBackground()).getColor());
		int[][] tabs = { { R.id.member_text_event, R.id.event_query }, { R.id.member_text_addmember, R.id.addmember_but_add },
				{ R.id.member_text_memberlist, R.id.memberlist_list }, { R.id.member_text_purchaserecord, R.id.member_purchase_list },
				{ R.id.member_text_payrecord, R.id.member_pay_list },
				{ R.id.member_text_purchaseStatistics, R.id.member_purchase_statistics_list },
				{ R.id.member_text_payStatistics, R.id.member_pay_statistics_list } };
		for (int[] tab : tabs) {
			press(view(tab[0]));
			assertEquals(1, panel.getChildCount());
			assertNotNull(panel.findViewById(tab[1]));
			assertEquals(selected, ((ColorDrawable) view(tab[0]).getBackground()).getColor());
			assertFalse(selected == ((ColorDrawable) view(R.id.member_text_detail).getBackground()).getColor());
		}
		for (String t : new String[] { "y_001_5", "y_001_7", "y_001_8", "y_001_9", "y_001_10" })
			assertEquals(t, 1, requestCount(t));
		press(view(R.id.member_text_detail));
		assertEquals(1, panel.getChildCount());
		assertNull(panel.findViewById(R.id.member_pay_statistics_list));
		press(view(R.id.member_text_event));
		click(view(R.id.event_query));
		assertEquals("此功能暂未开放，敬请期待！", toast());
	}

	@Test
	public void twoMembersAddedWithTheirVerificationCodesAreBothListed() {
		members();
		press(view(R.id.member_text_memberlist));
		for (String phone : new String[] { "13911110001", "13911110002" }) {
			AddMemberDialog d = fillAddDialog(phone, "银卡会员");
			// The code request from the add dialog carries type 1.
			assertEquals("1", param("y_001_11").get("type").getAsString());
			// The send button stays disabled while its countdown runs.
			assertFalse(d.findViewById(R.id.dialog_sendphone).isEnabled());
			press(d.findViewById(R.id.dialog_addmember_confrim));
			assertEquals("添加成功！", toast());
			assertFalse(d.isShowing());
			assertEquals("654321", member(phone).payPwd);
		}
		press(view(R.id.memberlist_search));
		assertEquals(Arrays.asList("100001", "100002", "100003", "100004", "100005", "100006"),
				column(R.id.memberlist_list, R.id.item_memberlist_cardid));
		assertEquals("13911110002", text(row(R.id.memberlist_list, 5), R.id.item_memberlist_phone));
		assertEquals("银卡会员", text(row(R.id.memberlist_list, 4), R.id.item_memberlist_grade));
		assertEquals("0.00", text(row(R.id.memberlist_list, 4), R.id.item_memberlist_money));
	}

	@Test
	public void theAddDialogRefusesAWrongCodeUnequalPasswordsNoGradeAnUnsentPhoneAndAKnownPhone() {
		members();
		press(view(R.id.member_text_memberlist));
		AddMemberDialog d = fillAddDialog("13911110003", null);
		View root = d.getWindow().getDecorView();
		// the countdown runs on its own thread and has the main thread show it on the button
		List<Thread> setBy = Collections.synchronizedList(new ArrayList<>());
		((TextView) d.findViewById(R.id.dialog_sendphone)).addTextChangedListener(new TextWatcher() {
			// beforeTextChanged fires on each setText, so every thread that changes the button
			// text is recorded.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				setBy.add(Thread.currentThread());
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) { }
		});
		waitFor(() -> text(root, R.id.dialog_sendphone).equals("发送验证码(59)"));
		assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(setBy));
		click(d.findViewById(R.id.dialog_addmember_confrim));
		assertEquals("请选择会员等级！", toast());
		pick(d.findViewById(R.id.addmember_grade), "金卡会员");
		type(root, R.id.dialog_testphone, code("13911110003") + "1");
		click(d.findViewById(R.id.dialog_addmember_confrim));
		assertEquals("验证码不对！", toast());
		type(root, R.id.dialog_testphone, code("13911110003"));
		type(root, R.id.dialog_passwd_again, "654320");
		click(d.findViewById(R.id.dialog_addmember_confrim));
		assertEquals("请输入支付密码！", toast());
		type(root, R.id.dialog_passwd_again, "654321");
		// A phone that was never sent a code fails, even with the earlier code still typed.
		type(root, R.id.dialog_phone_edit, "13911110004");
		click(d.findViewById(R.id.dialog_addmember_confrim));
		assertEquals("此手机号码未发送验证码！", toast());
		idleFor(100);
		assertEquals(0, requestCount("y_001_4"));

		type(root, R.id.dialog_phone_edit, "13800000001");
		press(d.findViewById(R.id.dialog_sendphone));
		type(root, R.id.dialog_testphone, code("13800000001"));
		press(d.findViewById(R.id.dialog_addmember_confrim));
		assertEquals("该手机号已经是会员", toast());
		assertTrue(d.isShowing());
		// 金卡会员 is sent as gradeId 3, and the store still holds only the four seeded members.
		assertEquals("3", param("y_001_4").get("gradeId").getAsString());
		synchronized (server.store) {
			assertEquals(4, server.store.members.size());
		}
	}

	/** Fills the add tab's form, but for grade and gender. */
	private void fillAddTab(String card, String phone) {
		press(view(R.id.member_text_addmember));
		type(R.id.addmember_edit_cardno, card);
		type(R.id.addmember_edit_name, "周测试");
		type(R.id.addmember_edit_phone, phone);
		type(R.id.addmember_edit_password, "135790");
		type(R.id.addmember_edit_money, "100");
	}

	@Test
	public void theAddTabsFormAddsTheMemberItDescribesAfterItsOwnChecksAndATakenCardIsRefused() {
		members();
		fillAddTab("880088", "1391111222");
		click(view(R.id.addmember_but_add));
		assertEquals("请输入正确的手机号码！", toast());
		type(R.id.addmember_edit_phone, "13911112222");
		click(view(R.id.addmember_but_add));
		assertEquals("请选择开卡等级！", toast());
		pick(view(R.id.addmember_but_grade), "金卡会员");
		click(view(R.id.addmember_but_add));
		assertEquals("请选择会员性别！", toast());
		idleFor(100);
		assertEquals(0, requestCount("y_001_4"));

		pick(view(R.id.addmember_but_gender), "女");
		press(view(R.id.addmember_but_add));
		assertEquals("添加成功！", toast());
		Store.Member m = member("13911112222");
		assertEquals(3, m.gradeId);
		assertEquals("135790", m.payPwd);
		assertEquals("", text(view(R.id.member_layout), R.id.addmember_edit_phone));
		assertEquals("", text(view(R.id.member_layout), R.id.addmember_but_grade));

		press(view(R.id.member_text_memberlist));
		type(R.id.memberlist_cardnumber, "880088");
		press(view(R.id.memberlist_search));
		assertEquals(Arrays.asList("周测试"), column(R.id.memberlist_list, R.id.item_memberlist_name));
		assertEquals(Arrays.asList("100.00"), column(R.id.memberlist_list, R.id.item_memberlist_money));
		press(view(R.id.member_text_payrecord));
		View top = row(R.id.member_pay_list, 0);
		assertEquals(Arrays.asList("880088", "100.00"),
				Arrays.asList(text(top, R.id.item_memberpurchase_cardid), text(top, R.id.item_memberpurchase_money)));

		fillAddTab("880088", "13911113333");
		pick(view(R.id.addmember_but_grade), "金卡会员");
		pick(view(R.id.addmember_but_gender), "男");
		press(view(R.id.addmember_but_add));
		assertEquals("该会员卡号已被使用", toast());
		assertNull(member("13911113333"));
	}

	@Test
	public void theListIsFilteredByGradeAndByCardNumber() {
		members();
		press(view(R.id.member_text_memberlist));
		assertEquals(4, column(R.id.memberlist_list, R.id.item_memberlist_cardid).size());
		pick(view(R.id.memberlist_grade), "普通会员");
		press(view(R.id.memberlist_search));
		assertEquals("1", param("y_001_5").get("gradeId").getAsString());
		assertEquals(Arrays.asList("100001", "100004"), column(R.id.memberlist_list, R.id.item_memberlist_cardid));
		assertEquals(Arrays.asList("500.00", "0.00"), column(R.id.memberlist_list, R.id.item_memberlist_money));
		type(R.id.memberlist_cardnumber, "100004");
		press(view(R.id.memberlist_search));
		assertEquals(Arrays.asList("赵六"), column(R.id.memberlist_list, R.id.item_memberlist_name));
		pick(view(R.id.memberlist_grade), "金卡会员");
		press(view(R.id.memberlist_search));
		assertEquals(0, column(R.id.memberlist_list, R.id.item_memberlist_name).size());
		// 查询 is not offered yet
		int sent = requestCount("y_001_5");
		click(view(R.id.memberlist_query));
		assertEquals("此功能暂未开放，敬请期待！", toast());
		idleFor(100);
		assertEquals(sent, requestCount("y_001_5"));
	}

	@Test
	public void aTopUpFromTheListGoesThroughTheCheckoutRaisesTheBalanceAndShowsInTheTopUpRecords() {
		members();
		press(view(R.id.member_text_memberlist));
		click(row(R.id.memberlist_list, 3).findViewById(R.id.item_memberlist_add));
		MemberAddDialog add = shown(MemberAddDialog.class);
		View root = add.getWindow().getDecorView();
		assertEquals("100004", text(root, R.id.dialog_memberadd_account));
		assertFalse(root.findViewById(R.id.dialog_memberadd_account).isFocusable());
		type(root, R.id.dialog_member_add, "80");
		click(add.findViewById(R.id.dialog_memberadd_confrim));
		NewEditionOrderDialog checkout = shown(NewEditionOrderDialog.class);
		assertEquals("应付：80.00元", text(checkout.getWindow().getDecorView(), R.id.neworder_total));
		click(checkout.findViewById(R.id.neworder_cash));
		waitFor(() -> !add.isShowing());
		press(view(R.id.memberlist_search));
		assertEquals("80.00", text(row(R.id.memberlist_list, 3), R.id.item_memberlist_money));

		press(view(R.id.member_text_payrecord));
		View top = row(R.id.member_pay_list, 0);
		synchronized (server.store) {
			assertEquals(server.store.orders.get(server.store.orders.size() - 1).orderNo, text(top, R.id.item_memberpurchase_recordid));
		}
		assertEquals(Arrays.asList("100004", "0.00", "80.00", "80.00", "王店长"),
				Arrays.asList(text(top, R.id.item_memberpurchase_cardid), text(top, R.id.item_memberpurchase_beforemoney),
						text(top, R.id.item_memberpurchase_money), text(top, R.id.item_memberpurchase_aftermoney),
						text(top, R.id.item_memberpurchase_operator)));
	}

	@Test
	public void aResetPayPasswordPaysAtTheCashierWhereTheOldOneIsRefused() {
		members();
		press(view(R.id.member_text_memberlist));
		click(row(R.id.memberlist_list, 1).findViewById(R.id.item_memberlist_modifypaypwe));
		MemberModifyPayPwdDialog d = shown(MemberModifyPayPwdDialog.class);
		View root = d.getWindow().getDecorView();
		assertEquals("13800000002", text(root, R.id.modifypaypwddialog_phone_edit));
		type(root, R.id.modifypaypwddialog_passwd_explain, "246810");
		type(root, R.id.modifypaypwddialog_passwd_again, "246810");
		click(d.findViewById(R.id.modifypaypwddialog_addmember_confrim)); // no code asked for yet
		assertEquals("验证码不对！", toast());
		press(d.findViewById(R.id.modifypaypwddialog_sendphone));
		type(root, R.id.modifypaypwddialog_testphone, code("13800000002") + "1");
		click(d.findViewById(R.id.modifypaypwddialog_addmember_confrim));
		assertEquals("验证码不对！", toast());
		type(root, R.id.modifypaypwddialog_testphone, code("13800000002"));
		type(root, R.id.modifypaypwddialog_passwd_again, "246811");
		click(d.findViewById(R.id.modifypaypwddialog_addmember_confrim));
		assertEquals("请输入支付密码！", toast());
		idleFor(100);
		assertEquals(0, requestCount("y_001_12"));
		type(root, R.id.modifypaypwddialog_passwd_again, "246810");
		press(d.findViewById(R.id.modifypaypwddialog_addmember_confrim));
		assertEquals("会员修改支付密码添加成功！", toast());
		assertFalse(d.isShowing());
		assertEquals("2", param("y_001_12").get("id").getAsString());
		assertEquals("246810", member("13800000002").payPwd);

		click(view(R.id.home_tab_mall));
		AdapterView<?> grid = (AdapterView<?>) view(R.id.mall_shop_grid);
		// Every product of that name is clicked; the test expects one coffee.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("美式咖啡".equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("productName")))
				grid.performItemClick(null, i, i);
		click(view(R.id.mall_checkout));
		click(shown(NewEditionOrderDialog.class).findViewById(R.id.neworder_member));
		AllMemberPayDialog pay = shown(AllMemberPayDialog.class);
		type(pay.getWindow().getDecorView(), R.id.dialog_memberpay_account, "100002");
		type(pay.getWindow().getDecorView(), R.id.dialog_memberpay_password, "111111");
		press(pay.findViewById(R.id.dialog_memberpay_confrim));
		assertEquals("会员支付密码错误", toast());
		type(pay.getWindow().getDecorView(), R.id.dialog_memberpay_password, "246810");
		press(pay.findViewById(R.id.dialog_memberpay_confrim));
		waitFor(() -> !pay.isShowing());
		assertEquals("5.00", Store.money(member("13800000002").balance));

		click(view(R.id.home_tab_member));
		press(view(R.id.member_text_purchaserecord));
		View top = row(R.id.member_purchase_list, 0);
		assertEquals(Arrays.asList("100002", "20.00", "15.00", "5.00"),
				Arrays.asList(text(top, R.id.item_memberpurchase_cardid), text(top, R.id.item_memberpurchase_beforemoney),
						text(top, R.id.item_memberpurchase_money), text(top, R.id.item_memberpurchase_aftermoney)));
	}

	@Test
	public void recordsAndTheirPerMemberTotalsAreFilteredByCardTimeAndGrade() {
		members();
		press(view(R.id.member_text_purchaserecord));
		View buy = row(R.id.member_purchase_list, 0);
		assertEquals(Arrays.asList("20250109000003", "金卡会员", "100003", "1030.00", "30.00", "1000.00", "2025-01-09 15:10:00"),
				Arrays.asList(text(buy, R.id.item_memberpurchase_recordid), text(buy, R.id.item_memberpurchase_membertype),
						text(buy, R.id.item_memberpurchase_cardid), text(buy, R.id.item_memberpurchase_beforemoney),
						text(buy, R.id.item_memberpurchase_money), text(buy, R.id.item_memberpurchase_aftermoney),
						text(buy, R.id.item_memberpurchase_time)));
		assertEquals(1, column(R.id.member_purchase_list, R.id.item_memberpurchase_cardid).size());

		press(view(R.id.member_text_payrecord));
		assertEquals(Arrays.asList("100003", "100001"), column(R.id.member_pay_list, R.id.item_memberpurchase_cardid));
		type(R.id.memberpurchaselist_cardnumber, "100001");
		press(view(R.id.memberpurchaselist_search));
		assertEquals(Arrays.asList("500.00"), column(R.id.member_pay_list, R.id.item_memberpurchase_money));
		type(R.id.memberpurchaselist_cardnumber, "");
		type(R.id.memberpurchaselist_starttime, "2025-01-05 09:45");
		press(view(R.id.memberpurchaselist_search));
		assertEquals(Arrays.asList("100003"), column(R.id.member_pay_list, R.id.item_memberpurchase_cardid));
		type(R.id.memberpurchaselist_starttime, "");
		type(R.id.memberpurchaselist_endtime, "2025-01-04");
		press(view(R.id.memberpurchaselist_search));
		assertEquals(0, column(R.id.member_pay_list, R.id.item_memberpurchase_cardid).size());

		press(view(R.id.member_text_payStatistics));
		assertEquals(Arrays.asList("1030.00", "500.00"),
				column(R.id.member_pay_statistics_list, R.id.item_memberpaystatistics_purchasecount));
		// On the statistics screen, the end time typed here keeps only card 100001.
		type(R.id.memberpurchaselist_endtime, "2025-01-05 09:45");
		press(view(R.id.memberpurchaselist_search));
		assertEquals(Arrays.asList("100001"), column(R.id.member_pay_statistics_list, R.id.item_memberpaystatistics_cardid));

		press(view(R.id.member_text_purchaseStatistics));
		pick(view(R.id.memberpurchaselist_grade), "金卡会员");
		press(view(R.id.memberpurchaselist_search));
		assertEquals(3, param("y_001_9").get("gradeId").getAsInt());
		View total = row(R.id.member_purchase_statistics_list, 0);
		assertEquals(Arrays.asList("3", "100003", "30.00", "30"),
				Arrays.asList(text(total, R.id.item_memberpurchasestatistics_number),
						text(total, R.id.item_memberpurchasestatistics_cardid),
						text(total, R.id.item_memberpurchasestatistics_purchasecount),
						text(total, R.id.item_memberpurchasestatistics_integralcount)));
		pick(view(R.id.memberpurchaselist_grade), "银卡会员");
		press(view(R.id.memberpurchaselist_search));
		assertEquals(0, column(R.id.member_purchase_statistics_list, R.id.item_memberpurchasestatistics_cardid).size());
	}
}
