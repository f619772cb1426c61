/*
 * Rounds the image's corners. onSizeChanged builds a path that covers everything outside a rounded
 * rectangle the size of the view, and onDraw erases that path from an offscreen layer holding the
 * image.
 */
package com.obrerel.view.RoundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView with rounded corners (list item pictures). */
public class RoundedImageView extends ImageView {
	/**
	 * In density-independent pixels; onSizeChanged converts it to pixels.
	 */
	private static final float CORNER_RADIUS_DP = 6;
	private final Path outsidePath = new Path();
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: at density 2 the radius is 12 px.
		float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
		outsidePath.reset();
		outsidePath.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without the layer, the erase would clear the pixels under the corners as well, not just
		// the image's.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// erase the corners outside the rounded rectangle
		canvas.drawPath(outsidePath, erasePaint);
		canvas.restoreToCount(saveCount);
	}
}
