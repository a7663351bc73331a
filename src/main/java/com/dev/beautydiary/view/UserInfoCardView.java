/*
 * Shows the header card of a user profile: large avatar, gender, name, and fan and follow counts.
 * It adds a like count and divider only when the user is the owner, and an empty-content message
 * when the user has no content. updateView binds a UserEntity; the follow button flips the follow
 * flag at once and sends a create or destroy friendship request. The fans, follows and likes
 * sections each open UserListActivity for that user. The request callback sets the flag back on
 * error and broadcasts a feed-change intent when the reply parses as a success.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.UserListActivity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.parser.SimpleInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

public class UserInfoCardView extends LinearLayout implements View.OnClickListener {
    protected static final String TAG = "UserInfoCardView";
    
    private Context     context;
    /**
     * Bound by updateView and read by onClick and reqFollow, which rely on it being non-null.
     */
    private UserEntity  entity;
    private RoundedImageView avatarIv;
    private ImageView   genderIv;
    private TextView    nameTv;
    private TextView    fansTv;
    private TextView    followTv;
    private TextView    likeTv;
    private Button      followBtn;
    private LinearLayout emptyLayout;
    private LinearLayout fansLayout;
    private LinearLayout followLayout;
    private LinearLayout likeLayout;
    private TextView    emptyTv;
    private View        likeLine;
    
    public UserInfoCardView(Context context) {
        super(context, null);
        this.context = context;
        initView();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.card_user_info_head, this);
        avatarIv = (RoundedImageView)findViewById(R.id.iv_avatar);
        nameTv = (TextView)findViewById(R.id.tv_name);
        genderIv = (ImageView)findViewById(R.id.tv_gender);
        followBtn = (Button)findViewById(R.id.btn_follow);
        followTv = (TextView)findViewById(R.id.tv_follow);
        fansTv = (TextView)findViewById(R.id.tv_fans);
        likeTv = (TextView)findViewById(R.id.tv_like);
        fansLayout = (LinearLayout)findViewById(R.id.ll_fans);
        followLayout = (LinearLayout)findViewById(R.id.ll_follow);
        
        likeLayout = (LinearLayout)findViewById(R.id.ll_like);
        likeLine = findViewById(R.id.view_divider);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
        emptyTv = (TextView)findViewById(R.id.tv_empty_msg);
        
    }

    /**
     * Only the button and the three count sections get a listener; this view registers none on
     * itself, so a tap on the card body does nothing here.
     */
    private void initListener() {
        followBtn.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        
    }

    /**
     * A null userEntity clears entity but leaves the views showing the previous user.
     */
    public void updateView(UserEntity userEntity) {
        entity = userEntity;
        if(userEntity!=null){
            // Requests the large portrait variant with the large-portrait display option, unlike
            // the compact card.
            ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(userEntity.getPortrait(), "large"), avatarIv, ImgConfig.getPortraitLargeOption());
            Util.setGender(context, genderIv, userEntity.getGender());
            fansTv.setText(userEntity.getFansNum() + "");
            followTv.setText(userEntity.getFollowNum() + "");
            nameTv.setText(userEntity.getName());
            // Util.isOwner decides both the like row with its divider here and the empty-message
            // wording below. For any other user the row and the divider are both GONE, so no
            // divider is left without its row.
            if(Util.isOwner(userEntity.getUid())){
                likeLayout.setVisibility(VISIBLE);
                likeLine.setVisibility(VISIBLE);
                likeTv.setText(userEntity.getLikeNum() + "");
            }else{
                likeLine.setVisibility(GONE);
                likeLayout.setVisibility(GONE);
            }
            // Unlike UserCardView, the flag is not derived from getTogether() here; the button
            // shows the flag the entity already holds.
            Util.setFollow(context, followBtn, userEntity);
            // entity is the same object as userEntity at this point, so isNoContent reads the user
            // just bound.
            if(entity.isNoContent()){
                emptyLayout.setVisibility(VISIBLE);
                if(Util.isOwner(userEntity.getUid())){
                    emptyTv.setText(R.string.text_userinfo_page_empty_me);
                }else{
                    emptyTv.setText(R.string.text_userinfo_page_empty_it);
                }
            }else{
                emptyLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v==followBtn){
            if(Util.checkLogin(context)){
                // The flag and button flip before the request is sent. onError flips them back
                // when the request fails.
                entity.setFollow(!entity.isFollow());
                Util.setFollow(context, followBtn, entity);
                reqFollow(entity.isFollow());
            }
        }else if(v == fansLayout){
            // Each section opens UserListActivity with the user's uid, the list type and the
            // matching count under "type_position"; for a user with 12 fans a fans tap sends
            // TYPE_FANS and 12.
            Intent intent = new Intent(context,UserListActivity.class);
            intent.putExtra("type_uid", entity.getUid());
            intent.putExtra("key_type", UserListActivity.TYPE_FANS);
            intent.putExtra("type_position", entity.getFansNum());
            context.startActivity(intent);
        }else if(v == followLayout){
            Intent intent = new Intent(context,UserListActivity.class);
            intent.putExtra("type_uid", entity.getUid());
            intent.putExtra("key_type", UserListActivity.TYPE_FOLLOWS);
            intent.putExtra("type_position", entity.getFollowNum());
            context.startActivity(intent);
        }else if(v == likeLayout){
            Intent intent = new Intent(context,UserListActivity.class);
            intent.putExtra("type_uid", entity.getUid());
            intent.putExtra("key_type", UserListActivity.TYPE_LIKES);
            intent.putExtra("type_position", entity.getLikeNum());
            context.startActivity(intent);
        }
        
    }
    
    /**
     * Picks the create URL for isFollow true and the destroy URL otherwise, then appends the uid
     * after the base GET params, so uid 42 ends the URL with "&uid=42".
     */
    private void reqFollow(final boolean isFollow){
        String url;
        if(isFollow){
            url = HttpUtil.addBaseGetParams("https://api.example/beauty/v1.2/interface/friendships/create?");
            url += "&uid=" + entity.getUid();
        }else{
            url = HttpUtil.addBaseGetParams("https://api.example/beauty/v1.2/interface/friendships/destroy?");
            url += "&uid=" + entity.getUid();
        }
        // Captured because updateView may rebind the card to another user before the asynchronous
        // reply arrives.
        final UserEntity user = entity;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e="+e.getMessage());
                user.setFollow(!isFollow);
                // The captured user's flag is always restored on error, but the button is redrawn
                // only while the card still shows that user.
                if (user == entity) {
                    Util.setFollow(context, followBtn, user);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
                SimpleInfoParser parser = new SimpleInfoParser("perform");
                // The unchecked cast assumes SimpleInfoParser returns a JsonResult with a String
                // payload. A null result or a payload that TextUtil.isNotNull rejects sends no
                // broadcast and keeps the flipped flag.
                JsonResult<String> retObj = (JsonResult<String>) parser.parse(response);
                if(retObj!=null && TextUtil.isNotNull(retObj.getRetObj())){
                    if(isFollow){
                        Intent intent = new Intent();
                        intent.setAction("action_broadcat_feed_change");
                        intent.putExtra("key_type", FeedCardEntity.TYPE_FOLLOW);
                        // Restricting the broadcast to this app's package keeps the feed-change
                        // notice inside the app; key_type carries TYPE_FOLLOW or TYPE_UNFOLLOW to
                        // match the request.
                        intent.setPackage(ApplicationConfig.getInstance().getPackageName());
                        context.sendBroadcast(intent);
                    }else{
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
