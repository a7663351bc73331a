/*
 * A comment card inflated from card_comment into this LinearLayout. updateView fills the author's
 * portrait and name, a relative time and the text, and keeps the entity. Taps on the portrait or
 * the name then open UserInfoActivity, passing the author's uid as "type_id".
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.entity.CommentCardEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 评论卡片：评论人头像、昵称、时间和评论内容；点头像或昵称打开评论人的主页。
 */
public class CommentCardView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private CommentCardEntity entity;
	private RoundedImageView iconIv;
	private TextView nameTv, timeTv, descTv;

	/**
	 * Only a code constructor exists, so the card is created programmatically rather than from
	 * XML.
	 */
	public CommentCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_comment, this);
		iconIv = (RoundedImageView) findViewById(R.id.iv_icon);
		nameTv = (TextView) findViewById(R.id.tv_name);
		timeTv = (TextView) findViewById(R.id.tv_time);
		descTv = (TextView) findViewById(R.id.tv_desc);
		iconIv.setOnClickListener(this);
		nameTv.setOnClickListener(this);
	}

	public void updateView(CommentCardEntity entity) {
		// A null entity leaves the card and its click target as they were.
		if (entity == null) {
			return;
		}
		this.entity = entity;
		UserEntity author = entity.getAuthor();
		// Without an author, the name and portrait keep whatever an earlier updateView set.
		if (author != null) {
			nameTv.setText(author.getName());
			ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(author.getPortrait()), iconIv,
					ImgConfig.getPortraitOption());
		}
		// Converts the stored yyyy-MM-dd HH:mm:ss time into a label such as "5分钟前".
		timeTv.setText(TextUtil.getStandardDate(entity.getTime()));
		descTv.setText(entity.getDesc());
	}

	@Override
	public void onClick(View v) {
		// Taps before the first updateView, or on a comment with no author, are ignored.
		if (entity == null || entity.getAuthor() == null) {
			return;
		}
		// No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in is expected to be an
		// Activity.
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("type_id", entity.getAuthor().getUid());
		context.startActivity(intent);
	}
}
