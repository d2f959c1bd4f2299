/*
 * Draws the answer options of a practice question, each row with a letter badge, the option text
 * and an alternating background. How a badge is marked depends on the option's type. Type 0
 * compares the row with the static wrong and right indexes in KaoShiLianXiDetails. Type 1 reads
 * the public mchecked and rchecked lists together with the static isClick flag. The caller fills
 * those lists and statics before a redraw, so the marks follow whatever values they held at that
 * moment.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatro.pufa.R;
import com.seltatro.pufa.activity.KaoShiLianXiDetails;
import com.seltatro.pufa.bean.KaoShiLianXiAnswerListInfo;
import com.seltatro.pufa.utils.ColumValue;

import java.util.ArrayList;
import java.util.List;

public class KaoShiLianXiAnswerAdapter extends BaseAdapter {
	private ColumValue value;
	private List<KaoShiLianXiAnswerListInfo> list;
	private LayoutInflater inflater;
	/**
	 * These per-row flags are read only for type 1 options, and both lists must then hold an entry
	 * for every row.
	 */
	public List<Boolean> mchecked = new ArrayList<Boolean>();
	public List<Boolean> rchecked = new ArrayList<Boolean>();
	private Context context;
	/**
	 * Labels are indexed by position, so at most six options can be shown.
	 */
	String zimu[] = {"A","B","C","D","E","F",};

	
	public KaoShiLianXiAnswerAdapter(List<KaoShiLianXiAnswerListInfo> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		value = new ColumValue(context);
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
			convertView = inflater.inflate(R.layout.answer_item, null);
			holder = new MyViewHolder();
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.img = (TextView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		KaoShiLianXiAnswerListInfo info = list.get(position);
		// The letter is written before any marking, so a reused row that showed an icon gets its
		// letter back unless a branch below clears it again.
		holder.img.setText(zimu[position]);
		holder.tv.setText(info.getText());
		if (position%2==0)
		{
			holder.ll.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
		}
		else
		{
			holder.ll.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		switch (info.getType()) {
		case 0:
			// A reused row first gets the plain background back; if both indexes equal this
			// position, the right icon is applied last and wins.
			holder.img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.huise));
			if (KaoShiLianXiDetails.slectemwroung==position)
			{
				holder.img.setText("");
				holder.img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cuo));
			}
			if (KaoShiLianXiDetails.slectemrighte==position)
			{
				holder.img.setText("");
				holder.img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dui));
			}
			break;
		case 1:
			// While isClick is set, chosen rows show the right icon and all other rows show their
			// letter.
			if(KaoShiLianXiDetails.isClick){
				if (mchecked.get(position))
				{
					holder.img.setText("");
					holder.img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dui));
				}else{
					holder.img.setText(zimu[position]);
					holder.img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.huise));
				}
			}else {
				
				if(mchecked.get(position)){
					if(!rchecked.get(position)){
						holder.img.setText("");
						holder.img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cuo));
					}
				}else {
					holder.img.setText(zimu[position]);
					holder.img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.huise));
				}
				// This check runs last, so a right row always ends with dui. mchecked true with
				// rchecked false gives cuo, rchecked true gives dui in either case, and neither
				// flag gives the letter on huise.
				if(rchecked.get(position)){
					holder.img.setText("");
					holder.img.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.dui));
				}
				
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	static class MyViewHolder {
		TextView tv;
		LinearLayout ll;
		TextView img;
	}

}
