/*
 * Binds NewsListInfo entries to rows inflated from newslistiem, setting the title and intro text
 * and loading the list image from the server when there is one. One BitmapUtils per adapter holds
 * the placeholder and fade-in settings used by every image load. Rows reuse their views through a
 * holder kept in the tag.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.NewsListInfo;
import com.seltatro.pufa.utils.URLS;

import java.util.List;

/**
 * Lists legal news items with list image, title and intro; images are loaded through xUtils
 * BitmapUtils.
 */
public class ListBaseAdapter extends BaseAdapter {

	private List<NewsListInfo> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public ListBaseAdapter(List<NewsListInfo> list, Context context) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		// The same drawable stands in while an image loads and after a load fails.
		bitmapUtils.configDefaultLoadingImage(context.getResources()
				.getDrawable(R.drawable.dft3));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources()
				.getDrawable(R.drawable.dft3));
		// Each loaded image fades from half to full opacity over 300 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(300);
		bitmapUtils.configDefaultImageLoadAnimation(alphaAnimation);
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
			convertView = inflater.inflate(R.layout.newslistiem, null);
			holder = new MyViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.list_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		NewsListInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.content.setText(info.getContent());
		// Items of the general list may come without a list image; their rows show text only.
		if (info.getImg().isEmpty()) {
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			// Stored paths are relative; IMGHOST is prepended to form the request address.
			String img = URLS.IMGHOST + info.getImg();
			// The tag holds the URL last requested, so a recycled row showing the same image
			// skips reloading.
			if (!img.equals(holder.img.getTag())) {
				bitmapUtils.display(holder.img, img);
				holder.img.setTag(img);
			}
		}
		return convertView;
	}

	static class MyViewHolder {
		ImageView img;
		TextView title;
		TextView content;
	}

}
