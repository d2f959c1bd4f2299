package com.seltatro.pufa.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltatro.pufa.bean.NewsType;

import java.util.List;

/**
 * Pages of the legal news screen: one news list fragment per category, titled with the
 * category name for the tab strip. Fragments and types are index-aligned.
 */
public class NewsItemsAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private List<NewsType> types;

	public NewsItemsAdapter(FragmentManager fm, List<Fragment> fragments, List<NewsType> types) {
		super(fm);
		this.fragments = fragments;
		this.types = types;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The count comes from fragments alone, so types must hold at least as many entries.
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The entry at this index in types supplies the tab title for the fragment at the same
		// index.
		return types.get(position).getName();
	}

}
