package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatro.pufa.R;

import java.util.List;

/**
 * The answer sheet of a formal exam: one numbered cell per question, drawn as answered when its
 * answer string is not empty.
 */
public class PopAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;
	private Context context;

	public PopAdapter(List<String> list, Context context) {
		super();
		// Keeps the caller's list itself (the exam's shared answer list), so a
		// notifyDataSetChanged shows the current answers.
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = inflater.inflate(R.layout.answer_grid_item, null);
			holder = new MyViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		// Questions are numbered from 1, as on the pages.
		holder.num.setText(position + 1 + "");
		// Entries must not be null, and an empty string means unanswered. Both branches set the
		// background and the text color because cells are recycled.
		if (list.get(position).isEmpty()) {
			holder.num.setBackgroundResource(R.drawable.huise);
			holder.num.setTextColor(context.getResources().getColor(R.color.text));
		} else {
			holder.num.setBackgroundResource(R.drawable.yuanlan);
			holder.num.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	static class MyViewHolder {
		TextView num;
	}

}
