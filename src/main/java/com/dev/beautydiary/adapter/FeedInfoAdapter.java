/*
 * Shows feed cards and comment cards in one RecyclerView, choosing each row's view class from its
 * entity's card type. getItemViewType reports that type, onCreateViewHolder builds a
 * FeedInfoCardView or CommentCardView for it, and onBindViewHolder casts the entity to the
 * matching subclass and calls updateView. The list passed in is held by reference, so addList
 * appends to the caller's own list.
 */
package com.dev.beautydiary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.CommentCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.view.CommentCardView;
import com.dev.beautydiary.view.FeedInfoCardView;

import java.util.ArrayList;
import java.util.List;

public class FeedInfoAdapter extends RecyclerView.Adapter<FeedInfoAdapter.MyViewHolder> {
    private static final String TAG = "FeedInfoAdapter";
    private Context context;

    /**
     * The getCardType value of each entity drives both view creation and binding; a null list
     * counts as empty.
     */
    private List<BaseCardEntity> list;
    private RecyclerItemClickListener itemClickListener;

    public FeedInfoAdapter(Context context, List<BaseCardEntity> list, RecyclerItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.itemClickListener = listener;
    }

    public FeedInfoAdapter(Context context, List<BaseCardEntity> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Appends and then refreshes the whole dataset, so every visible card is rebound; the list is
     * created on first use if none was given.
     */
    public void addList(List<BaseCardEntity> tmplist) {
        if(list == null) {
            list = new ArrayList<>();
        }
        list.addAll(tmplist);
        this.notifyDataSetChanged();
    }

    public void setItemClickListener(RecyclerItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In range this returns the entity's card type (2 or 3 for the two card kinds); out of
        // range, position 0 yields 0 and any other position yields -1.
        return list!= null && position >= 0 && position < list.size() ? list.get(position).getCardType()
                : (position == 0 ? position : -1);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A card type other than 2 or 3 leaves the view as created, with nothing bound.
        int type = list.get(position).getCardType();
        // 2: feed card, 3: comment card
        if(type == 2) {
            FeedCardEntity entity = (FeedCardEntity) list.get(position);
            ((FeedInfoCardView) holder.view).updateView(entity);
        } else if(type == 3) {
            CommentCardEntity entity = (CommentCardEntity) list.get(position);
            ((CommentCardView) holder.view).updateView(entity);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//创建ViewHolder
        View view = null;
        if(viewType == 2) {
            view = new FeedInfoCardView(context);
        } else if(viewType == 3) {
            view = new CommentCardView(context);
        }
        return new FeedInfoAdapter.MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns a negative value while the item has no current
                    // position, so the check keeps list.get from reading an invalid index; a valid
                    // click passes the tapped entity to the listener.
                    if(itemClickListener != null && getAdapterPosition() >= 0) {
                        itemClickListener.onItemClick(v, list.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
