/*
 * Shows a dialog for editing one printer's settings and hands them back as a map through
 * MapInterface.resultMap. The constructor can swap in the caller's own map, which is then edited
 * in place. initView looks up the views and installs the radio-group listeners. initData then
 * builds one checkbox for each entry of AppUserInfo.getToplist(), plus one extra, and either loads
 * the saved values or checks defaults. Each radio listener writes its numeric code into printMap
 * as soon as the selection changes, but text fields, the picked device and the checked labels are
 * copied only by readMap on confirm.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.MapInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the close and confirm buttons and for the two tappable text views
 * that open pickers.
 */
public class setPrintDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for toasts, creating checkboxes, registering the Bluetooth receiver and starting the
     * enable-Bluetooth activity.
     */
    private Context con;
    private TextView setprint_bus, setprint_ipaddress;
    /**
     * Receives printMap after validation passes on close or confirm, just before the dialog is
     * cancelled.
     */
    private MapInterface maplistener;
    /**
     * Codes written into printMap by their listeners: connect is 0 for USB, 1 for network and 2
     * for Bluetooth; positiont, printer, width and size are each 0 or 1.
     */
    private RadioGroup rg_connect, rg_position, rg_printer, rg_width, rg_size;

    private Button but_cpnfirm, but_close;

    private EditText edit_ipaddress;
    private EditText edit_name, edit_number;
    /**
     * Display strings for whichever picker is open: USB device names or Bluetooth entries of the
     * form name：'address'. For USB, index i matches index i of usbListmap.
     */
    private List<String> usbList = new ArrayList<>();
    /**
     * Device maps from AppUtils.getUsbList, replaced on each USB tap; the keys read from them are
     * DeviceName and usbProductId.
     */
    private List<Map<String, Object>> usbListmap = new ArrayList<>();
    /**
     * Working settings map that is returned to the listener; the keys used are name, number, bus,
     * connect, ipaddress, usbproductID, positiont, printer, width, size, range and isclose.
     */
    private Map<String, Object> printMap = new HashMap<>();


    private List<Map<String, Object>> toplist = new ArrayList<>();
    private GridLayout setprint_grid;
    /**
     * Checkboxes in grid order; the last one is the fixed extra label added after all toplist
     * entries.
     */
    private List<CheckBox> checkboxs = new ArrayList<>();
    private TextView ipaddress_text;
    /**
     * Holds the product id of the picked USB device; readMap saves its text as usbproductID
     * whatever the connection type.
     */
    private TextView ipaddress_text_usbproductid;
    /**
     * Id of the checked connect radio button, which decides which address field is validated and
     * saved; it is 0 until set.
     */
    private int connectID;

    /**
     * A null map keeps the fresh empty map. A non-null map is used as is, so every put below
     * changes the caller's own object.
     */
    public setPrintDialog(Context context, Map<String, Object> map, MapInterface mapInterface) {
        super(context, R.style.dialog);
        this.con = context;
        maplistener = mapInterface;
        if (map != null)
            this.printMap = map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData: the views have to exist, and the listeners it
        // installs fire on initData's check() calls and write codes into printMap.
        setContentView(R.layout.dialog_setprint);
        initView();
        initData();
    }

    private void initData() {
        int i, j;
        // Defaults and saved values are applied only when toplist is non-empty; otherwise no radio
        // button is checked and connectID stays 0.
        if (AppUserInfo.getToplist() != null && AppUserInfo.getToplist().size() > 0) {
            this.toplist = AppUserInfo.getToplist();
            setprint_grid = (GridLayout) findViewById(R.id.setprint_grid);
            // Runs l + 1 times and lays boxes out three per row (row k / 3, column k % 3). With 5
            // types, box k = 4 goes to row 1, column 1, and the extra box k = 5 goes to row 1,
            // column 2.
            for (int k = 0, l = toplist.size(), n = 0; k < l + 1; k++) {
                j = k % 3;
                i = k / 3;
                CheckBox cb = new CheckBox(con);
                // The last pass adds the fixed extra label instead of a toplist typeName.
                if (k == l) {
                    cb.setText("虚拟商品");
                } else {
                    cb.setText(DataUtils.getObjectFromMapDataToString(toplist.get(n), "typeName"));
                }
                cb.setTextColor(con.getResources().getColor(R.color.black));
                cb.setPadding(10, 0, 50, 0);
                GridLayout.Spec rowSpec = GridLayout.spec(i);
                GridLayout.Spec columnSpec = GridLayout.spec(j);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.setGravity(Gravity.LEFT);
                setprint_grid.addView(cb, params);
                checkboxs.add(cb);
                n++;
            }
            // Any map that already has entries is treated as a saved printer to load.
            if (printMap != null && printMap.size() > 0) {
                initPrintData();
            } else {
                // Each check() that changes a group's selection fires its listener, which writes
                // the matching 0 code (positiont, width, size, connect) into printMap.
                rg_position.check(R.id.setprint_radio_qt);
                rg_printer.check(R.id.setprint_radio_xp);
                rg_width.check(R.id.setprint_radio_50);
                rg_size.check(R.id.setprint_radio_40);
                rg_connect.check(R.id.setprint_radio_usb);
                // Matches the printer-0 layout: the width row is shown and the size row is hidden.
                findViewById(R.id.setprint_layout_width).setVisibility(View.VISIBLE);
                findViewById(R.id.setprint_layout_size).setVisibility(View.GONE);
                // printer and connectID are set directly, so they hold even when a check() fires
                // no listener.
                printMap.put("printer", 0);
                connectID = R.id.setprint_radio_usb;
            }
        }
    }

    /**
     * Maps the saved codes back onto the views; a code other than the ones listed leaves that
     * group as it was.
     */
    private void initPrintData() {
        edit_name.setText(DataUtils.getObjectFromMapDataToString(printMap, "name"));
        edit_number.setText(DataUtils.getObjectFromMapDataToString(printMap, "number"));
        setprint_bus.setText(DataUtils.getObjectFromMapDataToString(printMap, "bus"));

        // Without this key, the product-id text view keeps its layout text.
        if (printMap.containsKey("usbproductID")) {
            ipaddress_text_usbproductid.setText(DataUtils.getObjectFromMapDataToString(printMap, "usbproductID"));
        }

        if (DataUtils.getObjectIntFromMapData(printMap, "positiont") == 0) {
            rg_position.check(R.id.setprint_radio_qt);
        } else if (DataUtils.getObjectIntFromMapData(printMap, "positiont") == 1) {
            rg_position.check(R.id.setprint_radio_hc);
        }

        if (DataUtils.getObjectIntFromMapData(printMap, "printer") == 0) {
            rg_printer.check(R.id.setprint_radio_xp);
        } else if (DataUtils.getObjectIntFromMapData(printMap, "printer") == 1) {
            rg_printer.check(R.id.setprint_radio_bq);
        }

        // width and size are applied only when present, because a saved map may hold just one of
        // them.
        if (printMap.containsKey("width")) {
            if (DataUtils.getObjectIntFromMapData(printMap, "width") == 0) {
                rg_width.check(R.id.setprint_radio_50);
            } else if (DataUtils.getObjectIntFromMapData(printMap, "width") == 1) {
                rg_width.check(R.id.setprint_radio_58);
            }
        }

        if (printMap.containsKey("size")) {
            if (DataUtils.getObjectIntFromMapData(printMap, "size") == 0) {
                rg_size.check(R.id.setprint_radio_40);
            } else if (DataUtils.getObjectIntFromMapData(printMap, "size") == 1) {
                rg_size.check(R.id.setprint_radio_30);
            }
        }

        // For USB (0) and Bluetooth (2) the address goes into the tappable text view and the edit
        // box is hidden; for network (1) it goes into the edit box.
        if (DataUtils.getObjectIntFromMapData(printMap, "connect") == 0) {
            rg_connect.check(R.id.setprint_radio_usb);
            setprint_ipaddress.setText(DataUtils.getObjectFromMapDataToString(printMap, "ipaddress"));
            edit_ipaddress.setVisibility(View.GONE);
            setprint_ipaddress.setVisibility(View.VISIBLE);
        } else if (DataUtils.getObjectIntFromMapData(printMap, "connect") == 2) {
            rg_connect.check(R.id.setprint_radio_bluetooth);
            setprint_ipaddress.setText(DataUtils.getObjectFromMapDataToString(printMap, "ipaddress"));
            edit_ipaddress.setVisibility(View.GONE);
            setprint_ipaddress.setVisibility(View.VISIBLE);
        } else if (DataUtils.getObjectIntFromMapData(printMap, "connect") == 1) {
            rg_connect.check(R.id.setprint_radio_net);
            edit_ipaddress.setText(DataUtils.getObjectFromMapDataToString(printMap, "ipaddress"));
            setprint_ipaddress.setVisibility(View.GONE);
            edit_ipaddress.setVisibility(View.VISIBLE);
        }
        // Labels are compared as text; a saved label with no matching box is ignored. A printer
        // saved through the close button has no range: namelist then stays empty.
        if (printMap.containsKey("range"))
            namelist = (List<String>) DataUtils.getObjectMapData(printMap, "range");
        // Every saved label is compared with every box, so each box whose text matches is checked.
        for (int i = 0; i < namelist.size(); i++) {
            for (int j = 0; j < checkboxs.size(); j++) {
                if (namelist.get(i).toString().equals(checkboxs.get(j).getText().toString())) {
                    checkboxs.get(j).setChecked(true);
                }
            }
        }
        // The close button label follows isclose: true gives the label for re-opening the device,
        // while false or a missing key gives the label for closing it.
        if (printMap.containsKey("isclose")) {
            if ((boolean) DataUtils.getObjectMapData(printMap, "isclose")) {
                but_close.setText("打开打印设备");
            } else {
                but_close.setText("关闭打印设备");
            }
        } else {
            but_close.setText("关闭打印设备");
        }
    }

    private void initView() {
        but_close = (Button) findViewById(R.id.setprint_close);
        but_close.setOnClickListener(this);
        but_cpnfirm = (Button) findViewById(R.id.setprint_confrim);
        but_cpnfirm.setOnClickListener(this);
        setprint_bus = (TextView) findViewById(R.id.setprint_bus);
        setprint_ipaddress = (TextView) findViewById(R.id.setprint_text_ipaddress);
        setprint_bus.setOnClickListener(this);
        setprint_ipaddress.setOnClickListener(this);
        edit_name = (EditText) findViewById(R.id.setprint_name);
        edit_number = (EditText) findViewById(R.id.setprint_number);
        edit_ipaddress = (EditText) findViewById(R.id.setprint_edit_ipaddress);
        rg_position = (RadioGroup) this.findViewById(R.id.setprint_rg_position);
        // Reads the group's current checked id; an id not listed leaves the previous positiont in
        // the map.
        rg_position.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                int id = rg.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.setprint_radio_qt:
                        printMap.put("positiont", 0);
                        break;
                    case R.id.setprint_radio_hc:
                        printMap.put("positiont", 1);
                        break;
                    default:
                        break;
                }
            }
        });

        //厂商选择
        rg_printer = (RadioGroup) this.findViewById(R.id.setprint_rg_printer);
        // Printer 0 shows the width row and printer 1 shows the size row; the hidden option's code
        // stays in printMap.
        rg_printer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                int id = rg.getCheckedRadioButtonId();
                if (id == R.id.setprint_radio_xp) {
                    findViewById(R.id.setprint_layout_width).setVisibility(View.VISIBLE);
                    findViewById(R.id.setprint_layout_size).setVisibility(View.GONE);
                    printMap.put("printer", 0);
                } else if (id == R.id.setprint_radio_bq) {
                    findViewById(R.id.setprint_layout_width).setVisibility(View.GONE);
                    findViewById(R.id.setprint_layout_size).setVisibility(View.VISIBLE);
                    printMap.put("printer", 1);
                }
            }
        });
        //纸张宽度选择
        rg_width = (RadioGroup) this.findViewById(R.id.setprint_rg_width);
        rg_width.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                int id = rg.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.setprint_radio_50:
                        printMap.put("width", 0);
                        break;
                    case R.id.setprint_radio_58:
                        printMap.put("width", 1);
                        break;
                    default:
                        break;
                }
            }
        });
        //纸张尺寸选择
        rg_size = (RadioGroup) this.findViewById(R.id.setprint_rg_size);
        rg_size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                int id = rg.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.setprint_radio_40:
                        printMap.put("size", 0);
                        break;
                    case R.id.setprint_radio_30:
                        printMap.put("size", 1);
                        break;
                    default:
                        break;
                }
            }
        });

        ipaddress_text = (TextView) findViewById(R.id.setprint_ipaddress_text);
        ipaddress_text_usbproductid = (TextView) findViewById(R.id.setprint_ipaddress_usbproductid);
        //打印机连接方式选择
        rg_connect = (RadioGroup) this.findViewById(R.id.setprint_rg_connect);
        // connectID is updated before anything else so that later taps and isData follow the new
        // choice. Each branch relabels the address caption and shows either the picker text view
        // or the edit box.
        rg_connect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                int id = rg.getCheckedRadioButtonId();
                connectID = id;
                if (id == R.id.setprint_radio_usb) {
                    ipaddress_text.setText("打印机USB接口：");
                    edit_ipaddress.setVisibility(View.GONE);
                    setprint_ipaddress.setVisibility(View.VISIBLE);
                    printMap.put("connect", 0);
                } else if (id == R.id.setprint_radio_bluetooth) {
                    ipaddress_text.setText("打印机蓝牙MAC地址：");
                    edit_ipaddress.setVisibility(View.GONE);
                    setprint_ipaddress.setVisibility(View.VISIBLE);
                    printMap.put("connect", 2);
                } else if (id == R.id.setprint_radio_net) {
                    ipaddress_text.setText("打印机IP地址：");
                    edit_ipaddress.setVisibility(View.VISIBLE);
                    setprint_ipaddress.setVisibility(View.GONE);
                    printMap.put("connect", 1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Taps are handled only when AppUtils.filter() returns false; otherwise the tap is
        // ignored.
        if (!AppUtils.filter()) {
            switch (view.getId()) {
                case R.id.setprint_bus:
                    // The vendor picker lists AppUserInfo.getPrintNames(), and the picked position
                    // indexes that same array.
                    AppDialog.showPopuoWindow(con, setprint_bus, AppUserInfo.getPrintNames(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setprint_bus.setText(AppUserInfo.getPrintNames()[position]);
                        }
                    });
                    break;
                case R.id.setprint_text_ipaddress:
                    // Both lists are emptied on every tap (usbList also holds a Bluetooth scan's
                    // entries), so that a picked position still points at the same device in each.
                    if (usbListmap != null && usbListmap.size() > 0) {
                        usbListmap.clear();
                    }
                    usbList.clear();
                    // For a network connection this tap does nothing, because the IP is typed into
                    // the edit box.
                    if (connectID == R.id.setprint_radio_usb) {
                        usbListmap = AppUtils.getUsbList(con);
                        for (int i = 0; i < usbListmap.size(); i++) {
                            usbList.add(DataUtils.getObjectFromMapDataToString(usbListmap.get(i), "DeviceName"));
                        }
                        // An empty USB scan shows a toast instead of opening the picker.
                        if (usbList == null || usbList.size() <= 0) {
                            Toast.makeText(con, "没有USB连接数据！", Toast.LENGTH_SHORT).show();
                        } else {
                            AppDialog.showDeviceDialog(con, "选择打印设备", usbList, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    setprint_ipaddress.setText(usbList.get(position));
                                    // The picked position indexes both usbList and usbListmap,
                                    // which were filled in the same order just above.
                                    ipaddress_text_usbproductid.setText(DataUtils.getObjectFromMapDataToString(usbListmap.get(position), "usbProductId"));
                                }
                            });
                        }
                    } else if (connectID == R.id.setprint_radio_bluetooth) {
                        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
                        // 如果蓝牙没有开启则弹出对话框要求打开
                        if (!blueadapter.isEnabled()) {
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            con.startActivity(intent);
                        } else {
                            if (!blueadapter.isDiscovering()) {
                                blueadapter.startDiscovery();
                            }
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                            // Registered on every tap that opens the list, and paired with the
                            // unregister in the dismiss listener below.
                            con.registerReceiver(receiver, intentFilter);
                            blueadapter.startDiscovery();
                            // The dialog is given the same usbList object that the receiver
                            // appends to, and the receiver calls setListData to refresh it.
                            dialog = new DeviceDialog(con, "选择打印设备",
                                    usbList, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    String mac = usbList.get(position); // 取出该值
                                    // Takes the text between the first and last single quote: for
                                    // an entry P：'A', the saved value is A.
                                    mac = mac.substring(mac.indexOf("'") + 1,
                                            mac.lastIndexOf("'")); // 截取蓝牙的MAC地址
                                    setprint_ipaddress.setText(mac);
                                }
                            });
                            // the scan's receiver is registered for this list only
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface d) {
                                    con.unregisterReceiver(receiver);
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
                case R.id.setprint_close:
                    // Close still requires valid fields. It flips isclose: a missing key becomes
                    // true, true becomes false, and false becomes true. readMap is not called, so
                    // only listener-written codes and isclose change.
                    if (isData()) {
                        if (printMap.containsKey("isclose")) {
                            if ((boolean) DataUtils.getObjectMapData(printMap, "isclose")) {
                                printMap.put("isclose", false);
                            } else {
                                printMap.put("isclose", true);
                            }
                        } else {
                            printMap.put("isclose", true);
                        }
                        // The result is delivered before cancel() closes the dialog.
                        maplistener.resultMap(printMap);
                        cancel();
                    }
                    break;
                case R.id.setprint_confrim:
                    if (isData()) {
                        // Copies the text fields, address and checked labels into printMap before
                        // it is handed back.
                        readMap();
                        maplistener.resultMap(printMap);
                        cancel();
                    }
                    break;
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. Each toast
     * appears when DataUtils.isNotEmpty returns false for that field. As a side effect, namelist
     * is rebuilt from the checked boxes.
     */
    private boolean isData() {
        if (!DataUtils.isNotEmpty(edit_name.getText().toString())) {
            Toast.makeText(con, "请输入打印机名称！", Toast.LENGTH_LONG).show();
            return false;
        } else if (!DataUtils.isNotEmpty(edit_number.getText().toString())) {
            Toast.makeText(con, "请输入需要打印的次数！", Toast.LENGTH_LONG).show();
            return false;
        } else if (!DataUtils.isNotEmpty(setprint_bus.getText().toString())) {
            Toast.makeText(con, "请选择打印机厂商！", Toast.LENGTH_LONG).show();
            return false;
        } else {
            // USB and Bluetooth need a picked address and network needs a typed IP; any other
            // connectID skips both address checks.
            if ((connectID == R.id.setprint_radio_usb
                    || connectID == R.id.setprint_radio_bluetooth)
                    && !DataUtils.isNotEmpty(setprint_ipaddress.getText().toString())) {
                Toast.makeText(con, "请选择打印接口！", Toast.LENGTH_LONG).show();
                return false;
            } else if (connectID == R.id.setprint_radio_net
                    && !DataUtils.isNotEmpty(edit_ipaddress.getText().toString())) {
                Toast.makeText(con, "请写入打印机IP地址！", Toast.LENGTH_LONG).show();
                return false;
            }
            // Rebuilds namelist from the boxes in grid order; readMap later rebuilds it the same
            // way.
            namelist.clear();
            for (int i = 0; i < checkboxs.size(); i++) {
                if (checkboxs.get(i).isChecked())
                    namelist.add(checkboxs.get(i).getText().toString());
            }
            // Validation passes only if at least one box is checked.
            if (namelist != null && namelist.size() > 0) {

            } else {
                Toast.makeText(con, "请至少选择一种打印数据类型！", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * The Bluetooth device list, created anew on each scan tap; the receiver refreshes it while it
     * is showing.
     */
    DeviceDialog dialog;
    /**
     * Collects discovered Bluetooth devices into usbList while the device list is open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Of the four registered actions, only ACTION_FOUND is acted on.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Appends name：'address', the format the picker later cuts the address from; a
                // device reported twice is listed twice.
                usbList.add(device.getName() + "：'"
                        + device.getAddress() + "'");
                if (usbList != null && usbList.size() > 0) {
                    // The list is refreshed only while the dialog is on screen.
                    if (dialog.isShowing()) {
                        dialog.setListData(usbList);
                    }
                } else {
                    Toast.makeText(con, "没有蓝牙连接数据！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Labels of the checked boxes. After initPrintData or readMap it is the same list object
     * stored in printMap under range.
     */
    List<String> namelist = new ArrayList<>();

    private void readMap() {
        printMap.put("name", edit_name.getText().toString());
        printMap.put("number", edit_number.getText().toString());
        printMap.put("bus", setprint_bus.getText().toString());
        String str = "";
        // connectID chooses which view supplies the address; if it matches none of the three, an
        // empty string is saved.
        if (connectID == R.id.setprint_radio_usb
                || connectID == R.id.setprint_radio_bluetooth) {
            str = setprint_ipaddress.getText().toString();
        } else if (connectID == R.id.setprint_radio_net) {
            str = edit_ipaddress.getText().toString();
        }
        printMap.put("usbproductID", ipaddress_text_usbproductid.getText().toString());
        printMap.put("ipaddress", str);
        namelist.clear();
        for (int i = 0; i < checkboxs.size(); i++) {
            if (checkboxs.get(i).isChecked())
                namelist.add(checkboxs.get(i).getText().toString());
        }
        // Stores the namelist object itself, so the next rebuild in isData or readMap also changes
        // the range held by printMap.
        printMap.put("range", namelist);
    }
}
