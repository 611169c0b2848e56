/*
 * Shows a merchant's store dashboard. On creation it reads the logged-in user id from the "user"
 * preferences, binds the views and sends one GET for the store's sales data through a Volley queue
 * owned by this screen. The reply is parsed with Gson into StoreSellInfo. On status "1" the
 * header, monthly and goods-count fields are filled and the goods list gets an adapter; otherwise
 * the server's out_txt is toasted. storeId is set only by that parse, so the today's-orders click
 * passes null until a successful reply has arrived.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.StoreSellRangeAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.StoreSellBean;
import com.dorrirel.entity.StoreSellGoods;
import com.dorrirel.entity.StoreSellInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.lang.reflect.Type;
import java.util.ArrayList;

/***
 * 商户管理首页
 */
public class StoreInfoActivity extends Activity implements View.OnClickListener {
	private StoreInfoActivity mContext;
	private ImageButton back;// 返回
	private LinearLayout currentOrder;//当天订单
	private CircleImageView storeIcon;// 商家头像
	private TextView storeName, score, sellCount, addr,lastSellCount,lastSellMoney;// 商家名称、评分、卖出件数、地址
	private TextView month_orderFee,month_memberCount,month_orderCount,month_goodsCount;
	private TextView collectCount,allCount, store_saveCount;// 商品收藏、自营商品总量、店铺收藏
	private RatingBar star;// 评分星级
	private MlistView listview;

	private RequestQueue mQueue;
	private Gson gson;
	private ImageLoader imageLoader;// 图片加载对象

	private String userId;// 用户Id
	private String storeId;// 店铺Id

	private StoreSellRangeAdapter adapter;// 数据适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_info_layout);
		mContext = this;
		// A missing id yields "", which is still sent as member_id in the query.
		userId = mContext.getSharedPreferences("user", MODE_PRIVATE).getString("userId", "");

		init();

	}

	private void init() {
		back = (ImageButton) findViewById(R.id.store_info_back);
		storeIcon = (CircleImageView) findViewById(R.id.store_info_storeImg);
		storeName = (TextView) findViewById(R.id.store_info_storeName);
		star = (RatingBar) findViewById(R.id.store_info_storeStar);
		score = (TextView) findViewById(R.id.store_info_storeScore);
		sellCount = (TextView) findViewById(R.id.store_info_sellCount);
		addr = (TextView) findViewById(R.id.store_info_addr);
		lastSellCount = (TextView) findViewById(R.id.store_info_lastSellCount);
		lastSellMoney = (TextView) findViewById(R.id.store_info_lastSellMoney);
		month_orderFee = (TextView) findViewById(R.id.fra04_month_orderFee);
		month_memberCount = (TextView) findViewById(R.id.fra04_month_memberCount);
		month_orderCount = (TextView) findViewById(R.id.fra04_month_orderCount);
		month_goodsCount = (TextView) findViewById(R.id.fra04_month_goodsCount);
		collectCount = (TextView) findViewById(R.id.fra04_goods_collectCount);
		allCount = (TextView) findViewById(R.id.fra04_goods_allCount);
		store_saveCount = (TextView) findViewById(R.id.fra04_store_saveCount);
		currentOrder = (LinearLayout) findViewById(R.id.current_day_order);
		listview = (MlistView) findViewById(R.id.store_info_listview);

		// Moving focus to the back button keeps any other view from taking the initial focus.
		back.setFocusable(true);
		back.setFocusableInTouchMode(true);
		back.requestFocus();

		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		// This one loader serves the store avatar and is also handed to the list adapter, so both
		// draw from the same BitmapCache.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		
		// Volley delivers the reply on the main thread after init returns, so the listeners set
		// below are already in place when it arrives.
		getSellData();// 从网络获取店铺信息

		back.setOnClickListener(this);
		currentOrder.setOnClickListener(this);

	}

	// The queue's threads end with the screen.
	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * 获取商家卖出商品信息
	 */
	private void getSellData() {
		// The base URL must already carry a query string, since the id is appended with "&".
		String url = UrlConst.getSellData + "&member_id=" + userId;
		StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Any exception while filling the views is only printed, leaving the remaining
				// views as laid out.
				try {
					parseData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		mQueue.add(request);
	}

	/**
	 * 数据解析
	 * 
	 * @param response
	 */
	protected void parseData(String response) {
		Type type = new TypeToken<StoreSellInfo>() {
		}.getType();
		StoreSellInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			StoreSellBean bean = info.data;
			storeId = bean.store_id;
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(storeIcon, R.drawable.load_ring,
					R.drawable.faile);
			imageLoader.get(bean.store_avatar, listener);
			storeName.setText(bean.store_name);
			// The average must be numeric text, for example "4.5" gives four and a half stars;
			// other text throws NumberFormatException, and the caller catches it before the later
			// fields are set.
			star.setRating(Float.valueOf(bean.store_credit_average));
			score.setText(bean.store_credit_average + "分");
			sellCount.setText(bean.store_sales);
			addr.setText(bean.live_store_address);
			lastSellCount.setText(bean.ordernum);
			String monney = bean.orderamount;
			// A missing amount shows "¥0.00"; otherwise the server string is prefixed, so "12.50"
			// shows "¥12.50".
			if(monney==null){
				lastSellMoney.setText("¥0.00");
			}
			else{
				lastSellMoney.setText("¥"+monney);
			}
			month_orderFee.setText("¥"+bean.t_orderamount);
			month_memberCount.setText(bean.ordermembernum);
			month_orderCount.setText(bean.t_ordernum);
			month_goodsCount.setText(bean.ordergoodsnum);
			collectCount.setText(bean.gcollectnum);
			allCount.setText(bean.goodsnum);
			store_saveCount.setText(bean.store_collect);
			ArrayList<StoreSellGoods> arr = bean.good_list;
			// An empty list leaves the list view without an adapter; a null list throws, and the
			// caller catches it.
			if (arr.size() > 0) {
				adapter = new StoreSellRangeAdapter(mContext, arr, imageLoader);
				listview.setAdapter(adapter);
			}
		} else {
			ToastUtil.toast(mContext, tis);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_info_back:// 返回上一页面
			finish();
			break;
		case R.id.current_day_order:// 查看商家当天订单
			Intent intent = new Intent(mContext, MerchantOrderActivity.class);
			// Null if the sales data has not loaded successfully yet.
			intent.putExtra("storeId", storeId);
			startActivity(intent);
			break;
		}
	}
}
