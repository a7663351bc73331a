/*
 * A drop-down of album folders stacked over the page. A dimmed full-size cover sits underneath and
 * a scrollable row list sits on top. The view starts GONE. show() makes it visible and fades alpha
 * from 0 to 1; hide() fades back to 0 and sets GONE only when the fade ends. isRunning stays true
 * for the length of a fade and blocks cover taps. isShow records the last requested state for
 * callers. update() rebuilds the rows and reports taps by position through
 * RecyclerItemClickListener.
 */
package com.dev.beautydiary.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册文件夹下拉列表，盖在标题栏下方；点半透明背景收起。
 */
public class AlbumDirView extends FrameLayout {

	/**
	 * Length of each fade in milliseconds.
	 */
	private static final int DURATION = 200;

	/** 显示、隐藏动画进行中 */
	public boolean isRunning = false;

	/** 列表已打开 */
	public boolean isShow = false;

	private Context context;
	private TitleBar titleBar;
	private LinearLayout listLayout;

	public AlbumDirView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumDirView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		View coverView = new View(context);
		coverView.setBackgroundColor(0x66000000);
		coverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during a fade are ignored, so a second hide cannot start over a running
				// animation.
				if (!isRunning) {
					if (titleBar != null) {
						// The title bar is only touched on this path; hide() alone leaves it as it
						// was, so callers that close the list another way must update the title
						// themselves.
						titleBar.setMiddleText(titleBar.getMiddleText(), true, false);
					}
					hide();
				}
			}
		});
		// Added first, the cover lies beneath the list added next. Taps on rows go to the rows,
		// and only taps outside the list reach the cover.
		addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ScrollView scrollView = new ScrollView(context);
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setBackgroundColor(getResources().getColor(R.color.bg_main_activity_white));
		scrollView.addView(listLayout);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Hidden until show() is called.
		setVisibility(View.GONE);
	}

	public void setTitlebar(TitleBar titleBar) {
		this.titleBar = titleBar;
	}

	/**
	 * 每行：封面、文件夹名和图片数；点第 position 行回调 onItemClick(view, position)。
	 */
	public void update(List<ImageEntity> list, final RecyclerItemClickListener listener) {
		// All rows are rebuilt from scratch; list must not be null because its size is read
		// directly.
		listLayout.removeAllViews();
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		int size = (int) (60 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			ImageEntity entity = list.get(i);
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			ImageView coverIv = new ImageView(context);
			coverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(coverIv, new LinearLayout.LayoutParams(size, size));
			ImageLoader.getInstance().displayImage("file://" + entity.getImgPath(), coverIv, ImgConfig.getAlbumImgOption());
			TextView nameTv = new TextView(context);
			// For example, a folder "Camera" with 12 pictures shows "Camera（12）".
			nameTv.setText(entity.getName() + "（" + entity.getCount() + "）");
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nameTv.setTextColor(getResources().getColor(R.color.color_30));
			nameTv.setPadding(padding, 0, padding, 0);
			row.addView(nameTv);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v, position);
					}
				}
			});
			listLayout.addView(row);
		}
	}

	public void show() {
		isShow = true;
		// Visibility must be set before the fade-in starts, or the animation would run on a GONE
		// view and show nothing.
		setVisibility(View.VISIBLE);
		doAnim(0, 1.0f, false);
	}

	public void hide() {
		isShow = false;
		// The view stays VISIBLE during the fade-out so it can be seen; the end listener hides it.
		doAnim(1.0f, 0, true);
	}

	private void doAnim(float from, float to, final boolean goneAtEnd) {
		isRunning = true;
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", from, to).setDuration(DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared when the animator finishes, which reopens cover taps.
				isRunning = false;
				if (goneAtEnd) {
					setVisibility(View.GONE);
				}
			}
		});
		animator.start();
	}
}
