/*
 * Copies each promotion goods into a store goods entry so the store goods cell can show it
 * unchanged; the grid then works over the copies.
 */
package com.dorrirel.adapter;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.dorrirel.activity.ActivityDetail;
import com.dorrirel.addtocart.animation.BadgeView;
import com.dorrirel.entity.ActivityGoodsBean;
import com.dorrirel.entity.StoreGoodsList;

import java.util.ArrayList;

/**
 * The goods grid of a promotion: the store goods cell, with its add-to-cart and badge, over the
 * promotion's goods.
 */
public class ActivityDetailAdapter extends StoreGoodsAdapter {

	public ActivityDetailAdapter(ActivityDetail mcontext, ArrayList<ActivityGoodsBean> list,
			RequestQueue mQueue, ImageView shopCart, BadgeView buyNumView, Integer buyNum) {
		// The parent takes the badge view and the cart icon in the opposite order from this
		// constructor's parameters.
		super(mcontext, goods(list), mQueue, buyNumView, shopCart, buyNum);
	}

	/**
	 * Only these six fields carry over, into a new list, so later changes to the caller's list
	 * don't reach the grid.
	 */
	private static ArrayList<StoreGoodsList> goods(ArrayList<ActivityGoodsBean> list) {
		ArrayList<StoreGoodsList> goods = new ArrayList<StoreGoodsList>();
		for (ActivityGoodsBean bean : list) {
			StoreGoodsList g = new StoreGoodsList();
			g.goods_id = bean.goods_id;
			g.goods_name = bean.goods_name;
			g.goods_price = bean.goods_price;
			g.goods_marketprice = bean.goods_marketprice;
			g.goods_image = bean.goods_image;
			g.goods_salenum = bean.goods_salenum;
			goods.add(g);
		}
		return goods;
	}
}
