/*
 * Binds department entries to rows from unit_chose_item, showing each name and a check image. The
 * check image's visibility follows the parallel mchecked list at the same position. Rows reuse
 * their views through a holder kept in the tag. A change to mchecked shows on screen only after
 * the adapter is notified to redraw.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.UnitChoseListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the departments an examinee can choose, one row per entry, with a mark on the row whose
 * mchecked entry is true.
 */
public class UnitChoseAdapter extends BaseAdapter {

	private List<UnitChoseListInfo> list;
	private LayoutInflater inflater;
	/**
	 * Callers fill this with one entry per department before the list draws.
	 */
	public List<Boolean> mchecked = new ArrayList<Boolean>();

	public UnitChoseAdapter(List<UnitChoseListInfo> list, Context context) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.unit_chose_item, null);
			holder = new MyViewHolder();
			holder.deptname = (TextView) convertView.findViewById(R.id.deptname);
			holder.img = (ImageView) convertView.findViewById(R.id.dui);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		holder.deptname.setText(list.get(position).getDept_name());
		// mchecked must hold at least as many entries as list, with none null, because the value
		// at each visible position is unboxed here.
		if (mchecked.get(position)) {
			holder.img.setVisibility(View.VISIBLE);
		} else {
			// Set to GONE explicitly because a recycled row may have shown the mark for another
			// department.
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class MyViewHolder {
		TextView deptname;
		ImageView img;
	}

}
