/*
 * Shows a paged list of feed cards for one category, taken from an ImageEntity extra. The first
 * page loads at start; a pull-to-refresh reloads page 1 after 500 ms through a main-thread
 * Handler. Load-more requests curPage + 1. cursor and curPage, shared by the request builder and
 * the list update, record the server's maxId and the last page that came back. Page 1 builds a new
 * adapter; later pages append to it. refreshUI changes a loaded feed card in place for delete,
 * like, unlike and comment events, and does nothing for follow or unfollow.
 */
package com.dev.beautydiary.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.EmptyCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.image.control.MyPauseOnScrollListener;
import com.dev.beautydiary.parser.HomeFeedListParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Category列表
 */
public class CategoryListActivity extends BaseActivity{
	private static final String TAG = "CategoryListActivity"; 
	private Context context = null;
	
	// 关注0，粉丝1，获赞2
	public static final int TYPE_FOLLOWS = 0;
	public static final int TYPE_FANS = 1;
	public static final int TYPE_LIKES = 2;
	
	private RecyclerView recyclerView;
	private CardListAdapter adapter;
	private TitleBar titleBar;
	
	private MaterialRefreshLayout refreshLayout;
	private View headView;
	private ImageView iv;
	private AnimationDrawable headDrawable;
	
	/**
	 * Both are sent with every request. They stay at "" and 0 when no entity extra arrived.
	 */
	private String categoryId = "";
	private int level = 0;
	
