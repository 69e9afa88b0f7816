/*
 * Hosts the order screen: a pager of three order pages under a row of three segment buttons. Each
 * button's listener and the pager's page-selected callback both call switchFragment. That method
 * moves the pager and restyles the buttons so that exactly one is highlighted. The static
 * instance, set while the view is built, lets other code switch tabs through selectTab.
 */
package com.brivevel.waimai.staff.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.adapter.CommonTitleAdapter;
import com.brivevel.waimai.staff.widget.LazyViewPager;

public class OrderFragment extends Fragment{
	private Button mToCompleteBtn;
	private Button mWaitBtn;
	private Button mCompleteBtn;
	/**
	 * Index of the page shown when the view is first built.
	 */
	private int NUM = 0;
	int CUR;
	private LazyViewPager viewPager;
	/**
	 * The static instance is set when the view is built and stays until the next build, so other
	 * code can reach the current fragment, for example to call selectTab.
	 */
	public static OrderFragment instance = null;

	private TextView mTitle;
	private ImageView mBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, null);
		initView(view);
	    return view;
	}

	private void initView(View view) {
		mBack = (ImageView) view.findViewById(R.id.title_back);
		// The back button of the shared title bar is hidden on this screen.
		mBack.setVisibility(View.GONE);
		instance = this;
		mTitle = (TextView) view.findViewById(R.id.title_name);
		mTitle.setText("订单中心");
		mToCompleteBtn = (Button) view.findViewById(R.id.order_new);
		mWaitBtn = (Button) view.findViewById(R.id.order_wait_deal);
		mCompleteBtn = (Button) view.findViewById(R.id.order_complete);
		viewPager = (LazyViewPager) view.findViewById(R.id.order_viewpager);
		mToCompleteBtn.setOnClickListener(new OnTitleClickListener(0));
		mWaitBtn.setOnClickListener(new OnTitleClickListener(1));
		mCompleteBtn.setOnClickListener(new OnTitleClickListener(2));
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Swiping and tapping both go through switchFragment, which keeps the button
				// highlighting in step with the visible page.
				switchFragment(position);
			}
		});
		// The child fragment manager ties the page fragments to this fragment's lifecycle rather
		// than to the activity's.
		viewPager.setAdapter( new CommonTitleAdapter(getChildFragmentManager(), 0));
		// NUM is 0, so the pager opens on the first tab; no explicit switchFragment call is made
		// here, so the button styles stay as in the layout until a page is selected or clicked.
		viewPager.setCurrentItem(NUM);
	}


	/**
	 * Each listener captures a fixed tab index: 0 for the left button, 1 for the middle and 2 for
	 * the right.
	 */
	public class OnTitleClickListener implements View.OnClickListener {
		private int index = 0;
		public OnTitleClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			switchFragment(index);
		}
	}

	/**
	 * Pages are addressed by index: 0 highlights the left button, 1 the middle, and any other
	 * value, including an out-of-range one such as 5, highlights the right button. It needs
	 * initView to have run first, because it uses the pager and buttons found there.
	 */
	public void switchFragment(int index){
		viewPager.setCurrentItem(index);
		if (index == 0) {
			// Each branch sets all three buttons, so an earlier highlight never lingers; the blue
			// drawable with white text marks the selected button.
			mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
			mWaitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
			mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
			mWaitBtn.setTextColor(getResources().getColor(R.color.title_color));
			mCompleteBtn.setTextColor(getResources().getColor(R.color.title_color));
		}else if (index == 1) {
			mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mWaitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blu_center));
			mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mToCompleteBtn.setTextColor(getResources().getColor(R.color.title_color));
			mWaitBtn.setTextColor(getResources().getColor(R.color.white));
			mCompleteBtn.setTextColor(getResources().getColor(R.color.title_color));
		}else{
			mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mWaitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
			mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
			mToCompleteBtn.setTextColor(getResources().getColor(R.color.title_color));
			mWaitBtn.setTextColor(getResources().getColor(R.color.title_color));
			mCompleteBtn.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * cur is stored in CUR before switching, so the last tab requested from outside stays recorded
	 * on the fragment.
	 */
	public void selectTab(int cur){
		CUR = cur;
		switchFragment(CUR);
	}

}
