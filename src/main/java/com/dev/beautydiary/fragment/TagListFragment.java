/*
 * Shows one level of the category or area list in a TagListLayout. The constructor, or saved
 * state, picks a request type and, for deeper levels, a TagEntity whose parent ids select that
 * level. onCreateView restores type and entity, then posts reqData, which goes through updateUI to
 * read the list from Util.getCategoryList and hand it, with the click listener and type, to the
 * layout. onSaveInstanceState writes the same two values so a recreated fragment shows the same
 * level. getUrl maps each type to a server address built from the entity's ids.
 */
package com.dev.beautydiary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.AddTagActivity;
import com.dev.beautydiary.adapter.FragmentClickListener;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.entity.TagParentEntity;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.TagListLayout;

import java.util.ArrayList;

public class TagListFragment extends BaseFragment {

    public static final String TAG = "TagListFragment";

    private View viewRoot;
    private TagListLayout tagListLayout;
    private FragmentClickListener clickListener;
    private Context context;

    /**
     * Request types: 10–12 are category depths and 20–21 are area levels. The starting value 1
     * matches none of them and falls to the default branch of updateUI.
     */
    public static final int TYPE_REQ_CATEGORY_0 = 10;
    public static final int TYPE_REQ_CATEGORY_1 = 11;
    public static final int TYPE_REQ_CATEGORY_2 = 12;
    public static final int TYPE_REQ_AREA = 20;
    public static final int TYPE_REQ_AREA_CITY = 21;
    private int type = 1;
    /**
     * Carries parent ids for the level shown; types 11, 12 and 21 dereference it, so it must be
     * set for them.
     */
    private TagEntity entity;

    public TagListFragment() {
    }

    public TagListFragment(int type) {
        this.type = type;
        this.entity = null;
    }

    public TagListFragment(int type, TagEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    /**
     * Read when the posted update runs, so it must be set before then to reach the layout.
     */
    public void setFragmentClickListener(FragmentClickListener l) {
        clickListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        context = getActivity();
        // Restores what onSaveInstanceState wrote under the same keys, overriding constructor
        // values after recreation.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("key_type");
            entity = (TagEntity) savedInstanceState.getSerializable("key_entity");
        }
        viewRoot = LayoutInflater.from(context).inflate(
                R.layout.fragment_tag, null);
        tagListLayout = (TagListLayout) viewRoot.findViewById(R.id.view_tag_list);
        LogUtil.d(TAG, "onCreateView");
        // Posting delays the list build until the view's message queue runs it, after this view
        // has been returned and attached.
        tagListLayout.post(new Runnable() {

            @Override
            public void run() {
                reqData();
            }
        });

        return viewRoot;
    }

    @Override
    public void refreshPage(Object entity) {
        this.entity = (TagEntity) entity;
        LogUtil.d(TAG, "refreshPage");
    }

    @Override
    public void updateUserInfo(boolean loggedIn) {

    }

    public void setEntity(TagEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_type", type);
        outState.putSerializable("key_entity", entity);
    }

    private void reqData() {
        updateUI();
    }

    /**
     * 按类型取上级id，读取分类列表并刷新视图
     */
    private void updateUI() {
        ArrayList<TagParentEntity> list = null;
        int page = 1;
        String parent1 = null;
        String parent2 = null;
        switch (type) {
            // Types 10, 20, 21 and any unknown value read the top level with both parents null and
            // page 1.
            default:
            case TYPE_REQ_AREA_CITY:
                list = (ArrayList<TagParentEntity>) Util.getCategoryList(
                        context.getApplicationContext(), parent1, parent2, page);
                    tagListLayout.updateView(list,
                            clickListener, type);
                break;
            // Depth 1 filters by parent1 only; depth 2 by both parent1 and parent2.
            case TYPE_REQ_CATEGORY_1:
                parent1 = entity.getParent1();
                list = (ArrayList<TagParentEntity>) Util.getCategoryList(
                        context.getApplicationContext(), parent1, parent2, page);
                tagListLayout.updateView(list,
                        clickListener, type);
                break;
            case TYPE_REQ_CATEGORY_2:
                parent1 = entity.getParent1();
                parent2 = entity.getParent2();
                list = (ArrayList<TagParentEntity>) Util.getCategoryList(
                        context.getApplicationContext(), parent1, parent2, page);
                    tagListLayout.updateView(list,
                            clickListener, type);
                break;
        }
    }

    /**
     * 获取服务器接口
     * @return
     */
    private String getUrl() {
        // Returns an empty string for any type without a case below.
        String url = "";
        switch (type) {
            case TYPE_REQ_AREA:
                url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/area/recommend?");
                break;
            case TYPE_REQ_AREA_CITY:
                url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/area/recommend?");
                // For an area with an owner id, owner=1 is added; both branches send parent1 as
                // area_id.
                if (TextUtil.isNotNull(entity.getOwnerId())) {
                    url += "&area_id=" + entity.getParent1()
                            + "&owner=" + 1;
                } else {
                    url += "&area_id=" + entity.getParent1();
                }
                break;
            case TYPE_REQ_CATEGORY_0:
                url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/category/recommend?");
                break;
            case TYPE_REQ_CATEGORY_1:
                url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/category/recommend?");
                url += "&category_id=" + entity.getParent1();
                break;
            case TYPE_REQ_CATEGORY_2:
                int mode;
                // The mode depends on the static AddTagActivity.type: 0 when opened from sharing,
                // 1 otherwise. It is sent as type with parent2 as category_id.
                if (AddTagActivity.type == AddTagActivity.TYPE_FROM_SHARE) {
                    mode = 0;
                } else {
                    mode = 1;
                }
                url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/category/tag?");
                url += "&category_id=" + entity.getParent2()
                        + "&type=" + mode;
                break;
        }
        return url;
    }
}
