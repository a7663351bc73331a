/*
 * Shows the signed-in user's own page as a card list, loaded ten per page from the account
 * endpoint for the session uid. The first card is the user's profile, and the cards after it
 * include feed cards. Pull-to-refresh, onRefresh and the initial load call reqData(1), while
 * load-more asks for curPage + 1; a non-empty successful response sets curPage and then update
 * replaces or extends the adapter. refreshUI patches loaded cards in place after a like, follow,
 * delete or comment event, adjusting both the profile counters and the matching feed card without
 * a new request. The refresh header plays a frame animation that starts on pull and stops when the
 * layout finishes.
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
import android.widget.ImageView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.UserInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {

	private static final String TAG = "MeFragment";
	private RecyclerView cardListView;
	/**
	 * Last page that returned cards. It advances only on a non-empty successful response, so a
	 * failed load-more retries the same page.
	 */
	private int curPage = 1;
	private CardListAdapter adapter;
	private MaterialRefreshLayout refreshLayout;
	/**
	 * Reloads page 1 when the delayed message queued by pull-to-refresh arrives. It runs on the
	 * looper of the thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			MeFragment.this.reqData(1);
		}
	};
	private AnimationDrawable headDrawable;
	private ImageView iv;
	private View headView;

	public MeFragment() {
		LogUtil.d(TAG, "MeFragment");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] filters = { "action_broadcat_login_succ",
				"action_broadcat_feed_change",
				"action_broadcat_userinfo_succ",
				"action_broadcat_logout_succ" };
		// Subscribes to the login, feed-change, user-info and logout broadcasts via BaseFragment.
		registerReceiver(filters);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_container, null);

		this.cardListView = ((RecyclerView) view.findViewById(R.id.id_recyclerview));
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.cardListView.setLayoutManager(mLayoutManager);

		headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_refresh_head, null);
		iv = (ImageView) headView.findViewById(R.id.iv_butterfly);
		// The cast assumes the header image's drawable is an AnimationDrawable. The same instance
		// is started in onRefresh and stopped in onfinish.
		headDrawable = (AnimationDrawable) iv.getDrawable();

		this.refreshLayout = ((MaterialRefreshLayout) view.findViewById(R.id.refresh));
		refreshLayout.setHeaderView(headView);
		refreshLayout.setLoadMore(true);
		refreshLayout.setRefresh(true);
		this.refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				if (!HttpUtil.isConnected(MeFragment.this.getContext())) {
					DialogUtils.showToast(MeFragment.this.getContext(), "网络连接失败");
				}
				if (headDrawable != null)
					headDrawable.start();
				// The reload is not issued here. A helper thread queues a message with a 500 ms
				// delay, and handler performs reqData(1), even when the connection check failed.
				new Thread() {
					public void run() {
						super.run();
						MeFragment.this.handler.sendEmptyMessageDelayed(1, 500L);
					}
				}.start();
			}

			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// Without a connection, load-more closes its spinner immediately. Otherwise it
				// requests curPage + 1.
				if (!HttpUtil.isConnected(MeFragment.this.getContext())) {
					DialogUtils.showToast(MeFragment.this
							.getContext(), "网络连接失败");
					materialRefreshLayout.finishRefreshLoadMore();
				} else
					MeFragment.this.reqData(1 + MeFragment.this.curPage);
			}

			public void onfinish() {
				if (headDrawable != null)
					headDrawable.stop();
			}
		});
		reqData(1);
		return view;
	}

	/**
	 * Page 1 replaces the adapter with the new list, which puts the profile card at index 0 where
	 * refreshUI reads it. Later pages append to the existing adapter.
	 */
	public void update(List<BaseCardEntity> list) {
		if (this.curPage == 1) {
			this.adapter = new CardListAdapter(getActivity(), list);
			this.cardListView.setAdapter(this.adapter);
		} else {
			this.adapter.addList(list);
		}
	}

	/**
	 * Reloads page 1 whatever refresh is.
	 */
	public void onRefresh(boolean refresh) {
		super.onRefresh(refresh);
		reqData(1);
	}

	/**
	 * Finds the first card of card type 2 whose id equals id and treats it as a FeedCardEntity. It
	 * then applies the event named by type, which is compared against the string forms of the
	 * FeedCardEntity TYPE_ constants.
	 */
	public void refreshUI(String id, String type) {
		// Before the first list there is nothing to change.
		if (this.adapter == null)
			return;
		int index = -1;
		List<BaseCardEntity> list = this.adapter.getList();
		FeedCardEntity entity = null;
		for (int i = 0; i < list.size(); i++) {
			BaseCardEntity card = list.get(i);
			if (card.getCardType() != 2)
				continue;
			FeedCardEntity feed = (FeedCardEntity) list.get(i);
			if (!id.equals(feed.getId()))
				continue;
			index = i;
			entity = feed;
			break;
		}

		String likeType = String.valueOf(FeedCardEntity.TYPE_LIKE);
		String unlikeType = String.valueOf(FeedCardEntity.TYPE_UNLIKE);
		String followType = String.valueOf(FeedCardEntity.TYPE_FOLLOW);
		String unfollowType = String.valueOf(FeedCardEntity.TYPE_UNFOLLOW);
		String delType = String.valueOf(FeedCardEntity.TYPE_DEL);
		String commentType = String.valueOf(FeedCardEntity.TYPE_COMMENT);

		// The first card holds the user's own profile counters
		UserEntity user = (UserEntity) this.adapter.getList().get(0);
		// Profile counters change even when no loaded card matches id. Decrements stop at zero, so
		// an unlike with a like count of 0 leaves it at 0.
		if (type.equals(likeType)) {
			user.setLikeNum(1 + user.getLikeNum());
		} else if (type.equals(unlikeType)) {
			if (user.getLikeNum() > 0) {
				user.setLikeNum(-1 + user.getLikeNum());
			}
		} else if (type.equals(followType))
			user.setFollowNum(1 + user.getFollowNum());
		else if ((type.equals(unfollowType))
				&& (user.getFollowNum() > 0)) {
			user.setFollowNum(-1 + user.getFollowNum());
		}
		// Index 0 is redrawn on every call, including for delete and comment events that leave the
		// profile counters untouched.
		this.adapter.notifyItemChanged(0);

		// Card-level changes need a matching feed card; without one, only the profile was updated.
		if (index < 0)
			return;
		// Delete removes the matching card and returns before notifyItemChanged, since index no
		// longer refers to it.
		if (type.equals(delType)) {
			this.adapter.removeItem(index);
			return;
		}
		if (type.equals(likeType)) {
			entity.setLikeNum(1 + entity.getLikeNum());
			entity.setLike(true);
			List<UserEntity> likers = entity.getLikers();
			if (likers == null) {
				likers = new ArrayList<UserEntity>();
				UserEntity sessionUser = SharedPrefUtil.getInstance().getSession();
				likers.add(sessionUser);
			} else if ((likers != null) && (likers.size() < 6)) {
				UserEntity sessionUser = SharedPrefUtil.getInstance().getSession();
				likers.add(likers.size(), sessionUser);
			}
		} else if (type.equals(unlikeType)) {
			if (entity.getLikeNum() > 0) {
				entity.setLikeNum(-1 + entity.getLikeNum());
			}
			entity.setLike(false);
			List<UserEntity> likers = entity.getLikers();
			// Removes only the first liker whose uid equals the session uid. The card's like count
			// never goes below zero.
			if ((likers != null) && (likers.size() > 0))
				for (int k = 0; k < likers.size(); k++) {
					UserEntity liker = likers.get(k);
					if (!liker.getUid().equals(SharedPrefUtil.getInstance().getUid()))
						continue;
					likers.remove(k);
					break;
				}
		} else if (type.equals(commentType)) {
			// A comment event only raises the comment count. Follow and unfollow change nothing on
			// the card itself.
			entity.setCommentNum(1 + entity.getCommentNum());
		}
		this.adapter.notifyItemChanged(index);
	}

	public void updateUserInfo(boolean isLogin) {
	}

	private void reqData(final int page) {
		final String url = getUrl(page);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, "error e=" + e.getMessage());
				MeFragment.this.refreshLayout.finishRefresh();
				MeFragment.this.refreshLayout.setLoadMore(false);
				MeFragment.this.refreshLayout.finishRefreshLoadMore();
				DialogUtils.showToast(MeFragment.this.getActivity(), "获取数据错误");
			}

			public void onResponse(String response) {
				LogUtil.d(TAG, "response=" + response);
				MeFragment.this.refreshLayout.finishRefresh();
				MeFragment.this.refreshLayout.finishRefreshLoadMore();
				UserInfoParser parser = new UserInfoParser();
				JsonDataList<BaseCardEntity> result = (JsonDataList) parser.parse(response);
				LogUtil.e(TAG, "parser");
				// A non-success error code leaves the list and the load-more state as they were.
				if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
					ArrayList<BaseCardEntity> list = result.getList();
					if ((list != null) && (list.size() > 0)) {
						MeFragment.this.curPage = page;
						// getUrl asks for count=10, so fewer than 10 cards means the end was
						// reached and load-more is turned off. Exactly 10 keeps it on.
						if (list.size() < 10) {
							MeFragment.this.refreshLayout.setLoadMore(false);
						} else {
							MeFragment.this.refreshLayout.setLoadMore(true);
						}

						MeFragment.this.update(list);
					} else {
						// A success with no cards also ends load-more and leaves curPage
						// unchanged.
						MeFragment.this.refreshLayout.setLoadMore(false);
					}
				}
			}
		});
	}

	private String getUrl(int page) {
		String baseUrl = "https://www.app.example/beauty/v1.2/interface/account/show?";
		// The uid comes from the stored session. count=10 must stay in step with the 10-item
		// threshold in onResponse.
		String url = HttpUtil.addBaseGetParams(baseUrl) + "&page=" + page + "&uid="
				+ SharedPrefUtil.getInstance().getUid() + "&count=" + 10;
		return url;
	}

}
