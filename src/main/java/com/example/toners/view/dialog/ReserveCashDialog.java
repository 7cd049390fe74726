/*
 * Collects a reserve cash amount, prefilled with the constructor's value, and submits it with the
 * employee id, MAC and IMEI. When the response parses, it shows a success toast, starts
 * HomeActivity and dismisses itself. The dialog is not cancelable. The back key cancels it only on
 * a second press within three seconds, and the back button cancels it at once. myhandler shows a
 * loading dialog while the request runs and closes it when the response arrives.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.HomeActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 备用金登录弹出框
 */
public class ReserveCashDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes for myhandler. SHOW and CLOSE bracket the submit request; RESULT shows msg.obj
     * in a toast and NETWORK_EXCEPTION shows a fixed network error toast.
     */
    public static final int HANDLER_DIALOG_SHOW = 1001;
    public static final int HANDLER_DIALOG_CLOSE = 1002;
    public static final int HANDLER_HTTP_RESULT = 1003; // http请求结果
    public static final int HANDLER_NETWORK_EXCEPTION = 1004;    //网络异常
    Context con;
    String diagworkStandbyMoney;
    Button but_back;
    Button but_confrim;
    EditText edit_money;
    /**
     * True while a back press would only warn; false during the three seconds in which a second
     * back press cancels the dialog.
     */
    boolean appType = true;
    private LoadingDialog loadingDialog;

    public ReserveCashDialog(Context context, String workStandbyMoney) {
        super(context, R.style.dialog);
        this.con = context;
        this.diagworkStandbyMoney = workStandbyMoney;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inputmoney);
        // Not cancelable, so touching outside does nothing. The onBackPressed override below
        // decides what the back key does.
        setCancelable(false);
        initView();
    }

    private void initView() {
        this.edit_money = (EditText) findViewById(R.id.dialog_input_money);
        this.edit_money.setText(this.diagworkStandbyMoney);
        this.but_confrim = (Button) findViewById(R.id.dialog_input_confrim);
        this.but_confrim.setOnClickListener(this);
        this.but_back = (Button) findViewById(R.id.dialog_input_back);
        this.but_back.setOnClickListener(this);
    }

    public void onClick(View v) {
        // While AppUtils.filter() returns true, the click is dropped.
        if (!AppUtils.filter()) {
            switch (v.getId()) {
                case R.id.dialog_input_back:
                    gotoMainActivity();
                    return;
                case R.id.dialog_input_confrim:
                    sendInputMoneyHttp();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Only cancels this dialog; no activity is started here.
     */
    private void gotoMainActivity() {
        cancel();
    }

    public void onBackPressed() {
        // The first press warns and opens a 3000 ms window; the Timer thread resets appType when
        // it ends. For example, presses at 0 s and 2 s cancel the dialog, while presses at 0 s and
        // 4 s give two warnings.
        if (this.appType) {
            this.appType = false;
            Toast.makeText(this.con, "再按一次将返回登录界面！", Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                public void run() {
                    ReserveCashDialog.this.appType = true;
                }
            }, 3000);
            return;
        }
        gotoMainActivity();
    }

    /**
     * 备用金提交
     */
    private void sendInputMoneyHttp() {
        ReqEntity request = new ReqEntity();
        request.setReqType("x_003_7");
        request.setSessionUUID(AppUserInfo.getInstance(this.con).getUser_UUid());
        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("employeeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(this.con).getUser_ID()));
        mapUser.put("appMAC", AppUtils.getMAC(this.con));
        mapUser.put("appIMEI", AppUtils.getIMEI(this.con));
        String str;
        // An empty field is sent as "0"; any other text is sent as typed, for example "100" goes
        // as the string "100".
        if (DataUtils.isNotEmpty(this.edit_money.getText().toString())) {
            str = this.edit_money.getText().toString();
        } else {
            str = "0";
        }
        mapUser.put("workStandbyMoney", str);
        // The loading dialog is shown and closed through myhandler on the thread that created this
        // dialog.
        this.myhandler.sendEmptyMessage(ReserveCashDialog.HANDLER_DIALOG_SHOW);
        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
            public void HttpListener(Object res) {
                ReserveCashDialog.this.myhandler.sendEmptyMessage(ReserveCashDialog.HANDLER_DIALOG_CLOSE);
                // A null or empty response shows a network error toast and leaves the dialog open.
                if (res == null || !DataUtils.isNotEmpty(res.toString())) {
                    Toast.makeText(ReserveCashDialog.this.con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                RespEntity response = HttpData.AnalysisData(ReserveCashDialog.this.con, res);
                // Any response that AnalysisData turns into non-null counts as success; its params
                // are not read. A null result shows nothing, and the dialog stays open.
                if (response != null) {
                    Toast.makeText(ReserveCashDialog.this.con, "设置成功！", Toast.LENGTH_SHORT).show();
                    ReserveCashDialog.this.con.startActivity(new Intent(ReserveCashDialog.this.con, HomeActivity.class));
                    ReserveCashDialog.this.dismiss();
                }
            }
        };
    }

    protected Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ReserveCashDialog.HANDLER_DIALOG_SHOW:
                    // A new loading dialog is created only when none is showing, so repeated SHOW
                    // messages do not stack.
                    if (!(ReserveCashDialog.this.loadingDialog != null && ReserveCashDialog.this.loadingDialog.isShowing())) {
                        ReserveCashDialog.this.loadingDialog = new LoadingDialog(ReserveCashDialog.this.con, "正在加载，请稍后...");
                        ReserveCashDialog.this.loadingDialog.show();
                    }
                    break;
                case ReserveCashDialog.HANDLER_DIALOG_CLOSE:
                    // Clearing the field after Destroy lets the next SHOW create a fresh loading
                    // dialog.
                    if (ReserveCashDialog.this.loadingDialog != null) {
                        ReserveCashDialog.this.loadingDialog.Destroy();
                        ReserveCashDialog.this.loadingDialog = null;
                    }
                    break;
                case ReserveCashDialog.HANDLER_HTTP_RESULT:
                    if (msg.obj != null) {
                        Toast.makeText(ReserveCashDialog.this.con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ReserveCashDialog.HANDLER_NETWORK_EXCEPTION:
                    Toast.makeText(ReserveCashDialog.this.con, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
