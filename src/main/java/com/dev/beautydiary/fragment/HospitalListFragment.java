/*
 * Shows a paged, vertically scrolling list of hospitals for the city of the current
 * HospitalEntity, with pull-to-refresh and load-more. Every load goes through reqData, which
 * builds the URL from the entity's city id and a page number and fetches it asynchronously. On a
 * non-empty successful response it records the page in curPage before calling update, because
 * update uses curPage to decide whether to replace the adapter (page 1) or append to it. The
 * entity must be set before onCreateView triggers the first request, whether by a constructor,
 * setEntity, refreshPage or saved state.
 */
package com.dev.beautydiary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.HospitalAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.parser.HospitalListParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class HospitalListFragment extends BaseFragment {
	public static final String TAG = "HospitalListFragment";
	public static final int TYPE_REQ_DOCTOR = 11;
	public static final int TYPE_REQ_HOSPITAL = 10;
	private Context context;

	private RecyclerView recyclerView;
	private MaterialRefreshLayout refreshLayout;
	private View viewRoot;

	private RecyclerItemClickListener itemClickListener;

	/**
	 * Only the constructors change type, and getUrl returns the same URL for every value of it.
	 */
	private int type = 1;

	/**
	 * Last page that loaded with data, and load-more asks for curPage + 1. It advances only on a
	 * non-empty successful response, so a failed load-more retries the same page: with curPage 3
	 * the request is for page 4, and curPage becomes 4 only if page 4 returns items.
	 */
	public int curPage = 1;

	private HospitalAdapter adapter = null;

	// Reloads the first page once the delayed refresh message arrives
	private Handler handler = new Handler() {
		// The handler is bound to the looper of the thread that created the fragment, so this
		// reload runs there and not on the helper thread that queued the message. The message's
		// what value is never read.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			HospitalListFragment.this.reqData(1);
		}
	};

	private HospitalEntity entity;

	public HospitalListFragment() {
	}

	public HospitalListFragment(int type) {
		this.type = type;
		entity = null;
	}

	public HospitalListFragment(int type, HospitalEntity entity) {
		this.type = type;
		this.entity = entity;
	}

	public HospitalListFragment(HospitalEntity entity) {
		this.type = 0;
		this.entity = entity;
	}

	public void setFragmentClickListener(RecyclerItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.context = getActivity();
		if (savedInstanceState != null) {
			// Restores the entity saved by onSaveInstanceState under the same "key_entity" key,
			// overriding whatever a constructor set.
			this.entity = ((HospitalEntity) savedInstanceState.getSerializable("key_entity"));
		}
		this.viewRoot = LayoutInflater.from(this.context).inflate(R.layout.fragment_list_container, null);

		String[] filters = { "action_broadcat_login_succ",
				"action_broadcat_userinfo_succ",
				"action_broadcat_logout_succ" };

		// Subscribes to the login, user-info and logout broadcasts through BaseFragment's
		// registerReceiver.
		registerReceiver(filters);
		this.recyclerView = ((RecyclerView) this.viewRoot.findViewById(R.id.id_recyclerview));
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(layoutManager);
		this.refreshLayout = ((MaterialRefreshLayout) this.viewRoot.findViewById(R.id.refresh));
		this.refreshLayout.setLoadMore(true);
		this.refreshLayout.setRefresh(false);
		this.refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				if (!HttpUtil.isConnected(HospitalListFragment.this.getContext())) {
					DialogUtils.showToast(HospitalListFragment.this.getContext(), "网络连接失败");
				}
				// The reload is not issued here. A helper thread queues a message with a 500 ms
				// delay, and handler performs reqData(1). The message is queued even when the
				// connection check above failed.
				new Thread() {
					public void run() {
						super.run();
						HospitalListFragment.this.handler.sendEmptyMessageDelayed(1, 500L);
					}
				}.start();
			}

			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// Without a connection the load-more spinner is closed at once. Otherwise the page
				// after curPage is requested, and reqData's callbacks close the spinner.
				if (!HttpUtil.isConnected(HospitalListFragment.this.getContext())) {
					DialogUtils.showToast(HospitalListFragment.this
							.getContext(), "网络连接失败");
					materialRefreshLayout.finishRefreshLoadMore();
				} else
					HospitalListFragment.this.reqData(1 + HospitalListFragment.this.curPage);
			}

			public void onfinish() {
			}
		});
		// The first load asks for page 1, which makes update create the adapter.
		reqData(1);
		return this.viewRoot;
	}

	/**
	 * Swaps in a new entity and reloads page 1 so the list is rebuilt for its city. The argument
	 * must be a HospitalEntity or the cast throws.
	 */
	public void refreshPage(Object entity) {
		this.entity = ((HospitalEntity) entity);
		reqData(1);
	}

	public void setEntity(HospitalEntity entity) {
		this.entity = entity;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_entity", this.entity);
	}

	/**
	 * Reached from reqData's success path after curPage has been set to the loaded page. Page 1
	 * builds a fresh adapter with the click listener set at that moment. Later pages append, which
	 * relies on a page-1 adapter already existing.
	 */
	public void update(ArrayList<HospitalEntity> list) {
		if (this.curPage == 1) {
			this.adapter = new HospitalAdapter(this.context, list, this.itemClickListener);
			this.recyclerView.setAdapter(this.adapter);
			return;
		}

		this.adapter.addList(list);
	}

	public void updateUserInfo(boolean isLogin) {
		reqData(1);
	}

	private void reqData(final int page) {
		final String url = getUrl(page);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			// Both spinners are closed on failure, and curPage is left unchanged.
			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, "error e=" + e.getMessage());
				HospitalListFragment.this.refreshLayout.finishRefresh();
				HospitalListFragment.this.refreshLayout.finishRefreshLoadMore();
				// After any request error, load-more stays off until a full page turns it back on.
				HospitalListFragment.this.refreshLayout.setLoadMore(false);
			}

			public void onResponse(String response) {
				LogUtil.d(TAG, "response=" + response);
				HospitalListFragment.this.refreshLayout.finishRefresh();
				HospitalListFragment.this.refreshLayout.finishRefreshLoadMore();
				HospitalListParser parser = new HospitalListParser();
				JsonDataList<HospitalEntity> result = (JsonDataList) parser.parse(response);
				// A success code with a null or empty list only closes the spinners. Any other
				// code also turns load-more off.
				if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
					ArrayList<HospitalEntity> list = result.getList();
					if ((list != null) && (list.size() > 0)) {
						HospitalListFragment.this.curPage = page;
						// A page with fewer than 10 items counts as the last one. For example, 7
						// items turn load-more off, and those 7 are still shown; a full page
						// turns it back on.
						if (list.size() < 10) {
							HospitalListFragment.this.refreshLayout.setLoadMore(false);
						} else {
							HospitalListFragment.this.refreshLayout.setLoadMore(true);
						}
						HospitalListFragment.this.update(list);
					}
				} else {
					HospitalListFragment.this.refreshLayout.setLoadMore(false);
				}
			}
		});
	}

	private String getUrl(int page) {
		String baseUrl = "https://www.app.example/beauty/v1.2/interface/area/hospital?";

		// The city id of entity and the page number are appended to the shared base parameters. A
		// null entity throws here.
		String url = HttpUtil.addBaseGetParams(baseUrl) + "&area_id=" + this.entity.getCityId() + "&page=" + page;
		// Every type, including TYPE_REQ_DOCTOR and TYPE_REQ_HOSPITAL, falls to default and gets
		// the same URL.
		switch (this.type) {
		default:
			return url;
		}
	}
}
