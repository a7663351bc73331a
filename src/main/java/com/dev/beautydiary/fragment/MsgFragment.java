/*
 * Shows the message list as cards, loaded page by page from the messages endpoint, with an
 * animated pull-to-refresh header and load-more. Pull-to-refresh, onRefresh and the first load
 * call reqData(1), and load-more calls reqData(curPage + 1). A non-empty successful response sets
 * curPage before update replaces or extends the adapter. When page 1 comes back empty, the list is
 * hidden and an empty-state view is inflated once from a ViewStub and reused; update hides it
 * again as soon as cards arrive.
 */
package com.dev.beautydiary.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.parser.MsgListParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends BaseFragment {
	private static final String TAG = "MsgFragment";
	private RecyclerView cardListView;
	private View view;
	private int curPage = 1;
	private CardListAdapter adapter;
	private MaterialRefreshLayout refreshLayout;
	/**
	 * Reloads page 1 when the delayed message queued by onRefresh arrives, on the looper of the
	 * thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			MsgFragment.this.reqData(1);
		}
	};
	private AnimationDrawable headDrawable;
	private ImageView iv;
	/**
	 * Null until the first empty page 1. After that it keeps the already inflated stub, so later
	 * empty pages only toggle its visibility.
	 */
	private ViewStub vs;
	private View headView;

	public MsgFragment() {
		LogUtil.d(TAG, "MsgFragment");
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		String[] filters = { "action_broadcat_login_succ",
				"action_broadcat_userinfo_succ",
				"action_broadcat_logout_succ" };
		registerReceiver(filters);

		this.view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_list_container, null);
		view.setBackgroundResource(R.color.bg_main_activity_white);
		this.cardListView = ((RecyclerView) this.view
				.findViewById(R.id.id_recyclerview));
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.cardListView.setLayoutManager(mLayoutManager);

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_refresh_head, null);
		iv = (ImageView) headView.findViewById(R.id.iv_butterfly);
		headDrawable = (AnimationDrawable) iv.getDrawable();

		this.refreshLayout = ((MaterialRefreshLayout) this.view
				.findViewById(R.id.refresh));
		refreshLayout.setHeaderView(headView);
		refreshLayout.setLoadMore(true);
		this.refreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {

					public void onRefresh(
							MaterialRefreshLayout materialRefreshLayout) {
						if (!HttpUtil.isConnected(MsgFragment.this.getContext())) {
							DialogUtils.showToast(MsgFragment.this
									.getContext(), "网络连接失败");
						}
						if (headDrawable != null) {
							headDrawable.start();
						}
						// A helper thread queues a message 500 ms later, and handler then performs
						// reqData(1), even when the connection check above failed.
						new Thread() {
							public void run() {
								super.run();
								MsgFragment.this.handler
										.sendEmptyMessageDelayed(1, 500L);
							}
						}.start();
					}

					public void onRefreshLoadMore(
							MaterialRefreshLayout materialRefreshLayout) {
						// Without a connection only a toast is shown. With one, the page after
						// curPage is requested.
						if (!HttpUtil.isConnected(MsgFragment.this.getContext()))
							DialogUtils.showToast(MsgFragment.this
									.getContext(), "网络连接失败");
						else
							MsgFragment.this
									.reqData(1 + MsgFragment.this.curPage);
					}

					public void onfinish() {
						if (headDrawable != null) {
							headDrawable.stop();
						}
					}
				});
		reqData(1);
		return view;
	}

	public void update(List<BaseCardEntity> list) {
		// Any arrival of cards hides the empty placeholder, if one was ever inflated.
		if (vs != null) {
			vs.setVisibility(View.INVISIBLE);
		}
		// Page 1 replaces the adapter. Later pages append, so a page-1 adapter must already exist.
		if (this.curPage == 1) {
			this.adapter = new CardListAdapter(getActivity(), list);
			this.cardListView.setAdapter(this.adapter);
		} else {
			this.adapter.addList(list);
		}
	}

	public void onRefresh(boolean refresh) {
		super.onRefresh(refresh);
		reqData(1);
	}

	public void updateUserInfo(boolean isLogin) {
	}

	private void reqData(final int page) {
		String url = "https://www.app.example/beauty/v1.2/interface/messages/list?";
		url = HttpUtil.addBaseGetParams(url);
		// Only the page number is added to the shared base parameters.
		url = url + "&page=" + page;
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

					public void onError(
							Request request,
							Exception e) {
						LogUtil.d(TAG,
								"error e=" + e.getMessage());
						MsgFragment.this.refreshLayout.finishRefresh();
						MsgFragment.this.refreshLayout.finishRefreshLoadMore();
						// On failure both spinners close and load-more is turned off. curPage and
						// the shown list stay as they were.
						MsgFragment.this.refreshLayout.setLoadMore(false);
						DialogUtils.showToast(MsgFragment.this.getActivity(),
								"获取数据错误");
					}

					public void onResponse(String response) {
						MsgFragment.this.refreshLayout.finishRefresh();
						MsgFragment.this.refreshLayout.finishRefreshLoadMore();
						LogUtil.d(TAG, "response=" + response);
						MsgListParser parser = new MsgListParser();
						JsonDataList<BaseCardEntity> result = (JsonDataList) parser
								.parse(response);
						// A non-success error code leaves the list and load-more untouched.
						if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
							ArrayList<BaseCardEntity> list = result
									.getList();
							if ((list != null)
									&& (list.size() > 0)) {
								// The list is made visible again in case an earlier empty page 1
								// hid it.
								MsgFragment.this.cardListView
										.setVisibility(View.VISIBLE);
								MsgFragment.this.curPage = page;
								// Fewer than 10 messages marks the last page: 7 messages are still
								// shown, but load-more is turned off. 10 keeps it on.
								if (list.size() < 10) {
									MsgFragment.this.refreshLayout
											.setLoadMore(false);
								} else {
									MsgFragment.this.refreshLayout
											.setLoadMore(true);
								}
								MsgFragment.this.update(list);
							} else {
								// Show the empty placeholder when the first page has no messages
								if (page == 1) {
									MsgFragment.this.cardListView
											.setVisibility(View.INVISIBLE);

									// The stub is looked up and inflated only the first time,
									// because inflate replaces the stub in the layout and
									// findViewById can no longer find it. Later empty results
									// reuse the field.
									if (vs == null) {
										vs = (ViewStub) view
												.findViewById(R.id.ll_empty);
										vs.inflate();
									}
									vs.setVisibility(View.VISIBLE);
									((TextView) view
											.findViewById(R.id.tv_empty_msg))
											.setText(R.string.text_msg_page_empty_me);
								}
								// An empty page after the first only ends load-more, leaving the
								// loaded messages and curPage unchanged.
								MsgFragment.this.refreshLayout.setLoadMore(false);
							}

						}
					}
				});
	}
}
