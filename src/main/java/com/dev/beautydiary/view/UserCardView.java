/*
 * Shows a compact user card with avatar, name, gender, fan and follow counts and a follow button,
 * for one UserEntity bound through updateView. A tap on the button flips the entity's follow flag
 * at once and sends a create or destroy friendship request. A tap anywhere else on the card opens
 * UserInfoActivity with the entity. The request callback sets the flag back on error and
 * broadcasts a feed-change intent when the reply parses as a success.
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
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.ImageEntity;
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

public class UserCardView extends LinearLayout implements View.OnClickListener {
    protected static final String TAG = "UserCardView";
    
    private Context     context;
    /**
     * The user bound by the last updateView call; onClick and reqFollow read it, so they rely on
     * updateView having bound a non-null user first.
     */
    private UserEntity  entity;

    private Button      followBtn;
    private TextView    nameTv;
    private TextView    fansNumTv;
    private TextView    followNumTv;
    private ImageView   genderIv;
    private RoundedImageView avaterIv;
    
    public UserCardView(Context context){
        super(context,null);
        this.context = context;
        initView();
        initListener();
    }


    public UserCardView(Context context, ImageEntity imgEntity) {
        super(context, null);
        this.context = context;
        initView();
        initListener();
    }

    private void initView() {
        // Inflating with this as root attaches the card_user layout as children of this
        // LinearLayout, so the findViewById calls below search that inflated tree.
        LayoutInflater.from(context).inflate(R.layout.card_user, this);
        avaterIv = (RoundedImageView)findViewById(R.id.iv_icon);
        nameTv = (TextView)findViewById(R.id.tv_name);
        genderIv = (ImageView)findViewById(R.id.iv_gender);
        fansNumTv = (TextView)findViewById(R.id.tv_fans_num);
        followNumTv = (TextView)findViewById(R.id.tv_follow_num);
        followBtn = (Button)findViewById(R.id.btn_follow);
    }

    private void initListener() {
        followBtn.setOnClickListener(this);
        // The button and the card itself share this listener, and onClick tells them apart by
        // comparing v with followBtn.
        setOnClickListener(this);
    }

    /**
     * Rebinds the card to userEntity; a null argument still replaces entity but leaves every child
     * view showing the previous user.
     */
    public void updateView(UserEntity userEntity) {
        entity = userEntity;
        if(userEntity!=null){
            ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(userEntity.getPortrait()), avaterIv, ImgConfig.getPortraitOption());
            // The follow flag is derived from getTogether() whatever getType() returns: a value
            // above zero, such as 1, sets it true, and 0 or a negative value sets it false.
            if(userEntity.getType() == 0){
                if(userEntity.getTogether()>0){
                    userEntity.setFollow(true);
                }else{
                    userEntity.setFollow(false);
                }
            }else{
                if(userEntity.getTogether()>0){
                    userEntity.setFollow(true);
                }else{
                    userEntity.setFollow(false);
                }
            }
            // Util.setFollow runs after the flag is set, so the button is drawn from the derived
            // value.
            Util.setFollow(context, followBtn, userEntity);
            Util.setGender(context, genderIv, userEntity.getGender());
            nameTv.setText(userEntity.getName());
            // Appending "" turns each count into a String for setText.
            fansNumTv.setText(userEntity.getFansNum()+"");
            followNumTv.setText(userEntity.getFollowNum()+"");
        }
    }

    @Override
    public void onClick(View v) {
        if(v==followBtn){
            if(Util.checkLogin(context)){
                // The flag and the button flip before the request is sent. onError flips them back
                // when the request fails.
                entity.setFollow(!entity.isFollow());
                Util.setFollow(context, followBtn, entity);
                reqFollow(entity.isFollow());
            }
        }else{
            // Any click not on followBtn, that is on the card body, opens UserInfoActivity with
            // the bound entity under "key_entity".
            Intent intent = new Intent(context,UserInfoActivity.class);
            intent.putExtra("key_entity", entity);
            context.startActivity(intent);
        }
        
    }
    
    /**
     * Picks the friendship create URL when isFollow is true and the destroy URL otherwise, then
     * appends the uid after the base GET params; for uid 42 and isFollow true the URL ends with
     * "&uid=42".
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
        // The entity is captured now because updateView may rebind the card before the
        // asynchronous reply arrives.
        final UserEntity user = entity;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e="+e.getMessage());
                user.setFollow(!isFollow);
                // The captured user's flag is restored even if the card has since been rebound,
                // but the button is redrawn only while it still shows that user.
                if (user == entity) {
                    Util.setFollow(context, followBtn, user);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
                SimpleInfoParser parser = new SimpleInfoParser("perform");
                // The parse result is cast unchecked to JsonResult<String>. Success means a
                // non-null result whose payload TextUtil.isNotNull accepts, and any other reply
                // leaves the flipped flag as it is.
                JsonResult<String> retObj = (JsonResult<String>) parser.parse(response);
                if(retObj!=null && TextUtil.isNotNull(retObj.getRetObj())){
                    if(isFollow){
                        Intent intent = new Intent();
                        intent.setAction("action_broadcat_feed_change");
                        intent.putExtra("key_type", FeedCardEntity.TYPE_FOLLOW);
                        // setPackage limits delivery of the feed-change broadcast to receivers in
                        // this app's package; key_type tells them whether a follow or an unfollow
                        // went through.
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
