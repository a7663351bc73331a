/*
 * Builds a four-tab bottom bar in code: each tab is a text label in its own equal-width cell, and
 * only the message tab gets an unread badge laid over its top-right corner. A click on a label
 * finds its index, asks the listener, and moves the pink highlight through updateState unless the
 * listener returns false. setSelected moves the highlight without asking anyone. setMsgNum shows
 * or hides the badge, and the highlight starts on tab 0.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;

/**
 * 首页底部导航：0 首页，1 搜索，2 消息（带未读数），3 我。
 */
public class HomeNavView extends LinearLayout implements View.OnClickListener {

	/**
	 * 返回 false 表示不切换，高亮留在原来的标签上。
	 */
	public interface OnTabClickListener {
		boolean onTabClick(int pos);
	}

	/**
	 * Index of the tab whose cell also gets the badge view while initView builds the tabs.
	 */
	private static final int TAB_MSG = 2;

	private Context context;
	/**
	 * Four slots; initView reads one label from texts per slot, so the texts array must be just as
	 * long.
	 */
	private TextView[] tabs = new TextView[4];
	private TextView msgNumTv;
	private OnTabClickListener listener;

	public HomeNavView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeNavView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		setOrientation(HORIZONTAL);
		// 48dp, which is 96 px at density 2.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		// A background set in the layout XML is kept; the default colour applies only when there
		// is none.
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.bg_main_activity_white));
		}
		String[] texts = { getResources().getString(R.string.home_nav_home), getResources().getString(R.string.home_nav_search),
				getResources().getString(R.string.home_nav_msg), getResources().getString(R.string.home_nav_me) };
		for (int i = 0; i < tabs.length; i++) {
			FrameLayout tabLayout = new FrameLayout(context);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setText(texts[i]);
			tv.setOnClickListener(this);
			tabLayout.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			tabs[i] = tv;
			// The loop passes index 2, so msgNumTv always exists after construction and setMsgNum
			// can use it without a null check.
			if (i == TAB_MSG) {
				msgNumTv = new TextView(context);
				msgNumTv.setTextColor(0xFFFFFFFF);
				msgNumTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				msgNumTv.setGravity(Gravity.CENTER);
				msgNumTv.setBackgroundColor(getResources().getColor(R.color.font_color_pink));
				int padding = (int) (3 * getResources().getDisplayMetrics().density);
				msgNumTv.setPadding(padding, 0, padding, 0);
				msgNumTv.setVisibility(View.GONE);
				tabLayout.addView(msgNumTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			// Zero width with weight 1 gives each cell an equal share of the width, e.g. 90 px
			// each for a 360 px bar.
			addView(tabLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		updateState(0);
	}

	public void setOnBarTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 只移动高亮，不回调监听。
	 */
	public void setSelected(int pos) {
		updateState(pos);
	}

	/**
	 * A pos outside 0..3 matches no tab, so every tab is shown unselected in grey.
	 */
	public void updateState(int pos) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == pos);
			tabs[i].setTextColor(getResources().getColor(i == pos ? R.color.font_color_pink : R.color.color_70));
		}
	}

	/**
	 * 消息标签上的未读数，0 隐藏。
	 */
	public void setMsgNum(int num) {
		// Zero and negative counts both hide the badge; 5 shows "5".
		if (num > 0) {
			msgNumTv.setText(String.valueOf(num));
			msgNumTv.setVisibility(View.VISIBLE);
		} else {
			msgNumTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				// With no listener every click switches tabs; a listener that returns false leaves
				// the highlight where it was.
				if (listener == null || listener.onTabClick(i)) {
					updateState(i);
				}
				return;
			}
		}
	}
}
