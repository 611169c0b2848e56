/*
 * Shows one promotion: its name from the intent as the title, plus a banner image and a grid of
 * its goods fetched from the server, with a badge on the cart icon. init sends the detail request
 * and, when a user id is stored, a cart-count request, both on one Volley queue whose answers
 * arrive asynchronously. The count response updates the badge and mcount. parseData then hands the
 * grid adapter whatever count mcount holds at that moment, together with the cart icon and badge.
 * Clicks close the screen, open the share menu with the banner path, or open the main screen on
 * its cart tab.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.MainActivity;
import com.dorrirel.R;
import com.dorrirel.adapter.ActivityDetailAdapter;
import com.dorrirel.adapter.ActivityDetailGvAdapter.GetCount;
import com.dorrirel.addtocart.animation.BadgeView;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.ActivityGoodsBean;
import com.dorrirel.entity.ActivityGoodsInfo;
import com.dorrirel.umeng_share.biz.ShareMenuActivity;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityDetail extends Activity implements OnClickListener,GetCount
{
	private ActivityDetail mContext;
	private GridView gv;
	private ImageButton back;
	private TextView title;
	
	private ImageButton share;
	private ImageView ad;
	private String aId;
	private String name;
	/**
	 * Banner URL from the last successful detail response; it stays null until then, so sharing
	 * earlier passes a null path.
	 */
	private String path;
	private String userId;
	
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private ActivityDetailAdapter adapter;
	private Gson gson;
	
	private ImageView shopCart;
	private BadgeView buyNumView;
	/**
	 * Cart count as text. It starts at "0", so the adapter gets 0 if the detail response is parsed
	 * before the count arrives.
	 */
	private String mcount="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_layout);
		mContext = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		// aId goes into the detail URL, and name goes into the title and the share menu; both come
		// from the launching intent.
		aId = getIntent().getStringExtra("aId");
		name = getIntent().getStringExtra("name");
	
		init();
	}

	private void init()
	{
		back = (ImageButton) findViewById(R.id.activity_detail_back);
		title = (TextView) findViewById(R.id.activity_detail_title);
	
		share = (ImageButton) findViewById(R.id.activity_detail_share);
		ad = (ImageView) findViewById(R.id.activity_detail_ad);
		gv = (GridView) findViewById(R.id.activity_detail_gv);
		shopCart = (ImageView) findViewById(R.id.goods_list_cart);
		
		buyNumView = new BadgeView(mContext, shopCart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(14);
		
		// One queue serves both requests and the image loader, which is backed by a BitmapCache.
		mQueue = Volley.newRequestQueue(mContext);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		gson = new Gson();
		
		title.setText(name);
		
		setGv();
		if (!userId.isEmpty() && userId !=null) {
			getCartCount();		//查询购物车中有多少商品
		}
	
		back.setOnClickListener(this);
		shopCart.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_detail_back:
			mContext.finish();
			break;
		case R.id.activity_detail_share:
			 // The share menu receives the title and banner path, and this screen finishes, so it
			 // is no longer on the back stack after sharing.
			 try {
				 Intent inte = new Intent(mContext,ShareMenuActivity.class);
						inte.putExtra("name", name);
						inte.putExtra("path", path);
						startActivity(inte);
						finish();
			      } catch (Exception e) {
			       e.printStackTrace();
			     }
			 break;
		case R.id.ll_count:
			   Intent intent = new Intent(mContext, MainActivity.class);
			   intent.putExtra("flag", "buy");
			   startActivity(intent);
			   break;
		// The "buy" flag makes MainActivity open its cart tab first.
		case R.id.goods_list_cart:
			  Intent in = new Intent(mContext, MainActivity.class);
			  in.putExtra("flag","buy");
			  startActivity(in);
			  finish();
			  break;
		}
	}
	//读取购物车数量
		private void getCartCount() {
			StringRequest stringRequest = new StringRequest(Method.POST, UrlConst.getCartCount, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						// Only status "1" updates the badge; the count text is shown as-is at
						// badge position 2 and kept in mcount. Parse errors and network errors are
						// dropped without notice.
						String code = obj.getString("status");
						if ("1".equals(code)) {
							String count = obj.getString("data");
							mcount=count;
							buyNumView.setText(count);
							buyNumView.setBadgePosition(2);
							buyNumView.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			}){
				@Override
				protected	Map<String, String>	getParams()	throws	AuthFailureError	{
					HashMap<String,	String>	map	=	new	HashMap<String,	String>();
					map.put("member_id", userId);
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	private void setGv()
	{
		// The activity id is appended with "&" as a query parameter; for example, aId "12" ends
		// the URL with "&activity_id=12".
		String url = UrlConst.getActivityDetailData + "&activity_id=" + aId;
		
		StringRequest stringRequest = new StringRequest(Method.GET, url, new Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				parseData(response);
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error)
			{
				
			}
			
		});
		mQueue.add(stringRequest);
	}

	protected void parseData(String response)
	{
		
		// The whole body is read into ActivityGoodsInfo. Status "1" means success; otherwise the
		// server's out_tx text is shown as a toast.
		Type type = new TypeToken<ActivityGoodsInfo>(){}.getType();
		ActivityGoodsInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_tx;
		if ("1".equals(code)) {
			path = info.banner;
		    ImageListener listener = ImageLoader.getImageListener(ad, R.drawable.load_ring, R.drawable.faile);
		    imageLoader.get(path, listener);
		    
		    ArrayList<ActivityGoodsBean> arr = info.data;
		    // mcount must hold digits here, since Integer.valueOf parses it. The adapter also
		    // receives the cart icon and badge.
		    adapter = new ActivityDetailAdapter(mContext, arr, mQueue,shopCart, buyNumView,Integer.valueOf(mcount));
		    gv.setAdapter(adapter);
		} else {
			ToastUtil.toast(mContext, tis);
		}
		
		
	}

	@Override
	public void setCount(int c) {
		
	}

}
