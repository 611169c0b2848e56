package com.dorrirel.city.wheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface can be implemented to create user custom wheel adapter
 * 接口可以实现用户自定义轮子的适配器
 */
public interface WheelViewAdapter {

	/**
	 *获取指定索引的滑轮项目视图
	 *@param index
	 *         	项目索引
	 *@param cachedView
	 *         	缓存的视图项目,如果为空，那么这是新的
	 *@param parent
	 *         	父视图
	 *@return  滑轮项目视图
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * 获取空项目视图
	 * @param cachedView
	 *                 缓存的视图项目,如果为空，那么这是新的
	 * @param parent
	 *                 父视图
	 * @return the empty wheel item view
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	/* 数据集观察者接口 */
	/**
	 * 注册数据集观察者
	 * @param observer
	 * 	               the data set observer object
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 *取消注册数据集的观察者
	 *@param observer
	 *               the data set observer object
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
	/* 获取项总数 */
	/**
	 * 获取滑轮项目总数
	 * @return the count of wheel items
	 */
	public int getItemsCount();
}
