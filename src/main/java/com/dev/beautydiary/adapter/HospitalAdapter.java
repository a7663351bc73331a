/*
 * Lists hospitals in a RecyclerView, each row showing a name, an address and an icon loaded by
 * URL. onCreateViewHolder inflates item_hospital and hands the adapter's current listener to the
 * holder, which wires the row's root layout to report the clicked HospitalEntity. onBindViewHolder
 * fills the text and starts the image load. addList appends to the held list and announces only
 * the new range, so existing rows are not rebound.
 */
package com.dev.beautydiary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HospitalAdapter extends RecyclerView.Adapter<HospitalAdapter.MyViewHolder> {

    private Context context;

    private List<HospitalEntity> list;
    private RecyclerItemClickListener itemClickListener;

    public HospitalAdapter(Context context, List<HospitalEntity> list, RecyclerItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.itemClickListener = listener;
    }

    public HospitalAdapter(Context context, List<HospitalEntity> list) {
        this.list = list;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView iconIv;
        private TextView nameTv;
        private TextView addressTv;
        private LinearLayout rootLayout;

        /**
         * Copied from the adapter when the holder is created, so a later setItemClickListener
         * reaches only holders created after that call.
         */
        private RecyclerItemClickListener itemClickListener;

        public MyViewHolder(View itemView, RecyclerItemClickListener listener) {
            super(itemView);
            iconIv = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            addressTv = (TextView) itemView.findViewById(R.id.tv_address);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);

            this.itemClickListener = listener;
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(view, list.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void setItemClickListener(RecyclerItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addList(List<HospitalEntity> tmplist) {
        if(list == null) {
            list = new ArrayList<>();
        }
        // Recorded before addAll so the inserted range is known: with 10 items and 5 added,
        // positions 10 to 14 are reported.
        int start = list.size();
        list.addAll(tmplist);
        this.notifyItemRangeInserted(start, tmplist.size());
    }

    public List<HospitalEntity> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(HospitalAdapter.MyViewHolder holder, int position) {
        holder.nameTv.setText(list.get(position).getName());
        // Appending an empty string turns the address into a String before it reaches setText.
        holder.addressTv.setText(list.get(position).getAddress()+"");
        // The icon id is mapped to a URL by StorageUtil.getPid2Url and loaded into the view by the
        // Universal Image Loader singleton.
        ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(list.get(position).getIconUrl()), holder.iconIv);
    }

    @Override
    public HospitalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//创建ViewHolder
        // With a null parent, the layout's root layout parameters are not applied to the inflated
        // row.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_hospital, null);
        return new HospitalAdapter.MyViewHolder(contentView, itemClickListener);
    }
}
