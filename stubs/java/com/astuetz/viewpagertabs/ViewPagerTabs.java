/*
 * Stand-in for the outside ViewPagerTabs library (com.astuetz.viewpagertabs), which no package
 * registry serves: written here from its callers in this app.
 */
package com.astuetz.viewpagertabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tab titles for a ViewPager whose adapter is a ViewPagerTabProvider. The tab of the
 * current page is marked, and a tap on a tab moves the pager to its page.
 */
public class ViewPagerTabs extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int TEXT_COLOR = Color.LTGRAY;
	private static final int TEXT_COLOR_CENTER = Color.WHITE;
	private static final int LINE_COLOR_CENTER = 0xFFFF8800;
	private ViewPager pager;

	public ViewPagerTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		notifyDatasetChanged();
	}

	/**
	 * Makes one tab for each page of the pager's adapter.
	 */
	public void notifyDatasetChanged() {
		removeAllViews();
		if (pager == null || pager.getAdapter() == null)
			return;
		ViewPagerTabProvider provider = (ViewPagerTabProvider) pager.getAdapter();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(provider.getTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setEllipsize(TextUtils.TruncateAt.END);
			tab.setPadding(4, 12, 4, 12);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean current = i == position;
			tab.setTextColor(current ? TEXT_COLOR_CENTER : TEXT_COLOR);
			tab.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
			tab.setBackgroundColor(current ? LINE_COLOR_CENTER : Color.TRANSPARENT);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// only a settled page changes the marked tab
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// only a settled page changes the marked tab
	}
}
