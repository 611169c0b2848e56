/*
 * Shows one order's details: address, store, order number and date, amount and voucher, buyer
 * message, courier, and goods list. The order id comes from the "orderId" intent extra and the
 * user id from shared preferences. init builds the queue, Gson and an ImageLoader backed by a
 * bitmap cache, then calls getListData. getListData sends a GET, and parseData maps the reply onto
 * OrderDetailInfo with Gson and writes it into the views. The same ImageLoader loads the store
 * avatar and is handed to the goods adapter.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.OrderDtailAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.ExpressBean;
import com.dorrirel.entity.OrderDetailAddr;
import com.dorrirel.entity.OrderDetailData;
import com.dorrirel.entity.OrderDetailInfo;
import com.dorrirel.entity.OrderGoodsBean;
import com.dorrirel.entity.OrserStore;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.lang.reflect.Type;
import java.util.ArrayList;

/** 
* @ClassName: OrderDetailActivity 
* 订单详情
*/
public class OrderDetailActivity extends Activity implements View.OnClickListener {
	
	private OrderDetailActivity mContext;
	private String userId;
	private String orderId;
	private RequestQueue mQueue;
	private ImageButton back;
	private TextView tvName,tvTell,tvAddr;
	private TextView tvSn,tvDate,storeName,state,coupon,allFee,msg;
	private ImageView storeIcon;
	private MlistView listview;
	private Gson gson;
	private LinearLayout llDeliver;
	private OrderDtailAdapter adapter;
	private ImageLoader imageLoader;
	private TextView deliverName,deliverNO;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		
		mContext = this;
		
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		// A missing extra gives null, which string concatenation in getListData writes as the text
		// "null".
		orderId = getIntent().getStringExtra("orderId");
		
		init();
	}
	
	
	private void init(){
		back = (ImageButton) findViewById(R.id.order_detail_back);
		tvName = (TextView) findViewById(R.id.order_detail_name);
		tvTell = (TextView) findViewById(R.id.order_detail_tell);
		tvAddr = (TextView) findViewById(R.id.order_detail_addr);
		tvSn = (TextView) findViewById(R.id.order_detail_sn);
		tvDate = (TextView) findViewById(R.id.order_detail_date);
		storeIcon = (ImageView) findViewById(R.id.order_detail_storeIcon);
		storeName = (TextView) findViewById(R.id.order_detail_storeName);
		state = (TextView) findViewById(R.id.order_detail_state);
		coupon = (TextView) findViewById(R.id.order_detail_coupon);
		allFee = (TextView) findViewById(R.id.order_detail_allFee);
		msg = (TextView) findViewById(R.id.order_detail_msg);
		deliverName = (TextView) findViewById(R.id.order_detail_deliverName);
		deliverNO = (TextView) findViewById(R.id.order_detail_deliverNO);
		listview = (MlistView) findViewById(R.id.order_detail_goodsList);
		llDeliver = (LinearLayout) findViewById(R.id.order_ll_deliver);
		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		// One loader and cache serve both the store avatar and the rows of the goods list.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		
		getListData();
		
		back.setOnClickListener(this);
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_detail_back:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	
	
	private void getListData(){
		// The order id and member id are appended to getOrderDetail as query parameters.
		String url = UrlConst.getOrderDetail +"&order_id=" + orderId + "&member_id=" + userId;
		StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// An exception while filling the views is printed and stops the fill, so views
					// set before it keep their values.
					parseData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			// This handler is empty, so on a network error the page stays unfilled.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		mQueue.add(request);
	}
	
	
	protected void parseData(String response){
		Type type = new TypeToken<OrderDetailInfo>() {}.getType();
		OrderDetailInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		// Only status "1" fills the views; any other status shows out_txt as a toast.
		if("1".equals(code)){
			OrderDetailAddr addrBean = info.address;
			tvName.setText(addrBean.true_name);
			tvTell.setText(addrBean.mob_phone);
			// The area text and street address are joined with no separator.
			tvAddr.setText(addrBean.area_info+addrBean.address);
			OrserStore storeBean = info.store;
			// Shows load_ring while the avatar loads and faile if the load fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(storeIcon, R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(storeBean.store_avatar, listener);
			
			storeName.setText(storeBean.store_name);
			ExpressBean expressBean = info.ship;
			OrderDetailData orderBean = info.data;
			tvSn.setText(orderBean.order_sn);
			tvDate.setText(orderBean.add_time);
			
			// Both amounts are shown as the server sends them, with only a "¥" prefix added.
			allFee.setText("¥"+orderBean.amount);
			coupon.setText("¥"+orderBean.voucher);
			
			// The message view is only made visible here, never hidden, so it keeps the layout's
			// default visibility when there is no message.
			if(info.message!=null && !info.message.isEmpty()){
				msg.setVisibility(View.VISIBLE);
				msg.setText(info.message);
			}
			
			// The courier block is shown only when a company name is present, and the shipping
			// code is shown as sent.
			if(expressBean.company!=null && !expressBean.company.isEmpty()){
				llDeliver.setVisibility(View.VISIBLE);
				deliverName.setText(expressBean.company);
				deliverNO.setText(expressBean.shipping_code);
			}
			
			ArrayList<OrderGoodsBean> arr = orderBean.goods_list;
			// The adapter gets the goods list from the order data directly, together with the
			// shared ImageLoader.
			adapter = new OrderDtailAdapter(mContext, arr, imageLoader);
			listview.setAdapter(adapter);
		}else{
			ToastUtil.toast(mContext, tis);
		}
	}
	
	
	
}
