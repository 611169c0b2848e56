/*
 * Shows the review list for one product inside the goods page, filtered by one of four tabs and
 * paged from the server. Tab clicks and pull-down both call getListData, which resets page to 1
 * and rebuilds the adapter over the shared all list. Pull-up raises page and calls
 * getListRefreshData, which appends to the same list and notifies the adapter. Both paths parse
 * the same JudgeInfo JSON, branch on its status string, and end the layout's spinner with SUCCEED
 * or FAIL on the outcomes they handle. The type, page and goodsId fields together form each
 * request's query.
 */
package com.dorrirel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.adapter.GoodsJudgeAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.JudgeBean;
import com.dorrirel.entity.JudgeInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 商品评价
 */
public class GoodsJudgeFragment extends Fragment implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	
	/**
	 * Four filter tabs; at most one is selected and red at a time, matching the value held in
	 * type.
	 */
	private TextView title01,title02,title03,title04;
	private MlistView listview;//主界面的ListView
	private PullToRefreshLayout refresh;//刷新控件
	private GoodsJudgeAdapter adapter;//商品评价适配器
	private RequestQueue mQueue;//请求队列；
	private Gson gson;
	private View view;
	/**
	 * Sent as the type query parameter; each tab click writes "1" to "4" and reloads, so later
	 * load-more requests stay on the same filter.
	 */
	private String type="1";//查询类型判断；
	/**
	 * Last page requested; reloads set it to 1, load-more raises it before asking and lowers it
	 * again on any failure.
	 */
	private int page=1;//分页请求参数；
	/**
	 * Backing list shared by every adapter this fragment builds; reloads replace its contents,
	 * load-more appends to it.
	 */
	private ArrayList<JudgeBean> all=new ArrayList<JudgeBean>();
	private String goodsId;//商品id
	
	private GoodsInfoActivity mContext;
	
	public GoodsJudgeFragment(String goodsId ,GoodsInfoActivity mContext){
		this.goodsId = goodsId;
		this.mContext = mContext;
	}
	// Android uses this constructor when it re-creates the fragment; onCreateView then takes goodsId
	// and mContext from the goods page it is attached to.
	public GoodsJudgeFragment(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.goods_info_goodsjudge_fragment, container,false);
		// mContext is null only after the no-arg constructor, so the id then comes from the host's
		// "goodsId" intent extra.
		if(mContext==null){
			mContext=(GoodsInfoActivity) getActivity();
			goodsId=mContext.getIntent().getStringExtra("goodsId");
		}
		init();
		return view;
	}
	
	private void init() {
		title01=(TextView) view.findViewById(R.id.goodsJudge_tv_title01);
		title02=(TextView) view.findViewById(R.id.goodsJudge_tv_title02);
		title03=(TextView) view.findViewById(R.id.goodsJudge_tv_title03);
		title04=(TextView) view.findViewById(R.id.goodsJudge_tv_title04);
		refresh=(PullToRefreshLayout) view.findViewById(R.id.goodsJudge_refresh);
		listview=(MlistView) view.findViewById(R.id.goodsJudge_listview);
		// One queue per view creation; it is also handed to each adapter built below.
		mQueue=Volley.newRequestQueue(getActivity());//实例化请求队列
		gson=new Gson();
		title01.setSelected(true);//默认第一个子目
		title01.setTextColor(getActivity().getResources().getColor(R.color.red));
		// The first load uses type "1", the tab just marked selected.
		getListData(1);//请求评价列表的信息
		title01.setOnClickListener(this);
		title02.setOnClickListener(this);
		title03.setOnClickListener(this);
		title04.setOnClickListener(this);
		refresh.setOnRefreshListener(this);//设置下拉刷新、上拉加载
	}

	@Override
	public void onClick(View v) {
		// Every branch resets all four tabs' selection and colour, sets type, then reloads from
		// page 1; any other view id does nothing.
		switch (v.getId()) {
		case R.id.goodsJudge_tv_title01:
			title01.setSelected(true);
			title02.setSelected(false);
			title03.setSelected(false);
			title04.setSelected(false);
			title01.setTextColor(getActivity().getResources().getColor(R.color.red));//设置主题文字颜色；
			title02.setTextColor(getActivity().getResources().getColor(R.color.black));
			title03.setTextColor(getActivity().getResources().getColor(R.color.black));
			title04.setTextColor(getActivity().getResources().getColor(R.color.black));
			type="1";//全部
			getListData(1);
			break;
		case R.id.goodsJudge_tv_title02:
			title01.setSelected(false);
			title02.setSelected(true);
			title03.setSelected(false);
			title04.setSelected(false);
			title01.setTextColor(getActivity().getResources().getColor(R.color.black));
			title02.setTextColor(getActivity().getResources().getColor(R.color.red));
			title03.setTextColor(getActivity().getResources().getColor(R.color.black));
			title04.setTextColor(getActivity().getResources().getColor(R.color.black));
			type="2";//好评
			getListData(1);
			break;
		case R.id.goodsJudge_tv_title03:
			title01.setSelected(false);
			title02.setSelected(false);
			title03.setSelected(true);
			title04.setSelected(false);
			title01.setTextColor(getActivity().getResources().getColor(R.color.black));
			title02.setTextColor(getActivity().getResources().getColor(R.color.black));
			title03.setTextColor(getActivity().getResources().getColor(R.color.red));
			title04.setTextColor(getActivity().getResources().getColor(R.color.black));
			type="3";//中评
			getListData(1);
			break;
		case R.id.goodsJudge_tv_title04:
			title01.setSelected(false);
			title02.setSelected(false);
			title03.setSelected(false);
			title04.setSelected(true);
			title01.setTextColor(getActivity().getResources().getColor(R.color.black));
			title02.setTextColor(getActivity().getResources().getColor(R.color.black));
			title03.setTextColor(getActivity().getResources().getColor(R.color.black));
			title04.setTextColor(getActivity().getResources().getColor(R.color.red));
			type="4";//差评 
			getListData(1);
			break;

		default:
			break;
		}
	}
	/**
	 * 请求评价列表（重新加载）
	 */
	private void getListData(int pag){
		// With goodsId "12", type "2" and pag 1 the appended tail is "&goods_id=12&type=2&page=1",
		// placed directly after the base constant.
		page=pag;//重新加载时重置分页
		//得到请求路径；
		String url=UrlConst.getGoodsJudgeList+"&goods_id="+goodsId+"&type="+type+"&page="+String.valueOf(pag);
		//向服务器发送请求；
		StringRequest request=new StringRequest(Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Any exception from parsing or binding ends the refresh as failed.
					setJudgeData(response);
					
				} catch (Exception e) {
					refresh.refreshFinish(PullToRefreshLayout.FAIL);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//显示错误信息；
				ToastUtil.toast(getActivity(), "请求失败了");
				// Network or HTTP errors end the pull-down spinner as failed; the list keeps
				// whatever it showed before.
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		});
		mQueue.add(request);
		
	}
	/**
	 * 请求评价列表（加载更多）
	 */
	private void getListRefreshData(int pag){
		//得到请求路径；
		String url=UrlConst.getGoodsJudgeList+"&goods_id="+goodsId+"&type="+type+"&page="+String.valueOf(pag);
		//向服务器发送请求；
		StringRequest request=new StringRequest(Method.GET, url, new Response.Listener<String>() {
			// Unlike getListData this leaves page alone, because onLoadMore has already raised it.
			@Override
			public void onResponse(String response) {
				try {
					setRefreshJudgeData(response);
					
				} catch (Exception e) {
					// Rolling back makes the next pull-up ask for the same page again: page 3
					// fails, page returns to 2, and the next try requests 3.
					page--;
					refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//显示错误信息；
				ToastUtil.toast(getActivity(), "请求失败了");
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		});
		mQueue.add(request);
		
	}
	/**
	 * Parses a reload response: status "1" replaces the list, "2" only shows out_txt, "3" shows
	 * it, empties the list and detaches the adapter. A response Gson parses to null or that is not
	 * valid JSON throws into the caller's catch.
	 */
	protected void setJudgeData(String response) {
		Type type=new TypeToken<JudgeInfo>(){}.getType();
		JudgeInfo info=gson.fromJson(response, type);
        String code=info.status;
        String tis=info.out_txt;
        if("1".equals(code)){
        	ArrayList<JudgeBean> arr=info.data;//将解析得到的数据封装到data 集合中；
        	if(all.size()>0){
            	all.clear();
            }
        	all.addAll(arr);//将数据集合放入all中；
        	// Load-more notifies this adapter, or builds it the same way if no reload has succeeded.
        	adapter=new GoodsJudgeAdapter(mContext, getActivity().getWindowManager(), all,mQueue);
			listview.setAdapter(adapter);//设置listview的适配器；
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
        if("2".equals(code)){
        	ToastUtil.toast(getActivity(), tis);
        	refresh.refreshFinish(PullToRefreshLayout.FAIL);
        }
        if("3".equals(code)){
        	ToastUtil.toast(getActivity(), tis);
        	refresh.refreshFinish(PullToRefreshLayout.FAIL);
        	all.clear();
        	listview.setAdapter(null);
        }
	}
	/**
	 * 设置上拉加载更多的数据
	 * @param response 
	 */
	protected void setRefreshJudgeData(String response) {
		// Same JSON shape as a reload; only status "1" touches the list, and both failure statuses
		// undo the increment made in onLoadMore.
		Type type=new TypeToken<JudgeInfo>(){}.getType();
		JudgeInfo info=gson.fromJson(response, type);
        String code=info.status;
        String tis=info.out_txt;
        if("1".equals(code)){
        	ArrayList<JudgeBean> arr=info.data;//将解析得到的数据封装到data 集合中；
			// Appends to the list the current adapter was built from, then notifies it; the adapter
			// is built here only when no reload has succeeded.
			all.addAll(arr);//将数据集合放入all中；
			if(adapter==null){
				adapter=new GoodsJudgeAdapter(mContext, getActivity().getWindowManager(), all,mQueue);
				listview.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
        if("2".equals(code)){
        	ToastUtil.toast(getActivity(), tis);
        	page--;
        	refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
        	
        }
        if("3".equals(code)){
        	ToastUtil.toast(getActivity(), tis);
        	page--;
        	refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
		
	}
	//下拉刷新
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout that fired the event, so the later refreshFinish or loadmoreFinish call
		// targets it.
		refresh=pullToRefreshLayout;
		getListData(1);
				
	}
	//上拉加载更多
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh=pullToRefreshLayout;
		// page is raised before the request, so from page 1 this asks for page 2; a failed load
		// steps it back.
		page++;
		getListRefreshData(page);
		
	}
	// 通过反射清空 mChildFragmentManager
			@Override
			public void onDetach() {
					super.onDetach();
				// Clears the support Fragment's private mChildFragmentManager field by reflection
				// after the normal detach; if the field is absent or inaccessible the exception is
				// only printed and detaching still completes.
				try {
					Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				    childFragmentManager.setAccessible(true);
				    childFragmentManager.set(this, null);

				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
}
