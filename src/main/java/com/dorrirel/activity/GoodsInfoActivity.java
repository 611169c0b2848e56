/*
 * Product page with three tabs in a ViewPager (goods, details, reviews) under a tab bar, plus
 * bottom actions for share, chat, store, save, add to cart and buy. Most actions read the current
 * selection from the goods fragment goodsF: name and image path, QQ number, store id, chosen spec
 * and buy count. When a spec is chosen, getGoodsID first asks the server for the goods id of that
 * spec under commonId, then continues to addToCart or turnAvtivity depending on toCart; isChanged
 * tells turnAvtivity to send that new id. On opening, a footprint is posted for signed-in users,
 * and save, add to cart and buy send anyone with an empty userId to LoginActivity.
 */
package com.dorrirel.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.fragment.GoodsDetailFragment;
import com.dorrirel.fragment.GoodsFragment;
import com.dorrirel.fragment.GoodsFragment.GetQQ;
import com.dorrirel.fragment.GoodsJudgeFragment;
import com.dorrirel.tabmenu.SimpleTabLayout02;
import com.dorrirel.umeng_share.biz.ShareMenuActivity;
import com.dorrirel.util.HandyTabBar;
import com.dorrirel.util.TabBarStyle;
import com.dorrirel.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoodsInfoActivity extends FragmentActivity implements OnClickListener,GetQQ{

	private GoodsInfoActivity mContext;
	private ImageButton back;
	private HandyTabBar tabBar;
	private TextView titleTv;
	private ImageButton share;
	private ViewPager vp;
	private TextView toStore;
	private TextView save;
	private TextView addToCar;
	private TextView buy;
	private TextView chat;

	/**
	 * Tab titles; getCount returns this array's length, so it has to match the three fragments
	 * added to pages.
	 */
	private String[] items = {"商品", "详情", "评价"};
	private ArrayList<Fragment> pages;
	/**
	 * Source of name, image, QQ number, store id, spec and buy count for every bottom action.
	 */
	private GoodsFragment goodsF;
	
	/**
	 * Taken from the launching intent's "goodsId" extra and used for the fragments, saving, the
	 * footprint and buying without a spec.
	 */
	private String goodsId;
	private TabBarStyle mTabBarStyle;
	private String qqStr;
	private RequestQueue mQueue;
	/**
	 * Copied from goodsF just before getGoodsID, which puts it in the lookup URL.
	 */
	private String commonId;
	/**
	 * Set by getGoodsID when the lookup returns status "1".
	 */
	private String newGoodsId;
	private String buy_count;
	/**
	 * Set only on the buy path when a spec is chosen, and not cleared afterwards.
	 */
	private boolean isChanged=false;
	/**
	 * Empty when nothing is stored under "userId" in the "user" preferences; every login check
	 * tests for that.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info_layout);
		
		SharedPreferences sp = getSharedPreferences("user",Context.MODE_PRIVATE);
		userId=sp.getString("userId","");
		
		mContext=this;
		//得到跳转进来的商品id
		goodsId=getIntent().getStringExtra("goodsId");

		// initTabBar attaches tabBar to vp, and both are looked up in init, so init runs first.
		init();
		initTabBar();
		
	}

	private void init() {
		back=(ImageButton)findViewById(R.id.goods_info_back);
		tabBar=(HandyTabBar)findViewById(R.id.goods_info_tab_bar);
		titleTv=(TextView)findViewById(R.id.goods_info_titleTv);
		share=(ImageButton)findViewById(R.id.goods_info_share);
		vp=(ViewPager)findViewById(R.id.goods_info_viewpager);
		toStore=(TextView)findViewById(R.id.goods_info_toStore);
		save=(TextView)findViewById(R.id.goods_info_save);
		addToCar=(TextView)findViewById(R.id.goods_info_addTo_shoppingCar);
		buy=(TextView)findViewById(R.id.goods_info_buy);
		chat=(TextView)findViewById(R.id.goods_info_callService);
		
		//添加各界面的内容
		pages = new ArrayList<Fragment>();
		// Gets the title view, the tab bar and the goods id so it can fill them itself.
		goodsF = new GoodsFragment(titleTv,tabBar,goodsId);
		// A goods tab that the system re-created is the one that shows, so the page reads that one.
		Fragment shown = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.goods_info_viewpager + ":0");
		if (shown != null) {
			goodsF = (GoodsFragment) shown;
		}
		GoodsDetailFragment detailF=new GoodsDetailFragment(goodsId);
		GoodsJudgeFragment judgeF=new GoodsJudgeFragment(goodsId,mContext);
		mQueue = Volley.newRequestQueue(mContext);
		
		pages.add(goodsF);
		pages.add(detailF);
		pages.add(judgeF);

		vp.setAdapter(new MyClassAdapter(getSupportFragmentManager()));
		// The footprint is recorded only for a signed-in user.
		if(userId!=null&&!userId.isEmpty()){
			addFootPrint();
		}
		
		back.setOnClickListener(this);
		toStore.setOnClickListener(this);
		addToCar.setOnClickListener(this);
		buy.setOnClickListener(this);
		chat.setOnClickListener(this);
		save.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.goods_info_back:
			finish();
			break;
		// Sharing passes the product name and image path from goodsF to ShareMenuActivity.
		case R.id.goods_info_share:
			String name = goodsF.getName();
			String path = goodsF.getBitmap();
			Intent intent = new Intent(mContext, ShareMenuActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("path", path);
			startActivity(intent);
			break;
		case R.id.goods_info_callService:
			qqStr = goodsF.getQq();
			// Builds a QQ chat link for the number goodsF reports.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qqStr;
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				ToastUtil.toast(mContext, "没有可以打开客服聊天的应用");
			}
			
			
			break;
		case R.id.goods_info_toStore:
			String storeId = goodsF.getStoreId();
			Intent inte=new Intent(mContext, StoreActivity.class);
			inte.putExtra("storeId", storeId);
			startActivity(inte);
			// The product page is closed after opening the store, so going back skips it.
			finish();
			break;
		case R.id.goods_info_save:
			saveGoods();

			break;
		case R.id.goods_info_addTo_shoppingCar:// 加入购物车
			//有规格时先获取对应规格的商品id
			String spec = goodsF.getStander_para();
			if(spec!=null&&!spec.isEmpty()){
				commonId = goodsF.getCommonId();
				// true sends the looked-up id to addToCart instead of opening payment.
				getGoodsID(spec, true);
			}else{
				addToCart(goodsId);
			}

			break;
		case R.id.goods_info_buy:	
			//判断用户是否登录
			if(userId.isEmpty()){
				ToastUtil.toast(mContext,"您当前还没有登录");
				startActivity(new Intent(mContext,LoginActivity.class));
			}else{
				//有规格时先获取对应规格的商品id
				String stand_para = goodsF.getStander_para();
				if(stand_para!=null&&!stand_para.isEmpty()){
					// Set before the lookup so that the turnAvtivity reached from getGoodsID sends
					// newGoodsId.
					isChanged=true;
					commonId = goodsF.getCommonId();
					getGoodsID(stand_para, false);
				}else{
					turnAvtivity();
				}
			}
			
			
			break;
		}

	}
	private void initTabBar() {
		// White 6-pixel indicator and white bottom line, with no dividers between tabs.
		mTabBarStyle = new TabBarStyle.Builder(mContext)
				.setDrawIndicator(0)
				.setIndicatorColorResource(R.color.white)
				// 不画分割线
				.setDrawDivider(false)
				// 画底部分割线
				.setDrawLine(1).setlineColorResource(R.color.white)
				.setIndicatorHeight(6).build();

		SimpleTabLayout02 stb = new SimpleTabLayout02();
		tabBar.attachToViewPager(vp, stb, mTabBarStyle);
	}

	/**
	 * Serves the fragments held in pages by position, titled from items.
	 */
	class MyClassAdapter extends FragmentPagerAdapter {

		public MyClassAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items[position];
		}

	}

