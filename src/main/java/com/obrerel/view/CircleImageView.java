/*
 * Clips the image to a centred circle. onSizeChanged rebuilds a path that covers everything
 * outside the circle, and onDraw draws the image into an offscreen layer and then erases that path
 * from it.
 */
package com.obrerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside the largest circle that fits it (used for avatars). */
public class CircleImageView extends ImageView {
	private final Path outsidePath = new Path();
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inverse fill makes the path cover the area outside the circle rather than inside it.
		outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
		// DST_OUT clears whatever is already drawn wherever the path paints.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		outsidePath.reset();
		// Example: a 100×60 view gets a circle centred at 50,30 with radius 30.
		outsidePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layer confines the erase to the image; without it, DST_OUT would also clear the
		// pixels drawn beneath the view.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// erase everything outside the circle
		canvas.drawPath(outsidePath, erasePaint);
		canvas.restoreToCount(saveCount);
	}
}
