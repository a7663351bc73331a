/*
 * Builds a card that lays out short text items in a table, with an optional title and a more
 * button. updateView stores the entity and the click callback and rebuilds the table. A collapsed
 * list needing three or more rows shows only two of them; tapping more sets the expand flag and
 * calls updateView again, so every row appears. Each cell passes taps to the stored
 * RecyclerItemClickListener along with its item. The column field is shared state that updateTable
 * changes row by row and getItemView reads.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.HotCardEntity;
import com.dev.beautydiary.entity.SimpleEntity;

import java.util.List;

public class HotCardView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout titleLayout;// 上面的标题部分
	private TextView titleTv;// 标题文字
	private TableLayout mTableLayout;// 布局
	private int row = 3;// 行
	private int column = 3;// 列
	private RecyclerItemClickListener callbackListener;
	private LinearLayout moreLayout;//更多

	private HotCardEntity entity = new HotCardEntity();
	
	public HotCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_hot, this);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		titleTv = (TextView) findViewById(R.id.tv_title);
		mTableLayout = (TableLayout) findViewById(R.id.tb_layout);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		moreLayout.setOnClickListener(this);
	}

	public void updateView(HotCardEntity entity,RecyclerItemClickListener mCallbackListener) {
		this.entity = entity;
		// A null entity leaves the card as it was; the stored entity becomes null.
		if (entity != null) {	
			if(entity.isMore()){
				moreLayout.setVisibility(VISIBLE);
				
			}else{
				moreLayout.setVisibility(GONE);
			}
			if(TextUtils.isEmpty(entity.getTitle())){
				titleLayout.setVisibility(GONE);
				
			}else{
				titleLayout.setVisibility(VISIBLE);
				titleTv.setText(entity.getTitle());
			}
			// Cells read this field when tapped instead of capturing it, so they always use the
			// latest listener.
			this.callbackListener = mCallbackListener;
			updateTable(entity.getList());
		}
	}

	private void updateTable(final List<SimpleEntity> list) {
		mTableLayout.removeAllViews();// 先移除所有项
		
		if (list == null) {// 没有数据的话隐藏
			// A null list hides the whole card, title included. An empty list keeps the card
			// visible with zero rows.
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			// Rows are rounded up from three columns, e.g. 7 items give 3 rows. Four items in two
			// columns and five in three then two need 2 rows all the same.
			column = 3;
			row = list.size() % column == 0 ? list.size() / column : list.size() / column + 1;
			// Under three rows the more button is hidden, overriding updateView. From three rows
			// up, a collapsed entity keeps two rows, e.g. 8 items need 3 rows but show 2 rows of
			// 6. An expanded entity keeps every row and hides more.
			if (row < 3) {
				moreLayout.setVisibility(GONE);
			} else {
				if (entity.isExpend()) {
					row = list.size() % column == 0 ? list.size() / column : list.size() / column + 1;
					moreLayout.setVisibility(GONE);

				} else {
					row = 2;
				}
			}

			int start = 0;// 本行第一项的位置
			for (int i = 0; i < row; i++) {
				TableRow tr = new TableRow(getContext());
				TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,	LayoutParams.WRAP_CONTENT);
				tr.setLayoutParams(params);
				tr.setGravity(Gravity.CENTER_VERTICAL);
				tr.setClickable(false);
				tr.setFocusable(false);

				// The column field is overwritten per row, and getItemView reads the value of its row.
				if (list.size() == 4) {// 每行放两个item
					column = 2;
				} else if (list.size() == 5) {// 第一行放三个第二行放两个
					if (i == 0) {
						column = 3;
					} else if (i == 1) {
						column = 2;
					}

				} else {// 其他情况每行放三个
					column = 3;
				}

				for (int j = 0; j < column; j++) {
					// Cells past the list end get invisible placeholders, so every row keeps equal
					// cell widths. The view id is the cell position, counted over the rows above.
					final int  pos = start + j;
					View view;
					if (pos < list.size()) {
						final SimpleEntity item = list.get(pos);
						view = getItemView(item,j);
						view.setId(pos);
					} else {
						view = getEmptyView();
						view.setId(pos);
					}
					view.setClickable(true);
					view.setFocusable(true);
					tr.addView(view);
				}
				// Advances by this row's column count, so with five items the second row starts at
				// index 3.
				start += column;
				mTableLayout.addView(tr);
			}
		}
	}
	

	/**
	 * 获得空view填充
	 * 
	 * @return 不可见的占位view
	 */
	private View getEmptyView() {
		// Uses the same layout and zero-width, weight 1 params as a real cell, so an invisible
		// placeholder takes the same share of the row.
		TableRow.LayoutParams params = new TableRow.LayoutParams(0,LayoutParams.MATCH_PARENT);
		View view = View.inflate(getContext(), R.layout.item_hot, null);
		params.weight = 1.0f;
		view.setLayoutParams(params);
		view.setVisibility(INVISIBLE);
		return view;
	}

	/**
	 * 获得item
	 * 
	 * @param item 数据项
	 * @param pos 在本行中的位置
	 * @return item对应的view
	 */
	private View getItemView(final SimpleEntity item, final int pos) {
		TableRow.LayoutParams params = new TableRow.LayoutParams(0,LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		final View  view = View.inflate(getContext(), R.layout.item_hot, null);
		View leftLine = view.findViewById(R.id.line_left);// 左边的线
		View rightLine = view.findViewById(R.id.line_right);// 右边的线
		view.findViewById(R.id.line_bottom);// 底线
		TextView itemTv = (TextView) view.findViewById(R.id.tv_item);//文字
		// pos is the cell's index within its row, and column is that row's width. With three
		// columns, index 0 hides the left line, index 2 hides the right line and index 1 hides
		// both.
		if (pos % column == 0) {// 第一个
			leftLine.setVisibility(INVISIBLE);
		} else if (pos % column == (column - 1)) {// 最后一个
			rightLine.setVisibility(INVISIBLE);
		} else {// 中间的
			leftLine.setVisibility(INVISIBLE);
			rightLine.setVisibility(INVISIBLE);
		}
		itemTv.setText(item.getDesc());
		view.setLayoutParams(params);
		// Passes the inflated cell and its item to the callback, and does nothing when no callback
		// is set.
		view.setOnClickListener(new OnClickListener() {//点击事件监听器

					@Override
					public void onClick(View v) {
						if(callbackListener!=null){
							callbackListener.onItemClick(view, item);
						}
					}
				});
		return view;
	}

	
	@Override
	public void onClick(View v) {
		// Marks the entity expanded and reruns updateView, which rebuilds every row and hides the
		// more button.
		if(v==moreLayout){
			entity.setExpend(true);
			updateView(entity,callbackListener);
		}
	}

	
}
