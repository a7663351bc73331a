/*
 * Stand-in for the sortlistview sample's SideBar, which no registry here serves: a column of
 * the letters A to Z and "#"; touching or sliding over it reports the letter under the finger.
 */
package com.example.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/** 手指所在字母改变时回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	/** 当前按下的字母，-1 为没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose != -1) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		float cellHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF4081") : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		if (getHeight() <= 0) {
			return true;
		}
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Because the index is clamped, a finger above or below the bar still reports A or "#".
		// The sample's SideBar reports nothing for touches outside the letters.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (index != choose) {
			choose = index;
			invalidate();
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		return true;
	}
}
