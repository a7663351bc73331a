/*
 * A full-width popup built in code. Each row is a TextView that carries its action code as a tag,
 * and one click handler reads that tag, closes the popup and reports any code of 0 or more to the
 * caller. The delete row is added only when isOwner is true, and the cancel row (code -1) only
 * closes the popup.
 */
package com.dev.beautydiary.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dev.beautydiary.R;

/**
 * 底部分享面板：0 微信好友，1 QQ，2 删除（只对作者显示），取消。点任一项后关闭。
 */
public class SharePopWindow extends PopupWindow implements View.OnClickListener {

	public interface OnItemClickListener {
		void onItemClick(int type);
	}

	private Activity activity;
	private OnItemClickListener listener;
	private LinearLayout contentLayout;

	public SharePopWindow(Activity activity, boolean isOwner, OnItemClickListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Rows stack in the order of these calls, so cancel is always the last row.
		addItem("微信好友", 0);
		addItem("QQ", 1);
		if (isOwner) {
			addItem("删除", 2);
		}
		addItem("取消", -1);
		setContentView(contentLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景才能用返回键和点外部关闭
		setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.bg_main_activity_white)));
		// The popup must be focusable for the back key to reach it; together with the background
		// set above, the back key and outside taps close it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private void addItem(String text, int type) {
		TextView tv = new TextView(activity);
		tv.setText(text);
		// The int is stored boxed; onClick casts it back to Integer.
		tv.setTag(type);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The cancel row gets the greyer colour so it stands apart from the action rows.
		tv.setTextColor(activity.getResources().getColor(type == -1 ? R.color.color_70 : R.color.color_30));
		tv.setOnClickListener(this);
		int height = (int) (48 * activity.getResources().getDisplayMetrics().density);
		contentLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public void onClick(View v) {
		int type = (Integer) v.getTag();
		// The popup is dismissed before the callback, so the listener acts with the popup already
		// closed.
		dismiss();
		if (type >= 0 && listener != null) {
			listener.onItemClick(type);
		}
	}
}
