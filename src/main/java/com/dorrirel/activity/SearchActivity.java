/*
 * A search screen that sends typed text to a goods list or a store list, depending on a type
 * chosen from a drop-down. Each search is saved through DBManager as a Record of type and text.
 * load shows the saved records, and getHotData fetches popular terms. Tapping either one starts
 * that search again. The clear button deletes all records.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.SearchHotAdapter;
import com.dorrirel.adapter.SearchRecordAdater;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.HotInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.pulltorefresh.MyGridview;
import com.dorrirel.sqlite.DBManager;
import com.dorrirel.sqlite.Record;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class SearchActivity extends Activity implements OnClickListener {
	private SearchActivity mContext;
	private ImageButton back, btnSearch;
	private TextView tvType, clear;
	private EditText etContent;
	private PopupWindow pop;
	private MyGridview gvHot;
	private MlistView lvRecord;
	private DBManager manager;
	// "1" means goods and "2" means stores. The drop-down sets it, and the search button reads it.
	private String type = "1";
	private RequestQueue mQueue;
	private Gson gson;
	private ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_layout);
		mContext = this;
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.search_back);
		tvType = (TextView) findViewById(R.id.search_typeName);
		etContent = (EditText) findViewById(R.id.search_et_content);
		btnSearch = (ImageButton) findViewById(R.id.indro_search_btn);
		gvHot = (MyGridview) findViewById(R.id.search_hot_search);
		lvRecord = (MlistView) findViewById(R.id.search_record);
		clear = (TextView) findViewById(R.id.search_clear);
		manager = new DBManager(mContext);
		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		back.setFocusable(true);
		back.setFocusableInTouchMode(true);
		back.requestFocus();
		load();
		getHotData();
		back.setOnClickListener(this);
		tvType.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_typeName:
			showPop();
			break;
		case R.id.indro_search_btn:
			String content = etContent.getText().toString(); // 搜索框的内容
			// Only a truly empty field is rejected. Text made of spaces passes.
			if (content.isEmpty()) {
				ToastUtil.toast(mContext, "搜索内容不能为空");
				break;
			}
			// The record is saved before the new screen opens. A type other than "1" or "2" saves
			// and opens nothing.
			if ("1".equals(type)) {
				Record rd = new Record("1", content);
				manager.add(rd);
				toGoodsActivity(content);
			}
			if ("2".equals(type)) {
				Record rd = new Record("2", content);
				manager.add(rd);
				toStoreActivity(content);
			}
			break;
		case R.id.search_clear:
			// Empties the stored records and the visible list. This screen calls load only from
			// init, so later searches appear only when the screen is created again.
			manager.delete();
			list.clear();
			lvRecord.setAdapter(null);
			break;
		}
	}

	private void toGoodsActivity(String content) {
		Intent intent = new Intent(mContext, GoodsListActivity02.class);
		// The goods list gets two extras: "flag" set to "search" and "search" set to the text.
		intent.putExtra("flag", "search");
		intent.putExtra("search", content);
		startActivity(intent);
	}

	private void toStoreActivity(String content) {
		Intent in = new Intent(mContext, StoreListActivity.class);
		in.putExtra("search", content);
		startActivity(in);
	}

	/* 搜索历史记录 */
	public void load() {
		final ArrayList<Record> arr = manager.query();
		// When there are no records, no adapter or click listener is set, and the list stays
		// empty.
		if (arr.size() > 0) {
			lvRecord.setAdapter(new SearchRecordAdater(mContext, arr));
			lvRecord.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions index the list captured by this listener, which does not change
					// after load.
					String tp = arr.get(position).getType();
					final String name = arr.get(position).getValue();
					if ("1".equals(tp)) {
						toGoodsActivity(name);
					}
					if ("2".equals(tp)) {
						toStoreActivity(name);
					}
				}
			});
		}
	}

	/* 获取热门搜索数据 */
	private void getHotData() {
		StringRequest request = new StringRequest(Method.GET,
				UrlConst.getHotSearch, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseHotData(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(request);
	}

	protected void parseHotData(String response) {
		Type type = new TypeToken<HotInfo>() {
		}.getType();
		HotInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			final ArrayList<String> arr = info.data;
			gvHot.setAdapter(new SearchHotAdapter(mContext, arr));
			gvHot.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Hot terms always search goods and are saved with type "1", whatever type is
					// currently selected.
					final String item = arr.get(position);
					Record rd = new Record("1", item);
					manager.add(rd);
					toGoodsActivity(item);
				}
			});
		} else {
			ToastUtil.toast(mContext, tis);
		}
	}

	private void showPop() {
		// A new popup is built on every tap, so its listeners always refer to the current pop.
		View view = getLayoutInflater().inflate(R.layout.search_pop_item, null);
		LinearLayout goodsItem = (LinearLayout) view.findViewById(R.id.popu_item01);
		LinearLayout storeItem = (LinearLayout) view.findViewById(R.id.popu_item02);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		goodsItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvType.setText("商品");
				SearchActivity.this.type = "1";
				pop.dismiss();
			}
		});
		storeItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvType.setText("店铺");
				SearchActivity.this.type = "2";
				pop.dismiss();
			}
		});
		// A focusable popup that accepts outside touches is closed by a tap outside it.
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// Drops down 30 pixels below the type label.
		pop.showAsDropDown(mContext.findViewById(R.id.search_typeName), 0, 30);
	}

}
