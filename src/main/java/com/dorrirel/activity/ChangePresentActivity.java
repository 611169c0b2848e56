/*
 * Shows one gift with the receiver details passed in by the launching screen, lets the user swap
 * the address through ReceiverAddrActivity, and sends the exchange request. onCreate reads the
 * member id from the "user" preferences and the address and gift from the Intent, and init fills
 * the views. onActivityResult overwrites the shown receiver and addrId. submitData builds its URL
 * from userId and the current addrId, so the address picked last is the one submitted.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.AddrBean;
import com.dorrirel.entity.PresentBean;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import org.json.JSONObject;

public class ChangePresentActivity extends Activity implements OnClickListener{
	private ChangePresentActivity mContext;
	private ImageButton back;
	private ImageView change,presentImg;
	private TextView tvName,tvTell,tvAddr,pName,pPrice,tvIntegral,submit;
	private String name,addr,tell,addrId,userId;
	private PresentBean bean;
	private RequestQueue mQueue;
	/**
	 * Request code for the address picker; onActivityResult only reacts to this value.
	 */
	private static final int PRESENTADDR = 302;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes first
		// of all.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_present_activity);
		mContext = this;
		SharedPreferences cookie = getSharedPreferences("user", MODE_PRIVATE);
		userId = cookie.getString("userId", "");
		Intent it = getIntent();
		addrId = it.getStringExtra("addrId");
		name = it.getStringExtra("name");
		addr =it.getStringExtra("addr");
		tell = it.getStringExtra("tell");
		// init dereferences bean, so the launching Intent must carry a PresentBean under "bean".
		bean =(PresentBean)it.getSerializableExtra("bean");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.charge_present_back);
		tvName = (TextView) findViewById(R.id.charge_present_receiver);
		tvTell = (TextView) findViewById(R.id.charge_present_tell);
		tvAddr = (TextView) findViewById(R.id.charge_present_addr);
		change = (ImageView) findViewById(R.id.pay_activity_change);
		presentImg = (ImageView) findViewById(R.id.charge_present_img);
		pName = (TextView) findViewById(R.id.charge_present_title);
		pPrice = (TextView) findViewById(R.id.charge_present_price);
		tvIntegral = (TextView) findViewById(R.id.charge_present_integeral);
		submit = (TextView) findViewById(R.id.change_present_submit);

		mQueue = Volley.newRequestQueue(mContext);
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
		
		tvName.setText(name);
		tvTell.setText(tell);
		tvAddr.setText(addr);
		
		// The listener shows load_ring while the image downloads and faile if the download fails.
		ImageListener listener = ImageLoader.getImageListener(presentImg, 
				R.drawable.load_ring,R.drawable.faile);
		imageLoader.get(bean.pgoods_image, listener);
		pName.setText(bean.pgoods_name);
		// Price and points get unit suffixes, e.g. a pgoods_price of 50 shows as "50元".
		pPrice.setText(bean.pgoods_price+"元");
		tvIntegral.setText(bean.pgoods_points+"积分");
		back.setOnClickListener(this);
		change.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_present_back:
			finish();
			break;
		case R.id.pay_activity_change:
			Intent it = new Intent(mContext,ReceiverAddrActivity.class);
			it.putExtra("flag", "present");
			startActivityForResult(it, PRESENTADDR);
			break;

		case R.id.change_present_submit:
			submitData();
			break;
		default:
			break;
		}
	}

	private void submitData() {
		// The URL carries only the member and address ids; addrId reflects any address picked
		// since the screen opened.
		String url = UrlConst.submitPresentChange+"&member_id="+userId+"&address_id="+addrId;
		StringRequest sq = new StringRequest(Request.Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("status");
					// Both keys must exist; a missing one throws JSONException, which the catch
					// absorbs, so no toast is shown.
					String tis = obj.getString("out_txt");
					ToastUtil.toast(mContext, tis);
					// The server message is toasted either way, but only status "1" closes the
					// screen.
					if ("1".equals(code)) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(sq);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PRESENTADDR:
			try {
				// If the picker returns without data, data is null and the resulting exception is
				// caught, leaving the shown address and addrId unchanged.
				AddrBean inf = (AddrBean) data.getSerializableExtra("bean");
				tvName.setText(inf.true_name);
				tvTell.setText(inf.mob_phone);
				tvAddr.setText(inf.address);
				addrId = inf.address_id;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
