/*
 * Lays out the ad tiles of an AdCardEntity side by side in one container. Each updateView call
 * clears the container and adds one AdCardItemView per list entry. All tiles share one
 * layout-params object with zero width and weight 1, so they split the row evenly; for example,
 * three tiles each take a third.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.AdCardEntity;

public class AdCardView extends LinearLayout {

	private Context context;

	private LinearLayout container;

	private AdCardEntity entity;

	public AdCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_ad, this);
		container = (LinearLayout) findViewById(R.id.ll_container);
	}

	public void updateView(AdCardEntity entity) {
		this.entity = entity;
		// Clearing happens before the null check, so a null entity or list leaves the card empty
		// instead of showing the previous tiles.
		container.removeAllViews();
		LayoutParams params = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f);
		if(entity == null || entity.getList() == null){
			return;
		}
		for (int i = 0; i < entity.getList().size(); i++) {
			AdCardItemView itemView = new AdCardItemView(context, entity
					.getList().get(i));
			container.addView(itemView, params);
		}
	}
}
