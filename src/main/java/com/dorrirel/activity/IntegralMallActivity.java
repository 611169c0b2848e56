/*
 * Runs the points mall screen, which fetches three things over one Volley queue: the user header
 * (GET), the filter options for the current tab (GET), and the item list (POST with type, price,
 * level and order). The `title` field ("1" for points items, "2" for vouchers) is shared state. It
 * picks the request type, the JSON model each response is parsed into, and which popup and adapter
 * are used. Tab clicks reset the filter labels, set `defaultUpLoad` and reload both lists. Popup
 * picks send a new list request with `defaultUpLoad` false, so the results replace the current
 * adapter's data.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.IntegralAdapter;
import com.dorrirel.adapter.PresentAdapter;
import com.dorrirel.adapter.PresentGradAdapter;
import com.dorrirel.adapter.RangeListAdapter;
import com.dorrirel.adapter.listAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.GradBean;
import com.dorrirel.entity.GradInfo;
import com.dorrirel.entity.IntegerChangeBean;
import com.dorrirel.entity.IntegerChangeInfo;
import com.dorrirel.entity.MonneyBean;
import com.dorrirel.entity.MonneyInfo;
import com.dorrirel.entity.PresentBean;
import com.dorrirel.entity.PresentInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class IntegralMallActivity extends Activity implements OnClickListener {
	/**
	 * Holds this activity so that the anonymous listeners can pass it as the Context to adapters,
	 * toasts and the queue.
	 */
	private IntegralMallActivity mContext;
	private ImageButton back;// 返回
	private TextView presentOrder;// 礼品订单
	private CircleImageView icon;// 头像
	private TextView userName;// 用户名
	private TextView tvCount;// 积分余额
	private TextView money;
	private TextView arange;
	private TextView integral;// 积分兑换
	private TextView present;// 券礼兑换
	private MlistView listview;
	private IntegralAdapter adapter;
	private PresentAdapter adapterP;
	private ListView moneyList;
	/**
	 * Screen width in pixels. Both popups are made half this wide, so a 1080-pixel screen gives
	 * 540-pixel popups.
	 */
	private int width;
	private RequestQueue mQueue;
	private Gson gson;
	private ImageLoader imageLoader;
	private LinearLayout llMoney;
	private LinearLayout llRange;
	/**
	 * Filled only by a status "1" filter response on the points tab. `showMonney` hands it to the
	 * popup adapter, and its click handler indexes it by row position.
	 */
	private ArrayList<MonneyBean> arrMonney;// 面额集合
	private ArrayList<GradBean> arrPresent;// 等级集合
	private String userId;// 登录的id
	private String nickname;
	private String logo_url;
	private String point;

	/**
	 * Sent as `type` in both the filter request and the list request. Its value at response time
	 * also chooses how the responses are parsed.
	 */
	private String title = "1";
	/**
	 * When true, the next successful list response builds a new adapter for the current tab. When
	 * false, it reuses the existing adapter through setData, or builds one if none exists yet. Tab
	 * switches set it true because each tab uses a different adapter class.
	 */
	private boolean defaultUpLoad = true;// 默认加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_mall_layout);
		mContext = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		// Falls back to an empty string when no login has been stored. The requests then send an
		// empty `member_id`.
		userId = getSharedPreferences("user", MODE_PRIVATE).getString("userId",
				"");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.integral_mall_back);
		presentOrder = (TextView) findViewById(R.id.present_order);
		icon = (CircleImageView) findViewById(R.id.integral_icon);
		userName = (TextView) findViewById(R.id.integral_userName);
		tvCount = (TextView) findViewById(R.id.integral_count);

		money = (TextView) findViewById(R.id.integral_mall_money);
		arange = (TextView) findViewById(R.id.integral_mall_arange);
		integral = (TextView) findViewById(R.id.integral);
		present = (TextView) findViewById(R.id.present);
		llMoney = (LinearLayout) findViewById(R.id.ll_01);
		llRange = (LinearLayout) findViewById(R.id.ll_02);

		listview = (MlistView) findViewById(R.id.integral_mall_listview);

		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		// 让返回键获取焦点
		back.setFocusable(true);
		back.setFocusableInTouchMode(true);
		back.requestFocus();

		getUserInfo();
		// The first list load uses type "1", which matches the initial `title`, so `setListData`
		// parses it on the points branch. `defaultUpLoad` starts true, so this response builds the
		// first adapter.
		getListData("1", "", "", "");
		getBasicData();

		// Created after `getUserInfo` has queued its request. This is still in time, because
		// Volley delivers responses on the main thread, after this method has returned.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

		back.setOnClickListener(this);
		llMoney.setOnClickListener(this);
		llRange.setOnClickListener(this);
		integral.setOnClickListener(this);
		present.setOnClickListener(this);
		presentOrder.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.integral_mall_back:
			finish();
			break;
		// 券礼订单
		case R.id.present_order:
			startActivity(new Intent(mContext, PresentOrderActivity.class));
			break;
		// 积分
		case R.id.integral:
			// Switching tabs resets the filter header to unselected black text and renames the
			// first filter. `defaultUpLoad` is set true because the next list response needs an
			// adapter of the other class. The filter options are fetched again for the new type.
			title = "1";
			money.setText("面额");
			defaultUpLoad = true;

			money.setSelected(false);
			money.setTextColor(getResources().getColor(R.color.black));
			arange.setSelected(false);
			arange.setTextColor(getResources().getColor(R.color.black));
			getListData(title, "", "", "");

			getBasicData();
			break;
		// 礼券
		case R.id.present:
			title = "2";
			money.setText("等级");
			defaultUpLoad = true;
			money.setSelected(false);
			money.setTextColor(getResources().getColor(R.color.black));
			arange.setSelected(false);
			arange.setTextColor(getResources().getColor(R.color.black));
			getListData(title, "", "", "");

			getBasicData();
			break;
		// 面额
		case R.id.ll_01:
			// Highlights the first filter and passes the current tab to `showMonney`. The tab
			// decides whether the popup lists denominations or grades.
			money.setSelected(true);
			money.setTextColor(getResources().getColor(R.color.red));
			arange.setSelected(false);
			arange.setTextColor(getResources().getColor(R.color.black));

			showMonney(title);
			break;
		// 排序
		case R.id.ll_02:

			money.setSelected(false);
			money.setTextColor(getResources().getColor(R.color.black));
			arange.setSelected(true);
			arange.setTextColor(getResources().getColor(R.color.red));
			showRange(title);
			break;
		}
	}

	// 获取用户数据
	private void getUserInfo() {
		// `member_id` is appended to the query string of the user-info endpoint. A failed request
		// is ignored and leaves the header unchanged.
		String url = UrlConst.getUserBaseInfo + "&member_id=" + userId;

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							setInfo(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		mQueue.add(request);
	}

	protected void setInfo(String response) throws Exception {
		// Throws on text that is not JSON or on a missing key. The response listener catches this,
		// so the header stays unchanged. Only status "1" fills in the avatar, name and points.
		JSONObject obj = new JSONObject(response);
		String code = obj.getString("status");
		if ("1".equals(code)) {
			JSONObject info = obj.getJSONObject("data");
			nickname = info.getString("member_name");
			logo_url = info.getString("member_avatar");
			point = info.getString("member_points");

			ImageListener listener = ImageLoader.getImageListener(icon,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(logo_url, listener);

			userName.setText(nickname);
			tvCount.setText(point);
		}
	}

	private void getBasicData() {
		// The options requested depend on `title` at call time: "1" asks for point denominations
		// and "2" for voucher grades.
		String url = UrlConst.getBasicInteger + "&type=" + title;

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							setBasicData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		mQueue.add(stringRequest);
	}

	/**
	 * Each call sends all four keys, with unused filters left as empty strings. So a price pick, a
	 * level pick and a sort pick never combine; each replaces the other two.
	 */
	private void getListData(final String title, final String price,
			final String level, final String order) {
		// 请求数据集合 type&price&level&order
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.getIntegerChangeData, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							setListData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", title);
				map.put("price", price);
				map.put("level", level);
				map.put("order", order);
				return map;
			};
		};

		mQueue.add(request);

	}

	// 面额解析
	protected void setBasicData(String response) {
		// 积分
		if ("1".equals(title)) {
			Type type = new TypeToken<MonneyInfo>() {
			}.getType();
			MonneyInfo info = gson.fromJson(response, type);
			String code = info.status;
			if ("1".equals(code)) {
				arrMonney = info.data;
			}
			if ("2".equals(code)) {
				ToastUtil.toast(mContext, "暂无信息");
				// 弹出列表尚未创建时无需清空
				if (moneyList != null) {
					moneyList.setAdapter(null);
				}
			}
			if ("0".equals(code)) {
				ToastUtil.toast(mContext, "加密串错误");
			}
		} else {
			// 礼券
			Type typeP = new TypeToken<GradInfo>() {
			}.getType();
			GradInfo infoP = gson.fromJson(response, typeP);
			String codeP = infoP.status;
			if ("1".equals(codeP)) {
				arrPresent = infoP.data;
			}
			if ("2".equals(codeP)) {
				ToastUtil.toast(mContext, "暂无信息");
				if (moneyList != null) {
					moneyList.setAdapter(null);
				}
			}
			if ("0".equals(codeP)) {
				ToastUtil.toast(mContext, "加密串错误");
			}
		}

	}

	// 界面解析
	protected void setListData(String response) {
		// 界面数据解析
		if ("1".equals(title)) {
			Type type = new TypeToken<IntegerChangeInfo>() {
			}.getType();
			IntegerChangeInfo info = gson.fromJson(response, type);
			String code = info.status;
			String tis = info.out_txt;
			if ("1".equals(code)) {
				ArrayList<IntegerChangeBean> arr = info.data;
				// Only the first response after a tab switch, or the first that comes at all,
				// builds the adapter. Filter and sort results replace the data in place.
				if (defaultUpLoad || adapter == null) {
					// Detaches the old adapter first. It may be the other tab's adapter class.
					listview.setAdapter(null);
					adapter = new IntegralAdapter(mContext, arr, mQueue, userId);
					listview.setAdapter(adapter);
					defaultUpLoad = false;
				} else {
					adapter.setData(arr);
					adapter.notifyDataSetChanged();
				}
			} else {
				// For any status other than "1", the server's `out_txt` message is toasted and the
				// list is left as it was.
				ToastUtil.toast(mContext, tis);
			}
		} else {
			// 解析
			Type presentType = new TypeToken<PresentInfo>() {
			}.getType();
			PresentInfo presentInfo = gson.fromJson(response, presentType);
			String presentCode = presentInfo.status;
			String tis = presentInfo.out_txt;
			if ("1".equals(presentCode)) {
				ArrayList<PresentBean> presentArr = presentInfo.data;

				// Same rule as the points branch, but with `adapterP`. Once `adapterP` exists,
				// filter results reach it through `setData`.
				if (defaultUpLoad || adapterP == null) {
					listview.setAdapter(null);
					adapterP = new PresentAdapter(mContext, presentArr, mQueue,
							userId);
					listview.setAdapter(adapterP);
					defaultUpLoad = false;
				} else {
					adapterP.setData(presentArr);
					adapterP.notifyDataSetChanged();
				}
			} else {
				ToastUtil.toast(mContext, tis);
			}
		}
	}

	/**
	 * Each call inflates a fresh popup and stores its list in `moneyList`. A later "2" response in
	 * `setBasicData` therefore clears only the newest popup. `flag` "1" shows `arrMonney`; any
	 * other value shows `arrPresent`.
	 */
	private void showMonney(final String flag) {
		// 填充弹出listview
		View popView = getLayoutInflater().inflate(R.layout.show_listview, null);
		moneyList = (ListView) popView.findViewById(R.id.show_listview);
		final PopupWindow pop = new PopupWindow(popView, width / 2,
				LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The popup is focusable and touchable outside, with a non-null background, so tapping
		// outside or pressing back dismisses it.
		pop.showAsDropDown(llMoney);

		if ("1".equals(flag)) {
			listAdapter moneyAdapter = new listAdapter(mContext);
			moneyList.setAdapter(null);
			moneyAdapter.setData(arrMonney);
			moneyList.setAdapter(moneyAdapter);

			// 请求数据
			moneyList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen denomination goes out as `price`, with level and order empty.
					// `defaultUpLoad` false makes `setListData` refill the existing adapter
					// instead of rebuilding it.
					String price = arrMonney.get(position).voucher_price;
					pop.dismiss();
					defaultUpLoad = false;
					getListData(flag, price, "", "");
				}
			});
		} else {
			PresentGradAdapter presentAdapter = new PresentGradAdapter(mContext,
					arrPresent);
			moneyList.setAdapter(presentAdapter);
			moneyList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen grade goes out as `level`, with price and order empty.
					String level = arrPresent.get(position).level;
					pop.dismiss();
					defaultUpLoad = false;
					getListData(flag, "", level, "");
				}
			});
		}

	}

	// 排序
	private void showRange(final String type) {
		View popView = getLayoutInflater().inflate(R.layout.show_listview, null);
		ListView rangeList = (ListView) popView.findViewById(R.id.show_listview);
		// The four sort labels are fixed, in the order that defines the codes sent to the server.
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("最新发布");
		strList.add("人气最高");
		strList.add("价格最低");
		strList.add("价格最高");

		RangeListAdapter rangeAdapter = new RangeListAdapter(mContext, strList);
		rangeList.setAdapter(rangeAdapter);
		final PopupWindow pop = new PopupWindow(popView, width / 2,
				LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pop.showAsDropDown(llRange);

		rangeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop.dismiss();
				defaultUpLoad = false;
				// Sort codes start at 1. For example, "价格最低" at position 2 sends order "3", and
				// "价格最高" sends "4".
				getListData(type, "", "", String.valueOf(position + 1));
			}
		});

	}
}
