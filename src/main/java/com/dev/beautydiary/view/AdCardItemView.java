/*
 * Renders one ad tile from an ImageEntity. The constructor inflates the item layout, shows the
 * entity's name, and loads its small image through the shared ImageLoader. It then wires the
 * tile's RelativeLayout to the click handler. A click opens CategoryListActivity with the whole
 * entity passed as an extra under "key_entity" and logs an "h_topic" analytics event, but only
 * when the entity has a schema, a category id and a non-zero level.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.CategoryListActivity;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class AdCardItemView extends LinearLayout implements View.OnClickListener {

	private Context context;

	private RoundedImageView adIv;

	private TextView adTv;

	private ImageEntity imgEntity;

	private RelativeLayout adLayout;

	public AdCardItemView(Context context, ImageEntity imgEntity) {
		super(context, null);
		this.context = context;
		this.imgEntity = imgEntity;

		// initView must run before initListener, because initListener uses the adLayout that
		// initView looks up. imgEntity must already be set and non-null, since initView reads its
		// name and path without a check.
		initView();
		initListener();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.item_ad, this);
		adLayout = (RelativeLayout) findViewById(R.id.rl_ad);
		adIv = (RoundedImageView) findViewById(R.id.iv_ad);
		adTv = (TextView) findViewById(R.id.tv_ad);

		adTv.setText(imgEntity.getImgName());
		ImageLoader.getInstance().displayImage(
				StorageUtil.getPid2Url(imgEntity.getSmallPath()), adIv,
				ImgConfig.getAdCardImgOption());
	}

	private void initListener() {
		adLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A null entity, an empty schema or category id, or a level of 0 makes the click do
		// nothing at all, with no navigation and no analytics event.
		if (imgEntity == null || TextUtils.isEmpty(imgEntity.getSchema())
				|| TextUtils.isEmpty(imgEntity.getCategoryId())
				|| imgEntity.getLevel() == 0) {
			return;
		}
		Uri uri = Uri.parse(imgEntity.getSchema());
		Intent intent = new Intent(context, CategoryListActivity.class);
		intent.putExtra("key_entity", imgEntity);
		context.startActivity(intent);
		MobclickAgent.onEvent(context, "h_topic");
	}

}
