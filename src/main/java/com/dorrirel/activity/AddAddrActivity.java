/*
 * Lets the user create a delivery address or edit an existing one, then posts it to the server.
 * When an AddrBean arrives in the "data" extra, the form is prefilled and submit sends it to the
 * edit endpoint with its address_id; otherwise it goes to the add endpoint. Province, city and
 * district come from a popup with three linked wheels: turning the province rebuilds the city
 * wheel, which in turn rebuilds the district wheel, and OK copies the current names into the form.
 * A reply whose status is "1" returns to ReceiverAddrActivity.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.city.wheel.widget.BaseActivity;
import com.dorrirel.city.wheel.widget.OnWheelChangedListener;
import com.dorrirel.city.wheel.widget.WheelView;
import com.dorrirel.city.wheel.widget.adapter.ArrayWheelAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.AddrBean;
import com.dorrirel.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AddAddrActivity extends BaseActivity implements OnClickListener ,OnWheelChangedListener{
	private ImageButton back;
	private TextView submit;
	private EditText etReceiver;
	private EditText etTell;
	private LinearLayout choose;
	private TextView tvprovince;
	private TextView tvCity;
	private TextView tvZone;
	private EditText addr;
	private EditText etCode;
	/**
	 * Read from the "user" preferences, falling back to an empty string, and sent as member_id
	 * with every request.
	 */
	private String userId;
	private AddAddrActivity mContext;
	private RequestQueue mQueue;
	/**
	 * Non-null means edit mode: it picks editAddr over submitData on submit and supplies the
	 * address_id sent to the server.
	 */
	private AddrBean info;
	/**
	 * Passed on to the address list after a successful save, but only when it is non-empty.
	 */
	private String flag;
	private ImageView icon;
	private TextView defaultAddr;
	/**
	 * Kept in step with isDefault and the icon's selected state: true pairs with "1" and false
	 * with "".
	 */
	private boolean select = false;
	// 标识默认地址
	private String isDefault = "";
	// 弹出框
	private View view;
	/**
	 * The popup and the three wheels are rebuilt on each showPop call, so they never carry a
	 * selection over from an earlier popup.
	 */
	private PopupWindow pop;
	private WheelView province;
	private WheelView city;
	private WheelView mViewDistrict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before any content view is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_addr_activity);
		mContext = this;
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		//获取传过来的地址数据
		info = (AddrBean)getIntent().getSerializableExtra("data");
		//获取传过来的标识
		flag = getIntent().getStringExtra("flag");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.add_addr_back);
		submit = (TextView) findViewById(R.id.add_addr_submit);
		etReceiver = (EditText) findViewById(R.id.add_addr_etReceiver);
		etTell = (EditText) findViewById(R.id.add_addr_etTell);
		choose = (LinearLayout) findViewById(R.id.add_addr_choose);
		tvprovince = (TextView) findViewById(R.id.add_addr_province);
		tvCity = (TextView) findViewById(R.id.add_addr_city);
		tvZone = (TextView) findViewById(R.id.add_addr_zone);
		addr = (EditText) findViewById(R.id.add_addr_addr);
		etCode = (EditText) findViewById(R.id.add_addr_code);
		icon = (ImageView) findViewById(R.id.default_addr_icon);
		defaultAddr = (TextView) findViewById(R.id.default_tv_addr);
		mQueue = Volley.newRequestQueue(mContext);
		// Prefills every field except the zip code; is_default sets the toggle only when it is
		// exactly "1".
		if (info != null) {
			etReceiver.setText(info.true_name);
			etTell.setText(info.mob_phone);
			tvprovince.setText(info.province);
			tvCity.setText(info.city);
			tvZone.setText(info.area);
			addr.setText(info.street);
			// This local copy of the bean's is_default hides the field flag only inside this
			// block.
			String flag = info.is_default;
			if ("1".equals(flag)) {
				icon.setSelected(true);
				select = true;
				isDefault = "1";
			} else {
				icon.setSelected(false);
				select = false;
				isDefault = "";
			}
		}
		back.setOnClickListener(this);
		choose.setOnClickListener(this);
		defaultAddr.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_addr_back:
			finish();
			break;
		case R.id.add_addr_submit:
			if (info != null) {
				editAddr();
			} else {
				submitData();
			}
			break;
		case R.id.add_addr_choose:
			showPop();
			break;
		case R.id.default_tv_addr:
			if (!select) {
				icon.setSelected(true);
				select = true;
				isDefault = "1";
			} else {
				icon.setSelected(false);
				select = false;
				isDefault = "";
			}
			break;
		default:
			break;
		}
	}

	private void editAddr() {
		final String name = etReceiver.getText().toString();
		final String phone = etTell.getText().toString();
		final String provinceStr = tvprovince.getText().toString();
		final String cityStr = tvCity.getText().toString();
		final String zone = tvZone.getText().toString();
		final String detail = addr.getText().toString();
		// The checks run in order and only the first empty value is reported. Whitespace counts as
		// content, so a name of " " passes.
		if (name.isEmpty()) {
			ToastUtil.toast(mContext, "请填写收件人");
			return;
		} else if (phone.isEmpty()) {
			ToastUtil.toast(mContext, "联系电话不能没有");
			return;
		} else if (provinceStr.isEmpty() || cityStr.isEmpty()|| zone.isEmpty()) {
			ToastUtil.toast(mContext, "请完善地址信息");
			return;
		} else if (detail.isEmpty()) {
			ToastUtil.toast(mContext, "请完善地址信息");
			return;
		}
		StringRequest request = new StringRequest(Method.POST, UrlConst.editAddr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							parseData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// Volley calls this when it builds the body. The form values are the finals captured
			// at click time, but isDefault and userId are read when this runs.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("address_id", info.address_id);
				map.put("member_name", name);
				map.put("phone", phone);
				map.put("address", detail);
				// Province, city and district are joined with single spaces, so "A", "B", "C"
				// become "A B C". The province travels only inside area_info.
				map.put("area_info", provinceStr+" "+cityStr+" "+zone);
				map.put("is_default", isDefault);
				map.put("area_a", cityStr);
				map.put("area_b", zone);
				return map;
			}
		};
		mQueue.add(request);
	}

	private void submitData() {
		final String name = etReceiver.getText().toString();
		final String phone = etTell.getText().toString();
		final String provinceStr = tvprovince.getText().toString();
		final String cityStr = tvCity.getText().toString();
		final String zone = tvZone.getText().toString();
		final String detail = addr.getText().toString();
		if (name.isEmpty()) {
			ToastUtil.toast(mContext, "请填写收件人");
			return;
		} else if (phone.isEmpty()) {
			ToastUtil.toast(mContext, "联系电话不能没有");
			return;
		} else if (provinceStr.isEmpty() || cityStr.isEmpty()|| zone.isEmpty()) {
			ToastUtil.toast(mContext, "请完善地址信息");
			return;
		} else if (detail.isEmpty()) {
			ToastUtil.toast(mContext, "请完善地址信息");
			return;
		}
		StringRequest request = new StringRequest(Method.POST, UrlConst.addAddr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							setData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("member_name", name);
				map.put("phone", phone);
				map.put("address", detail);
				map.put("area_info", provinceStr+" "+cityStr+" "+zone);
				map.put("is_default", isDefault);
				map.put("area_a", cityStr);
				map.put("area_b", zone);

				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Expects JSON with both "status" and "out_txt"; if either is missing, getString throws and
	 * the caller prints the stack trace. The server text is toasted whatever the status.
	 */
	protected void parseData(String response) throws Exception {
		JSONObject obj = new JSONObject(response);
		String code = obj.getString("status");
		String tis = obj.getString("out_txt");
		ToastUtil.toast(mContext, tis);
		if ("1".equals(code)) {
			Intent intent = new Intent(mContext,ReceiverAddrActivity.class);
			if (flag != null && !flag.isEmpty()) {
				intent.putExtra("flag", flag);
			}
			// Back to the list below (it reloads), not a second list on top of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	protected void setData(String response) throws Exception {
		JSONObject obj = new JSONObject(response);
		String code = obj.getString("status");
		String tis = obj.getString("out_txt");
		ToastUtil.toast(mContext, tis);
		if("1".equals(code)){
			Intent intent = new Intent(mContext,ReceiverAddrActivity.class);
			if (flag != null && !flag.isEmpty()) {
				intent.putExtra("flag", flag);
			}
			// Back to the list below (it reloads), not a second list on top of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	// 选择地址弹出框
	private void showPop() {
		// The layout is inflated with a null parent, so the popup's own width and height below
		// govern its size.
		view = getLayoutInflater().inflate(R.layout.city_choose_pop_layout,null);
		TextView cancel = (TextView) view.findViewById(R.id.city_pop_cancel);
		TextView ok = (TextView) view.findViewById(R.id.city_pop_ok);
		province = (WheelView) view.findViewById(R.id.city_pop_province);
		city = (WheelView) view.findViewById(R.id.city_pop_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// One listener, this activity, serves all three wheels, and onChanged tells them apart by
		// reference.
		province.addChangingListener(this);
		city.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvprovince.setText(mCurrentProviceName);
				tvCity.setText(mCurrentCityName);
				tvZone.setText(mCurrentDistrictName);
				etCode.setText(mCurrentZipCode);
				pop.dismiss();
			}
		});
		
		// Fills the wheels before the popup is shown, so it never opens empty.
		setUpData();
		pop.setContentView(view);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.showAtLocation(mContext.findViewById(R.id.add_addr), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change leads to updateCities, which resets the city wheel to row 0 and
		// refreshes the districts. A city change refreshes only the districts.
		if (wheel == province) {
			updateCities();
		} else if (wheel == city) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// The district name is indexed by the new row. For example, row 2 gives the third
			// district of the current city, and that name then looks up the zip code.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}

	}
	
	/**
	 * initProvinceDatas fills the inherited province, city, district and zip tables that the
	 * update methods read.
	 */
	private void setUpData() {
		initProvinceDatas();
		province.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				mProvinceDatas));

		province.setVisibleItems(7);
		city.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	private void updateAreas() {
		// The city row is read from the wheel, and the province name must already be current,
		// which updateCities ensures when it runs first.
		int pCurrent = city.getCurrentItem();
		mCurrentCityName = mCitisDatasMap
				.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district list gets a single blank row, so areas[0] always exists.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
				this, areas));
		mViewDistrict.setCurrentItem(0);
		// The district wheel may already stand at row 0 and report no change.
		mCurrentDistrictName = areas[0];
		mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);

	}
	
	private void updateCities() {
		int pCurrent = province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province with no city list likewise gets one blank row, so the lookup in updateAreas
		// by row 0 stays in bounds.
		if (cities == null) {
			cities = new String[] { "" };
		}
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		city.setCurrentItem(0);
		updateAreas();
	}
}
