/*
 * Shows second-level categories as list rows, each with a title and a nested GridView of the
 * third-level categories held in that row's xia list. Every bind gives the grid a new GvAdapter
 * and a click listener. Tapping a grid cell opens GoodsListActivity02 for that third-level
 * category. setData swaps in a new backing list.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsListActivity02;
import com.dorrirel.entity.ClassSecond;
import com.dorrirel.entity.classThird;

import java.util.ArrayList;

/**
 * 二级分类的listview Adapter
 */
public class SecondClassAdapter extends BaseAdapter {
    private Context mcontext;
    private LayoutInflater inflater;
    private RequestQueue mQueue;
    private ArrayList<ClassSecond> list;

    public SecondClassAdapter(Context mcontext, ArrayList<ClassSecond> list, RequestQueue queue) {
        this.mcontext = mcontext;
        this.list=list;
        mQueue=queue;
        inflater = LayoutInflater.from(mcontext);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Only the reference is replaced; callers must still call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(ArrayList<ClassSecond> mlist){
    	this.list=mlist;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassSecond bean = list.get(position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.second_class_item, parent, false);
            holder = new ViewHolder();
            holder.title=(TextView) convertView.findViewById(R.id.second_class_title);
            holder.gv=(GridView) convertView.findViewById(R.id.second_class_gv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.id=bean.gc_id;
        holder.title.setText(bean.gc_name);
        // Final so the grid's click listener reads the same third-level list the grid was filled
        // from.
        final ArrayList<classThird> arr = bean.xia;
        
        
        // A new grid adapter is built on every bind, including for recycled rows, so the nested
        // grid matches the current row.
        GvAdapter adapter=new GvAdapter(mcontext, arr, mQueue);
        holder.gv.setAdapter(adapter);
    	holder.gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Here position is the tapped cell's index in arr, shadowing the row position; the
                // flag base and that cell's gc_id and gc_name go out as extras.
                Intent intent = new Intent(mcontext, GoodsListActivity02.class);
                intent.putExtra("flag","base");
                intent.putExtra("gcId",arr.get(position).gc_id);
                intent.putExtra("name",arr.get(position).gc_name);
                mcontext.startActivity(intent);
			}
		});
        return convertView;
    }

    class ViewHolder {
        private String id;
        private TextView title;
        private GridView gv;
    }
}
