/*
 * Binds a list of UserEntity to rows inflated from item_doctor. Each row shows the user's name and
 * the portrait loaded from the URL built from its pid. Each holder looks up its views once. It
 * also sets a click listener on the row's root layout, which reports the holder's current adapter
 * position.
 */
package com.dev.beautydiary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用户列表（如医院的医生）：头像和名字。点击回调 onItemClick(view, position)。
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {

	private Context context;
	private List<UserEntity> list;
	private RecyclerItemClickListener itemClickListener;

	public UserAdapter(Context context, List<UserEntity> list, RecyclerItemClickListener itemClickListener) {
		this.context = context;
		this.list = list;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.nameTv.setText(list.get(position).getName());
		// The recycled ImageView is handed to the image loader on every bind, so a reused row
		// shows the portrait of its new user.
		ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(list.get(position).getPortrait()),
				holder.iconIv, ImgConfig.getPortraitOption());
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.item_doctor, null);
		return new MyViewHolder(contentView);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconIv;
		private TextView nameTv;
		private LinearLayout rootLayout;

		public MyViewHolder(View itemView) {
			super(itemView);
			iconIv = (ImageView) itemView.findViewById(R.id.iv_icon);
			nameTv = (TextView) itemView.findViewById(R.id.tv_name);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
			// Clicks are taken on ll_root rather than on the whole item view, so only taps inside
			// that layout count.
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getAdapterPosition is negative while the row is not bound, for example
					// during removal; such clicks are dropped.
					if (itemClickListener != null && getAdapterPosition() >= 0) {
						itemClickListener.onItemClick(view, getAdapterPosition());
					}
				}
			});
		}
	}
}
