/*
 * A banner fragment around a ViewPager. setData fills in the page views, the titles and one dot
 * per page, then installs an adapter that in endless mode repeats the views CYCLE_ROUNDS times and
 * starts in the middle; the title and dot follow the position modulo the view count. setAllData
 * supplies the rows that page taps open. setWheel schedules wheelRunnable on the handler, a drag
 * by hand pauses it and onDestroyView cancels it. onCreateView must run before setData, because
 * setData uses the pager and the indicator.
 */
package com.obrerel.view.cycleviewpager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.ui.discover.DisCover_SelectDetailActivity;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A banner fragment: pages of views with a title and page dots, optionally cycling endlessly and
 * advancing by itself ("wheel"). Tapping page i opens the discovery of row i.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Milliseconds between automatic page advances.
	 */
	private static final int WHEEL_DELAY = 4000;
	/** In cycle mode the pager has this many rounds of the pages and starts in the middle one. */
	private static final int CYCLE_ROUNDS = 1000;

	private ViewPager viewPager;
	private TextView titleText;
	private LinearLayout indicatorLayout;
	private final List<View> views = new ArrayList<View>();
	private final List<String> titles = new ArrayList<String>();
	private List<HashMap<String, String>> rows;
	private Activity activity;
	private boolean cycle;
	private boolean wheel;
	/**
	 * Main-thread handler, used only to post and cancel wheelRunnable.
	 */
	private final Handler handler = new Handler();
	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			int next = viewPager.getCurrentItem() + 1;
			// Past the last position it jumps back to 0; in endless mode with 5 views the end is
			// 5000 positions away, so the pager keeps moving forward.
			viewPager.setCurrentItem(next < viewPager.getAdapter().getCount() ? next : 0, true);
			// Posts itself again, so a single post keeps the wheel turning until removeCallbacks
			// is called.
			handler.postDelayed(this, WHEEL_DELAY);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.cycle_view_pager);
		titleText = (TextView) view.findViewById(R.id.cycle_title);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
		viewPager.addOnPageChangeListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the wheel so it never touches the pager after the view is gone.
		handler.removeCallbacks(wheelRunnable);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/** Shows the views as pages; titles[i] (if present) is the title of page i. */
	public void setData(List<View> views, List<String> titles) {
		this.views.clear();
		this.views.addAll(views);
		this.titles.clear();
		this.titles.addAll(titles);
		indicatorLayout.removeAllViews();
		// 6 dp in pixels, used for both the dot size and the gap: 12 px at density 2.
		int dotSize = (int) (6 * getResources().getDisplayMetrics().density);
		for (View page : this.views) {
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped page's index in views is the row index handed to openRow.
					openRow(CycleViewPager.this.views.indexOf(v));
				}
			});
			View dot = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.leftMargin = dotSize;
			dot.setBackgroundResource(R.drawable.view_cycle_dot);
			indicatorLayout.addView(dot, params);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return isEndless() ? CycleViewPager.this.views.size() * CYCLE_ROUNDS : CycleViewPager.this.views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The position modulo the view count reuses the same View objects in every round:
				// with 5 views, position 2503 shows view 3.
				View view = CycleViewPager.this.views.get(position % CycleViewPager.this.views.size());
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Endless mode starts at views.size() × 500, a multiple of the view count, so view 0 shows
		// first with room to swipe backwards: 5 views start at 2500.
		viewPager.setCurrentItem(isEndless() ? this.views.size() * (CYCLE_ROUNDS / 2) : 0, false);
		// Sets the title and the dots for the first page directly rather than waiting for
		// onPageSelected.
		showPage(0);
	}

	/** The rows behind the pages (page i shows row i) and the activity that opens them. */
	public void setAllData(List<HashMap<String, String>> rows, Activity activity) {
		this.rows = rows;
		this.activity = activity;
	}

	/** Starts or stops advancing a page every few seconds. */
	public void setWheel(boolean wheel) {
		this.wheel = wheel;
		handler.removeCallbacks(wheelRunnable);
		// A single page has nowhere to advance to.
		if (wheel && views.size() > 1) {
			handler.postDelayed(wheelRunnable, WHEEL_DELAY);
		}
	}

	/**
	 * Endless paging needs three distinct views around the current page; with fewer pages the
	 * wheel wraps back to the first page instead.
	 */
	private boolean isEndless() {
		return cycle && views.size() > 2;
	}

	private void showPage(int index) {
		titleText.setText(index < titles.size() ? titles.get(index) : "");
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			indicatorLayout.getChildAt(i).setSelected(i == index);
		}
	}

	private void openRow(int index) {
		// Taps made before setAllData, or on pages with no matching row, do nothing.
		if (activity != null && rows != null && index >= 0 && index < rows.size()) {
			Intent intent = new Intent(activity, DisCover_SelectDetailActivity.class);
			// The row goes as JSON under "data", with judgeView set to "发现".
			intent.putExtra("data", JsonUtils.toJson(rows.get(index)));
			intent.putExtra("judgeView", "发现");
			activity.startActivity(intent);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Reduces the adapter position to a page index: position 2507 with 5 views selects page 2.
		showPage(position % views.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** A drag by hand holds the wheel; it starts again once the pager settles. */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Every state change cancels the pending advance and only a return to idle reschedules it,
		// so the next automatic move comes a full delay after a swipe ends.
		handler.removeCallbacks(wheelRunnable);
		if (state == ViewPager.SCROLL_STATE_IDLE && wheel && views.size() > 1) {
			handler.postDelayed(wheelRunnable, WHEEL_DELAY);
		}
	}
}
