/*
 * Shows a user's profile as a paged card list. onCreate builds the views, takes the user id from
 * the intent's data URI or extras, and requests page 1. reqData fetches pages of ten cards and
 * parses them with UserInfoParser. update then either replaces the adapter (page 1) or appends to
 * it, and curPage records the last page that returned cards. Pull-to-refresh reloads page 1
 * through a delayed Handler message, while load-more asks for curPage + 1. The share buttons and a
 * bottom popup pass shareEntity, filled from the user card, to SnsUtil, and refreshUI patches
 * counts on cards already loaded for a given id and change type.
 */
package com.dev.beautydiary.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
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
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.ShareEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.UserInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.SharePopWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";

    private LinearLayout rootLayout;
    /**
     * Set to this in onCreate before any other setup, so inflaters, adapters and share calls all
     * use the activity.
     */
    private Context context = null;
    //分享
    private ImageView backIv;
    private ImageView shareWeiboIv;
    private ImageView shareFriendIv;
    private ImageView shareZoneIv;
    private ImageView shareMoreIv;

    private LinearLayout emptyLayout;
    private ImageView emptyIv;
    private TextView emptyTv;
    private RecyclerView recyclerView;
    private CardListAdapter adapter;
    private List<BaseCardEntity> cardList = new ArrayList<>();
    private View headView;
    private ImageView iv;
    private AnimationDrawable headDrawable;
    private MaterialRefreshLayout refreshLayout;

    private SharePopWindow sharePopWindow;
    private View shareCoverView;
    /**
     * Profile id, sent as uid in every page request, used as the share id, and also sent as
     * status_id and type_id by the delete path; stays "" if the intent carries none of the
     * expected inputs.
     */
    private String uid = "";
    /**
     * Last page that came back with cards; update reads it to choose between replacing and
     * appending, so reqData must set it before calling update.
     */
    private int curPage = 1;
    /**
     * From the key_from extra; a value of 1 adds is_doctor=1 to page requests.
     */
    private int from = 0;

    /**
     * Starts as the user passed in the key_entity extra and is replaced by the user card of each
     * successful first page.
     */
    private UserEntity entity;
    private ShareEntity shareEntity = new ShareEntity();
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData uses refreshLayout and the share buttons.
        // initIntent must precede initData because reqData(1) builds its URL from uid and from.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        context = this;
        initView();
        initIntent();
        initData();
        initListener();
    }

    @Override
    protected void handleTitleBarEvent(int direction) {
        finish();
    }

    private void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        backIv = (ImageView) findViewById(R.id.iv_back);
        shareWeiboIv = (ImageView) findViewById(R.id.iv_weibo);
        shareFriendIv = (ImageView) findViewById(R.id.iv_friend);
        shareZoneIv = (ImageView) findViewById(R.id.iv_zone);
        shareMoreIv = (ImageView) findViewById(R.id.iv_more);
        recyclerView = (RecyclerView) findViewById(R.id.card_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        // Inflated without a parent and handed to refreshLayout as its header; its image's
        // drawable must be an AnimationDrawable, started on refresh and stopped in onfinish.
        headView = LayoutInflater.from(context).inflate(R.layout.view_refresh_head, null);
        iv = (ImageView) headView.findViewById(R.id.iv_butterfly);
        headDrawable = (AnimationDrawable) iv.getDrawable();

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setHeaderView(headView);
        // Both gestures start enabled; reqData switches load-more off once a page returns fewer
        // than ten cards or fails.
        refreshLayout.setLoadMore(true);
        refreshLayout.setRefresh(true);
        shareCoverView = findViewById(R.id.view_cover);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyIv = (ImageView) findViewById(R.id.iv_empty);
        emptyTv = (TextView) findViewById(R.id.tv_empty);
    }

    private void initIntent() {
        // Sources are checked in a fixed order: the data URI's uid query parameter, then the
        // key_entity object, then the type_id string. Only the key_entity path fills shareEntity
        // at once; the others wait for the user card in update.
        if (getIntent().getData() != null) {
            uid = getIntent().getData().getQueryParameter("uid");
        } else if (getIntent().hasExtra("key_entity")) {
            entity = (UserEntity) getIntent().getSerializableExtra("key_entity");
            uid = entity.getUid();

            shareEntity.setId(uid);
            shareEntity.setType(1);
            shareEntity.setImg(entity.getPortrait());
            shareEntity.setDesc(entity.getName());
        } else if (getIntent().hasExtra("type_id")) {
            uid = getIntent().getStringExtra("type_id");
        }
        if (getIntent().hasExtra("key_from")) {
            from = getIntent().getIntExtra("key_from", 0);
        }
    }

    private void initData() {
        registerReceiver();
        refreshLayout.setLoadMore(true);
        refreshLayout.setRefresh(true);
        if (cardList.size() > 0) {
            update(cardList);
        }
        // Popup item 0 shares to WEIXIN, 1 to QQ, and 2 opens the delete confirmation; any other
        // value does nothing.
        sharePopWindow = new SharePopWindow(this, false, new SharePopWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int type) {
                if (type == 0) {
                    SnsUtil.getInstance(context).performShare(SHARE_MEDIA.WEIXIN, shareEntity);
                } else if (type == 1) {
                    SnsUtil.getInstance(context).performShare(SHARE_MEDIA.QQ, shareEntity);
                } else if (type == 2) {
                    showDeleteDialog();
                }
            }
        });
        reqData(1);
    }

    private void initListener() {
        shareCoverView.setOnClickListener(this);
        backIv.setOnClickListener(this);
        shareWeiboIv.setOnClickListener(this);
        shareFriendIv.setOnClickListener(this);
        shareZoneIv.setOnClickListener(this);
        shareMoreIv.setOnClickListener(this);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Being offline only triggers a toast here; the refresh still goes ahead, and
                // reqData's onError ends it.
                if (!HttpUtil.isConnected(context)) {
                    DialogUtils.showToast(context, "网络连接失败");
                }
                if (headDrawable != null) {
                    headDrawable.start();
                }
                // The thread only posts a message; since handler was created on the main thread,
                // reqData(1) runs there 500 ms later while the header animation plays.
                new Thread() {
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
                if (!HttpUtil.isConnected(context)) {
                    DialogUtils.showToast(context, "网络连接失败");
                    materialRefreshLayout.finishRefreshLoadMore();
                } else {
                    // Load-more asks for the page after the last one that returned cards; offline
                    // it only shows the toast and ends.
                    reqData(curPage + 1);
                }
            }
        });
    }

    /**
     * Every dispatched message, whatever its what value, reloads page 1; only message 1 is ever
     * sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            reqData(1);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == backIv) {
            finish();
        } else if (v == shareCoverView) {
            dismissSharePop();
        } else if (v == shareWeiboIv || v == shareFriendIv || v == shareZoneIv || v == shareMoreIv) {
            // All four share buttons are gated on login; when Util.checkLogin returns false,
            // nothing is shared.
            if (!Util.checkLogin(context)) {
                return;
            }
            if (v == shareWeiboIv) {
                SnsUtil.getInstance(context).directShare(context, shareEntity);
            } else if (v == shareFriendIv) {
                SnsUtil.getInstance(context).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, shareEntity);
            } else if (v == shareZoneIv) {
                SnsUtil.getInstance(context).performShare(SHARE_MEDIA.QZONE, shareEntity);
            } else if (v == shareMoreIv) {
                // The more button toggles the popup: it shows it if hidden and dismisses it if
                // showing.
                if (sharePopWindow == null) {
                    showSharePop();
                } else if (sharePopWindow.isShowing()) {
                    dismissSharePop();
                } else {
                    showSharePop();
                }
            }
        }
    }

    @Override
    public void refreshUI(String id, String type) {
        // Before a first page has loaded there are no cards to change.
        if (adapter == null) {
            return;
        }
        // Stays -1 when no feed card (type 2) has the given id; in that case only the header user
        // card's counts change below.
        int number = -1;
        List<BaseCardEntity> list = adapter.getList();
        FeedCardEntity entity = null;
        for (int i = 0; i < list.size(); i++) {
            // 2: feed card
            if (list.get(i).getCardType() == 2) {
                entity = (FeedCardEntity) list.get(i);
                if (id.equals(entity.getId())) {
                    number = i;
                    break;
                }
            }
        }
        // Position 0 is taken to be the user card. Its like and follow counts move for the
        // matching types even when no feed card matched, and decrements stop at zero.
        UserEntity userEntity = (UserEntity) adapter.getList().get(0);

        if (type.equals(FeedCardEntity.TYPE_LIKE + "")) {
            userEntity.setLikeNum(userEntity.getLikeNum() + 1);
        } else if (type.equals(FeedCardEntity.TYPE_UNLIKE + "")) {
            if (userEntity.getLikeNum() > 0) {
                userEntity.setLikeNum(userEntity.getLikeNum() - 1);
            }
        } else if (type.equals(FeedCardEntity.TYPE_FOLLOW + "")) {
            userEntity.setFollowNum(userEntity.getFollowNum() + 1);
        } else if (type.equals(FeedCardEntity.TYPE_UNFOLLOW + "")) {
            if (userEntity.getFollowNum() > 0) {
                userEntity.setFollowNum(userEntity.getFollowNum() - 1);
            }
        }
        adapter.notifyItemChanged(0);

        if (number >= 0) {
            // A delete removes the matched feed card; every other type edits its fields and then
            // redraws just that position.
            if (type.equals(FeedCardEntity.TYPE_DEL + "")) {
                adapter.removeItem(number);
            } else {
                if (type.equals(FeedCardEntity.TYPE_LIKE + "")) {
                    entity.setLikeNum(entity.getLikeNum() + 1);
                    entity.setLike(true);
                    UserEntity ue;
                    List<UserEntity> likers = entity.getLikers();
                    // The session user joins the likers preview only while it has fewer than six
                    // entries; for example, five entries become six, but six stay six.
                    if (likers == null) {
                        likers = new ArrayList<>();
                        ue = SharedPrefUtil.getInstance().getSession();
                        likers.add(ue);
                    } else if (likers != null && likers.size() < 6) {
                        ue = SharedPrefUtil.getInstance().getSession();
                        likers.add(likers.size(), ue);
                    }
                } else if (type.equals(FeedCardEntity.TYPE_UNLIKE + "")) {
                    if (entity.getLikeNum() > 0) {
                        entity.setLikeNum(entity.getLikeNum() - 1);
                    }
                    entity.setLike(false);
                    List<UserEntity> likers = entity.getLikers();
                    UserEntity ue;
                    // On unlike, only the first liker whose uid equals the session uid is removed.
                    if (likers != null && likers.size() > 0) {
                        for (int i = 0; i < likers.size(); i++) {
                            ue = likers.get(i);
                            if (ue.getUid().equals(SharedPrefUtil.getInstance().getUid())) {
                                likers.remove(i);
                                break;
                            }
                        }
                    }
                } else if (type.equals(FeedCardEntity.TYPE_COMMENT + "")) {
                    entity.setCommentNum(entity.getCommentNum() + 1);
                }
                adapter.notifyItemChanged(number);
            }
        }
    }

    private void showSharePop() {
        // Does nothing until the popup exists. Showing fades the cover in, and the dismiss
        // listener fades it out whichever way the popup closes.
        if (sharePopWindow != null) {
            if (sharePopWindow.isShowing()) {
                sharePopWindow.dismiss();
            }
            shareCoverControl(true);
            sharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    shareCoverControl(false);
                }
            });
            // Anchored to the bottom centre of the root layout with no offset.
            sharePopWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void dismissSharePop() {
        if (sharePopWindow != null) {
            if (sharePopWindow.isShowing()) {
                sharePopWindow.dismiss();
            }
        }
    }

    private void showDeleteDialog() {
        View view = null;
        String title = null;
        int type = 0;
        view = LayoutInflater.from(context).inflate(R.layout.view_dialog_two, null);
        // The dialog's generic click callback is left empty; both buttons are wired directly in
        // init instead.
        dialog = DialogUtils.showCustomDialog(context, title, type, view, new DialogUtils.CustomListener() {
            @Override
            public void onClicked(DialogInterface dialog, View view, int which) {

            }

            @Override
            public void init(View view) {
                TextView tv = (TextView) view.findViewById(R.id.tv_desc);
                tv.setText(R.string.dialog_tip_delete_feed);
                Button okBn = (Button) view.findViewById(R.id.btn_ok);
                okBn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(TAG, "ok");
                        // On confirm, a package-restricted broadcast carries uid as type_id and
                        // TYPE_DEL. The dialog then closes, the destroy request is fired, and the
                        // activity finishes without waiting for the reply.
                        Intent intent = new Intent();
                        intent.setAction("action_broadcat_feed_change");
                        intent.putExtra("type_id", uid);
                        intent.putExtra("key_type", FeedCardEntity.TYPE_DEL);
                        intent.setPackage(ApplicationConfig.getInstance().getPackageName());
                        context.sendBroadcast(intent);
                        dialog.dismiss();
                        delete();
                        finish();
                    }
                });
                Button cancelBn = (Button) view.findViewById(R.id.btn_cancel);
                cancelBn.setOnClickListener(new View.OnClickListener() {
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
        // Sends uid as status_id; the reply or error is only logged, so the UI does not depend on
        // it.
        String url = HttpUtil.addBaseGetParams("https://www.app-server.example/beauty/v1.2/interface/statuses/destroy?");
        url += "&status_id=" + uid;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
            }
        });
    }

    private void reqData(final int page) {
        String url = getUrl(page);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
                // Both indicators stop and load-more is turned off. Only a failed first page shows
                // the error layout, so a failed load-more leaves the cards already shown.
                refreshLayout.finishRefreshLoadMore();
                refreshLayout.setLoadMore(false);
                refreshLayout.finishRefresh();
                if (page == 1) {
                    updateError(1);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                UserInfoParser parser = new UserInfoParser();
                // The cast relies on UserInfoParser returning a JsonDataList of cards. A
                // non-success error code stops the indicators and changes nothing else.
                JsonDataList<BaseCardEntity> result = (JsonDataList<BaseCardEntity>) parser.parse(response);
                if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
                    ArrayList<BaseCardEntity> list = result.getList();
                    if (list != null && list.size() > 0) {
                        // Example: page 1 with 10 cards sets curPage to 1, keeps load-more on and
                        // replaces the adapter. Load-more then asks for page 2, and if that
                        // returns 4 cards, curPage becomes 2, load-more turns off and the 4 cards
                        // are appended.
                        curPage = page;
                        if (list.size() < 10) {
                            refreshLayout.setLoadMore(false);
                        } else {
                            refreshLayout.setLoadMore(true);
                        }

                        update(list);
                    } else {
                        // An empty first page shows the deleted-page state; an empty later page
                        // just ends load-more.
                        if (page == 1) {
                            updateError(2);
                        }
                        refreshLayout.setLoadMore(false);
                    }
                }
            }
        });
    }

    public void update(List<BaseCardEntity> list) {
        // Page 1, from first load, refresh or login, rebuilds the adapter so earlier cards are
        // dropped rather than duplicated.
        if (curPage == 1) {
            adapter = new CardListAdapter(context, list);
            recyclerView.setAdapter(adapter);
            // A load that failed before this one left the empty layout up and the share buttons hidden.
            emptyLayout.setVisibility(View.GONE);
            shareWeiboIv.setVisibility(View.VISIBLE);
            shareFriendIv.setVisibility(View.VISIBLE);
            shareZoneIv.setVisibility(View.VISIBLE);
            shareMoreIv.setVisibility(View.VISIBLE);
            // 10: user card
            if (list.get(0).getCardType() == 10) {
                // Refreshes shareEntity from the server's user card, matching what initIntent does
                // for the key_entity path.
                entity = (UserEntity) list.get(0);

                shareEntity.setId(uid);
                shareEntity.setType(1);
                shareEntity.setImg(entity.getPortrait());
                shareEntity.setDesc(entity.getName());
            }
        } else {
            // Later pages extend the existing adapter, which exists because page 1 must have
            // succeeded for curPage to exceed 1.
            adapter.addList(list);
        }
    }

    private String getUrl(int page) {
        String url = HttpUtil.addBaseGetParams("https://www.app-server.example/beauty/v1.2/interface/account/show?");
        // count=10 is the page size that reqData compares against to decide whether more pages
        // remain.
        url += "&page=" + page + "&uid=" + uid + "&count=10";
        if (from == 1) {
            url += "&is_doctor=1";
        }
        return url;
    }

    //	第三方授权回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes third-party authorisation results to the SSO handler registered for this
        // requestCode, if there is one.
        if (SnsUtil.getInstance(context).getController() != null) {
            UMSsoHandler ssoHandler =
                    SnsUtil.getInstance(context).getController().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void loginSucc() {
        // After a login, page 1 is reloaded so the rebuilt cards reflect the signed-in session.
        reqData(1);
    }

    private void shareCoverControl(final boolean show) {
        // The animated value runs from 0 to 0.4 over 500 ms. Showing uses it directly and hiding
        // uses 0.4 minus it, so halfway through (v = 0.2) both paths set alpha 0.2.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.4f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                if (show) {
                    shareCoverView.setAlpha(v);
                } else {
                    shareCoverView.setAlpha(0.4f - v);
                }
                LogUtil.d(TAG, "alpha=" + v);
            }
        });
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    // The cover becomes visible at alpha 0 only as a fade-in begins, and goes GONE
                    // only after a fade-out ends, so it stops catching taps once hidden.
                    shareCoverView.setAlpha(0f);
                    shareCoverView.setVisibility(View.VISIBLE);
                }
                LogUtil.d(TAG, "onAnimationStart show=" + show);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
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

    // type 1: request failed, type 2: no data
    private void updateError(int type) {
        // INVISIBLE rather than GONE keeps the title bar layout unchanged while sharing is
        // unavailable.
        shareWeiboIv.setVisibility(View.INVISIBLE);
        shareFriendIv.setVisibility(View.INVISIBLE);
        shareZoneIv.setVisibility(View.INVISIBLE);
        shareMoreIv.setVisibility(View.INVISIBLE);
        if (type == 1) {
            // Type 1 shows the empty layout with whatever image and text it already holds, while
            // type 2 swaps in the deleted-feed image and text.
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyIv.setImageResource(R.drawable.default_feed_deleted);
            emptyTv.setText(R.string.text_page_delete);
        }
    }
}
