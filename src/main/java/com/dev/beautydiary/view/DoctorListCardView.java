/*
 * Builds a card listing doctors from a DoctorListCardEntity. updateView sets or hides the title,
 * then rebuilds the container with one inflated item_doctor row per DoctorEntity. Each row shows a
 * portrait loaded through ImageLoader and the doctor's name. The row field is set to the list size
 * before rows are built, so each row can tell whether it is last and hide its divider. The divider
 * line and the "more" section are hidden once at inflation and are not shown again by this class.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.DoctorEntity;
import com.dev.beautydiary.entity.DoctorListCardEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoctorListCardView extends LinearLayout implements
		View.OnClickListener {

	private Context context;

	private TextView titleTv;

	private LinearLayout titleLayout;

	private LinearLayout containerLayout;

	private LinearLayout moreLayout;

	private View lineView;

	private RecyclerItemClickListener callbackListener;

	private DoctorListCardEntity entity = new DoctorListCardEntity();

	/**
	 * Number of rows in the current table. updateTable sets it to the list size before calling
	 * getItemView, which compares each position with row - 1.
	 */
	private int row = 3;

	@Override
	public void onClick(View v) {
	}

	public DoctorListCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_doctor_list, this);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		titleTv = (TextView) findViewById(R.id.tv_title);
		containerLayout = (LinearLayout) findViewById(R.id.ll_container);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		lineView = findViewById(R.id.view_line);

		lineView.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
	}

	public void updateView(DoctorListCardEntity entity,
			RecyclerItemClickListener callbackListener) {
		// A null entity is stored and the method returns early, leaving the previous title and
		// rows on screen.
		this.entity = entity;
		if (entity == null) {
			return;
		}
		if (TextUtils.isEmpty(entity.getTitle())) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setText(entity.getTitle());
		}

		this.callbackListener = callbackListener;
		updateTable(entity.getDoctorList());

	}

	private void updateTable(final List<DoctorEntity> datas) {
		containerLayout.removeAllViews();
		// A null list hides the whole card, while an empty list keeps it visible with only the
		// title.
		if (datas == null) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			row = datas.size();
			for (int i = 0; i < row; i++) {
				DoctorEntity item = datas.get(i);
				View view = getItemView(item, i);
				containerLayout.addView(view);
			}
		}
	}

	private View getItemView(DoctorEntity item, int pos) {
		View view = View.inflate(getContext(), R.layout.item_doctor, null);
		RoundedImageView iconIv;
		iconIv = (RoundedImageView) view.findViewById(R.id.iv_icon);
		ImageLoader.getInstance()
				.displayImage(StorageUtil.getPid2Url(item.getIconUrl()), iconIv,
						ImgConfig.getPortraitOption());

		TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
		// setTextSize(float) takes scaled pixels, so every name is 18sp whatever the layout
		// declares.
		nameTv.setTextSize(18);

		// hide the divider under the last row
		View divider = view.findViewById(R.id.view_divider);
		// With 3 doctors, row is 3 and only the row at pos 2 gets an invisible divider. INVISIBLE
		// keeps the divider's space, so all rows stay the same height.
		if (pos == row - 1) {
			divider.setVisibility(View.INVISIBLE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		nameTv.setText(item.getName());

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return view;
	}
}
