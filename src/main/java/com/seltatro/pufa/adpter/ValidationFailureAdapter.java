/*
 * Binds ContentListInfo records to rows from validation_item, showing name, ID number and
 * department as text and loading the identity photo from the server. A single BitmapUtils per
 * adapter supplies the placeholder used while loading and after a failure. Rows reuse their views
 * through a holder kept in the tag.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.ContentListInfo;
import com.seltatro.pufa.utils.URLS;

import java.util.List;

/**
 * Lists the examinee records that failed validation: name, ID number, department and the
 * identity photo on file.
 */
public class ValidationFailureAdapter extends BaseAdapter {

	private List<ContentListInfo> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public ValidationFailureAdapter(List<ContentListInfo> list, Context context) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		// No load animation is configured, so photos appear as soon as they arrive.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(context.getResources()
				.getDrawable(R.drawable.dft3));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources()
				.getDrawable(R.drawable.dft3));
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.validation_item, null);
			holder = new MyViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.idnumber = (TextView) convertView.findViewById(R.id.shenfen_num);
			holder.deptname = (TextView) convertView.findViewById(R.id.deptname);
			holder.img = (ImageView) convertView.findViewById(R.id.attest_img);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		ContentListInfo info = list.get(position);
		holder.name.setText(info.getName());
		holder.idnumber.setText(info.getIdnumber());
		holder.deptname.setText(info.getDept_name());
		// Every row requests a photo; the stored path is relative and gets IMGHOST in front.
		String img = URLS.IMGHOST + info.getAttest_img_path();
		// The tag holds the URL last requested, so a recycled row showing the same photo skips
		// reloading.
		if (!img.equals(holder.img.getTag())) {
			bitmapUtils.display(holder.img, img);
			holder.img.setTag(img);
		}
		return convertView;
	}

	static class MyViewHolder {
		TextView name;
		TextView idnumber;
		TextView deptname;
		ImageView img;
	}

}
