/*
 * Builds the account tab for a logged-in member: it reads userId and the store flag from the
 * "user" shared preferences, and only when userId is present wires the views and asks the server
 * for the member's base info. The POST response fills the name, grade, balance, service phone and
 * avatar, and caches name, avatar, mobile and points in fields that the click handler later passes
 * to other screens as extras. Until that response arrives those fields are null. onResume repeats
 * the set-up once after a login, using img as the marker that init has not yet run.
 */
package com.dorrirel.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.activity.BundleTellActivity;
import com.dorrirel.activity.ChargeOnLineActivity;
import com.dorrirel.activity.CouponActivity;
import com.dorrirel.activity.FootActivity;
import com.dorrirel.activity.IntegralMallActivity;
import com.dorrirel.activity.LoginActivity;
import com.dorrirel.activity.MyOrderActivity;
import com.dorrirel.activity.MySaveActivity;
import com.dorrirel.activity.PropertyActivity;
import com.dorrirel.activity.ReceiverAddrActivity;
import com.dorrirel.activity.SettingActivity;
import com.dorrirel.activity.StoreInfoActivity;
import com.dorrirel.activity.SubmitMsgActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【我的】项
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	private View view;
	private CircleImageView img;
	private TextView nickName,addr,footPrint,bundleTell,storeInfo,submitMsg;
	private TextView property,myCoupon,mySave,myScan,tvGrade;//用户资产情况，我的优惠券，我的收藏，足迹，等级
	private TextView jifen,youhuiquan,integral;//积分，优惠券，积分商城
	private ImageView setting;
	private RequestQueue mQueue;//网络请求队列
	/**
	 * isStore holds the "id" preference, and only "1" reveals the store section; str_name and
	 * str_logo stay null until setBaseData runs.
	 */
	private String str_name,str_logo,userId,isStore;
	private LinearLayout ll_store;
	//待显示的数字显示
	private TextView toOrder,unsend,unpay,ungot,unjudge,change,charge,rest,check_property;
	
	/**
	 * Member mobile from the base-info response, passed as "tell" to the settings and
	 * phone-binding screens.
	 */
	private String phone;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine_fragment_layout, container, false);
		// An empty userId in the "user" preferences means not logged in: the login screen opens
		// and init waits until the tab resumes with a member logged in (onResume).
		SharedPreferences sp=getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		userId=sp.getString("userId", "");
		// Takes the login branch when userId is empty, which includes the default "" returned for
		// a missing key.
		if(userId.isEmpty()||userId==null){
			ToastUtil.toast(getActivity(), "您当前还没有登录");
			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
		}else{
			// Both values must be set before init, which reads isStore and sends userId.
			isStore=sp.getString("id", "");
			init();//初始化各个控件
		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp=getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		// img is assigned only in init, so a null img together with a stored userId means the
		// views were never initialized; once init has run, later resumes skip this block.
		if(img==null&&!sp.getString("userId", "").isEmpty()){
			userId=sp.getString("userId", "");
			isStore=sp.getString("id", "");
			init();
		}
	}
	private void init() {
		img=(CircleImageView) view.findViewById(R.id.mine_user_img);
		nickName=(TextView) view.findViewById(R.id.mine_nickname);
		property=(TextView) view.findViewById(R.id.mine_user_property);
		tvGrade=(TextView) view.findViewById(R.id.mine_user_grade);
		setting=(ImageView)view.findViewById(R.id.shouye_btn_set);
		myCoupon=(TextView) view.findViewById(R.id.mine_myCoupon);
		mySave=(TextView) view.findViewById(R.id.mine_mySave);
		myScan=(TextView) view.findViewById(R.id.mine_myScan);
		toOrder=(TextView) view.findViewById(R.id.mine_all_order);
		unsend=(TextView) view.findViewById(R.id.mine_tv_unsend);//待发货
		unpay=(TextView) view.findViewById(R.id.mine_tv_unpay);//待付款
		ungot=(TextView) view.findViewById(R.id.mine_tv_unreceive);//待收货
		unjudge=(TextView) view.findViewById(R.id.mine_tv_unjudge);//待评价
		change=(TextView) view.findViewById(R.id.mine_tv_return);//退换
		charge=(TextView) view.findViewById(R.id.mine_charge);//充值去
		rest=(TextView) view.findViewById(R.id.mine_yuE);//余额
		jifen=(TextView) view.findViewById(R.id.mine_jifen);//积分
		youhuiquan=(TextView) view.findViewById(R.id.mine_youhuiquan);//优惠券
		check_property=(TextView) view.findViewById(R.id.mine_all_property);//查看资产情况
		integral=(TextView) view.findViewById(R.id.mine_integral_mall);//积分商城
		addr=(TextView) view.findViewById(R.id.mine_receiver_addr);//收货地址
		footPrint=(TextView) view.findViewById(R.id.mine_receiver_footPrint);//足迹
		bundleTell=(TextView) view.findViewById(R.id.mine_receiver_bundleTell);//绑定手机号
		storeInfo=(TextView) view.findViewById(R.id.mine_receiver_storeInfo);//我的店铺
		submitMsg=(TextView) view.findViewById(R.id.mine_receiver_submitMsg);//意见反馈
		callService=(TextView) view.findViewById(R.id.contact_tell);//联系客服电话
		ll_store=(LinearLayout) view.findViewById(R.id.mine_ll_storeInfo);
		// One queue serves every view this fragment builds.
		if(mQueue==null){
			mQueue=Volley.newRequestQueue(getActivity());//实例化队列对象
		}
		//判断是否是店铺，如果是显示，不是隐藏
		if("1".equals(isStore)){
			// Only ever shows the section; any other value keeps the layout's own visibility.
			ll_store.setVisibility(View.VISIBLE);
		}
		// The request is sent before the listeners are set, and its response arrives later on the
		// main thread, so the fields it fills are still null for clicks made first.
		getUerBaseData();
		//添加点击事件
		myCoupon.setOnClickListener(this);
		mySave.setOnClickListener(this);
		myScan.setOnClickListener(this);
		toOrder.setOnClickListener(this);
		unsend.setOnClickListener(this);
		unpay.setOnClickListener(this);
		ungot.setOnClickListener(this);
		unjudge.setOnClickListener(this);
		change.setOnClickListener(this);
		rest.setOnClickListener(this);
		jifen.setOnClickListener(this);
		youhuiquan.setOnClickListener(this);
		charge.setOnClickListener(this);
		setting.setOnClickListener(this);
		check_property.setOnClickListener(this);
		integral.setOnClickListener(this);
		addr.setOnClickListener(this);
		footPrint.setOnClickListener(this);
		bundleTell.setOnClickListener(this);
		storeInfo.setOnClickListener(this);
		submitMsg.setOnClickListener(this);
		callService.setOnClickListener(this);
	}
	
	/**
	 * 获取用户基本信息
	 */
	private void getUerBaseData() {
		//调用接口，发送请求
		StringRequest request=new StringRequest(Method.POST,UrlConst.getUserBaseInfo, new Response.Listener<String>() {
			
			// Status "1" binds the data object; "2" and "3" show fixed messages; a body that is
			// not JSON or lacks status is only logged.
			@Override
			public void onResponse(String response) {
				//处理返回结果
				try {
					JSONObject obj=new JSONObject(response);
					String code=obj.getString("status");
					if("1".equals(code)){
						 // A missing key inside data stops setBaseData midway; views set before
						 // that key keep their new text.
						 try {
							 JSONObject bean=obj.getJSONObject("data");
							 setBaseData(bean);
						 } catch (Exception e) {
							e.printStackTrace();
						 }
					}
					if("2".equals(code)){
						ToastUtil.toast(getActivity(), "上传参数缺少");
					}
					if("3".equals(code)){
						ToastUtil.toast(getActivity(), "无此用户");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener() {
			// Network failures are ignored: no message is shown and the views keep their layout
			// defaults.
			@Override
			public void onErrorResponse(VolleyError error) {				
			}
		}){
			//设置参数并返回
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as a form body; member_id is the userId read from preferences.
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("member_id", userId);
				return map;
			}
		};
		//加入到请求队列
		mQueue.add(request);
	}
	@Override
	public void onClick(View v) {
		// Order shortcuts open MyOrderActivity with flag "1" to "5" for the five status entries,
		// while the all-orders entry passes no flag. Balance, points and the asset link all open
		// PropertyActivity.
		switch (v.getId()) {
		case R.id.shouye_btn_set://设置
			// Hands the cached name, avatar URL and mobile to the settings screen.
			Intent intent0 = new Intent(getActivity(), SettingActivity.class);
			intent0.putExtra("name", str_name);
			intent0.putExtra("img", str_logo);
			intent0.putExtra("tell", phone);
			startActivity(intent0);
			break;
		case R.id.mine_myCoupon://我的优惠券
			startActivity(new Intent(getActivity(),CouponActivity.class));
			break;
		case R.id.mine_mySave://我的收藏
			startActivity(new Intent(getActivity(),MySaveActivity.class));
			break;
		case R.id.mine_myScan://足迹
			startActivity(new Intent(getActivity(),FootActivity.class));
			break;
		//订单
		case R.id.mine_all_order://全部
			Intent in=new Intent(getActivity(),MyOrderActivity.class);
			startActivity(in);
			break;
		case R.id.mine_tv_unsend://待发货
			Intent intent2=new Intent(getActivity(), MyOrderActivity.class);
			intent2.putExtra("flag", "2");
			startActivity(intent2);
			break;
		case R.id.mine_tv_unpay://待付款
			Intent intent1=new Intent(getActivity(), MyOrderActivity.class);
			intent1.putExtra("flag", "1");
			startActivity(intent1);
			
			break;
		case R.id.mine_tv_unreceive://待收货
			Intent intent3=new Intent(getActivity(), MyOrderActivity.class);
			intent3.putExtra("flag", "3");
			startActivity(intent3);

			break;
		case R.id.mine_tv_unjudge://待评价
			Intent intent4=new Intent(getActivity(), MyOrderActivity.class);
			intent4.putExtra("flag", "4");
			startActivity(intent4);

			break;
		case R.id.mine_tv_return://退换
			Intent intent5=new Intent(getActivity(), MyOrderActivity.class);
			intent5.putExtra("flag", "5");
			startActivity(intent5);

			break;
		//资产情况
		case R.id.mine_all_property://查看资产详情
			Intent  intent=new Intent(getActivity(), PropertyActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_youhuiquan://优惠券
			startActivity(new Intent(getActivity(), CouponActivity.class));
			break;
		case R.id.mine_jifen://积分
			startActivity(new Intent(getActivity(), PropertyActivity.class));
			break;
		case R.id.mine_yuE://余额
			startActivity(new Intent(getActivity(), PropertyActivity.class));
			break;
		case R.id.mine_charge://充值
			startActivity(new Intent(getActivity(), ChargeOnLineActivity.class));
			break;
		case R.id.mine_integral_mall://进入积分商城
			// point comes from member_points, read in setBaseData.
			Intent intent6=new Intent(getActivity(), IntegralMallActivity.class);
			intent6.putExtra("img", str_logo);//传入图片
			intent6.putExtra("nickname", str_name);//昵称
			intent6.putExtra("point", point);//积分
			startActivity(intent6);
			break;
		//其他部分
		case R.id.mine_receiver_addr://收货地址
			startActivity(new Intent(getActivity(), ReceiverAddrActivity.class));//收货地址
			break;
		case R.id.mine_receiver_footPrint://足迹
			startActivity(new Intent(getActivity(), FootActivity.class));//足迹
			break;
		case R.id.mine_receiver_bundleTell://绑定手机号
			Intent inte = new Intent(getActivity(), BundleTellActivity.class);//绑定手机号
			inte.putExtra("tell", phone);//传入当前手机号
			startActivity(inte);
			break;
		case R.id.mine_receiver_storeInfo://我的店铺
			startActivity(new Intent(getActivity(), StoreInfoActivity.class));//我的店铺
			break;
		case R.id.mine_receiver_submitMsg://意见反馈
			Intent i = new Intent(getActivity(), SubmitMsgActivity.class);//意见反馈
			i.putExtra("name", str_name);
			startActivity(i);
			break;
		case R.id.contact_tell://点击拨打电话
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call,
			// so no call permission is needed.
			Intent intent7=new Intent(Intent.ACTION_DIAL);
		    Uri uri=Uri.parse("tel:"+tell);
		    intent7.setData(uri);
		    startActivity(intent7);
		    break;
		default:
			break;
		}
	}
	
	
	/**
	 * 处理解析出来的用户数据
	 * @param bean 用户基本数据实体对象
	 */
	protected void setBaseData(JSONObject bean) throws Exception{
		//解析基本数据
		str_name = bean.getString("member_name");
		// Every key is read with getString, which throws on a missing key; the six reads come
		// before any setText, so a missing key among them leaves the screen untouched, while a
		// missing "phone" leaves name, grade and balance already updated.
		str_logo = bean.getString("member_avatar");
		String str_fee = bean.getString("available_predeposit");
		String str_grade = bean.getString("level_name");
		phone=bean.getString("member_mobile");
		point=bean.getString("member_points");
		nickName.setText(str_name);
		tvGrade.setText(str_grade);
		// Balance is shown as the server string plus 元, e.g. "12.50" becomes "12.50元".
		property.setText(str_fee+"元");
		tell=bean.getString("phone");
		callService.setText(tell);
		// A new loader and BitmapCache are created on each call, so cached bitmaps are not shared
		// between calls; load_ring shows while loading and faile on error.
		ImageLoader imageLoader=new ImageLoader(mQueue, new BitmapCache());
		ImageLoader.ImageListener listener=ImageLoader.getImageListener(img,R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(str_logo, listener);
	}
	
	// 通过反射清空 mChildFragmentManager
	@Override
	public void onDetach() {
			super.onDetach();
		try {
			// Clears the support Fragment's private child-manager field by reflection; any
			// failure, such as the field being absent, is printed and ignored.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		    childFragmentManager.setAccessible(true);
		    childFragmentManager.set(this, null);

		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	/**
	 * Filled by setBaseData: point goes to the integral mall, tell to the service line and the
	 * dial action, and both are null before the response.
	 */
	private String point;
	private TextView callService;
	private String tell;
	
	

}
