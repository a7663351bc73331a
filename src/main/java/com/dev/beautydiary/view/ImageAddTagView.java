/*
 * Shows one image in a square RelativeLayout and lays tag views over it at positions taken from
 * the image's tags. Tapping the view switches all the tags between shown and hidden. updateView
 * rebuilds every child and refills tagviewList, and the click listener set by setOnClick passes
 * that list to hideTag. hideTag acts only when no tag is animating and all tags share the same
 * hidden state, so a tap either shows every tag or hides every tag. Taps do nothing until
 * setOnClick has been called.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageAddTagView extends RelativeLayout {
	public ImageAddTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public ImageAddTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ImageAddTagView(Context context) {
		super(context);
		this.context = context;
	}

	private Context context;
	/**
	 * Holds the tag views added by the last updateView that had tags; hideTag reads their hidden
	 * and running flags.
	 */
	private List<TagView> tagviewList = new ArrayList<TagView>();
	public static final String TAG = "ImageAddTagView";
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize(0, spec) returns the spec size for EXACTLY and AT_MOST specs and 0 for
		// UNSPECIFIED, so the parent sets the width first.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),  
				getDefaultSize(0, heightMeasureSpec));  
				int childWidthSize = getMeasuredWidth();  
				// square: height follows width
				heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,  
						MeasureSpec.EXACTLY); 
				// Children are measured against the same exact size both ways, e.g. a width of
				// 1080 px gives a 1080 by 1080 view.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	}
	
	public void updateView(ImageEntity entity, boolean isLocal){
		updateView(entity, isLocal, true);
	}
	
	public void updateView(ImageEntity entity, boolean isLocal, boolean addTag){
		// With no entity, or with neither path set, the view is hidden and returns before the old
		// children are removed. A later entity with a path shows it again.
		if(entity == null || (TextUtils.isEmpty(entity.getSmallPath()) && TextUtils.isEmpty(entity.getImgPath()))){
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		// Each rebuild starts from an empty layout, so the image is always the first child and the
		// tags are drawn above it.
		removeAllViews();
		
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// Local images load from the full image's file path; remote ones are built from the small
		// path with the "large" size through StorageUtil.
		if(isLocal){
			ImageLoader.getInstance().displayImage("file:///" + entity.getImgPath(), img, ImgConfig.getCardImgOption());
			LogUtil.e(TAG, "file:///" + entity.getImgPath());
		}else{
			ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(entity.getSmallPath(), "large"), img, ImgConfig.getCardImgOption());
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(img, params);
		
		// Callers that pass false get only the image, with no tag overlays.
		if(!addTag){
			return;
		}
		
		List<TagEntity> tagList = entity.getTagList();
		if(tagList != null){
			tagviewList.clear();
			for (int i = 0; i < tagList.size(); i++) {
				TagView tagView = new TagView(context);
				TagEntity tagEntity = tagList.get(i);
				tagView.updateView(tagEntity);
				
				// tag position is given as a percentage of the screen width
				RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// For example, x = 25 on a 1080 px wide screen gives a left margin of 25 * 1080 /
				// 100 = 270 px; the cast drops any fraction.
				lp.leftMargin = (int) (tagEntity.getX()*ScreenUtils.getScreenWidth(context.getApplicationContext()) / 100f);
				lp.topMargin = (int) (tagEntity.getY()*ScreenUtils.getScreenWidth(context.getApplicationContext()) / 100f);
				tagView.setLayoutParams(lp);
				
				LogUtil.d(TAG, lp.leftMargin+":"+lp.topMargin + "--" + getWidth()+":" + getWidth());
				addView(tagView, lp);
				tagviewList.add(tagView);
			}
		}
	}
	
	public void hideTag(List<TagView> tagviewlist){
		//动画没执行完时不能进行新的动画
		if(tagviewlist == null ){
			return;
		}
		
		if(running(tagviewlist)){
			return;
		}
		
		// An empty list counts as all hidden, and the loop then runs zero times. With mixed states
		// neither branch runs, so the tap is ignored.
		if(allHide(tagviewlist)){
			for (int i = 0; i < tagviewlist.size(); i++) {
				TagView tagView = tagviewlist.get(i);
				tagView.setHide(false);
				tagView.show(tagviewlist.get(i).getEntity());
			}
		}else if(allShow(tagviewlist)){
			for (int i = 0; i < tagviewlist.size(); i++) {
				TagView tagView = tagviewlist.get(i);
				tagView.setHide(true);
				tagView.hide(tagviewlist.get(i).getEntity());
			}
		}
	}
	
	/**
	 * Returns true as soon as one tag reports an animation in progress.
	 */
	private boolean running(List<TagView> tagviewList){
		for (int i = 0; i < tagviewList.size(); i++) {
			if(tagviewList.get(i).isRunning()){
				return true;
			}
		}
		return false;
	}
	
	private boolean allHide(List<TagView> tagviewList){
		for (int i = 0; i < tagviewList.size(); i++) {
			if(!tagviewList.get(i).isHide()){
				return false;
			}
		}
		return true;
	}
	
	private boolean allShow(List<TagView> tagviewList){
		for (int i = 0; i < tagviewList.size(); i++) {
			if(tagviewList.get(i).isHide()){
				return false;
			}
		}
		return true;
	}
	
	public void setOnClick() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTag(tagviewList);
			}
		});
	}
}
