/*
 * Builds the home screen: it inflates the layout, wires the buttons, images and grids to the one
 * click handler below, and fires five Volley requests whose responses fill the slideshow, four ad
 * images, five hot-goods images and two grids. Parsed lists are kept in fields so that later
 * clicks on those images can look up the matching entry by index. A Baidu LocationClient delivers
 * fixes in a callback; each fix is packed into a Message for the handler, which writes the city
 * name to the screen and to the "location" preferences. The stored userId decides whether
 * check-in, lottery and the points mall go ahead or send the user to LoginActivity.
 */
package com.dorrirel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.activity.CityActivity;
import com.dorrirel.activity.ClassfyActivity;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.activity.GoodsListActivity02;
import com.dorrirel.activity.GoodsWebActivity;
import com.dorrirel.activity.IntegralMallActivity;
import com.dorrirel.activity.LoginActivity;
import com.dorrirel.activity.LotteryActivity;
import com.dorrirel.activity.PropertyActivity;
import com.dorrirel.activity.SearchActivity;
import com.dorrirel.activity.ShoppingRushActivity;
import com.dorrirel.adapter.ShouyeGv01Adapter;
import com.dorrirel.adapter.ShouyeGv02Adapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.BaseSupportBean;
import com.dorrirel.entity.BaseSupportInfo;
import com.dorrirel.entity.FruitBean;
import com.dorrirel.entity.FruitInfo;
import com.dorrirel.entity.HotGoodsBean;
import com.dorrirel.entity.HotGoodsInfo;
import com.dorrirel.entity.RecommendBean;
import com.dorrirel.entity.RecommendInfo;
import com.dorrirel.pulltorefresh.MyGridview;
import com.dorrirel.util.SlideShowView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;
import com.dorrirel.zxing.MipcaActivityCapture;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页fragment
 */

@SuppressLint("HandlerLeak")
public class ShouyeFragment extends Fragment implements OnClickListener {
	/**
	 * Its text is set both from each location fix, through saveCityData, and from the city picked
	 * in CityActivity, through onActivityResult.
	 */
	private TextView city;
	private RelativeLayout search;
	private ImageView classfy;
	private ImageView sao;
	private SlideShowView mSlideShowView;
	private ImageView ad01, ad02, ad03, ad04;
	/**
	 * Both lists stay null until their request returns status "1", so the image click cases that
	 * test them do nothing when tapped before then.
	 */
	private ArrayList<RecommendBean> recommends;
	private ArrayList<HotGoodsBean> hotGoods;
	private View view;
	private ArrayList<String> ads; // 轮播图片集合，
	private LocationClient client;
	private static final int GET_CITY_NAME = 10; // 结果标识
	private Gson gson;
	/**
	 * Created in init; every request method and the image loader share this one queue, so none of
	 * them may run before init has set it.
	 */
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private ImageView hotP01, hotP02, hotP03, hotP04, hotP05;
	/**
	 * Holds an empty string when no user is stored; the login gates below treat empty as logged
	 * out.
	 */
	private String userId;

