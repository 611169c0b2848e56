/*
 * Collects a feedback form and posts it. The form holds real name, contact, email and content,
 * plus the nickname from the "name" extra and the stored user id. Fields are checked in order, and
 * only the first empty one is reported. When all are filled, a POST carrying them as form
 * parameters goes through this screen's Volley queue. The reply's out_txt is toasted whenever it
 * parses, status "1" closes the screen, and a network error toasts a fixed message.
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
 * 用户提交信息的业务
 */
public class SubmitMsgActivity extends Activity implements View.OnClickListener {

	private SubmitMsgActivity mContext;
	private ImageButton back;// 返回
	private TextView submit;// 提交信息
	private EditText tell, etContent, trueName, postbox;// 联系方式、意见内容、真实姓名、常用邮箱
	private TextView nickName;// 用户昵称

	private RequestQueue mQueue;
	private String userId;// 用户ID
	private String userName;// 用户昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_msg_layout);
		mContext = this;
		// A missing id becomes "", which is still posted as member_id.
		userId = mContext.getSharedPreferences("user", MODE_PRIVATE).getString("userId", "");
		// Null when the intent has no "name" extra; the nickname view then shows empty text.
		userName = getIntent().getStringExtra("name");

		init();

	}

	private void init() {
		back = (ImageButton) findViewById(R.id.submit_msg_back);
		nickName = (TextView) findViewById(R.id.submit_msg_userName);
		trueName = (EditText) findViewById(R.id.submit_msg_trueName);
		tell = (EditText) findViewById(R.id.submit_msg_tell);
		postbox = (EditText) findViewById(R.id.submit_msg_postbox);
		submit = (TextView) findViewById(R.id.submit_msg_submit);
		etContent = (EditText) findViewById(R.id.submit_msg_content);

		mQueue = Volley.newRequestQueue(mContext);

		nickName.setText(userName);

		back.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_msg_back:
			finish();
			break;
		case R.id.submit_msg_submit:
			submitData();
			break;
		}
	}
	/** 提交表单信息 */
	private void submitData() {
		// The nickname is read back from the view rather than from userName, so the posted value
		// is never null.
		final String nickName_str = nickName.getText().toString();
		final String trueName_str = trueName.getText().toString();
		final String tell_str = tell.getText().toString();
		final String postbox_str = postbox.getText().toString();
		final String content = etContent.getText().toString();

		// isEmpty does not trim, so input made only of whitespace passes these checks.
		if (trueName_str.isEmpty()) {
			ToastUtil.toast(mContext, "请输入您的姓名");
		} else if (tell_str.isEmpty()) {
			ToastUtil.toast(mContext, "请输入您的联系方式");
		} else if (postbox_str.isEmpty()) {
			ToastUtil.toast(mContext, "请输入常用邮箱号");
		} else if (content.isEmpty()) {
			ToastUtil.toast(mContext, "请输入意见内容");
		} else {
			// Each tap that passes the checks queues a new request.
			StringRequest request = new StringRequest(StringRequest.Method.POST, UrlConst.submitMsg,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								// If "status" or "out_txt" is missing, getString throws. The catch
								// prints it, nothing is toasted and the screen stays open.
								JSONObject obj = new JSONObject(response);
								String code = obj.getString("status");
								String tis = obj.getString("out_txt");
								ToastUtil.toast(mContext, tis);
								if ("1".equals(code)) {
									finish();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.toast(mContext, "网络错误");
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley calls this while building the body and form-encodes the map. The
					// values are the final copies taken when the button was tapped, not the
					// current field contents.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("member_id", userId);
					map.put("member_name", nickName_str);
					map.put("truename", trueName_str);
					map.put("mobile", tell_str);
					map.put("email", postbox_str);
					map.put("content", content);
					return map;
				};
			};
			mQueue.add(request);
		}
	}
}
