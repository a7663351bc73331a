/*
 * Makes a small list of image views page endlessly: position p shows view p % size, and the count
 * is Integer.MAX_VALUE whenever there is at least one view. Each item object is the Integer
 * position, and pages records which position currently owns each view. instantiateItem and
 * setPrimaryItem attach a view and claim it, and destroyItem removes it only if the destroyed
 * position still owns it, so a view shared by nearby pages stays on the page being shown.
 */
package com.dev.beautydiary.view.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 无限循环的大图适配器：页数极大，第 position 页显示 views.get(position % size)。
 * 图片少时几页共用一个视图，视图归当前页（或最后创建它的页）所有。
 * 图片在页面选中时由使用者加载，这里只摆放视图。
 */
public class BigPicPagerAdapter extends PagerAdapter {

	private ArrayList<BigImgView> views;

	/** 每个视图当前所属的页 */
	private int[] pages;

	public BigPicPagerAdapter(ArrayList<BigImgView> views) {
		this.views = views;
		// Sized once from the list passed in; -1 marks a view that no page owns.
		pages = new int[getRealCount()];
		Arrays.fill(pages, -1);
	}

	/** 实际图片数 */
	public int getRealCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public int getCount() {
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		int index = views.indexOf(view);
		// With 3 views, positions 4 and 7 both use view 1, but only the position stored in
		// pages[1] matches it.
		return index >= 0 && object instanceof Integer && pages[index] == (Integer) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		attach(container, position);
		return position;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// If a neighbouring page took the shared view after this page was created, the view is
		// reattached here and relaid, so the selected page always shows it.
		if (pages[position % views.size()] != position) {
			attach(container, position);
			container.requestLayout();
		}
	}

	private void attach(ViewGroup container, int position) {
		int index = position % views.size();
		BigImgView view = views.get(index);
		// A view still held by another parent is removed from there first, since a view can have
		// only one parent.
		if (view.getParent() != container) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}
		pages[index] = position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图已被别的页拿去时不移除
		int index = position % views.size();
		// Destroying position 4 after 7 has claimed view 1 leaves the view in place for page 7.
		if (pages[index] == position) {
			container.removeView(views.get(index));
			pages[index] = -1;
		}
	}
}
