/*
 * Builds a vertical list of suggestion cards from the category list stored for a tag's parent
 * identifiers. The TagEntity comes from the constructor or setEntity. onSaveInstanceState saves it
 * under "key_entity", and onCreateView restores it before reqData runs, so a recreated fragment
 * rebuilds the same list. reqData copies each TagParentEntity's id and description into a
 * SingleItemCardEntity and gives the cards and the click listener to a new CardListAdapter. The
 * listener therefore has to be set before the view is created. refreshPage only logs.
 */
package com.dev.beautydiary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.SingleItemCardEntity;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.entity.TagParentEntity;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class TagSuggestFragment extends BaseFragment {

    public static final String TAG = "TagSuggestFragment";

    private RecyclerView recyclerView;
    private View viewRoot;
    private CardListAdapter adapter = null;
    /**
     * Reused by every reqData call and cleared before each refill, so repeated calls replace the
     * cards instead of appending duplicates.
     */
    private List<BaseCardEntity> cardList = new ArrayList<BaseCardEntity>();
    private RecyclerItemClickListener itemClickListener;
    private SingleItemCardEntity topEntity = new SingleItemCardEntity();
    private boolean isAdd = false;
    private Context context;
    private TagEntity entity;

    public TagSuggestFragment() {
    }

    public TagSuggestFragment(TagEntity entity) {
        this.entity = entity;
    }

    public void setFragmentClickListener(RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void cleanEditText() {

    }

    @Override
    public void updateUserInfo(boolean isLogin) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The restored entity replaces whatever the constructor set, so an instance rebuilt
        // through the no-argument constructor still knows its tag.
        if (savedInstanceState != null) {
            entity = (TagEntity) savedInstanceState.getSerializable("key_entity");
        }
        viewRoot = LayoutInflater.from(context).inflate(R.layout.fragment_tag_suggest, null);
        recyclerView = (RecyclerView) viewRoot.findViewById(R.id.id_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        reqData();
        return viewRoot;
    }

    @Override
    public void refreshPage(Object obj) {
        LogUtil.d(TAG, "refreshPage");

    }

    private void reqData() {
        // Without an entity or a non-empty first parent, nothing is loaded and the RecyclerView
        // gets no adapter, so it shows nothing.
        if (entity != null && !TextUtils.isEmpty(entity.getParent1())) {
            // Fixed at 1, so only the first page of categories is ever requested here.
            int page = 1;
            ArrayList<TagParentEntity> list = (ArrayList) Util.getCategoryList(context.getApplicationContext(), entity.getParent1(), entity.getParent2(), page);
            // A null result leaves the previous cards and adapter untouched.
            if (list != null) {
                cardList.clear();
                for (int i = 0; i < list.size(); i++) {
                    SingleItemCardEntity item = new SingleItemCardEntity();
                    item.setId(list.get(i).getId());
                    item.setDesc(list.get(i).getDesc());
                    cardList.add(item);
                }
                // The adapter captures the listener now, so a later setFragmentClickListener call
                // only takes effect after the next reqData.
                adapter = new CardListAdapter(context, cardList, itemClickListener);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    public void setEntity(TagEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored with putSerializable, so TagEntity must be Serializable to be written into the
        // bundle.
        outState.putSerializable("key_entity", entity);
    }
}
