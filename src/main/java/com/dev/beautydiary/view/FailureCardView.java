/*
 * Shows a card for a failed item, with its first image loaded from a local file and two controls:
 * send and delete. Both controls route to onClick, which passes the clicked view and the current
 * entity to the RecyclerItemClickListener given in updateView. The caller decides what to do and
 * tells the actions apart by the view. updateView must run before any click, since the listener
 * and entity are only set there.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FailureCardView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = "FailureCardView";

	private Context context;

	private ImageView imgIv;

	private Button sendBtn;

	private ImageView deleteIv;

	private RecyclerItemClickListener itemClickListener;

	private FailureCardEntity entity;

	public FailureCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
		initListener();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_failure, this);
		imgIv = (ImageView) findViewById(R.id.iv_img);
		sendBtn = (Button) findViewById(R.id.btn_send);
		deleteIv = (ImageView) findViewById(R.id.iv_delete);
	}

	private void initListener() {
		sendBtn.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
	}

	public void updateView(FailureCardEntity entity,
			RecyclerItemClickListener itemClickListener) {
		this.entity = entity;
		if (entity.getList() == null || entity.getList().size() <= 0) {
			LogUtil.d(TAG, "img is null");
		} else {
			ImageLoader.getInstance().displayImage(
					"file:///" + entity.getList().get(0).getImgPath(), imgIv,
					ImgConfig.getCardImgOption());
		}
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the two stored controls, which are the only views
		// registered with this listener.
		if (v == sendBtn) {
			itemClickListener.onItemClick(sendBtn, entity);
		} else if (v == deleteIv) {
			itemClickListener.onItemClick(deleteIv, entity);
		}
	}
}
