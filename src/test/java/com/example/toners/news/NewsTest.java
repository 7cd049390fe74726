/*
 * Robolectric tests of HomeActivity's message tab, driven by MessageService and OrderlistService
 * polls that the server from AppTest answers. Before each test, quiet resets StartMediaPlayer's
 * static player and queue, turns sound off and installs a ShadowMediaPlayer info provider that
 * appends every prepared clip to played; soundBack restores Applications.isSound after each test.
 * Most tests first call openNews, which sets home and waits for the first poll to fill the list.
 * The row helpers then map message ids to list positions past the header and read each message's
 * state from freshly inflated row views. Assertions compare the list, AppUserInfo's two message
 * lists, the clips played and server.store.
 */
package com.example.toners.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toners.AppTest;
import com.android.print.sdk.PrinterInstance;
import com.example.toners.R;
import com.example.toners.ui.HomeActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.StartMediaPlayer;
import com.example.toners.utils.TemporaryDatabase;
import com.example.toners.utils.service.MessageService;
import com.example.toners.utils.service.OrderlistService;
import com.example.toners.view.dialog.MessageDialog;
import com.example.toners.view.dialog.MessageOnlyDisplayDialog;
import com.example.toners.view.dialog.NewsNoticeDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Store;

/**
 * home(), click, answered, waitFor, toast, settle, requestCount and server come from AppTest;
 * answered(type) is called right after the action that sends that request type.
 */
