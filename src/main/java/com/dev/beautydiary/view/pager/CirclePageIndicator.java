/*
 * Draws one dot per image in a centred row and fills the dot of the current page. It registers
 * itself on the ViewPager, and each callback redraws as needed and is then passed on to the
 * listener set with setOnPageChangeListener. With BigPicPagerAdapter, the dot count is the real
 * image count, and the endless page number is folded onto it with a modulo.
 */
package com.dev.beautydiary.view.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dev.beautydiary.R;

/**
 * 圆点页码指示器：每张实际图片一个点，当前页实心粉色。
 * 自己接收 ViewPager 的翻页回调，并转给 setOnPageChangeListener 设置的监听。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float radius;
	private Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		radius = 3 * getResources().getDisplayMetrics().density;
		paintFill.setColor(getResources().getColor(R.color.font_color_pink));
		paintNormal.setColor(0xFFFFFFFF);
	}

	/**
	 * 点的个数：BigPicPagerAdapter 取实际图片数，其他适配器取页数。
	 */
	private int getDotCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter instanceof BigPicPagerAdapter) {
			return ((BigPicPagerAdapter) adapter).getRealCount();
		}
		return adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dot diameter plus vertical padding plus 1 px; with a 6 px radius and no padding, that is
		// 13 px.
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getDotCount();
		if (count == 0) {
			return;
		}
		float gap = radius * 3;
		// Dot centres are 3 radii apart and the row is centred: width 400, 4 dots and a gap of 18
		// give a first centre at 173.
		float left = (getWidth() - gap * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// Folds the endless page number onto a dot: page 1000003 with 4 images fills dot 3.
			canvas.drawCircle(left + gap * i, cy, radius, i == currentPage % count ? paintFill : paintNormal);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			// Unregisters from the previous pager, so switching pagers does not leave this view
			// receiving callbacks from both.
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Jumps without animation and updates the dot at once; setViewPager must have been called
		// first.
		viewPager.setCurrentItem(item, false);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Updates the dot before passing the call on, so the listener sees the indicator already
		// moved.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
