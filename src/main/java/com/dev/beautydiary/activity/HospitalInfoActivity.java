/*
 * Shows one hospital's page as a paged card list with pull-to-refresh, load-more and share
 * buttons. onCreate finds the views, reads the hospital id from the intent, then initData starts
 * the first request. reqData builds a URL from hospitalId, the page and the shared cursor. On
 * success, update either replaces the adapter (page 1) or appends to it. curPage and cursor
 * advance only after a non-empty successful response, and refreshUI patches diary cards in place
 * after like, unlike, comment or delete events.
 */
package com.dev.beautydiary.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.R;
import com.dev.beautydiary.SnsUtil;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.HospitalInfoCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.ShareEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.HospitalInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.view.SharePopWindow;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院主页
 */
public class HospitalInfoActivity extends BaseActivity implements View.OnClickListener{
	private Context context = null;
	private static final String TAG = "HospitalInfoActivity";	
	
	private LinearLayout rootLayout;
	private ImageView backIv;
	private ImageView shareWeiboIv;
	private ImageView shareFriendIv;
	private ImageView shareZoneIv;
	private ImageView shareMoreIv;
	private RecyclerView recyclerView;
	private MaterialRefreshLayout refreshLayout;
	private AnimationDrawable headDrawable;//头部刷新
	private ImageView iv;
	private View headView;	
	private CardListAdapter adapter;
	public AlertDialog dialog;
	private SharePopWindow sharePopWindow;// 弹出的分享内容Popwindow
	/**
	 * Empty until initIntent fills it from the data URI's hospital_id parameter or the type_id
	 * extra; it goes into every request URL and, after the first page, into the share entity.
	 */
	private String hospitalId = "";
	/**
	 * Page of the latest non-empty successful response; load-more asks for curPage+1.
	 */
	private int curPage = 1;//当前页
	/**
	 * Paging token sent with each request; reset to "-1" for page 1 and replaced by the response's
	 * max id after each non-empty page.
	 */
	private String cursor = "-1";//请求cursor
	/**
	 * Passed to the share pop-up; nothing here changes it.
	 */
	private boolean isOwner = false;
	/**
	 * Filled in by update when page 1 arrives; the share buttons read it, so a share before that
	 * uses the entity as constructed.
	 */
	private ShareEntity shareEntity = new ShareEntity();
	/**
	 * Dim layer behind the share pop-up; shareCoverControl fades its alpha between 0 and 0.4, and
	 * a click on it closes the pop-up.
	 */
	private View shareCoverView;
	
