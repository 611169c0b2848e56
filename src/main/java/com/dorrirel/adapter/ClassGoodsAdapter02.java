/*
 * Feeds a goods grid whose cells show name, price, struck-through market price, sales count and an
 * image fetched through a Volley ImageLoader backed by a BitmapCache. Tapping the image opens
 * GoodsInfoActivity for that goods id. Tapping the cart icon posts an add-to-cart request for one
 * unit, but only when a user id is stored. On a success status, setData flies a small ball image
 * from the tapped icon toward the cart view over a transparent layer added to the window, and when
 * the animation ends the adapter's own buyNum counter goes up and is shown on the badge.
 */
package com.dorrirel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.activity.LoginActivity;
import com.dorrirel.addtocart.animation.BadgeView;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.ClassGoodsBean;
import com.dorrirel.pulltorefresh.MyGridview;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClassGoodsAdapter02 extends BaseAdapter {
	private Context context;
	private ArrayList<ClassGoodsBean> list;
	private RequestQueue mQueue;
	/**
	 * shopCart is the animation's target; ball holds the most recent flying image and is replaced
	 * on each success.
	 */
	private ImageView shopCart,ball;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private BadgeView buyNumView;
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * Count shown on the badge; it starts at the value the caller passes and grows by one for each
	 * completed animation.
	 */
	private int buyNum;
	public ClassGoodsAdapter02(Context context,
			ArrayList<ClassGoodsBean> list, RequestQueue queue, MyGridview gridview,ImageView img,BadgeView buyNumView,int buyNum) {
		this.context = context;
		this.list = list;
		mQueue=queue;
		shopCart=img;
		this.buyNumView=buyNumView;
		this.buyNum=buyNum;
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		viewHolder holder = null;
		final ClassGoodsBean bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_goods_gv_item, parent, false);
			holder = new viewHolder();
			holder.img=(ImageView)convertView.findViewById(R.id.activity_detail_gv_img);
			holder.title=(TextView)convertView.findViewById(R.id.activity_detail_gv_name);
			holder.price=(TextView)convertView.findViewById(R.id.activity_detail_gv_price);
			holder.car=(CircleImageView)convertView.findViewById(R.id.activity_detail_shoppingCar);
			holder.oriPrice=(TextView)convertView.findViewById(R.id.activity_detail_gv_oriprice);
			holder.sellCont=(TextView)convertView.findViewById(R.id.activity_detail_gv_sellCount);
			// These tags hold the position from inflation only; the click listeners set below
			// capture the current position on every bind instead.
			holder.car.setTag(position);
			holder.img.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.id=bean.goods_id;
			holder.title.setText(bean.goods_name);
			holder.price.setText("¥"+bean.goods_price);
			
			// Draws the market price with a line through it.
			holder.oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oriPrice.setText("¥"+bean.goods_marketprice);
			holder.sellCont.setText(bean.goods_salenum);
			String uri=bean.goods_image;
			if(uri!=null){
				// Volley shows load_ring while the request runs and faile if it fails; with a null
				// image URL no request is made.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.load_ring,R.drawable.faile);
				imageLoader.get(uri,listener);
			}
			holder.img.setOnClickListener(new MyImgListner(position));
			holder.car.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resolved at click time from the position captured for this bind.
					String goodsId=list.get(position).goods_id;
					addToCart(goodsId,v);

				}
			});
		return convertView;
	}


	protected void addToCart(final String goodsId,final View v) {
		// The user id comes from the 'user' preferences with an empty default, so an absent key
		// reads as empty and counts as not logged in.
		SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		final String userId = prefs.getString("userId", "");
		if(!userId.isEmpty()&&userId!=null){
		StringRequest rq=new StringRequest(Request.Method.POST,UrlConst.addToCart,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				setData(response,v);
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}){
			// Volley sends these as form fields of the POST body; each tap always asks for a
			// quantity of 1.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("quantity","1");
				map.put("goods_id",goodsId);
				return map;
			};
		};
		mQueue.add(rq);
		}
		else{
			ToastUtil.toast(context, "您当前还没有登录");
			context.startActivity(new Intent(context,LoginActivity.class));
		}
	}

	protected void setData(String response, View v) {
		try {
			JSONObject obj=new JSONObject(response);
			String code=obj.getString("status");
			String tis=obj.getString("out_txt");
			// Only status '1' animates and updates the badge; '2' and '3' show the server's
			// out_txt. Any other status, or a reply missing status or out_txt, shows nothing.
			if("1".equals(code)){
		        // The tapped cart icon's window coordinates become the ball's starting margins on
		        // the overlay.
		        int[] startLocation = new int[2];
		        v.getLocationInWindow(startLocation);//获取购买按钮的在屏幕的X、Y坐标（动画开始的坐标）
		        ball = new ImageView(context);// 动画的图片，一个小球
		        ball.setImageResource(R.drawable.sign);// 设置小球的图片
		        setAnim(ball, startLocation);// 开始执行动画
			}
			if("2".equals(code)){
				ToastUtil.toast(context, tis);
			}
			if("3".equals(code)){
				ToastUtil.toast(context, tis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	
	
	 /**
     * @Description: 设置购物车的半场动画
     * @param v 动画执行的视图
     * @param startLocation 动画开始的位置
     */
    private void setAnim(final View v, int[] startLocation) {
        // Each call builds a fresh overlay, attaches it to the window's decor view, and places the
        // ball on it at the start point.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v,
                startLocation);
        int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
        shopCart.getLocationInWindow(endLocation);// shopCart是那个购物车
        // 计算位移
        int endX = 0 - startLocation[0] + 40;// 动画位移的X坐标
        int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标（购物车的Y位置和当前图标的Y位置）
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        // Passing false lets each child keep its own interpolator, so X moves linearly while Y
        // accelerates, which curves the path over the shared 800 ms.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(800);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始，
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            // 动画的结束，
            @Override
            public void onAnimationEnd(Animation animation) {
                // The ball is hidden and the count bumped only at the end, so the badge changes as
                // the ball reaches the cart.
                v.setVisibility(View.GONE);
				buyNum=buyNum+1;
				buyNumView.setText(buyNum+"");
				buyNumView.setBadgePosition(2);     
				buyNumView.show();    
            }

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
        });
    }

    /**
     * @Description: 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Precondition: the context given to the constructor must be an Activity, or this cast
        // throws ClassCastException.
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        		// 就这个窗口的顶层布局
        LinearLayout animLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);// id为很大的一个数，不让在动画层创建的图层Id与之冲突
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * @Description: 将小球添加到动画层
     * @param parent 父布局
     * @param view 需要添加的布局
     * @param location 这个视图在父布局中的位置坐标
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location) {
        // Because the overlay fills the decor view, margins equal to the window coordinates put
        // the ball over the tapped icon.
        int x = location[0];
        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }
    

	class MyImgListner implements View.OnClickListener {
		private int posi;
		/**
		 * Captures the position at bind time; the goods id is read from the list only when the
		 * image is tapped.
		 */
		public MyImgListner(Integer position) {
			posi=position;
		}

		@Override
		public void onClick(View v) {
			Intent nit = new Intent(context, GoodsInfoActivity.class);
			ClassGoodsBean bean = list.get(posi);
			nit.putExtra("goodsId", bean.goods_id);
			context.startActivity(nit);
		}
	}
	class viewHolder{
		ImageView img;
		TextView title;
		TextView price;
		CircleImageView car;
		TextView sellCont;
		TextView oriPrice;
		String id;
	}
}
