/*
 * Lays out tag labels as wrapped horizontal rows inside the inflated ll_root, measuring each label
 * with a TextPaint to decide where a row ends. updateView clears and rebuilds every row. Tapping a
 * tag stores its index in curIndex, rebuilds so that tag draws as selected, and then notifies the
 * FragmentClickListener. The type passed to updateView picks each tag's background selector. Row
 * width comes from getMeasuredWidth(), so updateView must run after the view is measured; before
 * that the width is zero or less and each tag gets a row of its own.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.FragmentClickListener;
import com.dev.beautydiary.entity.TagParentEntity;
import com.dev.beautydiary.fragment.TagListFragment;

import java.util.ArrayList;

public class TagListLayout extends LinearLayout {

	private Context context;
	private LinearLayout rootView;
	private ArrayList<TagParentEntity> tagList;
	private boolean isFristTime = true;
	private int type = 0;
	/**
	 * Left gap between tags in one row; the 50 set here is replaced in initView by the common_10
	 * dimension.
	 */
	int itemMargins = 50;
	final int lineMargins = 0;
	final int textLeftPadding = 50;
	final int textRightPadding = 50;

	/**
	 * -1 means nothing is selected; updateView never resets it, so when a new list is passed the
	 * tag at the same index still shows as selected.
	 */
	private int curIndex = -1;

	public TagListLayout(Context context) {
		super(context);
		tagList = new ArrayList<TagParentEntity>();
		initView(context);
	}

	public TagListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		tagList = new ArrayList<TagParentEntity>();
		initView(context);
	}

	public TagListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tagList = new ArrayList<TagParentEntity>();
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_tag_list, this);
		rootView = (LinearLayout) findViewById(R.id.ll_root);
		setOrientation(LinearLayout.VERTICAL);
		itemMargins = (int)context.getResources().getDimension(R.dimen.common_10);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void updateView(final ArrayList<TagParentEntity> list,
			final FragmentClickListener clickListener, final int type) {
		// Null or empty input returns before anything is cleared, so the old rows and type stay as
		// they were.
		if (list == null || list.size() <= 0) {
			return;
		}
		this.type = type;
		tagList = list;

		rootView.removeAllViews();
		int maxWidth = getMeasuredWidth() - getPaddingRight()
				- getPaddingLeft();
		int width = maxWidth;

		TextPaint tp = null;
		tp = new TextPaint();
		TextView t = null;
		LinearLayout v = null;
		// This item_tag copy is never added to the layout; it only supplies the label text size,
		// so the TextPaint measures text as it will be drawn.
		v = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.item_tag, null);
		t = (TextView) v.findViewById(R.id.tv_tag);
		// paddingdis is the extra width counted for each label beyond its text: common_15 plus
		// common_20.
		float paddingdis = getResources().getDimensionPixelSize(
				R.dimen.common_15)
				+ getResources().getDimensionPixelSize(R.dimen.common_20);
		tp.setTextSize(t.getTextSize());

		LayoutParams itemParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParams.setMargins(itemMargins, 0, 0, 0);

		LayoutParams firstItemParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout childView = null;
		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		rowParams.bottomMargin = getResources()
				.getDimensionPixelSize(R.dimen.common_10);

		// Tags are laid out in rows; a new row starts when the current one is full
		for (int i = 0; i < tagList.size(); i++) {
			String item = tagList.get(i).getDesc();
			float itemWidth = tp.measureText(item) + paddingdis;
			// A tag joins the current row only if the width left is strictly greater than its
			// width plus the gap. E.g. maxWidth 600, gap 20 and three 200-wide tags: the first
			// opens a row and leaves 400; the second fits (400 > 220) and leaves 180; the third
			// does not fit (180 > 220 fails) and opens a new row. A tag wider than the whole row
			// still gets a row to itself.
			if (childView != null && width > itemWidth+itemMargins) {
				addItemView(childView, itemParams, i, clickListener);
				width = (int) (width - itemWidth + 0.5F);
				width -= itemMargins;
			} else {
				childView = new LinearLayout(context);
				childView.setOrientation(LinearLayout.HORIZONTAL);
				rootView.addView(childView, rowParams);
				width = maxWidth;
				
				// The first tag in a row uses firstItemParams, which has no left margin, so each row
				// starts flush.
				addItemView(childView, firstItemParams, i, clickListener);
				width = (int) (width - itemWidth + 0.5F);
			}
		}

	}

	/**
	 * Inflates a new item_tag for each tag; types other than the five listed cases keep the
	 * layout's own background.
	 */
	private void addItemView(ViewGroup viewGroup, LayoutParams lp,
			final int index, final FragmentClickListener clickListener) {
		LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.item_tag, null);
		final TextView t = (TextView) v.findViewById(R.id.tv_tag);
		t.setText(tagList.get(index).getDesc());

		if (index == curIndex) {
			t.setSelected(true);
		} else {
			t.setSelected(false);
		}

		switch (type) {
		case TagListFragment.TYPE_REQ_CATEGORY_2:
			t.setBackgroundResource(R.drawable.selector_tag_item);
			break;
		case TagListFragment.TYPE_REQ_CATEGORY_0:
		case TagListFragment.TYPE_REQ_CATEGORY_1:
		case TagListFragment.TYPE_REQ_AREA:
		case TagListFragment.TYPE_REQ_AREA_CITY:
			t.setBackgroundResource(R.drawable.selector_tag_item_parent);
			break;
		}

		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a listener a tap changes nothing, not even the selection. The rebuild
				// replaces every tag view, so the TextView handed to onInnerClick comes from the
				// old rows and is no longer on screen.
				if (clickListener != null) {
					curIndex = index;
					// 当前界面点击后，要进行刷新设置下selected状态；
					updateView(tagList, clickListener, type);
					clickListener.onInnerClick(t, tagList.get(index));
				}
			}
		});
		viewGroup.addView(v, lp);
	}

}
