/*
 * Draws one stroked path from the left edge to the right edge at half the view's height, with 8 px
 * dashes, 6 px gaps and a 2 px stroke. The view is drawn in a software layer.
 */
package com.solnoro.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey horizontal dashed line across the middle of the view.
 */
public class DashedLineView extends View {
	private Paint mPaint;
	private Path mPath = new Path();

	public DashedLineView(Context context) {
		this(context, null);
	}

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(2);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
		// Dash effects are not drawn on hardware-accelerated paths.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		// The same Path object is reused on every draw, so it is reset first; otherwise each frame
		// would append another segment to it.
		mPath.reset();
		mPath.moveTo(0, y);
		mPath.lineTo(getWidth(), y);
		canvas.drawPath(mPath, mPaint);
	}
}
