/*
 * Lists each province of the bundled region data as a grey header row followed by its cities on
 * white rows, and returns the tapped city's name as the "city" result. A single flat list, rows,
 * holds both kinds of entry, so a list position indexes it directly in both the adapter and the
 * click handler.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.city.wheel.widget.BaseActivity;
import com.dorrirel.citylocation.Citys;
import com.dorrirel.entity.DetailListBean;
import com.dorrirel.entity.GroupInfo;
import com.dorrirel.entity.JsonCity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择城市: the cities of the region data under their provinces; the city tapped goes back to
 * the caller as the extra "city".
 */
public class CityActivity extends Activity implements OnItemClickListener {
	// Province headers (GroupInfo: the province's key and name) and their cities, in order.
	private List<Object> rows = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_activity);
		JsonCity data;
		try {
			data = BaseActivity.readRegions(this);
		} catch (IOException e) {
			// If the region data cannot be read, the screen ends with an unchecked exception
			// instead of showing an empty list.
			throw new IllegalStateException(e);
		}
		// Provinces appear in the iteration order of the result map, each followed by all of its
		// cities.
		for (Map.Entry<String, DetailListBean> e : data.result.entrySet()) {
			rows.add(new GroupInfo(e.getKey(), e.getValue().province));
			rows.addAll(e.getValue().citys);
		}
		ListView list = (ListView) findViewById(R.id.city_listview);
		list.setAdapter(new CityAdapter());
		list.setOnItemClickListener(this);
		findViewById(R.id.city_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object row = rows.get(position);
		// A tap on a province header falls through, so the screen stays open.
		if (row instanceof Citys) {
			Intent intent = new Intent();
			intent.putExtra("city", ((Citys) row).city);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may have been either kind, so both branches below set the text and
			// the background every time.
			TextView tv = convertView != null ? (TextView) convertView
					: (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			Object row = rows.get(position);
			if (row instanceof GroupInfo) {
				tv.setText(((GroupInfo) row).gc_name);
				tv.setBackgroundColor(getResources().getColor(R.color.grey));
			} else {
				tv.setText(((Citys) row).city);
				tv.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return tv;
		}
	}
}
