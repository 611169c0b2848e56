/*
 * Registers a new account from a phone number, a password, a repeated password and a verification
 * code. The send-code button starts a 60-second countdown that blocks the button, and it posts the
 * number to the code endpoint. The next button checks the inputs locally and then posts them to
 * the register endpoint. On a status "1" reply, the returned member id is stored under "userId" in
 * the "user" preferences, and the login screen is opened in place of this one.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class RegisterActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private TextView sendYzm;
	private TextView submit;
	private EditText etTell;
	private EditText etPwd;
	private EditText etRePwd;
	private EditText etYzm;
	private RegisterActivity mContext;
	/**
	 * One queue, created in init, serves both the code request and the register request.
	 */
	private RequestQueue mQueue;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		mContext = this;
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.register_back);
		etTell = (EditText) findViewById(R.id.register_et_tell);
		etPwd = (EditText) findViewById(R.id.register_et_pwd);
		etRePwd = (EditText) findViewById(R.id.register_repwd);
		etYzm = (EditText) findViewById(R.id.register_et_yzm);
		sendYzm = (TextView) findViewById(R.id.register_tv_sendYzm);
		submit = (TextView) findViewById(R.id.register_tv_next);
		mQueue = Volley.newRequestQueue(mContext);
		back.setOnClickListener(this);
		sendYzm.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_tv_sendYzm:
			getYzm();
			break;
		case R.id.register_tv_next:
			setRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求获取注册验证码
	 */
	private void getYzm() {
		// Declared final so the anonymous request can read it in getParams, which runs later when
		// the queue builds the request body.
		final String account = etTell.getText().toString();
		if (account.isEmpty()) {
			ToastUtil.toast(mContext, "账号不能为空");
			return;
		}
		// 启动倒计时
		TimeCount time = new TimeCount(60000, 1000);
		time.start();
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.getYzm, new Listener<String>() {

					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							String tis = obj.getString("out_txt");
							// The message is shown whatever the reply's status, because no status
							// is read here.
							ToastUtil.toast(mContext, tis);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", account);
				return map;
			}

		};
		mQueue.add(request);
	}

	/**
	 * 请求网络注册
	 */
	private void setRegister() {
		final String account = etTell.getText().toString();
		final String pwd = etPwd.getText().toString();
		final String rePwd = etRePwd.getText().toString();
		final String yzm = etYzm.getText().toString();
		// The checks run in this order, and the first failure shows a toast and returns. For
		// example, the password "12345" has length 5, which is below 6, so the match check and the
		// code check are never reached.
		if (account.isEmpty()) {
			ToastUtil.toast(mContext, "账号不能为空");
			return;
		}
		if (pwd.length() < 6) {
			ToastUtil.toast(mContext, "密码长度应不小于6");
			return;
		}
		if (!rePwd.equals(pwd)) {
			ToastUtil.toast(mContext, "两次输入的密码不一致");
			return;
		}
		if (yzm.isEmpty()) {
			ToastUtil.toast(mContext, "验证码不能为空");
			return;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlConst.regist, new Listener<String>() {

					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							String code = obj.getString("status");
							String tis = obj.getString("out_txt");
							// out_txt is shown for every reply that parses. Only status "1" goes
							// on to read member_id and save it.
							ToastUtil.toast(mContext, tis);
							if ("1".equals(code)) {
								String userId = obj.getString("member_id");
								save(userId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// The phone number is sent under the key "name" here, while the code request above
				// sends it as "mobile".
				map.put("name", account);
				map.put("yzm", yzm);
				map.put("password", pwd);
				map.put("rpassword", rePwd);
				return map;
			}

		};
		mQueue.add(stringRequest);

	}

	/**
	 * 存登陆状态和id
	 * 
	 * @param userId
	 */
	private void save(String userId) {
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editer = sp.edit();
		editer.putString("userId", userId);
		// commit writes synchronously, so the stored id is in place before the login screen
		// starts.
		editer.commit();
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		// Finishing removes this form from the back stack, so pressing back on the login screen
		// does not return to it.
		finish();
	}

	/**
	 * Drives the send-code button. Each tick disables the button and shows the remaining seconds,
	 * and onFinish restores its text, colour and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendYzm.setText("获取验证码");
			sendYzm.setClickable(true);
			sendYzm.setBackgroundColor(getResources().getColor(R.color.title));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendYzm.setClickable(false);
			// Integer division drops the fraction, so 42,500 ms left shows as 42s.
			sendYzm.setText("剩余：" + millisUntilFinished / 1000 + "s");
			sendYzm.setBackgroundColor(getResources().getColor(R.color.grey));
		}
	}
}
