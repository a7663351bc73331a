/*
 * Shows the avatars of users who liked something in a row inside ll_container, and each avatar
 * opens that user's UserInfoActivity. updateView rebuilds the row from a list. addLiker and
 * removeLiker then add or remove the signed-in user from SharedPrefUtil's session. They keep
 * userList and the container's children in the same order, so an index in one matches the other.
 * Inside FeedInfoActivity an empty list shows a text placeholder, which addLiker clears and
 * removeLiker restores.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.FeedInfoActivity;
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LikerListView extends LinearLayout {
	public static final int LIKE_NUM = 5;
	private Context context;
	private LinearLayout container;
	private TextView emptyTv;
	private static String TAG = "LikerListView";
	/**
	 * Holds the caller's list itself rather than a copy, so addLiker and removeLiker change that
	 * same list.
	 */
	private List<UserEntity> userList;

	public LikerListView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	public LikerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_likers, this);
		container = (LinearLayout) findViewById(R.id.ll_container);
		emptyTv = (TextView) findViewById(R.id.tv_empty);
	}

	public void updateView(final List<UserEntity> userList) {
		this.userList = userList;
		container.removeAllViews();
		// The placeholder exists only when the host is FeedInfoActivity; elsewhere an empty list
		// leaves the container empty.
		if (userList == null || userList.size() <= 0) {
			if(context instanceof FeedInfoActivity){
				TextView tv = new TextView(context);
				tv.setText(getResources().getString(R.string.text_likers_empty));
				tv.setTextColor(getResources().getColor(R.color.color_30));
				tv.setGravity(Gravity.CENTER);
				container.addView(tv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			return;
		}

		for (int i = 0; i < userList.size(); i++) {
			// Captured for each item so each click listener opens the profile of its own user.
			final UserEntity entity = userList.get(i);
			View view = LayoutInflater.from(context).inflate(R.layout.item_like, null);
			RoundedImageView itemIv = (RoundedImageView) view.findViewById(R.id.iv_like);
			itemIv.setOval(true);
			itemIv.setScaleType(ImageView.ScaleType.FIT_XY);
			itemIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("type_id", entity.getUid());
					context.startActivity(intent);
				}
			});

			ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(entity.getPortrait()), itemIv,
					ImgConfig.getPortraitOption());
			LogUtil.d(TAG, "imgPath=" + StorageUtil.getPid2Url(entity.getPortrait()));
			container.addView(view);
		}
	}

	public void addLiker() {
		final UserEntity userEntity = SharedPrefUtil.getInstance().getSession();
		// Created on first use, when updateView was never called or was given null.
		if (userList == null) {
			userList = new ArrayList<UserEntity>();
		}
		if (userEntity != null && !TextUtils.isEmpty(userEntity.getUid())) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_like, null);
			RoundedImageView itemIv = (RoundedImageView) view.findViewById(R.id.iv_like);
			itemIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("type_id", userEntity.getUid());
					context.startActivity(intent);
				}
			});
			// Unlike updateView, this avatar loads without the portrait option and is not set to
			// oval.
			ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(userEntity.getPortrait()), itemIv);
			userList.add(userEntity);
			// A size of 1 means the list was empty before this add, so the only child can be the
			// placeholder, which is removed before the avatar goes in.
			if(userList.size() == 1 && context instanceof FeedInfoActivity){
				container.removeAllViews();
			}
			container.addView(view);
		}else{
			DialogUtils.showToast(context, "暂时没有登录");
		}
	}

	public void removeLiker() {
		final UserEntity userEntity = SharedPrefUtil.getInstance().getSession();
		if (userEntity != null && !TextUtils.isEmpty(userEntity.getUid())) {
			if (userList != null) {
				int index = -1;
				for (int i = 0; i < userList.size(); i++) {
					// Matches by uid, so only the first entry with the session user's uid is
					// removed.
					if (userEntity.getUid().equals(userList.get(i).getUid())) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					if(container.getChildCount() > 0){
						userList.remove(index);
						// Removing at the same index relies on the container holding one avatar
						// per list entry, in list order.
						container.removeViewAt(index);
					}
					
					// When the last avatar is gone the placeholder comes back, matching what
					// updateView shows for an empty list.
					if(container.getChildCount() == 0 && context instanceof FeedInfoActivity){
						TextView tv = new TextView(context);
						tv.setText(getResources().getString(R.string.text_likers_empty));
						tv.setTextColor(getResources().getColor(R.color.color_30));
						tv.setGravity(Gravity.CENTER);
						container.addView(tv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
			}
		}else{
			DialogUtils.showToast(context, "暂时没有登录");
		}
	}
}
