/*
 * Builds a GalleryHorizontalScrollView in a bare activity, with an adapter over two goods and a
 * Volley queue. It then clicks the second item and checks that the click listener receives the
 * position and the item's own view.
 */
package com.dorrirel.activity.horizontalsrollview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.CommentBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryHorizontalScrollViewTest {

	@Test
	public void tapOnAGoodsTellsItsPositionInTheList() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ArrayList<CommentBean> goods = new ArrayList<>();
		for (String name : new String[] { "苹果", "香蕉" }) {
			CommentBean bean = new CommentBean();
			bean.goods_name = name;
			bean.goods_price = "9.90";
			// Each goods points at an image under UrlConst.BASE, and the adapter's Volley queue is
			// asked to load it.
			bean.goods_image = UrlConst.BASE + "/img/goods.png";
			goods.add(bean);
		}
		GalleryHorizontalScrollView gallery = new GalleryHorizontalScrollView(activity);
		// initData fills the gallery's first child, a container holding one view per goods, so the
		// second goods is that container's child 1.
		gallery.initData(new GalleryHorizontalScrollViewAdapter(activity, goods, Volley.newRequestQueue(activity)));
		final StringBuilder tapped = new StringBuilder();
		gallery.setmOnClickImageListener(new GalleryHorizontalScrollView.OnClickImageChangeListener() {
			@Override
			public void onClickImageChangeListener(int position, View view) {
				// The position and the name from the passed view are appended together, so one
				// string checks both.
				tapped.append(position).append(((TextView) view.findViewById(R.id.gallery_item_name)).getText());
			}
		});
		((ViewGroup) gallery.getChildAt(0)).getChildAt(1).performClick();
		// "1" is the position and the name is that of the second goods.
		assertEquals("1香蕉", tapped.toString());
	}
}
