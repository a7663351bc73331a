/*
 * Shows a placeholder card for an empty list by inflating a layout with a message text and an
 * image. updateView only changes the layout for an entity of type 1. For that type it makes the
 * card full width with a fixed height from a dimension resource, centres its content, hides the
 * image and shows the home-page empty message. Other types keep the inflated defaults.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.EmptyCardEntity;

public class EmptyCardView extends LinearLayout {
	private Context context;

	private EmptyCardEntity entity;

	private TextView emptyMstTv;

	private ImageView emptyIv;

	public EmptyCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_list_empty, this);
		emptyMstTv = (TextView) findViewById(R.id.tv_empty_msg);
		emptyIv = (ImageView) findViewById(R.id.iv_empty_msg);
	}

	public void updateView(EmptyCardEntity entity) {
		this.entity = entity;

		// entity must be non-null, since its type is read without a check. The type-1 changes are
		// never undone, so a reused view that later gets another type keeps them.
		if (entity.getType() == 1) {
			this.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, this.getResources()
							.getDimensionPixelSize(R.dimen.height_60)));
			this.setGravity(Gravity.CENTER);
			emptyIv.setVisibility(View.GONE);
			emptyMstTv.setText(this.getResources().getString(
					R.string.text_home_page_empty));
		}
	}
}
