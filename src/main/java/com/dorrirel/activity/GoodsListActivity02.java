/*
 * Shows a grid of goods, either for a category (intent flag "base" or "fruit") or for a search
 * text (flag "search"), loaded with Volley and parsed by Gson into GoodsInfo. onCreate reads the
 * mode and the stored userId, then init binds the views and starts the first load. For a logged-in
 * user it also asks for the cart count, which feeds the badge over the cart icon. Sort tabs set kw
 * and range and reload page 1, pull-to-refresh reloads page 1, and load-more appends the next
 * page. The response callbacks read and change the shared list, page, kw, range and mcount fields,
 * and each adapter gets mcount as it stands when built.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.MainActivity;
import com.dorrirel.R;
import com.dorrirel.adapter.ClassGoodsAdapter02;
import com.dorrirel.addtocart.animation.BadgeView;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.ClassGoodsBean;
import com.dorrirel.entity.GoodsInfo;
import com.dorrirel.pulltorefresh.MyGridview;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoodsListActivity02 extends Activity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * The activity itself, used as the Context for views, the request queue, adapters and toasts.
	 */
	private GoodsListActivity02 mContext;
	private ImageButton back;
	private TextView title;
	private ImageButton search;

	private View header;
	private View footer;

	private PullToRefreshLayout refresh;

	private TextView defaultBtn;
	private TextView btnNew;
	private TextView btnCount;
	private LinearLayout llPrice;
	private TextView btnPrice;
	private ImageView ivPrice;

	private ImageView shopCart;
	private MyGridview gv;

	// json
	private Gson gson;
	/**
	 * Created once in init; every request here goes through it, and it is handed to each adapter.
	 */
	private RequestQueue mQueue;

	// 分类Id
	private String gcId;
	private String name_str;
	/**
	 * In base mode a missing own extra becomes "", and fruit mode sets "" as well, so is_own is
	 * posted as an empty string rather than null.
	 */
	private String own;

	private LinearLayout tvTitle;

	// 本地搜索
	private String search_str;

	// 排序关键字
	private String kw = "1";
	/**
	 * Posted as "order"; only the price tab sets "1", and every other tab sets it back to "0".
	 */
	private String range = "0";
	/**
	 * Number of the last page merged into list; refresh and setGv reset it to 1.
	 */
	private int page = 1;

	/**
	 * Shared with the adapter built in setGv: setGv clears and refills it, setRefreshGv appends to
	 * it.
	 */
	private ArrayList<ClassGoodsBean> list = new ArrayList<ClassGoodsBean>();
	private ClassGoodsAdapter02 adapter;

	private String mode;

	private BadgeView buyNumView;
	/**
	 * Cart count as text, "0" until getCartCount succeeds; parsed with Integer.valueOf whenever an
	 * adapter is built.
	 */
	private String mcount = "0";

	private String userId;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_layout);
		mContext = this;
		
		// userId is "" when nobody has stored one, and init then skips the cart-count request.
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");

		mode = getIntent().getStringExtra("flag");
		if ("base".equals(mode)) {
			gcId = getIntent().getStringExtra("gcId");
			name_str = getIntent().getStringExtra("name");
			own = getIntent().getStringExtra("own");
			if (own == null) {
				own = "";
			}

		}

		// Search mode keeps only the search text; fruit mode fixes the category and title without
		// reading any extras.
		if ("search".equals(mode)) {
			search_str = getIntent().getStringExtra("search");

		} else if ("fruit".equals(mode)) {
			gcId = "1059";
			name_str = "新鲜水果";
			own = "";
		}

		init();
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		back = (ImageButton) findViewById(R.id.goods_lsit_back);

		title = (TextView) findViewById(R.id.goods_lsit_title);

		search = (ImageButton) findViewById(R.id.goods_lsit_search);

		refresh = (PullToRefreshLayout) findViewById(R.id.goods_list_refresh);
		tvTitle = (LinearLayout) findViewById(R.id.ll_tv_title);
		header = findViewById(R.id.goods_list_header);
		footer = findViewById(R.id.goods_list_footer);
		defaultBtn = (TextView) findViewById(R.id.goods_lsit_tv01);
		btnNew = (TextView) findViewById(R.id.goods_lsit_tv02);
		btnCount = (TextView) findViewById(R.id.goods_lsit_tv03);
		llPrice = (LinearLayout) findViewById(R.id.goods_lsit_ll04);
		btnPrice = (TextView) findViewById(R.id.goods_lsit_tv04);
		ivPrice = (ImageView) findViewById(R.id.goods_iv_tv04);

		shopCart = (ImageView) findViewById(R.id.goods_list_cart);
		// The badge is anchored to the cart icon; setData fills it and the adapter receives it
		// too.
		buyNumView = new BadgeView(mContext, shopCart);

		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(14);
		gv = (MyGridview) findViewById(R.id.goods_lsit_gv);

		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		// The default tab takes focus so the sort bar starts on it.
		defaultBtn.setFocusable(true);
		defaultBtn.setFocusableInTouchMode(true);
		defaultBtn.requestFocus();

		// Search mode hides the sort header and footer and loads by text, so gcId and own are
		// never sent.
		if ("search".equals(mode)) {
			header.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
			tvTitle.setVisibility(View.GONE);
			title.setText(search_str);
			submitSearchData(search_str);
		} else {
			title.setText(name_str);
			// "1", "0", "1" match the kw and range defaults, so the first load equals pressing the
			// default tab.
			getGvData("1", "0", "1");
		}
		
		// The cart count is requested only when a userId was stored.
		if(!userId.isEmpty()&&userId!=null) {
			getCartCount();
		}
		

		back.setOnClickListener(this);
		defaultBtn.setOnClickListener(this);
		btnNew.setOnClickListener(this);
		btnCount.setOnClickListener(this);
		llPrice.setOnClickListener(this);
		search.setOnClickListener(this);
		shopCart.setOnClickListener(this);
		refresh.setOnRefreshListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_lsit_back:
			mContext.finish();
			break;
		case R.id.goods_lsit_search:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		// The cart icon opens MainActivity with flag "goods".
		case R.id.goods_list_cart:
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("flag", "goods");
			startActivity(intent);
			break;
		// Each plain tab paints itself red and the others black, resets range to "0" and reloads
		// page 1 via getGvData, so setGv replaces the list.
		case R.id.goods_lsit_tv01:
			defaultBtn.setTextColor(getResources().getColor(R.color.red));
			btnNew.setTextColor(getResources().getColor(R.color.black));
			btnCount.setTextColor(getResources().getColor(R.color.black));
			llPrice.setSelected(false);
			btnPrice.setTextColor(getResources().getColor(R.color.black));
			kw = "1";
			range = "0";
			getGvData(kw, range, "1");
			break;
		case R.id.goods_lsit_tv02:
			defaultBtn.setTextColor(getResources().getColor(R.color.black));
			btnNew.setTextColor(getResources().getColor(R.color.red));
			btnCount.setTextColor(getResources().getColor(R.color.black));
			llPrice.setSelected(false);
			btnPrice.setTextColor(getResources().getColor(R.color.black));
			kw = "2";
			range = "0";
			getGvData(kw, range, "1");
			break;
		case R.id.goods_lsit_tv03:
			defaultBtn.setTextColor(getResources().getColor(R.color.black));
			btnNew.setTextColor(getResources().getColor(R.color.black));
			btnCount.setTextColor(getResources().getColor(R.color.red));
			llPrice.setSelected(false);
			btnPrice.setTextColor(getResources().getColor(R.color.black));
			kw = "3";
			range = "0";
			getGvData(kw, range, "1");
			break;
		// The price tab alternates direction: with flag false it sends range "0" and shows
		// pricel01, then the next press sends "1" and shows priceh01, and so on.
		case R.id.goods_lsit_ll04:
			defaultBtn.setTextColor(getResources().getColor(R.color.black));
			btnNew.setTextColor(getResources().getColor(R.color.black));
			btnCount.setTextColor(getResources().getColor(R.color.black));
			llPrice.setSelected(true);
			btnPrice.setTextColor(getResources().getColor(R.color.red));
			kw = "4";
			if (!flag) {
				flag = true;
				ivPrice.setImageResource(R.drawable.pricel01);
				range = "0";
			} else if (flag) {
				ivPrice.setImageResource(R.drawable.priceh01);
				flag = false;
				range = "1";
			}
			getGvData(kw, range, "1");
			break;
		}
	}

	/**
	 * Price-direction toggle: false means the next price press sends range "0".
	 */
	private boolean flag = false;

	/**
	 * Posts member_id; on status "1" the "data" value goes to setData. A network error is ignored
	 * and the badge stays hidden.
	 */
	private void getCartCount() {
		StringRequest  stringRequest = new StringRequest(Request.Method.POST, UrlConst.getCartCount, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("status");
					if("1".equals(code)) {
						String count = obj.getString("data");
						setData(count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				
			}
		}) {
			  @Override
			  protected Map<String, String> getParams() throws AuthFailureError
			  {
			   
			   HashMap<String, String> map = new HashMap<String, String>();
			   map.put("member_id", userId);
			   return map ;
			  }
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * Saves the count so adapters built later start from it, then shows the badge at position 2.
	 */
	protected void setData(String c) {
		mcount = c;
		buyNumView.setText(c);
		buyNumView.setBadgePosition(2);
		buyNumView.show();
	}

	/**
	 * Posts category, own flag, sort key, order and page number; the response goes to setGv, and a
	 * network error ends the pull-to-refresh with FAIL.
	 */
	private void getGvData(final String kw, final String range, final String pa) {
		StringRequest request = new StringRequest(Request.Method.POST, UrlConst.getGoods, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					setGv(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("gc_id", gcId);
				map.put("is_own", own);
				map.put("keyword", kw);
				map.put("order", range);
				map.put("page", pa);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Same request as getGvData, but the response goes to setRefreshGv and a failure ends
	 * load-more instead. Page steps back, so after a failed page 3 the next load-more asks for 3
	 * again.
	 */
	private void getRefreshGvData(final String kw, final String range,
			final String pa) {
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.getGoods, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							setRefreshGv(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						page--;
						refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("gc_id", gcId);
				map.put("is_own", own);
				map.put("keyword", kw);
				map.put("order", range);
				map.put("page", pa);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Parses the whole body into GoodsInfo; status "1" means success, and out_txt is the message
	 * toasted otherwise.
	 */
	private void setGv(String response) {

		java.lang.reflect.Type type = new TypeToken<GoodsInfo>() {
		}.getType();
		GoodsInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		// On success the list is replaced and a new adapter is built, starting from the current
		// cart count. page returns to 1, so the next load-more asks for page 2.
		if ("1".equals(code)) {
			ArrayList<ClassGoodsBean> goods = info.data;
			if (list.size() > 0) {
				list.clear();
			}

			list.addAll(goods);
			adapter = new ClassGoodsAdapter02(mContext, list, mQueue, gv,
					shopCart, buyNumView, Integer
							.valueOf(mcount));
			gv.setAdapter(adapter);
			page = 1;
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
		} else {
			ToastUtil.toast(mContext, tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}

	}

	/**
	 * Appends to the same list the adapter holds, so notifyDataSetChanged is enough. If setGv has
	 * not created the adapter yet (its load failed), it is created here the same way.
	 */
	protected void setRefreshGv(String response) {
		java.lang.reflect.Type type = new TypeToken<GoodsInfo>() {
		}.getType();
		GoodsInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {

			ArrayList<ClassGoodsBean> goods = info.data;
			// The new page is appended after the goods already shown.
			list.addAll(goods);

			if (adapter == null) {
				adapter = new ClassGoodsAdapter02(mContext, list, mQueue, gv,
						shopCart, buyNumView, Integer
								.valueOf(mcount));
				gv.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			ToastUtil.toast(mContext, tis);
			// A non-success status undoes the increment from onLoadMore, just like a network
			// error.
			page--;
			refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}

	/**
	 * Search uses GET with the text appended to the goods URL. The response goes to
	 * parseSearchData, and a network error is ignored.
	 */
	protected void submitSearchData(String sch) {
		// the search text goes into the query string, so it is URL-encoded
		String query = String.valueOf(sch);
		try {
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlConst.getGoods + "&search=" + query;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseSearchData(response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * The adapter is built on the response's own list rather than on the list field. Since refresh
	 * and load-more do nothing in search mode, these results are never added to or replaced.
	 */
	protected void parseSearchData(String response) {
		java.lang.reflect.Type type = new TypeToken<GoodsInfo>() {
		}.getType();
		GoodsInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			ArrayList<ClassGoodsBean> goods = info.data;
			adapter = new ClassGoodsAdapter02(mContext, goods, mQueue, gv,
					shopCart, buyNumView, Integer.valueOf(mcount));
			gv.setAdapter(adapter);
		} else {
			ToastUtil.toast(mContext, tis);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The layout passed in is kept so the response callbacks finish the same one.
		refresh = pullToRefreshLayout;
		page = 1;
		if (!"search".equals(mode)) {
			getGvData(kw, range, "1");
		} else {
			// Search results are not reloaded, so the refresh is completed at once.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh = pullToRefreshLayout;
		if (!"search".equals(mode)) {
			// page is raised before the request and stepped back if the page does not come.
			// After the first page has loaded, the first load-more sends "2".
			page++;
			getRefreshGvData(kw, range, String.valueOf(page));
		} else {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}

}
