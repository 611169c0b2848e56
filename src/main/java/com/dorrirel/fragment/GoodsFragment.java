/*
 * Shows the main product page on the goods details screen. It loads a product's basic data and a
 * detail-page link over Volley and fills the views, and it records the chosen quantity and
 * parameter ids, which it exposes through public getters. onCreateView inflates the layout and
 * reads the user id, then init finds the views, creates the queue and Gson, and sends two
 * requests. The POST response goes through setData, which fills the name, prices, promotion rows,
 * parameter list and recommended gallery. The GET response loads the returned link into the
 * WebView, while the sliding layout's callbacks swap the hint text and switch between the tab bar
 * and the title.
 */
package com.dorrirel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.activity.horizontalsrollview.GalleryHorizontalScrollView;
import com.dorrirel.activity.horizontalsrollview.GalleryHorizontalScrollView.OnClickImageChangeListener;
import com.dorrirel.activity.horizontalsrollview.GalleryHorizontalScrollViewAdapter;
import com.dorrirel.activity.taobao.goodsinfo.SlidingDetailsLayout;
import com.dorrirel.activity.taobao.goodsinfo.SlidingDetailsLayout.PositionChangListener;
import com.dorrirel.adapter.ParameterAdapter;
import com.dorrirel.adapter.ParameterAdapter.GetCid;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.CommentBean;
import com.dorrirel.entity.GoodsBasicBean;
import com.dorrirel.entity.GoodsBasicInfo;
import com.dorrirel.entity.OnsellBean;
import com.dorrirel.entity.SelectBean;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.HandyTabBar;
import com.dorrirel.util.Kanner;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class GoodsFragment extends Fragment implements OnClickListener, GetCid{

	// Both are created in init before any request is queued, because setData parses with gson and
	// every request goes through mQueue.
	private Gson gson;
	private View view;
	private Kanner adView;
	// name, bitmap (the first image URL), goodsID and commonId are copied from the latest
	// basic-data response; buyCount holds the quantity text and stander_para holds the selected
	// parameter ids joined by bars.
	private String name,bitmap,goodsID,commonId,buyCount,stander_para;
	private ArrayList<String> imgs;
	private RequestQueue mQueue;
	private TextView goodsName,goodsTitle,price,oriPrice,sellCount,onsell01,onsell02,tishi,add,reduce,count,titleTv;
	private MlistView listview;
	private LinearLayout sellImg01,sellImg02;
	private WebView webView;
	private SlidingDetailsLayout slidingDetailsLayout;
	// goodsId is the id sent to the server, unlike goodsID, which is the id read back from the
	// response.
	private String goodsId,storeId,userId;
	private HandyTabBar handyTabbar;
	// mCount is parsed again from the count view on every click, so the view text, not this field,
	// holds the current quantity.
	private int mCount;
	// Rebuilt on each parameter pick, in the order of the parameter rows.
	private ArrayList<Integer> selectedCids = new ArrayList<Integer>();
	private String qq,preCount;
	private GalleryHorizontalScrollView mHorizontalScrollView;
	private GalleryHorizontalScrollViewAdapter mAdapter;
	// When this constructor is used, goodsId is non-null, so onCreateView keeps these views
	// instead of looking them up in the activity.
	public GoodsFragment(TextView titleTv, HandyTabBar handyTabbar, String goodsId) {
		this.titleTv=titleTv;
		this.handyTabbar=handyTabbar;
		this.goodsId=goodsId;
	}
	
	// Android uses this constructor when it re-creates the fragment; onCreateView then takes
	// titleTv, handyTabbar and goodsId from the goods page it is attached to.
	public GoodsFragment() {
	}
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBitmap() {
		return bitmap;
	}

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public String getCommonId() {
		return commonId;
	}

	public void setCommonId(String commonId) {
		this.commonId = commonId;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
	
	
	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	public String getStander_para() {
		return stander_para;
	}

	public void setStander_para(String stander_para) {
		this.stander_para = stander_para;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.goods_info_goods_fragment, container, false);
		// userId is an empty string when no userId is saved, and it is still sent as member_id in
		// the basic-data request.
		SharedPreferences sp = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		userId = sp.getString("userId", "");
		// A null goodsId means the no-arg constructor was used.
		if(goodsId==null){
			titleTv=(TextView) getActivity().findViewById(R.id.goods_info_titleTv);
			handyTabbar=(HandyTabBar) getActivity().findViewById(R.id.goods_info_tab_bar);
			goodsId=getActivity().getIntent().getStringExtra("goodsId");
		}
		// init must run after view is inflated, because every view lookup goes through it.
		init();
		return view;
	}
	
	private void init(){
		
		slidingDetailsLayout = (SlidingDetailsLayout) view.findViewById(R.id.slidingDetailsLayout);
		tishi=(TextView) view.findViewById(R.id.tishi);
		webView=(WebView) view.findViewById(R.id.goods_info_webview);
		adView=(Kanner) view.findViewById(R.id.goods_detai_ads);
		goodsName=(TextView) view.findViewById(R.id.goods_detail_goodsName);
		goodsTitle=(TextView) view.findViewById(R.id.goods_detail_goodsTitle);
		price=(TextView) view.findViewById(R.id.goods_detail_goodsPrice);
		oriPrice=(TextView) view.findViewById(R.id.goods_detail_oriPrice);
		sellCount=(TextView) view.findViewById(R.id.goods_detail_sellCount);
		onsell01=(TextView) view.findViewById(R.id.store_actionSell01);
		onsell02=(TextView) view.findViewById(R.id.store_actionSell02);
		//活动图片布局
		sellImg01=(LinearLayout) view.findViewById(R.id.onsell_iv_discount);
		sellImg02=(LinearLayout) view.findViewById(R.id.onsell_iv_free_trans);
		//参数列表
		listview=(MlistView) view.findViewById(R.id.goods_parameter_listview);
		//购买数量
		reduce=(TextView) view.findViewById(R.id.goods_count_reduce);
		count=(TextView) view.findViewById(R.id.goods_count);
		add=(TextView) view.findViewById(R.id.goods_count_add);
		//推荐商品横向滚动条
		mHorizontalScrollView = (GalleryHorizontalScrollView)view.findViewById(R.id.mhsv_gallery_container);
		
		tishi.setText("上拉查看详情");
		// The original price is drawn struck through; setData later fills it with setHint, and the
		// strike-through flag on the paint applies to that hint text too.
		oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		//webview设置
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		
		// The queue and Gson must exist before getBasicData and getWebUrl run, since their
		// callbacks use them.
		mQueue = Volley.newRequestQueue(getActivity());
		gson = new Gson();
		// The quantity starts from the layout's initial count text, so buyCount has a value before
		// any button is pressed.
		preCount = count.getText().toString();
		setBuyCount(preCount);
		getBasicData();
		getWebUrl();
		//设置监听
		reduce.setOnClickListener(this);
		add.setOnClickListener(this);
		slidingDetailsLayout.setPositionChangListener(new PositionChangListener() {
			
			@Override
			public void position(int positon) {
				// Position 0 shows the pull-up hint; any other position shows the pull-down hint.
				if(positon==0) {
					tishi.setText("上拉查看详情");
				}else {
					tishi.setText("下拉返回主页");
				}
			}
			
			@Override
			public void onTop() {
				// At the top edge the tab bar is shown and the title hidden; onBottom reverses
				// both.
				tishi.setText("松开返回主页");
				handyTabbar.setVisibility(View.VISIBLE);
				titleTv.setVisibility(View.GONE);
			}
			
			@Override
			public void onBottom() {
				tishi.setText("松开查看详情");
				handyTabbar.setVisibility(View.GONE);
				titleTv.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void backTop() {
				tishi.setText("下拉返回主页");
				
			}

			@Override
			public void backBottom() {
				tishi.setText("上拉查看详情");
			}
		});
	}
	
	private void getWebUrl(){
		// The goods id is appended to the URL as a goods_id parameter after an ampersand.
		String getWebUrl=UrlConst.getGoodsUrl+"&goods_id="+goodsId;
		@SuppressWarnings("deprecation")
		StringRequest request = new StringRequest(Method.GET, getWebUrl, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("status");
					String tis = obj.getString("out_txt");
					
					// Status "1" loads the returned link; any other status shows out_txt as a
					// toast. JSON errors are only printed, and network errors are ignored.
					if("1".equals(code)) {
						String uri =obj.getString("link");
						webView.loadUrl(uri);
					}else {
						ToastUtil.toast(getActivity(), tis);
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
	//获取商品详情基础数据（如名称、的标题描述配图地址，商品价格、促销打折信息等）
	private void getBasicData() {
		
		// A POST whose form fields come from getParams below.
		StringRequest request = new StringRequest(Method.POST, UrlConst.getGoodsInfo, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					setData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the request body, so goodsId and userId are
				// read at that moment.
				Map<String, String> map = new HashMap<String,String>();
				map.put("goods_id", goodsId);
				map.put("member_id", userId);
				return map;
			}
		};
		
		mQueue.add(request);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_count_reduce:
			String cc = count.getText().toString();
			// For example, text "3" becomes 2. At 1 a toast is shown and the count stays 1, and
			// buyCount is refreshed in both cases.
			mCount=Integer.valueOf(cc);
			if(mCount==1){
				ToastUtil.toast(getActivity(), "购买数量不能少于1");
			}else{
				mCount--;
				count.setText(String.valueOf(mCount));
			}
			preCount = count.getText().toString();
			setBuyCount(preCount);
			break;

		case R.id.goods_count_add:
			
			String c = count.getText().toString();
			mCount=Integer.valueOf(c);
			// No upper limit is applied to the quantity.
			mCount++;
			count.setText(String.valueOf(mCount));
			preCount = count.getText().toString();
			setBuyCount(preCount);
			break;
		}
	}
	
	protected void setData(String response) {
		Type type = new TypeToken<GoodsBasicInfo>() {
		}.getType();
		GoodsBasicInfo info = gson.fromJson(response, type);
		String code = info.status;
		// Statuses "2" and "3" show a toast; only "1" fills the page, and any other status does
		// nothing.
		if("2".equals(code)){
			ToastUtil.toast(getActivity(), "该商品不存在或者已下架");
		}
		if("3".equals(code)){
			ToastUtil.toast(getActivity(), "上载参数缺少");
		}
		if("1".equals(code)){
			GoodsBasicBean goodsInfo = info.goods_info;
			imgs = goodsInfo.goods_image;
			// The first image becomes bitmap; an empty list leaves the earlier value.
			if (imgs.size() > 0) {
				setBitmap(imgs.get(0));
			}
			setGoodsID(goodsInfo.goods_id);
			setCommonId(goodsInfo.goods_commonid);
			String[] arrImg;
			try {
				arrImg = imgs.toArray(new String[imgs.size()]);
				// Failures in the image banner are caught, so the rest of the page still fills.
				adView.setImagesUrl(arrImg);
			} catch (Exception e) {
				e.printStackTrace();
			}

			goodsName.setText(goodsInfo.goods_name);
			setName(goodsInfo.goods_name);
			// goods_jingle is an Object and is cast to String only when present.
			Object discr = goodsInfo.goods_jingle;
			if (discr != null) {
				goodsTitle.setHint((String) discr);
			}
			price.setText("¥" + goodsInfo.goods_price);
			oriPrice.setHint("¥" + goodsInfo.goods_marketprice);
			sellCount.setHint("销量：" + goodsInfo.goods_salenum);

			OnsellBean onsell = info.store_free;
			String discount=onsell.mansong;
			String zero_transFee=onsell.free;
			// A promotion row is hidden when its text is null or empty.
			if(discount!=null&&!(discount.isEmpty())){
				onsell01.setText(discount);
			}else {
				sellImg01.setVisibility(View.GONE);
			}
			if (zero_transFee != null && !(zero_transFee.isEmpty())) {
				onsell02.setText(zero_transFee);
			} else {
				sellImg02.setVisibility(View.GONE);
			}

			setQq(goodsInfo.store_qq);
			setStoreId(goodsInfo.store_id);
			
			try {
				// Errors while building the parameter list are caught, so the gallery below is
				// still set up.
				ArrayList<SelectBean> selects = info.select;
				getParameterData(selects);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// final so the click listener can index the same list given to the adapter.
			final ArrayList<CommentBean> commendList = info.goods_commend_list;
			mAdapter = new GalleryHorizontalScrollViewAdapter(getActivity(), commendList, mQueue);
			mHorizontalScrollView.initData(mAdapter);
			mHorizontalScrollView.setmOnClickImageListener(new OnClickImageChangeListener() {
				
				@Override
				public void onClickImageChangeListener(int position, View view) {
					Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
					// The clicked position indexes commendList, the same list given to the adapter.
					intent.putExtra("goodsId", commendList.get(position).goods_id);
					getActivity().startActivity(intent);
				}
			});
		}
	}
	
	private void getParameterData(ArrayList<SelectBean> selects){
		ParameterAdapter adapter = new ParameterAdapter(getActivity(), selects);
		listview.setAdapter(adapter);
		// Holds one cid per parameter row, starting with the first value of each row as the
		// default.
		final Integer[] selectedPragram = new Integer[selects.size()];

		for(int i=0;i<selects.size();i++){
			selectedPragram[i]=Integer.valueOf(selects.get(i).valueall.get(0).cid);
		}
		
		adapter.setSelectId(new GetCid() {
			
			@Override
			public void getId(String cid, String position) {
				// Arrays.asList writes through to selectedPragram, so each pick persists between
				// callbacks. replaceAll swaps every entry equal to the value at that position; for
				// example [12,7,30] with position "1" and cid "9" becomes [12,9,30].
				List<Integer> list = Arrays.asList(selectedPragram);
				Collections.replaceAll(list, list.get(Integer.valueOf(position)), Integer.valueOf(cid));
				selectedCids.clear();
				Integer[] asArr = list.toArray(new Integer[list.size()]);  
			
				
				for(int j=0;j<asArr.length;j++){
					selectedCids.add(asArr[j]);
				}
				
				StringBuffer sb = new StringBuffer();
				sb.delete(0, selectedPragram.length);
			
				// For example, [12,9,30] builds "12|9|30|", and the substring below drops the last
				// bar to give "12|9|30".
				for (int t = 0; t < selectedCids.size(); t++) {
					sb.append(selectedCids.get(t));
					sb.append("|");
				}
				
				String stander=sb.toString();
				stander = stander.substring(0, stander.length()-1);
				setStander_para(stander);
			}
		});
	}
	
	@Override
	public void getId(String cid, String position) {

	}
	
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole host window: 1 is fully opaque and lower values dim it.
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		 // After super.onDetach, reflection sets the support Fragment's private
		 // mChildFragmentManager field to null; any failure is only printed.
		 try {
	            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	}
	
	public interface GetQQ {
		public void getQQNo(String qqNo);
	}
}
