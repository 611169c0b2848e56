/*
 * Binds one row per order, reusing inflated rows through a ViewHolder kept in the row's tag. Each
 * bind fills the store, state, total and an inner goods list, shows only the buttons the
 * order_state code allows, and sets one shared click listener that opens the detail, review or
 * return screen or starts payment. Payment posts the member and order ids to the server, and
 * parsePay turns a status "1" reply into a WeChat pay request sent through the given API; any
 * other status toasts the server's message.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dorrirel.R;
import com.dorrirel.activity.JudgeActivity;
import com.dorrirel.activity.OrderDetailActivity;
import com.dorrirel.activity.ReturnGoddsActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.PresentOderBean;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.dorrirel.util.WXPay;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Order rows of the my-orders tabs: the store, the state and the goods of each order, and the
 * actions its state allows: the detail always, paying an unpaid order (10) through WeChat,
 * reviewing a received one (40), returning goods of a paid one (20, 30, 40).
 */
public class AllOrderAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<PresentOderBean> list;
	private RequestQueue mQueue;
	private IWXAPI msgApi;
	/**
	 * Sent as member_id with every payment request.
	 */
	private String userId;
	private LayoutInflater inflater;
	/**
	 * Also handed to each row's inner goods adapter, so store icons and goods pictures share one
	 * cache.
	 */
	private ImageLoader imageLoader;

	public AllOrderAdapter(Context mcontext, ArrayList<PresentOderBean> list,
			RequestQueue mQueue, IWXAPI msgApi, String userId) {
		this.mcontext = mcontext;
		this.list = list;
		this.mQueue = mQueue;
		this.msgApi = msgApi;
		this.userId = userId;
		inflater = LayoutInflater.from(mcontext);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final PresentOderBean bean = list.get(position);
		// A new row is inflated only when the list has none to recycle; otherwise the holder in
		// its tag gives the views without any lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_order_item, parent, false);
			holder = new ViewHolder();
			holder.storeIcon = (ImageView) convertView.findViewById(R.id.all_order_item_storeIcon);
			holder.storeName = (TextView) convertView.findViewById(R.id.all_order_item_storeName);
			holder.state = (TextView) convertView.findViewById(R.id.all_order_item_state);
			holder.goods = (MlistView) convertView.findViewById(R.id.all_order_item_goods);
			holder.money = (TextView) convertView.findViewById(R.id.all_order_item_money);
			holder.detail = (TextView) convertView.findViewById(R.id.all_order_item_detail);
			holder.pay = (TextView) convertView.findViewById(R.id.all_order_item_pay);
			holder.judge = (TextView) convertView.findViewById(R.id.all_order_item_judge);
			holder.back = (TextView) convertView.findViewById(R.id.all_order_item_return);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Requested on every bind, so a recycled row shows the loading drawable until this order's
		// icon arrives.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.storeIcon,
				R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(bean.store_avatar, listener);
		holder.storeName.setText(bean.store_name);
		holder.state.setText(bean.state);
		// A new inner adapter over this order's goods is made on each bind, because a recycled row
		// may have shown another order's goods.
		holder.goods.setAdapter(new OrderGoodsAdapter(mcontext, bean.goods, imageLoader));
		// The money is shown as the server sent it, after a total label and the yuan sign; no
		// formatting is applied.
		holder.money.setText("合计：¥" + bean.money);
		String st = bean.order_state;
		// Every button's visibility is set on both branches, so a recycled row never keeps a
		// button from the order it showed before. Example: order_state "40" hides pay and shows
		// review and return.
		holder.pay.setVisibility("10".equals(st) ? View.VISIBLE : View.GONE);
		holder.judge.setVisibility("40".equals(st) ? View.VISIBLE : View.GONE);
		holder.back.setVisibility("20".equals(st) || "30".equals(st) || "40".equals(st)
				? View.VISIBLE : View.GONE);
		// Listeners are set on every bind, so a recycled row acts on the order it now shows.
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all four buttons and picks the action by the clicked view's
				// id; bean is the order captured for this bind.
				switch (v.getId()) {
				case R.id.all_order_item_detail:
					mcontext.startActivity(new Intent(mcontext, OrderDetailActivity.class)
							.putExtra("orderId", bean.order_id));
					break;
				case R.id.all_order_item_pay:
					pay(bean);
					break;
				case R.id.all_order_item_judge:
					// JudgeActivity reads the whole order under "data".
					mcontext.startActivity(new Intent(mcontext, JudgeActivity.class)
							.putExtra("data", bean));
					break;
				case R.id.all_order_item_return:
					// ReturnGoddsActivity reads only the order id under "data".
					mcontext.startActivity(new Intent(mcontext, ReturnGoddsActivity.class)
							.putExtra("data", bean.order_id));
					break;
				default:
					break;
				}
			}
		};
		holder.detail.setOnClickListener(click);
		holder.pay.setOnClickListener(click);
		holder.judge.setOnClickListener(click);
		holder.back.setOnClickListener(click);
		return convertView;
	}

	/** Asks the server for the order's WeChat payment request and hands it to WeChat. */
	private void pay(final PresentOderBean bean) {
		// Volley sends the fields from getParams as the POST body and delivers the reply on the
		// main thread, so parsePay can toast directly.
		StringRequest request = new StringRequest(Method.POST, UrlConst.orderPay,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any parse failure, including a missing field, is only printed; the user
						// sees no message.
						try {
							parsePay(response);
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
				// member_id and order_id are the only fields this request sends.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("order_id", bean.order_id);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Expects a JSON object with a string status: "1" means the pay data is under "data", and any
	 * other value shows out_txt to the user. getString and getJSONObject throw when a field is
	 * absent, and pay catches that.
	 */
	protected void parsePay(String response) throws Exception {
		JSONObject obj = new JSONObject(response);
		if (!"1".equals(obj.getString("status"))) {
			ToastUtil.toast(mcontext, obj.getString("out_txt"));
			return;
		}
		JSONObject data = obj.getJSONObject("data");
		// Turns the server's data object into the PayReq that goes to WeChat.
		PayReq req = WXPay.request(data);
		if (msgApi.sendReq(req)) {
			ToastUtil.toast(mcontext, "支付成功");
		} else {
			ToastUtil.toast(mcontext, "支付未完成，订单仍待付款");
		}
	}

	/**
	 * Holds a row's views so a recycled row skips the lookups; it is stored as the row's tag.
	 */
	class ViewHolder {
		ImageView storeIcon;
		TextView storeName;
		TextView state;
		/**
		 * Gets a fresh OrderGoodsAdapter on every bind.
		 */
		MlistView goods;
		TextView money;
		TextView detail;
		TextView pay;
		TextView judge;
		TextView back;
	}
}
