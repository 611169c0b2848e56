/*
 * Lists product reviews for the goods page. Each row shows the reviewer's avatar, name, star
 * rating, text, any attached pictures and the time. Attached pictures go into a GridView sized as
 * one row with a column per picture. Tapping a picture opens it in a centred popup while the
 * activity window is dimmed, and the dimming is lifted when the popup closes. The WindowManager
 * supplies the display density used to size the grid.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.entity.JudgeBean;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class GoodsJudgeAdapter extends BaseAdapter {

	/**
	 * Typed as the activity rather than a plain Context because backgroundAlpha changes its
	 * window.
	 */
	private GoodsInfoActivity mcontext;
	private ArrayList<JudgeBean> list;
	private LayoutInflater inflater;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private WindowManager manager;

	public GoodsJudgeAdapter(GoodsInfoActivity mcontext, WindowManager manager,
			ArrayList<JudgeBean> list, RequestQueue queue) {
		super();
		this.mcontext = mcontext;
		this.list = list;
		mQueue = queue;
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.manager = manager;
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
	public View getView(final int position, View view, ViewGroup parent) {
		JudgeBean bean = list.get(position);
		ViewHolder vh = null;
		if (view == null) {
			view = inflater.inflate(R.layout.judge_list_item, parent, false);
			vh = new ViewHolder();
			vh.img = (CircleImageView) view
					.findViewById(R.id.judge_list_item_img);
			vh.name = (TextView) view.findViewById(R.id.judge_list_item_name);
			vh.star = (RatingBar) view.findViewById(R.id.judge_list_item_star);
			vh.content = (TextView) view
					.findViewById(R.id.judge_list_item_content);
			vh.gv = (GridView) view.findViewById(R.id.judge_list_item_gv);
			vh.date = (TextView) view.findViewById(R.id.judge_list_item_date);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// The avatar is requested only when a logo address exists, showing load_ring while loading
		// and faile on error.
		if (bean.member_logo != null) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.img, R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(bean.member_logo,listener);
		}
		vh.name.setText(bean.geval_frommembername);
		// geval_scores must parse as a float, or Float.valueOf throws while the row is bound.
		vh.star.setRating(Float.valueOf(bean.geval_scores));
		vh.content.setText(bean.geval_content);
		// The image field is declared as Object and is cast here to a list of URL strings.
		Object imgs = bean.geval_image;
		if (imgs != null) {
			// lay the images out in a single horizontal row
			int size = ((ArrayList<String>) imgs).size();
			DisplayMetrics dm = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// Each picture gets 100 dp plus 4 dp of room. With 3 pictures at density 2 the grid is
			// 3*104*2 = 624 px wide, which holds 200 px columns with the 10 px spacing (3*200 +
			// 2*10 = 620).
			int gv_width = (int) (size * (100 + 4) * density);
			int item_width = (int) (100 * density);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gv_width, ViewGroup.LayoutParams.WRAP_CONTENT);
			vh.gv.setLayoutParams(params);
			vh.gv.setColumnWidth(item_width);
			// This spacing is in pixels, not dp.
			vh.gv.setHorizontalSpacing(10);
			vh.gv.setStretchMode(GridView.NO_STRETCH);
			// One column per picture keeps every picture in a single row.
			vh.gv.setNumColumns(size);
			ArrayList<String> arr = (ArrayList<String>) imgs;
			// A new adapter and listener on each bind, so a recycled grid shows this review's
			// pictures.
			vh.gv.setAdapter(new JudgeListImgAdapter(mcontext, arr));
			vh.gv.setOnItemClickListener(new GvItemClickListener(mcontext, arr, position));
		} else {
			// Clears pictures left over from a recycled row.
			vh.gv.setAdapter(null);
		}
		vh.date.setText(bean.geval_addtime);
		return view;
	}

	class ViewHolder {
		TextView content;
		CircleImageView img;
		TextView name;
		RatingBar star;
		TextView date;
		GridView gv;
	}

	/**
	 * Opens the picture at the clicked grid position, taken from the URL list it holds.
	 */
	class GvItemClickListener implements AdapterView.OnItemClickListener {

		private ArrayList<String> imgs;
		private Context context;

		public GvItemClickListener(Context context, ArrayList<String> arr, int position) {
			this.context = context;
			this.imgs = arr;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// show the tapped image in a popup and dim the window behind it
			View contentView = inflater.inflate(R.layout.imageview_pop, null);
			ImageView img = (ImageView) contentView.findViewById(R.id.item_img_pop);
			String url = imgs.get(position);
			// Loaded with xUtils BitmapUtils, unlike the Volley loader used for avatars.
			BitmapUtils bmap = new BitmapUtils(context);
			bmap.display(img, url);

			final PopupWindow pop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			
			// Focusable and outside-touchable with a background set, so a tap outside or the back
			// key dismisses the popup, as does a tap on the picture.
			pop.setFocusable(true);
            pop.setTouchable(true);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            
            // The window is dimmed before the popup shows; the dismiss listener restores full
            // opacity however the popup closes.
            backgroundAlpha(0.4f);
            pop.showAtLocation(view, Gravity.CENTER, 0, 0);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
	
		}

	}

    /**
     * Sets the activity window's alpha, from 0 for transparent to 1 for opaque. The attributes are
     * written back with setAttributes so that the window applies the change.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mcontext.getWindow().getAttributes();
        lp.alpha = bgAlpha; 
        mcontext.getWindow().setAttributes(lp);
    }


}
