/*
 * Supplies the three main tabs to a pager, creating a new fragment for each position.
 */
package com.brivevel.waimai.staff.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivevel.waimai.staff.fragment.CountFragment;
import com.brivevel.waimai.staff.fragment.HomeFragment;
import com.brivevel.waimai.staff.fragment.OrderFragment;

/**
 * 主页面的tab实现
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private static int TCOUNT = 3;

	public MainPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return TCOUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions 0, 1 and 2 give HomeFragment, OrderFragment and CountFragment. Any other
		// position gives null, and getCount keeps positions inside 0 to 2.
		return position == 0 ? new HomeFragment()
				: position == 1 ? new OrderFragment() : position == 2 ? new CountFragment() : null;
	}

}
