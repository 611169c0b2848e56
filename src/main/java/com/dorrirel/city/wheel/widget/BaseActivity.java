package com.dorrirel.city.wheel.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorrirel.citylocation.Citys;
import com.dorrirel.entity.DetailListBean;
import com.dorrirel.entity.JsonCity;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the region data for the wheels: provinces, the cities of each province, the districts of
 * each city and the zip code of each district, plus the ones currently chosen.
 */
public class BaseActivity extends Activity {
	/** The region data shipped in the assets, shaped as a JsonCity. */
	private static final String REGION_FILE = "region.json";

	protected String[] mProvinceDatas;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName;
	protected String mCurrentZipCode;

	public static JsonCity readRegions(Context context) throws IOException {
		Reader in = new InputStreamReader(context.getAssets().open(REGION_FILE), "UTF-8");
		try {
			return new Gson().fromJson(in, JsonCity.class);
		} finally {
			in.close();
		}
	}

	/** Fills the four collections and makes the first province, city and district current. */
	protected void initProvinceDatas() {
		List<DetailListBean> provinces;
		try {
			provinces = new ArrayList<DetailListBean>(readRegions(this).result.values());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mProvinceDatas = new String[provinces.size()];
		for (int i = 0; i < provinces.size(); i++) {
			DetailListBean p = provinces.get(i);
			mProvinceDatas[i] = p.province;
			String[] cities = new String[p.citys.size()];
			for (int j = 0; j < cities.length; j++) {
				Citys c = p.citys.get(j);
				cities[j] = c.city;
				mDistrictDatasMap.put(c.city, c.district.keySet().toArray(new String[0]));
				mZipcodeDatasMap.putAll(c.district);
			}
			mCitisDatasMap.put(p.province, cities);
		}
		mCurrentProviceName = mProvinceDatas[0];
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
		mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
		mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
	}

	// Activity's findViewById is generic since API 26, which leaves PopupWindow.showAtLocation(View
	// or IBinder, ...) ambiguous for its result; this one returns a plain View.
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