public class NewsTest extends AppTest {
	/**
	 * Bluetooth address the printer is saved under, and the key PrinterInstance.sent is read with.
	 */
	private static final String PRINTER = "00:11:22:33:44:66";
	/**
	 * Set by openNews; every row and list helper reads its views, so they can only run after
	 * openNews.
	 */
	private HomeActivity home;
	/** The clips StartMediaPlayer handed to its MediaPlayer, in order. */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void quiet() throws Exception {
		// the player's queue is static: each test starts from an empty one, as a new process does,
		// and from a new player, not one still busy with the previous test's last clip
		Field instance = StartMediaPlayer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Writing null into the static field makes the getInstance call below build a new player.
		instance.set(null, null);
		// The queue is emptied and the index set back to -1 together, so the old queue and the old
		// position cannot disagree.
		StartMediaPlayer.getInstance(RuntimeEnvironment.getApplication()).getPlayfilelist().clear();
		StartMediaPlayer.setPlayindex(-1);
		AppUserInfo.setSound(false); // sound off in the settings, but where a test turns it on
		// Each DataSource the shadow player is given is recorded in order and described as a 1 ms
		// clip with no preparation delay, so with the looper advancing each clip ends almost at
		// once and the queue moves on.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1, 0);
		});
	}

	@After
	public void soundBack() {
		// quiet switches sound off only through AppUserInfo, while some tests clear this static
		// flag directly; setting it back keeps that from carrying into the next test.
		Applications.isSound = true;
	}

	/**
	 * Builds the android.resource URI form the recorded sources are compared with, so
	 * clip(R.raw.callserv_sound) equals the source of that raw resource.
	 */
	private static DataSource clip(int raw) {
		return DataSource.toDataSource("android.resource://com.example.toners/" + raw);
	}

	/** Signs in, opens the message tab and lets the MessageService HomeActivity started poll once. */
	private void openNews() {
		home = home();
		click(home.findViewById(R.id.home_tab_news));
		// Under Robolectric a started service is only recorded, so the test takes the intent
		// HomeActivity issued, checks it names MessageService and creates the service from it.
		Intent started = shadowOf(home).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MessageService.class, started).create();
		// Waits for the first x_003_11 poll; more than one row means at least one message beside
		// the header at position 0.
		answered("x_003_11");
		waitFor(() -> list().getCount() > 1);
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.order_news_list);
	}

	private List<Map<String, Object>> listed() {
		// Messages of the 新消息 tab in list order; row() turns an index here into a list position.
		return AppUserInfo.getInstance(home).getMessgerlist();
	}

	/**
	 * True while the id is still in AppUserInfo's newslist, which the tests treat as the unhandled
	 * set; a handled message can stay in the listed messages.
	 */
	private boolean unhandled(int id) {
		for (Map<String, Object> m : AppUserInfo.getInstance(home).getNewslist())
			if (DataUtils.getObjectIntFromMapData(m, "id") == id)
				return true;
		return false;
	}

	/** The list row (after the header) of the message with this id, in the tab shown. */
	private int row(List<Map<String, Object>> messages, int id) {
		// The position is the index plus 1 because position 0 is the header, so the first message
		// is row 1; a missing id fails with that id instead of returning an index.
		for (int i = 0; i < messages.size(); i++)
			if (DataUtils.getObjectIntFromMapData(messages.get(i), "id") == id)
				return i + 1;
		throw new AssertionError("message " + id + " not listed");
	}

	private View rowView(int pos) {
		// A null convertView makes the adapter inflate a new row each call, so its text shows the
		// adapter's current data.
		return list().getAdapter().getView(pos, null, list());
	}

	private int historyRow(int id) {
		// Scans from position 1, past the header, matching the news_no cell's text against the id.
		for (int i = 1; i < list().getCount(); i++)
			if (((TextView) rowView(i).findViewById(R.id.news_no)).getText().toString().equals(id + ""))
				return i;
		throw new AssertionError("message " + id + " not in the history");
	}

	private String state(int id) {
		// The tests expect 未读 here before a message is acted on and 已读 after.
		return ((TextView) rowView(row(listed(), id)).findViewById(R.id.news_state)).getText().toString();
	}

	private void tap(int pos) {
		// The item click posts work to the main looper; idling it lets the dialog or toast appear
		// before the caller checks.
		list().performItemClick(rowView(pos), pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a message of the 新消息 tab and waits for its order to show in MessageDialog. */
	private Dialog open(int id) {
		tap(row(listed(), id));
		Dialog d = shown(MessageDialog.class);
		TextView order = (TextView) d.findViewById(R.id.dialog_messger_order);
		// Messages without an order hide this field, and then there is no order number to wait
		// for.
		if (order.getVisibility() == View.VISIBLE)
			waitFor(() -> order.getText().toString().startsWith("订单号："));
		return d;
	}

	/** The dialog of this class shown last (a loading dialog may show over it). */
	private Dialog shown(Class<? extends Dialog> type) {
		Dialog found = null;
		// Keeps the last match, so when several dialogs of the type are shown the newest one is
		// returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d))
				found = d;
		assertNotNull(found);
		return found;
	}

	private Button confirm(Dialog d) {
		return (Button) d.findViewById(R.id.dialog_messger_confrim);
	}

	private Store.Order order(String no) {
		synchronized (server.store) {
			return server.store.order(no);
		}
	}

	@Test
	public void aNewTakeOutOrderReachesTheMessageTabOnceAndPlaysItsClip() {
		// All seeded messages are marked handled, so the only message the first poll reports is
		// the order added below.
		synchronized (server.store) {
			for (Store.Message m : server.store.messages)
				m.handled = true;
		}
		Store.Order o = server.store.addTakeOutOrder(false);
		// Sound goes on before the first poll so that the new message's clip gets queued.
		AppUserInfo.setSound(true);
		openNews();
		assertEquals(1, listed().size());
		int id = DataUtils.getObjectIntFromMapData(listed().get(0), "id");
		assertEquals(o.orderNo, listed().get(0).get("orderNumber"));
		assertEquals("未读", state(id));
		assertTrue(unhandled(id));
		// A new take-out order is expected to play callserv_sound.
		waitFor(() -> played.size() == 1);
		assertEquals(clip(R.raw.callserv_sound), played.get(0));

		// the other service polls the same message: it is neither listed nor played again
		Intent other = shadowOf(home).getNextStartedService();
		assertEquals(OrderlistService.class.getName(), other.getComponent().getClassName());
		Robolectric.buildService(OrderlistService.class, other).create();
		// Two news broadcasts, one from each service's poll.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> MessageService.BROADCAST_TYPE_NEWS.equals(i.getAction())).count() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // delivered, and the clip ends
		// Still one listed message, two rows (the header plus that message) and no second clip.
		assertEquals(1, listed().size());
		assertEquals(2, list().getCount());
		assertEquals(1, played.size());
	}

	@Test
	public void eachKindOfMessageIsActedOnAndLeavesTheUnhandledList() throws Exception {
		// a Bluetooth receipt printer for drinks and snacks, saved as PrintSetActivity saves it
		Map<String, Object> printer = new HashMap<>(Map.of("name", "前台", "number", "1", "bus", "芯烨", "connect", 2,
				"printer", 0, "ipaddress", PRINTER, "usbproductID", "", "range", List.of("饮品", "小吃")));
		// Stored as a JSON list under printlist, the key the printers are read from.
		TemporaryDatabase.getInstance(RuntimeEnvironment.getApplication()).InputDataBase("printlist",
				DataUtils.getGson(List.of(printer)));
		PrinterInstance.reset();
		openNews();
		Dialog d = open(1); // a paid take-out order: 接单
		assertEquals(" 接    单 ", confirm(d).getText().toString());
		// The paid take-out order lists two product lines.
		assertEquals(2, ((ListView) d.findViewById(R.id.dialog_messger_list)).getCount());
		click(confirm(d));
		waitFor(() -> "外卖接单完成！".equals(toast()));
		// Accepting sets the server order's shipping status to 4 and sends the receipt to the
		// saved printer.
		assertEquals(4, order("20250110800001").orderShippingStatus);
		// The printer's bytes are decoded as GBK so the Chinese product names can be matched; the
		// whole receipt is the assertion message on failure.
		String printed = new String(PrinterInstance.sent(PRINTER), "GBK");
		assertTrue(printed, printed.contains("20250110800001") && printed.contains("珍珠奶茶") && printed.contains("美式咖啡"));

		d = open(3); // cash on delivery: 确认收款
		assertEquals("确认收款", confirm(d).getText().toString());
		click(confirm(d));
		waitFor(() -> "收款成功！".equals(toast()));
		// Collecting the cash sets the order's payment status to 2.
		assertEquals(2, order("20250110800003").orderPaymentStatus);

		d = open(2); // an accepted order: 确认发货
		assertEquals("确认发货", confirm(d).getText().toString());
		click(confirm(d));
		waitFor(() -> "在消息中,确认发货完成!".equals(toast()));
		// Shipping sets shipping status 2 and prints again; printed is read again and must name
		// this order and its product.
		assertEquals(2, order("20250110800002").orderShippingStatus);
		printed = new String(PrinterInstance.sent(PRINTER), "GBK");
		assertTrue(printed, printed.contains("20250110800002") && printed.contains("鸡米花"));

		d = open(5); // a call for service: 服务员确认
		assertEquals("服务员确认", confirm(d).getText().toString());
		assertEquals("地址:A12号机呼叫服务员", ((TextView) d.findViewById(R.id.dialog_messger_address)).getText().toString());
		click(confirm(d));
		// A call for service changes no order, so the test waits for the server message's isRead
		// to become "1".
		waitFor(() -> {
			synchronized (server.store) {
				return "1".equals(server.store.message(5).isRead);
			}
		});
		// The four messages acted on have left the unhandled list and show 已读, while message 4,
		// never opened, stays unhandled and 未读.
		for (int id : new int[] { 1, 2, 3, 5 }) {
			assertFalse(unhandled(id));
			assertEquals("已读", state(id));
		}
		assertTrue(unhandled(4));
		assertEquals("未读", state(4));
	}

	@Test
	public void aMessageIsDeletedFromItsDialog() {
		openNews();
		Dialog d = open(6); // the customer of a take-out order is chasing it
		View cancel = d.findViewById(R.id.dialog_messger_cancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		click(cancel);
		waitFor(() -> "消息删除成功！".equals(toast()));
		// Six messages were listed: deleting one leaves 5, shown as 6 rows with the header, and
		// the server flags the message deleted.
		assertEquals(5, listed().size());
		assertFalse(unhandled(6));
		assertEquals(6, list().getCount());
		synchronized (server.store) {
			assertTrue(server.store.message(6).deleted);
		}
	}

	@Test
	public void theHistoryShowsAReadMessagesOrderReadOnly() {
		synchronized (server.store) {
			// Marking it read before the first poll makes it appear as a read entry in the
			// history.
			server.store.message(5).isRead = "1"; // the call for service was confirmed
		}
		openNews();
		click(home.findViewById(R.id.order_old_news));
		// The history tab sends x_003_25; 8 rows is the header plus 7 messages.
		answered("x_003_25");
		waitFor(() -> list().getCount() == 8);
		tap(historyRow(1)); // not handled yet
		// A message that is not handled yet opens no dialog here; a toast sends the user to the
		// order information page.
		assertEquals("请在订单信息中处理此消息！", toast());

		tap(historyRow(7)); // accepted yesterday
		Dialog d = shown(MessageOnlyDisplayDialog.class);
		TextView order = (TextView) d.findViewById(R.id.dialog_messger_order);
		waitFor(() -> order.getText().toString().equals("订单号：20250109800006"));
		assertEquals(1, ((ListView) d.findViewById(R.id.dialog_messger_list)).getCount());
		// Counting requests before the confirm shows that the read-only dialog's button only
		// closes it and sends nothing.
		int sent = server.requests.size();
		click(confirm(d));
		assertFalse(d.isShowing());
		settle();
		assertEquals(sent, server.requests.size());
		tap(historyRow(5)); // the call for service has no order: its own text shows
		d = shown(MessageOnlyDisplayDialog.class);
		assertEquals("地址:A12号机呼叫服务员", ((TextView) d.findViewById(R.id.dialog_messger_address)).getText().toString());
	}

	@Test
	public void storeNoticesAreListedAndOneOpens() {
		openNews();
		click(home.findViewById(R.id.order_old_news_notice));
		// The notice tab sends y_001_13; 4 rows is the header plus 3 notices, and position 1 is
		// the first notice.
		answered("y_001_13");
		ListView notices = (ListView) home.findViewById(R.id.order_news_list_notice);
		waitFor(() -> notices.getCount() == 4);
		View first = notices.getAdapter().getView(1, null, notices);
		assertEquals("收银系统升级提醒", ((TextView) first.findViewById(R.id.news_notice_title)).getText().toString());
		// Tapping a notice shows its title and full content in NewsNoticeDialog, and the close
		// button dismisses it.
		notices.performItemClick(first, 1, 0);
		Dialog d = shown(NewsNoticeDialog.class);
		assertEquals("收银系统升级提醒", ((TextView) d.findViewById(R.id.dialog_news_notice_title)).getText().toString());
		assertEquals("收银系统将于本周日凌晨升级，请及时交班。",
				((TextView) d.findViewById(R.id.dialog_news_notice_content)).getText().toString());
		click(d.findViewById(R.id.dialog_news_notice_close));
		assertFalse(d.isShowing());
	}

	@Test
	public void eachTypeHasItsClipACallSpellsTheSeatALaterMessagePlaysTooAndSoundOffPlaysNothing() {
		AppUserInfo.setSound(true);
		openNews();
		// Each pass moves the main looper on by 10 ms so the queued 1 ms clips finish one after
		// another; the loop ends once ten have been prepared.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return played.size() >= 10;
		});
		// The listed messages' clips in list order; the call for service plays _e1, then _a, _t1
		// and _t2 for its seat, then _e2.
		assertEquals(Arrays.asList(clip(R.raw.callserv_sound), clip(R.raw.orderingarrived), clip(R.raw.callserv_sound),
				clip(R.raw.orderingarrived), clip(R.raw._e1), clip(R.raw._a), clip(R.raw._t1), clip(R.raw._t2),
				clip(R.raw._e2), clip(R.raw.orderingarrived)), played);

		// a message received after the first batch played still plays its clip
		server.store.addTakeOutOrder(true);
		// The added message is only seen at MessageService's next poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // MessageService polls again
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return played.size() == 11;
		});
		// The eleventh clip belongs to the take-out order added after the first batch.
		assertEquals(clip(R.raw.callserv_sound), played.get(10));

		Applications.isSound = false; // as the settings' confirm sets it
		server.store.addTakeOutOrder(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // MessageService polls again
		// Eight listed: the 6 seeded messages plus the two added; settling afterwards shows the
		// played count stayed at 11.
		waitFor(() -> listed().size() == 8);
		settle();
		assertEquals(11, played.size());
	}

	@Test
	public void aClipThePlayerFailsOnIsPassedOverAndTheNextStillPlays() {
		List<DataSource> heard = new ArrayList<>();
		// Replaces quiet's provider: each clip lasts 2 ms, and an event at 1 ms records each clip
		// the player really reached.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(2, 0);
			boolean[] started = { false }; // heard: the player got 1 ms into the clip
			clip.scheduleEventAtOffset(1, (mp, smp) -> {
				// The flag keeps a clip from being recorded twice if its offset event fires again.
				if (!started[0])
					heard.add(ds);
				started[0] = true;
			});
			// Only the _a clip fails, with an error at the same 1 ms offset.
			if (ds.equals(clip(R.raw._a)))
				clip.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return clip;
		});
		AppUserInfo.setSound(true);
		openNews();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return heard.size() >= 10;
		});
		// The first four clips heard belong to the messages before the call; the call's run goes
		// on past the failing _a to _t1, _t2, _e2 and then the next message's clip.
		assertEquals(Arrays.asList(clip(R.raw._e1), clip(R.raw._a), clip(R.raw._t1), clip(R.raw._t2), clip(R.raw._e2),
				clip(R.raw.orderingarrived)), heard.subList(4, 10));
	}

	@Test
	public void aCallWithoutASeatNumberPlaysItsOpeningAndClosingClips() {
		synchronized (server.store) {
			server.store.message(5).content = "前台呼叫服务员"; // type 6 with no seat before 号机呼叫服务员
		}
		AppUserInfo.setSound(true);
		openNews();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return played.size() >= 7;
		});
		// Positions 4 to 6: with no seat, only the call's opening and closing clips play before
		// the next message's clip, and all 6 messages are still listed.
		assertEquals(Arrays.asList(clip(R.raw._e1), clip(R.raw._e2), clip(R.raw.orderingarrived)), played.subList(4, 7));
		assertEquals(6, listed().size());
	}

	@Test
	public void theMessageServicesStopPollingWhenStopped() {
		// Built without HomeActivity, each service's creation makes one x_003_11 poll, two in all.
		ServiceController<MessageService> news = Robolectric.buildService(MessageService.class).create();
		ServiceController<OrderlistService> orders = Robolectric.buildService(OrderlistService.class).create();
		waitFor(() -> requestCount("x_003_11") == 2);
		settle();
		news.destroy(); // HomeActivity.onDestroy stops both, and the system destroys them
		orders.destroy();
		// A minute of looper time is twice the 30 s the clip test idles to reach the next poll;
		// the count must still be 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		settle();
		assertEquals(2, requestCount("x_003_11"));
	}

	@Test
	public void aShipmentTheServerRefusesKeepsTheMessageAndShowsOnlyItsReason() {
		openNews();
		synchronized (server.store) {
			server.store.order("20250110800002").orderShippingStatus = 2; // shipped from the order tab meanwhile
		}
		// The dialog still offers 确认发货, and the server answers the y_003_18 request with its
		// refusal.
		click(confirm(open(2)));
		answered("y_003_18");
		// The toast is exactly the server's reason, and the message stays unhandled and 未读.
		assertEquals("该订单已发货", toast());
		assertTrue(unhandled(2));
		assertEquals("未读", state(2));
	}
}
