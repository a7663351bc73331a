/*
 * Shows a hospital header card: portrait, name, a numeric score with a star rating, and phone and
 * address rows. updateView stores the entity and returns without drawing when it is null. Each
 * optional row is hidden when its text is empty.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.HospitalInfoCardEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HospitalInfoCardView extends LinearLayout implements View.OnClickListener{
	protected static final String TAG = "HospitalInfoCardView";
	private Context context;
	private RoundedImageView avaterIv;//头像
	private TextView nameTv;//姓名
	private TextView scoreTv;//分数
	private RatingBar scoreRatingBar;//评星
	private TextView telTv;//电话
	private TextView addressTv;//地址
	private LinearLayout telLayout;//电话布局
	private LinearLayout addressLayout;//地址布局
	private RatingBar ratingBar;//星级
	private LinearLayout shareLayout;

	private HospitalInfoCardEntity entity;
	
	public HospitalInfoCardView(Context context) {
		super(context, null);
		this.context = context;
		initView();
		initListener();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.card_hospital_info_head, this);
		avaterIv = (RoundedImageView) findViewById(R.id.iv_icon);//图像
		nameTv = (TextView) findViewById(R.id.tv_name);//名字
		scoreTv = (TextView) findViewById(R.id.tv_score);//分数
		scoreRatingBar = (RatingBar) findViewById(R.id.rb_rating_score);//分数评星
		telTv = (TextView) findViewById(R.id.tv_tel);//电话
		addressTv = (TextView) findViewById(R.id.tv_location);//地址
		telLayout = (LinearLayout) findViewById(R.id.ll_tel);//电话布局
		addressLayout = (LinearLayout) findViewById(R.id.ll_location);//地址布局
		ratingBar = (RatingBar) findViewById(R.id.rb_rating);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		// The share row is hidden on creation, and updateView never shows it again.
		shareLayout.setVisibility(GONE);
	}
	
	private void initListener(){
		shareLayout.setOnClickListener(this);
	}

	public void updateView(HospitalInfoCardEntity hospitalEntity){
		this.entity = hospitalEntity;
		if(entity!=null){
			// The portrait loads with ImgConfig's portrait display options.
			ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(entity.getIconUrl()), avaterIv,ImgConfig.getPortraitOption());
			nameTv.setText(entity.getName());
			
			// The score text is shown as is, while the stars use half its parsed value, e.g. 8.6
			// gives 4.3 stars. Null or unparsable text falls back to 0 stars, because the catch
			// leaves score at zero.
			float score = 0;
			LogUtil.d(TAG,"score="+entity.getScore());
			try{
				score = Float.parseFloat(entity.getScore());
			}catch(Exception e){
				// 分数无法解析时按0分处理
			}			
			scoreTv.setText(entity.getScore());
			scoreRatingBar.setRating(score/2);
			
			// The phone and address rows each hide when their text is null or empty.
			if(TextUtils.isEmpty(entity.getPhone())){
				telLayout.setVisibility(GONE);
			}else{				
				telLayout.setVisibility(VISIBLE);
				telTv.setText(entity.getPhone());
			}
			
			if(TextUtils.isEmpty(entity.getAddress())){
				addressLayout.setVisibility(GONE);
			}else{				
				addressLayout.setVisibility(VISIBLE);
				addressTv.setText(entity.getAddress());
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
