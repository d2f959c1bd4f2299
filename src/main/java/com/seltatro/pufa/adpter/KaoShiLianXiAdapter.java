/*
 * Binds a list of KaoShiLianXiListInfo entries to rows inflated from kaoshilianxi_item, filling
 * three text views per row. Rows are recycled through a holder stored in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.KaoShiLianXiListInfo;

import java.util.List;

/**
 * Lists practice subjects or exam plans, one row per entry with name, knowledge and description.
 */
public class KaoShiLianXiAdapter extends BaseAdapter {

	private List<KaoShiLianXiListInfo> list;
	private LayoutInflater inflater;

	public KaoShiLianXiAdapter(Context context, List<KaoShiLianXiListInfo> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reads as empty; getItem and getView assume the list is not null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must go by the position or getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kaoshilianxi_item, null);
			holder = new MyViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.knowledge = (TextView) convertView.findViewById(R.id.knowledge);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		KaoShiLianXiListInfo info = list.get(position);
		holder.name.setText(info.getName());
		holder.knowledge.setText(info.getKnowledge());
		// desp is shown in the view whose id is content.
		holder.content.setText(info.getDesp());
		return convertView;
	}

	static class MyViewHolder {
		TextView name;
		TextView knowledge;
		TextView content;
	}

}
