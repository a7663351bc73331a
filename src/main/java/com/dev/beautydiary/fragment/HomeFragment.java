/*
 * Shows a home feed of cards in a RecyclerView with pull-to-refresh and load-more, drawing the
 * first screen from a cached JSON copy of page one and then fetching the timeline page by page
 * from the server. Local cards for posts still being sent or that failed to send are merged in
 * near the top of page one. Later events update cards in place: like, unlike, comment and delete
 * changes through refreshUI, and release-job state changes through refreshReleaseUI. curPage,
 * cursor and adapter are shared by these paths, and update must first run with curPage at 1 so
 * that the adapter exists before later pages are appended to it.
 */
package com.dev.beautydiary.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.SnsUtil;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.db.BeautyDiaryDB;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.DBEntity;
import com.dev.beautydiary.entity.EmptyCardEntity;
import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.ShareEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.image.control.MyPauseOnScrollListener;
import com.dev.beautydiary.parser.HomeFeedListParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.service.ReleaseJob;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends BaseFragment{
	private static final String TAG = "HomeFragment";
	private MaterialRefreshLayout refreshLayout;
	private RecyclerView cardListView;
	private LinearLayoutManager mLayoutManager;
	private CardListAdapter adapter;
	/**
	 * Page number of the last request that returned a non-empty list; update() builds a new
	 * adapter while it is 1 and appends otherwise, and load-more asks for curPage + 1.
	 */
	private int curPage = 1;
	/**
	 * Paging cursor sent with each request; reset to "-1" for page one and replaced by the
	 * response's max id after every non-empty page.
	 */
	private String cursor = "-1";
	private View headView;
	private ImageView iv;
	/**
	 * Frame animation of the refresh header's butterfly image; started when a pull-to-refresh
	 * begins and stopped in onfinish.
	 */
	private AnimationDrawable headDrawable;
	public HomeFragment() {
		super();
		LogUtil.d(TAG, "HomeFragment");
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
		cardListView = (RecyclerView) view.findViewById(R.id.card_list);
		// 顺序放置
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		cardListView.setLayoutManager(mLayoutManager);
		// The shared ImageLoader is handed to this scroll listener so image loading can react to
		// scrolling of the card list.
		MyPauseOnScrollListener mPauseOnScrollListener = new MyPauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		cardListView.addOnScrollListener(mPauseOnScrollListener);
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_refresh_head, null);
		iv = (ImageView) headView.findViewById(R.id.iv_butterfly);
		headDrawable = (AnimationDrawable) iv.getDrawable();
		refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
		refreshLayout.setHeaderView(headView);
		refreshLayout.setLoadMore(true);
		// Broadcast action names for login, logout, feed changes, release changes and received
		// messages, subscribed through the base class.
		String[]filters = {"action_broadcat_login_succ","action_broadcat_feed_change",
				"action_broadcat_receive_message","action_broadcat_feed_release_change","action_broadcat_logout_succ"};
		registerReceiver(filters);
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				//错误提示
				if(!HttpUtil.isConnected(getContext())){
					DialogUtils.showToast(getContext(), "网络连接失败");
				}
				
				if(headDrawable!=null){
					headDrawable.start();
				}
				// The helper thread only posts a message that fires after 500 ms; the handler then
				// runs reqData(1) on its own looper.
				new Thread(){
					public void run() {
						super.run();
						handler.sendEmptyMessageDelayed(1, 500);						
					};
				}.start();
				
			}

			@Override
			public void onfinish() {
				if(headDrawable!=null){
					headDrawable.stop();
				}
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {


				// When offline, the load-more footer must be finished here, because no request
				// callback would otherwise dismiss it.
				if(!HttpUtil.isConnected(getContext())){
					DialogUtils.showToast(getContext(), "网络连接失败");
					materialRefreshLayout.finishRefreshLoadMore();
				}else{
					reqData(curPage + 1);
				}

			}
		});
		// The cached first page is shown immediately, and reqData(1) then replaces it with fresh
		// data when the response arrives.
		initLocalData();
		reqData(1);
		return view;
	}
	/**
	 * Any message, whatever its what value, triggers a page-one reload; this Handler binds to the
	 * looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			reqData(1);
		};
	};
	/**
	 * Rebuilds the first screen from the newest cached timeline row of type 1, which reqData
	 * stores after each successful page-one response; nothing is shown if there is no cached row,
	 * the parse reports an error or the list is empty.
	 */
	private void initLocalData() {
		// 从数据库中解析首页列表
		List<FailureCardEntity> failure = BeautyDiaryDB.getInstance(getActivity())
				.getFailureDBListByState(ReleaseJob.STATE_FAILED);
		List<FailureCardEntity> sending = BeautyDiaryDB.getInstance(getActivity())
				.getSendingDBListByState();
		List<DBEntity> homeJsonList = BeautyDiaryDB.getInstance(getActivity())
				.getDBListByType(1);
		if (homeJsonList != null && homeJsonList.size() > 0) {
			HomeFeedListParser parser = new HomeFeedListParser();
			@SuppressWarnings("unchecked")
			JsonDataList<BaseCardEntity> result = (JsonDataList<BaseCardEntity>) parser
					.parse(homeJsonList.get(0).getJsonStr());
			if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
				ArrayList<BaseCardEntity> list = result.getList();
				if (list != null && list.size() > 0) {
					int i;
					if (sending != null && sending.size() > 0) {
						for (i = 0; i < sending.size(); i++) {
							FeedCardEntity entity = new FeedCardEntity(
									sending.get(i));
							// Each insert at index 2 pushes earlier ones down, so the last sending
							// card lands at 2 (at the end of a shorter list). With sending s1, s2
							// the order becomes s2, s1 from index 2.
							list.add(Math.min(2, list.size()), entity);
						}
					}
					// Failure cards are inserted after the sending cards, also at index 2, so they
					// end up above them: with [a,b,c], s1 and f1 the list becomes [a,b,s1,c] and
					// then [a,b,f1,s1,c].
					if (failure != null && failure.size() > 0) {
						for (i = 0; i < failure.size(); i++) {
							list.add(Math.min(2, list.size()), failure.get(i));
						}
					}
					update(list);
				}
			}
		}
	}
	
	/**
	 * Only curPage decides whether the list replaces the adapter (page 1) or is appended to it, so
	 * curPage must already be set for the page being shown.
	 */
	private void update(List<BaseCardEntity> list) {
		if (curPage == 1) {
			// RecyclerView初始化adapter
			adapter = new CardListAdapter(getActivity(), list,
					new RecyclerItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {

						}

						@Override
						public void onItemClick(View view, Object entity) {
							// 失败卡片点击事件 发送到另一个Service
							if (entity instanceof FailureCardEntity) {
								FailureCardEntity optEntity = (FailureCardEntity) entity;
								if (view instanceof Button) {
									int index = -1;
									List<BaseCardEntity> list = adapter
											.getList();
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getCardType() == 4) {
											FailureCardEntity fc = (FailureCardEntity) list
													.get(i);
											if (optEntity.getId() == fc
													.getId()) {
												index = i;
												break;
											}
										}
									}
									if (index >= 0) {
										adapter.removeItem(index);
									}
									// A tap on the retry button removes the failed card and hands
									// the entity to the job service; setPackage keeps the implicit
									// intent inside this app, as Android 5.0 and later reject
									// implicit service intents.
									Intent intent = new Intent();
									intent.setAction("beautydiary_action_startservice_start_job");
									intent.putExtra("key_entity",
											optEntity);
									intent.setPackage(ApplicationConfig
											.getInstance().getPackageName());
									getActivity().startService(intent);
								} else {
									// A tap that is not on the button removes the failed card and its
									// DB row, and restarts nothing.
									int index = -1;
									List<BaseCardEntity> list = adapter
											.getList();
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getCardType() == 4) {
											FailureCardEntity fc = (FailureCardEntity) list
													.get(i);
											if (optEntity.getId() == fc
													.getId()) {
												index = i;
												break;
											}
										}
									}
									if (index >= 0) {
										adapter.removeItem(index);
									}
									// The database row is removed as well, so the card does not
									// come back from the failure list on the next page-one load.
									BeautyDiaryDB.getInstance(getActivity()).deleteFailureEntityById(optEntity.getId());
								}
							}
						}
					});
			cardListView.setAdapter(adapter);
		} else {
			adapter.addList(list);
		}
	}

	@Override
	public void onRefresh(boolean refresh) {
		super.onRefresh(refresh);
		reqData(1);
	}

	private void reqData(final int page) {
		// A page-one request resets the cursor and re-enables load-more, which an earlier error or
		// empty page may have turned off.
		if (page == 1) {
			cursor = "-1";
			refreshLayout.setLoadMore(true);
		}
		String url = "https://www.app-host.example/beauty/v1.2/interface/statuses/timeline/home?";
		// 加入基础参数
		url = HttpUtil.addBaseGetParams(url);
		// For example, page 3 after a response whose max id was 120 adds page=3&cursor=120 to the
		// base parameters.
		url += "&page=" + page + "&cursor=" + cursor;
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LogUtil.d(TAG, "error e=" + e.getMessage());
						refreshLayout.finishRefresh();
						refreshLayout.setLoadMore(false);
						refreshLayout.finishRefreshLoadMore();
					}

					@Override
					public void onResponse(final String response) {
						LogUtil.d(TAG, "response=" + response);
						// The indicators are stopped before parsing, so they also stop when the
						// server reports an error code.
						refreshLayout.finishRefresh();
						refreshLayout.finishRefreshLoadMore();
						HomeFeedListParser parser = new HomeFeedListParser();
						@SuppressWarnings("unchecked")
						JsonDataList<BaseCardEntity> result = (JsonDataList<BaseCardEntity>) parser
								.parse(response);
						if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
							// 数据保存在DB
							if (page == 1) {
								DBEntity db = new DBEntity();
								db.setType(1);
								db.setJsonStr(response);
								BeautyDiaryDB.getInstance(getActivity())
										.addDBEntity(db);
							}
							ArrayList<BaseCardEntity> list = result.getList();
							// 更新列表显示
							if (list != null && list.size() > 0) {
								// curPage and cursor advance only for a non-empty page, so an
								// empty page leaves the next load-more request unchanged.
								cursor = result.getMaxId();
								curPage = page;
								List<FailureCardEntity> failure = BeautyDiaryDB
										.getInstance(getActivity())
										.getFailureDBListByState(ReleaseJob.STATE_FAILED);
								List<FailureCardEntity> sending = BeautyDiaryDB
										.getInstance(getActivity())
										.getSendingDBListByState();
								// 如果有正在发布的和发布失败的列表、插入到第一页中
								if (page == 1) {
									int i;
									if(sending!=null&&sending.size()>0){
										for(i=0;i<sending.size();i++){
											FeedCardEntity entity = new FeedCardEntity(sending.get(i));
											// Same insertion rule as in initLocalData: index 2, or
											// the end of a list shorter than two cards.
											list.add(Math.min(2, list.size()),entity);
										}
									}
									if(failure!=null&&failure.size()>0){
										for(i=0;i<failure.size();i++){
											list.add(Math.min(2, list.size()),failure.get(i));
										}
									}
								}
								update(list);
							} else {
								// An empty page turns off load-more and shows a single
								// EmptyCardEntity, which update() adds as a new list or appends
								// depending on the current curPage.
								refreshLayout.setLoadMore(false);
								ArrayList<BaseCardEntity> emptyList = new ArrayList<BaseCardEntity>();
								EmptyCardEntity emptyEntity = new EmptyCardEntity();
								emptyList.add(emptyEntity);
								update(emptyList);
							}
						}
					}
				});
	}

	@Override
	public void refreshUI(String id, String type) {
		// Follow changes do not alter any card here, and before the first list there is no card.
		if(adapter==null||type.equals(String.valueOf(FeedCardEntity.TYPE_FOLLOW))||type.equals(String.valueOf(FeedCardEntity.TYPE_UNFOLLOW))){
			return;
		}
		int index = -1;
		// Matches only entries of card type 2, cast to FeedCardEntity, whose id equals the given
		// id; if none matches, nothing changes.
		List<BaseCardEntity> list = adapter.getList();
		FeedCardEntity entity = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCardType() == 2) {
				entity = (FeedCardEntity) list.get(i);
				if (id.equals(entity.getId())) {
					index = i;
					break;
				}
			}
		}
		if (index >= 0) {
			if (type.equals(String.valueOf(FeedCardEntity.TYPE_DEL))) {
				adapter.removeItem(index);
				return;
			}else if(type.equals(String.valueOf(FeedCardEntity.TYPE_LIKE))){
				// A like raises the count by one and, when the likers preview has fewer than 5
				// entries, appends the session user unless a liker with the same uid is already
				// there.
				entity.setLikeNum(entity.getLikeNum()+1);
				entity.setLike(true);
				List<UserEntity> likers = entity.getLikers();
				if(likers==null){
					List<UserEntity> likers1 = new ArrayList<UserEntity>();
					UserEntity ue = SharedPrefUtil.getInstance().getSession();
					likers1.add(ue);
				}else{
					if(likers!=null&&likers.size()<5){
						UserEntity ue = SharedPrefUtil.getInstance().getSession();
						boolean isNewLiker = true;
						for(int i=0;i<likers.size();i++){
							if(TextUtil.isNotNull(likers.get(i).getUid())&&likers.get(i).getUid().equals(ue.getUid())){
								isNewLiker = false;
								break;
							}
						}
						if(isNewLiker){
							likers.add(likers.size(), ue);
						}
					}
				}
			}else if(type.equals(String.valueOf(FeedCardEntity.TYPE_UNLIKE))){
				// The count is lowered only while positive, so repeated unlike events stop at
				// zero; the first liker whose uid equals the session uid is removed.
				if(entity.getLikeNum()>0)
				entity.setLikeNum(entity.getLikeNum()-1);
				entity.setLike(false);
				List<UserEntity> likers = entity.getLikers();
				if(likers!=null&&likers.size()>0)
				for(int i=0;i<likers.size();i++){
					UserEntity ue = likers.get(i);
					if(ue.getUid().equals(SharedPrefUtil.getInstance().getUid())){
						likers.remove(i);
						break;
					}
				}
			}else if(type.equals(String.valueOf(FeedCardEntity.TYPE_COMMENT))){
				entity.setCommentNum(entity.getCommentNum()+1);
			}
			// Every matched type except delete ends here, so the changed card is redrawn in place.
			adapter.notifyItemChanged(index);
		}
	}
	@Override
	public void refreshReleaseUI(final FailureCardEntity entity) {
		if(adapter!=null){
			List<BaseCardEntity> list = null;
			// Events arriving before the first list is shown are ignored, because there is no
			// adapter yet.
			switch(entity.getState()){
			case ReleaseJob.STATE_WAITING:
				list = adapter.getList();
				if(list!=null){
					FeedCardEntity feed = new FeedCardEntity(entity);
					int index = -1;
					// 插入到第一条Feed的位置
					for(int i=0;i<list.size();i++){
						if(list.get(i) instanceof FeedCardEntity){
							index = i;
							break;
						}
					}
					LogUtil.d(TAG, "插入、待发布"+index);
					adapter.addItem(feed, index);
					mLayoutManager.scrollToPosition(0);
					}
				break;
			case ReleaseJob.STATE_FINISHED:
				list = adapter.getList();
				if(list!=null){
					LogUtil.d(TAG, "进入了发布完成");
					for(int i=0;i<list.size();i++){
						if(list.get(i) instanceof FeedCardEntity){
							FeedCardEntity feedCardEntity = (FeedCardEntity) list.get(i);
							// A sending card is linked to its job through localId, which holds the
							// job entity's id as a string.
							if(String.valueOf(entity.getId()).equals(feedCardEntity.getLocalId())){
								LogUtil.d(TAG, "完成找到了"+i+",String.valueOf(entity.getId())="+String.valueOf(entity.getId())+",feedCardEntity.getLocalId()="+feedCardEntity.getLocalId());
								// Clearing localId and storing the server id turns the sending
								// card into a normal feed card that refreshUI can match by id.
								feedCardEntity.setLocalId("");
								feedCardEntity.setId(entity.getNetId());
								try {
									JSONArray ja = new JSONArray(entity.getImgNetJson());
									feedCardEntity.updateImg(ja);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								adapter.notifyItemChanged(i);
								//提示分享友盟
								ShareEntity shareEntity = new ShareEntity();
								shareEntity.setType(4);
								shareEntity.setId(entity.getNetId());
								// The share preview uses the small path of the card's first image
								// and the card description.
								shareEntity.setImg(feedCardEntity.getImgList().get(0).getSmallPath());
								shareEntity.setDesc(feedCardEntity.getDesc());
								LogUtil.d(TAG, "shareType="+entity.getShareType());
								// Share type 1 opens the direct share, 2 posts to WeChat Moments,
								// and 3 does both; any other value shares nothing.
								if(entity.getShareType()==1){
									SnsUtil.getInstance(getContext()).directShare(getActivity(), shareEntity);
								}else if(entity.getShareType()==2){
									SnsUtil.getInstance(getContext()).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, shareEntity);
								}else if(entity.getShareType()==3){
									SnsUtil.getInstance(getContext()).directShare(getActivity(), shareEntity);
									SnsUtil.getInstance(getContext()).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, shareEntity);
								}
								break;
							}
						}
					}
				}
				break;
			case ReleaseJob.STATE_FAILED:
				list = adapter.getList();
				if(list!=null){
					LogUtil.d(TAG, "进入了发布失败");
					for(int i=0;i<list.size();i++){
						if(list.get(i) instanceof FeedCardEntity){
							FeedCardEntity feedCardEntity = (FeedCardEntity) list.get(i);
							if(String.valueOf(entity.getId()).equals(feedCardEntity.getLocalId())){
								LogUtil.d(TAG, "Feed找到了，进行删除"+i);
								feedCardEntity.setLocalId("");
								// The sending card is swapped for the failure entity, placed at
								// index 2 or at the end of a shorter list, where the retry and
								// remove clicks handled in update() apply.
								adapter.removeItem(i);
								adapter.addItem(entity, Math.min(2, list.size()));
								break;
							}
						}
					}
				}
				break;
			}
		}
		
	}



	@Override
	public void updateUserInfo(boolean isLogin) {

	}

}
