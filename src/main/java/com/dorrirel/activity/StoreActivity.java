/*
 * Shows one store's page: a header with store details, promotions and an ad slideshow, above a
 * grid of the store's goods that can be filtered and paged. On creation it reads the user id from
 * the "user" shared preferences and the store id from the launching intent. It then posts Volley
 * requests for the store info, for page 1 of the goods, and for the cart count when a user id is
 * set. The header tabs open a dropdown whose choice sets cid, countRange or priceRange and reloads
 * page 1 with all three filters. Pull-to-refresh reloads page 1, and load-more appends the next
 * page to the shared list `all` that backs the grid's adapter.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.MainActivity;
import com.dorrirel.R;
import com.dorrirel.adapter.ActivityDetailGvAdapter;
import com.dorrirel.adapter.StoreByClassAdapter;
import com.dorrirel.adapter.StoreGoodsAdapter;
import com.dorrirel.adapter.RangeListAdapter;
import com.dorrirel.addtocart.animation.BadgeView;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.Onsell;
import com.dorrirel.entity.StoreBasicInfo;
import com.dorrirel.entity.StoreGoodsClass;
import com.dorrirel.entity.StoreGoodsInfo;
import com.dorrirel.entity.StoreGoodsList;
import com.dorrirel.entity.StoreInfo;
import com.dorrirel.pulltorefresh.MyGridview;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.util.SlideShowView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" }) 
public class StoreActivity extends Activity implements View.OnClickListener, ActivityDetailGvAdapter.GetCount, 
		PullToRefreshLayout.OnRefreshListener {

	private ImageButton back;
	private RelativeLayout search;
	private PullToRefreshLayout refresh;
	private SlideShowView adView;
	private CircleImageView storeImg;
	private TextView storeName, scroe, sellCount, save, addr;
	private RatingBar star;
	private TextView actionSell, actionDisc;
	private LinearLayout llSell, llDis;
	private TextView byClass, byCount, byPrice;
	private MyGridview gv;
	// Replaced by the store's ad image list once the store info loads, then handed to the
	// slideshow.
	private ArrayList<String> imgs = new ArrayList<String>();
	// Store categories from the store info response; null until that response succeeds, which
	// setPopu checks before building the category menu.
	private ArrayList<StoreGoodsClass> cs;
	private ImageLoader imageLoader;
	private StoreActivity mContext;
	private RequestQueue mQueue;
	private Gson gson;
	private PopupWindow pop;
	private ImageView cart;
	// Cart count as text, starting at "0"; each new goods adapter receives it through
	// Integer.valueOf, so it must hold digits.
	private String mcount = "0";
	private BadgeView buyNumView;
	private StoreGoodsAdapter adapter;
	// The one list instance the goods adapter holds: a full load clears and refills it, and
	// load-more appends to it.
	private ArrayList<StoreGoodsList> all = new ArrayList<StoreGoodsList>();
	private String userId, storeId;
	// Filters sent as stc_id, order and price; an empty string sends that filter empty, and each
	// one keeps its value until a menu choice changes it.
	private String countRange = "", priceRange = "", cid = "";
	// Last page requested by load-more; a full load resets it to 1.
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_layout);
		mContext = this;
		// An empty userId means no one is signed in; saveStore and init test for this.
		SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
		userId = share.getString("userId", "");
		storeId = getIntent().getStringExtra("storeId");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.store_back);
		search = (RelativeLayout) findViewById(R.id.store_btn_search);
		refresh = (PullToRefreshLayout) findViewById(R.id.store_detail_refresh);
		adView = (SlideShowView) findViewById(R.id.store_detai_ads);
		storeImg = (CircleImageView) findViewById(R.id.store_iv_storeImg);
		storeName = (TextView) findViewById(R.id.store_name);
		star = (RatingBar) findViewById(R.id.store_star);
		scroe = (TextView) findViewById(R.id.store_scroe);
		sellCount = (TextView) findViewById(R.id.store_sellCount);
		save = (TextView) findViewById(R.id.store_tv_save);
		addr = (TextView) findViewById(R.id.store_locationAddr);
		actionSell = (TextView) findViewById(R.id.store_actionSell);
		actionDisc = (TextView) findViewById(R.id.store_actionDisc);
		llSell = (LinearLayout) findViewById(R.id.store_ll_sell);
		llDis = (LinearLayout) findViewById(R.id.store_ll_dis);
		byClass = (TextView) findViewById(R.id.store_title_classfy);
		byCount = (TextView) findViewById(R.id.store_title_sellCount);
		byPrice = (TextView) findViewById(R.id.store_title_price);
		gv = (MyGridview) findViewById(R.id.store_gridview);
		cart = (ImageView) findViewById(R.id.store_to_cart);
		// The badge is drawn over the cart icon and shows the cart count set in setData.
		buyNumView = new BadgeView(mContext, cart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(14f);

		// Gives the back button focus at start, so no other view takes it.
		back.setFocusable(true);
		back.setFocusableInTouchMode(true);
		back.requestFocus();

		// One queue serves every request here and is also passed to the goods adapter; the image
		// loader shares it through a BitmapCache.
		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

		// These requests finish in any order, so a goods adapter built before the cart count
		// arrives starts from mcount "0".
		getStoreData();
		getClassData(cid, countRange, priceRange, 1);
		if (!userId.isEmpty() && userId != null) {
			getCartCount();
		}

		back.setOnClickListener(this);
		search.setOnClickListener(this);
		save.setOnClickListener(this);
		byClass.setOnClickListener(this);
		byCount.setOnClickListener(this);
		byPrice.setOnClickListener(this);
		cart.setOnClickListener(this);
		refresh.setOnRefreshListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each sort tab marks itself selected and orange, resets the other two to black, then
		// opens its dropdown beneath itself.
		switch (v.getId()) {
		case R.id.store_back:
			finish();
			break;
		case R.id.store_tv_save:
			saveStore();
			break;
		case R.id.store_title_classfy:
			byClass.setSelected(true);
			byCount.setSelected(false);
			byPrice.setSelected(false);
			byClass.setTextColor(getResources().getColor(R.color.orange));
			byCount.setTextColor(getResources().getColor(R.color.black));
			byPrice.setTextColor(getResources().getColor(R.color.black));
			setPopu("class");
			break;
		case R.id.store_title_sellCount:
			byClass.setSelected(false);
			byCount.setSelected(true);
			byPrice.setSelected(false);
			byClass.setTextColor(getResources().getColor(R.color.black));
			byCount.setTextColor(getResources().getColor(R.color.orange));
			byPrice.setTextColor(getResources().getColor(R.color.black));
			setPopu("count");
			break;
		case R.id.store_title_price:
			byClass.setSelected(false);
			byCount.setSelected(false);
			byPrice.setSelected(true);
			byClass.setTextColor(getResources().getColor(R.color.black));
			byCount.setTextColor(getResources().getColor(R.color.black));
			byPrice.setTextColor(getResources().getColor(R.color.orange));
			setPopu("price");
			break;
		case R.id.store_to_cart:
			// The cart icon opens MainActivity with flag "buy" and closes this store page.
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("flag", "buy");
			startActivity(intent);
			finish();
			break;
		}
	}

	// 收藏店铺
	private void saveStore() {
		// When no one is signed in, the login screen opens and nothing is posted.
		if (userId.isEmpty()) {
			ToastUtil.toast(mContext, "您还没有登陆");
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			StringRequest requestSave = new StringRequest(Request.Method.POST,
					UrlConst.saveStore, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								// The server's out_txt message is shown whatever the status, so
								// success and failure both reach the user the same way.
								String tis = obj.getString("out_txt");
								ToastUtil.toast(mContext, tis);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// The store is saved for this member by sending both ids as form parameters.
					Map<String, String> map = new HashMap<String, String>();
					map.put("store_id", storeId);
					map.put("member_id", userId);
					return map;
				}
			};
			mQueue.add(requestSave);
		}

	}

	// 获取购物车数目
	private void getCartCount() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlConst.getCartCount, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.getString("status");
							// Only status "1" updates the badge; any other status leaves the shown
							// count unchanged.
							if ("1".equals(code)) {
								String count = obj.getString("data");
								setData(count);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				return map;
			}

		};
		mQueue.add(stringRequest);

	}

	protected void setData(String c) {
		// Saved so that goods adapters built later start from this count.
		mcount = c;
		buyNumView.setText(c);
		buyNumView.setBadgePosition(2);
		buyNumView.show();
	}

	// 获取店铺信息
	private void getStoreData() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlConst.getStoreInfo, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseStoreData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("store_id", storeId);
				return map;
			}

		};
		mQueue.add(stringRequest);
	}

	// Gson fills StoreInfo from the response; a parse error or a missing nested object throws, and
	// getStoreData's listener catches and logs it.
	protected void parseStoreData(String response) {
		Type type = new TypeToken<StoreInfo>() {
		}.getType();
		StoreInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			StoreBasicInfo storeInfo = info.store_info;
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(storeImg,
					android.R.drawable.ic_menu_rotate, R.drawable.faile);
			imageLoader.get(storeInfo.store_avatar, listener);
			storeName.setText(storeInfo.store_name);
			// The average credit text is parsed as a float, e.g. "4.5" gives 4.5 stars; text that
			// is not a number throws, and the fields after this step stay unset.
			star.setRating(Float.valueOf(storeInfo.store_credit_average));
			scroe.setText(storeInfo.store_credit_average);
			sellCount.setText(storeInfo.goods_salenum);
			addr.setText(storeInfo.live_store_address);
			imgs = storeInfo.adv;
			adView.setImageUris(imgs);

			Onsell sells = info.activity;
			String ms = sells.mansong;
			String fr = sells.free;
			// A promotion row is hidden when its text is null or empty, so only offers the store
			// has are shown.
			if (ms != null && !ms.isEmpty()) {
				actionSell.setText(ms);
			} else {
				llSell.setVisibility(View.GONE);
			}
			if (fr != null && !fr.isEmpty()) {
				actionDisc.setText(sells.free);
			} else {
				llDis.setVisibility(View.GONE);
			}
			// Assigned last, so any exception above leaves cs null and the category menu
			// unavailable.
			cs = info.store_class;
		} else {
			ToastUtil.toast(mContext, tis);
		}
	}

	// 获取店铺商品数据
	private void getClassData(final String cId, final String byc,
			final String byp, final int pa) {
		// Posts the store id, the three filters and the page number; parseClassData then replaces
		// the grid's contents with the result.
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.getStoreClassData, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseClassData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Ends the pull-refresh with FAIL so its indicator stops on network
						// errors.
						refresh.refreshFinish(PullToRefreshLayout.FAIL);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("store_id", storeId);
				map.put("stc_id", cId);
				map.put("order", byc);
				map.put("price", byp);
				map.put("page", String.valueOf(pa));
				return map;
			}

		};
		mQueue.add(request);
	}

	protected void parseClassData(String response) {
		Type type = new TypeToken<StoreGoodsInfo>() {
		}.getType();
		StoreGoodsInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			ArrayList<StoreGoodsList> goods = info.data;
			// Old items are cleared and the adapter detached first, so the grid holds only the
			// newly loaded page.
			if(all.size()>0){
				all.clear();
				gv.setAdapter(null);
			}
			all.addAll(goods);
			// A new adapter is built on every full load from the same `all` list and the current
			// mcount.
			adapter = new StoreGoodsAdapter(mContext, all, mQueue,
					buyNumView,cart,Integer.valueOf(mcount));
			gv.setAdapter(adapter);
			// Resetting to 1 makes the next load-more ask for page 2.
			page = 1;
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
		} else {
			ToastUtil.toast(mContext, tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}
	}

	// Sends the same request as getClassData but appends the result; on a network error it lowers
	// page again, e.g. a failed page 3 sets page back to 2, so the next load-more asks for 3
	// again.
	private void getClassRefreshData(final String cId, final String byc,
			final String byp, final int pa) {
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.getStoreClassData, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseClassRefreshData(response);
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("store_id", storeId);
				map.put("stc_id", cId);
				map.put("order", byc);
				map.put("price", byp);
				map.put("page", String.valueOf(pa));
				return map;
			}

		};
		mQueue.add(request);

	}

	// Appends the next page. If parseClassData has not built the adapter (its load failed), it is
	// built here the same way.
	protected void parseClassRefreshData(String response) {
		Type type = new TypeToken<StoreGoodsInfo>() {
		}.getType();
		StoreGoodsInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			ArrayList<StoreGoodsList> goods = info.data;
			// Items are appended to the list the adapter already holds, so notifyDataSetChanged is
			// enough to show them.
			all.addAll(goods);
			if (adapter == null) {
				adapter = new StoreGoodsAdapter(mContext, all, mQueue,
						buyNumView,cart,Integer.valueOf(mcount));
				gv.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			ToastUtil.toast(mContext, tis);
			// A non-"1" status rolls page back just as a network error does.
			page--;
			refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}

	// popupWindows
	private void setPopu(final String str) {
		// The layout, list and popup are rebuilt on every tap, and `pop` is reassigned to the
		// newest popup.
		View view = getLayoutInflater().inflate(R.layout.show_listview, null);
		ListView listview = (ListView) view.findViewById(R.id.show_listview);
		ArrayList<String> entries = new ArrayList<String>();
		RangeListAdapter rangeAdapter = new RangeListAdapter(mContext);

		// With no classes (none yet before getStoreInfo succeeds) the popup is never built, so the
		// screen is not dimmed.
		if ("class".equals(str)) {
			if (cs != null && cs.size() > 0) {
				StoreByClassAdapter adapter_class = new StoreByClassAdapter(
						mContext, cs);
				listview.setAdapter(adapter_class);
			} else {
				ToastUtil.toast(mContext, "该商家没有分类");
				return;
			}
		}
		if ("count".equals(str)) {
			entries.clear();
			entries.add("销量由高到低");
			entries.add("销量由低到高");
			rangeAdapter.setData(entries);
			listview.setAdapter(rangeAdapter);
		}
		if ("price".equals(str)) {
			entries.clear();
			entries.add("价格由低到高");
			entries.add("价格由高到低");
			// The list is detached before the price entries are attached.
			listview.setAdapter(null);
			rangeAdapter.setData(entries);
			listview.setAdapter(rangeAdapter);
		}
		// The listener captures str, so each popup handles only its own kind of choice, and every
		// choice keeps the other two filters and reloads page 1.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("class".equals(str)) {
					pop.dismiss();
					// Row positions index cs directly because the category adapter is built from
					// cs in the same order.
					cid = cs.get(position).stc_id;
					getClassData(cid, countRange, priceRange, 1);
				}
				if ("count".equals(str)) {
					pop.dismiss();
					// Sales high-to-low sends order "1" and low-to-high sends "2".
					if (position == 0) {
						countRange = "1";
						getClassData(cid, countRange, priceRange, 1);
					}
					if (position == 1) {
						countRange = "2";
						getClassData(cid, countRange, priceRange, 1);
					}
				}
				if ("price".equals(str)) {
					pop.dismiss();
					// The price menu lists low-to-high first, so row 0 sends price "2" and row 1
					// sends "1".
					if (position == 0) {
						priceRange = "2";
						getClassData(cid, countRange, priceRange, 1);
					}
					if (position == 1) {
						priceRange = "1";
						getClassData(cid, countRange, priceRange, 1);
					}
				}
			}
		});
		// Focusable with outside touches enabled and a background set, so a tap outside the popup
		// dismisses it.
		pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(Color.WHITE);
		pop.setBackgroundDrawable(cd);
		// Dims the whole window to half opacity while the menu is open; onDismiss restores it.
		backgroundAlpha(0.5f);

		if ("class".equals(str)) {
			pop.showAsDropDown(byClass);
		}
		if ("count".equals(str)) {
			pop.showAsDropDown(byCount);
		}
		if ("price".equals(str)) {
			pop.showAsDropDown(byPrice);
		}
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				pop.dismiss();
				// Restores full opacity for every dismissal, whether by a choice or by an outside
				// tap.
				backgroundAlpha(1f);
			}
		});

	}

	// Sets the alpha of the activity's own window: 0.5 dims it behind the popup and 1 makes it
	// fully opaque again.
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void setCount(int c) {

	}

	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Reads the message code but takes no action on it.
			int what = msg.what;
		}

	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout passed in, so refreshFinish reaches the view that started the refresh,
		// and then reloads page 1 with the current filters.
		refresh = pullToRefreshLayout;
		getClassData(cid, countRange, priceRange, 1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout passed in, so loadmoreFinish reaches the view that started the load.
		refresh = pullToRefreshLayout;
		// The page is raised before the request and stepped back if the page does not come; a
		// successful full reload sets it back to 1.
		page++;
		getClassRefreshData(cid, countRange, priceRange, page);
	}
}
