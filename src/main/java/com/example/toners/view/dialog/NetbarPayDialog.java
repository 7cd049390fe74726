/*
 * Pays the current shopping cart with a member card number and password, using two server calls in
 * sequence. Confirm checks that both fields are filled. It then calls sendCheckoutFromHttp, which
 * builds and sends an order request from the cart items in orderlist. That callback takes the
 * order number from the first returned entry and passes it to sendNetbarPayHttp, which sends the
 * card payment. A successful payment hands the response bundle to MallFragment.sendPrint, empties
 * the shared MallFragment cart and cancels the dialog. myhandler shows a loading dialog while each
 * request runs and closes it when the callback starts.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetbarPayDialog extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Cart entries to order; the constructor replaces this list with the caller's list reference
     * itself.
     */
    List<Map<String, Object>> orderlist = new ArrayList<Map<String, Object>>();
    String note;
    Context con;
    Button but_break;
    Button but_confrim;
    EditText cardNo;
    EditText password;

    View.OnClickListener listener;

    private LoadingDialog loadingDialog;

    public NetbarPayDialog(Context context,
                           List<Map<String, Object>> list_order, String note,
                           View.OnClickListener clickListener) {
        super(context, R.style.dialog);
        this.orderlist = list_order;
        this.con = context;

        this.note = note;
        this.listener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_netbarpay);
        initView();
    }

    private void initView() {
        but_break = (Button) findViewById(R.id.dialog_netbarpay_brack);
        but_confrim = (Button) findViewById(R.id.dialog_netbarpay_confrim);
        but_break.setOnClickListener(this);
        but_confrim.setOnClickListener(this);

        cardNo = (EditText) this.findViewById(R.id.dialog_netbarpay_account);
        password = (EditText) this.findViewById(R.id.dialog_netbarpay_password);
    }

    public static final int HANDLER_DIALOG_SHOW = 1001;
    public static final int HANDLER_DIALOG_CLOSE = 1002;
    public static final int HANDLER_HTTP_RESULT = 1003;
    public static final int HANDLER_NETWORK_EXCEPTION = 1004;
    /**
     * Codes 1001 to 1004 show or close a single loading dialog, or toast a server message or a
     * network error.
     */
    protected Handler myhandler = new Handler() {
        public void handleMessage(android.os.Message mes) {
            switch (mes.what) {
                case HANDLER_DIALOG_SHOW: {

                    // A new loading dialog is made only when none exists or the current one is
                    // hidden, so repeated show messages do not stack.
                    if (loadingDialog == null || loadingDialog != null && loadingDialog.isShowing() == false) {
                        loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
                        loadingDialog.show();
                    }

                    break;

                }
                case HANDLER_DIALOG_CLOSE: {

                    if (loadingDialog != null) {
                        // Cleared after Destroy so the next show message builds a fresh dialog.
                        loadingDialog.Destroy();
                        loadingDialog = null;
                    }

                    break;
                }
                case HANDLER_HTTP_RESULT: {
                    if (mes.obj != null) {
                        Toast.makeText(con, mes.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                case HANDLER_NETWORK_EXCEPTION: {
                    Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {

        // A true result from AppUtils.filter() drops the click.
        if (AppUtils.filter()) {
            return;
        }

        switch (v.getId()) {
            case R.id.dialog_netbarpay_brack:

                cancel();
                break;


            case R.id.dialog_netbarpay_confrim:

                // The card number is checked first, then the password. Each empty field shows its
                // own toast, and nothing is sent.
                if (DataUtils.isNotEmpty(cardNo.getText().toString())) {
                    if (DataUtils.isNotEmpty(password.getText().toString())) {
                        sendCheckoutFromHttp();
                    } else {
                        Toast.makeText(con, "请输入密码！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(con, "请输入卡号！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    // Creates the order first; on success the returned order number is paid by card.
    private void sendCheckoutFromHttp() {

        ReqEntity request = new ReqEntity();
        // Request type y_003_1 with the session id; store, employee, note and product fields are
        // put into the map from getReqParam.
        request.setReqType("y_003_1");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());


        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("storeId",
                DataUtils.getIntegerStr(AppUserInfo.getInstance(con)
                        .getUser_StoreId()));
        mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo
                .getInstance(con).getUser_ID()));
        mapUser.put("ordernote",
                note);

        // Items from orderlist as returned by GetLimitshopingcartlist. Each map is edited in place
        // below before the whole list is sent.
        List<Map<String, Object>> listtmp = MallFragment
                .GetLimitshopingcartlist(orderlist);


        for (int jj = 0; jj < listtmp.size(); jj++) {

            Map<String, Object> maptmp = new HashMap<String, Object>();
            // The fresh HashMap above is replaced by the list's own map, so the puts below change
            // the entry inside listtmp.
            maptmp = listtmp.get(jj);

            // An item without materialList gets one from its moreMaterial value. An item with
            // neither key is left as it is.
            if (!maptmp.containsKey("materialList")) {
                if (maptmp.containsKey("moreMaterial")) {
                    maptmp.put("materialList", DataUtils.getObjectStringMapData(maptmp, "moreMaterial"));
                }

            }


            // Gift entries become coupon fields on the item. giveType 1 adds a product to
            // couponProductList, 2 only records the activity, and 3 fills the single
            // couponProductMap.
            if (maptmp.containsKey("giveShopList")) {

                List<Map<String, Object>> giveShopListlisttmp = new ArrayList<Map<String, Object>>();

                giveShopListlisttmp = (List<Map<String, Object>>) DataUtils.getObjectMapData(maptmp, "giveShopList");
                String activityId = "";

                // When GetObjectCanData rejects the gift list, the item gets no coupon fields at
                // all.
                if (DataUtils.GetObjectCanData(giveShopListlisttmp)) {

                    List<Map<String, Object>> couponProductList = new ArrayList<Map<String, Object>>();
                    Map<String, Object> couponProductMap = new HashMap<String, Object>();
                    for (int i = 0; i < giveShopListlisttmp.size(); i++) {


                        String givetype = DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveType");
                        if ("1".equals(givetype)) {
                            // The int form set here is overwritten two lines down by the string
                            // form, so the string value is what remains.
                            activityId = String.valueOf(DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "activityId"));
                            Map<String, Object> couponProductListMap = new HashMap<String, Object>();
                            activityId = DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "activityId");

                            couponProductListMap.put("id", DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "giveproductId"));
                            couponProductListMap.put("price", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductPrice"));
                            couponProductListMap.put("count", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductNumber"));
                            couponProductList.add(couponProductListMap);


                        } else if ("2".equals(givetype)) {
                            activityId = String.valueOf(DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "activityId"));
                        } else if ("3".equals(givetype)) {
                            // Each later type-3 entry overwrites the same map keys, so only the
                            // last one's values remain. activityId likewise ends as the last
                            // matching entry's.
                            activityId = String.valueOf(DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "activityId"));


                            couponProductMap.put("id", DataUtils.getObjectIntFromMapData(giveShopListlisttmp.get(i), "giveproductId"));
                            couponProductMap.put("name", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductName"));
                            couponProductMap.put("standardId", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "ids"));


                            couponProductMap.put("price", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductPrice"));
                            couponProductMap.put("count", DataUtils.getObjectFromMapDataToString(giveShopListlisttmp.get(i), "giveproductNumber"));

                        }


                    }

                    // All three keys are added even when no entry matched. In that case the id is
                    // the empty string and the map and list are empty.
                    maptmp.put("couponActivityId", activityId);
                    maptmp.put("couponProductMap", couponProductMap);
                    maptmp.put("couponProductList", couponProductList);


                }


            }

        }
        // The edited list is converted by DataUtils.getGson and sent as the product field.
        mapUser.put("product", DataUtils.getGson(listtmp));


        // Shows the loading dialog before the request. The callback closes it first on every path.
        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
            @Override
            public void HttpListener(Object result) {
                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);

                // When MallFragment.LayoutType is false, the response is ignored and only a toast
                // is shown.
                if (!MallFragment.LayoutType) {
                    Toast.makeText(con, "主窗口没有打开", Toast.LENGTH_SHORT).show();
                } else {
                    if (result != null
                            && DataUtils.isNotEmpty(result.toString())) {
                        RespEntity response = HttpData.AnalysisData(con, result);
                        // A null parsed response ends the callback with no message and the dialog
                        // still open.
                        if (response != null) {
                            List<Map<String, Object>> orderlistfromserver = response
                                    .getRespParam();
                            // A null response list dismisses the dialog without any payment call.
                            // Otherwise the order number is read from the list's first entry.
                            if (orderlistfromserver != null) {

                                String shopordernumber = DataUtils
                                        .getObjectFromMapDataToString(
                                                orderlistfromserver.get(0),
                                                "orderNo");
                                // Second step: pay the order just created with the typed card.
                                sendNetbarPayHttp(shopordernumber);
                            } else {
                                dismiss();
                            }

                        }
                    } else {
                        Toast.makeText(con, "网络出错，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        };

    }

    private void sendNetbarPayHttp(String ordernum) {
        ReqEntity request = new ReqEntity();
        // Request type y_004_3 carries the order number, the typed card number and password, and
        // the fixed payType value.
        request.setReqType("y_004_3");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("orderNo", ordernum);
        mapUser.put("memberNumber", cardNo.getText().toString());
        mapUser.put("pwd", password.getText().toString());
        mapUser.put("payType", "NETHYZF");

        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
            @Override
            public void HttpListener(Object result) {
                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
                if (result != null
                        && DataUtils.isNotEmpty(result.toString())) {
                    RespEntity response = HttpData
                            .AnalysisData(con, result);
                    if (response != null) {
                        Bundle bun = DataUtils.getBunFromRespEntity(
                                response, false);
                        // Only a non-null bundle counts as success. Otherwise the loading dialog
                        // closes and this dialog stays open for another try.
                        if (bun != null) {

                            // The bundle goes to MallFragment.sendPrint before the cart is cleared
                            // and the dialog cancelled.
                            MallFragment.sendPrint(con, bun, 1);

                            Toast.makeText(con, "卡支付订单成功！", Toast.LENGTH_LONG).show();
                            // The cart is static in MallFragment, so clearing it here empties the
                            // cart that MallFragment holds too.
                            MallFragment.shopCartlist.clear();
                            cancel();


                        }
                    }
                } else {
                    // A null or empty server result gives only a toast; the dialog stays open.
                    Toast.makeText(con, "网络出错，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }

            }
        };

    }

}
