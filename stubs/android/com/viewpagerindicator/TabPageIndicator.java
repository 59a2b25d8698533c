/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator (its sources don't build for SDK 35): a row
 * of tabs named by the pager adapter's page titles. Tapping a tab shows its page; the tab of the
 * page shown, whether tapped or swiped to, is marked selected and coloured apart from the others.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Colours and padding are fixed here, where the real indicator reads them from its theme style.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int SELECTED_COLOR = 0xff0a7abf;
    private static final int UNSELECTED_COLOR = 0xffdddddd;

    private final LinearLayout tabs;
    private ViewPager viewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces any listener set on the pager; the real indicator forwards page events to
        // a listener the app sets.
        pager.setOnPageChangeListener(this);
        tabs.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // The selected tab isn't scrolled into view, as the real indicator's is.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            tab.setTextColor(i == position ? 0xffffffff : 0xff333333);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
