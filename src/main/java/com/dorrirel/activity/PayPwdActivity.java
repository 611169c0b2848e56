/*
 * Sets the payment password. The user requests an SMS code for the phone number passed in, then
 * enters that code and a six-digit password twice. The user id, name and phone all come from
 * intent extras ("userId", "name", "tell"), not from shared preferences. submitData checks the
 * input in order (code present, password exactly six digits, confirmation matching) and only then
 * POSTs to setPayPwd. A reply with status "1" closes the screen.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONObject;

/**
 * 设置/修改支付密码
 * @ClassName: PayPwdActivity 
 */
public class PayPwdActivity extends Activity implements View.OnClickListener {
	
	private PayPwdActivity mContext;
	private String userId,name,phone;
	private RequestQueue mQueue;
	private EditText etYzm,etNewPwd,etConfirm;
	private ImageButton back;
	private TextView submit,getYzm,nickname,tell;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_pwd_layout);
		
		mContext = this;
		
		userId = getIntent().getStringExtra("userId");
		name = getIntent().getStringExtra("name");
		// The "tell" extra is shown on screen and is also used for both the code request and the
		// submit.
		phone = getIntent().getStringExtra("tell");
		
		init();
	}
	
	private void init(){
		back = (ImageButton) findViewById(R.id.pay_pwd_back);
		submit = (TextView) findViewById(R.id.pay_pwd_submit);
		nickname = (TextView) findViewById(R.id.change_tv_nickname);
		tell = (TextView) findViewById(R.id.change_tv_tell);
		etYzm = (EditText) findViewById(R.id.payPwd_et_yzm);
		getYzm = (TextView) findViewById(R.id.change_tv_getPwd);
		etNewPwd = (EditText) findViewById(R.id.change_pay_newPwd);
		etConfirm = (EditText) findViewById(R.id.change_pay_confirm);
		
		mQueue = Volley.newRequestQueue(mContext);
		
		nickname.setText(name);
		tell.setText(phone);
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		getYzm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_pwd_back:
			this.finish();
			break;

		case R.id.pay_pwd_submit:
			//提交数据
			submitData();
			break;
			
		case R.id.change_tv_getPwd:
			//获取验证码
			getYzm();
			break;
		}
	}
	
	
	
	private void getYzm(){
		// The phone number is appended as the mobile parameter, and the reply's out_txt is shown
		// whatever its status.
		String url = UrlConst.getYzm+"&mobile="+phone;
		StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String tis = obj.getString("out_txt");
					ToastUtil.toast(mContext, tis);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			// This handler is empty, so a failed code request gives no feedback.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		mQueue.add(request);
	}
	
	
	private void submitData(){
		final String yzm = etYzm.getText().toString();
		final String newPwd = etNewPwd.getText().toString();
		final String confirm = etConfirm.getText().toString();
		
		if(yzm.isEmpty()){
			ToastUtil.toast(mContext, "验证码不能为空");
		}else{
			// matches must cover the whole string, so "123456" passes while "12345" and "1234567"
			// fail.
			String regx = "\\d{6}";
			if(!newPwd.matches(regx)){
				ToastUtil.toast(mContext, "请输入6位数字密码");
			}else if(!newPwd.equals(confirm)){
				ToastUtil.toast(mContext, "两次输入密码不一致");
			}else{
				StringRequest stringRequest = new StringRequest(Method.POST, UrlConst.setPayPwd, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.getString("status");
							String tis = obj.getString("out_txt");
							ToastUtil.toast(mContext, tis);
							// Only success closes the screen; on any other status the fields stay
							// filled so the user can correct them and resubmit.
							if("1".equals(code)){
								PayPwdActivity.this.finish();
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
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Both the password and its confirmation are sent, along with member_id
						// and mobile from the intent extras.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("member_id", userId);
						map.put("yzm", yzm);
						map.put("password", newPwd);
						map.put("pwd", confirm);
						map.put("mobile", phone);
						return map;
					}
				};
				
				mQueue.add(stringRequest);
			}
		}
	}

}
