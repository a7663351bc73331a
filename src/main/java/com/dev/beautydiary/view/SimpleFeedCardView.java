/*
 * Shows one feed entry as a card in a two-column grid. The constructor inflates card_feed_simple
 * and makes the card its own click listener. updateView then binds a FeedCardEntity, sets the
 * column margins and fills in the image, text and counts. A click opens FeedInfoActivity with the
 * bound entity under "key_entity". The entity field stays null until updateView runs, so
 * updateView must be called before the card can be clicked usefully.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.FeedInfoActivity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.TextUtil;

public class SimpleFeedCardView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "SimpleFeedCardView";

	private Context context;
	private LinearLayout rootLayout;

	private ImageAddTagView imgView;
	private TextView descTv;
	private TextView likeNumTv;
	private TextView commentNumTv;
	private ImageView likeIv;
	private FeedCardEntity entity;

	/**
	 * Only this constructor exists, so the card is created in code; inflating it from XML would
	 * need a (Context, AttributeSet) constructor.
	 */
	public SimpleFeedCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
		initListener();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_feed_simple, this);

		rootLayout = (LinearLayout) findViewById(R.id.ll_container);
		imgView = (ImageAddTagView) findViewById(R.id.img_view);
		descTv = (TextView) findViewById(R.id.tv_desc);
		likeNumTv = (TextView) findViewById(R.id.tv_like);
		commentNumTv = (TextView) findViewById(R.id.tv_comment);
		likeIv = (ImageView) findViewById(R.id.iv_like);

	}

	private void initListener() {
		setOnClickListener(this);
	}

	/**
	 * The outer edge of each column gets common_15 and the inner edge common_5: pos 0 gets
	 * common_15 on the left and common_5 on the right, pos 1 the reverse, and both get common_15
	 * on top. The entity needs a non-null author and a non-empty image list.
	 */
	public void updateView(FeedCardEntity entity, int pos) {
		// Even positions are the left column, odd positions the right column
		if (pos % 2 == 0) {
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.common_15);
			params.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.common_5);
			params.topMargin = getResources().getDimensionPixelSize(
					R.dimen.common_15);
			rootLayout.setLayoutParams(params);
		} else {
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.common_5);
			params.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.common_15);
			params.topMargin = getResources().getDimensionPixelSize(
					R.dimen.common_15);
			rootLayout.setLayoutParams(params);
		}

		this.entity = entity;
		LogUtil.d(TAG, entity.getAuthor().getPortrait());

		// Only the first image is shown; an empty list throws IndexOutOfBoundsException.
		imgView.updateView(entity.getImgList().get(0), entity.isLocal(), false);
		// INVISIBLE rather than GONE keeps the text's space, so cards with and without a
		// description keep the same layout under the image.
		if (TextUtils.isEmpty(entity.getDesc())) {
			descTv.setVisibility(View.INVISIBLE);
		} else {
			descTv.setVisibility(View.VISIBLE);
			descTv.setText(entity.getDesc());
		}

		updateLike(true);
		updateComment();

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, FeedInfoActivity.class);
		intent.putExtra("key_entity", entity);
		context.startActivity(intent);
	}

	/**
	 * A count of zero or below shows the plain label string instead of a number; the heart
	 * drawable follows isLike alone.
	 */
	private void updateLike(boolean isInit) {
		if (entity.getLikeNum() <= 0) {
			likeNumTv.setText(getResources().getString(R.string.text_like));
		} else {
			likeNumTv.setText(TextUtil.numberFormat(entity.getLikeNum()));
		}

		if (entity.isLike()) {
			likeIv.setBackgroundResource(R.drawable.simple_feed_like);
		} else {
			likeIv.setBackgroundResource(R.drawable.simple_feed_unlike);
		}

	}

	private void updateComment() {
		if (entity.getCommentNum() <= 0) {
			commentNumTv.setText(getResources().getString(R.string.text_comment));
		} else {
			commentNumTv.setText(TextUtil.numberFormat(entity.getCommentNum()));
		}
	}

}
