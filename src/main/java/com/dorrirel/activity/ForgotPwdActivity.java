/*
 * Resets an account password in two steps: send a verification code for the entered account, then
 * submit the account, the new password and the code. getYzm starts a 60-second TimeCount that
 * keeps the send button disabled and grey while it shows the seconds left, then posts the account
 * as "mobile". submitData checks the three fields in order and posts them as name, yzm and
 * password. Both requests only toast the server's out_txt, and their network errors are ignored.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

@SuppressLint("ResourceAsColor") public class ForgotPwdActivity extends Activity implements OnClickListener{

	/**
	 * The activity itself, used as the Context for Volley and the toasts.
	 */
	private ForgotPwdActivity mContext;
	private ImageButton back;
	private EditText etAcount;
	/**
	 * Holds the new password; submitData reads it and sends it as "password".
	 */
	private EditText etPwd;
	private EditText etYzm;
	/**
	 * A TextView acting as the send-code button; TimeCount changes its text, colour and
	 * clickability.
	 */
	private TextView sendYzm;
	private TextView submit;
	
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd_activity);
		mContext=this;
		init();
		
	}

	private void init() {
		back=(ImageButton)findViewById(R.id.forgot_pwd_back);
		etAcount=(EditText)findViewById(R.id.forgot_pwd_etAcount);
		etPwd=(EditText)findViewById(R.id.forgot_pwd_etTell);
		etYzm=(EditText)findViewById(R.id.forgot_pwd_etYzm);
		sendYzm=(TextView)findViewById(R.id.forgot_pwd_sendYzm);
		submit=(TextView)findViewById(R.id.forgot_pwd_submit);

		mQueue = Volley.newRequestQueue(mContext);


		back.setOnClickListener(this);
		sendYzm.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.forgot_pwd_back:
			finish();
			break;
		case R.id.forgot_pwd_sendYzm:
			// Exceptions thrown while reading fields or building the request are printed instead
			// of ending the activity.
			try {
				getYzm();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.forgot_pwd_submit:
			try {
				submitData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Sends nothing when the account is empty; otherwise locks the button and asks the server to
	 * send a code.
	 */
	private void getYzm() {
		final String account=etAcount.getText().toString();
		if(account.isEmpty()){
			ToastUtil.toast(mContext, "账号不能为空");
		}else{
			//设置按钮一直60s之后才可以再次点击
			TimeCount time = new TimeCount(60000, 1000);
			// Started before the request is queued and regardless of its outcome, so the button
			// stays locked for the full minute even if sending fails.
			time.start();
			
			StringRequest request= new StringRequest(Method.POST, UrlConst.getYzm, new Listener<String>() {

				
				public void onResponse(String response) {
					try{
						JSONObject obj=new JSONObject(response);
						String tis=obj.getString("out_txt");
						ToastUtil.toast(mContext, tis);
						
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			},new Response.ErrorListener() {

				
				public void onErrorResponse(VolleyError error) {
				}
			}){
				protected Map<String, String> getParams()
						throws AuthFailureError {
					
					HashMap<String, String> map=new HashMap<String, String>();
					// The account text is posted under the key "mobile".
					map.put("mobile",account);
					
					return map;
				}
				
			};
			mQueue.add(request);
		}
	}

	/**
	 * Only the first empty field is reported: with account and password filled but no code, just
	 * the missing-code toast is shown and nothing is sent.
	 */
	private void submitData() {
		final String account=etAcount.getText().toString();
		final String newPwd=etPwd.getText().toString();
		final String yzm=etYzm.getText().toString();
		if(account.isEmpty()){
			ToastUtil.toast(mContext, "账户不能为空");
		}else if(newPwd.isEmpty()){
			ToastUtil.toast(mContext, "新密码不能为空");
		}else if(yzm.isEmpty()){
			ToastUtil.toast(mContext, "验证码不能为空");
		}else{
			StringRequest stringRequest= new StringRequest(Method.POST, UrlConst.findPwd, new Listener<String>() {

				
				public void onResponse(String response) {
					try{
						JSONObject obj=new JSONObject(response);
						String tis=obj.getString("out_txt");
						ToastUtil.toast(mContext, tis);
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			},new Response.ErrorListener() {

				
				public void onErrorResponse(VolleyError error) {
				}
			}){
				protected Map<String, String> getParams()
						throws AuthFailureError {

					//传参数 账号-name,验证码-yzm,密码-password
  				HashMap<String, String> map=new HashMap<String, String>();
					map.put("name", account);
					map.put("yzm",yzm);

					map.put("password",newPwd);

					return map;
				}

			};
			mQueue.add(stringRequest);
		}
		
	}
	
	//设置获取验证码 的按钮所需要显示的倒计时
	class TimeCount extends CountDownTimer { 
		//millisInFuture表示以毫秒为单位，countDownInterval 则表示间隔多少毫秒调用一次onTick方法。
		public TimeCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval); 
			}  
		//计时完毕时触发 
		@Override
		public void onFinish() { 
			// Restores the original label, clickability and title colour once the minute is up.
			sendYzm.setText("获取验证码"); 
			sendYzm.setClickable(true); 
			sendYzm.setBackgroundColor(getResources().getColor(R.color.title));
			}  
		 
		//计时过程显示 
		@Override
		public void onTick(long millisUntilFinished) { 
			// Clickability is set to false on every tick, so the button stays locked until
			// onFinish runs.
			sendYzm.setClickable(false); 
			// Whole seconds left, rounded down: 42500 ms shows 42s.
			sendYzm.setText("剩余："+millisUntilFinished /1000+"s"); 
			sendYzm.setBackgroundColor(getResources().getColor(R.color.grey));
			} 
		}

}
