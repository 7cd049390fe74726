/*
 * Shows an order number and amount, takes a payment code from a text field, and sends it with the
 * order number and pay type as a "y_004_4" request. A reply whose code is not "200", or whose
 * ret_payway is 1, starts task, which queries the order with "x_003_13" every three seconds and
 * gives up after ten queries. Any other reply with a usable bundle completes the sale at once.
 * Completion, by either route, updates the mall list, prints, clears MallFragment.shopCartlist,
 * reports "sucess" to the TextInterface and closes. isRun ties polling to the dialog's life:
 * dismiss clears it, which halts task and makes later query replies be ignored.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.TextInterface;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.Map;

public class ScanDialog extends Dialog implements android.view.View.OnClickListener{

    EditText edit_qrcode;

    TextView text_money;
    TextView text_order;

    Button but_confrim;
    Button but_back;

    Context con;

    TextInterface listener;

    /**
     * order and paytype are sent with the payment request; money is only shown in text_money.
     */
    String order;
    String money;
    String paytype;

    private LoadingDialog loadingDialog;

    public static final int HANDLER_DIALOG_SHOW = 1001;
    public static final int HANDLER_DIALOG_CLOSE = 1002;
    public static final int HANDLER_HTTP_RESULT = 1003;
    public static final int HANDLER_NETWORK_EXCEPTION = 1004;

    /**
     * Same message handling as RevokeDialog's handler, bound to the thread that builds the dialog.
     */
    protected Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_DIALOG_SHOW:{
                    if (loadingDialog == null || !loadingDialog.isShowing())
                    {
                        loadingDialog= new LoadingDialog(con, "正在加载，请稍后...");
                        loadingDialog.show();
                    }
                }
                break;
                case HANDLER_DIALOG_CLOSE:{
                    if (loadingDialog != null)
                    {
                        loadingDialog.Destroy();
                        loadingDialog=null;
                    }
                }
                break;
                case HANDLER_HTTP_RESULT:
                {
                    if (msg.obj != null) {

                        Toast.makeText(con,msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case HANDLER_NETWORK_EXCEPTION:
                {
                    Toast.makeText(con,"网络异常！", Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }

        }
    };

    public ScanDialog(Context context, String order, String money, String paytype, TextInterface listener) {
        super(context, R.style.dialog);
        this.con = context;
        this.order = order;
        this.money = money;
        this.paytype = paytype;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan);
        // With cancelable off, the Back key and outside taps do not close the dialog, so it ends
        // through the back button, a completed payment, or polling giving up.
        setCancelable(false);
        initView();

    }

    private void initView()
    {

        edit_qrcode = (EditText) findViewById(R.id.dialog_scan_qrcode);

        edit_qrcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filtered events still return true, so the editor treats them as consumed even
                // though no payment is sent.
                if(AppUtils.filter()){
                    return true;
                }
                // IME_NULL is what a hardware Enter key reports, so a scanner that ends its input
                // with Enter submits the code without a tap on confirm; any other action id
                // returns false and the editor handles it itself.
                if (actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_DONE||
                        actionId == EditorInfo.IME_ACTION_NONE||
                        actionId == EditorInfo.IME_ACTION_GO||
                        actionId == EditorInfo.IME_ACTION_SEND)
                {
                    confrimPay();
                    return true;
                }
                return false;
            }
        });

        text_money = (TextView)findViewById(R.id.dialog_scan_money);
        text_order = (TextView)findViewById(R.id.dialog_scan_order);

        text_money.setText("支付金额："+money+"元");
        text_order.setText("订  单  号："+order);

        but_confrim = (Button)findViewById(R.id.dialog_input_confrim);
        but_confrim.setOnClickListener(this);

        but_back = (Button)findViewById(R.id.dialog_input_back);
        but_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(!AppUtils.filter()) {
            switch (v.getId()) {

                case R.id.dialog_input_back:
                    // The listener is told "cancel" before dismiss, and dismiss also stops any
                    // polling.
                    listener.resultString("cancel");
                    dismiss();
                    break;
                case R.id.dialog_input_confrim:

                    confrimPay();

                    break;

            }
        }

    }

    private void confrimPay() {
        // An empty code only shows a toast asking for a rescan; nothing is sent.
        if (DataUtils.isNotEmpty(edit_qrcode.getText().toString())) {
            sendPay(order,paytype,edit_qrcode.getText().toString());
        } else {
            Toast.makeText(con,"支付码为空，请重新扫描！",Toast.LENGTH_SHORT).show();
        }

    }
    private void sendPay(String ordernumber,String paytype,String payqrcode) {

        ReqEntity request = new ReqEntity();
        request.setReqType("y_004_4");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());

        Map<String, Object> mapUser = request.getReqParam();

        // The store id passes through DataUtils.getdouble and is cast to int, which drops any
        // fraction, for example 12.7 becomes 12.
        mapUser.put("storeId", (int)DataUtils.getdouble(AppUserInfo.getInstance(con).getUser_StoreId()));
        mapUser.put("orderNumber", ordernumber);
        mapUser.put("payType",paytype);
        mapUser.put("authCode",payqrcode);

        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);

        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

            @Override
            public void HttpListener(Object result) {

                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);

                if (result != null && DataUtils.isNotEmpty(result.toString())) {


                    // This call uses HttpData.AnalysisRespData rather than the AnalysisData used
                    // in getOrder, and the result code is then checked by hand below.
                    RespEntity response = HttpData.AnalysisRespData(con, result);

                    if (response != null) {
                        try {
                            // Only a "200" whose first respParam entry has a ret_payway other than
                            // 1 completes the sale from this reply; a ret_payway of 1, or any
                            // other code, switches to polling.
                            if (response.getResCode().equals("200")) {
                                int ret_payway = DataUtils.getObjectIntFromMapData(response.getRespParam().get(0), "ret_payway");
                                if (ret_payway == 1) {
                                    isRun = true;
                                    handler.post(task);
                                } else {
                                    // A null bundle from getBunFromRespEntity(response, false)
                                    // leaves the dialog open with nothing reported to the
                                    // listener.
                                    Bundle bun = DataUtils.getBunFromRespEntity(response, false);
                                    if (bun != null) {
                                        MallFragment.updatemalllist(con, bun);
                                        MallFragment.sendPrint(con, bun, 1);
                                        Toast.makeText(con, "订单支付成功！", Toast.LENGTH_LONG).show();
                                        MallFragment.shopCartlist.clear();
                                        listener.resultString("sucess");
                                        dismiss();
                                    }
                                }
                            } else {
                                isRun = true;
                                handler.post(task);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    // A null or empty reply leaves the dialog open so the code can be submitted
                    // again.
                    Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();

                }
            }

        };
    }
    /**
     * isRun gates both task and getOrder's replies; runcount counts task runs for the current
     * round of polling.
     */
    boolean isRun = false;
    int runcount = 0;
    /**
     * A plain Handler on the creating thread's looper, used only to schedule task.
     */
    private Handler handler = new Handler();
    private Runnable task = new Runnable() {
        public void run() {
            // When isRun is false, the task returns without rescheduling itself, which ends the
            // loop.
            if (isRun) {
                runcount++;
                // Trace: handler.post runs task at once with runcount 1 and sends a query, and
                // runs at 3 s through 27 s bring it to 10. The run at about 30 s makes it 11,
                // which stops polling, shows the failure toast and dismisses, so ten queries are
                // sent in all.
                if (runcount > 10) {
                    isRun = false;
                    runcount = 0;

                    Toast.makeText(con, "支付失败！", Toast.LENGTH_LONG).show();

                    dismiss();
                } else {
                    // The next run is scheduled before getOrder is called, so the three-second
                    // spacing does not wait on the reply.
                    handler.postDelayed(this, 3 * 1000);// 设置下一次执行的时间

                    getOrder();

                }
            }
        }
    };

    @Override
    public void dismiss() {
        // isRun is cleared before super.dismiss, so a queued task run and any reply still in
        // flight both stop there.
        isRun = false;
        super.dismiss();
    }

    String LOG = "OrderDialog";
    private void getOrder() {
        ReqEntity request = new ReqEntity();
        request.setReqType("x_003_13");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());

        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("orderNumber", order);
        mapUser.put("isDetails ", "1");

        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

            @Override
            public void HttpListener(Object result) {

                // Queries can overlap: a reply that comes after polling stopped is not acted on.
                if (!isRun) {
                    return;
                }
                if (result != null && DataUtils.isNotEmpty(result.toString())) {


                    RespEntity response = HttpData.AnalysisData(con, result);

                    if (response != null) {
                        // Here the bundle is built with true, unlike sendPay's false; a null
                        // bundle just waits for the next poll.
                        Bundle bun = DataUtils.getBunFromRespEntity(response, true);
                        if (bun != null) {
                            MallFragment.updatemalllist(con, bun);
                            MallFragment.sendPrint(con, bun, 1);
                            Toast.makeText(con, "订单支付成功！", Toast.LENGTH_LONG).show();
                            MallFragment.shopCartlist.clear();
                            listener.resultString("sucess");
                            // Dialog.cancel() ends in dismiss(), which clears isRun and stops
                            // polling.
                            cancel();
                        }
                    }

                }
            }

        };
    }
}
