/*
 * Shows one news category as a paged list with an image carousel above it, filled first from a
 * local cache and then from the server. setData must give the category before onCreateView, since
 * initcontrol reads the cache and starts the first load only when a category is set. A pull on the
 * header or footer sets pagNumber and calls initData, whose GET callback parses the response and
 * either replaces or appends to list. It then caches the result, rebuilds the carousel from
 * newimglist and ends the pull through biuldData or loadFailed. list backs the adapter, and
 * newimglist backs both the carousel views and carousel clicks.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.ListBaseAdapter;
import com.seltatro.pufa.app.AppContext;
import com.seltatro.pufa.bean.NewsListInfo;
import com.seltatro.pufa.bean.NewsType;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItemFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	
	/**
	 * Page most recently requested: 1 on header refresh, raised by each footer load, lowered again
	 * by a failed footer load, and reset to 1 when offline.
	 */
	private int pagNumber = 1;
	private LayoutInflater inflater1;
	private AppContext appContext;
	private ListView lv = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListBaseAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so changes show after notifyDataSetChanged
	 * without resetting the adapter.
	 */
	private List<NewsListInfo> list = new ArrayList<NewsListInfo>();
	/**
	 * Items parsed from the latest response only; cleared before each parse.
	 */
	private List<NewsListInfo> newlist = new ArrayList<NewsListInfo>();
	/**
	 * Carousel items parsed from responses; cleared only on refresh, so footer loads add the hot
	 * list onto what is already there.
	 */
	private List<NewsListInfo> imglist = new ArrayList<NewsListInfo>();
	/**
	 * What the carousel shows and what carousel clicks index into; replaced only on a successful
	 * refresh or a cache read.
	 */
	private List<NewsListInfo> newimglist = new ArrayList<NewsListInfo>();
	private BitmapUtils bitmapUtils;
	private AbSlidingPlayView mAbSlidingPlayView;
	private NewsType type;
	private ScrollView scr;

	private ColumValue value;

	private Context context;
	
	/**
	 * A null argument is ignored and keeps the previous category.
	 */
	public void setData(NewsType type) {
		if(type != null){
			this.type = type;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.falvlist, container,false);
		appContext = (AppContext) getActivity().getApplication();
		context = getActivity();
		inflater1 = LayoutInflater.from(getActivity());
		value = new ColumValue(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.dft3));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.dft3));
		this.initcontrol(view);
		return view;
	}
	/** A load that failed ends its pull as biuldData does; a failed footer load gives its page back. */
	private void loadFailed(boolean isRefresh) {
		if(!isRefresh){
			pagNumber--;
		}
		biuldData(isRefresh);
	}

	/**
	 * Redraws the list, then ends whichever gesture started the load: the header spinner for a
	 * refresh, the footer one for a load-more.
	 */
	private void biuldData(boolean isRefresh) {
		adapter.notifyDataSetChanged();
		if(isRefresh){
			mAbPullToRefreshView.onHeaderRefreshFinish();
		}else{
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
	
	/**
	 * 
	 * 类说明 加载网络数据   
	 *pageNum 当前页
	 *isRefresh 是否刷新
	 */
	private void initData(int pageNum,final boolean isRefresh){
		if(type != null && !type.equals("")){
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				// For example, category id 3 and page 2 request
				// NEWS_LIST?type_id=3&pageNo=2&mark=banan.
				String url = URLS.NEWS_LIST +"?type_id="+type.getId()+"&pageNo="+pageNum+"&mark=banan";
				Log.i("tag",url);
				HTTPUtils.getInstance(getActivity()).getHttp().send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Only state 0 is parsed; any other state shows the server's message
							// and goes through loadFailed.
							if(json.optInt("state") == 0){
								if(isRefresh){
									imglist.clear();
								}
								JSONObject content = json.optJSONObject("content");
								// getJSONObject and getJSONArray throw if "hot" or "general" is
								// missing, and the catch below then skips the banner and ends the
								// pull as a failure.
								JSONObject hot = content.getJSONObject("hot");
								JSONArray hotList = hot.getJSONArray("list");
								for(int i = 0;i< hotList.length(); i++){
									 JSONObject item = hotList.getJSONObject(i);
									 NewsListInfo info = new NewsListInfo();
									 info.setId(item.getString("id"));
									 info.setImg(item.getString("listimg_path"));
									 info.setTitle(item.getString("title"));
									 info.setContent(item.optString("intro"));
									 imglist.add(info);
								}
								appContext.saveObject((Serializable)imglist,"news_hot"+type.getId());
								JSONObject general = content.getJSONObject("general");
								JSONArray newsArray = general.getJSONArray("list");
								newlist.clear();
								for(int i = 0; i < newsArray.length();i++){
									JSONObject item = newsArray.getJSONObject(i);
									NewsListInfo info = new NewsListInfo();
									info.setId(item.getString("id"));
									info.setImg(item.optString("listimg_path"));
									info.setTitle(item.optString("title"));
									info.setContent(item.optString("intro"));
									newlist.add(info);
								}
								// A refresh replaces both the list and the carousel items; a
								// footer load only appends the page, leaving the carousel items as
								// they were.
								if(isRefresh){
									list.clear();
									list.addAll(newlist);
									
									newimglist.clear();
									newimglist.addAll(imglist);
								}else{
									list.addAll(newlist);
								}
								// A page shorter than 12 items is taken as the last page, and
								// loading more is turned off. For example, 12, 12, then 5 items
								// stops after page 3.
								if(newlist.size() < 12){
									mAbPullToRefreshView.setLoadMoreEnable(false);
									Log.i("tag","list.size()---------------->"+list.size());
								}
								//列表内容缓存
								appContext.saveObject((Serializable)list,"news_"+type.getId()+pageNum);
								//轮播图
								mAbSlidingPlayView.setNavHorizontalGravity(Gravity.END);
								// The carousel views are rebuilt from newimglist on every success,
								// footer loads included, and playback is stopped before rebuilding
								// and restarted after.
								mAbSlidingPlayView.removeAllViews();
								mAbSlidingPlayView.stopPlay();
								if(newimglist.size() == 0){
									mAbSlidingPlayView.setVisibility(View.GONE);
								}else{
									mAbSlidingPlayView.setVisibility(View.VISIBLE);
								}
								for(int i = 0; i < newimglist.size();i++){
									View mPlayView2 = inflater1.inflate(R.layout.play_view_item1, null);
									ImageView mPlayImage2 = (ImageView) mPlayView2.findViewById(R.id.mPlayImage);
									TextView tv = (TextView) mPlayView2.findViewById(R.id.tv);
									// Image URL is IMGHOST followed by the stored path.
									String iu = URLS.IMGHOST+newimglist.get(i).getImg();
									if(!iu.equals(mPlayImage2.getTag())){
										bitmapUtils.display(mPlayImage2, iu);
										mPlayImage2.setTag(iu);
									}
									bitmapUtils.display(mPlayImage2, iu);
									tv.setText(newimglist.get(i).getTitle());
									mAbSlidingPlayView.addView(mPlayView2);
								}
								mAbSlidingPlayView.startPlay();
								biuldData(isRefresh);
							}else{
								T.showShort(context, json.optString("message"));
								loadFailed(isRefresh);
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(context, "与服务器交互失败");
							loadFailed(isRefresh);
						}
					}
			
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("tag","数据失败");
						T.showShort(context, "与服务器交互失败");
						loadFailed(isRefresh);
					}
				});
			}else{
				// Offline: shows the cached page-1 list and carousel items, resets paging to 1 and
				// ends the pull as a success.
				T.showShort(context, "网络连接失败");
				readcache("news_"+type.getId()+"1","news_hot"+type.getId());
				pagNumber = 1;
				biuldData(isRefresh);
			}
		}
	}
	
	/**
	 * 
	 * 类说明    控件初始化
	 * 
	 * @param view
	 */
	private void initcontrol(View view) {
		scr = (ScrollView) view.findViewById(R.id.scr);
		//轮播图放大
		mAbSlidingPlayView = (AbSlidingPlayView) view.findViewById(R.id.mAbSlidingPlayView);
		// Height is 62% of screen width, divided first in integer steps: a width of 1080 gives
		// 1080/100 = 10, times 62 = 620 pixels.
		mAbSlidingPlayView.setLayoutParams(new LinearLayout.LayoutParams(value.getScreenWidth(), value.getScreenWidth()/100*62));
		mAbSlidingPlayView.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				// position indexes newimglist, which matches the order the views were added in.
				NewsListInfo info = newimglist.get(position);
				Intent intent = new Intent(getActivity(),NewsDetailsActivity.class);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});

		lv = (MyListView) view.findViewById(R.id.mListView);
		lv.setFocusable(false);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		lv.setOnItemClickListener(listener);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// The adapter is built before the cache read, because readcache calls notifyDataSetChanged
		// on it.
		adapter = new ListBaseAdapter(list,getActivity());
		lv.setAdapter(adapter);
		// Without a category nothing is read or requested; the list stays empty until the user
		// pulls.
		if(type != null){
			firstReadCache("news_"+type.getId()+"1","news_hot"+type.getId());
		}
	}
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			NewsListInfo info = (NewsListInfo) arg0.getItemAtPosition(arg2);
			Intent intent = new Intent(getActivity(),NewsDetailsActivity.class);
			intent.putExtra("info", info);
			startActivity(intent);
		}
	};
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page is raised before the request; loadFailed lowers it again if the request fails.
		pagNumber++;
		initData(pagNumber,false);
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		pagNumber = 1;
		initData(pagNumber,true);
	}
	//第一次加载到缓存数据
	private void firstReadCache(String key,String hotkey) {
		// Shows cached content at once, builds the carousel from it, then starts a page-1 refresh
		// from the server.
		readcache(key, hotkey);
		if(newimglist.size() == 0){
			mAbSlidingPlayView.setVisibility(View.GONE);
		}else{
			mAbSlidingPlayView.setVisibility(View.VISIBLE);
		}
		for(int i = 0; i < newimglist.size();i++){
			View mPlayView2 = inflater1.inflate(R.layout.play_view_item1, null);
			ImageView mPlayImage2 = (ImageView) mPlayView2.findViewById(R.id.mPlayImage);
			TextView tv = (TextView) mPlayView2.findViewById(R.id.tv);
			String iu = URLS.IMGHOST+newimglist.get(i).getImg();
			if(!iu.equals(mPlayImage2.getTag())){
				bitmapUtils.display(mPlayImage2, iu);
				mPlayImage2.setTag(iu);
			}
			bitmapUtils.display(mPlayImage2, iu);
			tv.setText(newimglist.get(i).getTitle());
			mAbSlidingPlayView.addView(mPlayView2);
		}
		mAbSlidingPlayView.startPlay();
		onHeaderRefresh(mAbPullToRefreshView);
	}
	//读取缓存
	@SuppressWarnings("unchecked")
	private void readcache(String key,String hotkey) {
		// Both cached objects are cast without checks; a null read leaves the current contents
		// unchanged, and only a list read triggers a redraw.
		final List<NewsListInfo> nlist = (List<NewsListInfo>) appContext.readObject(key);
		final List<NewsListInfo> nimglist = (List<NewsListInfo>) appContext.readObject(hotkey);
		if(nimglist != null){
			newimglist.clear();
			newimglist.addAll(nimglist);
		}
		if(nlist != null){
			list.clear();
			list.addAll(nlist);
			adapter.notifyDataSetChanged();
		}
	}
}
