/*
 * Checks that the account and password are filled in, posts them to the login URL through a Volley
 * queue, and on a status "1" reply stores the member's ids and closes. The response listener
 * parses the JSON reply and passes success on to save. A network error is swallowed, so the screen
 * simply stays as it was. The register and forgotten-password links open their own screens.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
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

public class LoginActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private EditText etTell;
	private EditText etPwd;
	private TextView submit;
	private TextView register;
	private TextView forgot;
	private LoginActivity mContext;
	private RequestQueue mQueue;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		mContext = this;
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.login_back);
		etTell = (EditText) findViewById(R.id.login_et_tell);
		etPwd = (EditText) findViewById(R.id.login_et_pwd);
		submit = (TextView) findViewById(R.id.login_tv_submit);
		register = (TextView) findViewById(R.id.login_tv_register);
		forgot = (TextView) findViewById(R.id.login_tv_forgot);
		mQueue = Volley.newRequestQueue(mContext);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		register.setOnClickListener(this);
		forgot.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_tv_submit:
			login();
			break;
		case R.id.login_tv_register:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		case R.id.login_tv_forgot:
			startActivity(new Intent(mContext, ForgotPwdActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 请求网络登录
	 */
	private void login() {
		final String account = etTell.getText().toString();
		final String pwd = etPwd.getText().toString();
		// The account is checked before the password, so when both are empty only the account
		// message shows.
		if (account.isEmpty()) {
			ToastUtil.toast(mContext, "账号不能为空");
			return;
		}
		if (pwd.isEmpty()) {
			ToastUtil.toast(mContext, "密码不能为空");
			return;
		}
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.login, new Listener<String>() {

					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							// The server's message is shown whatever the status, before the status
							// is checked.
							ToastUtil.toast(mContext, obj.getString("out_txt"));
							if ("1".equals(obj.getString("status"))) {
								save(obj.getString("member_id"), obj.getString("is_store"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// A failed request shows nothing and leaves the fields as typed.
					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", account);
				map.put("password", pwd);
				return map;
			}

		};
		mQueue.add(request);
	}

	/**
	 * Stores the member id, and id "1" for a store owner, then closes: the screens read both
	 * from the "user" preferences.
	 */
	private void save(String userId, String isStore) {
		Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.putString("userId", userId);
		if ("1".equals(isStore)) {
			editor.putString("id", "1");
		}
		// commit writes synchronously, so the values are stored before the activity closes.
		editor.commit();
		finish();
	}
}
