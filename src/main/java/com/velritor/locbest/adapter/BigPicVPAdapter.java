package com.velritor.locbest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The goods pictures of DetailActivity: one BigPicFragment a page, in list order.
 */
public class BigPicVPAdapter extends FragmentStatePagerAdapter {

	private final List<Fragment> fragments;

	public BigPicVPAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
