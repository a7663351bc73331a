/*
 * Shows, for a user id taken from the intent, the users they follow, their followers, or liked
 * feed cards, with pull-to-refresh and load-more. onCreate builds the views, reads the intent to
 * set the layout manager and title, requests the first page and then attaches the refresh
 * listener. reqData builds the address with getUrl, fetches it asynchronously, parses the reply
 * with a parser chosen by type and hands the cards to update, which either replaces the adapter or
 * appends to it. The fields cursor, curPage, adapter and vs carry paging and empty-state data
 * between these calls. Pull-to-refresh reloads page 1 after a delayed handler message, while
 * load-more asks for curPage + 1.
 */
package com.dev.beautydiary.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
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
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.parser.LikeFeedListParser;
import com.dev.beautydiary.parser.UserListParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.TitleBar;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity {
	private Context context = null;
	private final static String TAG = "UserListActivity";
	private RecyclerView recyclerView;
	private TitleBar titleBar;
	
	/**
	 * Selects the layout manager, title, request address, parser and empty-state text; it stays
	 * TYPE_FOLLOWS unless initIntent finds the "type_uid" extra.
	 */
	private int type = TYPE_FOLLOWS;
	public static final int TYPE_FOLLOWS = 0;		//关注列表
	public static final int TYPE_FANS = 1;			//粉丝列表
	public static final int TYPE_LIKES = 2;			//点赞列表
	
	
	private CardListAdapter adapter;
	private ImageView iv;
	private AnimationDrawable headDrawable;
	private View headView;
	private MaterialRefreshLayout refreshLayout;
	private ViewStub vs;
	
	/**
	 * Empty unless the intent carries "type_uid"; it goes into the follow and fans request
	 * addresses and, through Util.isOwner, decides which empty text is shown.
	 */
	private String uid = "";
	/**
	 * Reset to "-1" whenever page 1 is requested, then set to the response's max id; only the fans
	 * address sends it.
	 */
	private String cursor = "-1";
	/**
	 * Page of the last response that held items, so a failed or empty page is not counted and the
	 * next load-more asks for it again.
	 */
	private int curPage = 1;
	/**
	 * Item count after each non-likes update; it is only logged.
	 */
	private int count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.activity_cardlist);
		
		// initView must run first, since initIntent writes to recyclerView and titleBar;
		// initIntent must precede initData because getUrl reads type and uid; initListener needs
		// refreshLayout, which initIntent assigns.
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
        recyclerView = (RecyclerView)findViewById(R.id.card_list);
        titleBar = (TitleBar)findViewById(R.id.tb_title);
	}
	
	private void initIntent(){
		// uid and type are read together and only when "type_uid" is present, so a "key_type"
		// extra on its own is ignored.
		if(getIntent().hasExtra("type_uid")){
			uid = getIntent().getStringExtra("type_uid");
			type = getIntent().getIntExtra("key_type", TYPE_FOLLOWS);
		}
		if(type == TYPE_FOLLOWS){
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(mLayoutManager);
			titleBar.setMiddleText(this.getString(R.string.text_titlebar_mid_follow));
		}else if(type == TYPE_FANS){
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(mLayoutManager);
			titleBar.setMiddleText(this.getString(R.string.text_titlebar_mid_fans));
		}else if(type == TYPE_LIKES){
			titleBar.setMiddleText(this.getString(R.string.text_titlebar_mid_like));
			// Likes use a two-column grid; follows and fans use a single vertical column.
			GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
			recyclerView.setLayoutManager(mLayoutManager);
		}
		
		headView = LayoutInflater.from(context).inflate(R.layout.view_refresh_head, null);
		iv = (ImageView)headView.findViewById(R.id.iv_butterfly);
		// The header image must hold an AnimationDrawable for this cast; onRefresh starts the
		// animation and onfinish stops it.
		headDrawable = (AnimationDrawable)iv.getDrawable();
		
		refreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
		refreshLayout.setHeaderView(headView);
		refreshLayout.setLoadMore(true);
		refreshLayout.setRefresh(true);
	}
	
	private void initData(){
		registerReceiver();
		// Requesting page 1 makes reqData reset cursor and curPage before the first request.
		reqData(1);
	}
	
	private void initListener(){
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(
                    final MaterialRefreshLayout materialRefreshLayout) {
                // The toast only warns; the refresh still goes on to reload page 1 below.
                if (!HttpUtil.isConnected(UserListActivity.this)) { // 检查网络连接
                    DialogUtils
                            .showToast(UserListActivity.this, "网络连接失败");
                }
                
                if(headDrawable != null){
                	headDrawable.start();
                }
                
                // The thread only posts message 1 with a 500 ms delay; the handler was created on
                // the main thread along with the activity, so reqData(1) runs there.
                new Thread() {
                    public void run() {
                        super.run();
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                }.start();
            }
            
            @Override
            public void onfinish() {
            	if(headDrawable != null){
                	headDrawable.stop();
                }
            }
            
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                if (!HttpUtil.isConnected(UserListActivity.this)) { // 检查网络连接
                    DialogUtils
                            .showToast(UserListActivity.this, "网络连接失败");
                    // Closing the load-more indicator here keeps it from staying open when no
                    // request is made; curPage is left unchanged.
                    materialRefreshLayout.finishRefreshLoadMore();
                } else {
                	reqData(curPage+1);
                }
            }
        });
	}
	
	
	/**
	 * Any message, whatever its what value, reloads page 1.
	 */
	private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            reqData(1);
        }
    };
	
	
    private void reqData(final int page){
		LogUtil.e(TAG, "网络请求");
		// Resetting here makes the fans address send cursor -1, and curPage 1 makes update replace
		// the adapter instead of appending.
		if(page == 1){
			cursor = "-1";
			curPage = 1;
		}
		String url = getUrl(page);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, "error e=" + e.getMessage());
				refreshLayout.finishRefresh();
				// Load-more stays off after an error until a later response with at least 10 items
				// turns it back on.
				refreshLayout.setLoadMore(false);
				refreshLayout.finishRefreshLoadMore();
				
				// The stub is inflated once and kept in vs; later setVisibility calls on an
				// inflated ViewStub act on the view it inflated.
				if(vs == null){
					vs = (ViewStub)findViewById(R.id.ll_empty);
					vs.inflate();
				}
				vs.setVisibility(View.VISIBLE);
				TextView tv = (TextView)findViewById(R.id.tv_empty_msg);
				ImageView iv = (ImageView)findViewById(R.id.iv_empty_msg);
				
				tv.setText(R.string.text_page_failed);
				iv.setImageResource(R.drawable.default_no_net);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.d(TAG, "response=" + response);
				refreshLayout.finishRefresh();
				refreshLayout.finishRefreshLoadMore();
				
				// The parser is chosen by type: likes use LikeFeedListParser, the other two use
				// UserListParser given the type; the result is cast without a check.
				JsonDataList<BaseCardEntity> result = null;
				if(type == TYPE_LIKES){
					LikeFeedListParser parser = new LikeFeedListParser();
					result = (JsonDataList<BaseCardEntity>) parser.parse(response);
				}else{
					UserListParser parser = new UserListParser(type);
					result = (JsonDataList<BaseCardEntity>) parser.parse(response);
				}
				
				// On any other error code the refresh indicators are closed but the list and empty
				// state stay as they were.
				if(result.getErrorCode() == UrlConst.SUCCESS_CODE){
					ArrayList<BaseCardEntity> list = result.getList();
					if (list != null && list.size() > 0) {
						recyclerView.setVisibility(View.VISIBLE);
						// Pages are requested with count=10, so fewer items marks the last page: 7
						// items turn load-more off, 10 keep it on.
						if(list.size() < 10){
							refreshLayout.setLoadMore(false);
						}else{
							refreshLayout.setLoadMore(true);
						}
						cursor = result.getMaxId();
						curPage = page;
						update(list);
					} else {
						// Only an empty first page shows the empty state, with text chosen by type
						// and by whether uid is the owner; an empty later page keeps the shown
						// items and just stops load-more.
						if(page == 1){
							recyclerView.setVisibility(View.INVISIBLE);
							if(vs == null){
								vs = (ViewStub)findViewById(R.id.ll_empty);
								vs.inflate();
							}
							vs.setVisibility(View.VISIBLE);
							TextView tv = (TextView)findViewById(R.id.tv_empty_msg);
							if(type == TYPE_FOLLOWS){
								if(Util.isOwner(uid)){
									tv.setText(R.string.text_follow_page_empty_me);
								}else{
									tv.setText(R.string.text_follow_page_empty_it);
								}
							}else if(type == TYPE_FANS ){
								if(Util.isOwner(uid)){
									tv.setText(R.string.text_fans_page_empty_me);
								}else{
									tv.setText(R.string.text_fans_page_empty_it);
								}
							}else if(type == TYPE_LIKES){
								tv.setText(R.string.text_likes_page_empty);
							}
						}
						refreshLayout.setLoadMore(false);
					}
				}
			}
		});
    }
    
    /**
     * Each address starts from HttpUtil.addBaseGetParams and then appends "&" parameters; follows
     * and likes send the page, fans sends cursor with page fixed at 1, and likes send no uid. An
     * unknown type returns an empty string.
     */
    private String getUrl(int page){
    	String url = "";
    	switch(type){
    	case TYPE_FOLLOWS:
    		url = HttpUtil.addBaseGetParams("https://www.app.example/beauty/v1.2/interface/friendships/friends?");
    		url += "&uid=" + uid 
					+ "&count=10"
					+ "&page=" + page;
			break;
		case TYPE_FANS:
			url = HttpUtil.addBaseGetParams("https://www.app.example/beauty/v1.2/interface/friendships/followers?");
			url += "&cursor=" + cursor 
				+ "&uid=" + uid 
				+ "&count=10"
				+ "&page=1";
			break;
		case TYPE_LIKES:
			url = HttpUtil.addBaseGetParams("https://www.app.example/beauty/v1.2/interface/likes/object/list?");
			url += "&type=" + 0
				+ "&count=10"
				+ "&page=" + page;
			break;
    	}
    	return url;
    }
	
	/**
	 * Hides the empty state if it was ever inflated. With curPage 1 or no adapter yet, a new
	 * CardListAdapter replaces the old contents; otherwise addList appends and notifies only the
	 * inserted range.
	 */
	public void update(List<BaseCardEntity> list){
		if(vs != null){
			vs.setVisibility(View.INVISIBLE);
		}
		if(type == TYPE_LIKES){
			if (adapter != null && curPage != 1) {
				adapter.addList(list);
			} else {
				adapter = new CardListAdapter(context, list);
				recyclerView.setAdapter(adapter);
			}
		}else{
			if (adapter != null && curPage != 1) {
				adapter.addList(list);
				count = adapter.getItemCount();
				LogUtil.e(TAG, "count4 = " + count);
			} else {
				adapter = new CardListAdapter(context, list);
				recyclerView.setAdapter(adapter);
				count = adapter.getItemCount();
				LogUtil.e(TAG, "count3 = " + count);
			}
		}
		
	}

	@Override
	public void loginSucc() {
		cursor = "-1";
		reqData(1);
	}
	
	
}
