/*
 * Backs a list of saved stores with swipe-to-reveal rows: getView binds each SaveStoreData to a
 * recycled row inside a HorizontalScrollView and attaches a touch listener that opens
 * StoreActivity or snaps the row open or closed. The delete button calls deletSaveStore, which
 * posts the store and member ids on the shared RequestQueue and, on status "1", drops the item and
 * refreshes.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dorrirel.R;
import com.dorrirel.activity.StoreActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.SaveStoreData;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 *@功能：商家收藏适配器
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class StoreSaveAdapter extends BaseAdapter{
	private ArrayList<SaveStoreData> list;
	private Context mcontext;
	private LayoutInflater inflater;
	private int screenWidth;
	private RequestQueue mQueque;
	private ImageLoader imageLoader;
	private String userId;
	public StoreSaveAdapter(Context mcontext,ArrayList<SaveStoreData> list,int screenWidth,RequestQueue mQueque,String userId){
		this.mcontext = mcontext;
		this.list =list;
		this.screenWidth =screenWidth;
		this.mQueque = mQueque;
		// The ImageLoader is created once per adapter over the passed queue, so all rows share one
		// BitmapCache.
		imageLoader =new ImageLoader(this.mQueque, new BitmapCache());
		this.userId= userId;
		inflater = LayoutInflater.from(this.mcontext);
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
		SaveStoreData bean = list.get(position);
		ViewHolder holder1 ;
		if(convertView ==null){
			holder1 = new ViewHolder();
			convertView = inflater.inflate(R.layout.store_save_item, parent, false);
			holder1.hsl = (HorizontalScrollView) convertView.findViewById(R.id.store_hsv);
			holder1.content = convertView.findViewById(R.id.store_save_item_content);
			holder1.img = (ImageView) convertView.findViewById(R.id.store_save_item_img);
			holder1.name =(TextView) convertView.findViewById(R.id.store_save_item_name);
			holder1.star =(RatingBar) convertView.findViewById(R.id.store_save_ratingBar);
			holder1.addr = (TextView) convertView.findViewById(R.id.store_save_item_addr);
			holder1.action = convertView.findViewById(R.id.store_save_item_action);
			holder1.delete = (Button) convertView.findViewById(R.id.store_save_item_delete);	
			// Widens the content view to the screen width so it fills the row; the action view
			// beside it is reached by scrolling the HorizontalScrollView, as the touch listener
			// assumes.
			ViewGroup.LayoutParams lp = holder1.content.getLayoutParams();
			lp.width = screenWidth;
			convertView.setTag(holder1);
		}else{
			holder1 = (ViewHolder) convertView.getTag();
		}
		//删除按钮记录当前位置（复用的视图也需更新）
		holder1.delete.setTag(position);
		if(bean !=null){
			//设置数据
			holder1.id = bean.store.store_id;
			holder1.name.setText(bean.store.store_name);
			holder1.star.setRating(Float.valueOf(bean.store.evaluate));
			holder1.addr.setHint(bean.store.live_store_address);
			// Shows load_ring while the image loads and faile if the request fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder1.img, R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(bean.store.store_label, listener);
		}
		//设置监听事件
		convertView.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// Only ACTION_UP is consumed; every other action returns false and keeps its
				// default handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) v.getTag();
					int scrollX = holder.hsl.getScrollX();
					int actionW = holder.action.getWidth();
					// A release with no scroll counts as a tap and opens the store page with its
					// id as the "storeId" extra.
					if (scrollX == 0) {
						Intent i = new Intent(mcontext,
								StoreActivity.class);
						i.putExtra("storeId", bean.store.store_id);
						mcontext.startActivity(i);
					}
					// Snaps to the nearer end: with actionW 200, scrollX 120 is not below 100 so
					// the row opens to 200, while scrollX 60 closes it to 0.
					if (scrollX < actionW / 2 ) {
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
		// A recycled row may have been left open, so binding resets it to the closed position.
		if (holder1.hsl.getScrollX() != 0) {
			holder1.hsl.smoothScrollTo(0, 0);
		}
		//设置删除监听
		final ViewHolder finalHolder = holder1;
		holder1.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the position from the button tag at click time, so a reused row deletes
				// the item it currently shows.
				deletSaveStore((Integer)finalHolder.delete.getTag());
				
			}
		});
		return convertView;
	}
	//删除商家收藏
	protected void deletSaveStore(final int posi) {
		// The bean is captured now; the response removes that object rather than an index, so
		// positions shifting before the reply do not change which item goes.
		final SaveStoreData bean = list.get(posi);
		StringRequest sr =new StringRequest(Request.Method.POST, UrlConst.deleteStore, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				String code = obj.getString("status");
				String tis = obj.getString("out_txt");
				ToastUtil.toast(mcontext, tis);
				// The server's out_txt is toasted whatever the status; only status "1" removes the
				// item, and malformed JSON or missing keys are caught and printed with the list
				// left as is.
				if("1".equals(code)){
					list.remove(bean);
					notifyDataSetChanged();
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The store is taken from the list when the delete button is clicked.
				map.put("member_id", userId);
				map.put("type", "2");
				map.put("store_id", bean.store.store_id);
				return map;
			}	
		};
		mQueque.add(sr);
	}
	class ViewHolder{
		HorizontalScrollView hsl;
		View content,action;
		ImageView img;
		Button delete;
		RatingBar star;
		TextView name,addr;
		String id;
	}
	
}
