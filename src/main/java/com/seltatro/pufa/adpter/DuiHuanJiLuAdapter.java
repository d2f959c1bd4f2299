/*
 * Lists the entries of an exchange record as a vertical timeline, each row with a content title
 * and an add time. Row views are reused through a holder stored in the view's tag. The visibility
 * of the top, xian and xian1 views is chosen from the row's place in the list, so the first and
 * last rows look different from the middle ones. The list is held by reference, and its current
 * size decides which row counts as last.
 */
package com.seltatro.pufa.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.DuiHuanJiLuLIstInfo;

import java.util.List;

public class DuiHuanJiLuAdapter extends BaseAdapter {

	private List<DuiHuanJiLuLIstInfo> list;
	private LayoutInflater inflater;
	private Context context;
	
	public DuiHuanJiLuAdapter(List<DuiHuanJiLuLIstInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflating with a null parent means the row root's layout attributes are not turned into
	 * layout parameters at inflation time; the annotation silences the matching lint warning.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.order_traack_item, null);
			holder=new MyViewHolder();
			holder.addtime=(TextView) convertView.findViewById(R.id.addtime);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.top=(TextView) convertView.findViewById(R.id.top);
			holder.mid=(TextView) convertView.findViewById(R.id.mid);
			holder.xian=(TextView) convertView.findViewById(R.id.xian);
			holder.xian1=(TextView) convertView.findViewById(R.id.xian1);
			convertView.setTag(holder);
		}else{
			holder=(MyViewHolder) convertView.getTag();
		}
		// position must be below list.size(); the list view asks only for positions under
		// getCount.
		DuiHuanJiLuLIstInfo info = list.get(position);
		holder.title.setText(info.getContents());
		holder.addtime.setText(info.getAddtime());
		// The first row hides the top view and the xian line and shows xian1; the last row shows
		// xian and hides xian1. With a single row only the first-row branch runs. The top view is
		// shown first, so a row view reused from the first row shows it again.
		holder.top.setVisibility(View.VISIBLE);
		if(position==0){
			// All three branches give mid the yuan background and give both texts the text colour,
			// so only the visibility settings tell the rows apart.
			holder.mid.setBackground(context.getResources().getDrawable(R.drawable.yuan));
			holder.title.setTextColor(context.getResources().getColor(R.color.text));
			holder.addtime.setTextColor(context.getResources().getColor(R.color.text));
			holder.top.setVisibility(View.GONE);
			holder.xian.setVisibility(View.GONE);
			holder.xian1.setVisibility(View.VISIBLE);
		}else if(position==list.size()-1){
			holder.mid.setBackground(context.getResources().getDrawable(R.drawable.yuan));
			holder.title.setTextColor(context.getResources().getColor(R.color.text));
			holder.addtime.setTextColor(context.getResources().getColor(R.color.text));
			holder.xian.setVisibility(View.VISIBLE);
			holder.xian1.setVisibility(View.GONE);
		}else{
			// Middle rows show xian1 and hide xian.
			holder.xian1.setVisibility(View.VISIBLE);
			holder.mid.setBackground(context.getResources().getDrawable(R.drawable.yuan));
			holder.title.setTextColor(context.getResources().getColor(R.color.text));
			holder.addtime.setTextColor(context.getResources().getColor(R.color.text));
			holder.xian.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class MyViewHolder{
		TextView title;
		TextView addtime;
		TextView top;
		TextView mid;
		TextView xian;
		TextView xian1;
	}

}
