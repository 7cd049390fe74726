/*
 * Shows one order's details in a dialog, using the first map of the list passed in. That map's
 * "orderInfo" entry fills the header text and decides which action buttons are visible. Its
 * "productInfo" entry is turned by MallFragment into per-product maps that the list adapter draws,
 * and its "couponInfo" entry fills the discount lines for agent orders. The constructor only
 * stores the list and listener; onCreate inflates the layout, initView finds the views, builds
 * shoplist before attaching the adapter, and then calls initData. The revoke and receipt buttons
 * post requests through HttpThread and use myhandler to show and close a LoadingDialog.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.AppImgUtils;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单里面的订单详情
 */
public class OrderdetailsDialog extends Dialog {

    /**
     * Message codes that myhandler handles; SHOW is sent before each request and CLOSE is the
     * first thing each response callback sends.
     */
    public static final int HANDLER_DIALOG_SHOW = 1001;
    public static final int HANDLER_DIALOG_CLOSE = 1002;
    public static final int HANDLER_HTTP_RESULT = 1003;
    public static final int HANDLER_NETWORK_EXCEPTION = 1004;
    TextView Revoke;//撤单
    TextView repeatprint;//重打印
    BundleInterface listener;//回调接口
    ImageView img;
    TextView money, order, state, paytype, exit, titleclose;
    TextView time, address, phone, remark;
    TextView orderdetails_orderyouhui, orderdetails_orderhongbao, orderdetails_orderpeisong, orderdetails_ordercanhe;
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();//父列表
    List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();//商品子列表
    TextView orderdialog_recepit;
    TextView orderdialog_end;
    ListView listview;
    Context con;
    private boolean issendOrderRecepit = false;//是否发送了订单的收款
    /**
     * Dialog内按钮的点击回调
     */
    private View.OnClickListener onClickListener;

    private LoadingDialog loadingDialog;

