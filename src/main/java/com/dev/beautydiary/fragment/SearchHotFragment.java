/*
 * Shows the list of hot searched tags inside SearchFragment. onCreateView sets up a vertical list
 * with paging and refresh off, then calls reqData(1). The reply is parsed by SearchHotParser and
 * passed to update(), which builds a CardListAdapter wired to the click listener given by the
 * parent. onRefresh repeats the same request so the parent can reload the tags.
 */
package com.dev.beautydiary.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.parser.SearchHotParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class SearchHotFragment extends BaseFragment {

	private static final String TAG = "SearchHotFragment";

	// 数据相关
	private List<BaseCardEntity> cardList = null;

	/**
	 * Stored from each successful reply but not sent; the request URL has no page or cursor
	 * parameter.
	 */
	private String cursor = "-1";// 记录游标
	private int curPage = 1;// 默认没有翻页
	private RecyclerItemClickListener listener;
	// UI相关
	private RecyclerView cardListView;
	private MaterialRefreshLayout refreshLayout; // 刷新和加载更多

	private CardListAdapter adapter;

	public SearchHotFragment() {
	}

	/**
	 * The listener belongs to the parent SearchFragment, so taps on hot tags start searches there.
	 */
	public SearchHotFragment(RecyclerItemClickListener listener) {
		LogUtil.d(TAG, "SearchSuggestFragment");
		this.listener = listener;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_list_container, null);
		cardListView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		cardListView.setLayoutManager(mLayoutManager);

		refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
		// The hot list is loaded once per request, with no pull-down and no load-more.
		refreshLayout.setLoadMore(false);
		refreshLayout.setRefresh(false);

		reqData(1);
		return view;
	}

	public void update(List<BaseCardEntity> list) {
		// reqData is only called with page 1 here, so each successful reply replaces the adapter
		// instead of appending.
		if (curPage == 1) {
			adapter = new CardListAdapter(getActivity(), list, listener);
			cardListView.setAdapter(adapter);
		} else {
			adapter.addList(list);
		}

	}

	@Override
	public void onRefresh(boolean active) {
		super.onRefresh(active);
		reqData(1);
	}

	private void reqData(final int page) {
		if (page == 1) {
			cursor = "-1";
		}
		// The same URL is used for every page.
		String url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/suggestions/hot/tags/searched?");

		OkHttpClientManager
				.getAsyn(url,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LogUtil.d(TAG, "error e=" + e.getMessage());
								// On failure, a toast is shown and any rows already on screen
								// stay.
								DialogUtils
										.showToast(getActivity(), "获取数据错误");
							}

							@Override
							public void onResponse(String response) {
								LogUtil.d(TAG, "response=" + response);
								SearchHotParser parser = new SearchHotParser();
								JsonDataList<BaseCardEntity> jsonList = (JsonDataList<BaseCardEntity>) parser
										.parse(response);
								if (jsonList.getErrorCode() == UrlConst.SUCCESS_CODE) {
									cursor = jsonList.getMaxId();
									curPage = page;
									ArrayList<BaseCardEntity> list = jsonList
											.getList();
									// An empty list leaves the previous adapter in place.
									if (list != null && list.size() > 0) {
										update(list);
									}
								}
							}
						});
	}

	@Override
	public void updateUserInfo(boolean loggedIn) {

	}
}
