/*
 * Renders one feed post as a card and handles taps on it. The constructor inflates the layout and
 * caches its child views, then wires the clickable children and the card itself to a single
 * onClick. updateView must be called before any tap, because onClick, updateLike and the request
 * callbacks all read the shared entity field it sets. The card can be rebound to a new entity, so
 * visibility and margins are set again on each bind. Likes and follows change the entity and the
 * UI at once, send a GET request, and undo the change if that request fails.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.FeedInfoActivity;
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.SimpleInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;

/**
 * One listener instance serves every clickable child and the card itself, and onClick tells them
 * apart by comparing the clicked view with the cached fields.
 */
public class FeedCardView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "FeedCardView";

    private Context context;
    private LinearLayout titleLayout;
    private TextView titleTv;
    private RoundedImageView iconIv;
    private TextView nameTv;
    private Button followBtn;
    private ImageAddTagView imgView;
    private TextView descTv;
    private LinearLayout hospitalLayout;
    private TextView hospitalTv;
    private LinearLayout doctorLayout;
    private TextView doctorTv;
    private LinearLayout likeCommentLayout;
    private LikerListView likerListView;
    private TextView likeNumTv;
    private TextView commentNumTv;
    private TextView timeTv;
    private View lineView;

    /**
     * Entity currently shown; updateView replaces it, and like and follow taps mutate it in place,
     * so the object the caller passed in sees those changes too.
     */
    private FeedCardEntity entity;

    /**
     * Null attributes mean this view is built only in code; initView must run before initListener,
     * since the listeners are attached to the fields initView fills.
     */
    public FeedCardView(Context context) {
        super(context, null);
        this.context = context;
        initView();
        initListener();
    }

    private void initView() {
        // Inflating with this as root attaches card_feed's views directly under this LinearLayout,
        // so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.card_feed, this);

        lineView = findViewById(R.id.view_line);

        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleTv = (TextView) findViewById(R.id.tv_title);

        iconIv = (RoundedImageView) findViewById(R.id.iv_icon);
        nameTv = (TextView) findViewById(R.id.tv_name);
        followBtn = (Button) findViewById(R.id.btn_follow);
        timeTv = (TextView) findViewById(R.id.tv_time);

        imgView = (ImageAddTagView) findViewById(R.id.img_view);

        descTv = (TextView) findViewById(R.id.tv_desc);

        hospitalLayout = (LinearLayout) findViewById(R.id.ll_hospital);
        hospitalTv = (TextView) findViewById(R.id.tv_hospital);
        doctorLayout = (LinearLayout) findViewById(R.id.ll_doctor);
        doctorTv = (TextView) findViewById(R.id.tv_doctor);

        likerListView = (LikerListView) findViewById(R.id.view_like_list);
        likeNumTv = (TextView) findViewById(R.id.tv_like);
        commentNumTv = (TextView) findViewById(R.id.tv_comment);

        likeCommentLayout = (LinearLayout) findViewById(R.id.ll_like_comment);

    }

    private void initListener() {
        iconIv.setOnClickListener(this);
        nameTv.setOnClickListener(this);

        followBtn.setOnClickListener(this);

        imgView.setOnClickListener(this);

        likeNumTv.setOnClickListener(this);
        commentNumTv.setOnClickListener(this);

        // Taps on the card body and on imgView match no explicit branch in onClick and fall
        // through to its final branch.
        this.setOnClickListener(this);
    }

    public void updateView(FeedCardEntity entity) {
        this.entity = entity;

        // The divider is reset to zero margins on every bind, so a card reused after showing the
        // "first" case loses its extra top margin.
        LayoutParams paramsTop = new LayoutParams(
                LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_card_border_divider));
        paramsTop.setMargins(0, 0, 0, 0);
        lineView.setLayoutParams(paramsTop);

        if (TextUtils.isEmpty(entity.getTitle())) {
            titleLayout.setVisibility(GONE);
        } else if (entity.getTitle().equals("first")) {
            titleLayout.setVisibility(GONE);
            paramsTop.setMargins(0, getResources().getDimensionPixelSize(R.dimen.common_5), 0, 0);
            lineView.setLayoutParams(paramsTop);
        } else {
            titleLayout.setVisibility(VISIBLE);
            titleTv.setText(entity.getTitle());
        }

        LogUtil.d(TAG, entity.getAuthor().getPortrait());
        ImageLoader.getInstance().displayImage(
                StorageUtil.getPid2Url(entity.getAuthor().getPortrait()), iconIv);

        nameTv.setText(entity.getAuthor().getName());

        // Cards from the hospital or user-info sources show a date and no follow button; cards
        // from every other source hide the date and show the follow state.
        if (entity.getFrom() == FeedCardEntity.FROM_HOSPITAL
                || entity.getFrom() == FeedCardEntity.FROM_USERINFO) {
            // Today's date is the fallback; it is replaced by the first token of the entity time
            // only when the trimmed time splits on whitespace into exactly two parts, so a value
            // shaped like "<day> <clock>" shows just the day, while a one-part or three-part value
            // keeps today's date.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(System.currentTimeMillis());
            timeTv.setText(dateString);
            if (TextUtil.isNotNull(entity.getTime())) {
                String[] strs = entity.getTime().trim().split("\\s+");
                if (strs != null && strs.length == 2) {
                    timeTv.setText(strs[0]);
                }
            }
            timeTv.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
        } else {
            timeTv.setVisibility(GONE);
            // An author already followed gets INVISIBLE rather than GONE, so the button keeps its
            // space in the row.
            if (entity.getAuthor().isFollow()) {
                followBtn.setVisibility(INVISIBLE);
            } else {
                Util.setFollow(context, followBtn, entity.getAuthor());
            }
        }

        // Only the first image is passed on; with a null or empty list imgView is not updated in
        // this bind.
        if (entity.getImgList() != null && !entity.getImgList().isEmpty()) {
            imgView.updateView(entity.getImgList().get(0), entity.isLocal());
        }

        if (TextUtils.isEmpty(entity.getDesc())) {
            descTv.setVisibility(GONE);
        } else {
            descTv.setVisibility(VISIBLE);
            descTv.setText(entity.getDesc());
        }

        // The doctor row shows only when both the hospital name and the doctor name are non-empty;
        // when the hospital row is hidden, the doctor row's visibility is not changed here.
        if (entity.getHospital() != null && !TextUtils.isEmpty(entity.getHospital().getName())) {
            if (entity.getHospital().getDoctorEntity() != null
                    && !TextUtils.isEmpty(entity.getHospital().getDoctorEntity().getName())) {
                hospitalLayout.setVisibility(VISIBLE);
                doctorLayout.setVisibility(VISIBLE);
                hospitalTv.setText(entity.getHospital().getName());
                doctorTv.setText(entity.getHospital().getDoctorEntity().getName());
            } else {
                hospitalLayout.setVisibility(VISIBLE);
                doctorLayout.setVisibility(GONE);
                hospitalTv.setText(entity.getHospital().getName());
            }
        } else {
            hospitalLayout.setVisibility(GONE);
        }

        // The like/comment row's top margin follows the lowest visible block above it: common_9
        // after the hospital row, common_7 after the description, common_5 otherwise, with
        // common_10 below in all three cases; this must run after the branches above have set
        // those visibilities.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (hospitalLayout.getVisibility() == VISIBLE) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.common_9);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_10);
            likeCommentLayout.setLayoutParams(params);
        } else if (descTv.getVisibility() == VISIBLE) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.common_7);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_10);
            likeCommentLayout.setLayoutParams(params);
        } else {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.common_5);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_10);
            likeCommentLayout.setLayoutParams(params);
        }

        // isInit true rebuilds the liker list from the entity instead of adding or removing a
        // single liker.
        updateLike(true);
        updateComment();
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped and the button redrawn before the request is sent, so the UI changes
        // at once; reqFollow gets the new state, so true means a follow request.
        if (v == followBtn) {
            if (Util.checkLogin(context)) {
                entity.getAuthor().setFollow(!entity.getAuthor().isFollow());
                Util.setFollow(context, followBtn, entity.getAuthor());
                reqFollow(entity.getAuthor().isFollow());
            }
        } else if (v == iconIv || v == nameTv) {
            Intent intent = new Intent(context, UserInfoActivity.class);
            intent.putExtra("key_entity", entity.getAuthor());
            context.startActivity(intent);
        } else if (v == likeNumTv) {
            // Example: a count of 3 and not liked becomes 4 and liked, then reqLike(true) calls
            // the update endpoint; if that request fails, the callback sets it back to 3 and not
            // liked.
            if (Util.checkLogin(context)) {
                if (entity.isLike()) {
                    entity.setLike(false);
                    entity.setLikeNum(entity.getLikeNum() - 1);
                } else {
                    entity.setLikeNum(entity.getLikeNum() + 1);
                    entity.setLike(true);
                }
                // updateLike(false) adds or removes exactly one liker based on the flag that was
                // just flipped, so it must follow the toggle above.
                reqLike(entity.isLike());
                updateLike(false);
            }
        } else if (v == commentNumTv) {
            Intent intent = new Intent(context, FeedInfoActivity.class);
            // key_mode is true only when the comment count is zero or less.
            if (entity.getCommentNum() > 0) {
                intent.putExtra("key_mode", false);
            } else {
                intent.putExtra("key_mode", true);
            }
            intent.putExtra("key_entity", entity);
            context.startActivity(intent);
        } else {
            // open the feed detail page
            Intent intent = new Intent(context, FeedInfoActivity.class);
            intent.putExtra("key_entity", entity);
            context.startActivity(intent);
        }
    }

    /**
     * With isInit false the liker list changes by one entry, which matches the data only if isLike
     * was flipped exactly once since the last draw. Counts of zero or less show the plain label
     * instead of a number, and the background follows isLike.
     */
    private void updateLike(boolean isInit) {
        if (isInit) {
            likerListView.updateView(entity.getLikers());
        } else {
            if (entity.isLike()) {
                likerListView.addLiker();
            } else {
                likerListView.removeLiker();
            }
        }
        if (entity.getLikeNum() <= 0) {
            likeNumTv.setText(getResources().getString(R.string.text_like));
        } else {
            likeNumTv.setText(TextUtil.numberFormat(entity.getLikeNum()));
        }
        if (entity.isLike()) {
            likeNumTv.setBackgroundResource(R.drawable.selector_feed_like);
        } else {
            likeNumTv.setBackgroundResource(R.drawable.selector_feed_unlike);
        }
    }

    /**
     * A comment count of zero or less shows the plain comment label instead of a formatted number.
     */
    private void updateComment() {
        if (entity.getCommentNum() <= 0) {
            commentNumTv.setText(getResources().getString(R.string.text_comment));
        } else {
            commentNumTv.setText(TextUtil.numberFormat(entity.getCommentNum()));
        }
    }

    /**
     * Like and unlike both send type=0 and the entity id; only the endpoint differs, chosen from
     * the state the entity was just set to.
     */
    private void reqLike(boolean isLike) {
        String url;
        if (isLike) {
            url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/likes/update?");
            url += "&type=0";
            url += "&object_id=" + entity.getId();
        } else {
            url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/likes/destroy?");
            url += "&type=0";
            url += "&object_id=" + entity.getId();
        }
        // The entity is captured now because the card may be rebound to another entity before the
        // response arrives.
        final FeedCardEntity feed = entity;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
                // Failure undoes the toggle on the captured entity: the flag is flipped back and
                // the count moved one step the other way; the view is redrawn only if the card
                // still shows that same entity, otherwise only the data is corrected.
                feed.setLike(!isLike);
                feed.setLikeNum(feed.getLikeNum() + (isLike ? -1 : 1));
                if (feed == entity) {
                    updateLike(false);
                }
            }

            @Override
            public void onResponse(String response) {
                // Success only logs the response; the UI already shows the new state.
                LogUtil.d(TAG, "response=" + response);
            }
        });
    }

    private void reqFollow(boolean isFollow) {
        String url;
        if (isFollow) {
            url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/friendships/create?");
            url += "&uid=" + entity.getAuthor().getUid();
        } else {
            url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/friendships/destroy?");
            url += "&uid=" + entity.getAuthor().getUid();
        }
        // The author is captured for the same reason as the feed in reqLike, and the error path
        // compares it with the current author before redrawing followBtn.
        final UserEntity author = entity.getAuthor();
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
                author.setFollow(!isFollow);
                if (author == entity.getAuthor()) {
                    Util.setFollow(context, followBtn, author);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
                // The response is parsed with the "perform" key, and only a non-empty retObj leads
                // to a broadcast, limited to this app's package, whose key_type tells receivers
                // whether the author was followed or unfollowed.
                SimpleInfoParser parser = new SimpleInfoParser("perform");
                JsonResult<String> retObj = (JsonResult<String>) parser.parse(response);
                if (retObj != null && TextUtil.isNotNull(retObj.getRetObj())) {
                    if (isFollow) {
                        Intent intent = new Intent();
                        intent.setAction("action_broadcat_feed_change");
                        intent.putExtra("key_type", FeedCardEntity.TYPE_FOLLOW);
                        intent.setPackage(ApplicationConfig.getInstance().getPackageName());
                        context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("action_broadcat_feed_change");
                        intent.putExtra("key_type", FeedCardEntity.TYPE_UNFOLLOW);
                        intent.setPackage(ApplicationConfig.getInstance().getPackageName());
                        context.sendBroadcast(intent);
                    }
                }
            }
        });
    }

}