    /**
     * A Handler built with no Looper argument is bound to the looper of the thread that constructs
     * this dialog, so the loading dialog and toasts below run on that thread.
     */
    protected Handler myhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // While con is null, every message is dropped without effect.
            if (con != null)
                switch (msg.what) {
                    case HANDLER_DIALOG_SHOW:
                        // A new loading dialog is created only when none is showing, so two SHOW
                        // messages in a row do not stack two dialogs.
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
                            loadingDialog.show();
                        }
                        break;
                    case HANDLER_DIALOG_CLOSE:
                        if (loadingDialog != null) {
                            // The field is cleared after Destroy so that the next SHOW builds a
                            // fresh LoadingDialog instead of reusing the destroyed one.
                            loadingDialog.Destroy();
                            loadingDialog = null;
                        }
                        break;
                    case HANDLER_HTTP_RESULT:
                        // This case needs msg.obj to be non-null, because its toString text is
                        // what the toast shows.
                        Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HANDLER_NETWORK_EXCEPTION:
                        Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
        }
    };
    private LayoutInflater layoutInflater;


    /**
     * The list reference is stored as given, and its first element is treated as the order
     * everywhere else in the class.
     */
    public OrderdetailsDialog(Context context, List<Map<String, Object>> list, View.OnClickListener onClickListener) {
        super(context, R.style.dialog);
        this.con = context;
        layoutInflater = LayoutInflater.from(con);
        this.onClickListener = onClickListener;
        // This assignment replaces the empty ArrayList from the field initializer, so any code
        // that reads list sees the caller's data.
        this.list = list;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because every findViewById call there
        // depends on it.
        setContentView(R.layout.dialog_orderdetails);
        initView();
    }

    private void initView() {
        img = (ImageView) findViewById(R.id.orderdetails_img); //商品图片
        money = (TextView) findViewById(R.id.orderdetails_money);
        order = (TextView) findViewById(R.id.orderdetails_order);
        state = (TextView) findViewById(R.id.orderdetails_state);
        paytype = (TextView) findViewById(R.id.orderdetails_paytype);
        time = (TextView) findViewById(R.id.orderdetails_time);
        address = (TextView) findViewById(R.id.orderdetails_address);
        Revoke = (TextView) findViewById(R.id.orderdialog_Revoke);
        exit = (TextView) findViewById(R.id.orderdialog_exit);
        titleclose = (TextView) findViewById(R.id.titleclose);
        repeatprint = (TextView) findViewById(R.id.orderdialog_repeatprint);
        orderdialog_recepit = (TextView) findViewById(R.id.orderdialog_recepit);
        phone = (TextView) findViewById(R.id.orderdetails_phone);
        remark = (TextView) findViewById(R.id.orderdetails_remark);

        orderdetails_orderyouhui = (TextView) findViewById(R.id.orderdetails_orderyouhui);//订单详情里面的优惠
        orderdetails_orderhongbao = (TextView) findViewById(R.id.orderdetails_orderhongbao);//订单详情里面的红包
        orderdetails_orderpeisong = (TextView) findViewById(R.id.orderdetails_orderpeisong);//订单详情里面的配送费
        orderdetails_ordercanhe = (TextView) findViewById(R.id.orderdetails_ordercanhe);//订单详情里面的餐盒费
        //订单收款
        orderdialog_recepit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrderRecepit();
            }
        });
        orderdialog_end = (TextView) findViewById(R.id.orderdialog_end);//订单里面的结束配送按钮
        orderdialog_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view, with id orderdialog_end, goes to the caller's listener first,
                // and then this dialog closes.
                onClickListener.onClick(v);
                OrderdetailsDialog.this.cancel();
            }
        });
        //重打印订单
        repeatprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as end delivery: the caller receives the orderdialog_repeatprint
                // view and does the reprint itself.
                onClickListener.onClick(v);
                OrderdetailsDialog.this.cancel();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderdetailsDialog.this.cancel();
            }
        });
        //关闭按钮
        titleclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderdetailsDialog.this.cancel();
            }
        });
        //撤单
        Revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revoking goes through a separate confirmation dialog first and is not sent
                // directly from this click.
                cmprevokepssswd();
            }
        });


        //重新装载子列表项商品数据
        if (DataUtils.GetObjectCanData(list)) {
            shoplist = MallFragment.GetOrderDetailToPrintData(list.get(0).get("productInfo"));
        }

        listview = (ListView) findViewById(R.id.orderdetails_list);
        // The adapter is attached after shoplist is assigned. It reads the field on each call, so
        // replacing shoplist later would also need a data-set refresh.
        listview.setAdapter(new Myadapter());
        initData();
    }

    /**
     * 撤单输入密码
     */
    private void cmprevokepssswd() {
        // Only a click on dialog_revoke_confrim acts; clicks from any other view id in the revoke
        // dialog fall through the switch and do nothing.
        AppDialog.showRevokeDialog(con, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_revoke_confrim:
                        // The request is posted first and the details dialog closes right after;
                        // the response callback still uses con and list to show its toast.
                        sendRevike();
                        OrderdetailsDialog.this.cancel();
                        break;
                }
            }
        }, null);
    }

    private void sendRevike() {
        ReqEntity request = new ReqEntity();
        request.setReqType("y_003_15");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("time", 20);
        // The order number comes from orderNo in the first order's orderInfo map, so list must
        // hold at least one element.
        mapUser.put("orderNumber", DataUtils.getObjectFromMapDataToString((Map<String, Object>) list.get(0).get("orderInfo"), "orderNo"));

        // The loading dialog is requested before the HttpThread is built, and the callback's first
        // step closes it again.
        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
        // The request body is produced by HttpData.getHttpDate from the ReqEntity built above.
        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
            @Override
            public void HttpListener(Object result) {
                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
                if (result != null && DataUtils.isNotEmpty(result.toString())) {
                    RespEntity response = HttpData.AnalysisData(con, result);
                    if (response != null) {
                        String toastText;
                        // The revoke counts as successful only when the first respParam map's
                        // result equals "success"; in that case the refunded price from the same
                        // map is shown.
                        if (DataUtils.getObjectStringMapData(response.getRespParam().get(0), "result").equals("success")) {
                            toastText = "您已撤单成功！" + "\n退款金额为：" + DataUtils.getObjectFromMapDataToString(response.getRespParam().get(0), "price") + " 元";
                            Applications.backshop = true;
                            // The previous backshoplist is cleared in place before being replaced,
                            // so any other holder of that old list sees it empty; the new value is
                            // a shallow copy of this order list.
                            if(null != Applications.backshoplist) Applications.backshoplist.clear();
                            Applications.backshoplist = new ArrayList<Map<String, Object>>(list);
                            Toast.makeText(con, toastText, Toast.LENGTH_SHORT).show();
                        } else {
                            toastText = DataUtils.getObjectFromMapDataToString(response.getRespParam().get(0), "message");
                            Toast.makeText(con, toastText, Toast.LENGTH_SHORT).show();
                        }

                        // The dialog closes for any response that parses; if AnalysisData returns
                        // null, no toast is shown and nothing closes.
                        OrderdetailsDialog.this.cancel();
                    }
                } else {
                    // A null result or an empty result string lands here.
                    Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    //初始化订单
    private void initData() {
        // Both buttons are hidden first and turned back on below according to order status and
        // order type, so their visibility comes only from the current data.
        Revoke.setVisibility(View.GONE);
        repeatprint.setVisibility(View.GONE);
        if (DataUtils.GetObjectCanData(list)) {
            Map<String, Object> map = (Map<String, Object>) list.get(0).get("orderInfo");
            //商品图片
            if (DataUtils.GetObjectCanData(shoplist) && DataUtils.isNotEmpty(DataUtils.getObjectFromMapDataToString(shoplist.get(0), "productPicture"))) {
                URL url = null;
                try {
                    // If the URL cannot be built, url stays null and is passed to AppImgUtils as
                    // it is.
                    url = new URL("http://images.example/upload/product/"
                            + DataUtils.getObjectFromMapDataToString(shoplist.get(0), "productPicture"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                AppImgUtils.onLoadImage(url
                        , DataUtils.getObjectFromMapDataToString(shoplist.get(0), "productPicture")
                        , new AppImgUtils.OnLoadImageListener() {
                            @Override
                            public void OnLoadImage(String path, String bitmapPath) {
                                // The callback builds the drawable from the local file path that
                                // AppImgUtils hands back.
                                img.setImageDrawable(Drawable.createFromPath(path));
                            }
                        });
            }
            //数据展示
            String ordertype = DataUtils.getObjectFromMapDataToString(map, "isAgentOrder");
            money.setText(DataUtils.getObjectFromMapDataToString(map, "orderPricePayable"));
            order.setText("订  单  号：" + DataUtils.getObjectFromMapDataToString(map, "orderNo"));
            String type = DataUtils.getPayTypeName(DataUtils.getObjectFromMapDataToString(map, "payType"));
            // Status values are matched as the strings "2.0" and "3.0". For example, "2.0" shows
            // completed with revoke and reprint, "3.0" shows revoked with reprint only, and any
            // other value shows placed with both buttons hidden.
            if ("2.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderStatus"))) {//交易完成，有撤单按钮
                state.setText("订单状态：已完成                    支付方式：" + type);
                Revoke.setVisibility(View.VISIBLE);
                repeatprint.setVisibility(View.VISIBLE);//重打印按钮
            } else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderStatus"))) {//已撤单，不能点击撤单按钮
                state.setText("订单状态：已撤单                    支付方式：" + type);
                repeatprint.setVisibility(View.VISIBLE);//重打印按钮
            } else {
                state.setText("订单状态：已下单                     支付方式：" + type);

                if ("1.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderShippingStatus"))) {

                } else if ("2.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderPaymentStatus"))) {

                } else if ("3.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderPaymentStatus"))) {

                }
            }

            // The receipt button shows only when payType is cash_on_delivery, orderShippingStatus
            // is "2.0" and orderPaymentStatus is not "2.0"; in every other case it stays hidden.
            orderdialog_recepit.setVisibility(View.GONE);// 收款按钮不显示
            if ("cash_on_delivery".equals(DataUtils.getObjectFromMapDataToString(map, "payType")) && "2.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderShippingStatus"))) {//现金支付的配送中
                if (!"2.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderPaymentStatus"))) {//不是已经收款的显示收款按钮
                    orderdialog_recepit.setVisibility(View.VISIBLE);// 显示收款按钮
                }
            }


            paytype.setText("支付方式：" + type);
            time.setText("下单时间：" + DataUtils.getObjectFromMapDataToString(map, "orderConfirmTime"));

            remark.setText("备注：" + DataUtils.getObjectFromMapDataToString(map, "remark"));

            // For an agent order ("1"), revoke is always hidden, even when the status step above
            // made it visible. For example, orderStatus "2.0" with isAgentOrder "1" ends with
            // reprint shown and revoke hidden.
            if ("1".equals(ordertype)) {//外卖
                Revoke.setVisibility(View.GONE);//不能撤单
                // When seatNum is non-empty, it is inserted between the address and the name,
                // followed by the 机 suffix.
                if (DataUtils.getObjectFromMapDataToString(map, "seatNum").length() > 0) {
                    address.setText("配送信息："
                            + DataUtils.getObjectFromMapDataToString(map, "receiverAddress") + "  "
                            + DataUtils.getObjectFromMapDataToString(map, "seatNum") + "机 "
                            + DataUtils.getObjectFromMapDataToString(map, "receiverName"));//配送信息
                } else {
                    address.setText("配送信息："
                            + DataUtils.getObjectFromMapDataToString(map, "receiverAddress") + "  "
                            + DataUtils.getObjectFromMapDataToString(map, "receiverName"));//配送信息
                }

                phone.setText("手机号码："
                        + DataUtils.getObjectFromMapDataToString(map, "receiverMobile"));//手机号码

                phone.setVisibility(View.VISIBLE);
            } else {//堂食
                phone.setVisibility(View.GONE);//收货手机号码
                address.setText("收货地址：" + DataUtils.getObjectFromMapDataToString(map, "receiverAddress"));
                // For non-agent orders, revoke visibility is set again from orderStatus and
                // matches the "2.0" rule used above.
                Revoke.setVisibility("2.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderStatus")) ? View.VISIBLE : View.GONE);//已完成的才能撤单
            }

            //是外卖订单需要显示优惠红包费用之类
            if("1".equals(DataUtils.getObjectFromMapDataToString(map, "isAgentOrder"))){

                Map<String,Object> couponInfomap = null;
                // couponInfo is optional; when it is absent, both coupon lines are hidden while
                // the delivery and box fee lines are still shown.
                if(list.get(0).containsKey("couponInfo")){
                    couponInfomap = (Map<String,Object>) list.get(0).get("couponInfo");
                }
                if(couponInfomap != null){
                    // Coupon and red-packet amounts are read as ints, while the fee lines below
                    // use the raw string values.
                    orderdetails_orderyouhui.setText("在线支付优惠："+DataUtils.getObjectIntFromMapData(couponInfomap,"couponPrice"));
                    orderdetails_orderhongbao.setText("红包："+DataUtils.getObjectIntFromMapData(couponInfomap,"packet"));
                    orderdetails_orderyouhui.setVisibility(View.VISIBLE);
                    orderdetails_orderhongbao.setVisibility(View.VISIBLE);
                }else{
                    orderdetails_orderyouhui.setVisibility(View.GONE);
                    orderdetails_orderhongbao.setVisibility(View.GONE);
                }

                orderdetails_orderpeisong.setText("配送费："+DataUtils.getObjectFromMapDataToString(map,"distributionFee"));
                orderdetails_ordercanhe.setText("餐盒费："+DataUtils.getObjectFromMapDataToString(map,"lunchBoxFee"));

                orderdetails_orderpeisong.setVisibility(View.VISIBLE);
                orderdetails_ordercanhe.setVisibility(View.VISIBLE);
            }

        }

    }


    private class Myadapter extends BaseAdapter {
        public int getCount() {
            // Returns 0 when shoplist is null or empty, so getView is never asked for a row in
            // that case.
            return (shoplist != null && shoplist.size() > 0) ? shoplist.size() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Myholder holder = null;
            // A recycled row reuses the holder stored in its tag, and a new row inflates the
            // layout and stores its holder, so every row that reaches the code below has a holder.
            if (convertView != null) {
                holder = (Myholder) convertView.getTag();
            } else {
                holder = new Myholder();
                convertView = layoutInflater.inflate(R.layout.item_dialog_shopping_detail, null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.dialog_shopname);
                holder.money = (TextView) convertView
                        .findViewById(R.id.dialog_shopmoney);
                holder.number = (TextView) convertView
                        .findViewById(R.id.dialog_shopnumber);
                holder.item_shopping_detail_discount = (TextView) convertView
                        .findViewById(R.id.item_shopping_detail_discount);
                convertView.setTag(holder);
            }
            Map<String, Object> map = shoplist.get(position);
            try {
                // The memo is appended only if its trimmed length is over 2, and the untrimmed
                // text is what gets appended. For example, "  ab " trims to "ab", which has length
                // 2, so it is not added.
                String tmp = DataUtils.getObjectFromMapDataToString(map, "shopmemodetail").trim();
                if (tmp.length() > 2) {
                    holder.name.setText(DataUtils.getObjectFromMapDataToString(map,
                            "productName") + DataUtils.getObjectFromMapDataToString(map, "shopmemodetail"));
                } else {
                    holder.name.setText(DataUtils.getObjectFromMapDataToString(map,
                            "productName"));
                }
                holder.number.setText(DataUtils.getObjectFromMapDataToString(map,
                        "productNumber"));
                // The row total is price × quantity + material cost. For example, 12.5 × 2 + 3
                // shows as "￥28.0", because a double is concatenated into the text.
                holder.money.setText("￥" + (DataUtils.getObjectFromMapDataToDouble(map,
                        "productPrice") * DataUtils.getObjectFromMapDataToDouble(map,
                        "productNumber") + DataUtils.getObjectFromMapDataToDouble(map,
                        "materialmoney")));

                // The discount tag depends only on whether either key is present, not on its
                // value.
                if (map.containsKey("productDiscount") || map.containsKey("discount")) {
                    holder.item_shopping_detail_discount
                            .setVisibility(View.VISIBLE);
                } else {
                    holder.item_shopping_detail_discount.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    private class Myholder {
        TextView name;
        TextView money;
        TextView number;
        TextView item_shopping_detail_discount;
    }


    /**
     * 订单收款
     */
    private void sendOrderRecepit() {

        ReqEntity request = new ReqEntity();
        request.setReqType("y_003_19");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
        Map<String, Object> mapUser = request.getReqParam();
        // The order info is taken from the first list element, so this needs a non-empty list.
        Map<String, Object> map = (Map<String, Object>) list.get(0).get("orderInfo");
        // A null or empty orderInfo map produces the toast below and sends no request.
        if (map != null && map.size() > 0) {
            String orderno = DataUtils.getObjectFromMapDataToString(map, "orderNo");
            mapUser.put("orderNumber", orderno);

            myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);

            new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
                @Override
                public void HttpListener(Object result) {
                    myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
                    if (result != null && DataUtils.isNotEmpty(result.toString())) {
                        RespEntity response = HttpData.AnalysisData(con, result);
                        // Here the response's result field is not checked; any response that
                        // AnalysisData parses shows the success dialog.
                        if (response != null) {
                            String message = "收款成功！";
                            AppDialog.showTextDialog(con, "确认收款提示", "关闭", "", message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The text dialog's button forwards its own view to the
                                    // caller's listener.
                                    onClickListener.onClick(v);
                                }
                            }, null);
                            issendOrderRecepit = true;
                            // This dialog is cancelled while the confirmation text dialog stays on
                            // screen.
                            OrderdetailsDialog.this.cancel();
                        }
                    } else {
                        Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        } else {
            Toast.makeText(con, "订单编号获取不了！", Toast.LENGTH_SHORT).show();
        }
    }
}
