/*
 * Runs a search screen: while the search box is empty, a child SearchHotFragment of hot tags is
 * shown in ll_container. Typing replaces it with a one-column list that starts with a "搜索：" row
 * for the typed text, and server suggestions are appended below it. Tapping a suggestion or a hot
 * tag, which all share one click listener, puts its text in the box and loads result pages into a
 * two-column grid. Paging uses a page number plus a server cursor. The noSearch flag, the adapter
 * field and curPage are shared by the text watcher, the click listener and the asynchronous
 * callbacks, so the order in which they are set matters.
 */
package com.dev.beautydiary.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.SimpleEntity;
import com.dev.beautydiary.entity.SingleItemCardEntity;
import com.dev.beautydiary.parser.SearchFeedListParser;
import com.dev.beautydiary.parser.SearchSuggestParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {

	private static final String TAG = "SearchFragment";

	// 数据相关
	private List<BaseCardEntity> cardList = null;
	/**
	 * Reset to "-1" for every first page, then replaced by the server's max id after each
	 * non-empty page and sent with the next page request.
	 */
	private String cursor = "-1";// 记录游标
	/**
	 * Last page that loaded successfully; load-more asks for curPage + 1, and update() reads it to
	 * choose between a new grid and appending.
	 */
	private int curPage = 1;// 默认没有翻页

	/** 下一次文本变化是否跳过联想请求 */
	private boolean noSearch = false;

	/**
	 * Replaced on every keystroke and on every first result page; suggestion replies compare
	 * against this field to see if their list is still on screen.
	 */
	private CardListAdapter adapter;
	/**
	 * Holds the typed keyword when isCategory is false, or a tag id when it is true; reqData sends
	 * it as keyword or category_id accordingly.
	 */
	private String searchKeyWord = "";
	private boolean isCategory = false;

	// UI相关
	private EditText searchEdit; // 搜索框
	private ImageView clearIv;// 搜索框右侧的X号可以清空关键字
	private RecyclerView cardListView;// 数据列表
	private LinearLayout hotLayout;// tag热键
	private SearchHotFragment hotFragment;// 热门关键字的fragment
	private RecyclerItemClickListener listener;
	private MaterialRefreshLayout refreshLayout; // 刷新和加载更多

	public SearchFragment() {
		LogUtil.d(TAG, "HomeFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_search, null);
		cardListView = (RecyclerView) view.findViewById(R.id.card_list);

		hotLayout = (LinearLayout) view.findViewById(R.id.ll_container);
		searchEdit = (EditText) view.findViewById(R.id.edit_input);
		clearIv = (ImageView) view.findViewById(R.id.iv_clear);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String keyword = s.toString();
				if (noSearch) { // 跳过由setText触发的这一次回调
					noSearch = false;
				} else if (TextUtil.isNotNull(keyword)) {
					hotLayout.setVisibility(View.GONE);
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(
							getActivity());
					mLayoutManager
							.setOrientation(LinearLayoutManager.VERTICAL);
					cardListView.setLayoutManager(mLayoutManager);

					// Suggestions have no further pages, so load-more is off here; a first result
					// page turns it back on.
					refreshLayout.setLoadMore(false);
					// Each keystroke starts a fresh list, so suggestions for the previous text are
					// dropped.
					cardList = new ArrayList<BaseCardEntity>();
					SingleItemCardEntity entity = new SingleItemCardEntity();
					entity.setRecommend(true);
					entity.setDesc(searchEdit.getText().toString());
					entity.setInputDesc("搜索：");
					if (cardList != null) {
						cardList.add(0, entity);
					}
					adapter = new CardListAdapter(getActivity(), cardList,
							listener);
					cardListView.setAdapter(adapter);

					// The reply is appended through update(list, 0) to the adapter just set above.
					reqSuggestData(keyword);
				} else {
					// Empty text, for example after the clear button, brings the hot tags back
					// over the current list.
					hotLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		clearIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing runs the watcher with empty text, which shows the hot tags again.
				searchEdit.setText("");
				Util.hideSoftInput(getActivity(), searchEdit);
			}
		});

		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				Util.showSoftInput(getActivity(), searchEdit);
			}
		});

		// Created before initData() runs, because SearchHotFragment receives it in its
		// constructor; the same listener also serves the suggestion list and the result grid.
		listener = new RecyclerItemClickListener() {

			@Override
			public void onItemClick(View view, Object obj) {

				if (obj instanceof SimpleEntity) {// 用户点击了非推荐的提示词
					// Set just before setText so the watcher skips that one change; otherwise the
					// new text would build a suggestion list over the results that reqData is
					// about to load.
					noSearch = true;
					String keyword = ((SimpleEntity) obj).getDesc();
					searchEdit.setText(keyword);
					searchEdit.setSelection(keyword.length());
					// 使用新的关键字去搜索
					if ("3".equals(((SimpleEntity) obj).getType())) {// 包含关键字搜索
						isCategory = false;
						searchKeyWord = keyword;
						reqData(1);
					} else if ("4".equals(((SimpleEntity) obj).getType())) {// 按tagID搜索
						isCategory = true;
						searchKeyWord = ((SimpleEntity) obj).getId();
						reqData(1);
					}
					hotLayout.setVisibility(View.GONE);
				} else if (obj instanceof SingleItemCardEntity) {// 用户点击了推荐的提示词
					noSearch = true;
					String keyword = ((SingleItemCardEntity) obj).getDesc();
					searchEdit.setText(keyword);
					CharSequence text = searchEdit.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						// Moves the text cursor to the end of the filled-in keyword.
						Selection.setSelection(spanText, text.length());
					}
					// 使用新的关键字去搜索
					isCategory = false;
					searchKeyWord = keyword;
					reqData(1);
					hotLayout.setVisibility(View.GONE);

				} else if (obj instanceof FeedCardEntity) {

				}
			}

			@Override
			public void onItemClick(View view, int position) {

			}
		};

		refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
		refreshLayout.setLoadMore(true);
		refreshLayout.setRefresh(false);
		refreshLayout
				.setMaterialRefreshListener(new com.cjj.MaterialRefreshListener() {
					@Override
					public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
						// Pull-down only checks the network; no request is made here, and
						// pull-down is switched off by setRefresh(false) above.
						if (!HttpUtil.isConnected(getContext())) {
							DialogUtils.showToast(getContext(), "网络连接失败");
						}
					}

					@Override
					public void onfinish() {
					}

					@Override
					public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
						if (!HttpUtil.isConnected(getContext())) {
							DialogUtils.showToast(getContext(), "网络连接失败");
							materialRefreshLayout.finishRefreshLoadMore();
						} else {
							// Example: after page 2 has loaded, curPage is 2 and this asks for
							// page 3 with the cursor stored from page 2.
							reqData(curPage + 1);
						}
					}
				});

		initData();

		return view;
	}

	private void initData() {
		// The first call adds the hot-tag child into ll_container; later calls only show it again
		// and ask it to reload.
		if (hotFragment == null) {
			hotFragment = new SearchHotFragment(listener);
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			transaction.add(R.id.ll_container, hotFragment).commit();
		} else {
			this.hotLayout.setVisibility(View.VISIBLE);
			hotFragment.onRefresh(false);
		}
		LogUtil.d(TAG, "searchFragment" + hotFragment.toString());
	}

	/**
	 * type 0: 追加联想词, type 2: 搜索结果列表
	 */
	public void update(List<BaseCardEntity> list, int type) {
		if (type == 0) {
			if (adapter != null) {
				adapter.addList(list);
			}
		} else if (type == 2) {
			// reqData sets curPage before calling update, so curPage is 1 only for the first page
			// of a new search, which gets a fresh two-column grid.
			if (curPage == 1) {
				GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
				mLayoutManager
						.setOrientation(LinearLayoutManager.VERTICAL);

				cardListView.setLayoutManager(mLayoutManager);
				refreshLayout.setLoadMore(true);

				adapter = new CardListAdapter(getActivity(), list, listener);
				cardListView.setAdapter(adapter);
				cardListView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the grid hides the keyboard; returning false lets the touch
						// still scroll and click.
						Util.hideSoftInput(getActivity(), searchEdit);
						return false;
					}
				});
			} else {
				if (adapter != null) {
					adapter.addList(list);
				}
			}
		}

	}

	@Override
	public void onRefresh(boolean active) {
		super.onRefresh(active);
		// Clearing the box triggers the watcher, which shows the hot tags, then initData() reloads
		// them.
		searchEdit.setText("");
		initData();
	}

	private void reqData(final int page) {
		// A new search drops the old cursor so the server starts from the top.
		if (page == 1) {
			cursor = "-1";
			refreshLayout.setLoadMore(true);
		}
		Util.hideSoftInput(getActivity(), searchEdit);
		String url;
		// Tag searches send searchKeyWord as category_id as it stands; keyword searches pass it
		// through encodeParam first.
		if (isCategory) {
			url = HttpUtil
					.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/statuses/search?");
			url += "&category_id=" + searchKeyWord + "&uid="
					+ SharedPrefUtil.getInstance().getUid() + "&page=" + page
					+ "&cursor=" + cursor;

		} else {
			url = HttpUtil
					.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/statuses/search?");
			url += "&keyword=" + encodeParam(searchKeyWord) + "&uid="
					+ SharedPrefUtil.getInstance().getUid() + "&page=" + page
					+ "&cursor=" + cursor;

		}

		OkHttpClientManager
				.getAsyn(url,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LogUtil.d(TAG, "error e=" + e.getMessage());
								refreshLayout.finishRefreshLoadMore();
								refreshLayout.setLoadMore(false);
							}

							@Override
							public void onResponse(String response) {
								LogUtil.d(TAG, "response=" + response);
								// The load-more spinner is stopped before parsing, whatever the
								// outcome.
								refreshLayout.finishRefreshLoadMore();
								SearchFeedListParser parser = new SearchFeedListParser();
								JsonDataList<BaseCardEntity> jsonList = (JsonDataList<BaseCardEntity>) parser
										.parse(response);
								if (jsonList.getErrorCode() == UrlConst.SUCCESS_CODE) {
									ArrayList<BaseCardEntity> list = jsonList
											.getList();
									if (list != null && list.size() > 0) {
										// A page with fewer than 10 rows is taken as the last one:
										// 7 rows turns load-more off, 10 rows keeps it on.
										if (list.size() < 10) {
											refreshLayout.setLoadMore(false);
										} else {
											refreshLayout.setLoadMore(true);
										}
										cursor = jsonList.getMaxId();
										// curPage must be set before update() so update can tell a
										// first page from a later one.
										curPage = page;
										update(list, 2);

									} else {
										// An empty first page shows a toast and an empty grid so
										// old results do not stay visible; an empty later page
										// only turns load-more off.
										if (page == 1) {
											curPage = page;
											DialogUtils
													.showToast(
															getActivity(),
															getActivity()
																	.getResources()
																	.getString(
																			R.string.text_search_page_empty));
											update(
													new ArrayList<BaseCardEntity>(),
													2);
										}
										refreshLayout.setLoadMore(false);
									}// end else
								} else {
									refreshLayout.setLoadMore(false);
								}
							}
						});
	}

	private void reqSuggestData(String keyword) {
		// The rows are for the list shown now; a later keystroke or search replaces it.
		final CardListAdapter suggestAdapter = adapter;
		String url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/suggestions/top?");
		url += "&keyword=" + encodeParam(keyword);

		OkHttpClientManager
				.getAsyn(url,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LogUtil.d(TAG, "error e=" + e.getMessage());
							}

							@Override
							public void onResponse(String response) {
								LogUtil.d(TAG, "response=" + response);
								SearchSuggestParser parser = new SearchSuggestParser();
								JsonDataList<BaseCardEntity> jsonList = (JsonDataList<BaseCardEntity>) parser
										.parse(response);
								if (jsonList.getErrorCode() == UrlConst.SUCCESS_CODE) {
									ArrayList<BaseCardEntity> list = jsonList
											.getList();
									// If the text changed or a search started while this request
									// ran, adapter now points elsewhere and the stale rows are
									// dropped.
									if (list != null && list.size() > 0 && adapter == suggestAdapter) {
										update(list, 0);
									}
								}
							}
						});
	}

	// 对查询参数做URL编码
	private static String encodeParam(String value) {
		// Null passes through unchanged. Otherwise, for example, "lip gloss" becomes "lip+gloss".
		// UTF-8 is always available in Java, and the catch returns the raw value.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void updateUserInfo(boolean isLogin) {
	}
}
