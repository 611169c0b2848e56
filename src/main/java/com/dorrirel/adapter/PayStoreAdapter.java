/*
 * Builds the per-store blocks of an order confirmation page and reports buyer input back through a
 * callback. Each row shows the store name, a fixed free-shipping label, the store total and a
 * nested PayGoodsAdapter list of that store's goods. Typing a remark sends a MsgBean. Picking a
 * voucher from a popup recomputes the row subtotal and sends a StoreFeeBean together with a
 * BuyCouponBean. The receiver is held in a static field set by setStoreFee.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dorrirel.R;
import com.dorrirel.entity.BuyCouponBean;
import com.dorrirel.entity.MsgBean;
import com.dorrirel.entity.StepOneCouspon;
import com.dorrirel.entity.StepOneGoods;
import com.dorrirel.entity.StepOneStoreBean;
import com.dorrirel.entity.StoreFeeBean;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.util.Utility;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PayStoreAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<StepOneStoreBean> list;
	private LayoutInflater inflater;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Static, so the receiver set through any instance is used by every PayStoreAdapter.
	 */
	private static GetBuyData buyData;
	private ArrayList<BuyCouponBean> list_coupon = new ArrayList<BuyCouponBean>();
	private StoreFeeBean sfb = new StoreFeeBean();
	//得到买家留言的回调
	public interface GetBuyData{
		/**
		 * Each call fills only what changed: a remark sends a null fee and coupon, and a voucher
		 * pick sends a null msg. The position is the row index as a string.
		 */
		void getBuyInfo(StoreFeeBean fee, BuyCouponBean list_coupon, MsgBean msg, String position);
	}
	
	
	public ArrayList<BuyCouponBean> getList_coupon() {
		return list_coupon;
	}


	public void setList_coupon(ArrayList<BuyCouponBean> list_coupon) {
		this.list_coupon = list_coupon;
	}


	public StoreFeeBean getSfb() {
		return sfb;
	}


	public void setSfb(StoreFeeBean sfb) {
		this.sfb = sfb;
	}


	public PayStoreAdapter(Context mcontext, ArrayList<StepOneStoreBean> list, RequestQueue mQueue) {
		super();
		this.mcontext = mcontext;
		this.list = list;
		this.mQueue = mQueue;
		// One loader and bitmap cache serve every row and are passed to each nested goods adapter.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		inflater = LayoutInflater.from(mcontext);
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
	/**
	 * Must run before the user can type a remark or pick a voucher, because both paths call the
	 * receiver without a null check.
	 */
	public void setStoreFee(GetBuyData data) {
		PayStoreAdapter.buyData = data;
	}
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final StepOneStoreBean bean = list.get(position);
		viewHolder vh = null;
		// Besides the views, the holder keeps the row's current TextWatcher so that the next bind
		// can detach it.
		if(converView == null) {
			converView = inflater.inflate(R.layout.pay_store_item, parent, false);
			vh = new viewHolder();
			vh.storeName = (TextView) converView.findViewById(R.id.pay_item_storeName);
			vh.listview = (MlistView) converView.findViewById(R.id.pay_item_goodsLv);
			vh.choose = (LinearLayout) converView.findViewById(R.id.pay_item_choice);
			vh.transeFee = (TextView) converView.findViewById(R.id.pay_item_tranceFee);
			vh.discount = (TextView) converView.findViewById(R.id.pay_activity_tvDiscount);
			vh.subtotal = (TextView) converView.findViewById(R.id.pay_item_storeCost);
			vh.remark = (EditText) converView.findViewById(R.id.pay_item_remark);
			converView.setTag(vh);
		}else {
			vh = (viewHolder) converView.getTag();
		}
		//店铺名
		vh.storeName.setText(bean.store_name);
		//店铺免运费
		vh.transeFee.setText("免运费");
		//店铺小计总价
		vh.subtotal.setText(bean.total);
		// Like the subtotal, the voucher label starts unpicked on every bind.
		vh.discount.setText("选择优惠券");
		//商品加载
		ArrayList<StepOneGoods> goodsList = bean.goods;
		// A fresh goods adapter is built on each bind because a recycled row may now show a
		// different store.
		PayGoodsAdapter goodsAdapter = new PayGoodsAdapter(mcontext, goodsList, imageLoader);
		vh.listview.setAdapter(goodsAdapter);
		Utility.setListViewHeightBasedOnChildren(vh.listview);
		//买家留言	
		final String mark = vh.remark.getText().toString();
		// A recycled row drops the watcher of the store it showed before.
		vh.remark.removeTextChangedListener(vh.watcher);
		// The watcher captures this bind's bean and position, so edits are reported for the store
		// that is shown now.
		vh.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String ms = s.toString();
				// Empty text is not reported, so clearing a remark sends no callback.
				if(ms != null && !ms.isEmpty()) {
					MsgBean mb = new MsgBean();
					mb.setMsg(ms);
					mb.setStoreId(bean.store_id);
					buyData.getBuyInfo(null, null, mb, String.valueOf(position));
				}
			}
		};
		vh.remark.addTextChangedListener(vh.watcher);
		
		// bean.voucher_list must be non-null, because its size is read on every click.
		final ArrayList<StepOneCouspon> voupons = bean.voucher_list;
		// The click listener reaches the holder through this final local variable.
		final viewHolder holder = vh;
		vh.discount.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// With no vouchers, a toast is shown instead of an empty popup.
				if(voupons.size() > 0) {
					showPop(voupons, holder.discount, mark, holder.subtotal, position, bean.store_id);
				}else{
					ToastUtil.toast(mcontext, "没有该店可使用优惠劵");
				}
			}
		});
		return converView;
	}
	
	

	class viewHolder {
		TextView storeName;	//店铺名
		MlistView listview;
		LinearLayout choose;
		TextView transeFee; //运费
		TextView discount;	//促销
		TextView subtotal;	//小计
		EditText remark;	//备注
		TextWatcher watcher;
	}
	//显示popwindow,加载可用的代金券
	private void showPop(final ArrayList<StepOneCouspon> voupons, final TextView discount, String mark, final TextView subtotal, final int posi, String storeId) {
		// Inflated with a null parent because the view becomes the content of a PopupWindow, not
		// part of the list.
		View showView = inflater.inflate(R.layout.counpon_list_layout, null);
		ListView lv = (ListView) showView.findViewById(R.id.counpon_listview);
		StoreCouponAdapter couponAdapter = new StoreCouponAdapter(mcontext, voupons);
		lv.setAdapter(couponAdapter);
		// Width is a fixed 200 pixels and the height wraps the voucher list; the true flag makes
		// the window focusable.
		final PopupWindow pop = new PopupWindow(showView,200,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		pop.setFocusable(true);
		// Being outside-touchable and having a background drawable together let a touch outside
		// the popup dismiss it.
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pop.showAsDropDown(discount);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pop.dismiss();
				StepOneCouspon coupon = voupons.get(position);
				String pri = coupon.voucher_price;
				discount.setText(pri);
				// The voucher comes off the store's total, so a new pick replaces the last one. Both
				// must parse as floats. For example, "100.00" minus "10" gives 90.0, shown as "90.0".
				Float storeTotal = Float.valueOf(list.get(posi).total);
				Float dis = Float.valueOf(pri);
				float finalFee = storeTotal - dis;
				BigDecimal decimal = new BigDecimal(finalFee);
				// BigDecimal holds the float's exact binary value, and rounding half-up to two
				// places strips the noise. For example, a difference stored as
				// 89.90000152587890625 becomes 89.9.
				double roundedFee = decimal.setScale(2, RoundingMode.HALF_UP).doubleValue(); 
				subtotal.setText(String.valueOf(roundedFee)); 
				BuyCouponBean bcb = new BuyCouponBean();
				bcb.setCouponId(coupon.voucher_id);
				bcb.setCouponStoreid(coupon.voucher_store_id);
				bcb.setCouponPrice(coupon.voucher_price);
				setList_coupon(list_coupon);
				// This fee carries the rounded subtotal and the row position; the callback
				// receives it with the coupon and a null message.
				StoreFeeBean b = new StoreFeeBean();
				b.setPosition(String.valueOf(posi));
				b.setFee(String.valueOf(roundedFee));
				buyData.getBuyInfo(b, bcb, null, String.valueOf(posi));
			}
		});
	}
	
}
