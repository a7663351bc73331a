/*
 * Shows doctors in a RecyclerView, each row inflated from item_doctor with the doctor's name and a
 * portrait loaded by ImageLoader. Each holder keeps its own copy of the click listener given at
 * creation and, when the row's root layout is tapped, passes the doctor at its current adapter
 * position to that listener.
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
import com.dev.beautydiary.entity.DoctorEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.MyViewHolder> {

    private Context context;
    private List<DoctorEntity> list;
    /**
     * Copied into each holder when it is created, so setItemClickListener affects only holders
     * created afterwards.
     */
    private RecyclerItemClickListener itemClickListener;
    
    
    public DoctorAdapter(Context context, List<DoctorEntity> list, RecyclerItemClickListener itemClickListener) {
    	this.list = list;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }
    
    public DoctorAdapter(Context context, List<DoctorEntity> list) {
    	this.list = list;
        this.context = context;
    }
    
    
    public void setItemClickListener(RecyclerItemClickListener itemClickListener){
    	this.itemClickListener = itemClickListener;
    }
    
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    	holder.nameTv.setText(list.get(position).getName());
    	// The stored icon id is turned into an address by StorageUtil.getPid2Url and loaded
    	// asynchronously with the portrait display options.
    	ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(list.get(position).getIconUrl()), holder.iconIv, ImgConfig.getPortraitOption());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// Inflated with no parent, so the layout params declared on the row's root in XML are not
    	// applied.
    	View contentView = LayoutInflater.from(context).inflate(R.layout.item_doctor, null);
        return new MyViewHolder(contentView, itemClickListener);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
    	private ImageView iconIv;
    	private TextView nameTv;
    	
    	private LinearLayout rootLayout;
		private RecyclerItemClickListener itemClickListener;
		
	    public MyViewHolder(View itemView, RecyclerItemClickListener itemClickListener) {
	        super(itemView);
	        iconIv = (ImageView) itemView.findViewById(R.id.iv_icon);
	        nameTv = (TextView) itemView.findViewById(R.id.tv_name);
	        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
	        
	        this.itemClickListener = itemClickListener;
	        rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getAdapterPosition is read at tap time, so the doctor matches the row's
					// current place after inserts or removals; with no listener the tap is
					// ignored.
					if(MyViewHolder.this.itemClickListener != null){
						MyViewHolder.this.itemClickListener.onItemClick(view, list.get(getAdapterPosition()));
					}
				}
			});
	    }
	}
}