	// 功能button
	private RelativeLayout function01, function02, function03, function04,
			function05, function06, function07, function08;
	// 查看更多
	private TextView moreOffer01, moreOffer02;
	// 基地网格视图
	private MyGridview gv01, gv02;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		view = inflater.inflate(R.layout.shouye_fragment_layout, container,
				false);
		setLocationData(); // 开启定位
		// Read again in onResume, so a login made on another screen is seen when home shows again.
		userId = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("userId", "");
		// init must run after the inflate above, since every findViewById in it reads view. The
		// location handler's saveCityData also uses city; the handler handles messages on the
		// thread that built the fragment, so when that is the main thread, fixes are handled only
		// after this method returns and city is set.
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		userId = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("userId", "");
	}

	// 初始化
	private void init() {
		city = (TextView) view.findViewById(R.id.shouye_city);
		search = (RelativeLayout) view.findViewById(R.id.shouye_btn_search);
		classfy = (ImageView) view.findViewById(R.id.shouye_btn_classfy);
		sao = (ImageView) view.findViewById(R.id.shouye_btn_sao);
		mSlideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);

		ad01 = (ImageView) view.findViewById(R.id.shouye_ad_pic01);
		ad02 = (ImageView) view.findViewById(R.id.souye_ad_pic02);
		ad03 = (ImageView) view.findViewById(R.id.souye_ad_pic03);
		ad04 = (ImageView) view.findViewById(R.id.souye_ad_pic04);

		function01 = (RelativeLayout) view.findViewById(R.id.function01_01);
		function02 = (RelativeLayout) view.findViewById(R.id.function01_02);
		function03 = (RelativeLayout) view.findViewById(R.id.function01_03);
		function04 = (RelativeLayout) view.findViewById(R.id.function01_04);
		function05 = (RelativeLayout) view.findViewById(R.id.function01_05);
		function06 = (RelativeLayout) view.findViewById(R.id.function01_06);
		function07 = (RelativeLayout) view.findViewById(R.id.function01_07);
		function08 = (RelativeLayout) view.findViewById(R.id.function01_08);

		hotP01 = (ImageView) view.findViewById(R.id.shouye_hot_pic01);
		hotP02 = (ImageView) view.findViewById(R.id.shouye_hot_pic02);
		hotP03 = (ImageView) view.findViewById(R.id.shouye_hot_pic03);
		hotP04 = (ImageView) view.findViewById(R.id.shouye_hot_pic04);
		hotP05 = (ImageView) view.findViewById(R.id.shouye_hot_pic05);

		moreOffer01 = (TextView) view.findViewById(R.id.shouye_more_baseOffer);
		moreOffer02 = (TextView) view
				.findViewById(R.id.shouye_more_baseOffer02);

		gv01 = (MyGridview) view.findViewById(R.id.shouye_gv01);
		gv02 = (MyGridview) view.findViewById(R.id.shouye_gv02);

		// These four objects must exist before the get...Data calls below, which queue on mQueue,
		// parse with gson and load pictures through imageLoader.
		ads = new ArrayList<String>();
		mQueue = Volley.newRequestQueue(getActivity());
		gson = new Gson();
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		city.setFocusable(true);
		city.setFocusableInTouchMode(true);
		city.requestFocus(); // 让城市控件获取焦点

		// The five requests go out together and may answer in any order; each response fills only
		// its own views and fields, so their order does not matter.
		getAdData(); // 获取轮播图片数据
		getRecommendData();
		getHotGoodsData();
		getBaseData();
		getFruitData();
		city.setOnClickListener(this);
		sao.setOnClickListener(this);

		ad01.setOnClickListener(this);
		ad02.setOnClickListener(this);
		ad03.setOnClickListener(this);
		ad04.setOnClickListener(this);

		hotP01.setOnClickListener(this);
		hotP02.setOnClickListener(this);
		hotP03.setOnClickListener(this);
		hotP04.setOnClickListener(this);
		hotP05.setOnClickListener(this);

		search.setOnClickListener(this);
		classfy.setOnClickListener(this);

		function01.setOnClickListener(this);
		function02.setOnClickListener(this);
		function03.setOnClickListener(this);
		function04.setOnClickListener(this);
		function05.setOnClickListener(this);
		function06.setOnClickListener(this);
		function07.setOnClickListener(this);
		function08.setOnClickListener(this);

		moreOffer01.setOnClickListener(this);
		moreOffer02.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouye_city: // 选择城市
			Intent intent = new Intent(getActivity(), CityActivity.class);
			// The chosen city comes back in onActivityResult under this request code.
			startActivityForResult(intent, GET_CITY_NAME); // 有返回值的启动Activity用这个方法
			break;
		case R.id.shouye_btn_search: // 搜索
			Intent in01 = new Intent(getActivity(), SearchActivity.class);
			startActivity(in01);
			break;
		case R.id.shouye_btn_classfy: // 分类
			Intent in02 = new Intent(getActivity(), ClassfyActivity.class);
			startActivity(in02);
			break;
		case R.id.shouye_btn_sao: // 二维码扫描
			Intent in = new Intent(getActivity(), MipcaActivityCapture.class);
			startActivity(in);
			break;
		// Opens the same list screen as the "more" link for base offers further down.
		case R.id.function01_01: // 1功能，基地直供
			toBaseOffer("base");
			break;
		case R.id.function01_02: // 2功能，农产品
			startActivity(new Intent(getActivity(), ClassfyActivity.class));
			break;
		case R.id.function01_03: // 3功能，每天签到
			// chechIn does its own login check; this catch only prints an exception raised while
			// building or queueing the request.
			try {
				chechIn();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.function01_04: // 4功能，秒杀特区
			startActivity(new Intent(getActivity(), ShoppingRushActivity.class));
			break;
		case R.id.function01_05: // 5功能，抽奖
			// Lottery and the points mall need a user: an empty userId shows a toast and opens
			// LoginActivity instead.
			if (userId.isEmpty() || userId == null) {
				ToastUtil.toast(getActivity(), "您当前还没有登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LotteryActivity.class));
			}
			break;
		case R.id.function01_06: // 6功能，积分商城
			if (userId.isEmpty() || userId == null) {
				ToastUtil.toast(getActivity(), "您当前还没有登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(),
						IntegralMallActivity.class));
			}
			break;
		case R.id.function01_07: // 物业信息
			startActivity(new Intent(getActivity(), PropertyActivity.class));
			break;
		case R.id.function01_08: // 旅游信息
			// Opens GoodsWebActivity with a fixed web address in its "web" extra.
			Intent intent2 = new Intent(getActivity(), GoodsWebActivity.class);
			intent2.putExtra("web", "http://m.ctrip.com/html5/");
			startActivity(intent2);
			break;
		// Ad image N maps to recommends index N-1, the same index setRecommendData loaded its
		// picture from; the entry's photo_url is what gets passed on as the goods id.
		case R.id.shouye_ad_pic01: // 广告图片点击事件
			if (recommends != null) {
				turnActivity(recommends.get(0).photo_url);
			}
			break;
		case R.id.souye_ad_pic02: // 广告图片点击事件
			if (recommends != null) {
				turnActivity(recommends.get(1).photo_url);
			}
			break;
		case R.id.souye_ad_pic03: // 广告图片点击事件
			if (recommends != null) {
				turnActivity(recommends.get(2).photo_url);
			}
			break;
		case R.id.souye_ad_pic04: // 广告图片点击事件
			if (recommends != null) {
				turnActivity(recommends.get(3).photo_url);
			}
			break;
		// Hot image N maps to hotGoods index N-1, matching the order in setHotGoodsData.
		case R.id.shouye_hot_pic01: // 热销商品点击
			if (hotGoods != null) {
				turnActivity(hotGoods.get(0).photo_url);
			}
			break;
		case R.id.shouye_hot_pic02: // 热销商品点击
			if (hotGoods != null) {
				turnActivity(hotGoods.get(1).photo_url);
			}
			break;
		case R.id.shouye_hot_pic03: // 热销商品点击
			if (hotGoods != null) {
				turnActivity(hotGoods.get(2).photo_url);
			}
			break;
		case R.id.shouye_hot_pic04: // 热销商品点击
			if (hotGoods != null) {
				turnActivity(hotGoods.get(3).photo_url);
			}
			break;
		case R.id.shouye_hot_pic05: // 热销商品点击
			if (hotGoods != null) {
				turnActivity(hotGoods.get(4).photo_url);
			}
			break;
		case R.id.shouye_more_baseOffer: // 更多基地直供
			toBaseOffer("base");
			break;
		case R.id.shouye_more_baseOffer02: // 最新上架农副产品
			toBaseOffer("fruit");
			break;
		default:
			break;
		}
	}

	// 跳转到基地直供或者最新上架农副产品
	private void toBaseOffer(String flag) {
		Intent intent01 = new Intent(getActivity(), GoodsListActivity02.class);
		// "base" adds a display name, an empty gcId and own "1"; "fruit" adds only the flag; any
		// other value starts the list screen with no extras at all.
		if ("base".equals(flag)) {
			intent01.putExtra("flag", "base");
			intent01.putExtra("name", "基地直供");
			intent01.putExtra("gcId", "");
			intent01.putExtra("own", "1");
		} else if ("fruit".equals(flag)) {
			intent01.putExtra("flag", "fruit");
		}
		startActivity(intent01);
	}

	// 签到
	private void chechIn() {
		// The request is sent only when a user is stored; otherwise the user is sent to log in, as
		// in the lottery case.
		if(userId !=null && !userId.isEmpty()){
			StringRequest request = new StringRequest(Method.POST,
					UrlConst.check_in, new Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// The server's out_txt is shown as it comes, whatever the check-in
								// result; a reply without that key throws and is only printed.
								JSONObject jsonObject = new JSONObject(response);
								String tis = jsonObject.getString("out_txt");
								ToastUtil.toast(getActivity(), tis);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						// Network errors are dropped here, so the user sees no message when the
						// request fails.
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// The user id travels as the form field member_id in the POST body.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("member_id", userId);
					return map;
				}
			};
			mQueue.add(request);
		}else{
			ToastUtil.toast(getActivity(), "您当前还没有登录");
			getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
		}
		
	}

	// 获取推荐商品数据
	private void getRecommendData() {
		StringRequest stringRequest = new StringRequest(Method.GET,
				UrlConst.getRecommendPic, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Parsing runs inside the try, so malformed JSON or a data list that
							// is too short is printed instead of crashing the response callback.
							setRecommendData(response);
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

	// 获取热销商品数据
	private void getHotGoodsData() {
		StringRequest request = new StringRequest(Method.GET,
				UrlConst.getHotGoods, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							setHotGoodsData(response);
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

	// 获取第一个网格数据
	private void getBaseData() {
		StringRequest request = new StringRequest(Method.POST,
				UrlConst.getBaseData, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							setBaseData(response);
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
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// is_own is sent as "1", the same own value that toBaseOffer passes for "base".
				map.put("is_own", "1");
				return map;
			}
		};
		mQueue.add(request);
	}

	// 获取第二个网格数据，农副产品
	private void getFruitData() {
		// cate_id is joined with "&", so it is added as one more query parameter to whatever
		// UrlConst.getFruitData holds.
		String url = UrlConst.getFruitData + "&cate_id=1059";
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseData(response);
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

	// 解析第二个网格数据
	protected void parseData(String response) {
		Type type = new TypeToken<FruitInfo>() {
		}.getType();
		FruitInfo info = gson.fromJson(response, type);
		// Only status "1" is handled; any other status leaves the grid as it was and shows no
		// toast.
		String code = info.status;
		if ("1".equals(code)) {
			final ArrayList<FruitBean> fruits = info.data;
			ShouyeGv02Adapter adapter02 = new ShouyeGv02Adapter(getActivity(),
					fruits, imageLoader);
			gv02.setAdapter(adapter02);
			// The listener captures the same fruits list the adapter shows, so position indexes it
			// directly, and that item's goods_id goes to GoodsInfoActivity.
			gv02.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent in = new Intent(getActivity(),
							GoodsInfoActivity.class);
					in.putExtra("goodsId", fruits.get(position).goods_id);
					startActivity(in);
				}
			});
		}
	}

	// 设置获取到的推荐商品数据
	protected void setRecommendData(String response) {
		Type type = new TypeToken<RecommendInfo>() {
		}.getType();
		RecommendInfo info = gson.fromJson(response, type);
		String code = info.status;
		// Each status string matches at most one of these blocks; a status other than "0", "1" or
		// "2" changes nothing.
		if ("0".equals(code)) {
			ToastUtil.toast(getActivity(), "加密串错误");
		}
		if ("2".equals(code)) {
			ToastUtil.toast(getActivity(), "当前广告已禁用");
		}
		// Status "1" fills the four ad images by index 0 to 3, so data must hold at least four
		// entries. The click handlers for ad01 to ad04 read the same indexes once recommends is set.
		if ("1".equals(code)) {
			recommends = info.data;
			// Each listener shows load_ring while its picture loads and faile if loading fails,
			// then the bitmap itself, which the loader keeps in its BitmapCache.
			ImageListener listener00 = ImageLoader.getImageListener(ad01,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(recommends.get(0).photo_path, listener00);
			ImageListener listener01 = ImageLoader.getImageListener(ad02,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(recommends.get(1).photo_path, listener01);
			ImageListener listener02 = ImageLoader.getImageListener(ad03,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(recommends.get(2).photo_path, listener02);
			ImageListener listener03 = ImageLoader.getImageListener(ad04,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(recommends.get(3).photo_path, listener03);
		}
	}

	// 设置热销商品数据
	protected void setHotGoodsData(String response) {
		Type type = new TypeToken<HotGoodsInfo>() {
		}.getType();
		HotGoodsInfo info = gson.fromJson(response, type);
		String code = info.status;
		if ("0".equals(code)) {
			ToastUtil.toast(getActivity(), "加密串错误");
		}
		if ("2".equals(code)) {
			ToastUtil.toast(getActivity(), "当前广告已禁用");
		}
		if ("1".equals(code)) {
			// Status "1" needs at least five entries, one for each hot image; hot image N reads
			// index N-1 here and again in onClick.
			hotGoods = info.data;
			ImageListener listener01 = ImageLoader.getImageListener(hotP01,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(hotGoods.get(0).photo_path, listener01);
			ImageListener listener02 = ImageLoader.getImageListener(hotP02,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(hotGoods.get(1).photo_path, listener02);
			ImageListener listener03 = ImageLoader.getImageListener(hotP03,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(hotGoods.get(2).photo_path, listener03);
			ImageListener listener04 = ImageLoader.getImageListener(hotP04,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(hotGoods.get(3).photo_path, listener04);
			ImageListener listener05 = ImageLoader.getImageListener(hotP05,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(hotGoods.get(4).photo_path, listener05);
		}
	}

	// 设置第一个网格数据
	protected void setBaseData(String response) {
		Type type = new TypeToken<BaseSupportInfo>() {
		}.getType();
		BaseSupportInfo info = gson.fromJson(response, type);
		String code = info.status;
		// out_txt is read before the status checks so that statuses "0", "2" and "3" can each show
		// the server's own message.
		String tis = info.out_txt;
		if ("1".equals(code)) {
			final ArrayList<BaseSupportBean> beans = info.data;
			ShouyeGv01Adapter adapter01 = new ShouyeGv01Adapter(getActivity(),
					beans, imageLoader);
			gv01.setAdapter(adapter01);
		}
		if ("0".equals(code)) {
			ToastUtil.toast(getActivity(), tis);
		}
		if ("2".equals(code)) {
			ToastUtil.toast(getActivity(), tis);
		}
		if ("3".equals(code)) {
			ToastUtil.toast(getActivity(), tis);
		}
	}

	// 广告位跳转
	private void turnActivity(String goodsId) {
		try {
			// The value checked here is the bean's photo_url as passed from onClick; null or empty
			// shows a toast and opens no screen.
			if (goodsId == null || goodsId.isEmpty()) {
				ToastUtil.toast(getActivity(), "该图片仅供参考");
			} else {
				Intent in = new Intent(getActivity(), GoodsInfoActivity.class);
				in.putExtra("goodsId", goodsId);
				startActivity(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取轮播图片信息
	private void getAdData() {
		StringRequest request = new StringRequest(Method.GET,
				UrlConst.shouyeAd, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.getString("status");
							// Only status "1" updates the slideshow; each data entry adds its
							// photo_path, in array order.
							if ("1".equals(code)) {
								JSONArray arr = obj.getJSONArray("data");
								// ads is created fresh in init, so it holds only this response's
								// entries; an empty array hands the slideshow an empty list.
								for (int i = 0; i < arr.length(); i++) {
									ads.add(arr.getJSONObject(i).getString(
											"photo_path"));
								}
								mSlideShowView.setImageUris(ads);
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
		mQueue.add(request);
	}

	// 设置城市数据
	protected void saveCityData(HashMap<String, Object> map) {
		// The values come from the map built in setLocation, where lng and lat are already
		// strings, so these casts hold.
		String cityName = (String) map.get("name");
		String lng = (String) map.get("lng"); // 获取经纬度
		String lat = (String) map.get("lat");
		city.setText(cityName);
		SharedPreferences sp = getActivity().getSharedPreferences("location",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("name", cityName);
		editor.putString("lng", lng);
		editor.putString("lat", lat);
		// commit writes synchronously, so all three values are stored together by the time the
		// call returns.
		editor.commit();
	}

	/**
	 * Built with the fragment, so it handles messages on that thread's looper; the location
	 * callback goes through it so that saveCityData touches views on this thread and not on the
	 * location thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 102 is the what value setLocation gives to each location fix.
			case 102:
				try {
					// The unchecked cast matches the HashMap that setLocation puts under "locat";
					// a bad payload is printed and the message dropped.
					HashMap<String, Object> map = (HashMap<String, Object>) msg
							.getData().getSerializable("locat");
					saveCityData(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	// 选择城市后返回
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is matched; if CityActivity returns no data, getStringExtra on
		// null throws and the catch leaves the city text unchanged. A later location fix passed
		// through saveCityData replaces this text.
		switch (requestCode) {
		case GET_CITY_NAME:
			try {
				String cityN = data.getStringExtra("city");
				city.setText(cityN);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void setLocationData() {
		// The application context is passed, so the client does not hold on to this fragment's
		// activity.
		client = new LocationClient(getActivity().getApplicationContext());
		initLocation(); // 初始化位置设置
		// initLocation has already started the client on the calling thread; only the listener
		// registration in setLocation runs on this new thread.
		new Thread() {
			public void run() {
				try {
					setLocation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	// 定位参数设置
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 高精度返回包含GPS位置信息
		option.setCoorType("bd09ll");// 百度坐标系
		option.setScanSpan(5000);// 定位间隔5000毫秒
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		// From here the client produces a fix every 5000 ms; once the listener is registered, each
		// non-null fix ends up as a 102 message.
		client.start();
	}

	// 监听位置
	private void setLocation() {
		Log.i("info", "定位监听");
		BDLocationListener mylistener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is skipped, so no message is sent for it.
				if (location != null) {
					// The built MyLocationData is not used any further; only the plain coordinates
					// and the city name go on.
					@SuppressWarnings("unused")
					MyLocationData data = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.direction(10)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					// The coordinates go as strings, so the map sent through the Bundle holds
					// String values only, matching the casts in saveCityData.
					String lng = String.valueOf(location.getLongitude());
					Log.i("info", "经度=" + lng);
					String lat = String.valueOf(location.getLatitude());
					Log.i("info", "wei度=" + lat);
					String name = location.getCity(); // 获取城市名称
					Log.i("info", "城市名称=" + name);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("lng", lng);
					map.put("lat", lat);
					// Data leaves the location callback only through this message; the handler
					// does the view and preferences work.
					Message msg = new Message();
					msg.what = 102;
					Bundle bund = new Bundle();
					bund.putSerializable("locat", map);
					msg.setData(bund);
					handler.sendMessage(msg); // 发送消息
				}
			}
		};
		client.registerLocationListener(mylistener);
	}

	@Override
	public void onStop() {
		// Stops the periodic fixes started in initLocation; the shown code starts the client only
		// from onCreateView.
		client.stop();// 关闭定位
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child-fragment-manager field by reflection
			// after detach; the field name must exist in the linked support library, otherwise the
			// exception is printed and detach carries on.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
