/*
 * Adds full-width footers below a GridView's items by wrapping the caller's adapter in a
 * FooterAdapter whenever footers exist. Each footer sits in a FullWidthLayout holder, which
 * measures to the grid's inner width rather than to one column. original keeps the unwrapped
 * adapter, so addFooterView can wrap it again when a footer is added after setAdapter.
 */
package com.obrerel.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that can show footer views under its items, each across the whole width.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	/**
	 * The FullWidthLayout holders in the order they were added; the caller's views sit inside
	 * them.
	 */
	private final ArrayList<View> footers = new ArrayList<View>();
	private ListAdapter original;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v) {
		FrameLayout holder = new FullWidthLayout(getContext());
		holder.addView(v);
		footers.add(holder);
		if (original != null) {
			super.setAdapter(new FooterAdapter(original));
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		original = adapter;
		// Without footers, or for a null adapter, the caller's adapter is used as it is.
		super.setAdapter(footers.isEmpty() || adapter == null ? adapter : new FooterAdapter(adapter));
	}

	private int columns() {
		// At least 1, so the cell arithmetic never divides by zero.
		return Math.max(1, getNumColumns());
	}

	/** Measures to the grid's inner width whatever column width it is given. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width comes from the grid rather than from the column's measure spec, so a
			// footer spans the whole row.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * The items, empty cells to the end of their last row, then one row per footer: the footer in
	 * the first cell, empty cells after it.
	 */
	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		FooterAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Forwarding the wrapped adapter's change events keeps the cell counts current when
			// items are added or removed.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int itemCells() {
			// Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 × 3 =
			// 9 cells.
			return (adapter.getCount() + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			// Each footer adds one full row; with 7 items, 3 columns and 2 footers the count is 9
			// + 6 = 15.
			return itemCells() + footers.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			return position < adapter.getCount() ? adapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < adapter.getCount() ? adapter.getItemId(position) : -1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Filler cells and footer rows are never clickable as items.
			return position < adapter.getCount() && adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < adapter.getCount()) {
				return adapter.getItemViewType(position);
			}
			int footer = position - itemCells();
			// The footer cell returns IGNORE_ITEM_VIEW_TYPE so the grid never recycles it, while
			// the filler cells share the one extra type past the wrapped adapter's types, as
			// counted in getViewTypeCount.
			return footer >= 0 && footer % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < adapter.getCount()) {
				return adapter.getView(position, convertView, parent);
			}
			int footer = position - itemCells();
			if (footer >= 0 && footer % columns() == 0) {
				// Example: with 9 item cells and 3 columns, position 12 holds footer 1, and
				// positions 7, 8, 10, 11, 13 and 14 are blank views.
				return footers.get(footer / columns());
			}
			return convertView != null ? convertView : new View(parent.getContext());
		}
	}
}
