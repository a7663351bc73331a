/*
 * Lets the user place tags and at most one hospital tag over a square image, then either passes
 * them to ReleaseActivity for a new post (from 0) or returns them to the caller when editing an
 * existing image (from 1). onCreate reads the intent before initData, so type and imgPath are set
 * when the layouts and bitmap are prepared. Once tagLayout has been measured, initData plays a
 * first show(). Tapping the image toggles the two entry layouts through show() and hide(); their
 * shared listeners keep isRunning set so that no new toggle starts mid-animation. Tapping an entry
 * layout opens a picker, and onActivityResult turns the picked entity into a TagView on imgLayout
 * and records it in tagList or hospitalEntity, which the right title button sends on.
 */
package com.dev.beautydiary.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.utils.BitmapUtil;
import com.dev.beautydiary.utils.DensityUtil;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.view.SquareImageView;
import com.dev.beautydiary.view.TagView;
import com.dev.beautydiary.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加标签
 */
public class AddTagActivity extends BaseActivity {
    private final static String TAG = "AddTagActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * picked tag from a picked hospital.
     */
    public final int REQ_ADD_TAG_CODE = 100;
    public final int REQ_ADD_HOSPITAL_CODE = 101;
    //标签来源：识别
    public final static int TYPE_FROM_IDENTIFY = 201;
    //标签来源：分享
    public final static int TYPE_FROM_SHARE = 202;
    /**
     * Static, so one value is shared by every instance; initIntent overwrites it from "key_type",
     * defaulting to share. In identify mode the hospital entry is hidden and the tag entry is
     * centered.
     */
    public static int type = TYPE_FROM_SHARE;
    //来源：0、发布（默认）1、修改已有图片的标签
    private int from = 0;
    private TitleBar titleBar;
    private SquareImageView imgIv = null;
    private LinearLayout tagLayout;
    private LinearLayout hospitalLayout;
    private RelativeLayout imgLayout;
    private String imgPath = null;
    private Animator.AnimatorListener hideAnimatorListener;
    private Animator.AnimatorListener showAnimatorListener;
    private Context context = null;
    //动画的起始y坐标
    public int startY = 20;
    //动画的结束y坐标
    public int endY = 0;
    //动画的偏移量
    public int offsetY = 20;
    //持续时间
    public int duration = 800;
    //间隔时间
    public int interval = 200;
    //动画是否显示出来
    public boolean isShow = false;
    //动画是否在播放中
    private boolean isRunning = false;
    /**
     * Number of AnimatorSets that have ended in the current show or hide; each listener resets it
     * to 0 when a set starts.
     */
    private int count = 0;
    /**
     * Tags sent on by the right title button, kept in step with the TagViews on imgLayout by
     * initIntent, onActivityResult and the delete dialog.
     */
    private ArrayList<TagEntity> tagList = new ArrayList<>();
    /**
     * Only one hospital tag is kept: a new pick removes this view before its replacement is added.
     */
    private TagView hospitalTagView = null;
    private HospitalEntity hospitalEntity = null;
    private TagView editTagView = null;
    private TagEntity editTagEntity = null;
    private AlertDialog dialog;
    private TextView tipTv;
    /**
     * Index returned as "type_position" in edit mode so the caller can tell which image was
     * edited; stays -1 for a new post.
     */
    private int pos = -1;
    float x = 0.0f;
    float y = 0.0f;
    long curTime = 0L;
    boolean isLongClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_add_tag);
        // Must run first, because initIntent and initData use the views found here.
        initView();
        // Runs before initData, which reads type and imgPath set here.
        initIntent();
        initData();
        initListener();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.tb_title);
        imgIv = (SquareImageView) findViewById(R.id.iv_img);
        tagLayout = (LinearLayout) findViewById(R.id.ll_tag);
        hospitalLayout = (LinearLayout) findViewById(R.id.ll_hospital);
        imgLayout = (RelativeLayout) findViewById(R.id.rl_image);
        tipTv = (TextView) findViewById(R.id.tv_tip);
    }

    private void initIntent() {
        type = getIntent().getIntExtra("key_type", TYPE_FROM_SHARE);
        // 0 means a new post carrying only an image path; 1 means editing an ImageEntity whose
        // existing tags are redrawn. Any other value leaves imgPath null, so no bitmap is set.
        from = getIntent().getIntExtra("key_from", 0);
        if (from == 0) {
            imgPath = getIntent().getStringExtra("key_image_path");
        } else if (from == 1) {
            final ImageEntity imageEntity = (ImageEntity) getIntent().getSerializableExtra("key_entity");
            pos = getIntent().getIntExtra("type_position", 0);
            imgPath = imageEntity.getImgPath();
            final List<TagEntity> tags = imageEntity.getTagList();
            titleBar.setTitleRight1(3);
            if (tags != null && tags.size() > 0) {
                // Posted so the loop runs after layout, when imgLayout.getWidth() is the measured
                // width rather than 0; that width is passed for both dimensions because the image
                // area is square.
                imgLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < tags.size(); i++) {
                            TagEntity tag = tags.get(i);
                            TagView tagView = new TagView(context);
                            tagView.updateView(tag, imgLayout.getWidth(), imgLayout.getWidth(), TagView.TYPE_ADD_TAG);
                            tagView.setOnLongClickListener(new TagView.OnLongClickListener() {
                                @Override
                                public void longClickListener(final TagView tagView, final TagEntity entity) {
                                    showDeleteDialog(tagView, entity);
                                }

                                @Override
                                public boolean tagClickListener() {
                                    // Returns true only when this tap was used to hide the showing
                                    // entry layouts.
                                    boolean isClick = isShow;
                                    if (isShow) {
                                        hide();
                                    }
                                    return isClick;
                                }
                            });
                            // Existing tags go into tagList too, so saving without changes returns
                            // all of them.
                            tagList.add(tag);
                            imgLayout.addView(tagView);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置bitmap
     *
     * @param pathUrl 本地图片路径
     */
    public void setBitmap(final String pathUrl) {
        // The bitmap is cut square at the display width, matching the square image view.
        Bitmap bitmap = BitmapUtil.getSquareBitmap(context, pathUrl, DensityUtil.getDisplayWidth(context));
        imgIv.setImageBitmap(bitmap);
    }

    private void initData() {
        if (type == TYPE_FROM_IDENTIFY) {
            hospitalLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tagLayout.setLayoutParams(layoutParams);
            tipTv.setText(R.string.add_tag_text_tip_identify);
        } else {
            tipTv.setText(R.string.add_tag_text_tip);
        }
        // With no path the image view keeps whatever the layout gives it.
        if (TextUtil.isNotNull(imgPath)) setBitmap(imgPath);
        // Posted so tagLayout.getHeight() is measured; endY centers tagLayout in a square as wide
        // as the display. A display width of 1080 and a layout height of 200 give endY = 440.
        // Since isShow starts false, this first run calls show().
        tagLayout.post(new Runnable() {
            @Override
            public void run() {
                endY = (DensityUtil.getDisplayWidth(context) - tagLayout.getHeight()) / 2;
                if (!isRunning) {
                    if (isShow) {
                        hide();
                    } else {
                        show();
                    }
                }
            }
        });
        // Logged before the posted runnable runs, so endY here still holds its earlier value, 0 on
        // first creation.
        LogUtil.d(TAG, "endY=" + endY + ";width=" + DensityUtil.getDisplayWidth(context));
    }

    private void initListener() {
        titleBar.setBarClickListener(new TitleBar.BarClickListener() {
            @Override
            public boolean onClickLeft() {
                return false;
            }

            @Override
            public boolean onClickRight1() {
                Intent intent = new Intent();
                // For a new post the release screen is started and this one stays open; for an
                // edit the same extras plus pos go back as the result and this screen closes.
                if (from == 0) {
                    intent.setClass(context, ReleaseActivity.class);
                    intent.putExtra("key_entity_list", tagList);
                    intent.putExtra("key_image_path", imgPath);
                    intent.putExtra("key_entity", hospitalEntity);
                    startActivity(intent);
                } else if (from == 1) {
                    intent.putExtra("key_entity_list", tagList);
                    intent.putExtra("key_image_path", imgPath);
                    intent.putExtra("key_entity", hospitalEntity);
                    intent.putExtra("type_position", pos);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return true;
            }

            @Override
            public boolean onClickRight2() {
                return false;
            }

            @Override
            public boolean onClickMiddle() {
                return false;
            }
        });

        // Taps are ignored while isRunning, so a show and a hide never overlap.
        imgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunning) {
                    if (isShow) {
                        hide();
                    } else {
                        show();
                    }
                }
            }
        });
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the entry layouts before leaving for the picker; unlike the image tap,
                // this does not check isRunning.
                hide();
                Intent intent = new Intent(context, SelectTagActivity.class);
                startActivityForResult(intent, REQ_ADD_TAG_CODE);
                // The analytics event is recorded only in share mode; the hospital entry below
                // always records its own.
                if (type == TYPE_FROM_SHARE) {
                    MobclickAgent.onEvent(context, "r_features1");
                }
            }
        });
        hospitalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                Intent intent = new Intent(context, SelectHospitalActivity.class);
                startActivityForResult(intent, REQ_ADD_HOSPITAL_CODE);
                MobclickAgent.onEvent(context, "r_hospital");
            }
        });

        hideAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isRunning = true;
                count = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both show() and hide() start two AnimatorSets with this one listener, so count
                // reaches 2 only when both have ended. Only then is isRunning cleared, and in share
                // mode the layouts go GONE so they stop taking clicks.
                count++;
                if (count == 2) {
                    if (type == TYPE_FROM_SHARE) {
                        tagLayout.setVisibility(View.GONE);
                        hospitalLayout.setVisibility(View.GONE);
                    }
                    isRunning = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel clears isRunning at once, without waiting for the other set to end.
                isRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        showAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at start because a hide in share mode leaves both layouts GONE.
                tagLayout.setVisibility(View.VISIBLE);
                hospitalLayout.setVisibility(View.VISIBLE);
                isRunning = true;
                count = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same two-set count as the hide listener, in either mode.
                count++;
                if (count == 2) {
                    isRunning = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
    }

    /**
     * Any title bar event routed here closes the screen.
     */
    @Override
    protected void handleTitleBarEvent(int eventId) {
        finish();
    }

    /**
     * 出现动画
     */
    private void show() {
        // The y path drops from startY past endY by offsetY, rises above it, then settles, giving
        // a bounce: with endY 440 that is 20, 460, 425, 440 over 800 ms, fading in as it moves.
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(tagLayout, "y", startY, endY + offsetY, endY - offsetY + 5, endY).setDuration(duration);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tagLayout, "alpha", 0, 1.0f).setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(yAnimator, alphaAnimator);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(showAnimatorListener);
        set.start();

        // The hospital layout follows the tag layout after interval (200 ms), so the two arrive
        // staggered.
        ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(hospitalLayout, "y", startY, endY + offsetY, endY - offsetY + 5, endY).setDuration(duration);
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(hospitalLayout, "alpha", 0, 1.0f).setDuration(duration);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(yAnimator2, alphaAnimator2);
        set2.setTarget(hospitalLayout);
        set2.setStartDelay(interval);
        set2.addListener(showAnimatorListener);
        set2.start();
        // isShow flips as soon as the animations start, not when they end, so the next toggle
        // picks the opposite action.
        isShow = true;
    }

    /**
     * 隐藏动画
     */
    private void hide() {
        // The order is reversed here: the hospital layout leaves first and the tag layout follows
        // interval later. Each moves endY, endY + offsetY, startY, for example 440, 460, 20, while
        // fading out.
        ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(hospitalLayout, "y", endY, endY + offsetY, startY).setDuration(duration);
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(hospitalLayout, "alpha", 1.0f, 0).setDuration(duration);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(yAnimator2, alphaAnimator2);
        set2.setTarget(hospitalLayout);
        set2.addListener(hideAnimatorListener);
        set2.start();

        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(tagLayout, "y", endY, endY + offsetY, startY).setDuration(duration);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tagLayout, "alpha", 1.0f, 0).setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(yAnimator, alphaAnimator);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(hideAnimatorListener);
        set.setStartDelay(interval);
        set.start();
        isShow = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "requestCode=" + requestCode + ",resultCode= " + resultCode);
        // Results other than RESULT_OK are ignored entirely, including the call to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_ADD_TAG_CODE) {
                if (data == null) return;
                TagView tagView = new TagView(context);

                TagEntity tagEntity = (TagEntity) data.getSerializableExtra("key_entity");
                // A new tag always starts at 50, 50, whatever position the picked entity carried.
                tagEntity.setX(50);
                tagEntity.setY(50);
                tagView.updateView(tagEntity, imgLayout.getWidth(), imgLayout.getWidth(), TagView.TYPE_ADD_TAG);
                // The entity is added to tagList together with its view, so the delete dialog can
                // later remove both.
                tagList.add(tagEntity);
                imgLayout.addView(tagView);
                tagView.setOnLongClickListener(new TagView.OnLongClickListener() {
                    @Override
                    public void longClickListener(final TagView tagView, final TagEntity entity) {
                        showDeleteDialog(tagView, entity);
                    }

                    @Override
                    public boolean tagClickListener() {
                        boolean isClick = isShow;
                        if (isShow) {
                            hide();
                        }
                        return isClick;
                    }
                });
            } else if (requestCode == REQ_ADD_HOSPITAL_CODE) {
                if (requestCode == REQ_ADD_HOSPITAL_CODE && data == null) return;
                // Removes the previous hospital view, so picking again replaces the hospital
                // rather than adding a second one.
                if (hospitalTagView != null) {
                    imgLayout.removeView(hospitalTagView);
                }
                hospitalTagView = new TagView(context);
                // The hospital is kept apart from tagList and travels on as "key_entity" when
                // saving.
                hospitalEntity = (HospitalEntity) data.getSerializableExtra("key_entity");
                hospitalTagView.updateView(hospitalEntity, imgLayout.getWidth(), imgLayout.getWidth(), TagView.TYPE_ADD_TAG);
                imgLayout.addView(hospitalTagView);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Nothing happens here after a login.
     */
    @Override
    public void loginSucc() {

    }

    /**
     * 长按删除标签提示框
     */
    private void showDeleteDialog(final TagView tagView, final TagEntity entity) {
        // The dialog's own onClicked is left empty; the two buttons get their handlers in init
        // instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_two, null);
        dialog = DialogUtils.showCustomDialog(context, null, 0, view, new DialogUtils.CustomListener() {

            @Override
            public void onClicked(DialogInterface dialog, View view, int id) {
            }

            @Override
            public void init(View view) {
                TextView tipTv = (TextView) view.findViewById(R.id.tv_desc);
                tipTv.setText(R.string.dialog_tip_delete_tag);
                Button confrimBtn = (Button) view.findViewById(R.id.btn_ok);
                confrimBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(TAG, "ok");
                        // dialog here is the activity field, which holds the dialog returned by
                        // showCustomDialog.
                        dialog.dismiss();
                        // The view and the entity are removed together so the saved list matches
                        // what is on screen; remove drops only the first matching entry.
                        imgLayout.removeView(tagView);
                        tagList.remove(entity);
                    }
                });

                Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(TAG, "cancel");
                        // Cancel only closes the dialog; the tag and its entry in tagList stay.
                        dialog.dismiss();
                    }
                });
            }
        }, new int[]{R.id.btn_ok, R.id.btn_cancel});
    }
}