/**
 * Callback from GoodsFragment; the chat action reads goodsF.getQq() rather than anything passed
 * here.
 */
public void getQQNo(String qq) {
		
	}
	
	/**
	 * 保存商品
	 */
	private void saveGoods(){
		if(!userId.isEmpty()&&userId!=null){
			// member_id and goods_id are appended to the URL, so this GET carries them in the
			// query.
			String url=UrlConst.saveGoods+"&member_id="+userId+"&goods_id="+goodsId;
			StringRequest requestSave=new StringRequest(Method.GET, url, new Response.Listener<String>() {

				public void onResponse(String response) {
					try {
						JSONObject obj=new JSONObject(response);
						String tis = obj.getString("out_txt");
						ToastUtil.toast(mContext, tis);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				public void onErrorResponse(VolleyError error) {
				}
			});
			mQueue.add(requestSave);
		}else{
			ToastUtil.toast(mContext,"您当前还没有登录");
			startActivity(new Intent(mContext,LoginActivity.class));
		}
	}
	
	/**
	 * 添加到购物车
	 */
	private void addToCart(final String id){
		// Sends the member id, the buy count read from goodsF at click time, and the given goods
		// id, which is either goodsId or the id found for the chosen spec.
		if(!userId.isEmpty()&&userId!=null){
			final String buyCount = goodsF.getBuyCount();
			StringRequest request= new StringRequest(Method.POST, UrlConst.addToCart, new Listener<String>() {
				
				public void onResponse(String response) {
					try {
						JSONObject obj=new JSONObject(response);
						String tis=obj.getString("out_txt");
						ToastUtil.toast(mContext, tis);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},new Response.ErrorListener() {
										
				public void onErrorResponse(VolleyError error) {
				}
			}){
				protected Map<String, String> getParams()
						throws AuthFailureError {
					
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("member_id",userId);
					map.put("quantity", buyCount);
					//传递商品id
					map.put("goods_id", id);
					
					return map;
				}
				
			};
			mQueue.add(request);
			
		}else{
			ToastUtil.toast(mContext,"您当前还没有登录");
			startActivity(new Intent(mContext,LoginActivity.class));
		}
	}
	
	/**
	 * 获取商品id
	 */
	private void getGoodsID(String stand_para, final boolean toCart){
		// The spec is URL-encoded because it is free text inside a query; a space becomes %20.
		String url = UrlConst.getGoodsId+"&goods_commonid="+commonId+"&spec_id="+Uri.encode(stand_para);
		StringRequest requestC=new StringRequest(Method.GET, url, new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					String code=obj.getString("status");
					String tis = obj.getString("out_txt");
					// Only status "1" continues; otherwise the server's out_txt is shown and
					// neither cart nor payment is reached.
					if("1".equals(code)){
						newGoodsId = obj.getString("goods_id");
						ToastUtil.toast(mContext, "获取的新商品id="+newGoodsId);
						if(toCart){
							addToCart(newGoodsId);
						}else{
							turnAvtivity();
						}
					}else{
						ToastUtil.toast(mContext, tis);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(requestC);
	}
	
	/**
	 * Opens PayActivity with the goods id, the buy count read at this moment, and flag "goods".
	 */
	protected void turnAvtivity(){
		buy_count = goodsF.getBuyCount();
		Intent intent = new Intent(mContext, PayActivity.class);
		if(isChanged){
			//传递新的商品id
			intent.putExtra("goodsId", newGoodsId);
		}else{
			//传递商品id
			intent.putExtra("goodsId", goodsId);
		}
		intent.putExtra("count", buy_count);
		intent.putExtra("flag","goods");
		startActivity(intent);
		
	}
	
	/*
	 * 添加用户足迹接口
	 */
	private void addFootPrint(){
		// POSTs member_id and goods_id; a success is silent and only a status other than "1" shows
		// the server text.
		StringRequest request= new StringRequest(Method.POST, UrlConst.addFootPrint, new Listener<String>() {
			
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					
					String code=obj.getString("status");
					String tis=obj.getString("out_txt");
					if(!"1".equals(code)){
						ToastUtil.toast(mContext, tis);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
									
			public void onErrorResponse(VolleyError error) {
			}
		}){
			protected Map<String, String> getParams()
					throws AuthFailureError {
				
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("member_id",userId);
				map.put("goods_id", goodsId);
				
				return map;
			}
			
		};
		mQueue.add(request);
		
		
	}
	
	
}
