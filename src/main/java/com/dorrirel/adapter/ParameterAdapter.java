/*
 * Shows one row per goods option group, each with a name and a grid of values drawn by
 * ColorAdapter. A tap on a value marks it in that grid, records the choice per row and updates
 * needId and needPosi. It then reports the value's cid and the row position through the GetCid
 * callback set with setSelectId. The chosen map keeps selections across rebinds. A group with no
 * recorded choice shows index 0 as selected.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.GoodsParameter;
import com.dorrirel.entity.SelectBean;
import com.dorrirel.pulltorefresh.MyGridview;

import java.util.ArrayList;

public class ParameterAdapter extends BaseAdapter {

    private Context mcontext;
    private ArrayList<SelectBean> list;
    private LayoutInflater inflater;
    /**
     * The callback must be set through setSelectId before any value is tapped, because onItemClick
     * calls it without a null check.
     */
    private GetCid cid;
    private int needPosi;
    /**
     * Written on every bind with the first value's cid and on every tap with the tapped cid, so it
     * holds whichever happened last. The getter returns needId and not this field.
     */
    private String needID;
    // The value chosen in each group row, so a rebind shows it again.
    private SparseIntArray chosen = new SparseIntArray();

    public String getNeedId() {
        return needId;
    }

    public void setNeedId(String needId) {
        this.needId = needId;
    }

    /**
     * Set only by setNeedId, which onItemClick calls, so it stays null until the first tap.
     */
    private String needId;

    public int getNeedPosi() {
        return needPosi;
    }

    public void setNeedPosi(int needPosi) {
        this.needPosi = needPosi;
    }

    public ParameterAdapter(Context mcontext, ArrayList<SelectBean> list) {
        this.mcontext = mcontext;
        this.list = list;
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
     * Stores the listener that receives each tapped value's cid and row position.
     */
    public void setSelectId(GetCid cid) {
        this.cid = cid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final SelectBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goods_rule_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.goods_rule_name);
            holder.gv = (MyGridview) convertView.findViewById(R.id.goods_rule_gv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(bean.name);
        final ArrayList<GoodsParameter> arr = bean.valueall;
        // A new ColorAdapter is built on each bind and takes the group's chosen value again.
        final ColorAdapter adapter = new ColorAdapter(mcontext, arr);
        // SparseIntArray.get returns 0 for a missing key, so an untouched group shows its first
        // value as chosen.
        adapter.setSelectID(chosen.get(position));
        holder.gv.setAdapter(adapter);
        // This assumes valueall holds at least one value, since an empty list makes get(0) throw.
        needID = arr.get(0).cid;
        holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int posi, long id) {
                adapter.setSelectID(posi);
                // Keyed by row position, so a tap in row 2 on value 3 stores 2→3, and later binds
                // of row 2 restore it.
                chosen.put(position, posi);
                adapter.notifyDataSetChanged();
                setNeedId(arr.get(posi).cid);
                setNeedPosi(position);
                needID = arr.get(posi).cid;
                // The row position is passed as a string. For example, a tap in row 1 reports (cid
                // of that value, "1").
                cid.getId(needID, String.valueOf(position));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        MyGridview gv;
    }

    /**
     * Callback for a chosen option value. It receives the value's cid and the position of its
     * group row as a string.
     */
    public interface GetCid {
        public void getId(String cid, String posi);
    }

}
