/*
 * Supplies the two statistics pages to a ViewPager: position 0 builds an OrderCountFragment, and
 * any other position builds a MoneyCountFragment.
 */
package com.brivevel.waimai.staff.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivevel.waimai.staff.fragment.MoneyCountFragment;
import com.brivevel.waimai.staff.fragment.OrderCountFragment;

/**
 * 数据统计的两页：订单统计、收入统计
 */
public class CommonCountAdapter extends FragmentPagerAdapter {
	/**
	 * The page count. getItem tells only 0 from everything else, so a larger count would repeat
	 * the money page.
	 */
	private static int TCOUNT = 2;

	/**
	 * The int is what CountFragment passes (0); the pages do not depend on it.
	 */
	public CommonCountAdapter(FragmentManager fragmentManager, int type) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return TCOUNT;
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new OrderCountFragment() : new MoneyCountFragment();
	}

}
