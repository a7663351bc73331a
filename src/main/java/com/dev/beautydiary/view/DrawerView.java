/*
 * A square view that shows the largest centred square of a downsampled picture, scaled to fill it.
 * Drags move that square window across the bitmap, clamped to its edges. getBitmap cuts out
 * exactly the window that onDraw is showing.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 选图页上方的正方形预览裁剪区：图片铺满正方形，拖动选择裁剪位置，getBitmap 返回看到的正方形。
 */
public class DrawerView extends View {

	private Bitmap bitmap;
	/** 裁剪框在原图中的左上角（原图像素） */
	private int cropX, cropY;
	private float lastX, lastY;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	public DrawerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * path 为本地文件路径；按屏幕宽度缩小采样后显示，裁剪框居中。
	 */
	public void setBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int target = getResources().getDisplayMetrics().widthPixels;
		int sample = 1;
		// The sample keeps doubling while half the current short side still reaches the screen
		// width. For a 4000x3000 file on a 1080-wide screen: 3000/2 = 1500 ≥ 1080 gives 2; 3000/4
		// = 750 stops, so the result is 2000x1500.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= target) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			int side = getSide();
			// Centres the window; for 2000x1500, side 1500 gives cropX 250 and cropY 0.
			cropX = (bitmap.getWidth() - side) / 2;
			cropY = (bitmap.getHeight() - side) / 2;
		}
		invalidate();
	}

	/**
	 * 当前看到的正方形图片，没有图片时为 null。
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			return null;
		}
		int side = getSide();
		// Safe bounds hold because the crop offsets are always kept between 0 and the bitmap size
		// minus side.
		return Bitmap.createBitmap(bitmap, cropX, cropY, side, side);
	}

	private int getSide() {
		return Math.min(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both dimensions, so the height matches the width and the
		// view is square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		int side = getSide();
		srcRect.set(cropX, cropY, cropX + side, cropY + side);
		dstRect.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Falls back to default handling without a picture or before layout; the check also keeps
		// getWidth from being a zero divisor below.
		if (bitmap == null || getWidth() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移动的距离换算成原图像素，图片跟手移动，裁剪框反向移动
			float scale = (float) getSide() / getWidth();
			int side = getSide();
			// Clamped to 0..(width − side). On the short axis that range is 0..0, so only one
			// direction can move.
			cropX = Math.max(0, Math.min(bitmap.getWidth() - side, cropX - (int) ((event.getX() - lastX) * scale)));
			cropY = Math.max(0, Math.min(bitmap.getHeight() - side, cropY - (int) ((event.getY() - lastY) * scale)));
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		}
		// Returning true after ACTION_DOWN is what keeps the MOVE events of the drag coming.
		return true;
	}
}
