/*
 * Shows legal news as one swipeable tab per news category. The category list is first read from
 * the application's object cache under the key "news_type", then refreshed with a GET request; a
 * reply with state 0 replaces the list and rewrites the cache. The list held when the request
 * ends, or at once when there is no network, becomes one NewsItemFragment per category, shown in a
 * ViewPager with a tab strip. A hint text appears when no category is known. A loading dialog is
 * shown during setup and dismissed on the failure paths or once the pages are built.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.NewsItemsAdapter;
import com.seltatro.pufa.app.AppContext;
import com.seltatro.pufa.bean.NewsType;
import com.seltatro.pufa.utils.DisplayUtils;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.PagerSlidingTabStrip;
import com.seltatro.pufa.widget.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *        法律资讯类
 * </pre>
 */
public class FaLvZiXunActivity extends FragmentActivity {

    // 各新闻分类
    private List<NewsType> type_list = new ArrayList<NewsType>();
    /**
     * Set to the activity itself in initContorl and used for toasts, network checks and sizing; it
     * is null until then.
     */
    private Context context;
    // 加载
    private LoadingDialog dialog;
    // 无内容提示
    private TextView tishi_tv;
    // 文件缓存
    private AppContext appContext;
    // 适配
    private NewsItemsAdapter adapter;
    // 标题栏
    private TitleBarView titleBar;
    // 内容适配骨干
    private ViewPager pager;
    // 标签页
    private PagerSlidingTabStrip tabs;
    // 内容碎片
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.falvzixun_layout);

        // The dialog has to exist before initContorl, which shows it at its end.
        dialog = new LoadingDialog(this);

        initContorl();

        // Reading the cache before the request lets the offline and failure paths still build tabs
        // from the last saved list.
        firstReadCache("news_type");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化控件
     */
    private void initContorl() {
        // Assigned first because the tab text size below is computed with it.
        context = this;
        appContext = (AppContext) getApplication();

        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitleText("法治资讯");
        titleBar.setBackButton(true);

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabs.setIndicatorColorResource(R.color.title_bg);
        tabs.setDividerColorResource(R.color.title_bg);
        tabs.setTabPaddingLeftRight(12);
        // Converts 16 sp to pixels for the current screen before passing it to the tab strip.
        tabs.setTextSize(DisplayUtils.sp2px(16.0F, context));
        tabs.setSelectedTextColorResource(R.color.title_bg);
        tabs.setBackgroundResource(R.color.white);

        tishi_tv = (TextView) findViewById(R.id.tv_tishi);

        dialog.show();
    }

    /**
     * 获取新闻类型
     */
    private void initData() {
        // The category URL always carries the fixed query mark=banan.
        String type_url = URLS.NEWS_TYPE + "?mark=banan";
        Log.i("tag", type_url);
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The request is asynchronous: the loading dialog stays up until onSuccess or onFailure
            // dismisses it.
            HTTPUtils.getInstance(context).getHttp()
                    .send(HttpRequest.HttpMethod.GET, type_url, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("tag", "---------------" + responseInfo.result);
                            try {
                                JSONObject news_obj = new JSONObject(responseInfo.result);
                                // optInt gives 0 when "state" is missing or not a number, so such
                                // a reply takes the success path; a missing "content" or "list"
                                // then throws and lands in the catch.
                                int state = news_obj.optInt("state");
                                if (state == 0) {

                                    // Cleared before parsing, so if "content" or "list" is missing
                                    // the catch builds from an empty list and only the hint is
                                    // shown.
                                    type_list.clear();

                                    // 新闻类型
                                    JSONArray array = news_obj.getJSONObject("content").getJSONArray("list");

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        String news_type = obj.optString("name");
                                        String news_id = obj.optString("id");

                                        NewsType info = new NewsType();
                                        info.setId(news_id);
                                        info.setName(news_type);
                                        type_list.add(info);
                                    }

                                    // 缓存新闻类型
                                    appContext.saveObject((Serializable) type_list, "news_type");

                                    // By this point the new list is also saved under "news_type",
                                    // the key firstReadCache reads on the next launch.
                                    biuldData();
                                } else {
                                    // On a non-zero state the server's message is shown and the
                                    // tabs are built from the cached list still held.
                                    T.showShort(context, news_obj.optString("message"));
                                    dialog.dismiss();
                                    biuldData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                T.showShort(context, "与服务器交互失败");
                                dialog.dismiss();
                                biuldData();
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            T.showShort(context, "与服务器交互失败");
                            dialog.dismiss();
                            biuldData();
                        }
                    });

        } else {

            // Reloads the cached list; if nothing is cached, type_list keeps what it already had.
            readcache("news_type");

            dialog.dismiss();
            T.showShort(context, " 网络连接失败");
            if (type_list.size() <= 0) {
                tishi_tv.setVisibility(View.VISIBLE);
            } else {
                tishi_tv.setVisibility(View.GONE);
            }
            biuldData();
        }
    }

    /**
     * 构建各宫格显示内容数据
     */
    private void biuldData() {
        // Example: the cache holds 3 categories and the network is down, so 3 fragments and 3 tabs
        // are built; with an empty list only the hint is shown and the dialog is not dismissed
        // here.
        if (type_list.size() > 0) {
            tishi_tv.setVisibility(View.GONE);

            // 每个分类一个碎片,展示不同类型的新闻列表
            for (int i = 0; i < type_list.size(); i++) {
                // Each fragment gets its own category; fragments are added in the same order as
                // type_list, and both lists go to the adapter.
                NewsItemFragment fragment = new NewsItemFragment();
                fragment.setData(type_list.get(i));
                fragments.add(fragment);
            }

            dialog.dismiss();

            // 展示宫格内容
            adapter = new NewsItemsAdapter(getSupportFragmentManager(), fragments, type_list);

            // The adapter is set before setViewPager, so the strip is attached to a pager that
            // already has its pages.
            pager.setAdapter(adapter);

            tabs.setViewPager(pager);

            if (type_list.size() <= 0) {
                tishi_tv.setVisibility(View.VISIBLE);
            } else {

                tishi_tv.setVisibility(View.GONE);
            }
        } else {
            tishi_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cache first, then network: the cached list is in place before the request is sent, and its
     * callbacks run later.
     */
    private void firstReadCache(String key) {
        readcache(key);
        initData();
    }

    private void readcache(String key) {
        // The stored object is cast unchecked to a list of NewsType; null, when nothing is cached
        // under the key, leaves type_list as it is.
        List<NewsType> nlist = (List<NewsType>) appContext.readObject(key);
        if (nlist != null) {
            // Cleared before adding, so the cached entries replace the current ones rather than
            // being added to them.
            type_list.clear();
            type_list.addAll(nlist);
        }
    }

}
