/*
 * A one-line card that inflates its layout into itself once. updateView binds an entity and a
 * click listener, and a click anywhere on the card hands that entity to the listener.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.SingleItemCardEntity;

/**
 * 单行文字卡片（搜索提示、标签建议）；推荐行显示“前缀+文字”，如“搜索：abc”。
 * 点击把卡片实体交给监听。
 */
public class SingleItemCardView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private SingleItemCardEntity entity;
	private RecyclerItemClickListener listener;
	private TextView descTv;

	public SingleItemCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_single_item, this);
		descTv = (TextView) findViewById(R.id.tv_desc);
		setOnClickListener(this);
	}

	public void updateView(SingleItemCardEntity entity, RecyclerItemClickListener listener) {
		this.entity = entity;
		this.listener = listener;
		// With a null entity, both fields are still overwritten, so clicks do nothing, but the
		// text from the previous binding stays on screen.
		if (entity == null) {
			return;
		}
		if (entity.isRecommend()) {
			// A null prefix becomes "" so that "null" is never shown; prefix "搜索：" with desc "abc"
			// shows "搜索：abc".
			descTv.setText((entity.getInputDesc() == null ? "" : entity.getInputDesc()) + entity.getDesc());
		} else {
			descTv.setText(entity.getDesc());
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null && entity != null) {
			listener.onItemClick(v, entity);
		}
	}
}
