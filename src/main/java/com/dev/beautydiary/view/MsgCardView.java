/*
 * Shows one message card: the sender's avatar and highlighted name line, a description, a time and
 * an optional image, with taps routed by message type. updateView fills the views and registers
 * this card as the click listener on itself, the image, the avatar and the name. onClick then uses
 * the stored entity, so it acts only after an update.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.activity.FeedInfoActivity;
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.entity.MsgCardEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgCardView extends LinearLayout implements View.OnClickListener{
	private static final String TAG = "MsgCardView";
	private TextView nameTv,timeTv, descTv;
	private MsgCardEntity entity;
	private ImageView imgIv;
	private RoundedImageView iconIv;
	private Context context;
	
	public MsgCardView(Context context) {
		super(context, null);
		init(context);
	}
	
	public MsgCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.card_msg, this);
		nameTv = (TextView) findViewById(R.id.tv_name);
		timeTv = (TextView) findViewById(R.id.tv_time);
		descTv = (TextView) findViewById(R.id.tv_desc);
		iconIv = (RoundedImageView) findViewById(R.id.iv_icon);
		imgIv = (ImageView) findViewById(R.id.iv_img);
	}

	public void updateView(MsgCardEntity entity) {
		if(entity == null){
			return;
		}
		this.entity = entity;
		
		// The "@name " prefix is passed again to highLightText as the part of the title to color
		// with font_color_pink.
		String name = "@" + entity.getSender().getName() + " ";
		String title = "";
		
		// Types 1, 2 and 3 append the msg_type_like, msg_type_comment or msg_type_fans string and
		// keep the text to two lines; types 0 and 4 show the name alone with up to ten lines. Any
		// other type leaves the title empty and the line limit unchanged.
		switch (entity.getType()) {
		case 3:
			title = name + getResources().getString(R.string.msg_type_fans);
			descTv.setMaxLines(2);
			break;
			
		case 2:
			title = name + getResources().getString(R.string.msg_type_comment);
			descTv.setMaxLines(2);
			break;
			
		case 1:
			title = name + getResources().getString(R.string.msg_type_like);
			descTv.setMaxLines(2);
			break;
			
		case 0:
			title = name;
			descTv.setMaxLines(10);
			break;
			
		case 4:
			title = name;
			descTv.setMaxLines(10);
			break;
			
		default:
			break;
		}
		nameTv.setText(TextUtil.highLightText(context, title, name, R.color.font_color_pink));
		
		if(TextUtils.isEmpty(entity.getDesc())){
			descTv.setVisibility(View.GONE);
		}else {
			descTv.setVisibility(View.VISIBLE);
			descTv.setText(entity.getDesc());
		}
		
		timeTv.setText(TextUtil.getStandardDate(entity.getTime()));
		ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(entity.getSender().getPortrait()), iconIv, ImgConfig.getPortraitOption());
		
		// Without a pid there is no picture to show, so the image view is hidden.
		if(TextUtils.isEmpty(entity.getPid())){
			imgIv.setVisibility(View.GONE);
		}else {
			imgIv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(entity.getPid()), imgIv, ImgConfig.getPortraitOption());
		}
		
		setOnClickListener(this);
		imgIv.setOnClickListener(this);
		iconIv.setOnClickListener(this);
		nameTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps on the avatar or the name open the sender's profile, whatever the message type.
		if(v == iconIv){
			//打开用户动态
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("type_id", entity.getSender().getUid());
			context.startActivity(intent);
			return;
		}
		
		if(v == nameTv){
			//打开用户动态
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("type_id", entity.getSender().getUid());
			context.startActivity(intent);
			return;
		}
		
		// Taps on the card body or the image go by type: likes and comments open the feed by feed
		// id, fans open the sender's profile, and other types do nothing.
		switch (entity.getType()) {
		case 2:
		case 1:
			Intent feedIntent = new Intent(context, FeedInfoActivity.class);
			feedIntent.putExtra("type_id", entity.getFeedId());
			context.startActivity(feedIntent);
			return;
			
		case 3:
			//打开用户动态
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("type_id", entity.getSender().getUid());
			context.startActivity(intent);
			return;

		default:
			break;
		}
	}

}
