/*
 * Shows one diary post and its comments in a RecyclerView, with share, delete and comment actions.
 * initIntent finds the post id in the launching Intent, and reqData fetches data in pages. Page 1,
 * the post plus its first comments, comes from the status endpoint. Later pages come from the
 * comment-list endpoint, using the cursor returned by the previous page. Each reply goes through
 * update into CardListAdapter, which also refreshes uid and shareEntity from the post card. A
 * layout listener on the root view detects the soft keyboard and scrolls the post card clear of
 * the input bar. Deleting the post and posting a comment each send a feed-change broadcast limited
 * to the app's package.
 */
package com.dev.beautydiary.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.SnsUtil;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.CommentCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.ShareEntity;
import com.dev.beautydiary.parser.FeedInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DensityUtil;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.FeedInfoCardView;
import com.dev.beautydiary.view.ScreenUtils;
import com.dev.beautydiary.view.SharePopWindow;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说详情页
 */
public class FeedInfoActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    private static final String TAG = "FeedInfoActivity";
    private Context context = null;
    /**
     * Holds the entity passed in the Intent, so the post can be drawn before the first reply
     * arrives. Only initData reads it, and loginSucc sets it to null.
     */
    private List<BaseCardEntity> cardList = new ArrayList<>();
    /**
     * Post id sent as status_id in every request and broadcast. It stays the empty string when the
     * Intent matches none of the branches in initIntent.
     */
    private String feedId = "";
    /**
     * Author id of the post. It is set from the passed-in entity or the fetched post card, and
     * Util.isOwner checks it when the share popup is built.
     */
    private String uid = "";
    /**
     * Cursor for the comment-list request. reqData(1) resets it to "-1", and each non-empty reply
     * replaces it with getMaxId().
     */
    private String cursor = "-1";
    /**
     * Recomputed each time the share popup is built, then passed to SharePopWindow.
     */
    private boolean isOwner = false;
    // 列表与顶部返回按钮
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private CardListAdapter adapter;
    private ImageView backIv;
    // 分享
    private ImageView shareWeiboIv, shareFriendIv, shareZoneIv, shareMoreIv;
    private SharePopWindow sharePopWindow;
    private ShareEntity shareEntity = new ShareEntity();
    //输入框
    private LinearLayout rootLayout;
    private LinearLayout inputLayout, coverLayout;
    private EditText inputEdit;
    private TextView inputBtn;
    private boolean showInput = false;//进入详情输入框默认是显示还是不显示
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0; //软件盘弹起后所占高度阀值
    public AlertDialog dialog;
    //下拉刷新
    private View headView;
    private ImageView iv;
    private AnimationDrawable headDrawable;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Pixel height of the first list child, the post card. It is measured after a page-1 update
     * and feeds the keyboard scroll offset in onLayoutChange.
     */
    private int headHeight = 0;
    private View headFirstView = null, shareCoverView;
    /**
     * Last page whose reply held cards, so load-more asks for curPage + 1. reqData(1) sets it back
     * to 1 before its request goes out, which makes update replace the adapter.
     */
    private int curPage = 1;
    // 空页面
    private LinearLayout emptyLayout;
    private ImageView emptyIv;
    private TextView emptyTv;

    /**
     * Any message reloads page 1, whatever its code. The handler is created with the activity, so
     * reqData runs on the thread that built it, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            reqData(1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feed_info);
        context = this;
        screenHeight = DensityUtil.getDisplayHeight(getApplicationContext());
        // One third of the display height is the threshold for treating a layout change as the
        // soft keyboard. For example, a 1920 px display gives 640, so the root's bottom must move
        // by more than 640 px.
        keyHeight = screenHeight / 3;
        initView();
        // initIntent runs before initData, so cardList, feedId and showInput are set before the
        // first update and the first request.
        initIntent();
        initData();
        initListener();
        setOnGestureBackEnable(true);
    }

    @Override
    protected void handleTitleBarEvent(int eventId) {
        // Every title-bar event closes the page, whatever its eventId.
        finish();
    }

    private void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        backIv = (ImageView) findViewById(R.id.iv_back);
        shareWeiboIv = (ImageView) findViewById(R.id.iv_weibo);
        shareFriendIv = (ImageView) findViewById(R.id.iv_friend);
        shareZoneIv = (ImageView) findViewById(R.id.iv_zone);
        shareMoreIv = (ImageView) findViewById(R.id.iv_more);
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
        inputEdit = (EditText) findViewById(R.id.edit_input);
        inputBtn = (TextView) findViewById(R.id.btn_input);
        recyclerView = (RecyclerView) findViewById(R.id.card_list);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        headView = LayoutInflater.from(context).inflate(R.layout.view_refresh_head, null);
        iv = (ImageView) headView.findViewById(R.id.iv_butterfly);
        // The cast expects the head layout's image to hold an AnimationDrawable. The refresh
        // listener starts it in onRefresh and stops it in onfinish.
        headDrawable = (AnimationDrawable) iv.getDrawable();
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        coverLayout = (LinearLayout) findViewById(R.id.ll_cover);
        shareCoverView = findViewById(R.id.view_cover);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyIv = (ImageView) findViewById(R.id.iv_empty);
        emptyTv = (TextView) findViewById(R.id.tv_empty);
    }

    private void initIntent() {
        // Sources are checked in order: a data Uri's status_id query parameter, then a serialized
        // FeedCardEntity under key_entity, then a plain type_id string. Only the key_entity path
        // seeds cardList, uid and shareEntity before any request.
        if (getIntent().getData() != null) {
            feedId = getIntent().getData().getQueryParameter("status_id");
        } else if (getIntent().hasExtra("key_entity")) {
            FeedCardEntity feedEntity = (FeedCardEntity) getIntent().getSerializableExtra("key_entity");
            // Card type 2 marks the post card. update builds the adapter only when the first card
            // has this type.
            feedEntity.setCardType(2);
            cardList.add(feedEntity);
            feedId = feedEntity.getId();
            uid = feedEntity.getAuthor().getUid();
            shareEntity.setId(feedId);
            shareEntity.setType(0);
            // The first image's small path becomes the share thumbnail.
            shareEntity.setImg(feedEntity.getImgList().get(0).getSmallPath());
            shareEntity.setDesc(feedEntity.getDesc());
            if (getIntent().hasExtra("key_mode")) {
                // When key_mode is true, the keyboard opens on the input box the first time update
                // shows the post card.
                showInput = getIntent().getBooleanExtra("key_mode", false);
            }
        } else if (getIntent().hasExtra("type_id")) {
            feedId = getIntent().getStringExtra("type_id");
        }
    }

    private void initData() {
        registerReceiver();
        refreshLayout.setHeaderView(headView);
        refreshLayout.setLoadMore(true);
        // Puts the layout into its refreshing state for the first load. Both reqData callbacks end
        // it with finishRefresh.
        refreshLayout.setRefresh(true);
        if (cardList.size() > 0) {
            // curPage is still 1 here, so update builds an adapter from the passed-in post. The
            // page-1 reply then replaces that adapter.
            update(cardList);
        }
        reqData(1);
    }

    private void initListener() {
        rootLayout.addOnLayoutChangeListener(this);
        backIv.setOnClickListener(this);
        shareWeiboIv.setOnClickListener(this);
        shareFriendIv.setOnClickListener(this);
        shareZoneIv.setOnClickListener(this);
        shareMoreIv.setOnClickListener(this);
        inputBtn.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        shareCoverView.setOnClickListener(this);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // When offline, refresh still schedules a reload after the toast; load-more only
                // shows the toast and ends.
                if (!HttpUtil.isConnected(FeedInfoActivity.this)) {
                    DialogUtils.showToast(FeedInfoActivity.this, "网络连接失败");
                }
                if (headDrawable != null) {
                    headDrawable.start();
                }
                // The thread only queues the message. The handler calls reqData(1) 500 ms later,
                // on its own thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        handler.sendEmptyMessageDelayed(1, 500L);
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
                if (!HttpUtil.isConnected(FeedInfoActivity.this)) {
                    DialogUtils.showToast(FeedInfoActivity.this, "网络连接失败");
                    materialRefreshLayout.finishRefreshLoadMore();
                } else {
                    // curPage moves forward only when a reply holds cards, so this asks for the
                    // page after the last non-empty one.
                    reqData(curPage + 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backIv) {
            finish();
        } else if (v == coverLayout) {
            Util.hideSoftInput((Activity) context, inputEdit);
        } else if (v == shareCoverView) {
            dismissSharePop();
        } else if (v == shareWeiboIv || v == shareFriendIv || v == shareZoneIv || v == shareMoreIv || v == inputBtn || v == inputEdit) {
            if (Util.checkLogin(context)) {
                if (v == shareWeiboIv) {
                    SnsUtil.getInstance(context).directShare(context, shareEntity);
                } else if (v == shareFriendIv) {
                    SnsUtil.getInstance(context).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, shareEntity);
                } else if (v == shareZoneIv) {
                    SnsUtil.getInstance(context).performShare(SHARE_MEDIA.QZONE, shareEntity);
                } else if (v == shareMoreIv) {
                    // The popup is rebuilt on every show, so ownership is checked again each time.
                    // A tap while it is showing dismisses it.
                    if (sharePopWindow == null) {
                        showSharePop();
                    } else if (sharePopWindow.isShowing()) {
                        dismissSharePop();
                    } else {
                        showSharePop();
                    }
                } else if (v == inputBtn) {
                    // Text made only of whitespace is rejected here. reqComment then sends the
                    // text as typed, without trimming.
                    if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        DialogUtils.showToast(context, "请输入有效内容");
                    } else {
                        reqComment();
                    }
                }
            }
        }
    }

    private void showSharePop() {
        isOwner = Util.isOwner(uid);
        sharePopWindow = new SharePopWindow(this, isOwner, new SharePopWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int type) {
                // Types 0 and 1 share to the WEIXIN and QQ targets and close the popup. Type 2
                // opens the delete confirmation and leaves the popup open.
                if (type == 0) {
                    SnsUtil.getInstance(context).performShare(SHARE_MEDIA.WEIXIN, shareEntity);
                    dismissSharePop();
                } else if (type == 1) {
                    SnsUtil.getInstance(context).performShare(SHARE_MEDIA.QQ, shareEntity);
                    dismissSharePop();
                } else if (type == 2) {
                    showDeleteDialog();
                }
            }
        });
        if (sharePopWindow != null) {
            // The dim cover fades in before the popup appears. The dismiss listener fades it out,
            // however the popup closes.
            shareCoverControl(true);
            sharePopWindow.showAtLocation(inputLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            sharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    shareCoverControl(false);
                }
            });
        }
    }

    private void dismissSharePop() {
        if (sharePopWindow != null && sharePopWindow.isShowing()) {
            sharePopWindow.dismiss();
        }
    }

    private void shareCoverControl(final boolean show) {
        // Over 500 ms the value runs from 0 to 0.4. Showing uses the value as alpha, and hiding
        // uses 0.4 minus the value, so at a value of 0.1 the alpha is 0.1 when showing and 0.3
        // when hiding.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.4f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (show) {
                    shareCoverView.setAlpha(value);
                } else {
                    shareCoverView.setAlpha(0.4f - value);
                }
                LogUtil.d(TAG, "alpha=" + value);
            }
        });
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    // The cover is set to alpha 0 before it becomes visible, so it does not flash
                    // at full opacity on the first frame.
                    shareCoverView.setAlpha(0f);
                    shareCoverView.setVisibility(View.VISIBLE);
                }
                LogUtil.d(TAG, "onAnimationStart show=" + show);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // The cover becomes GONE only after the fade-out ends, so it stops catching
                    // taps once it is invisible.
                    shareCoverView.setVisibility(View.GONE);
                }
                LogUtil.d(TAG, "onAnimationEnd show=" + show);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void showDeleteDialog() {
        String title = null;
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_two, null);
        // The OK and cancel buttons are wired in init, and onClicked does nothing. Their handlers
        // dismiss the activity's dialog field, which holds this dialog once showCustomDialog
        // returns.
        dialog = DialogUtils.showCustomDialog(context, title, 0, view, new DialogUtils.CustomListener() {
            @Override
            public void onClicked(DialogInterface dialog, View view, int which) {
            }

            @Override
            public void init(View view) {
                ((TextView) view.findViewById(R.id.tv_desc)).setText(R.string.dialog_tip_delete_feed);
                ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(TAG, "ok");
                        dialog.dismiss();
                        // The dialog closes before the delete request is sent. Nothing shows the
                        // request's progress.
                        delete();
                    }
                });
                ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(TAG, "cancel");
                        dialog.dismiss();
                    }
                });
            }
        }, new int[]{R.id.btn_ok, R.id.btn_cancel});
    }

    private void delete() {
        // Removes the post by status_id. The body of the reply is not inspected: any response
        // broadcasts TYPE_DEL and closes the page, while an error is only logged and the page
        // stays open.
        String url = HttpUtil.addBaseGetParams("https://api.example/beauty/v1.2/interface/statuses/destroy?");
        url = url + "&status_id=" + feedId;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
                Intent intent = new Intent();
                intent.setAction("action_broadcat_feed_change");
                intent.putExtra("type_id", feedId);
                intent.putExtra("key_type", FeedCardEntity.TYPE_DEL);
                // Limiting the broadcast to the app's package delivers it only to receivers inside
                // this app.
                intent.setPackage(ApplicationConfig.getInstance().getPackageName());
                context.sendBroadcast(intent);
                finish();
            }
        });
    }

    /**
     * Page 1 resets the paging state before getUrl runs, so it always asks the status endpoint
     * with cursor -1.
     */
    private void reqData(final int page) {
        if (page == 1) {
            curPage = 1;
            cursor = "-1";
        }
        String url = getUrl(page);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
                // Both indicators are ended on every outcome, because this request may come from
                // either pull-to-refresh or load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                refreshLayout.setLoadMore(false);
                if (page == 1) {
                    // A failed page 1 shows the empty layout in its current form. A failed later
                    // page only disables load-more, keeping the comments already shown.
                    updateError(1);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                FeedInfoParser parser = new FeedInfoParser();
                // The raw cast relies on FeedInfoParser returning a JsonDataList. A non-success
                // errorCode changes nothing beyond the indicators already ended.
                JsonDataList<BaseCardEntity> result = (JsonDataList) parser.parse(response);
                if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
                    ArrayList<BaseCardEntity> list = result.getList();
                    if (list != null && list.size() > 0) {
                        // cursor and curPage move only when the reply holds cards, so after an
                        // empty page they still point at the last page that had cards.
                        cursor = result.getMaxId();
                        curPage = page;
                        // getUrl asks for 10 items, so a shorter page is taken as the last one. A
                        // reply of 7 cards disables load-more, while one of 10 leaves it on.
                        if (list.size() < 10) {
                            refreshLayout.setLoadMore(false);
                        }
                        update(list);
                    } else {
                        if (page == 1) {
                            // An empty page 1 means the post has no data, so the deleted-post
                            // image and text are shown.
                            updateError(2);
                        }
                        refreshLayout.setLoadMore(false);
                    }
                }
            }
        });
    }

    public void update(List<BaseCardEntity> list) {
        // Callers pass a non-empty list. On page 1, or before any adapter exists, the list
        // replaces the adapter only when its first card is the post card. Otherwise nothing
        // changes. Later pages are appended with addList.
        if (adapter == null || curPage == 1) {
            if (list.get(0).getCardType() == 2) {
                adapter = new CardListAdapter(context, list);
                recyclerView.setAdapter(adapter);
                // A load that failed before this one left the empty layout up and the bars hidden.
                emptyLayout.setVisibility(View.GONE);
                shareWeiboIv.setVisibility(View.VISIBLE);
                shareFriendIv.setVisibility(View.VISIBLE);
                shareZoneIv.setVisibility(View.VISIBLE);
                shareMoreIv.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                // The post card from the reply refreshes uid and the share details. It also sets
                // the author's name, which the Intent path does not set.
                uid = ((FeedCardEntity) list.get(0)).getAuthor().getUid();
                shareEntity.setType(0);
                shareEntity.setId(feedId);
                shareEntity.setUserName(((FeedCardEntity) list.get(0)).getAuthor().getName());
                shareEntity.setImg(((FeedCardEntity) list.get(0)).getImgList().get(0).getSmallPath());
                shareEntity.setDesc(((FeedCardEntity) list.get(0)).getDesc());
                if (showInput) {
                    Util.showSoftInput((Activity) context, inputEdit);
                    inputEdit.requestFocus();
                    // showInput is cleared after its first use, so later page-1 reloads do not
                    // reopen the keyboard.
                    showInput = false;
                }
                // Posted so the read runs from the message queue rather than during setAdapter. By
                // then child 0 is expected to be the post card, whose height the keyboard offset
                // needs.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        headHeight = recyclerView.getChildAt(0).getHeight();
                        headFirstView = recyclerView.getChildAt(0);
                    }
                });
            }
        } else {
            adapter.addList(list);
        }
    }

    private String getUrl(final int page) {
        String url = "";
        // Page 1 asks the status endpoint with cursor -1. Later pages ask the comment list with
        // the saved cursor. Both request 10 items, the size reqData compares against.
        if (page == 1) {
            url = HttpUtil.addBaseGetParams("https://api.example/beauty/v1.2/interface/pages/status?");
            url = url + "&cursor=" + -1;
            url = url + "&status_id=" + feedId;
            url = url + "&count=" + 10;
        } else {
            url = HttpUtil.addBaseGetParams("https://api.example/beauty/v1.2/interface/comments/list?");
            url = url + "&cursor=" + cursor;
            url = url + "&status_id=" + feedId;
            url = url + "&count=" + 10;
        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the SSO handler registered for this request code, when
        // both the share controller and a handler exist.
        if (SnsUtil.getInstance(context).getController() != null) {
            UMSsoHandler ssoHandler = SnsUtil.getInstance(context).getController().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    private void reqComment() {
        // The comment is added at position 1, just under the post card, and the count is raised
        // before the server replies. An error undoes both.
        final String commentStr = inputEdit.getText().toString();
        if (TextUtils.isEmpty(commentStr)) {
            DialogUtils.showToast(context, "内容不能为空");
        } else if (adapter != null) {
            // Until the diary has loaded there is no list to show the comment in, so nothing is
            // sent and the text stays in the box.
            Util.hideSoftInput((Activity) context, inputEdit);
            final CommentCardEntity comment = new CommentCardEntity();
            comment.setCardType(3);
            comment.setTime(TextUtil.getCurDate());
            comment.setDesc(commentStr);
            comment.setAuthor(SharedPrefUtil.getInstance().getSession());
            adapter.addItem(comment, 1);
            inputEdit.setText("");
            // Count from before the local increase, kept so the error path can restore it.
            final int commentNum = ((FeedCardEntity) adapter.getList().get(0)).getCommentNum();
            // 如果第一个item不可见，那么就不刷新headview
            int visiblePosition = mLayoutManager.findFirstVisibleItemPosition();
            if (visiblePosition > 0) {
                ((FeedCardEntity) adapter.getList().get(0)).setCommentNum(((FeedCardEntity) adapter.getList().get(0)).getCommentNum() + 1);
            } else if (visiblePosition == 0) {
                ((FeedInfoCardView) recyclerView.getChildAt(0)).updateComment(((FeedCardEntity) adapter.getList().get(0)).getCommentNum() + 1);
            }
            String url = HttpUtil.addBaseGetParams("https://api.example/beauty/v1.2/interface/comments/update?");
            url = url + "&status_id=" + feedId;
            // Uri.encode escapes the text for the query string; for example, a space becomes %20.
            url = url + "&content=" + Uri.encode(commentStr);
            OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d(TAG, "error e=" + e.getMessage());
                    // The comment was not posted: it leaves the list, the count goes back and the
                    // text returns to the box.
                    if (adapter.getList().contains(comment)) {
                        adapter.removeItem(adapter.getList().indexOf(comment));
                        ((FeedCardEntity) adapter.getList().get(0)).setCommentNum(commentNum);
                        // Rebinds the post card so it shows the restored count.
                        adapter.notifyItemChanged(0);
                    }
                    inputEdit.setText(commentStr);
                    DialogUtils.showToast(context, "网络连接失败");
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.d(TAG, "response=" + response);
                    DialogUtils.showToast(context, "评论成功");
                    Intent intent = new Intent();
                    // Uses the same package-limited broadcast as delete, but with TYPE_COMMENT, so
                    // other screens can update this post's comment count.
                    intent.setAction("action_broadcat_feed_change");
                    intent.putExtra("type_id", feedId);
                    intent.putExtra("key_type", FeedCardEntity.TYPE_COMMENT);
                    intent.setPackage(ApplicationConfig.getInstance().getPackageName());
                    context.sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public void loginSucc() {
        // After a login the page reloads from page 1. cardList is not read again after initData.
        cardList = null;
        reqData(1);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        System.out.println(oldLeft + " " + oldTop + " " + oldRight + " " + oldBottom);
        System.out.println(left + " " + top + " " + right + " " + bottom);
        // Both bottoms must be nonzero, so the first layout pass, whose old bottom is 0, is not
        // taken for the keyboard. A shrink larger than keyHeight means the keyboard opened, and
        // growth by the same margin means it closed.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            // 键盘弹出
            LogUtil.d(TAG, "input chulaila ");
            int scrollY = 0;
            LogUtil.d(TAG, "scrollY=" + scrollY);
            // The offset is the post card's height minus the space left for the list, plus the
            // status bar. For example, with a 1200 px card, a 1920 px screen, a 144 px title bar,
            // a 120 px input bar, an 800 px keyboard and a 72 px status bar: 1200 - (1920 - 144 -
            // 120 - 800) + 72 = 416. The list then scrolls up by 416 px.
            int offset = headHeight - (screenHeight - getResources().getDimensionPixelSize(R.dimen.height_titlebar)
                    - inputLayout.getHeight() - (oldBottom - bottom)) + ScreenUtils.getStatusHeight(getApplicationContext());
            System.out.println(headHeight + " " + screenHeight + " " + inputLayout.getHeight() + " " + oldBottom + " " + bottom + " " + scrollY + " " + offset);
            // When the comment count is zero or less, the scroll is reduced by the common_215
            // dimension.
            // Before the diary has loaded there is no list and no count to read.
            if (adapter != null && ((FeedCardEntity) adapter.getList().get(0)).getCommentNum() <= 0) {
                offset = offset - getResources().getDimensionPixelSize(R.dimen.common_215);
            }
            // A negative offset to position 0 moves the post card's top above the list's top edge
            // by that many pixels.
            mLayoutManager.scrollToPositionWithOffset(0, -offset);
            // The cover over the list catches taps and hides the keyboard through onClick.
            coverLayout.setVisibility(View.VISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            // 键盘收起
            LogUtil.d(TAG, "input meiyoula ");
            coverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Type 1 shows the empty layout as it already is, while type 2 switches it to the deleted-feed
     * image and text. Both types hide the share buttons and the comment bar.
     */
    private void updateError(int type) {
        shareWeiboIv.setVisibility(View.INVISIBLE);
        shareFriendIv.setVisibility(View.INVISIBLE);
        shareZoneIv.setVisibility(View.INVISIBLE);
        shareMoreIv.setVisibility(View.INVISIBLE);
        // The comment bar becomes GONE and gives up its space, while the share icons become
        // INVISIBLE and keep their places. update makes all of them visible again after a
        // successful page-1 load.
        inputLayout.setVisibility(View.GONE);
        if (type == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyIv.setImageResource(R.drawable.default_feed_deleted);
            emptyTv.setText(R.string.text_page_delete);
        }
    }
}