	private LinearLayout emptyLayout;
	private ImageView emptyIv;
	private TextView emptyTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_info);
		context = this;
		// initView must run first because initData and initListener use the views it finds, and
		// initIntent must run before initData so the first request carries hospitalId.
		initView();		
		initIntent();
		initData();
		initListener();
	}
	
	@Override
	protected void handleTitleBarEvent(int eventId) {
		// Every title-bar event closes the page.
		finish();
	}
		
	private void initView(){
		rootLayout = (LinearLayout)findViewById(R.id.ll_root);
		backIv = (ImageView)findViewById(R.id.iv_back);
		shareWeiboIv = (ImageView)findViewById(R.id.iv_weibo);
		shareFriendIv = (ImageView)findViewById(R.id.iv_friend);
		shareZoneIv = (ImageView)findViewById(R.id.iv_zone);
		shareMoreIv = (ImageView)findViewById(R.id.iv_more);
		recyclerView = (RecyclerView)findViewById(R.id.card_list);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		
		
		//刷新控件
		headView = LayoutInflater.from(this).inflate(R.layout.view_refresh_head, null);
		iv = (ImageView) headView.findViewById(R.id.iv_butterfly); 
		// The header image's drawable is cast to AnimationDrawable; it starts on pull-to-refresh
		// and stops when the refresh finishes.
		headDrawable = (AnimationDrawable) iv.getDrawable();
		refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		refreshLayout.setHeaderView(headView);		
		refreshLayout.setLoadMore(true);
		
		
		//分享浮动窗背后的半透明蒙层
		shareCoverView = findViewById(R.id.view_cover);
		emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
		emptyIv = (ImageView)findViewById(R.id.iv_empty);
		emptyTv = (TextView)findViewById(R.id.tv_empty);				
	}
	
	private void initIntent() {
		// A data URI wins over the type_id extra; if neither is present hospitalId stays empty.
		if (getIntent().getData() != null) {
			hospitalId = getIntent().getData().getQueryParameter(
					"hospital_id");
		} else if (getIntent().hasExtra("type_id")) {
			hospitalId = getIntent().getStringExtra("type_id");
		}
	}
	
	private void initData(){
		registerReceiver();		
		refreshLayout.setLoadMore(true);
		// Shows the refresh state for the first request started below, whose callbacks end it with
		// finishRefresh.
		refreshLayout.setRefresh(true);
		
        sharePopWindow = new SharePopWindow(this, isOwner, new SharePopWindow.OnItemClickListener() {		
			@Override
			public void onItemClick(int type) {
				// Type 0 shares to one target and type 1 to another; any other type does nothing.
				if(type==0){//分享到微信
					SnsUtil.getInstance(context).performShare(SHARE_MEDIA.WEIXIN, shareEntity);
				} else if(type==1){//分享到QQ
					SnsUtil.getInstance(context).performShare(SHARE_MEDIA.QQ, shareEntity);
				}
			}
		});	
		
		reqData(1);
	}
	
	private void initListener(){
		shareCoverView.setOnClickListener(this);
		backIv.setOnClickListener(this);
		shareWeiboIv.setOnClickListener(this);
		shareFriendIv.setOnClickListener(this);
		shareZoneIv.setOnClickListener(this);
		shareMoreIv.setOnClickListener(this);
		
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Offline only shows a toast; the delayed refresh below still runs and a failure
				// is handled in onError.
				if (!HttpUtil.isConnected(HospitalInfoActivity.this)){
					DialogUtils
							.showToast(HospitalInfoActivity.this,
									"\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
				}					
				
				if(headDrawable!=null){
					headDrawable.start();
				}

			      // The thread only schedules message 1 on the handler, which was created on the
			      // main thread, so after 500 ms reqData(1) runs on the UI thread.
			      new Thread() {
		            @Override
		            public void run() {
		                super.run();
		                handler.sendEmptyMessageDelayed(1, 500); //下拉刷新延迟500毫秒执行
		            }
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
				// When offline no request is sent, so curPage and cursor stay as they are and the
				// load-more ends at once.
				if (!HttpUtil.isConnected(HospitalInfoActivity.this)){
					DialogUtils
							.showToast(HospitalInfoActivity.this,
									"\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
					materialRefreshLayout.finishRefreshLoadMore();
				}else{
					reqData(curPage+1);
				}
			}
		});		
		
	}

	@Override
	public void onClick(View v) {
		if(v==backIv){
			finish();
		}else if(v==shareWeiboIv){
			SnsUtil.getInstance(context).directShare(context, shareEntity);
		}else if(v==shareFriendIv){
			SnsUtil.getInstance(context).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, shareEntity);
		}else if(v==shareZoneIv){
			SnsUtil.getInstance(context).performShare(SHARE_MEDIA.QZONE, shareEntity);
		}else if(v==shareMoreIv){
			// A click closes the pop-up when it is showing; otherwise showSharePop is called,
			// which does nothing if the pop-up is null.
			if(sharePopWindow==null){
				showSharePop();
			}else if(sharePopWindow.isShowing()){
				dismissSharePop();
			}else{
				showSharePop();
			}
		} else if(v == shareCoverView){
			dismissSharePop();
		}
	}

	/**
	 * 根据id和type更新UI
	 * @param id
	 * @param type
	 */
	@Override
	public void refreshUI(String id, String type) {
		// Before a first page has loaded there are no cards to change.
		if(adapter==null){
			return;
		}
		// Linear scan for the diary card (card type 2) with a matching id; entity keeps the last
		// diary card seen, which is the match only when index is set.
		List<BaseCardEntity> list = adapter.getList();
		int index = -1;
		FeedCardEntity entity = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCardType()==2) {// 日记卡片
				entity = (FeedCardEntity) list.get(i);
				if (id.equals(entity.getId())) {
					index = i;
					break;
				}
			}
		}

		if (index >= 0) {
			// Types arrive as strings and are compared with the FeedCardEntity int constants
			// turned into decimal text.
			if (type.equals(FeedCardEntity.TYPE_DEL + "")) {
				// 删除日记
				adapter.removeItem(index);
			} else {
				if (type.equals(FeedCardEntity.TYPE_LIKE + "")) {
					// 添加喜欢者
					entity.setLikeNum(entity.getLikeNum() + 1);
					entity.setLike(true);
					List<UserEntity> likers = entity.getLikers();
					if (likers == null) {
						// 喜欢者为空
						likers = new ArrayList<UserEntity>();
						UserEntity ue = SharedPrefUtil.getInstance().getSession();
						likers.add(ue);
					} else if (likers != null && likers.size() < 6) {					
						//未满6个，追加到末尾
						UserEntity ue = SharedPrefUtil.getInstance().getSession();
						likers.add(likers.size(), ue);
					} 
				} else if (type.equals(FeedCardEntity.TYPE_UNLIKE + "")) {
					// 删除喜欢者
					if (entity.getLikeNum() > 0) {
						entity.setLikeNum(entity.getLikeNum() - 1);
					}
					entity.setLike(false);
					List<UserEntity> likers = entity.getLikers();
					if(likers!=null&&likers.size()>0){
						for(int i=0;i<likers.size();i++){
							UserEntity ue = likers.get(i);
							if(ue.getUid().equals(SharedPrefUtil.getInstance().getUid())){
								likers.remove(i);
								break;
							}
						}
					}					
					
				}else if(type.equals(FeedCardEntity.TYPE_COMMENT + "")){
					//更新评论数
					entity.setCommentNum(entity.getCommentNum()+1);
				}
				// One notify per non-delete type redraws just this card; an id that matches no
				// diary card changes nothing.
				adapter.notifyItemChanged(index);

			}
		}

	}
	
    /**
     * Any message dispatched here, whatever its what value, reloads page 1; the only sender is the
     * pull-to-refresh thread.
     */
    private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			reqData(1);
		}    	
    };	
		
    private void showSharePop(){
		if(sharePopWindow!=null){
			// Dismissing a visible pop-up fires any dismiss listener set by an earlier show,
			// fading the cover out before the new fade-in starts.
			if(sharePopWindow.isShowing()) sharePopWindow.dismiss();
			shareCoverControl(true);
			// Set on each show so every way of closing the pop-up, including dismissSharePop and a
			// tap on the cover, fades the cover out.
			sharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					shareCoverControl(false);
				}
			});			
			sharePopWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		
		}    	
    }
       
    private void dismissSharePop(){
    	if(sharePopWindow!=null){
    		if(sharePopWindow.isShowing()) sharePopWindow.dismiss();
    	}
    }
                      			
	private void reqData(final int page){
		// Page 1 restarts paging from cursor "-1"; later pages reuse the cursor saved by the last
		// successful response.
		if(page==1){//刷新
			cursor = "-1";
		}		
		final String url = getUrl(page);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, "error e=" + e.getMessage());
				refreshLayout.finishRefresh();
				// After any error load-more is switched off, so only a pull-to-refresh reloads the
				// list; only a failed first page switches to the error layout.
				refreshLayout.setLoadMore(false);
				refreshLayout.finishRefreshLoadMore();	
				
				//失败页面
				if(page==1){//刷新失败
					updateError(1);
				}				
			}

			@Override
			public void onResponse(String response) {
				refreshLayout.finishRefreshLoadMore();
				refreshLayout.finishRefresh();
				LogUtil.d(TAG, "response=" + response);
				HospitalInfoParser parser= new HospitalInfoParser();
				JsonDataList<BaseCardEntity> result = (JsonDataList<BaseCardEntity>) parser.parse(response);
				// A non-success error code ends the refresh indicators but leaves the list, cursor
				// and page unchanged.
				if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
					ArrayList<BaseCardEntity> list = result.getList();
					if (list != null && list.size() > 0) {
						cursor = result.getMaxId();
						curPage = page;
						// Requests ask for count=10, so a shorter page is taken as the last: 7
						// cards turn load-more off, 10 keep it on.
						if (list.size() < 10) {// 少于10个数据，说明服务端没有更多数据
							refreshLayout.setLoadMore(false);
						} else {
							refreshLayout.setLoadMore(true);
						}
						update(list);
					} else {
						//没有数据了
						if(page==1){
							updateError(2);
						}																		
						refreshLayout.setLoadMore(false);						
					}
				}
			}
		});		
	}
	
	public void update(List<BaseCardEntity> list){
		// curPage was set to the response's page just before this call, so page 1 builds a fresh
		// adapter and later pages append.
		if(curPage==1){
			adapter = new CardListAdapter(context, list);				
			recyclerView.setAdapter(adapter);
			// A load that failed before this one left the empty layout up and the share buttons hidden.
			emptyLayout.setVisibility(View.GONE);
			shareWeiboIv.setVisibility(View.VISIBLE);
			shareFriendIv.setVisibility(View.VISIBLE);
			shareZoneIv.setVisibility(View.VISIBLE);
			shareMoreIv.setVisibility(View.VISIBLE);
			//更新分享内容
			shareEntity.setType(2);
			shareEntity.setId(hospitalId);
			// The first card of page 1 supplies the share image and description only when it is
			// the hospital header card; otherwise they keep earlier values.
			if(list.get(0) instanceof HospitalInfoCardEntity ){
				HospitalInfoCardEntity entity = (HospitalInfoCardEntity)list.get(0) ;
				shareEntity.setImg(entity.getIconUrl());
				shareEntity.setDesc(entity.getName());
			}
					
					
		}else{
			adapter.addList(list);
		}		
	}
	
    private String getUrl(int page){
   	 	String url = HttpUtil.addBaseGetParams("https://www.api-host.example/beauty/v1.2/interface/hospital/show?");		    	 
   	 	// Query appended after the base parameters, e.g. page 2 with cursor 57 adds
   	 	// "&page=2&hospital_id=<id>&count=10&cursor=57".
   	 	url+="&page="+page+"&hospital_id="+hospitalId+"&count=10"+"&cursor="+cursor;
   	 	return url;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        if(SnsUtil.getInstance(context).getController()!=null){
        	UMSsoHandler ssoHandler = SnsUtil.getInstance(context).getController().getConfig().getSsoHandler(requestCode) ;
        	if(ssoHandler != null){
        		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }        	
        }

    }
    
	/**
	 * 登陆成功后的实现
	 */
	@Override
	public void loginSucc() {
		// A login reloads the list from page 1 with a reset cursor.
		reqData(1);
	}
	
    private void shareCoverControl(final boolean show){
    	// Animates 0 to 0.4 over 500 ms; showing uses the value as alpha, hiding uses 0.4 minus
    	// it, so the cover fades from 0.4 to 0.
    	ValueAnimator animator = ValueAnimator.ofFloat(0.0f,0.4f);
    	animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float)animation.getAnimatedValue();
				if(show){
					shareCoverView.setAlpha(value);
				}else{
					shareCoverView.setAlpha(0.4f-value);
				}
				LogUtil.d(TAG, "alpha="+value);
			}
		});	
    	animator.setDuration(500);
    	animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				if(show){
					// Alpha is zeroed before the view becomes visible so it does not appear at its
					// previous opacity.
					shareCoverView.setAlpha(0f);
					shareCoverView.setVisibility(View.VISIBLE);
				}
				LogUtil.d(TAG, "onAnimationStart show="+show);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(!show){
					// The cover is hidden only after the fade-out ends, so until then it stays
					// visible and clickable.
					shareCoverView.setVisibility(View.GONE);
				}			
				LogUtil.d(TAG, "onAnimationEnd show="+show);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
    	
    	animator.start();	
    }
    
    /**
     * 更新界面为错误背景
     * @param type 1 为请求错误，2，为资源不存在
     */
    private void updateError(int type){
    	shareWeiboIv.setVisibility(View.INVISIBLE);
		shareFriendIv.setVisibility(View.INVISIBLE);
		shareZoneIv.setVisibility(View.INVISIBLE);
		shareMoreIv.setVisibility(View.INVISIBLE);
		
		// Both types hide the share buttons and show the empty layout; only type 2 sets the
		// deleted image and text, while type 1 keeps whatever the layout already shows.
		if(type==1){
			emptyLayout.setVisibility(View.VISIBLE);		
		}else if(type==2){
			emptyLayout.setVisibility(View.VISIBLE);		
			emptyIv.setImageResource(R.drawable.default_feed_deleted);
			emptyTv.setText(R.string.text_page_delete);
		}
    }
    
}
