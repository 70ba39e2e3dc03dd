/*
 * Shows the user's orders in four swipeable tabs: all, paying, delivering and receiving. onCreate
 * reads the "status" extra, then initview builds the fragments and connects the pager to the
 * adapter and the tab indicator to the pager. It then opens the tab that the status selects.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.velritor.locbest.R;
import com.velritor.locbest.fragment.MyAllOrderFragment;
import com.velritor.locbest.fragment.MyDeliveryingOrderFragment;
import com.velritor.locbest.fragment.MyPayingOrderFragment;
import com.velritor.locbest.fragment.MyReceivingOrderFragment;
import com.velritor.locbest.view.vpi.IconPagerAdapter;
import com.velritor.locbest.view.vpi.TabPageIndicator;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseActivity {
	/**
	 * Tab titles, in the same order as the fragments added in initview; getCount returns this
	 * array's length, so the two lists must stay the same size.
	 */
	private static final int[] TITLE = new int[] { R.string.order_list_all,
			R.string.order_status_paying, R.string.order_status_deliverying,
			R.string.order_status_receiving };
	private List<Fragment> frameList = new ArrayList<Fragment>();
	@ViewInject(R.id.vp_order_list)
	private ViewPager vpOrderList;
	@ViewInject(R.id.order_status_indicator)
	private TabPageIndicator orderStatusIndicator;
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.order_my);
		Intent intent = getIntent();
		// Null when the extra is absent; initview then opens the first tab.
		status = intent.getStringExtra("status");
		initview();
	}

	private void initview() {
		frameList.add(new MyAllOrderFragment());
		frameList.add(new MyPayingOrderFragment());
		frameList.add(new MyDeliveryingOrderFragment());
		frameList.add(new MyReceivingOrderFragment());
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager());
		vpOrderList.setAdapter(adapter);
		orderStatusIndicator.setViewPager(vpOrderList);
		// 根据传入的状态显示选中的哪一项
		if ("1".equals(status)) {
			// Status strings map straight to tab indexes, so "1" opens index 1 and so on; null or
			// any other value opens tab 0.
			vpOrderList.setCurrentItem(1);
		} else if ("2".equals(status)) {
			vpOrderList.setCurrentItem(2);
		} else if ("3".equals(status)) {
			vpOrderList.setCurrentItem(3);
		} else {
			vpOrderList.setCurrentItem(0);
		}

	}

	/**
	 * Serves fragments from frameList and titles from TITLE; getIconResId returns 0, so the tabs
	 * carry no icon.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 当getItem被调用时，返回相应的Fragment
			return frameList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE, so position 5 would read index 1.
			return getText(TITLE[position % TITLE.length]);
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

	}
}
