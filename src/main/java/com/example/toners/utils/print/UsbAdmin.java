/*
 * Finds an attached USB printer, gets permission to use it, and writes raw bytes to its bulk OUT
 * endpoint. Openusb asks UsbManager for permission on attached devices. The answer arrives as a
 * broadcast to mUsbReceiver, which matches the device against the configured print list and hands
 * it to setDevice. setDevice finds a printer-class interface, opens and claims it, and stores the
 * connection in mConnection, which sendCommand, GetUsbStatus and Closeusb read. The constructor
 * must run first, because it fetches the UsbManager, builds the permission PendingIntent and
 * registers the receiver.
 */
package com.example.toners.utils.print;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.PrintData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one USB printer connection. The constructor registers the permission receiver on the given
 * context; the receiver unregisters itself once it has taken the device.
 */
public class UsbAdmin {
	final private static String TAG = "UsbAdmin";
	private static final String ACTION_USB_PERMISSION = "com.example.toners.USB_PRINT";
	private UsbDevice mDevice;
	private UsbEndpoint mEndpointIntr;
	private UsbManager mUsbManager;
	/**
	 * This field is static, so every instance shares one PendingIntent and each constructor call
	 * replaces it. Openusb attaches it to every permission request.
	 */
	private  static PendingIntent mPermissionIntent = null;
	/**
	 * Set only after openDevice and claimInterface succeed. GetUsbStatus() and sendCommand treat
	 * null as not connected.
	 */
	private UsbDeviceConnection mConnection;
	//广播接收
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
    	@Override
    	@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // A permission result is taken only if some print-list entry matches: bus equal to
	        // getPrintNames()[1], printer and connect both 0, and usbproductID equal to the
	        // device's product ID as a decimal string. The first matching grant sets up the device,
	        // unregisters this receiver (its request is answered) and returns.
	        if (ACTION_USB_PERMISSION.equals(action)) {
	            // This locks on the anonymous receiver instance, not on the UsbAdmin object that
	            // sendCommand locks.
	            synchronized (this) { // 同步
	                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                String usbdeviceid="";
	                if(device!=null){
	                	// The product ID becomes a decimal string (e.g. 1234 becomes "1234") so it
	                	// can be compared with the stored usbproductID text.
	                	usbdeviceid=device.getProductId()+"";
	                }
	                List<Map<String,Object>> print_list= PrintData.getInstance(context).getPrintlist();
	                for (int i = 0; i < print_list.size(); i++) {
						if(DataUtils.getObjectFromMapDataToString(print_list.get(i),"bus").equals(AppUserInfo.getPrintNames()[1])
								&&DataUtils.getObjectIntFromMapData(print_list.get(i),"printer")==0
								&&DataUtils.getObjectIntFromMapData(print_list.get(i),"connect")==0
								&&DataUtils.getObjectFromMapDataToString(print_list.get(i),"usbproductID").equals(usbdeviceid)){
			                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
			                    if(device != null){
			                    	// The receiver is unregistered before setDevice, so no further
			                    	// permission answers reach this instance.
			                    	context.unregisterReceiver(this);
			                    	setDevice(device);
			                    	return;
			                    } else{
			                    	// A grant without a device only closes any open connection,
			                    	// and the loop goes on to the next entries.
			                    	Closeusb();
			                    }
			                } 
			                else {
			                    // A denial is logged, and the remaining print-list entries are
			                    // still checked.
			                    Log.d(TAG, "permission denied for device " + device);
			                }
						}
	                }
	            }
	        }
	    }
    };
    /* 设备分配 */
    @SuppressLint("NewApi")
	private void setDevice(UsbDevice device) {
		if (device != null) {  
			UsbInterface intf = null;
			UsbEndpoint ep = null;
			int InterfaceCount = device.getInterfaceCount();
			// mDevice is set before the search. When no printer interface is found, the method
			// returns with mConnection unchanged, so GetUsbStatus can report a device that is not
			// a printer.
			mDevice = device;
			int i = 0;
            for (i = 0; i < InterfaceCount; i++) {
            	intf = device.getInterface(i);  
    			Log.i(TAG, "接口是:"+i+"类是:"+intf.getInterfaceClass());
            	// The first bulk OUT endpoint on a printer-class interface is used for sending.
            	if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
            		int UsbEndpointCount = intf.getEndpointCount();
            		int j;
	            	for (j = 0; j < UsbEndpointCount; j++) {
	            		ep = intf.getEndpoint(j);
	        			Log.i(TAG, "端点是:"+j+"方向是:"+ep.getDirection()+"类型是:"+ep.getType());
	            		if (ep.getDirection() == UsbConstants.USB_DIR_OUT&&ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
	            			Log.i(TAG, "接口是:"+i+"端点是:"+j);
	    					break;
	    				}
	            	}
	            	// A j below the endpoint count means the inner loop broke on a match, so the
	            	// outer loop stops with intf and ep pointing at that interface and endpoint.
	            	if (j != UsbEndpointCount) {
	            		break;
	            	}
	            }
            }
            // An i equal to the interface count means no printer-class interface had a bulk OUT
            // endpoint.
            if (i == InterfaceCount) {
    			Log.i(TAG, "没有打印机接口");
    			return;
            }
            
            mEndpointIntr = ep;
            if (device != null) {
            	// A connection opened before is closed, not overwritten.
            	Closeusb();
            	UsbDeviceConnection connection = mUsbManager.openDevice(device);
            	// Passing force as true asks Android to detach any kernel driver from the
            	// interface before claiming it.
            	if (connection != null
						&& connection.claimInterface(intf, true)) {

            		Log.i(TAG, "打开成功！ ");
            		mConnection = connection;
            	}
            	else{
            		Log.i(TAG, "打开失败！ ");
            		// A connection that opened but could not claim its interface is closed here
            		// rather than kept.
            		if (connection != null)
            			connection.close();
            		mConnection = null;
            	}
            }
		}
	}
    
    /** 打开USB */
    @SuppressLint("NewApi")
	public void Openusb() {
		// With a remembered device, the connection is rebuilt directly, and permission is
		// requested only if that fails. Requests go to every attached device, and the receiver
		// filters the answers by the print list.
		if(mDevice!=null){
			setDevice(mDevice);
			if (mConnection == null) {
				HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
				UsbDevice device;
				while (deviceIterator.hasNext()) {
					device = deviceIterator.next();
					mUsbManager.requestPermission(device, mPermissionIntent);
				}
			}
			
		}else {
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			UsbDevice device;
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				mUsbManager.requestPermission(device, mPermissionIntent);
			}
		}
	}
    /** 关闭USB */
    @SuppressLint("NewApi")
	public void Closeusb() {
		if(mConnection != null){
			mConnection.close();
			mConnection= null;
		}
	}
    /*检测USB打印机状态 */
    public String GetUsbStatus(boolean Language) {
    	// Language true selects Chinese messages and false selects English. The three states are
    	// no device, a device without an open connection, and an open connection.
    	if(mDevice == null){
    		return Language ?"没有Usb设备！":"No Usb Device!";
    	}
    	else {
    		if(mConnection == null){
        		return Language ?"Usb设备不是打印机！":"Usb device is not a printer!";
        	}else {
        		return Language ?"Usb打印机打开成功！":"Usb Printer Open success！";
			}
		}	
	}
    public boolean GetUsbStatus() {
    	return mConnection != null;
	}
    /*发送Usb打印机数据 */
    @SuppressLint("NewApi")
	public boolean sendCommand(byte[] Content) {
    	boolean Result = true;
    	// Synchronizing on this serializes bulk transfers from different threads onto the one
    	// endpoint.
    	synchronized (this) {
    		int len = -1;
    		if (mConnection != null) {
				// bulkTransfer returns the number of bytes sent, or a negative value on failure,
				// and waits at most 10000 ms. With no connection, len stays -1 and the method
				// returns false.
				len = mConnection.bulkTransfer(mEndpointIntr, Content, Content.length, 10000);
			}
        	if (len < 0) { 
        		Result = false;
        		Log.i(TAG, "发送失败！ "+len);
        	}
        	else {
				Log.i(TAG, "发送"+len+"字节数据");
			}
		} 
		return Result;
	}
    public UsbAdmin(Context context) {
		super();
		//获取USB设备
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        //注册广播
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // This receiver is unregistered only inside onReceive, after a matching grant that carries
        // a device.
        context.registerReceiver(mUsbReceiver, filter);
	}
    /** 获取UsbDevice */
    @SuppressLint("NewApi")
	public UsbDevice getUsbDevice() {
    	// The result can be non-null while no connection is open, for example when setDevice found
    	// no printer interface.
    	return mDevice;
    }
    
}
