/*
 * Clips each draw of the image to a rounded rectangle with a 6dp radius, or to an ellipse that
 * fills the view after setOval(true). The clip path is rebuilt from the current width and height
 * in every onDraw, so a size change needs no extra call.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：绘制时裁成圆角矩形，setOval(true) 时裁成椭圆（圆形头像）。
 * 对任何方式设置的图片都生效（setImageResource、图片加载器的 setImageBitmap 等）。
 */
public class RoundedImageView extends ImageView {

	private boolean oval = false;
	private float cornerRadius;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 6dp, which is 18 px at density 3.
		cornerRadius = 6 * getResources().getDisplayMetrics().density;
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		// Forces a redraw so the new clip shape shows at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		if (oval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		// save and restore keep the clip to the image drawing alone and leave the canvas unclipped
		// for whatever is drawn after it.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
