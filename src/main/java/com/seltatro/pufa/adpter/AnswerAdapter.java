/*
 * Binds up to six answer options to a list, each row showing a letter label, the option text, an
 * alternating background and a mark image that is shown or hidden from the public mchecked flags.
 * The adapter keeps a shallow copy of the caller's list, so later edits to that list reach the
 * rows only through setList. setList also calls notifyDataSetChanged and sets the activity's
 * static keyidianji flag. Colours are read through the activity's static content field, not
 * through a stored context.
 */
package com.seltatro.pufa.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.pufa.R;
import com.seltatro.pufa.activity.DaTiYouJiangActivity;
import com.seltatro.pufa.bean.DaTiYouJiangAnswerListInfo;
import com.seltatro.pufa.utils.ColumValue;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private ColumValue value;
	private ArrayList<DaTiYouJiangAnswerListInfo> list;
	private LayoutInflater inflater;
	/**
	 * Holds one flag per row and is filled by the caller; getView reads mchecked.get(position), so
	 * it must hold at least as many entries as the list.
	 */
	public List<Boolean> mchecked = new ArrayList<Boolean>();
	private ListView lv;
	/**
	 * Labels are indexed by row position, so the list must hold at most six entries.
	 */
	String zimu[] = {"A、","B、","C、","D、","E、","F、",};

	
	public AnswerAdapter(ArrayList<DaTiYouJiangAnswerListInfo> list, DaTiYouJiangActivity context, ListView lv) {
		this.list =  (ArrayList<DaTiYouJiangAnswerListInfo>) list.clone();
		inflater = LayoutInflater.from(context);
		value = new ColumValue(context);
		this.lv = lv;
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
		int type = list.get(position).getType();
		// A new holder is built on every call, but it is replaced by the stored one when a row
		// view is reused.
		MyViewHolder holder = new MyViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.danxuan_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.xuan);
			holder.ll = (LinearLayout)convertView.findViewById(R.id.ll);
			holder.img = (ImageView)convertView.findViewById(R.id.dui);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		holder.tv.setText(zimu[position]+list.get(position).getText());

		// Even rows get gray_bg and odd rows get white, so rows 0 and 2 are grey and row 1 is
		// white.
		if (position%2==0){
			holder.ll.setBackgroundColor(DaTiYouJiangActivity.content.getResources().getColor(R.color.gray_bg));
		}else {
			holder.ll.setBackgroundColor(DaTiYouJiangActivity.content.getResources().getColor(R.color.white));
		}
		if(mchecked.get(position)){
				updateBackground(position, holder.img);
			}else {
				updateBackground1(position, holder.img);
		}

		return convertView;
	}

	public void updateBackground(int position, ImageView view) {
		 view.setVisibility(View.VISIBLE);
	}
	public void updateBackground1(int position, ImageView view){
		view.setVisibility(View.GONE);
	}

	static class MyViewHolder {
		TextView tv;
		LinearLayout ll;
		ImageView img;
	}

	public void setList(ArrayList<DaTiYouJiangAnswerListInfo> list) {
		if (list != null) {
			this.list = (ArrayList<DaTiYouJiangAnswerListInfo>) list.clone();
			notifyDataSetChanged();
			DaTiYouJiangActivity.keyidianji = true;
		}
	}

}
