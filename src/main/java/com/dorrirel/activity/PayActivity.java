/*
 * First posts the goods to the buy-data URL and shows the returned receiver and store rows.
 * PayStoreAdapter then reports each store's voucher, discounted subtotal and remark back through
 * getBuyInfo, which keeps the total current. Submitting posts the goods, receiver, remarks and
 * vouchers. The comma-separated order ids in the reply are then paid one at a time, each through
 * its own pay-data request and WeChat request. putGoods makes both posts describe the same goods,
 * and fees and coupons are indexed by the same store positions the adapter uses.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorrirel.R;
import com.dorrirel.adapter.PayStoreAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.AddrBean;
import com.dorrirel.entity.BuyCouponBean;
import com.dorrirel.entity.BuyStepOneInfo;
import com.dorrirel.entity.MsgBean;
import com.dorrirel.entity.StepOneAddr;
import com.dorrirel.entity.StepOneStoreBean;
import com.dorrirel.entity.StoreFeeBean;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.dorrirel.util.WXPay;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 确认订单: the goods being bought, by store, with the receiver, vouchers and remarks; submitting
 * places one unpaid order per store (less its voucher) and pays them through WeChat. The goods are either "goodsId"
 * and "count" (flag "goods", buy now) or the cart rows of "cart_id", joined by "," (the cart).
 */
public class PayActivity extends Activity implements View.OnClickListener, PayStoreAdapter.GetBuyData {
	/** The app's WeChat id, the one MyAplication gives the share setup. */
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Used both as the request code for the address screen and as the result code onActivityResult
	 * waits for.
	 */
	private static final int GET_ADDR = 301;
	private PayActivity mContext;
	private ImageButton back;
	private ImageView change;
	private TextView name, tell, addr, total, submit;
	private MlistView listview;

	private RequestQueue mQueue;
	private IWXAPI msgApi;
	private String userId;
	private String flag;
	private String goodsId, count, cartId;

