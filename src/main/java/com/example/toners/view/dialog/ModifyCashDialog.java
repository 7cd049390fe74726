/*
 * Lets the operator change the amount charged for an order, either by typing a discount in tenths
 * (10 meaning full price) that recomputes the amount, or by typing the amount directly. The
 * constructor parses the original amount once into basemoney. initView wires the widgets and then
 * calls initData, which derives the lowest allowed amount and fills in the defaults. Confirm
 * accepts an amount only between that lowest amount and the original, and hands it to the caller's
 * listener as the clicked view's tag before dismissing.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;
import com.example.toners.view.LoadingDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ModifyCashDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Original amount as a number and the base of every discount calculation; money keeps the
	 * caller's original text.
	 */
	double basemoney;
	String money;
	Context con;
	Button dialog_modifyinput_back;
	Button dialog_modifyinput_confrim;
	
	EditText dialog_modifycash_money;
	TextView dialog_modifycash_id;
	EditText dialog_modifycash_discount;
	private LoadingDialog loadingDialog;
	/**
	 * Lowest amount confirm will accept, set once in initData from the user's price discount.
	 */
	double  discountmoney;


	/**
	 * Caller's callback, invoked on back and on a successful confirm; onClick calls it without a
	 * null check, so it must be supplied.
	 */
	private View.OnClickListener ClickListener;

	public ModifyCashDialog(Context context, String order, String money,
                            String note, int isbee, View.OnClickListener clickListener) {
		super(context, R.style.dialog);
		this.con = context;
		this.money = money;
		basemoney=DataUtils.getdouble(money);
        ClickListener =clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_cash);
        // Not cancelable, so the system back key does not close it; only the back and confirm
        // buttons dismiss it.
        setCancelable(false);
		initView();
	}

	private void initView() {
		dialog_modifycash_money = (EditText) findViewById(R.id.dialog_modifycash_money);
		dialog_modifyinput_back = (Button) findViewById(R.id.dialog_modifyinput_back);
		dialog_modifyinput_back.setOnClickListener(this);

		dialog_modifyinput_confrim = (Button) findViewById(R.id.dialog_modifyinput_confrim);
		dialog_modifyinput_confrim.setOnClickListener(this);

		dialog_modifycash_id = (TextView) findViewById(R.id.dialog_modifycash_id);

		dialog_modifycash_discount = (EditText) findViewById(R.id.dialog_modifycash_discount);
		dialog_modifycash_discount.setOnClickListener(this);
		
		// Recomputes the amount each time the discount text changes as basemoney × discount / 10,
		// e.g. 80 at a discount of 8.5 gives 68.
		dialog_modifycash_discount.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		 
				
				// Kept for afterTextChanged, which runs after this callback for the same edit and
				// reads the current text from here.
				temp=s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				// A negative product, from a negative discount or base, restores the original
				// amount text instead of writing a computed one.
				if (basemoney*DataUtils.getdouble(temp.toString())>=0) {
					double discountmoneytmp=basemoney
							* DataUtils.getdouble(temp.toString()) / 10;
					
					// Only when the user's discount setting is exactly the string "2.0" is the
					// result rounded to one decimal, half up: 33.35 becomes 33.4.
					if ("2.0".equals(AppUserInfo.getInstance(con).getDiscount())) {
						BigDecimal b  =  BigDecimal.valueOf(discountmoneytmp);
						discountmoneytmp =  b.setScale(1, RoundingMode.HALF_UP).doubleValue();
				}	
				
					
					dialog_modifycash_money.setText(DataUtils
							.getDouble(discountmoneytmp + ""));
				} else {
					dialog_modifycash_money.setText(money);
				}
			}
		});
		
		// Selects the whole discount text on every focus change, so typing replaces the old value
		// rather than appending to it.
		dialog_modifycash_discount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dialog_modifycash_discount.selectAll();
			}
		});
		
		// Returning true reports every keyboard editor action as handled, so the action key does
		// not run its default behaviour such as moving focus.
		dialog_modifycash_discount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 return true;
			}
		});
		
		dialog_modifycash_money.setOnClickListener(this);
		
		dialog_modifycash_money.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp1;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		 
				   temp1=s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		dialog_modifyinput_confrim.setEnabled(true);
		initData();
	}

	private void initData() {
		// Lowest allowed amount is price discount × base / 10; a discount of 8 on an original of
		// 100 gives 80.
		discountmoney=DataUtils.getdouble(AppUserInfo.getInstance(con).getpriceDiscount())*basemoney/10;
		
		// The label shows the allowed discount range and the matching amount range side by side.
		dialog_modifycash_id.setText("本订单优惠价范围（" + AppUserInfo.getInstance(con).getpriceDiscount() + "-10折）或（" +DataUtils.getDouble(discountmoney+"") + "-" + money
				+ "）元");

		// Setting "10" fires the discount watcher, which writes a recomputed full amount. The next
		// line then restores the original text, so the two steps must stay in this order.
		dialog_modifycash_discount.setText("10");
		
		dialog_modifycash_money.setText(money);
		dialog_modifycash_money.selectAll();
	}
	
	/**
	 * Message codes for myhandler: show or close the loading dialog, toast a server message, or
	 * toast a network error.
	 */
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION =1004;
	protected Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message mes) {
			switch (mes.what) {
			case HANDLER_DIALOG_SHOW: {
				
				// Creates a loading dialog only when none exists or the current one is not
				// showing, so repeated show messages do not stack dialogs.
				if (loadingDialog == null||loadingDialog!=null&&loadingDialog.isShowing()==false) {
					loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();
				}

				break;

			}
			case HANDLER_DIALOG_CLOSE: {
				
				if (loadingDialog != null) {
					loadingDialog.Destroy();
					// Cleared after Destroy so the next show message builds a fresh dialog.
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
		// When AppUtils.filter() returns true the click is dropped. Clicks on the two edit fields
		// reach the switch but match no case.
		if(AppUtils.filter()){
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_modifyinput_back:
			
			ClickListener.onClick(v);
			dismiss();
			
			break;

		case R.id.dialog_modifyinput_confrim:
			// Disabled while validating. Each rejection below re-enables it, and a success leaves
			// it disabled as the dialog closes.
			dialog_modifyinput_confrim.setEnabled(false);
			if (DataUtils.isNotEmpty(dialog_modifycash_money.getText()
					.toString())) {
				// A true result from isNumericNo rejects the text as an amount.
				if (DataUtils.isNumericNo(dialog_modifycash_money.getText()
						.toString())) {
					Toast.makeText(con, "请输入正确金额", Toast.LENGTH_LONG).show();
					dialog_modifyinput_confrim.setEnabled(true);
					
					break;
				}
				double cash=DataUtils.getdouble(money);

				// Rejects an amount above the original, e.g. 105 when the original is 100.
				if((DataUtils.getdouble(dialog_modifycash_money.getText().toString())-cash)>0){
					Toast.makeText(con,"输入金额不能大于应付金额！",Toast.LENGTH_SHORT).show();
					dialog_modifyinput_confrim.setEnabled(true);
					break;
				}
				// Rejects an amount below discountmoney, e.g. 75 when the lowest is 80. A value
				// equal to either bound passes.
				if((discountmoney-DataUtils.getdouble(dialog_modifycash_money.getText().toString()))>0){
					Toast.makeText(con,"你的输入的金额不能大于用户的折扣金额！",Toast.LENGTH_SHORT).show();
					dialog_modifyinput_confrim.setEnabled(true);
					break;
				}
			} else {
				Toast.makeText(con, "请输入修改金额！", Toast.LENGTH_SHORT).show();
				dialog_modifyinput_confrim.setEnabled(true);
				break;
			}
			
			// The chosen amount reaches the listener as the confirm view's tag, in text form.
			v.setTag(dialog_modifycash_money.getText().toString());
			ClickListener.onClick(v);
			dismiss();
			break;
		}
	}
}
