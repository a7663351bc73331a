/*
 * Fetches a list of users from a server endpoint chosen by type and shows them in a vertical
 * RecyclerView. A tapped row is forwarded to the FragmentClickListener together with its
 * UserEntity. reqData runs on view creation, on refreshPage with a new TagEntity, and from
 * updateUserInfo. onCreateView also registers for the login, user-info and logout broadcast
 * actions through registerReceiver. Responses are parsed with HospitalListParser. A success code
 * with a non-empty list installs a new adapter, an error code shows the server message as a toast,
 * and request failures are only logged.
 */
package com.dev.beautydiary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.FragmentClickListener;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.adapter.UserAdapter;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.HospitalListParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class UserListFragment extends BaseFragment {

    public static final String TAG = "UserListFragment";
    /**
     * The only type getUrl maps to an endpoint; for any other type the URL stays an empty string.
     */
    public static final int TYPE_REQ_RELEASE_DOCTOR = 10;

    private RecyclerView recyclerView;
    private View viewRoot;
    private int type = 1;
    private FragmentClickListener clickListener;
    private UserAdapter adapter = null;
    private Context context;
    private TagEntity entity;

    public UserListFragment(int type) {
        this.type = type;
        entity = null;
    }

    public UserListFragment(int type, TagEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    public void setFragmentClickListener(FragmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void updateUserInfo(boolean isLogin) {
        reqData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        String[] action = {"action_broadcat_login_succ", "action_broadcat_userinfo_succ", "action_broadcat_logout_succ"};
        registerReceiver(action);
        viewRoot = LayoutInflater.from(context).inflate(R.layout.fragment_list_container, null);
        recyclerView = (RecyclerView) viewRoot.findViewById(R.id.id_recyclerview);
        reqData();
        return viewRoot;
    }

    @Override
    public void refreshPage(Object obj) {
        // The caller must pass a TagEntity; its second parent becomes the hosid parameter of the
        // request that follows.
        this.entity = (TagEntity) obj;
        reqData();
    }

    private void reqData() {
        String url = getUrl();
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
            }

            @Override
            public void onResponse(String data) {
                LogUtil.d(TAG, "response=" + data);
                HospitalListParser parser = new HospitalListParser();
                // The parser result is cast to JsonDataList, so the error code and list are read
                // from that wrapper.
                JsonDataList<UserEntity> baseEntity = (JsonDataList) parser.parse(data);
                if (baseEntity.getErrorCode() == UrlConst.SUCCESS_CODE) {
                    final ArrayList<UserEntity> list = baseEntity.getList();
                    // A null or empty list keeps whatever adapter and rows were shown before.
                    if (list != null && list.size() > 0) {
                        adapter = new UserAdapter(context, list, new RecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The list is captured as final, so the position indexes the same
                                // list the adapter displays; clickListener must be set by then.
                                clickListener.onInnerClick(view, list.get(position));
                            }

                            @Override
                            public void onItemClick(View view, Object obj) {

                            }
                        });
                        recyclerView.setAdapter(adapter);

                        // The layout manager is attached only after data arrives, and each
                        // successful response installs a fresh one.
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(mLayoutManager);
                    }
                } else {
                    DialogUtils.showToast(context, baseEntity.getErrorMsg());
                }
            }
        });
    }

    private String getUrl() {
        String url = "";
        switch (type) {
            case TYPE_REQ_RELEASE_DOCTOR:

                url = HttpUtil.addBaseGetParams("https://api.example/beauty/v1.2/interface/category/recommend?");
                // For this type the entity must be non-null; its second parent is appended as
                // hosid after the base parameters.
                url += "&hosid=" + entity.getParent2();
                break;
            default:
                break;
        }

        return url;
    }
}
