/*
 * Binds a list of card entities of many kinds to a RecyclerView, picking one custom card view per
 * entity. The number from each entity's getCardType serves as the view type: onCreateViewHolder
 * builds the matching view and onBindViewHolder casts both entity and view by that same number, so
 * the two mappings must stay in step. For types 2 and 10 the concrete view also depends on whether
 * the context is FeedInfoActivity or UserListActivity. addList, addItem and removeItem change the
 * list in place, each followed by the matching insert or remove notification, and
 * getPositionForSection maps a letter to an index for section jumps.
 */
package com.dev.beautydiary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dev.beautydiary.activity.FeedInfoActivity;
import com.dev.beautydiary.activity.UserListActivity;
import com.dev.beautydiary.entity.AdCardEntity;
import com.dev.beautydiary.entity.BannerCardEntity;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.CommentCardEntity;
import com.dev.beautydiary.entity.DoctorListCardEntity;
import com.dev.beautydiary.entity.EmptyCardEntity;
import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.HospitalInfoCardEntity;
import com.dev.beautydiary.entity.HospitalScoreEntity;
import com.dev.beautydiary.entity.HotCardEntity;
import com.dev.beautydiary.entity.ListCardEntity;
import com.dev.beautydiary.entity.MsgCardEntity;
import com.dev.beautydiary.entity.SingleItemCardEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.view.AdCardView;
import com.dev.beautydiary.view.BannerCardView;
import com.dev.beautydiary.view.CommentCardView;
import com.dev.beautydiary.view.DoctorListCardView;
import com.dev.beautydiary.view.EmptyCardView;
import com.dev.beautydiary.view.FailureCardView;
import com.dev.beautydiary.view.FeedCardView;
import com.dev.beautydiary.view.FeedInfoCardView;
import com.dev.beautydiary.view.HospitalInfoCardView;
import com.dev.beautydiary.view.HotCardView;
import com.dev.beautydiary.view.ListCardView;
import com.dev.beautydiary.view.MsgCardView;
import com.dev.beautydiary.view.ScoreCardView;
import com.dev.beautydiary.view.SimpleFeedCardView;
import com.dev.beautydiary.view.SingleItemCardView;
import com.dev.beautydiary.view.UserCardView;
import com.dev.beautydiary.view.UserInfoCardView;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference as passed to the constructor, so the adapter and the caller work on the
     * same list.
     */
    private List<BaseCardEntity> list;
    /**
     * Passed on only to hot, list, single-item, failure and doctor-list cards; it is null when the
     * two-argument constructor is used and no setter call follows.
     */
    private RecyclerItemClickListener itemClickListener;
    
    
    public CardListAdapter(Context context, List<BaseCardEntity> list, RecyclerItemClickListener itemClickListener) {
    	this.list = list;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }
    
    public CardListAdapter(Context context, List<BaseCardEntity> list) {
    	this.list = list;
        this.context = context;
    }
    
    
    /**
     * A null list is first replaced by an empty one; start is the old size, so with 10 items and
     * 10 new ones positions 10 to 19 are reported as inserted.
     */
    public void addList(List<BaseCardEntity> tmplist){
    	if(list == null){
    		list = new ArrayList<BaseCardEntity>();
    	}
    	int start = list.size();
    	list.addAll(tmplist);
    	notifyItemRangeInserted(start, tmplist.size());
    }
    
    public List<BaseCardEntity> getList(){
    	return list;
    }
    
    /**
     * pos must lie between 0 and the list size, or List.add throws.
     */
    public void addItem(BaseCardEntity obj, int pos){
        list.add(pos, obj);
        notifyItemInserted(pos);
    }
    
    /**
     * pos must be a current index; the notify call lets RecyclerView animate only that row away.
     */
    public void removeItem(int pos){
    	list.remove(pos);
    	notifyItemRemoved(pos);
    }
    
    public void setItemClickListener(RecyclerItemClickListener itemClickListener){
    	this.itemClickListener = itemClickListener;
    }
    
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
    
    @Override
    public int getItemViewType(int position) {
    	// A valid position yields the entity's card type; outside the list, position 0 yields 0
    	// and any other yields -1.
    	return list != null && position >= 0 && position < list.size() ? list.get(position).getCardType() : 
    		position == 0 ? position : -1;
    }

	@Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    	// The type is read again from the entity, so the casts below hold only when the holder was
    	// built in onCreateViewHolder for this same number.
    	int type = list.get(position).getCardType();
    	if(type == 0){
    		BannerCardEntity entity = (BannerCardEntity) list.get(position);
			((BannerCardView)holder.view).updateView(entity);
    	}else if(type == 1){
    		AdCardEntity entity = (AdCardEntity) list.get(position);
    		((AdCardView)holder.view).updateView(entity);
    	}else if(type == 2){
    		FeedCardEntity entity = (FeedCardEntity) list.get(position);
    		// Repeats the context test of onCreateViewHolder so the cast matches the view built
    		// for type 2.
    		if(context instanceof FeedInfoActivity){
    			((FeedInfoCardView)holder.view).updateView(entity);
    		}else{
    			((FeedCardView)holder.view).updateView(entity);
    		}
    	}else if(type == 3){
    		CommentCardEntity entity = (CommentCardEntity) list.get(position);
    		((CommentCardView)holder.view).updateView(entity);
    	}else if(type == 6){
    		HotCardEntity entity = (HotCardEntity) list.get(position);
    		((HotCardView)holder.view).updateView(entity, itemClickListener);
    	}else if(type == 7){
    		ListCardEntity entity = (ListCardEntity) list.get(position);
    		((ListCardView)holder.view).updateView(entity, itemClickListener);
    	}else if(type == 8){
    		SingleItemCardEntity entity = (SingleItemCardEntity) list.get(position);
    		((SingleItemCardView)holder.view).updateView(entity, itemClickListener);
    	}else if(type == 4){
    		FailureCardEntity entity = (FailureCardEntity) list.get(position);
    		((FailureCardView)holder.view).updateView(entity, itemClickListener);
    	}else if(type == 10){
    		UserEntity entity = (UserEntity) list.get(position);
    		// In UserListActivity a plain user card is used; elsewhere the info card gets
    		// noContent set on the entity itself, true only when this user is the only item in the
    		// list.
    		if(context instanceof UserListActivity){
    			((UserCardView)holder.view).updateView(entity);
    		}else{
    			if(list.size() == 1){
    				entity.setNoContent(true);
    			}else{
    				entity.setNoContent(false);
    			}
    			((UserInfoCardView)holder.view).updateView(entity);
    		}
    	}else if(type == 11){
    		FeedCardEntity entity = (FeedCardEntity) list.get(position);
    		((SimpleFeedCardView)holder.view).updateView(entity, position);
    	}else if(type == 5){
    		MsgCardEntity entity = (MsgCardEntity) list.get(position);
    		((MsgCardView)holder.view).updateView(entity);
    	}else if(type == 5){
    		MsgCardEntity entity = (MsgCardEntity) list.get(position);
    		((MsgCardView)holder.view).updateView(entity);
    	}else if(type == 12){
    		HospitalInfoCardEntity entity = (HospitalInfoCardEntity) list.get(position);
    		((HospitalInfoCardView)holder.view).updateView(entity);
    	}else if(type == 13){
    		DoctorListCardEntity entity = (DoctorListCardEntity) list.get(position);
    		((DoctorListCardView)holder.view).updateView(entity, itemClickListener);
    	}else if(type == 14){
    		HospitalScoreEntity entity = (HospitalScoreEntity) list.get(position);
    		((ScoreCardView)holder.view).updateView(entity);
    	}else if(type == 15){
    		EmptyCardEntity entity = (EmptyCardEntity) list.get(position);
    		((EmptyCardView)holder.view).updateView(entity);
    	}
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	View view = null;
    	// Each branch mirrors a card type number in onBindViewHolder; views are built in code, one
    	// per holder.
    	if(viewType == 0){
    		view = new BannerCardView(context);
    	}else if(viewType == 1){
    		view = new AdCardView(context);
    	}else if(viewType == 2){
    		if(context instanceof FeedInfoActivity){
    			view = new FeedInfoCardView(context);
    		}else{
    			view = new FeedCardView(context);
    		}
    	}else if(viewType == 3){
    		view = new CommentCardView(context);
    	}else if(viewType == 6){
    		view = new HotCardView(context);
    	}else if(viewType == 7){
    		view = new ListCardView(context);
    	}else if(viewType == 8){
    		view = new SingleItemCardView(context);
    	}else if(viewType == 4){
    		view = new FailureCardView(context);
    	}else if(viewType == 10){
    		if(context instanceof UserListActivity){
    			view = new UserCardView(context);
    		}else{
    			view = new UserInfoCardView(context);
    		}
    	}else if(viewType == 11){
    		view = new SimpleFeedCardView(context);
    	}else if(viewType == 5){
    		view = new MsgCardView(context);
    	}else if(viewType == 12){
    		view = new HospitalInfoCardView(context);
    	}else if(viewType == 13){
    		view = new DoctorListCardView(context);
    	}else if(viewType == 14){
    		view = new ScoreCardView(context);
    	}else if(viewType == 15){
    		view = new EmptyCardView(context);
    	}
    	
    	// Layout params are set here because the views are constructed directly rather than
    	// inflated into the parent: full width, height from content.
    	view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
    	
    	/**
    	 * The item view, which onBindViewHolder casts to the concrete card view chosen for its
    	 * type.
    	 */
    	View view = null;
    	
	    public MyViewHolder(View itemView) {
	        super(itemView);
	        view = itemView;
	    }
	    
	    
	}
	
    
    /**
     * section is compared as a character code with the upper-cased first letter of each
     * ListCardEntity title, skipping other entities. An exact match returns at once; otherwise the
     * last earlier-lettered title wins, and 0 if none. For titles "apple", "cat", "dog" at 0 to 2,
     * 'C' gives 1, 'E' gives 2 and 'B' gives 0.
     */
    public int getPositionForSection(int section) {
        int index = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if(list.get(i) instanceof ListCardEntity){
            	String sortStr = ((ListCardEntity)list.get(i)).getTitle();
	            char firstChar = sortStr.toUpperCase().charAt(0);
	            if (firstChar == section) {
	                index = i;
	                return index;
	            }
	            if (firstChar < section) {
	            	index = i;
	            }
            }
        }
        return index;
    }
}
