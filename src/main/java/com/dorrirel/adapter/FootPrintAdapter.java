/*
 * Shows saved goods footprints as swipeable rows. Each row is a horizontal scroll view whose
 * content is as wide as the screen, so the delete action sits off to the right until the row is
 * dragged. Binding a row loads its image through Volley, fills in the text, and installs a touch
 * listener that opens the goods page on an unswiped tap and snaps the row open or shut on release.
 * The delete button calls deletePrint, which posts the member and goods ids and, once the server
 * reports success, removes the entry from the shared list and refreshes.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.FootPrintBean;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class FootPrintAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<FootPrintBean> list;
	private LayoutInflater inflater;
	private int screenWidth;
	/**
	 * Shared with the caller; both the image loads and the delete requests go through this queue.
	 */
	private RequestQueue mQueque;
	private ImageLoader imageLoader;
	private String userId;


	public FootPrintAdapter(Context mcontext, ArrayList<FootPrintBean> list,
			int screenWidth, RequestQueue queque, String userId) {
		super();
		this.mcontext = mcontext;
		this.list = list;
		this.screenWidth = screenWidth;
		this.mQueque = queque;
		// Bitmaps come through this loader with its own cache, which lives as long as the adapter.
		imageLoader = new ImageLoader(mQueque, new BitmapCache());
		this.userId = userId;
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

	@Override
	public View getView( final int position, View view, ViewGroup parent) {
		final FootPrintBean bean = list.get(position);
		ViewHolder vh = null;
		if (view == null) {
			view = inflater.inflate(R.layout.product_save_item, parent, false);
			vh = new ViewHolder();
			vh.hsl = (HorizontalScrollView) view.findViewById(R.id.goods_hsv);
			vh.content = view.findViewById(R.id.product_save_item_content);
			vh.img = (ImageView) view.findViewById(R.id.product_save_item_img);
			vh.productName = (TextView) view
					.findViewById(R.id.product_save_item_productName);
			vh.price = (TextView) view.findViewById(R.id.product_save_item_price);
			vh.sellCount = (TextView) view
					.findViewById(R.id.product_save_item_sellCount);
			vh.action = view.findViewById(R.id.product_save_item_action);
			vh.delete = (Button) view.findViewById(R.id.product_save_item_delete);
			// content fills the screen so the action area is revealed by scrolling
			ViewGroup.LayoutParams lp = vh.content.getLayoutParams();
			// The params object is changed in place before the new row is laid out, so the next
			// layout pass uses the screen width.
			lp.width = screenWidth;
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// Refreshed on every bind because a recycled row may now stand for another position; the
		// delete click reads this tag.
		vh.delete.setTag(position);
		vh.id = bean.goods_id;

		String url = bean.goods_image;
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.img,
				R.drawable.load_ring, R.drawable.faile);
		// Shows load_ring while the image loads and faile if the request fails.
		imageLoader.get(url, listener);

		vh.productName.setText(bean.goods_name);
		vh.price.setText("¥" + bean.goods_promotion_price);
		vh.sellCount.setText(bean.goods_salenum);

		final ViewHolder holder1 = vh;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is consumed; every other action returns false.
				boolean flag = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// open the goods when not swiped, then snap the row open or closed
					ViewHolder holder = (ViewHolder) v.getTag();
					int scrollX = holder1.hsl.getScrollX();
					int actionW = holder1.action.getWidth();
					if (scrollX == 0) {
						Intent intent = new Intent(mcontext, GoodsInfoActivity.class);
						intent.putExtra("goodsId", bean.goods_id);
						mcontext.startActivity(intent);
					}
					// Snaps to whichever end is nearer. With an action width of 200 px, a release
					// at scrollX 120 is past the 100 midpoint and opens fully, while a release at
					// 80 closes. A plain tap at 0 also passes here and scrolls to 0.
					if (scrollX < actionW / 2) {
						holder.hsl.smoothScrollTo(0, 0);
					} else {
						holder.hsl.smoothScrollTo(actionW, 0);
					}
					flag = true;
					break;
				}
				return flag;
			}
		});
		// A recycled row may still be swiped open from its previous item, so it is scrolled back
		// shut.
		if (vh.hsl.getScrollX() != 0) {
			vh.hsl.smoothScrollTo(0, 0);
		}
		vh.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePrint((Integer) holder1.delete.getTag());
			}
		});
		return view;
	}

	/**
	 * Asks the server to delete the footprint at posi. The footprint is taken at the tap, so the
	 * request sends its id and a success removes it even if an earlier reply shifted the list.
	 */
	protected void deletePrint(final int posi) {
		// Looked up by position, so posi must be inside the current list when the tap happens.
		final FootPrintBean bean = list.get(posi);
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.deleteFootPrint, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.getString("status");
							String tis = obj.getString("out_txt");
							// The server's message is toasted whatever the status.
							ToastUtil.toast(mcontext, tis);
							// Only status "1" removes the entry; remove(Object) drops the first
							// element equal to bean.
							if ("1".equals(code)) {
								list.remove(bean);
								FootPrintAdapter.this.notifyDataSetChanged();
							}
							
						} catch (Exception e) {
							// A reply that is not JSON, or that lacks either key, is only printed,
							// and the list is left unchanged.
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
				// Sent as form fields of the POST body; type is always "1".
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("goods_id", bean.goods_id);
				map.put("type", "1");
				return map;
			}
		};
		mQueque.add(request);
	}

	/**
	 * When clicked, scrolls its given scroll view to the given action width, which is the fully
	 * open position.
	 */
	class MyOncliclistener implements View.OnClickListener {

		private HorizontalScrollView scrollView;
		private int actionW;

		public MyOncliclistener(HorizontalScrollView src, int w) {
			this.scrollView = src;
			this.actionW = w;
		}

		@Override
		public void onClick(View v) {
			scrollView.smoothScrollTo(actionW, 0);
		}
	}

	class ViewHolder {
		String id;
		HorizontalScrollView hsl;
		View content;
		ImageView img;
		TextView productName;
		TextView price;
		TextView sellCount;
		View action;
		Button delete;
	}

}
