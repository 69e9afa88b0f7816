/*
 * Supplies the order center's three ViewPager pages: position 0 is ToCompleteFragment, 1 is
 * WaitFragment, and any other position is CompleteFragment.
 */
package com.brivevel.waimai.staff.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivevel.waimai.staff.fragment.CompleteFragment;
import com.brivevel.waimai.staff.fragment.ToCompleteFragment;
import com.brivevel.waimai.staff.fragment.WaitFragment;

/**
 * 订单中心的三页：新订单、待处理、已完成
 */
public class CommonTitleAdapter extends FragmentPagerAdapter {
	private static int TCOUNT = 3;

	/**
	 * The int is what OrderFragment passes (0); the pages do not depend on it.
	 */
	public CommonTitleAdapter(FragmentManager fragmentManager, int type) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return TCOUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when it does not already hold a fragment for
		// that position, so each call builds a fresh instance.
		return position == 0 ? new ToCompleteFragment()
				: position == 1 ? new WaitFragment() : new CompleteFragment();
	}

}
