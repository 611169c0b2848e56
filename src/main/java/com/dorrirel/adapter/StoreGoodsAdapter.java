/*
 * Shows a store's goods in a grid and lets the user add one unit of a product to the cart from
 * each cell. A cart tap reads the saved userId and posts the add-to-cart request through Volley.
 * On status 1 a small image flies from the tapped button toward the cart icon, and when that
 * animation ends the adapter's buy count rises by one and the badge passed in shows it. The
 * context must be an Activity because the animation layer is added to its window's decor view.
 */
package com.dorrirel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.activity.LoginActivity;
import com.dorrirel.addtocart.animation.BadgeView;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.StoreGoodsList;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类选中后，类对应的商品
 */
public class StoreGoodsAdapter extends BaseAdapter {
	private Context mcontext;
	private RequestQueue mQueue;
	private LayoutInflater inflater;
	private ArrayList<StoreGoodsList> list;
	private BitmapUtils bmap;

	/**
	 * buyNumView and shopCart belong to the screen and are only updated here; buyNum is the
	 * starting count that later adds increment.
	 */
	public StoreGoodsAdapter(Context mcontext,
			ArrayList<StoreGoodsList> allList, RequestQueue queue,
			BadgeView buyNumView, ImageView shopCart, Integer buyNum) {
		this.mcontext = mcontext;
		list = allList;
		mQueue = queue;
		this.buyNumView = buyNumView;
		this.shopCart = shopCart;
		this.buyNum = buyNum;
		inflater = LayoutInflater.from(mcontext);
		bmap = new BitmapUtils(mcontext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final StoreGoodsList bean = list.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.class_goods_gv_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.activity_detail_gv_img);
			holder.title = (TextView) convertView.findViewById(R.id.activity_detail_gv_name);
			holder.price = (TextView) convertView.findViewById(R.id.activity_detail_gv_price);
			holder.car = (CircleImageView) convertView.findViewById(R.id.activity_detail_shoppingCar);
			holder.oriPrice = (TextView) convertView.findViewById(R.id.activity_detail_gv_oriprice);
			holder.sellCont = (TextView) convertView.findViewById(R.id.activity_detail_gv_sellCount);
			holder.car.setTag(position);
			holder.img.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.id = bean.goods_id;
		bmap.display(holder.img, bean.goods_image);
		holder.title.setText(bean.goods_name);
		holder.price.setText("¥" + bean.goods_price);
		holder.oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线
		holder.oriPrice.setText("¥" + bean.goods_marketprice);
		holder.sellCont.setText(bean.goods_salenum);
		holder.img.setOnClickListener(new MyImgListner(position));
		// The position is captured at bind time, and the goods id is reread from the list when the
		// cart button is tapped.
		holder.car.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String goodsId = list.get(position).goods_id;
                addToCart(goodsId,v);
			}
		});
		return convertView;
	}

    protected void addToCart(final String goodsId, final View v) {
		// Login state is the userId saved in the user preferences file; an empty string means no
		// one is logged in.
		SharedPreferences mSharedPref = mcontext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	final String userId = mSharedPref.getString("userId","");
    	if(!userId.isEmpty() && userId!=null){
            // One POST per tap with quantity fixed at 1; the response goes to setData with the
            // tapped view, which later gives the animation's start point.
            StringRequest mStringRequest = new StringRequest(Request.Method.POST,UrlConst.addToCart,
    				new Response.Listener<String>() {
    					@Override
    					public void onResponse(String response) {		
    						setData(response,v);
    					}
    				}, new Response.ErrorListener() {
    					// Network errors are dropped without any message to the user.
    					@Override
    					public void onErrorResponse(VolleyError error) {
    					}
    				}) {
    			@Override
    			protected Map<String, String> getParams() throws AuthFailureError {
    				Map<String, String> params = new HashMap<String, String>();
    				params.put("member_id",userId);
    				params.put("quantity","1");
    				params.put("goods_id",goodsId);
    				return params;
    			}
    		};
    		mQueue.add(mStringRequest);
    	}else{
    		// Without a userId the user is told they are not logged in and sent to LoginActivity,
    		// and no request is sent.
    		ToastUtil.toast(mcontext, "您当前还没有登录");
    		Intent i=new Intent(mcontext, LoginActivity.class);
			mcontext.startActivity(i);
    	}
	}

	protected void setData(String response,View v) {
		try {
			// Both status and out_txt must be present; a missing key or bad JSON throws and is
			// only logged by the catch below.
			JSONObject obj = new JSONObject(response);
			String code = obj.getString("status");
			String tis = obj.getString("out_txt");
			// Status 1 starts the fly-to-cart animation from the tapped button's window position;
			// statuses 2 and 3 show out_txt as a toast, and any other status does nothing.
			if ("1".equals(code)) {
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				ball = new ImageView(mcontext);// buyImg
				ball.setImageResource(R.drawable.sign);// 设置buyImg的图片
				setAnim(ball, start_location);// 开始执行动画
			}
			if ("2".equals(code)) {
				ToastUtil.toast(mcontext, tis);
			}
			if ("3".equals(code)) {
				ToastUtil.toast(mcontext, tis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyImgListner implements OnClickListener{
        private int posi;
        public MyImgListner(Integer posi) {
            this.posi=posi;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mcontext, GoodsInfoActivity.class);
            intent.putExtra("goodsId", list.get(posi).goods_id);
            mcontext.startActivity(intent);
        }
    }
	class ViewHolder {
		private String id;
		private ImageView img;
		private TextView title, price, sellCont, oriPrice;
		private CircleImageView car;// 购物车
	}
	
	/** 抛物线 */
	private BadgeView buyNumView;  //购物车控件
	private ImageView shopCart; //购物车图标
	/**
	 * Count shown in the badge; it starts from the constructor's value and grows by one per
	 * finished animation.
	 */
	private int buyNum;
	private ImageView ball;
	/**
	 * The ball is added to a new full-window layer, placed at the start point by margins, then
	 * moved by two translations toward the cart.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		// A new transparent layer is added to the decor view on each call.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		shopCart.getLocationInWindow(end_location);// shopCart是那个购物车
		// 计算位移
		int endX = 0 - start_location[0]+40;// 动画位移的X坐标
		// Offsets are relative to where the ball was placed, e.g. a button at (300, 500) and a
		// cart at y 1200 give endX = 0 − 300 + 40 = −260 and endY = 700, ending at x 40 on the
		// cart's row.
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator, so steady X motion with accelerating Y
		// motion traces a falling curve.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The set's duration applies to both translations, so both finish together after 800 ms.
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的重复
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The count rises when the flight ends, not when the server replies, so the badge
				// updates only after the animation completes.
				buyNum = buyNum + 1;// 在这里更新交易数量
				buyNumView.setText(buyNum + "");
				buyNumView.setBadgePosition(2);
				buyNumView.show();
			}
		});
	}
	// 创建动画层
	private ViewGroup anim_mask_layout;// 动画层
	private ViewGroup createAnimLayout() {
		// Casting the context to Activity throws ClassCastException if the adapter was built with
		// any other context.
		ViewGroup rootView = (ViewGroup) ((Activity) mcontext).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(mcontext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	// 动画小球
	private View addViewToAnimLayout(final ViewGroup parent, final View view,int[] location) {
		// Window coordinates become left and top margins inside the full-window layer, so the ball
		// starts over the tapped button.
		int x = location[0];
		int y = location[1];

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 这里分别是：左边距、上边距
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

}
