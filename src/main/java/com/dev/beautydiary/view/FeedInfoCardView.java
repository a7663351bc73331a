/*
 * Renders the header card of one feed entry: the author's avatar and name with a follow button, a
 * column of tagged images, the description and time, optional hospital and doctor rows, and the
 * like and comment counts. updateView must run before any tap or updateComment call, because they
 * all read the entity it stores. Like and follow taps change the entity and the UI at once and
 * then send a GET request. On failure the callback reverts the change, and redraws only if the
 * card still shows that same object. On success with a non-empty parsed result, it broadcasts a
 * feed-change intent limited to this app's package.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.HospitalInfoActivity;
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

public class FeedInfoCardView extends LinearLayout implements View.OnClickListener{
	private static final String TAG = "FeedCardView";
	private Context context;
	
	private RoundedImageView iconIv;
	private TextView nameTv;//用户名
	private ImageView likeIv;//是否点赞
	private Button followBtn;//关注按钮
	private LinearLayout hospitalDoctorLayout;//医院医生View
	private LinearLayout hospitalLayout;//医院View
	private TextView hospitalTv;//医院名
	private LinearLayout doctorLayout;//医生View
	private TextView doctorTv;//医生名
	private LinearLayout imgLayout;//图集
	private TextView descTv;//介绍
	private TextView timeTv;//时间
	private TextView likeNumTv;//点赞数
	private TextView commentNumTv;//评论数
	private LikerListView likerListView;//点赞list
	
	private TextView emptyTv;

	/**
	 * Set by updateView. The click handlers, updateLike and updateComment all dereference it, so
	 * it is null until the first updateView call.
	 */
	private FeedCardEntity entity;
	
	/**
	 * Builds the view tree and wires the listeners. The content stays blank until updateView is
	 * called.
	 */
	public FeedInfoCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
		initListener();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's views as children of this
		// LinearLayout, so the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.card_feed_info_head, this);
		iconIv = (RoundedImageView) findViewById(R.id.iv_icon);//用户图像
		nameTv = (TextView) findViewById(R.id.tv_name);//用户名
		followBtn = (Button) findViewById(R.id.btn_follow);//关注按钮
		imgLayout = (LinearLayout) findViewById(R.id.ll_img);//图集
		descTv = (TextView) findViewById(R.id.tv_desc);//介绍
		timeTv = (TextView) findViewById(R.id.tv_time);//时间
		hospitalDoctorLayout = (LinearLayout) findViewById(R.id.ll_hospital_doctor);//医疗整体布局
		hospitalLayout = (LinearLayout) findViewById(R.id.ll_hospital);//医院布局
		hospitalTv = (TextView) findViewById(R.id.tv_hospital);//医院名
		doctorLayout = (LinearLayout) findViewById(R.id.ll_doctor);//医生布局
		doctorTv = (TextView) findViewById(R.id.tv_doctor);//医生名
		likerListView = (LikerListView) findViewById(R.id.view_like_list);
		likeNumTv = (TextView) findViewById(R.id.tv_like_num);
		likeIv = (ImageView) findViewById(R.id.iv_like);
		commentNumTv = (TextView) findViewById(R.id.tv_comment_num);
		emptyTv = (TextView) findViewById(R.id.tv_empty);//空空如也
	}
	
	/**
	 * Only these six views take taps. The counts, description and time text have no click
	 * handling.
	 */
	private void initListener(){
		iconIv.setOnClickListener(this);
		nameTv.setOnClickListener(this);
		followBtn.setOnClickListener(this);
		likeIv.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);
		doctorLayout.setOnClickListener(this);
	}

	public void updateView(FeedCardEntity entity){
		this.entity = entity;
		// The author must be non-null. Its portrait id goes through StorageUtil.getPid2Url to
		// become the image URL.
		ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(entity.getAuthor().getPortrait()), iconIv);
		nameTv.setText(entity.getAuthor().getName());
		// A followed author's button is made invisible, so it keeps its space in the row.
		// Otherwise Util.setFollow draws the button from the author's follow state.
		if(entity.getAuthor().isFollow()){
			followBtn.setVisibility(INVISIBLE);
		}else{
			Util.setFollow(context, followBtn, entity.getAuthor());
		}
	
		// Clearing first stops a second updateView call from stacking the new images under the
		// previous entry's images.
		imgLayout.removeAllViews();
		if(entity.getImgList()!=null){
			for(int i=0;i<entity.getImgList().size();i++){
				ImageAddTagView iv = new ImageAddTagView(context);
				LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.height = 5;
				iv.updateView(entity.getImgList().get(i), entity.isLocal());
				iv.setLayoutParams(params);
				iv.setOnClick();
				// Before each image goes a plain View with the white main background, which acts
				// as a spacer between images.
				View view = new View(getContext());
				view.setBackgroundResource(R.color.bg_main_activity_white);
				imgLayout.addView(view,params);
				imgLayout.addView(iv);
			}
		}
		
		if(TextUtils.isEmpty(entity.getDesc())){
			descTv.setVisibility(GONE);
		}else{
			descTv.setVisibility(VISIBLE);
			descTv.setText(entity.getDesc());
		}
		timeTv.setText("发布于 "+entity.getTime());
		
		// There are three cases. With no hospital name, the whole block is hidden. With a hospital
		// but no named doctor, only the hospital row shows. With both named, both rows show.
		if(entity.getHospital()==null||TextUtils.isEmpty(entity.getHospital().getName())){
			hospitalDoctorLayout.setVisibility(GONE);			
		}else if(entity.getHospital().getDoctorEntity()==null||TextUtils.isEmpty(entity.getHospital().getDoctorEntity().getName())){
			hospitalDoctorLayout.setVisibility(VISIBLE);
			doctorLayout.setVisibility(GONE);
			hospitalTv.setText(entity.getHospital().getName());
		}else{
			hospitalDoctorLayout.setVisibility(VISIBLE);
			doctorLayout.setVisibility(VISIBLE);
			hospitalTv.setText(entity.getHospital().getName());
			doctorTv.setText(entity.getHospital().getDoctorEntity().getName());
		}
		
		// Passing true makes updateLike rebuild the liker strip from the entity's list, instead of
		// adding or removing one liker.
		updateLike(true);
		// Feeds the entity's own count through updateComment, which stores it again and sets the
		// comment label and placeholder.
		updateComment(entity.getCommentNum());
	}
	
	@Override
	public void onClick(View v) {
		if(v==followBtn){
			// Util.checkLogin gates follow and like. When it returns false, the tap is dropped and
			// nothing changes.
			if(Util.checkLogin(context)){
				// Flips the flag and redraws before the request is sent. onError flips it back if the
				// call fails.
				entity.getAuthor().setFollow(entity.getAuthor().isFollow()?false:true);
				Util.setFollow(context, followBtn, entity.getAuthor());
				reqFollow(entity.getAuthor().isFollow());
			}
		}else if(v==likeIv){
			if(Util.checkLogin(context)){	
				// The like toggles before the request is sent. For example, 12 likes and not liked
				// becomes 13 and liked. The count and flag are set before reqLike, so the request
				// and the redraw both see the new state.
				if(entity.isLike()){
					entity.setLike(false);
					entity.setLikeNum(entity.getLikeNum()-1);
				
				}else{
					entity.setLikeNum(entity.getLikeNum()+1);
					entity.setLike(true);
				}
				
				reqLike(entity.isLike());
				updateLike(false);
			}
		}else if(v==iconIv||v==nameTv){
			Intent intent = new Intent(context,UserInfoActivity.class);
			intent.putExtra("key_entity", entity.getAuthor());
			context.startActivity(intent);
		}else if(v==hospitalLayout){
			Intent intent = new Intent(context,HospitalInfoActivity.class);
			intent.putExtra("type_id", entity.getHospital().getId());
			context.startActivity(intent);
		}else if(v==doctorLayout){
			Intent intent = new Intent(context,HospitalInfoActivity.class);
			intent.putExtra("type_id", entity.getHospital().getId());
			context.startActivity(intent);
		}
		
	}

	
	/**
	 * With isInit false, one liker is added or removed according to the already toggled isLike, so
	 * the flag must be flipped before this call.
	 */
	private void updateLike(boolean isInit){
		if(isInit){
			likerListView.updateView(entity.getLikers());
		}else{
			if(entity.isLike()){
				likerListView.addLiker();
			}else{
				likerListView.removeLiker();
			}
		}
		
		// Zero or less shows the bare like label. 1 to 99 appends the count in parentheses, e.g.
		// 42 gives label(42). Above 99, the label shows only TextUtil.numberFormat of the count,
		// without the word.
		if(entity.getLikeNum()<=0){			
			likeNumTv.setText(getResources().getString(R.string.text_like));
		}else{
			if(entity.getLikeNum()>99){
				likeNumTv.setText(TextUtil.numberFormat(entity.getLikeNum()));
			}else{				
				likeNumTv.setText(getResources().getString(R.string.text_like)+"("+entity.getLikeNum()+")");
			}
		}
		if(entity.isLike()){
			// The icon is swapped through the view's background, not its image source.
			likeIv.setBackgroundResource(R.drawable.feed_info_like);
		}else{
			likeIv.setBackgroundResource(R.drawable.feed_info_unlike);
		}
		
	}
	
	/**
	 * Public so callers can push a new comment count. It writes the count onto the entity, so
	 * updateView must have run first.
	 */
	public void updateComment(int commentNum){
		entity.setCommentNum(commentNum);
		emptyTv.setVisibility(GONE);
		// Zero or less shows the empty placeholder and the bare comment label. A positive count
		// keeps the placeholder hidden and appends the count, e.g. 5 gives label(5).
		if(commentNum<=0){
			commentNumTv.setVisibility(VISIBLE);
			emptyTv.setVisibility(VISIBLE);
			commentNumTv.setText(getResources().getString(R.string.text_comment));
		}else{
			commentNumTv.setVisibility(VISIBLE);
			commentNumTv.setText(getResources().getString(R.string.text_comment)+"("+commentNum+")");

		}

	}

	/**
	 * isLike selects the update or destroy endpoint. type=0 with object_id set to the feed id. A
	 * change broadcast goes out only when the parsed result and its payload are both present.
	 * A failed request puts the like flag, count and liker strip back.
	 */
	private void reqLike(final boolean isLike) {
		String url;
		if (isLike) {
			url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/likes/update?");
			url = url + "&type=0" + "&object_id=" + entity.getId();
		} else {
			url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/likes/destroy?");
			url = url + "&type=0" + "&object_id=" + entity.getId();
		}
		// Captures the tapped entry so a failure reverts that entry, even if updateView has bound
		// another one since. The UI is redrawn only when that entry is still shown.
		final FeedCardEntity feed = entity;
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LogUtil.d(TAG, "error e=" + e.getMessage());
						feed.setLike(!isLike);
						// Reverses the tap's change to the count: a failed like subtracts one, and
						// a failed unlike adds one back.
						feed.setLikeNum(feed.getLikeNum() + (isLike ? -1 : 1));
						if (feed == entity) {
							updateLike(false);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.d(TAG, "response=" + response);
						SimpleInfoParser parser = new SimpleInfoParser("perform");
						// The parser is built with the key perform. A null result or an empty
						// payload sends no broadcast and leaves the local change in place.
						JsonResult<String> retObj = (JsonResult<String>) parser.parse(response);
						if (retObj != null&&TextUtil.isNotNull(retObj.getRetObj())) {
							if(isLike){
								Intent intent = new Intent();
								intent.setAction("action_broadcat_feed_change");
								// The broadcast carries the feed id and TYPE_LIKE or TYPE_UNLIKE.
								// setPackage keeps its delivery inside this app.
								intent.putExtra("type_id", entity.getId());
								intent.putExtra("key_type", FeedCardEntity.TYPE_LIKE);
								intent.setPackage(ApplicationConfig.getInstance().getPackageName());
								context.sendBroadcast(intent);
							}else{
								Intent intent = new Intent();
								intent.setAction("action_broadcat_feed_change");
								intent.putExtra("type_id", entity.getId());
								intent.putExtra("key_type", FeedCardEntity.TYPE_UNLIKE);
								intent.setPackage(ApplicationConfig.getInstance().getPackageName());
								context.sendBroadcast(intent);
							}
						}
					}
				});
	}
	
	/**
	 * Follows the same pattern as reqLike. isFollow picks the create or destroy friendship
	 * endpoint with the author's uid, and onClick has already flipped the flag and the button.
	 */
	private void reqFollow(final boolean isFollow) {
		String url;
		if (isFollow) {
			url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/friendships/create?");
			url = url + "&uid=" + entity.getAuthor().getUid();
		} else {
			url = HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/friendships/destroy?");
			url = url + "&uid=" + entity.getAuthor().getUid();
		}
		// Holds the author object so a failure reverts that author's flag. The button is redrawn
		// only if the card still shows the same author object.
		final UserEntity author = entity.getAuthor();
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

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
						SimpleInfoParser parser = new SimpleInfoParser("perform");
						JsonResult<String> retObj = (JsonResult<String>) parser.parse(response);
						// Follow broadcasts carry only the type, with no id, unlike the like
						// broadcasts.
						if (retObj != null&&TextUtil.isNotNull(retObj.getRetObj())) {
							if(isFollow){
								Intent intent = new Intent();
								intent.setAction("action_broadcat_feed_change");
								intent.putExtra("key_type", FeedCardEntity.TYPE_FOLLOW);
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
