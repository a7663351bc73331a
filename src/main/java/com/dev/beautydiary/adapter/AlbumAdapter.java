/*
 * Grid adapter for the photo picker. Cells are square, one third of the screen width, and a cell's
 * padding lets its background show as a border. selectedIndex is shared between binding and each
 * holder's click listener, and setSelectedIndex lets the caller set it directly. Position 0 is
 * bound from a drawable resource and every other position from a local file through the image
 * loader.
 */
package com.dev.beautydiary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.image.control.ImgConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册网格（三列正方形格）。第 0 格是相机，路径里存的是图片资源 id；其余是本地图片路径。
 * 点图片格时选中框移到该格，再回调 onItemClick(view, position)。
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.MyViewHolder> {

	private static final int COLUMN = 3;

	private Context context;
	private List<String> list;
	private RecyclerItemClickListener itemClickListener;
	/** 打开时预览的是第 1 张图 */
	private int selectedIndex = 1;

	public AlbumAdapter(Context context, List<String> list, RecyclerItemClickListener itemClickListener) {
		this.context = context;
		this.list = list;
		this.itemClickListener = itemClickListener;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyItemChanged(index);
	}

	@Override
	public int getItemCount() {
		// A null list shows an empty grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Position 0 stores a resource id as a string, which is parsed back to an int; a
		// non-numeric entry there throws NumberFormatException.
		if (position == 0) {
			holder.imgIv.setImageResource(Integer.parseInt(list.get(0)));
		} else {
			ImageLoader.getInstance().displayImage("file://" + list.get(position), holder.imgIv,
					ImgConfig.getAlbumImgOption());
		}
		// 0 is a transparent colour, so unselected cells show no border around their image.
		holder.itemView.setBackgroundColor(position == selectedIndex
				? context.getResources().getColor(R.color.font_color_pink) : 0);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Example: a screen 1080 px wide gives cells 360 px tall; the width comes from
		// MATCH_PARENT inside the grid column.
		int size = context.getResources().getDisplayMetrics().widthPixels / COLUMN;
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size));
		// 选中时露出的粉色边框
		int border = (int) (3 * context.getResources().getDisplayMetrics().density);
		// The border is 3 dp in pixels, e.g. density 2.0 gives 6 px of padding on each side, and
		// that padding is where the pink background shows.
		cell.setPadding(border, border, border, border);
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return new MyViewHolder(cell, iv);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView imgIv;

		public MyViewHolder(View itemView, ImageView imgIv) {
			super(itemView);
			this.imgIv = imgIv;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = getAdapterPosition();
					// A negative position (RecyclerView.NO_POSITION) means the holder is no longer
					// bound, so the click is ignored.
					if (position < 0) {
						return;
					}
					// 相机格的选中由拍照结果决定
					if (position > 0 && position != selectedIndex) {
						// Both the old and the new cell are redrawn so the border moves in one
						// step. A second tap on the selected cell changes nothing but still
						// reaches the listener.
						int old = selectedIndex;
						selectedIndex = position;
						notifyItemChanged(old);
						notifyItemChanged(position);
					}
					// The listener is called for every bound position, including the camera cell
					// at 0.
					if (itemClickListener != null) {
						itemClickListener.onItemClick(view, position);
					}
				}
			});
		}
	}
}
