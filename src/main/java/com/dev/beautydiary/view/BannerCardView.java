/*
 * Shows a BannerCardEntity's images in a swipeable ViewPager with a circle indicator, and opens
 * the current image's schema when the card is clicked. updateView builds one BigImgView per image,
 * attaches them through BigPicPagerAdapter and hands the pager to the indicator. The page-change
 * listener keeps curPosition as the page number wrapped to the image count and fills the newly
 * selected view with its image. The click handler reads curPosition to pick the image, sends an
 * intent limited to the app package with the schema as data, and logs an "h_banner" event.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.BannerCardEntity;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.view.pager.BigImgView;
import com.dev.beautydiary.view.pager.BigPicPagerAdapter;
import com.dev.beautydiary.view.pager.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BannerCardView extends LinearLayout {
	private static final String TAG = "BannerCardView";
	
	/**
	 * Multiplier for the starting page: the pager starts at the image count times this value plus
	 * the wanted index. For example, 3 images and position 1 give page 3001, and 3001 % 3 wraps
	 * back to index 1.
	 */
	private static final int OFFSET_LEFT = 1000;

	private Context context;

	private BannerCardEntity entity;

	private CirclePageIndicator indicatorView;

	private ViewPager pager;

	private ArrayList<BigImgView> imgViewList;

	private BigPicPagerAdapter adapter;
	
	/**
	 * Index into the current image list, reduced modulo its size whenever it is set; the click
	 * handler reads it to choose which image to open.
	 */
	private int curPosition = 1;

	private ImgClickListener imgClickListener = null;

	public interface ImgClickListener {
		void onImgClick(List<ImageEntity> imgList, int position);
	}

	public BannerCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerCardView(Context context) {
		super(context, null);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.card_banner, this);
		indicatorView = (CirclePageIndicator) findViewById(R.id.view_indicator);
		pager = (ViewPager) findViewById(R.id.view_pager);

	}

	public void updateView(BannerCardEntity entity) {
		updateView(entity, 0);
	}

	public void updateView(BannerCardEntity entity, int position) {
		updateView(entity, position, null);
	}

	/**
	 * entity must be non-null. A null or empty image list returns before anything is rebuilt,
	 * leaving the previous pager, listeners and curPosition in place.
	 */
	private void updateView(BannerCardEntity entity, int position,
			ImgClickListener listner) {
		this.entity = entity;

		final List<ImageEntity> imgList = entity.getList();
		if(imgList != null && imgList.size() > 0){
			// Wraps the requested position into range; for example, position 7 with 3 images gives
			// 2.
			curPosition = position % imgList.size();
		} else{
			return;
		}

		imgViewList = new ArrayList<BigImgView>();
		for (int i = 0; i < imgList.size(); i++) {
			imgViewList.add(new BigImgView(context));
		}

		adapter = new BigPicPagerAdapter(imgViewList);
		pager.setAdapter(adapter);

		indicatorView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogUtil.d(TAG, "onPageSelected:" + position);
				// position is a page number from the large virtual range, so it is reduced modulo
				// the view count before indexing imgViewList and imgList, which have the same
				// length.
				curPosition = position % imgViewList.size();
				imgViewList.get(curPosition).updateView(imgList.get(curPosition));				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LogUtil.d(TAG, "onPageScrolled:" + position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				LogUtil.d(TAG, "onPageScrollStateChanged");

			}
		});
		// start far from the left edge so the pager can be swiped in both directions
		indicatorView.setViewPager(pager, imgList.size() * OFFSET_LEFT
				+ curPosition);

		// The card's click listener is replaced on each full update and captures that call's
		// imgList, so later clicks use that list together with the index tracked in curPosition.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageEntity imgEntity = imgList.get(curPosition);
				if (imgEntity == null
						|| TextUtils.isEmpty(imgEntity.getSchema())) {
					return;
				}
				Uri uri = Uri.parse(imgEntity.getSchema());
				// The intent names no component, only the package from ApplicationConfig and the
				// schema URI, so Android resolves it to an activity in that package that handles
				// the URI.
				Intent intent = new Intent();
				intent.setPackage(ApplicationConfig.getInstance()
						.getPackageName());
				intent.setData(uri);
				context.startActivity(intent);
				MobclickAgent.onEvent(context, "h_banner");
			}
		});
	}

	public void setImgClickListenr(ImgClickListener imgClickListener) {
		this.imgClickListener = imgClickListener;
	}

	public ImgClickListener getClickListener() {
		return this.imgClickListener;
	}
}
