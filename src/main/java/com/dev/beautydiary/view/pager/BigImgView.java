/*
 * Shows one full-screen image page: after inflating its layout, updateView loads the entity's
 * large image into the inner ImageView through the shared ImageLoader. It also makes the whole
 * view open the entity's schema URI inside this app when tapped. The click listener is replaced on
 * every update, so a reused view never keeps an earlier entity's target.
 */
package com.dev.beautydiary.view.pager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.utils.DensityUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigImgView extends RelativeLayout 
{
    public static final String TAG = "BigImgView";

    private Context context;
    private ImageView imgView;
    private boolean isLoading = false;

    public BigImgView(Context context) {
        super(context);
        init(context);
    }

    public BigImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigImgView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here, so the layout is inflated exactly once per instance and
     * imgView is ready before any updateView call.
     */
    private void init(Context context)
    {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_pager_img, this);
        imgView = (ImageView) findViewById(R.id.iv_big_pic);
    }

    /**
     * Passes the display width from DensityUtil as both size arguments.
     */
    public void updateView(final ImageEntity entity ) {
        updateView(entity, DensityUtil.getDisplayWidth(context), 
            DensityUtil.getDisplayWidth(context) );
    }

    /**
     * A null entity returns at once, leaving the previous image and click listener in place.
     */
    public void updateView(final ImageEntity entity, int width, int height) {
        if (entity == null) {
            return;
        }
        // Loading is asynchronous, so the image may appear after this method returns. The URL
        // comes from the entity's small path, mapped through StorageUtil with the "large" size
        // key.
        ImageLoader.getInstance().displayImage(
                StorageUtil.getPid2Url(entity.getSmallPath(), "large"), 
                imgView, 
                ImgConfig.getBannerImgOption());
        if (entity != null && !TextUtils.isEmpty(entity.getSchema())) {
            // The listener is attached only when the schema is non-empty; otherwise an earlier
            // one is dropped.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The schema is parsed only at click time, from the entity captured when
                    // updateView ran. The intent has only a data URI and this app's package, so it
                    // resolves to an activity in this app that handles that URI.
                    Uri uri = Uri.parse(entity.getSchema());
                    Intent intent = new Intent();
                    intent.setPackage(ApplicationConfig.getInstance()
                        .getPackageName());
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }
}
