/*
 * Shows exam answer options as rows with alternating backgrounds and a check image on each option
 * flagged in the public mchecked list. getView reads the option text from list and the flag from
 * mchecked at the same position, so callers update mchecked and refresh the adapter to move the
 * checks.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.EaxmAnswerListInfo;

import java.util.ArrayList;
import java.util.List;

public class ZhengShiKaoSHiAdapter extends BaseAdapter {

	String[] zimu = { "A、", "B、", "C、", "D、", "E、", "F、" };
	/**
	 * Indexed by row position; it must hold a non-null entry for every row in list, because
	 * getView reads it directly.
	 */
	public List<Boolean> mchecked = new ArrayList<Boolean>();
	private Context context;

	private List<EaxmAnswerListInfo> list;
	private LayoutInflater inflater;

	public ZhengShiKaoSHiAdapter(List<EaxmAnswerListInfo> list, Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		MyViewHolder holder = null;
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.page_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.dui);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.tv = (TextView) convertView.findViewById(R.id.xuan);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		EaxmAnswerListInfo info = list.get(position);
		holder.tv.setText(info.getText());
		// Even positions get the gray background and odd ones white, so rows 0, 2 and 4 are gray.
		if (position%2==0) {
			holder.ll.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
		}else{
			holder.ll.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		// Both branches set the visibility, so a recycled row never keeps an earlier check.
		if (mchecked.get(position)) {
			holder.img.setVisibility(View.VISIBLE);
		} else
			holder.img.setVisibility(View.GONE);
		return convertView;
	}

	static class MyViewHolder {
		TextView tv;
		ImageView img;
		LinearLayout ll;
	}

}
