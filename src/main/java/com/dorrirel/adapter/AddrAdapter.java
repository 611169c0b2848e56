/*
 * Backs a list of receiver addresses in which each row is a horizontal scroll view that swipes
 * open to show edit and delete buttons. The constructor moves the default address to the front,
 * and getView fills row 0 from whichever entry is marked default. A tap on a row either hands its
 * address back to the calling ReceiverAddrActivity as a result and finishes it, or closes the row,
 * depending on the flag string. Delete sends a request through the shared Volley queue and drops
 * the entry from the list on success.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrirel.R;
import com.dorrirel.activity.AddAddrActivity;
import com.dorrirel.activity.ReceiverAddrActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.AddrBean;
import com.dorrirel.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class AddrAdapter extends BaseAdapter {

	/**
	 * Typed as ReceiverAddrActivity rather than Context because the touch handler calls setResult
	 * and finish on it.
	 */
	private ReceiverAddrActivity mcontext;
	private ArrayList<AddrBean> list;
	private int screenWidth;
	private RequestQueue mQueue;
	private LayoutInflater inflater;
	/**
	 * A non-empty flag puts the adapter in picking mode: a row tap returns the address, and edit
	 * forwards the flag to AddAddrActivity; the values 'change' and 'present' choose the result
	 * code.
	 */
	private String flag;
	/**
	 * Result codes passed to setResult when a row is picked under flag 'change' or 'present'; any
	 * other non-empty flag finishes the activity without setting a result.
	 */
	private static final int GET_ADDR = 301;
	private static final int PRESENTADDR = 302;
	public AddrAdapter(ReceiverAddrActivity context,
			ArrayList<AddrBean> list, int mWindowWidth,RequestQueue q,String flag) {
		mcontext = context;
		this.list = list;
		this.flag=flag;
		screenWidth=mWindowWidth;
		mQueue=q;
		inflater=LayoutInflater.from(mcontext);
		// Row 0 shows the default address and acts on the first entry, so the default leads.
		for (int i = 1; i < list.size(); i++) {
			if ("1".equals(list.get(i).is_default)) {
				list.add(0, list.remove(i));
				break;
			}
		}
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder1=null;
		final AddrBean bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addr_item,parent, false);
			holder1=new ViewHolder();
			holder1.hsv = (HorizontalScrollView) convertView.findViewById(R.id.addr_item_hsv);
			holder1.content=convertView.findViewById(R.id.addr_item_content);
			holder1.name=(TextView)convertView.findViewById(R.id.addr_item_name);
			holder1.tell=(TextView)convertView.findViewById(R.id.addr_item_tell);
			holder1.type=(TextView)convertView.findViewById(R.id.addr_item_type);
			holder1.addr=(TextView)convertView.findViewById(R.id.addr_item_addr);
			holder1.icon=(ImageView)convertView.findViewById(R.id.addr_item_tIcon);
			holder1.line=(ImageView)convertView.findViewById(R.id.addr_item_line);
			holder1.action = convertView.findViewById(R.id.addr_item_action);
			holder1.delete = (Button) convertView.findViewById(R.id.addr_item_delete);
			holder1.edit=(Button)convertView.findViewById(R.id.addr_item_edit);
			// Sizing the content to the window width makes it fill the visible row, so views after
			// it inside the scroll view start off screen until the row is swiped.
			ViewGroup.LayoutParams lp = holder1.content.getLayoutParams();
			lp.width = screenWidth;
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder) convertView.getTag();
		}
		// Positions are written on every bind because a recycled row may now show a different
		// entry; the edit handler reads its tag at click time.
		holder1.delete.setTag(position);
		holder1.edit.setTag(position);
		if(position==0){
			holder1.line.setVisibility(View.VISIBLE);
			// Scans the whole list and fills row 0 from each default entry in turn, so the last
			// default found is what shows, and holder.id takes that entry's address_id.
			for(int i=0;i<list.size();i++){
				String isDfault = list.get(i).is_default;
				if("1".equals(isDfault)){
					holder1.type.setTextColor(mcontext.getResources().getColor(R.color.yellow_line));
					holder1.icon.setImageResource(R.drawable.ticon);
					holder1.type.setText("默认地址");
					holder1.id=list.get(i).address_id;
					holder1.name.setText(list.get(i).true_name);
					holder1.tell.setText(list.get(i).mob_phone);
					holder1.addr.setText(list.get(i).address);
				}
			}
		}else{
			// A recycled row 0 would otherwise keep the default's label, icon and line.
			holder1.line.setVisibility(View.GONE);
			holder1.icon.setImageDrawable(null);
			holder1.type.setText("");
			holder1.id=bean.address_id;
			holder1.name.setText(bean.true_name);
			holder1.tell.setText(bean.mob_phone);
			holder1.addr.setText(bean.address);
		}
		// A new listener on each bind captures this row's current position, which the delete
		// handler resolves when tapped.
		holder1.delete.setOnClickListener(new MyDeleteListner((Integer)holder1.delete.getTag()));
		final ViewHolder holder = holder1;
		holder1.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nit=new Intent(mcontext,AddAddrActivity.class);
				int p=(Integer)holder.edit.getTag();
				AddrBean data = list.get(p);
				nit.putExtra("data",data);
				if(flag!=null&&!flag.isEmpty()){
					nit.putExtra("flag",flag);
				}
				mcontext.startActivity(nit);	
			}
		});
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is handled and consumed; other actions return false and fall
				// through to the normal touch handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder holder1 = (ViewHolder) v.getTag();
					int scrollX = holder.hsv.getScrollX();
					int actionW = holder.action.getWidth();
					// Scrolling less than half the action width counts as a tap or a swipe to
					// close, more snaps fully open; e.g. with a 200 px action area, scrollX 80 is
					// under 100 and closes or picks, while scrollX 120 snaps to 200.
					if (scrollX < actionW/ 2) {
						try {
							// In picking mode the tapped row's bean goes back in the 'bean' extra,
							// and the activity finishes even when the flag matches neither result
							// code.
							if(flag!=null&&!flag.isEmpty()){
								Intent nit=new Intent();
								nit.putExtra("bean",bean);
								if("change".equals(flag)){
									mcontext.setResult(GET_ADDR,nit);
								}
								if("present".equals(flag)){
									mcontext.setResult(PRESENTADDR, nit);
								}
								mcontext.finish();
							}
							else{
								holder1.hsv.smoothScrollTo(0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						holder1.hsv.smoothScrollTo(actionW, 0);
					}
					return true;
				}
				return false;
			}
		});
		// A recycled row may still be swiped open, so each bind scrolls it back to the start.
		if (holder1.hsv.getScrollX() != 0) {
			holder1.hsv.smoothScrollTo(0, 0);
		}
		return convertView;
	}
	
	class ViewHolder {
		
		View content;
		View action;
		Button edit;
		Button delete;
		TextView name;
		TextView tell;
		TextView type;
		TextView addr;
		HorizontalScrollView hsv;
		String id;
		ImageView icon;
		ImageView line;
	}

	/**
	 * Holds the row position captured when the listener was created; a tap takes the address
	 * there.
	 */
	class MyDeleteListner implements View.OnClickListener {
		private int posi;
		public MyDeleteListner(int p) {
			posi=p;
		}

		@Override
		public void onClick(View v) {
			// The bean is looked up at tap time and later removed as an object rather than by
			// index, so positions that shift while the request is in flight do not change which
			// entry goes.
			final AddrBean bean = list.get(posi);
			String url=UrlConst.deleteAddr+"&address_id="+bean.address_id;
			StringRequest request = new StringRequest(Request.Method.GET,url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								// Both keys are required; a reply missing either throws a
								// JSONException, which is caught and printed, leaving the list
								// untouched. Status '1' means deleted, and any other status only
								// shows the server's out_txt.
								String code = obj.getString("status");
								String tis = obj.getString("out_txt");
								if ("1".equals(code)) {
									ToastUtil.toast(mcontext, tis);
									list.remove(bean);
									AddrAdapter.this.notifyDataSetChanged();
								}else{
									ToastUtil.toast(mcontext, tis);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			mQueue.add(request);
		}
	}
}
