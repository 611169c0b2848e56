/*
 * Shows the signed-in user's saved goods or saved stores in one pull-to-refresh list, with two tab
 * headers to switch between them. mFlag chooses which kind the server returns and which parser
 * branch runs, and page holds the last page loaded. A first-page load (on start, on a tab tap or
 * on pull-down) goes through getListData and parseGoodsData, which replace the list and build a
 * new adapter. A pull-up goes through onLoadMore, getRefreshListData and parseRefreshGoodsData,
 * which append to that same list. The user id is read from the "user" shared preferences and sent
 * with every list request.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.GoodsSaveAdapter;
import com.dorrirel.adapter.StoreSaveAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.GoodsSaveInfo;
import com.dorrirel.entity.SaveGoodsBean;
import com.dorrirel.entity.SaveStoreData;
import com.dorrirel.entity.SaveStoreInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的收藏
 * @ClassName: MySaveActivity 
 */
public class MySaveActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener{
	
	private MySaveActivity mContext;
	private  MlistView listview;
	private TextView tvGoods,tvStore;
	private View goodsLine,storeLine;
	/**
	 * Screen width in pixels, read once in onCreate and passed to both adapters.
	 */
	private int width;
	/**
	 * mFlag is also sent as the "type" parameter, and the parsers read it when the response
	 * arrives, not when the request was sent.
	 */
	private String mFlag = "1";//1:商品收藏，2：店铺收藏
	/**
	 * First-page loads set this to 1 and onLoadMore raises it; a failed load-more lowers it back.
	 */
	private int page = 1;
	private RequestQueue 	mQueque;
	private Gson gson;
	/**
	 * Both lists are given to their adapters. First-page loads clear and refill them, and
	 * load-more appends to them.
	 */
	private ArrayList<SaveGoodsBean> list_goods = new ArrayList<SaveGoodsBean>();
	private ArrayList<SaveStoreData> list_store = new ArrayList<SaveStoreData>();
	private String userId;
	private ImageButton back;
	private GoodsSaveAdapter goodsAdapter;
	private StoreSaveAdapter storeAdapter;
	private PullToRefreshLayout refresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before content is added, so it must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_activity_layout);
		
		mContext = this;
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;//屏幕宽度
        
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		// If no user is stored, the default is an empty string, and that empty id is then sent as
		// member_id.
		userId = preferences.getString("userId", "");
        
		init();
	}
	
	
	private void init(){
		back = (ImageButton) findViewById(R.id.mine_save_back);
		tvGoods = (TextView) findViewById(R.id.mine_save_goods);
		tvStore = (TextView) findViewById(R.id.mine_save_store);
		refresh = (PullToRefreshLayout) findViewById(R.id.save_list_refresh);
		listview = (MlistView) findViewById(R.id.mine_save_listview);
		goodsLine = findViewById(R.id.goods);
		storeLine = findViewById(R.id.store);
		
		// The queue and Gson are created before the first load below because getListData and both
		// parsers use them.
		mQueque = Volley.newRequestQueue(mContext);
		gson = new Gson();
		
		// Opens on the goods tab at page 1, which matches the starting value "1" of mFlag.
		getListData("1", "1");
		
		back.setOnClickListener(this);
		tvGoods.setOnClickListener(this);
		tvStore.setOnClickListener(this);
		// The first load is sent before this listener is set, and its response finishes on the
		// refresh layout found in this method.
		refresh.setOnRefreshListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_save_back:
			this.finish();
			break;
			
		case R.id.mine_save_goods:
			//切换底部的下滑线
			tvGoods.setTextSize(18);
			tvStore.setTextSize(14);
			goodsLine.setVisibility(View.VISIBLE);
			storeLine.setVisibility(View.INVISIBLE);
			//切换相应的展示数据
			mFlag="1";
			page = 1;
			// The adapter is removed first so the old tab's rows do not stay on screen while the
			// new tab loads.
			listview.setAdapter(null);
			// mFlag is set before the request, so when the reply comes parseGoodsData takes the
			// branch for the tab just chosen.
			getListData(mFlag, "1");
			break;
			
		case R.id.mine_save_store:
			//切换底部的下滑线
			tvGoods.setTextSize(14);
			tvStore.setTextSize(18);
			goodsLine.setVisibility(View.INVISIBLE);
			storeLine.setVisibility(View.VISIBLE);
			//切换相应的展示数据
			mFlag = "2";
			page = 1;
			listview.setAdapter(null);
			getListData(mFlag, "1");
			break;
		}
	}
	
	
	/** 
	* @Title: getListData 
	* @Description: 根据不同标志获取不同收藏列表
	* @param type
	* @param page
	*/
	private void getListData(final String type, final String page){
		// POSTs member_id, type and page as form fields. A reply goes to parseGoodsData, and a
		// network error ends the pull-down with FAIL. Any exception while parsing is only printed.
		StringRequest request = new   StringRequest(Method.POST, UrlConst.getSaveData, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					parseGoodsData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the body. userId is read at that point,
				// while type and page are the values captured from the call.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("type", type);
				map.put("page",page);
				return map;
			}
		};
		mQueque.add(request);
	}
	
	
	/**
	 * Same request as getListData, but for later pages. A reply goes to parseRefreshGoodsData, and
	 * errors end the pull-up instead of the pull-down.
	 */
	private void getRefreshListData(final String type, final String page){
		StringRequest request = new   StringRequest(Method.POST, UrlConst.getSaveData, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					parseRefreshGoodsData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the increment made in onLoadMore so the next pull-up asks for the same
				// page again. For example, if page 3 fails, page drops back to 2 and the next
				// pull-up sends "3".
				MySaveActivity.this.page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("type", type);
				map.put("page",page);
				return map;
			}
		};
		mQueque.add(request);
	}
	
	
	/** 
	* @Title: parseGoodsData 
	* @Description: 解析商品数据
	* @param response
	*/
	protected void  parseGoodsData(String response){
		// mFlag holds one value at a time, so at most one of the two branches runs.
		if("1".equals(mFlag)){
			Type type = new TypeToken<GoodsSaveInfo>() {}.getType();
			GoodsSaveInfo info = gson.fromJson(response, type);
			String code = info.status;
			String tis = info.out_txt;
			// Status "1" means success. Any other status shows the server's out_txt as a toast and
			// ends the refresh with FAIL.
			if("1".equals(code)){
				ArrayList<SaveGoodsBean> arr = info.data;
				// The earlier rows are cleared so that a pull-down shows page 1 alone, not page 1
				// added after the old pages.
				if(list_goods.size()>0){
					list_goods.clear();
				}
				list_goods.addAll(arr);
				
				// A new adapter is built on each first-page load, and parseRefreshGoodsData later
				// reuses it.
				goodsAdapter = new GoodsSaveAdapter(mContext, list_goods, width, mQueque, userId);
				listview.setAdapter(goodsAdapter);
				// Reset to 1 so the next pull-up asks for page 2.
				page = 1;
				refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
			}else{
				ToastUtil.toast(mContext, tis);
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}
		
		if("2".equals(mFlag)){
			Type type = new TypeToken<SaveStoreInfo>() {}.getType();
			SaveStoreInfo info_store = gson.fromJson(response, type);
			String code02 = info_store.status;
			String tis02 = info_store.out_txt;
			if("1".equals(code02)){
				ArrayList<SaveStoreData> arr02 = info_store.data;
				if(list_store.size()>0){
					list_store.clear();
				}
				list_store.addAll(arr02);
				// Built the same way as the goods adapter, but over list_store.
				storeAdapter = new StoreSaveAdapter(mContext, list_store, width, mQueque, userId);
				listview.setAdapter(storeAdapter);
				page = 1;
				refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
			}else{
				ToastUtil.toast(mContext, tis02);
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}		
	}
	
	
	/**
	 * Handles a load-more reply. On status "1" it appends the rows and redraws; on any other
	 * status it shows out_txt and lowers page by one.
	 */
	protected void  parseRefreshGoodsData(String response){
		if("1".equals(mFlag)){
			Type type = new TypeToken<GoodsSaveInfo>() {}.getType();
			GoodsSaveInfo info = gson.fromJson(response, type);
			String code = info.status;
			String tis = info.out_txt;
			if("1".equals(code)){
				ArrayList<SaveGoodsBean> arr = info.data;
				
				// This appends to the list built by parseGoodsData and uses goodsAdapter from that
				// call; if that load failed, goodsAdapter is built here the same way.
				list_goods.addAll(arr);
				if(goodsAdapter == null){
					goodsAdapter = new GoodsSaveAdapter(mContext, list_goods, width, mQueque, userId);
					listview.setAdapter(goodsAdapter);
				}
				// Redraws the list so the appended rows appear.
				goodsAdapter.notifyDataSetChanged();
				refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}else{
				ToastUtil.toast(mContext, tis);
				// Same rollback as the network-error path in getRefreshListData, so the failed
				// page is asked for again next time.
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		}
		
		if("2".equals(mFlag)){
			Type type = new TypeToken<SaveStoreInfo>() {}.getType();
			SaveStoreInfo info_store = gson.fromJson(response, type);
			String code02 = info_store.status;
			String tis02 = info_store.out_txt;
			if("1".equals(code02)){
				ArrayList<SaveStoreData> arr02 = info_store.data;
				// Same rule as the goods branch: storeAdapter comes from a first-page load of the store
				// tab, or is built here if that load failed.
				list_store.addAll(arr02);
				if(storeAdapter == null){
					storeAdapter = new StoreSaveAdapter(mContext, list_store, width, mQueque, userId);
					listview.setAdapter(storeAdapter);
				}
				storeAdapter.notifyDataSetChanged();
				refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}else{
				ToastUtil.toast(mContext, tis02);
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		}		
	}


	/* (non-Javadoc)
	 * @Title: onRefresh
	 * @Description: 刷新
	 * @param pullToRefreshLayout
	 * @see com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener#onRefresh(com.dorrirel.pulltorefresh.PullToRefreshLayout)
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout passed in, so the later refreshFinish call reaches it.
		refresh = pullToRefreshLayout;
		// A pull-down always reloads page 1 of the current tab.
		getListData(mFlag, "1");
	}


	/* (non-Javadoc)
	 * @Title: onLoadMore
	 * @Description: 加载更多
	 * @param pullToRefreshLayout
	 * @see com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener#onLoadMore(com.dorrirel.pulltorefresh.PullToRefreshLayout)
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh = pullToRefreshLayout;
		// The page number goes up before the request and goes back if the page does not come.
		// For example, after a tab switch page is 1, so the first pull-up sends "2".
		page ++ ;
		getRefreshListData(mFlag, String.valueOf(page));
	}
	
}
