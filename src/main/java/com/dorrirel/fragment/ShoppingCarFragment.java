/*
 * Shows the member's cart grouped by store, with a total for the chosen rows, and starts checkout.
 * The cart is reloaded on each resume through getCartList. Edits and deletions go through post,
 * which changes local state only after the server answers status "1". The set `chosen` of cart_ids
 * is the one record of selection: row checkboxes, store checkboxes, the check-all box and the
 * total are all recomputed from it by show. Checkout sends the chosen cart_ids, joined with
 * commas, to PayActivity.
 */
package com.dorrirel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorrirel.R;
import com.dorrirel.activity.LoginActivity;
import com.dorrirel.activity.PayActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.CartBean;
import com.dorrirel.entity.CartGoods;
import com.dorrirel.entity.CartInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * 购物车: the member's cart by store. Rows can be counted up and down within the stock, removed
 * and chosen one by one, by store or all at once; the total follows the choice, and checking out
 * takes the chosen rows to PayActivity.
 */
public class ShoppingCarFragment extends Fragment implements View.OnClickListener {
	/**
	 * Replaced by getActivity() in onCreateView, so the constructor's argument is used only until
	 * the view is made.
	 */
	private FragmentActivity mContext;
	private View view;
	private ListView listview;
	private TextView empty, total, submit;
	private CheckBox checkAll;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private String userId;
	/**
	 * Replaced as a whole by each successful load. StoreAdapter reads it through this field, so it
	 * sees the new list.
	 */
	private ArrayList<CartBean> stores = new ArrayList<CartBean>();
	/** The cart_id of every chosen row. */
	private HashSet<String> chosen = new HashSet<String>();
	private StoreAdapter adapter;

	public ShoppingCarFragment() {
	}

