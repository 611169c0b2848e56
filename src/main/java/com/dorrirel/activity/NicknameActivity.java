/*
 * Lets the user change their nickname. The text is checked for emptiness, then sent with the
 * stored user id as a GET query to changeNickname. Every parsed reply shows its out_txt as a
 * toast. On status "1", the nickname is returned to the calling screen as the "nickname" extra
 * with result code 1005, and this screen closes.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/** 
* @ClassName: NicknameActivity 
* 修改昵称
*/
public class NicknameActivity extends Activity implements View.OnClickListener {
	
	private NicknameActivity mContext;
	private TextView submit;
	private ImageButton back;
	private EditText etNickname;
	/**
	 * Result code passed to setResult when the change succeeds.
	 */
	private final static int CHANG_NICKNAME = 1005;
	private RequestQueue mQueue;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nick_name_layout);
		
		mContext = this;
		
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		// If no user is stored, the default is an empty string, which is then sent as member_id.
		userId = preferences.getString("userId", "");
		
		init();
	}

	private void init(){
		back = (ImageButton) findViewById(R.id.change_nickname_back);
		submit = (TextView) findViewById(R.id.change_nickname_submit);
		etNickname = (EditText) findViewById(R.id.change_nickname_new);
		
		mQueue = Volley.newRequestQueue(mContext);
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_nickname_back:
			this.finish();
			break;
		
		case R.id.change_nickname_submit:
			//修改昵称
			changeNickName();
			break;
		}
	}
	
	
	private void changeNickName(){
		// Only an empty string is refused, so a nickname of only spaces passes this check.
		final String nickname = etNickname.getText().toString();
		if(nickname.isEmpty()){
			ToastUtil.toast(mContext, "昵称不能为空");
		}else{
			// the nickname is user input, so keep it from adding query parameters
			String encodedNickname;
			try {
				encodedNickname = URLEncoder.encode(nickname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this fallback is not expected to run.
				encodedNickname = nickname;
			}
			String url = UrlConst.changeNickname + "&member_id=" + userId+"&member_name="+encodedNickname;
			StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						String code = obj.getString("status");
						String tis = obj.getString("out_txt");
						ToastUtil.toast(mContext, tis);
						if("1".equals(code)){
							Intent intent = new Intent();
							// The caller gets the nickname as typed, not the encoded form sent in
							// the URL.
							intent.putExtra("nickname", nickname);
							mContext.setResult(CHANG_NICKNAME, intent);
							NicknameActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				// This handler is empty, so on a network failure there is no toast and the screen
				// stays open.
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
			
			mQueue.add(request);
		}
		
	}
}
