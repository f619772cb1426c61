/*
 * Shows a list of photo maps as swipeable pages, one picture per page. setupLayoutByImageUrl
 * builds one FIT_CENTER ImageView per map, starts the image loader on its "原图" value, and installs
 * an adapter that hands out those same prebuilt views. The imageViews list is the shared state:
 * the adapter counts and indexes it, the click handler looks views up in it, and the page listener
 * reports its size. clearView detaches the adapter, then cancels loads and empties the list.
 */
package com.obrerel.view.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Pages through pictures, one full-size picture ("原图") per page. */
public class PhotoAlbumView extends ViewPager {
	/**
	 * Page views in page order; a view's index here is its page position.
	 */
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private OnItemChangeListener onItemChangeListener;
	private OnItemClickListener onItemClickListener;

	public PhotoAlbumView(Context context) {
		this(context, null);
	}

	public PhotoAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered once per instance; it reads the listener field at selection time, so a
		// listener set later still gets reports, and the count is the list size at that moment.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (onItemChangeListener != null) {
					onItemChangeListener.onPosition(position, imageViews.size());
				}
			}
		});
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		onItemChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** Builds one page per picture and starts loading them. */
	public void setupLayoutByImageUrl(List<HashMap<String, String>> photos, DisplayImageOptions options) {
		// Clearing first makes a second call replace the pages rather than append to them.
		imageViews.clear();
		for (HashMap<String, String> photo : photos) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// indexOf finds the page at tap time; each page is a distinct view object,
						// so the index is unique.
						onItemClickListener.OnItemClick(v, imageViews.indexOf(v));
					}
				}
			});
			ImageLoader.getInstance().displayImage(photo.get("原图"), imageView, options);
			imageViews.add(imageView);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = imageViews.get(position);
				// Pages are prebuilt, so instantiating only attaches the stored view and
				// destroying only detaches it; a page that returns reuses the same view and its
				// loaded picture.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/** Releases the pictures. */
	public void clearView() {
		// The adapter goes first so the pager drops its pages before the views are blanked and the
		// list is emptied underneath it.
		setAdapter(null);
		for (ImageView imageView : imageViews) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
		}
		imageViews.clear();
	}
}
