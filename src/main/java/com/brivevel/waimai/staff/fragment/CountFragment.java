/*
 * Hosts a two-page statistics screen: a LazyViewPager filled by CommonCountAdapter, with two title
 * buttons acting as tabs. Swipes reach switchFragment through the page-change listener, and taps
 * reach it through OnTitleClickListener. Both paths therefore set the current page and restyle the
 * pair of buttons in one place. initView finds every view, so it must run before switchFragment is
 * used.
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
import com.brivevel.waimai.staff.adapter.CommonCountAdapter;
import com.brivevel.waimai.staff.widget.LazyViewPager;

public class CountFragment extends Fragment {
    private LazyViewPager viewPager;
    private ImageView mBack;
    private TextView mTitle;
    private Button mOrderCountBtn, mMoneyBtn;
    /**
     * Page shown first when the view is built. It starts at 0, the index of the order-count
     * button, and nothing here changes it.
     */
    private int NUM = 0;

    public CountFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_count,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBack = (ImageView)view.findViewById(R.id.title_back);
        // Hides the back arrow of the shared title bar and sets its caption for this screen.
        mBack.setVisibility(View.GONE);
        mTitle = (TextView)view.findViewById(R.id.title_name);
        mTitle.setText("数据统计");
        mOrderCountBtn = (Button)view.findViewById(R.id.order_count);
        mMoneyBtn = (Button)view.findViewById(R.id.money_count);
        viewPager = (LazyViewPager)view.findViewById(R.id.count_viewpager);
        // Only page selection matters here, so the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe restyles the buttons through the same method a tap uses, so the
                // highlighted button follows the visible page.
                switchFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Indices 0 and 1 must match the page order the adapter uses, because each button jumps to
        // the page of its own index.
        mOrderCountBtn.setOnClickListener(new OnTitleClickListener(0));
        mMoneyBtn.setOnClickListener(new OnTitleClickListener(1));
        // The pages are this fragment's children, so they live and come back with its view.
        viewPager.setAdapter(new CommonCountAdapter(getChildFragmentManager(),0));
        viewPager.setCurrentItem(NUM);
    }

    /**
     * Moves the pager to page i and restyles both buttons. A value of 0 makes the order-count
     * button blue with white text and the money button white with title-colored text. Any other
     * value, such as 1, swaps the two.
     */
    public void switchFragment(int i){
        viewPager.setCurrentItem(i);
        if (i == 0){
            mOrderCountBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
            mMoneyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
            mOrderCountBtn.setTextColor(getResources().getColor(R.color.white));
            mMoneyBtn.setTextColor(getResources().getColor(R.color.title_color));
        }else {
            mOrderCountBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
            mMoneyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
            mOrderCountBtn.setTextColor(getResources().getColor(R.color.title_color));
            mMoneyBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public class OnTitleClickListener implements View.OnClickListener{
        /**
         * Fixed at construction, and each tap passes it to switchFragment.
         */
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            switchFragment(index);
        }
    }
}
