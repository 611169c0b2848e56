/*
 * Takes the old password and a new one typed twice, checks them locally, then posts all of them
 * with the userId extra to the change-password URL. Only a status "1" reply closes the screen; any
 * other reply leaves it open with the server's message shown.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.os.Bundle;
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

/**
 * 修改登录密码: the old password, then the new one twice. SettingActivity passes the userId.
 */
public class LoginPwdActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private TextView submit;
	private EditText etOld;
	private EditText etNew;
	private EditText etConfirm;
	private LoginPwdActivity mContext;
	private RequestQueue mQueue;
	private String userId;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_pwd_layout);
		mContext = this;
		// Without this extra, userId is null and goes into the parameter map as a null member id.
		userId = getIntent().getStringExtra("userId");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.login_pwd_back);
		submit = (TextView) findViewById(R.id.login_pwd_submit);
		etOld = (EditText) findViewById(R.id.login_pwd_etOld);
		etNew = (EditText) findViewById(R.id.login_pwd_etNew);
		etConfirm = (EditText) findViewById(R.id.login_pwd_etConfirm);
		mQueue = Volley.newRequestQueue(mContext);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_pwd_back:
			finish();
			break;
		case R.id.login_pwd_submit:
			changePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交新密码; the new passwords are checked as RegisterActivity checks its passwords.
	 */
	private void changePwd() {
		final String oldPwd = etOld.getText().toString();
		final String pwd = etNew.getText().toString();
		final String rePwd = etConfirm.getText().toString();
		// The checks run in this order and stop at the first failure: an empty old password, then
		// a new one under six characters (so "abc12", five long, is refused), then a confirmation
		// that differs.
		if (oldPwd.isEmpty()) {
			ToastUtil.toast(mContext, "原密码不能为空");
			return;
		}
		// Length counts every character of the raw text, spaces included.
		if (pwd.length() < 6) {
			ToastUtil.toast(mContext, "密码长度应不小于6");
			return;
		}
		if (!rePwd.equals(pwd)) {
			ToastUtil.toast(mContext, "两次输入的密码不一致");
			return;
		}
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.changeLoginPwd, new Listener<String>() {

					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							String code = obj.getString("status");
							ToastUtil.toast(mContext, obj.getString("out_txt"));
							if ("1".equals(code)) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// A network error shows nothing and leaves the fields as typed.
					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("oldpassword", oldPwd);
				map.put("password", pwd);
				// The confirmation is sent as well as the new password, so the server receives
				// both.
				map.put("rpassword", rePwd);
				return map;
			}

		};
		mQueue.add(request);
	}
}
