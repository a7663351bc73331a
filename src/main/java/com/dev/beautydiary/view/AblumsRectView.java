/*
 * Builds a horizontal row of picture cells in code, one per ImageEntity, and ends it with an add
 * tile. updateUI drops every child and rebuilds, so the row only changes when the caller passes
 * the current list again. Each cell reports its list index through OnItemClickListener: a
 * thumbnail tap, a delete-badge tap, or a tap on the add tile. While no listener is set, taps do
 * nothing.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发布页的已选图片条：每张本地图片一个缩略图（右上角删除），最后是添加格。
 */
public class AblumsRectView extends LinearLayout {

	public interface OnItemClickListener {
		void albumItemClicked(int pos);

		void deleteItemClicked(int pos);

		void addItemClicked();
	}

	private Context context;
	private OnItemClickListener listener;

	public AblumsRectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AblumsRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOrientation(HORIZONTAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 按列表重建整条，位置与列表下标一致。
	 */
	public void updateUI(List<ImageEntity> list) {
		removeAllViews();
		int size = dp(70);
		int margin = dp(5);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Each callback keeps the index it was built with. After the caller's list
				// changes, updateUI must run again or later taps report stale positions.
				final int pos = i;
				FrameLayout cell = new FrameLayout(context);
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(iv, new FrameLayout.LayoutParams(size, size));
				ImageLoader.getInstance().displayImage("file:///" + list.get(i).getImgPath(), iv,
						ImgConfig.getAlbumImgOption());
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.albumItemClicked(pos);
						}
					}
				});
				// The badge is added after the image, so it draws on top. Inside its 20dp corner
				// it takes the tap instead of the thumbnail.
				TextView deleteTv = createTextView("×", 14);
				deleteTv.setBackgroundColor(getResources().getColor(R.color.font_color_pink));
				deleteTv.setTextColor(0xFFFFFFFF);
				deleteTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.deleteItemClicked(pos);
						}
					}
				});
				cell.addView(deleteTv, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.RIGHT));
				addView(cell, createParams(size, margin));
			}
		}
		// The add tile is always appended last, even for a null or empty list. Its child index is
		// therefore list.size().
		TextView addTv = createTextView("+", 30);
		addTv.setBackgroundColor(getResources().getColor(R.color.color_70));
		addTv.setTextColor(0xFFFFFFFF);
		addTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.addItemClicked();
				}
			}
		});
		addView(addTv, createParams(size, margin));
	}

	private TextView createTextView(String text, int sizeSp) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		return tv;
	}

	/**
	 * These are LinearLayout params. A 5dp margin on every side leaves 10dp between neighbouring
	 * cells.
	 */
	private LayoutParams createParams(int size, int margin) {
		LayoutParams params = new LayoutParams(size, size);
		params.setMargins(margin, margin, margin, margin);
		return params;
	}

	private int dp(int value) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 5dp at density 2.75
		// is 13.75 + 0.5 = 14.25, giving 14.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
