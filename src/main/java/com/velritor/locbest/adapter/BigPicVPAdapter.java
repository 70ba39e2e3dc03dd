package com.velritor.locbest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The goods pictures of DetailActivity: one BigPicFragment a page, in list order.
 */
public class BigPicVPAdapter extends DotAdapter {

	public BigPicVPAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
