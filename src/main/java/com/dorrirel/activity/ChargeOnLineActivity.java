/*
 * Takes an amount and hands a WeChat pay request to WeChat, or opens CardChargeActivity for top-up
 * by card. The WeChat API is created and registered under APP_ID in onCreate, so it is ready
 * before any click can reach pay.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 在线充值: tops up the balance through WeChat pay; 充值卡充值 opens CardChargeActivity.
 */
public class ChargeOnLineActivity extends Activity implements OnClickListener {
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private ImageButton back;
	private EditText etMoney;
	private TextView wxPay;
	private TextView card;
	private ChargeOnLineActivity mContext;
	private IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_online_layout);
		mContext = this;
		msgApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
		// Registering the app id has to come before sendReq, which pay calls later.
		msgApi.registerApp(APP_ID);
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.charge_online_back);
		etMoney = (EditText) findViewById(R.id.charge_online_etMoney);
		wxPay = (TextView) findViewById(R.id.charge_online_wx);
		card = (TextView) findViewById(R.id.charge_online_card);
		back.setOnClickListener(this);
		wxPay.setOnClickListener(this);
		card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_online_back:
			finish();
			break;
		case R.id.charge_online_wx:
			pay();
			break;
		case R.id.charge_online_card:
			startActivity(new Intent(mContext, CardChargeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The balance is credited by the server once WeChat reports the payment, never here: an
	 * unpaid answer leaves it as it was.
	 */
	private void pay() {
		String money = etMoney.getText().toString();
		// Only an empty amount is refused here; any other text, such as "abc" or "0", goes on to
		// the request.
		if (money.isEmpty()) {
			ToastUtil.toast(mContext, "请输入充值金额");
			return;
		}
		PayReq req = new PayReq();
		req.appId = APP_ID;
		// If sendReq returns false, the screen stays open with the toast so the user can try
		// again; if it returns true, the screen closes.
		if (msgApi.sendReq(req)) {
			finish();
		} else {
			ToastUtil.toast(mContext, "支付未完成，余额未变");
		}
	}
}
