/*
 * Shows redeemable items in a list, each row with a name, a stock count, a gold price and a
 * picture loaded from URLS.IMGHOST plus the item's image path. Images load through one xUtils
 * BitmapUtils that the constructor sets up. Each ImageView's tag remembers the URL it last loaded,
 * so rebinding a row with the same item skips a new request.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.DuiHuanListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.URLS;

import java.util.List;

public class DuiHuanAdapter extends BaseAdapter {

	private List<DuiHuanListInfo> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private Context context;
	private ColumValue value;
	
	public DuiHuanAdapter(List<DuiHuanListInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater  = LayoutInflater.from(context);
		// The placeholder dft3 is shown both while loading and on failure, and each loaded image
		// fades in from half to full opacity over 300 ms.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(context.getResources()
				.getDrawable(R.drawable.dft3));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources()
				.getDrawable(R.drawable.dft3));
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(300);
		bitmapUtils.configDefaultImageLoadAnimation(alphaAnimation);
		value = new ColumValue(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.duihuan_list_item, null);
			holder=new MyViewHolder();
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			// Width is half the screen, and height is screenWidth/80*25 with integer division
			// first, so a 1080-pixel screen gives 540 by 13*25 = 325. The size is set only when a
			// row is inflated.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(value.getScreenWidth()/2, value.getScreenWidth()/80*25);
			holder.img.setLayoutParams(params);
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.kucun =(TextView) convertView.findViewById(R.id.kucun);
			holder.jinbi=(TextView) convertView.findViewById(R.id.jinbi);
			convertView.setTag(holder);
		}else{
			holder=(MyViewHolder) convertView.getTag();
		}
		
		DuiHuanListInfo info = list.get(position);
		holder.name.setText(info.getName());
		holder.kucun.setText("库存："+info.getStock_num());
		holder.jinbi.setText(info.getGold_num()+"");
		String img = URLS.IMGHOST+info.getListimg_path();
		// A reused row whose tag holds another item's URL gets a new load; a row that already
		// holds the same URL is left alone.
		if (!img.equals(holder.img.getTag())) {
			bitmapUtils.display(holder.img, img);
			holder.img.setTag(img);
		}
		
		return convertView;
	}
	
	
	
	static class MyViewHolder{
		TextView name;
		TextView kucun;
		TextView jinbi;
		ImageView img;
	}

}
