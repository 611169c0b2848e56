/*
 * Shows the prizes that can be redeemed with points and checks the user's eligibility when a row's
 * button is tapped. getView binds each PresentBean's name, price, points cost, required grade and
 * image, and wires the button to JudgeChangeState for that bean. JudgeChangeState sends a GET
 * request through the shared RequestQueue. A status of "1" opens ChangePresentActivity with the
 * returned address and the bean; any other status shows the server's out_txt in a toast.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dorrirel.R;
import com.dorrirel.activity.ChangePresentActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.PresentBean;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

import org.json.JSONObject;

//奖品兑换的商品列表adapter
public class PresentAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<PresentBean> list;
	private LayoutInflater inflater;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private String userId;
	
	/**
	 * userId is fixed at construction and sent with every eligibility check.
	 */
	public PresentAdapter(Context mcontext, ArrayList<PresentBean> list, RequestQueue mQueue,String userId) {
		super();
		this.mcontext = mcontext;
		this.list = list;
		this.mQueue = mQueue;
		this.userId = userId;
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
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
	/**
	 * Only swaps the list reference; the ListView shows the new list after notifyDataSetChanged.
	 */
	public void setData(ArrayList<PresentBean> arr) {
		this.list = arr;
	}
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		final PresentBean bean = list.get(position);
		ViewHolder vh = null;
		if(converView == null) {
			converView = inflater.inflate(R.layout.present_change_item, parent, false);
			vh = new ViewHolder();
			vh.img = (ImageView) converView.findViewById(R.id.present_change_img);
			vh.name = (TextView) converView.findViewById(R.id.present_change_name);
			vh.price = (TextView) converView.findViewById(R.id.present_change_price);
			vh.needCount = (TextView) converView.findViewById(R.id.present_change_needCount);
			vh.grade = (TextView) converView.findViewById(R.id.present_change_grade);
			vh.btn = (TextView) converView.findViewById(R.id.present_btn_change);
			vh.btn.setTag(position);
			converView.setTag(vh);
		}else{
			vh = (ViewHolder) converView.getTag();
		}
		// The holder keeps the prize id of the row it currently shows.
		vh.id = bean.pgoods_id;
		vh.name.setText(bean.pgoods_name);
		// The price is set as a hint, so it shows only while the view has no text.
		vh.price.setHint(bean.pgoods_price);
		// For example, pgoods_points "500" shows "500积分" and pgoods_limitmgrade "2" shows "v2".
		vh.needCount.setText(bean.pgoods_points + "积分");
		vh.grade.setText("v" + bean.pgoods_limitmgrade);
		
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.img, R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(bean.pgoods_image, listener);
		//设置按钮点击效果
		vh.btn.setOnClickListener(new View.OnClickListener() {
			
			// A new listener is set on each bind and captures the current bean, so a recycled row
			// redeems the prize it now shows.
			@Override
			public void onClick(View v) {
				JudgeChangeState(bean.pgoods_id, userId, bean);
			}
		});
		return converView;
	}
	
	class ViewHolder {
		String id;
		ImageView img;
		TextView name;
		TextView price;
		TextView needCount;
		TextView grade;
		TextView btn;
	}

	//兑换时判断用户兑换资格
	protected void JudgeChangeState(String pid, String uId, final PresentBean bean) {
		// The member id and prize id are appended as query parameters to the base URL.
		String murl = UrlConst.getPresentInfo + "&member_id=" + uId + "&pgid=" + pid;
		StringRequest sr = new StringRequest(Request.Method.GET, murl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Volley delivers the response on the main thread, so the toast and
					// startActivity can run here.
					JSONObject obj=new JSONObject(response);
					String code = obj.getString("status");
					String tis = obj.getString("out_txt");
					if("1".equals(code)) {
						String addrId = null;
						String name = null;
						String area_info = null;
						String address = null;
						String tell = null;
						// Each address field is required: a missing key throws, and no screen
						// opens.
						JSONObject info = obj.getJSONObject("data");
						addrId = info.getString("address_id");
						name = info.getString("true_name");
						area_info = info.getString("area_info");
						address = info.getString("address");
						tell = info.getString("mob_phone");
						Intent intent = new Intent(mcontext, ChangePresentActivity.class);
						intent.putExtra("addrId", addrId);
						intent.putExtra("name", name);
						// area_info and address are joined with no separator into one display
						// address.
						intent.putExtra("addr", area_info + address);
						intent.putExtra("tell", tell);
						// Passing the bean as an extra requires PresentBean to be Serializable or
						// Parcelable.
						intent.putExtra("bean", bean);
						mcontext.startActivity(intent);
					}else {
						ToastUtil.toast(mcontext, tis);
					}
				} catch (Exception e) {
					// Parse failures, including a body that is not JSON, only print a stack trace.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		mQueue.add(sr);
	}
	
	

}