	/**
	 * Server paging cursor. "-1" is sent for a first page; later pages send the maxId of the last
	 * non-empty reply.
	 */
	private String cursor = "-1";
	/**
	 * Page of the last reply that succeeded; update uses it to choose between replacing the list
	 * and appending.
	 */
	private int curPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_cardlist);
		
		initView();
		initIntent();
		initData();
		initListener();
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {
		finish();
	}

	private void initView(){
		recyclerView = (RecyclerView) findViewById(R.id.card_list);
		titleBar = (TitleBar) findViewById(R.id.tb_title);
	}
	
	private void initIntent(){
		/**
		 * 小标签
		 */
		String smallLabelName = "";
		
		if(getIntent().hasExtra("key_entity")){
			ImageEntity imgEntity = (ImageEntity)getIntent().getSerializableExtra("key_entity");
			smallLabelName = imgEntity.getImgName();
			categoryId = imgEntity.getCategoryId();
			level = imgEntity.getLevel();
		}else{
			// finish() only schedules closing. The rest of onCreate, including the first request,
			// still runs.
			finish();
		}

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addOnScrollListener(new MyPauseOnScrollListener(ImageLoader.getInstance(), true, true));
		titleBar.setMiddleText(smallLabelName);
		
		headView = LayoutInflater.from(context).inflate(R.layout.view_refresh_head, null);
		iv = (ImageView) headView.findViewById(R.id.iv_butterfly);
		// The refresh header's butterfly animation, started on pull and stopped in onfinish.
		headDrawable = (AnimationDrawable) iv.getDrawable();
		
		refreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
		refreshLayout.setHeaderView(headView);
		refreshLayout.setLoadMore(true);
        refreshLayout.setRefresh(true);
	}
	
	private void initData(){
        registerReceiver();
		reqData(1);
	}
	
	private void initListener(){
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// With no connection this only shows a toast; the refresh still goes ahead and
				// reports its failure through onError.
				if(!HttpUtil.isConnected(context)){
					DialogUtils.showToast(context, "网络连接失败");
				}
				if (headDrawable != null) {
                    headDrawable.start();
                }
				// The thread only posts a delayed message. Because the handler was created on the
				// main thread, reqData(1) runs on the UI thread 500 ms later.
				new Thread(){
	            	@Override
	                public void run() {
	            		super.run();
	            		handler.sendEmptyMessageDelayed(1, 500);
	            	}
	            }.start();
			}
			@Override
			public void onfinish() {
                if (headDrawable != null) {
                    headDrawable.stop();
                }
			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				if(!HttpUtil.isConnected(context)){
					DialogUtils.showToast(context, "网络连接失败");
					materialRefreshLayout.finishRefreshLoadMore();
				}else{
					// Asks for the page after the last one that succeeded, so a failed load-more
					// retries the same page.
					reqData(curPage + 1);
				}
			}
	    });
	}
	
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			reqData(1);
		}
	};
	
	private void reqData(final int page){
		if(page == 1){
			 // A fresh first page must not reuse the old cursor, and load-more is re-enabled in
			 // case an empty or failed reply had turned it off.
			 cursor = "-1"; 
			 refreshLayout.setLoadMore(true);
		}
		String url = getUrl(page);
		
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, "error e=" + e.getMessage());
				refreshLayout.finishRefresh();
            	// After an error, load-more stays off until the next page-1 request turns it on
            	// again.
            	refreshLayout.setLoadMore(false);
            	refreshLayout.finishRefreshLoadMore();
            	ViewStub vs = (ViewStub) findViewById(R.id.ll_empty);
            	// 已经inflate过时ViewStub不再存在
            	if(vs != null){
            		vs.inflate();
            	}
            	TextView tv = (TextView) findViewById(R.id.tv_empty_msg);
            	ImageView iv = (ImageView) findViewById(R.id.iv_empty_msg);
            	tv.setText(R.string.text_page_failed);
            	iv.setImageResource(R.drawable.default_no_net);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.d(TAG, "response=" + response);
				
				refreshLayout.finishRefresh();
            	refreshLayout.finishRefreshLoadMore();
				HomeFeedListParser parser = new HomeFeedListParser();
				JsonDataList<BaseCardEntity> result = (JsonDataList<BaseCardEntity>)parser.parse(response);
				if(result.getErrorCode() == UrlConst.SUCCESS_CODE){
					ArrayList<BaseCardEntity> list = result.getList();
					if(null != list && list.size() > 0){
						cursor = result.getMaxId();
						// curPage is set before update because update reads it. page 1 replaces
						// the adapter and any later page appends.
						curPage = page;
						update(list);
					}else{
						// An empty reply stops load-more and shows one EmptyCardEntity. On page 1
						// it replaces the list; on a later page it is appended below the loaded
						// cards.
						curPage = page;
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
	
	private String getUrl(int page){
 		StringBuilder sb = new StringBuilder();
 		sb.append(HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/category/status?"));
 		sb.append("&cursor=").append(cursor);
		// Page size is fixed at 10. For example, the first page sends
		// "&cursor=-1&count=10&page=1&category_id=<id>&level=<n>" after the base parameters.
		sb.append("&count=").append(10);//默认10条
		sb.append("&page=").append(page);
		sb.append("&category_id=").append(categoryId);
		sb.append("&level=").append(level);

 		return sb.toString();
	}
	
	public void update(List<BaseCardEntity> list){
		if(curPage == 1){
			// A new adapter on page 1 drops all earlier cards, so a refresh shows only fresh
			// results.
			adapter = new CardListAdapter(context, list);
			recyclerView.setAdapter(adapter);
		}else{
			adapter.addList(list);
		}
	}

    @Override
    public void loginSucc() {
        // reqData(1) also resets the cursor, so both steps lead to the same first-page request.
        cursor = "-1";
        reqData(1);
    }

    @Override
    public void refreshUI(String id, String type) {
        // The type arrives as a string and is compared with each FeedCardEntity constant turned to
        // text.
        if(type.equals(FeedCardEntity.TYPE_FOLLOW + "")){//关注时不刷新界面
            return;
        }else if(type.equals(FeedCardEntity.TYPE_UNFOLLOW + "")){//取关时不刷新界面
            return;
        }
        
        // Before a first page has loaded there are no cards to change.
        if(adapter == null){
            return;
        }
        int index = -1;
        FeedCardEntity entity = null;
        List<BaseCardEntity> list = adapter.getList();
        for(int i = 0;i < list.size();i++){
            // Only cards of type 2 are cast to FeedCardEntity. The first one whose id matches is
            // used.
            if(list.get(i).getCardType() == 2){
                entity = (FeedCardEntity)list.get(i);
                if(id.equals(entity.getId())){
                    index = i;
                    break;
                }
            }
        }
        if(index >= 0){
            if(type.equals(FeedCardEntity.TYPE_DEL + "")){
                // A deletion removes the card and returns before notifyItemChanged, which would
                // refer to a position that is gone.
                adapter.removeItem(index);
                return;
            }else if(type.equals(FeedCardEntity.TYPE_LIKE + "")){
                entity.setLikeNum(entity.getLikeNum() + 1);
                entity.setLike(true);
                List<UserEntity> likers = entity.getLikers();
                if(likers == null){
                    likers = new ArrayList<UserEntity>();
                    UserEntity ue = SharedPrefUtil.getInstance().getSession();
                    likers.add(ue);
                }else if(likers != null && likers.size() < 5){
                    UserEntity ue = SharedPrefUtil.getInstance().getSession();
                    boolean flag = true;
                    for(int i = 0;i < likers.size();i++){
                        if(TextUtil.isNotNull(likers.get(i).getUid()) && likers.get(i).getUid().equals(ue.getUid())){
                            flag = false;
                            break;
                        }
                    }
                    if(flag){
                        likers.add(likers.size(), ue);
                    }
                }
            }else if(type.equals(FeedCardEntity.TYPE_UNLIKE + "")){
                // The count never drops below 0. The first liker whose uid equals the stored
                // session uid is removed from the preview.
                if(entity.getLikeNum() > 0){
                    entity.setLikeNum(entity.getLikeNum() - 1);
                }
                entity.setLike(false);
                List<UserEntity> likers = entity.getLikers();
                if(likers != null && likers.size() > 0){
                    for(int i = 0;i < likers.size();i++){
                        UserEntity ue = likers.get(i);
                        if(ue.getUid().equals(SharedPrefUtil.getInstance().getUid())){
                            likers.remove(i);
                            break;
                        }
                    }
                }
            }else if(type.equals(FeedCardEntity.TYPE_COMMENT + "")){
                entity.setCommentNum(entity.getCommentNum() + 1);
            }
            // Redraws only the changed card, for like, unlike and comment.
            adapter.notifyItemChanged(index);
        }
    }

}
