/*
 * Draws a vertical text picker and turns vertical drags into index steps. onTouchEvent adds finger
 * movement to offset and, for each full itemHeight, calls setCurrentItem, which clamps to the
 * adapter's range and notifies changing listeners only on a real change. onDraw renders the rows
 * around currentItem shifted by the leftover offset, so the text follows the finger between steps.
 * Lifting the finger drops the leftover offset. Nothing changes until an adapter with items is
 * set.
 */
package com.obrerel.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obrerel.wheel.adapters.WheelArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows visibleItems rows with the current item in the middle; dragging moves
 * the current item one row per row height.
 */
public class WheelView extends View {
	private WheelArrayAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Fixed in the constructor from the text size and never changed, so the measured height and
	 * the drag step both use it.
	 */
	private final int itemHeight;
	private float lastY, offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// For example, 16sp at density 2 is 32px text, giving 70.4 truncated to a 70px row.
		itemHeight = (int) (paint.getTextSize() * 2.2f);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(WheelArrayAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (kept inside the items) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamp: with 12 items, -1 becomes 0 and 15 becomes 11, so dragging past either end
		// changes nothing.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height ignores heightMeasureSpec: visibleItems rows plus padding, for example 5 rows of
		// 70px is 350px.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				itemHeight * visibleItems + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the glyphs sit centred on centerY; offset then slides every row along with the finger.
		float baseline = centerY - (paint.descent() + paint.ascent()) / 2 + offset;
		// One extra row above and below is drawn so rows sliding in during a drag are not blank;
		// with 5 visible, i runs from -3 to 3.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2, baseline + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parent views from taking over the vertical drag once it starts here.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// a drag of one row height moves one item (down = previous item)
			while (Math.abs(offset) >= itemHeight) {
				// Trace with itemHeight 70 and offset 150: two steps of -1 leave offset at 10 and
				// move currentItem back by two; offset still shrinks at an end even when the clamp
				// holds the index.
				int step = offset > 0 ? -1 : 1;
				offset += step * itemHeight;
				setCurrentItem(currentItem + step);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// No fling or snap animation; the partial drag is simply discarded.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