	public ShoppingCarFragment(FragmentActivity mContext) {
		this.mContext = mContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.shopping_car_fragment, container, false);
		listview = (ListView) view.findViewById(R.id.car_listview);
		empty = (TextView) view.findViewById(R.id.car_empty);
		total = (TextView) view.findViewById(R.id.car_total);
		submit = (TextView) view.findViewById(R.id.car_submit);
		checkAll = (CheckBox) view.findViewById(R.id.car_check_all);
		mQueue = Volley.newRequestQueue(mContext);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		adapter = new StoreAdapter();
		listview.setAdapter(adapter);
		checkAll.setOnClickListener(this);
		submit.setOnClickListener(this);
		// With no stored userId, the login screen opens on top. The empty cart view is still
		// returned, and onResume loads the cart after login.
		if (mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", "").isEmpty()) {
			ToastUtil.toast(mContext, "您当前还没有登录");
			startActivity(new Intent(mContext, LoginActivity.class));
		}
		return view;
	}

	/** The cart is read again on every return, so a login or a checkout shows at once. */
	@Override
	public void onResume() {
		super.onResume();
		// userId is read here, not once at creation, so a login made in between takes effect on
		// return.
		userId = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", "");
		if (!userId.isEmpty()) {
			getCartList();
		}
	}

	private void getCartList() {
		StringRequest request = new StringRequest(Method.POST, UrlConst.getCartList, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					CartInfo info = new Gson().fromJson(response, CartInfo.class);
					if ("1".equals(info.status)) {
						// chosen is then pruned to the cart_ids still in the new cart, so rows
						// deleted elsewhere or already checked out stop counting toward the total
						// and the check-all box.
						stores = info.data;
						HashSet<String> still = new HashSet<String>();
						for (CartBean store : stores) {
							for (CartGoods g : store.goods) {
								if (chosen.contains(g.cart_id)) {
									still.add(g.cart_id);
								}
							}
						}
						chosen = still;
						show();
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
				map.put("member_id", userId);
				return map;
			}
		};
		mQueue.add(request);
	}

	/** Posts member_id and cart_id (plus quantity when given); on success runs done. */
	private void post(String url, final String cartId, final String quantity, final Runnable done) {
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if ("1".equals(obj.getString("status"))) {
						// done changes the local lists before show recomputes, so the redraw and
						// the total already include the change.
						done.run();
						show();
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
				map.put("member_id", userId);
				map.put("cart_id", cartId);
				// quantity is null for deletions, so only editCart sends that field.
				if (quantity != null) {
					map.put("quantity", quantity);
				}
				return map;
			}
		};
		mQueue.add(request);
	}

	private void setCount(final CartGoods g, final int num) {
		// The count stays between 1 and goods_storage, and out-of-range values never reach the
		// server. For example, with goods_num "3" and storage "3", pressing add asks for 4 and
		// only shows 库存不足.
		if (num < 1) {
			ToastUtil.toast(mContext, "商品数量不能少于1");
		} else if (num > Integer.parseInt(g.goods_storage)) {
			ToastUtil.toast(mContext, "库存不足");
		} else {
			post(UrlConst.editCart, g.cart_id, String.valueOf(num), new Runnable() {
				@Override
				public void run() {
					// The local count changes only after the server accepts it, so the row and the
					// total never run ahead of the cart.
					g.goods_num = String.valueOf(num);
				}
			});
		}
	}

	private void delete(final CartBean store, final CartGoods g) {
		post(UrlConst.deleteCart, g.cart_id, null, new Runnable() {
			@Override
			public void run() {
				store.goods.remove(g);
				// A store left with no goods is removed, so no empty store header stays in the
				// list.
				if (store.goods.isEmpty()) {
					stores.remove(store);
				}
				// The deleted row's id leaves chosen too, so it no longer counts toward the total.
				chosen.remove(g.cart_id);
			}
		});
	}

	/**
	 * Returns true for an empty list. show guards against that case before checking the check-all
	 * box.
	 */
	private boolean allChosen(ArrayList<CartGoods> goods) {
		for (CartGoods g : goods) {
			if (!chosen.contains(g.cart_id)) {
				return false;
			}
		}
		return true;
	}

	private void choose(ArrayList<CartGoods> goods, boolean on) {
		for (CartGoods g : goods) {
			if (on) {
				chosen.add(g.cart_id);
			} else {
				chosen.remove(g.cart_id);
			}
		}
	}

	/** Redraws the rows, the check-all box and the total of the chosen rows. */
	private void show() {
		BigDecimal sum = BigDecimal.ZERO;
		ArrayList<CartGoods> rows = new ArrayList<CartGoods>();
		for (CartBean store : stores) {
			rows.addAll(store.goods);
			for (CartGoods g : store.goods) {
				if (chosen.contains(g.cart_id)) {
					// BigDecimal built from the server's strings keeps amounts exact. For example,
					// price "12.50" × num "3" gives 37.50, and adding 0.333 × 1 gives 37.833,
					// shown as ¥37.83 after rounding half up.
					sum = sum.add(new BigDecimal(g.goods_price).multiply(new BigDecimal(g.goods_num)));
				}
			}
		}
		// Checked only when there is at least one row and every row is chosen; an empty cart
		// leaves the box clear.
		checkAll.setChecked(!rows.isEmpty() && allChosen(rows));
		total.setText("¥" + sum.setScale(2, BigDecimal.ROUND_HALF_UP));
		empty.setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);
		// Redrawing the store rows also builds fresh GoodsAdapters, so row checkboxes and counts
		// pick up the changes.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_check_all:
			for (CartBean store : stores) {
				// By the time the click listener runs, the CheckBox has already toggled, so
				// isChecked is the new state, and that state is applied to every row.
				choose(store.goods, checkAll.isChecked());
			}
			show();
			break;
		case R.id.car_submit:// 结算
			if (chosen.isEmpty()) {
				ToastUtil.toast(mContext, "请选择要结算的商品");
				break;
			}
			// Ids are gathered by walking the stores rather than the HashSet, so they follow the
			// order shown on screen; for example, "11,12".
			ArrayList<String> ids = new ArrayList<String>();
			for (CartBean store : stores) {
				for (CartGoods g : store.goods) {
					if (chosen.contains(g.cart_id)) {
						ids.add(g.cart_id);
					}
				}
			}
			Intent intent = new Intent(mContext, PayActivity.class);
			intent.putExtra("cart_id", TextUtils.join(",", ids));
			startActivity(intent);
			break;
		}
	}

	class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			return stores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_car_store_item, parent, false);
			}
			final CartBean store = stores.get(position);
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.car_store_check);
			// Recycled rows get their check state and listener set again here, so no old store's
			// closure stays attached.
			check.setChecked(allChosen(store.goods));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(store.goods, check.isChecked());
					show();
				}
			});
			((TextView) convertView.findViewById(R.id.car_store_name)).setText(store.store_name);
			((MlistView) convertView.findViewById(R.id.car_goods_listview)).setAdapter(new GoodsAdapter(store));
			return convertView;
		}
	}

	class GoodsAdapter extends BaseAdapter {
		private CartBean store;

		GoodsAdapter(CartBean store) {
			this.store = store;
		}

		@Override
		public int getCount() {
			return store.goods.size();
		}

		@Override
		public Object getItem(int position) {
			return store.goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_car_goods_item, parent, false);
			}
			final CartGoods g = store.goods.get(position);
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.car_goods_check);
			// The row's check state comes from chosen on every bind, because the view may be
			// reused from another row.
			check.setChecked(chosen.contains(g.cart_id));
			ImageView img = (ImageView) convertView.findViewById(R.id.car_goods_img);
			imageLoader.get(g.goods_image, ImageLoader.getImageListener(img, R.drawable.load_ring, R.drawable.faile));
			((TextView) convertView.findViewById(R.id.car_goods_name)).setText(g.goods_name);
			((TextView) convertView.findViewById(R.id.car_goods_price)).setText("¥" + g.goods_price);
			((TextView) convertView.findViewById(R.id.car_goods_count)).setText(g.goods_num);
			// One listener serves all four controls of the row and tells them apart by view id. It
			// is recreated on each bind, so it always captures this row's goods and store.
			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.car_goods_check:
						if (check.isChecked()) {
							chosen.add(g.cart_id);
						} else {
							chosen.remove(g.cart_id);
						}
						show();
						break;
					case R.id.car_goods_reduce:
						// The new count is based on the current goods_num text; setCount then
						// checks the bounds before anything is sent.
						setCount(g, Integer.parseInt(g.goods_num) - 1);
						break;
					case R.id.car_goods_add:
						setCount(g, Integer.parseInt(g.goods_num) + 1);
						break;
					case R.id.car_goods_delete:
						delete(store, g);
						break;
					}
				}
			};
			check.setOnClickListener(click);
			convertView.findViewById(R.id.car_goods_reduce).setOnClickListener(click);
			convertView.findViewById(R.id.car_goods_add).setOnClickListener(click);
			convertView.findViewById(R.id.car_goods_delete).setOnClickListener(click);
			return convertView;
		}
	}
}
