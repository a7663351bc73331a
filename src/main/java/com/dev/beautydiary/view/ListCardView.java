/*
 * Shows a titled card whose body is a vertical list of text rows, one per SimpleEntity. Tapping a
 * row passes its item to a RecyclerItemClickListener. updateView sets the title bar and the "more"
 * bar from the ListCardEntity and stores the listener, then updateTable rebuilds the rows.
 * getItemView reads the stored entity to find the last row.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.ListCardEntity;
import com.dev.beautydiary.entity.SimpleEntity;

import java.util.List;

public class ListCardView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout titleLayout, containerLayout, moreLayout;
	private TextView titleTv;
	private int row = 3;
	private int column = 3;
	/**
	 * While false, updateTable shows one row per item.
	 */
	private boolean isExpend = false;
	private RecyclerItemClickListener callbackListener;
	private ListCardEntity entity = new ListCardEntity();

	public ListCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_list, this);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		titleTv = (TextView) findViewById(R.id.tv_title);
		containerLayout = (LinearLayout) findViewById(R.id.ll_container);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
	}

	public void updateView(ListCardEntity entity, RecyclerItemClickListener listener) {
		this.entity = entity;
		// The entity is stored before the null check, so a null entity still replaces the stored
		// one while the current rows stay on screen.
		if (entity == null) {
			return;
		}
		if(entity.isMore()){
			moreLayout.setVisibility(View.VISIBLE);
			
		}else {
			moreLayout.setVisibility(View.GONE);
		}
		
		if(TextUtils.isEmpty(entity.getTitle())){
			titleLayout.setVisibility(View.GONE);
		}else {
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setText(entity.getTitle());
		}

		this.callbackListener = listener;
		updateTable(entity.getList());
	}

	private void updateTable(final List<SimpleEntity> list) {
		containerLayout.removeAllViews();
		// A null list hides the whole card; an empty list keeps it visible with no rows.
		if (list == null) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		
		if(isExpend){
			// Counts rows when items are packed a column-count to a row, rounding up: 7 items in 3
			// columns give 7 / 3 + 1 = 3.
			row = list.size()%column == 0 ? list.size() / column : list.size() / column + 1;
		}else {
			row = list.size();
		}
		for (int i = 0; i < row; i++) {
			View view = getItemView(list.get(i), i);
			containerLayout.addView(view);
		}
	}

	private View getItemView(final SimpleEntity item, int pos) {
		final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.height = getResources().getDimensionPixelSize(R.dimen.height_btn);

		View view = View.inflate(getContext(), R.layout.item_hot, null);
		View leftLine = view.findViewById(R.id.line_left);
		View rightLine = view.findViewById(R.id.line_right);
		View bottomLine = view.findViewById(R.id.line_bottom);
		TextView itemTv = (TextView) view.findViewById(R.id.tv_item);
		itemTv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		itemTv.setPadding(getResources().getDimensionPixelSize(R.dimen.common_20), itemTv.getPaddingTop(),
				itemTv.getPaddingRight(), itemTv.getPaddingBottom());
		
		leftLine.setVisibility(View.GONE);
		rightLine.setVisibility(View.GONE);
		// The bottom divider is dropped on the last item of the stored entity's list so the card
		// does not end with a line.
		if(pos == entity.getList().size() - 1){
			bottomLine.setVisibility(View.GONE);
		}else {
			bottomLine.setVisibility(View.VISIBLE);
		}
		
		itemTv.setText(item.getDesc());
		view.setLayoutParams(params);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so the one passed to the latest updateView
				// is the one used.
				if(callbackListener != null){
					callbackListener.onItemClick(view, item);
				}
			}
		});

		return view;
	}
	@Override
	public void onClick(View v) {
	}
}
