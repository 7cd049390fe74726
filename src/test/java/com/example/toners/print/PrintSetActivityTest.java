package com.example.toners.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.ui.PrintSetActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.TemporaryDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Adding, editing, switching off and deleting a printer in PrintSetActivity through setPrintDialog. */
public class PrintSetActivityTest extends PrintTest {

	/**
	 * Reads the stored list back through DataUtils.getList, so assertions see what survives beyond
	 * any activity.
	 */
	static List<Map<String, Object>> saved() {
		return DataUtils.getList(TemporaryDatabase.getInstance(app()).OutputDataBase("printlist"));
	}

	static ListView list() {
		// Builds a new activity on each call, so the list shows storage rather than an earlier
		// adapter's rows.
		return (ListView) Robolectric.buildActivity(PrintSetActivity.class).setup().get().findViewById(R.id.printset_list);
	}

	/** Taps a row of a freshly started PrintSetActivity, as after a restart of the app. */
	Dialog open(int row) {
		ListView list = list();
		// The row view comes from the adapter itself, as a real tap would supply.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return dialog();
	}

	@Test
	public void addEditSwitchOffAndDeleteAPrinter() {
		// the product types the cashier screen loads
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		// The two types loaded here become the boxes of the dialog's range grid.
		for (String name : new String[] { "咖啡", "甜点" }) {
			Map<String, Object> type = new HashMap<String, Object>();
			type.put("typeName", name);
			types.add(type);
		}
		// Set before the activity is built, since the dialog's range grid is filled from this
		// list.
		AppUserInfo.setToplist(types);

		PrintSetActivity set = Robolectric.buildActivity(PrintSetActivity.class).setup().get();
		click(set.findViewById(R.id.printset_add));
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.setprint_name)).setText("前台");
		((EditText) d.findViewById(R.id.setprint_number)).setText("2");
		((TextView) d.findViewById(R.id.setprint_bus)).setText(AppUserInfo.getPrintNames()[1]); // picked from the brand list
		((RadioGroup) d.findViewById(R.id.setprint_rg_connect)).check(R.id.setprint_radio_net);
		((EditText) d.findViewById(R.id.setprint_edit_ipaddress)).setText("192.168.1.70");
		GridLayout range = (GridLayout) d.findViewById(R.id.setprint_grid);
		// Two loaded types give three boxes in the range grid.
		assertEquals(3, range.getChildCount());
		((CheckBox) range.getChildAt(0)).setChecked(true);
		click(d.findViewById(R.id.setprint_confrim));
		Map<String, Object> printer = saved().get(0);
		assertEquals("前台", printer.get("name"));
		assertEquals("2", printer.get("number"));
		// Entry 1 of the brand names is "芯烨", the same as BUS[1] in PrintTest.
		assertEquals("芯烨", printer.get("bus"));
		// The network radio saves connect as 1; kind 0, receipt, is kept since nothing changed it.
		assertEquals(1, DataUtils.getObjectIntFromMapData(printer, "connect"));
		assertEquals(0, DataUtils.getObjectIntFromMapData(printer, "printer"));
		assertEquals("192.168.1.70", printer.get("ipaddress"));
		// Only the first box was checked, so the range holds just the first type.
		assertEquals(Arrays.asList("咖啡"), printer.get("range"));

		d = open(0);
		assertEquals("前台", ((EditText) d.findViewById(R.id.setprint_name)).getText().toString());
		((EditText) d.findViewById(R.id.setprint_name)).setText("吧台");
		click(d.findViewById(R.id.setprint_confrim));
		assertEquals("吧台", saved().get(0).get("name"));
		// Confirming an edit replaces the row instead of adding a second one.
		assertEquals(1, list().getAdapter().getCount());

		MallFragment.sendPrint(app(), order(), 1);
		idleFor(50);
		// Copies "2" prints the order twice, counted as two order-number headers in the
		// GBK-decoded bytes.
		assertEquals(2, count(gbk(PrinterInstance.sent("192.168.1.70:9100")), "订单号：A100"));
		// Clears the recorded bytes, so the zero below measures only printing after the printer is
		// closed.
		PrinterInstance.reset();
		// The close button of the edit dialog marks the printer isclose and saves it.
		click(open(0).findViewById(R.id.setprint_close));
		assertEquals(true, saved().get(0).get("isclose"));
		MallFragment.sendPrint(app(), order(), 1);
		idleFor(50);
		assertEquals(0, PrinterInstance.sent("192.168.1.70:9100").length);

		ListView list = list();
		// The long-click listener is called directly for row 0, and dialog_quit confirms the
		// delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		click(dialog().findViewById(R.id.dialog_quit));
		assertTrue(saved().isEmpty());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void aPrinterSavedThroughTheCloseButtonReopensForEditing() {
		AppUserInfo.setToplist(new ArrayList<Map<String, Object>>(Arrays.asList(new HashMap<String, Object>(Collections.singletonMap("typeName", "咖啡")))));
		click(Robolectric.buildActivity(PrintSetActivity.class).setup().get().findViewById(R.id.printset_add));
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.setprint_name)).setText("前台");
		((EditText) d.findViewById(R.id.setprint_number)).setText("1");
		((TextView) d.findViewById(R.id.setprint_bus)).setText(AppUserInfo.getPrintNames()[1]);
		((RadioGroup) d.findViewById(R.id.setprint_rg_connect)).check(R.id.setprint_radio_net);
		((EditText) d.findViewById(R.id.setprint_edit_ipaddress)).setText("192.168.1.71");
		((CheckBox) ((GridLayout) d.findViewById(R.id.setprint_grid)).getChildAt(0)).setChecked(true);
		// The close button on a new printer also saves it, already marked closed.
		click(d.findViewById(R.id.setprint_close));
		assertEquals(true, saved().get(0).get("isclose"));
		// Reopened, the closed printer's button label changes to the text for opening the device
		// again.
		assertEquals("打开打印设备", ((TextView) open(0).findViewById(R.id.setprint_close)).getText().toString());
	}

	@Test
	public void theBluetoothPickerListsAFoundPrinterOnceAndTheUsbPickerOnlyUsbDevices() {
		// A granted USB printer is attached so the USB picker has exactly one device to list.
		UsbDevice usb = attach("/dev/bus/usb/004/002", 1659, 4001, true);
		AppUserInfo.setToplist(new ArrayList<Map<String, Object>>(Arrays.asList(new HashMap<String, Object>(Collections.singletonMap("typeName", "咖啡")))));
		// The adapter is enabled so the picker can scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		click(Robolectric.buildActivity(PrintSetActivity.class).setup().get().findViewById(R.id.printset_add));
		Dialog d = dialog();
		((RadioGroup) d.findViewById(R.id.setprint_rg_connect)).check(R.id.setprint_radio_bluetooth);
		// Running the picker twice checks that a found device is listed once per scan and not
		// added again.
		for (int scan = 0; scan < 2; scan++) { // the picker opened twice, each scan finding the printer
			click(d.findViewById(R.id.setprint_text_ipaddress));
			Dialog picker = dialog();
			// ACTION_FOUND carries the device; idling the main looper delivers it to the picker.
			app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
			shadowOf(Looper.getMainLooper()).idle();
			ListView items = (ListView) picker.findViewById(R.id.listView1);
			assertEquals(1, items.getAdapter().getCount());
			assertEquals("已找到设备数：1", ((TextView) picker.findViewById(R.id.textView1)).getText().toString());
			// Picking row 0 closes the picker and writes the device's address into the dialog's
			// field.
			items.performItemClick(null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("00:11:22:33:44:66", ((TextView) d.findViewById(R.id.setprint_text_ipaddress)).getText().toString());
		((RadioGroup) d.findViewById(R.id.setprint_rg_connect)).check(R.id.setprint_radio_usb);
		// With USB chosen, the same field opens a list of attached USB device names instead.
		click(d.findViewById(R.id.setprint_text_ipaddress));
		ListView items = (ListView) dialog().findViewById(R.id.listView1);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals(usb.getDeviceName(), items.getAdapter().getItem(0));
	}
}
