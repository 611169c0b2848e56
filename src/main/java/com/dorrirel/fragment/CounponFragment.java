/*
 * Base for the three voucher tabs. Each subclass fixes a flag ("0" unused, "1" used, "2" expired)
 * and passes a member id, both stored as fragment arguments. When the view is made, one GET to
 * getCouponList asks for that member's vouchers of that state. On status "1", the list gets a
 * CounponListAdapter given the same flag; otherwise the server's message is shown.
 */
package com.dorrirel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorrirel.R;
import com.dorrirel.adapter.CounponListAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.CouponInfo;
import com.dorrirel.util.ToastUtil;

/**
 * One CouponActivity tab: the member's vouchers in one state, flag "0" unused, "1" used, "2"
 * expired, which is both the list asked for and the look CounponListAdapter gives the rows.
 */
public abstract class CounponFragment extends Fragment {
	private ListView listview;

	/**
	 * The values go into the arguments Bundle, not into fields, so they travel with the fragment's
	 * saved state.
	 */
	CounponFragment(String userId, String flag) {
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putString("flag", flag);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.counpon_fragment, container, false);
		listview = (ListView) view.findViewById(R.id.counpon_listview);
		getListData();
		return view;
	}

	private void getListData() {
		// flag is final because the response listener below hands it to the adapter.
		final String flag = getArguments().getString("flag");
		// For example, userId "7" and flag "2" give getCouponList + "&member_id=7&type=2".
		String url = UrlConst.getCouponList + "&member_id=" + getArguments().getString("userId") + "&type=" + flag;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CouponInfo info = new Gson().fromJson(response, CouponInfo.class);
						if ("1".equals(info.status)) {
							// The adapter is given the flag again, so the rows are styled for the
							// state that was asked for.
							listview.setAdapter(new CounponListAdapter(getActivity(), info.data, flag));
						} else {
							ToastUtil.toast(getActivity(), info.out_txt);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Each load makes its own request queue and does not reuse one.
		Volley.newRequestQueue(getActivity()).add(request);
	}
}
