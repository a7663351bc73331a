/*
 * The two flags choose which kind of motion pauses the shared image loader, while coming to rest
 * always resumes it.
 */
package com.dev.beautydiary.image.control;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView 滑动时暂停图片加载，停下后恢复。
 */
public class MyPauseOnScrollListener extends RecyclerView.OnScrollListener {

	private ImageLoader imageLoader;
	private boolean pauseOnScroll;
	private boolean pauseOnFling;

	public MyPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
		// Resume runs on every stop, whatever the flags, so loading never stays paused after
		// scrolling ends.
		case RecyclerView.SCROLL_STATE_IDLE:
			imageLoader.resume();
			break;
		case RecyclerView.SCROLL_STATE_DRAGGING:
			if (pauseOnScroll) {
				imageLoader.pause();
			}
			break;
		// Example: with pauseOnScroll false and pauseOnFling true, loading continues while a
		// finger drags, pauses after a fling and resumes at rest.
		case RecyclerView.SCROLL_STATE_SETTLING:
			if (pauseOnFling) {
				imageLoader.pause();
			}
			break;
		}
	}
}
