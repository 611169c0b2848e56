/*
 * Binds a phone number to the member account with a verification code. The get-code button checks
 * that a number was typed, starts a 60-second countdown on itself and asks the server to send a
 * code; submit then posts member_id, mobile and the code, and closes the screen when the status is
 * "1". The "tell" extra appears only as the hint of the phone field.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class BundleTellActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private EditText etTell;
	private EditText etYZM;
	private TextView getYzm;
	private TextView submit;
	private BundleTellActivity mContext;
	private RequestQueue mQueue;
	private String tell;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bundle_tell_layout);
		mContext = this;
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		tell = getIntent().getStringExtra("tell");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.bundle_back);
		etTell = (EditText) findViewById(R.id.bundle_etTell);
		etYZM = (EditText) findViewById(R.id.bundle_etYZM);
		getYzm = (TextView) findViewById(R.id.bundle_get_YZM);
		submit = (TextView) findViewById(R.id.bundle_phone_submit);
		mQueue = Volley.newRequestQueue(mContext);
		// Set as a hint rather than text, so the field reads as empty until the user types a
		// number.
		etTell.setHint(tell);
		back.setOnClickListener(this);
		getYzm.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bundle_back:
			finish();
			break;
		case R.id.bundle_get_YZM:
			String phone = etTell.getText().toString();
			if (phone.isEmpty()) {
				ToastUtil.toast(mContext, "手机号码不能为空");
			} else {
				// 60000 ms counted down in 1000 ms steps. The countdown starts before the request
				// is sent and runs whatever the reply is; onTick makes the button unclickable
				// until onFinish.
				TimeCount time = new TimeCount(60000, 1000);
				time.start();
				getYzm(phone);
			}
			break;
		case R.id.bundle_phone_submit:
			String ph = etTell.getText().toString();
			String yzm = etYZM.getText().toString();
			if (ph.isEmpty()) {
				ToastUtil.toast(mContext, "手机号码不能为空");
			} else if (yzm.isEmpty()) {
				ToastUtil.toast(mContext, "验证码不能为空");
			} else {
				subData(ph,yzm);
			}
			break;
		default:
			break;
		}
	}

	private void getYzm(String phone) {
		// The number is joined to the base URL with "&" and no encoding.
		String uri = UrlConst.getYzm+"&mobile="+phone;
		StringRequest request = new StringRequest(Method.GET, uri,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// Only out_txt is read here; the reply's status is not checked, so
							// success and failure both just show the server text.
							JSONObject obj = new JSONObject(response);
							String tis = obj.getString("out_txt");
							ToastUtil.toast(mContext, tis);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(request);
	}
	
	/**
	 * Posts the binding, and a reply with status "1" finishes the activity, otherwise the screen
	 * stays open with the server's message shown.
	 */
	private void subData(final String ph ,final String yzm){
		StringRequest stringRequest = new StringRequest(Method.POST, UrlConst.bundlePhone, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String code = object.getString("status");
					String tis = object.getString("out_txt");
					ToastUtil.toast(mContext, tis);
					if("1".equals(code)){
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			// member_id comes from the preferences value read in onCreate, which is empty when
			// none was stored.
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("mobile",ph);
				map.put("yzm", yzm);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * As an inner class it updates the activity's get-code button and reads its color resources
	 * directly.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getYzm.setText("获取验证码");
			getYzm.setClickable(true);
			getYzm.setBackgroundColor(getResources().getColor(R.color.title));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getYzm.setClickable(false);
			// Integer division drops the fraction, so 59400 ms shows as 59s.
			getYzm.setText("剩余：" + millisUntilFinished / 1000 + "s");
			getYzm.setBackgroundColor(getResources().getColor(R.color.grey));
		}
	}
}