	// 收货人
	private String trueName = "", mobPhone = "", areaInfo = "", address = "";
	private ArrayList<StepOneStoreBean> stores = new ArrayList<StepOneStoreBean>();
	/** Each store row's subtotal after its voucher, and the voucher; null while none is chosen. */
	private String[] fees;
	private BuyCouponBean[] coupons;
	/** The remarks by store id. */
	private HashMap<String, String> msgs = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_layout);
		mContext = this;
		// Empty, not null, when no userId was saved.
		userId = getSharedPreferences("user", MODE_PRIVATE).getString("userId", "");
		flag = getIntent().getStringExtra("flag");
		goodsId = getIntent().getStringExtra("goodsId");
		count = getIntent().getStringExtra("count");
		cartId = getIntent().getStringExtra("cart_id");
		msgApi = WXAPIFactory.createWXAPI(this, APP_ID);
		msgApi.registerApp(APP_ID);

		back = (ImageButton) findViewById(R.id.pay_back);
		change = (ImageView) findViewById(R.id.pay_activity_change);
		name = (TextView) findViewById(R.id.pay_addr_name);
		tell = (TextView) findViewById(R.id.pay_addr_tell);
		addr = (TextView) findViewById(R.id.pay_addr_text);
		total = (TextView) findViewById(R.id.pay_total);
		submit = (TextView) findViewById(R.id.pay_submit);
		listview = (MlistView) findViewById(R.id.pay_store_listview);
		mQueue = Volley.newRequestQueue(mContext);

		back.setOnClickListener(this);
		change.setOnClickListener(this);
		submit.setOnClickListener(this);
		getBuyData();
	}

	/** The goods of this purchase as the server takes them. */
	private void putGoods(Map<String, String> map) {
		map.put("member_id", userId);
		// Any flag other than "goods", including none, sends the cart ids instead.
		if ("goods".equals(flag)) {
			map.put("goods_id", goodsId);
			map.put("count", count);
		} else {
			map.put("cart_id", cartId);
		}
	}

	private void getBuyData() {
		StringRequest request = new StringRequest(Method.POST, UrlConst.getBuyData, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					BuyStepOneInfo info = new Gson().fromJson(response, BuyStepOneInfo.class);
					if ("1".equals(info.status)) {
						StepOneAddr a = info.data.address_info;
						showAddr(a.true_name, a.mob_phon, a.area_info, a.address);
						stores = info.data.list;
						// Both arrays are sized to the new store list and start all null, so each
						// row counts at its own total until the adapter reports a voucher.
						fees = new String[stores.size()];
						coupons = new BuyCouponBean[stores.size()];
						PayStoreAdapter adapter = new PayStoreAdapter(mContext, stores, mQueue);
						// Registers this activity as the adapter's GetBuyData callback, which is
						// how getBuyInfo gets called.
						adapter.setStoreFee(mContext);
						listview.setAdapter(adapter);
						showTotal();
					} else {
						ToastUtil.toast(mContext, info.out_txt);
					}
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
				Map<String, String> map = new HashMap<String, String>();
				putGoods(map);
				return map;
			}
		};
		mQueue.add(request);
	}

	private void showAddr(String n, String phone, String area, String street) {
		trueName = n == null ? "" : n;
		mobPhone = phone == null ? "" : phone;
		areaInfo = area == null ? "" : area;
		address = street == null ? "" : street;
		// A receiver without a name leaves the old texts on screen, although the fields sent with
		// the order are still replaced.
		if (!trueName.isEmpty()) {
			name.setText(trueName);
			tell.setText(mobPhone);
			addr.setText(areaInfo + " " + address);
		}
	}

	/** The sum of the store rows, each after its voucher. */
	private void showTotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < stores.size(); i++) {
			// BigDecimal keeps the cents exact. For example, rows of "30.00" and "12.50", with a
			// voucher taking the second down to "7.50", sum to 37.50 and show as "¥37.50". A sum
			// of 10.005 would show as 10.01.
			sum = sum.add(new BigDecimal(fees[i] == null ? stores.get(i).total : fees[i]));
		}
		total.setText("¥" + sum.setScale(2, BigDecimal.ROUND_HALF_UP));
	}

	@Override
	public void getBuyInfo(StoreFeeBean fee, BuyCouponBean list_coupon, MsgBean msg, String position) {
		if (msg != null) {
			// Remarks are keyed by store id, so a later remark for the same store replaces the
			// earlier one.
			msgs.put(msg.getStoreId(), msg.getMsg());
		}
		if (fee != null) {
			// position is the row index as a string, for example "1" for the second store. A
			// report without a fee changes no amount.
			int i = Integer.parseInt(position);
			fees[i] = fee.getFee();
			coupons[i] = list_coupon;
			showTotal();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled address screen, or one that returns any other code, leaves the receiver as
		// it was.
		if (resultCode == GET_ADDR && data != null) {
			AddrBean bean = (AddrBean) data.getSerializableExtra("bean");
			showAddr(bean.true_name, bean.mob_phone, bean.province + " " + bean.city + " " + bean.area, bean.street);
		}
	}

	/** Places the orders; the server refuses them without a receiver. */
	private void submitOrder() {
		StringRequest request = new StringRequest(Method.POST, UrlConst.submitOrder, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if ("1".equals(obj.getString("status"))) {
						// Disabling submit once the orders exist stops a second tap from placing
						// them again while payment runs.
						submit.setEnabled(false);
						// A reply of "101,102" starts the chain with order 101 at index 0.
						pay(obj.getString("order_id").split(","), 0);
					} else {
						ToastUtil.toast(mContext, obj.getString("out_txt"));
					}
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
				Map<String, String> map = new HashMap<String, String>();
				putGoods(map);
				map.put("true_name", trueName);
				map.put("mob_phone", mobPhone);
				map.put("area_info", areaInfo);
				map.put("address", address);
				// Each remark and each chosen voucher is sent under a key named for its store, for
				// example message_7 and voucher_7 for store 7.
				for (Map.Entry<String, String> e : msgs.entrySet()) {
					map.put("message_" + e.getKey(), e.getValue());
				}
				for (BuyCouponBean c : coupons) {
					if (c != null) {
						map.put("voucher_" + c.getCouponStoreid(), c.getCouponId());
					}
				}
				return map;
			}
		};
		mQueue.add(request);
	}

	/** Pays the orders one after another through WeChat; an order left unpaid ends the run. */
	private void pay(final String[] ids, final int i) {
		StringRequest request = new StringRequest(Method.POST, UrlConst.orderPay, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// A refused pay-data request closes the screen with the server's message, and
					// later ids are never requested.
					if (!"1".equals(obj.getString("status"))) {
						ToastUtil.toast(mContext, obj.getString("out_txt"));
						finish();
						return;
					}
					JSONObject data = obj.getJSONObject("data");
					PayReq req = WXPay.request(data);
					if (!msgApi.sendReq(req)) {
						ToastUtil.toast(mContext, "支付未完成，订单仍待付款");
						finish();
					} else if (i + 1 < ids.length) {
						pay(ids, i + 1);
					} else {
						ToastUtil.toast(mContext, "支付成功");
						finish();
					}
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
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				// Each request carries exactly one order id, ids[i].
				map.put("order_id", ids[i]);
				return map;
			}
		};
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view match no case and do nothing.
		switch (v.getId()) {
		case R.id.pay_back:
			finish();
			break;
		case R.id.pay_activity_change:// 更换收货地址
			startActivityForResult(new Intent(mContext, ReceiverAddrActivity.class).putExtra("flag", "change"), GET_ADDR);
			break;
		case R.id.pay_submit:
			submitOrder();
			break;
		}
	}
}
