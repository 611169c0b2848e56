/*
 * Shows the signed-in member's balance and points, and links to the detail, top-up and points mall
 * screens. The member id is read once in onCreate from the "user" preferences. Each onResume looks
 * up the views, wires the clicks and fetches both values with one GET on a request queue that is
 * kept across resumes. A reply with status "1" fills the two text views, and any other status
 * shows the server's out_txt message as a toast.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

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

import org.json.JSONObject;

/**
 * 我的财产类
 * 
 */
public class PropertyActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private PropertyActivity mContext;

	// 剩余走多少钱
	private TextView tvRest;
	// 积分
	private TextView tvInteger;
	// 查看详情
	private TextView restDetail;
	private TextView integralDetail;
	private TextView restCharge;
	private TextView integralMall;

	private String userId;
	private RequestQueue mQueue;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_activity_layout);
		mContext = this;
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Falls back to an empty string when no id was stored, and the request is still sent with
		// an empty member_id.
		userId = sp.getString("userId", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init() runs on every resume, not once in onCreate. The balance and points are fetched
		// again, on the same request queue, whenever the screen returns, for example after a
		// top-up.
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.my_property_back);
		restDetail = (TextView) findViewById(R.id.rest_detail);
		tvRest = (TextView) findViewById(R.id.my_property_rest);
		integralDetail = (TextView) findViewById(R.id.integral_detail);
		tvInteger = (TextView) findViewById(R.id.my_property_integral);
		restCharge = (TextView) findViewById(R.id.rest_charge);
		integralMall = (TextView) findViewById(R.id.integral_mall);
		// Created only on the first resume. Later resumes reuse it instead of building a new queue
		// each time.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext);
		}
		getPropertyData();
		back.setOnClickListener(this);
		restDetail.setOnClickListener(this);
		integralDetail.setOnClickListener(this);
		restCharge.setOnClickListener(this);
		integralMall.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_property_back:
			finish();
			break;
		case R.id.rest_detail:
			Intent in=new Intent(mContext, DetailActivity.class);
			// Both detail buttons open the same DetailActivity and differ only by this string
			// extra: "2" for the balance here, and "1" for the points below.
			in.putExtra("type", "2");
			startActivity(in);
			break;
		case R.id.rest_charge:
			startActivity(new Intent(mContext, ChargeOnLineActivity.class));
			break;
		case R.id.integral_detail:
			Intent intent=new Intent(mContext, DetailActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.integral_mall:
			startActivity(new Intent(mContext, IntegralMallActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 加载余额和积分
	 */
	private void getPropertyData() {
		// The member id is appended as a query parameter, so an id of 42 yields the base URL
		// followed by &member_id=42.
		String url = UrlConst.getUserProperty + "&member_id=" + userId;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {

					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							String code = obj.getString("status");
							// getString throws JSONException on a missing key, so both status and
							// out_txt must be present. If either is missing, the catch below
							// leaves the views as they were.
							String tis = obj.getString("out_txt");
							if ("1".equals(code)) {
								JSONObject object = obj.getJSONObject("data");
								String integer = object
										.getString("member_points");
								String restFee = object
										.getString("available_predeposit");
								tvRest.setText(restFee);
								// Points get a suffix character after the number, while the
								// balance string is shown exactly as the server sent it.
								tvInteger.setText(integer + "个");
							} else {
								ToastUtil.toast(mContext, tis);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		mQueue.add(request);
	}
}
