/*
 * Lists categories by name and highlights the row whose position equals selectID with a grey
 * background and red text, drawing every other row white with black text. Any category image is
 * loaded into the single ImageView passed to the constructor, not into the row.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dorrirel.R;
import com.dorrirel.entity.ClassOne;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

public class ClassTypeAdapter extends BaseAdapter {
    
	private Context mcontext;
	private ArrayList<ClassOne> list;
	private RequestQueue mQueue;
	private ImageView img;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectID is called.
	 */
	private int selectID;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	public ClassTypeAdapter(Context context,
			ArrayList<ClassOne> list, RequestQueue queue, ImageView img) {
		mcontext = context;
		this.list = list;
		this.img=img;
		mQueue=queue;
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		inflater=LayoutInflater.from(mcontext);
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
	 * Only stores the position; rows restyle when the list rebinds, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectID(int id){
		selectID=id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ClassOne bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tv_item, parent, false);
			holder = new ViewHolder();
			holder.layout=(LinearLayout)convertView.findViewById(R.id.ll_item);
			holder.name=(TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.id=bean.gc_id;
			holder.name.setText(bean.gc_name);
			// Each bound row with an image requests it into that one shared view, so the view ends
			// up showing whichever load finishes last.
			Object uri = bean.image;
			if(uri!=null){
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.load_ring,R.drawable.faile);
				imageLoader.get((String) uri,listener);
			}
		// Both branches set colors because a recycled row may still carry the highlight from its
		// previous position.
		if(selectID==position){
			holder.layout.setBackgroundColor(mcontext.getResources().getColor(R.color.grey));
			holder.name.setTextColor(mcontext.getResources().getColor(R.color.red));
		}else{
			holder.layout.setBackgroundColor(mcontext.getResources().getColor(R.color.white));
			holder.name.setTextColor(mcontext.getResources().getColor(R.color.black));
		}

		return convertView;
	}

	class ViewHolder {
		String id;
		LinearLayout layout;
		TextView name;
	}

	public interface OnMyCheckChangedListener{
		public void setSelectID(int position);
	};
	 public void setOncheckChanged(OnMyCheckChangedListener l){
		 
	 }
}
