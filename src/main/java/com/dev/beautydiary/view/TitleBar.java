/*
 * A title bar built in code with a left button, a centred title that is either text or the
 * app-name logo, and a right button, all drawn as white text. The constructor builds the views
 * first and then applies the layout attributes through the same public setters that callers use.
 * Button codes map to labels in getCodeText, and a code with no label hides its button. Clicks go
 * to BarClickListener; the left button finishes the hosting Activity unless the listener handles
 * the click.
 */
package com.dev.beautydiary.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;

/**
 * 标题栏：左按钮、中间标题（文字或标识）、右按钮。按钮上只有一个字词，不用图片。
 * 代码不设置的按钮和标题取自布局属性 left / right1 / middleText；left 不写时是返回按钮。
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * 返回 false 表示交给默认处理：左按钮默认关闭当前界面，其余默认不做事。
	 */
	public interface BarClickListener {
		boolean onClickLeft();

		boolean onClickMiddle();

		boolean onClickRight1();

		boolean onClickRight2();
	}

	/** left 属性不写时的左按钮 */
	private static final int LEFT_BACK = -1;

	private Context context;
	private TextView leftTv, middleTv, logoTv, right1Tv;
	/**
	 * Holds the title without the arrow mark, so getMiddleText returns the plain text.
	 */
	private String middleText = "";
	private BarClickListener listener;

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
		// Attributes are read only after initView, because the setters below need the views to
		// exist.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		String text = a.getString(R.styleable.TitleBar_middleText);
		// hasValue tells an absent attribute from an explicit 0: if it is absent, LEFT_BACK shows
		// the back label; an explicit 0 hides the left button.
		int left = a.hasValue(R.styleable.TitleBar_left) ? a.getInt(R.styleable.TitleBar_left, 0) : LEFT_BACK;
		// If right1 is absent it reads as 0, which has no label, so the right button starts
		// hidden.
		int right1 = a.getInt(R.styleable.TitleBar_right1, 0);
		a.recycle();
		setMiddleText(text == null ? "" : text);
		setTitleLeft(left);
		setTitleRight1(right1);
	}

	private void initView() {
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.font_color_pink));
		}
		int padding = dp(12);

		leftTv = createTextView(16);
		leftTv.setPadding(padding, 0, padding, 0);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftTv, leftParams);

		right1Tv = createTextView(16);
		right1Tv.setPadding(padding, 0, padding, 0);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(right1Tv, rightParams);

		middleTv = createTextView(18);
		middleTv.setSingleLine(true);
		middleTv.setPadding(padding, 0, padding, 0);
		LayoutParams middleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		middleParams.addRule(CENTER_IN_PARENT);
		// The title is centred in the whole bar, not in the space between the two buttons.
		addView(middleTv, middleParams);

		// 首页的标识，没有图片时用应用名
		logoTv = createTextView(20);
		logoTv.setTypeface(Typeface.DEFAULT_BOLD);
		logoTv.setText(R.string.app_name);
		logoTv.setVisibility(View.GONE);
		// The logo copies the title's centred params and takes the same spot; the setters keep
		// just one of the two visible.
		addView(logoTv, new LayoutParams(middleParams));

		leftTv.setOnClickListener(this);
		middleTv.setOnClickListener(this);
		logoTv.setOnClickListener(this);
		right1Tv.setOnClickListener(this);
	}

	private TextView createTextView(int sizeSp) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xFFFFFFFF);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		return tv;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 12dp at density 1.5 is 18.5, which becomes 18 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 按钮代码对应的字：1 发布，3 完成，4 下一步，5 相机，6 关闭，8 设置；其他没有按钮。
	 */
	private static String getCodeText(int code) {
		// Codes 2, 7 and any other unlisted value return null, and setButton then hides the
		// button.
		switch (code) {
		case LEFT_BACK:
			return "返回";
		case 1:
			return "发布";
		case 3:
			return "完成";
		case 4:
			return "下一步";
		case 5:
			return "相机";
		case 6:
			return "关闭";
		case 8:
			return "设置";
		default:
			return null;
		}
	}

	private void setButton(TextView tv, int code) {
		String text = getCodeText(code);
		if (text == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

	public void setBarClickListener(BarClickListener listener) {
		this.listener = listener;
	}

	public void setTitleLeft(int code) {
		setButton(leftTv, code);
	}

	public void setTitleRight1(int code) {
		setButton(right1Tv, code);
	}

	public void removeTitleRight1() {
		// Hides the button but keeps its text, so the same code can be shown again later with
		// setTitleRight1.
		right1Tv.setVisibility(View.GONE);
	}

	public void setMiddleText(String text) {
		setMiddleText(text, false, false);
	}

	/**
	 * showArrow 在标题后加下拉标记，isOpen 为 true 时标记朝上（列表已打开）。
	 */
	public void setMiddleText(String text, boolean showArrow, boolean isOpen) {
		middleText = text == null ? "" : text;
		// For example, "Diary" with showArrow true and isOpen false shows "Diary ▼".
		middleTv.setText(showArrow ? middleText + (isOpen ? " ▲" : " ▼") : middleText);
		middleTv.setVisibility(View.VISIBLE);
		logoTv.setVisibility(View.GONE);
	}

	public String getMiddleText() {
		return middleText;
	}

	/** 中间显示标识（首页） */
	public void setMiddleImageView() {
		middleTv.setVisibility(View.GONE);
		logoTv.setVisibility(View.VISIBLE);
	}

	/** 中间显示文字标题 */
	public void setMiddleTextView(String text) {
		setMiddleText(text);
	}

	@Override
	public void onClick(View v) {
		if (v == leftTv) {
			// The left button finishes the hosting screen when there is no listener or the
			// listener returns false, and only when the context is an Activity.
			if ((listener == null || !listener.onClickLeft()) && context instanceof Activity) {
				((Activity) context).finish();
			}
		} else if (v == right1Tv) {
			if (listener != null) {
				// The listener's return value is ignored here; there is no default action for the
				// right button.
				listener.onClickRight1();
			}
		} else if (listener != null) {
			listener.onClickMiddle();
		}
	}
}
