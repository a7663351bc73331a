/*
 * Draws one tag marker, a dot with a label on its left or right, over an image area, keeping the
 * position in a TagEntity as percentages of that area. updateView binds the entity and the area
 * size and picks a mode. TYPE_ADD_TAG sends touches to a GestureDetector, where dragging moves the
 * view and rewrites the percentages and a tap flips the label side. TYPE_FEED starts an endless
 * dot pulse and consumes touches without acting on them. HospitalEntity tags get a longer label
 * pinned near the bottom-right corner and cannot be dragged or flipped. hide and show fade the
 * visible label out or in, and isRunning tells whether a fade is still going.
 */
package com.dev.beautydiary.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.utils.LogUtil;

/**
 * 标签view
 */
public class TagView extends LinearLayout {

	private static final String TAG = "TagView";

	/**
	 * TYPE_FEED shows a read-only tag with a pulsing dot and TYPE_ADD_TAG makes the tag editable;
	 * any other value does neither.
	 */
	public static final int TYPE_FEED = 1;
	public static final int TYPE_ADD_TAG = 2;

	private Context context;
	/**
	 * Gates onTouchEvent; it is true only after updateView with TYPE_ADD_TAG for a non-hospital
	 * tag.
	 */
	private boolean canOperate = false;

	/**
	 * Size of the area in pixels, used to turn entity percentages into positions and back; the
	 * one-argument updateView leaves both at 0.
	 */
	public int width = 0;
	public int height = 0;

	private TextView leftTagTv;
	private TextView rightTagTv;
	private ImageView dotIv;
	private ImageView iv_dot2;
	private View rl_pot;
	private GestureDetector detector;
	private TagEntity entity;
	private ObjectAnimator obanim; // view渐变效果
	float x = 0;
	float y = 0;
	long curTime = 0;
	boolean canMoveTouch = false;
	boolean isMoveTouch = false;
	/**
	 * Any message becomes a single long-click callback while canMoveTouch is set; canMoveTouch is
	 * cleared first, so the callback fires once.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (canMoveTouch && listener != null) {
				canMoveTouch = false;
				isMoveTouch = true;
				listener.longClickListener(TagView.this, entity);
			}
		}
	};
	public OnLongClickListener listener = null;
	private boolean isHide = false;
	private AnimatorSet viewanim = new AnimatorSet(); // view渐变效果
	private ValueAnimator pulseAnim; // 圆点脉冲

	public TagView(Context context) {
		super(context);
		initView(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Both directions use the same bounds: the new top-left must lie strictly between 0 and the
	 * area size minus the view's own size on each axis. E.g. an area 1000 wide and a view 200 wide
	 * allow x in (0, 800). A rejected move is dropped whole, not clamped.
	 */
	private boolean canMove(float x, float y) {
		int width = getWidth();
		int height = getHeight();
		boolean b = false;
		if (entity.getDirection() == 0) {
			if (x > 0 && x < this.width - width && y > 0
					&& y < this.height - height) {
				b = true;
			}
		} else {
			if (x > 0 && x < this.width - width && y > 0
					&& y < this.height - height) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Flipping shifts the view by the label width, so a flip is allowed only when that shift stays
	 * inside the area; rightTagTv's width is the shift checked in both directions. With the label
	 * on the right (0), x 150 and a label 120 wide allow the flip, since 150 > 120. With the label
	 * on the left (1), an area 1000 wide, x 700 and a view 100 wide leave 200 to the right, which
	 * is more than 120.
	 */
	private boolean canRotate() {
		boolean b = false;
		if (entity == null) {
			return b;
		}
		int width = rightTagTv.getWidth();
		LogUtil.d(TAG, "dir=" + entity.getDirection() + ",txtWidth=" + width
				+ ",width=" + this.width);
		if (entity.getDirection() == 0) {
			if (getX() > width) {
				b = true;
			}
		} else {
			if (this.width - getX() - getWidth() > width) {
				b = true;
			}
		}
		return b;
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_tag, this);

		rl_pot = (RelativeLayout) findViewById(R.id.rl_pot);
		leftTagTv = (TextView) findViewById(R.id.tv_tag_left);
		rightTagTv = (TextView) findViewById(R.id.tv_tag_right);
		dotIv = (ImageView) findViewById(R.id.iv_dot);
		iv_dot2 = (ImageView) findViewById(R.id.iv_dot2);

		// The detector sees events only while canOperate is true; see onTouchEvent.
		detector = new GestureDetector(context,

		new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				rotateClick();
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Both events are in this view's own coordinates, and the view follows the finger,
				// so xx and yy measure how far the finger has slipped from the point first pressed
				// within the view. Adding them puts that point back under the finger. The place is
				// then stored as a percentage: x 250 in an area 1000 wide becomes 25.
				float xx = e2.getX() - e1.getX();
				float yy = e2.getY() - e1.getY();
				LogUtil.d(TAG, "event2.getX()=" + e2.getX() + ",event1="
						+ e1.getY() + ";event2.getY()=" + e2.getY() + ",event1="
						+ e1.getY());
				LogUtil.d(TAG, "xx=" + xx + ",yy=" + yy);

				float newX = getX() + xx;
				float newY = getY() + yy;
				if (canMove(newX, newY)) {
					setX(getX() + xx);
					setY(getY() + yy);
					entity.setX(getX() * 1f / width * 100f);
					entity.setY(getY() * 1f / height * 100f);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null) {
					listener.longClickListener(TagView.this, entity);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return true;
			}

			// Every touch reports tagClickListener at its start, so a tap reports it twice: here
			// and again in rotateClick. Returning true makes the detector claim the down event, so
			// the view receives the rest of the gesture.
			@Override
			public boolean onDown(MotionEvent e) {
				if (listener != null) {
					listener.tagClickListener();
				}
				return true;
			}
		});
	}

	/**
	 * Binds the text only: with a zero area size and TYPE_FEED the tag is not moved, and the pulse
	 * starts.
	 */
	public void updateView(TagEntity entity) {
		updateView(entity, 0, 0, TYPE_FEED);
	}

	public void updateView(final TagEntity entity, final int width,
			final int height, int type) {
		this.entity = entity;
		this.width = width;
		this.height = height;
		if (entity != null) {
			if (entity instanceof HospitalEntity) {
				String text = ((HospitalEntity) entity).getName();
				if (((HospitalEntity) entity).getDoctorEntity() != null) {
					text += " ";
					text += ((HospitalEntity) entity).getDoctorEntity()
							.getName();
				}
				rightTagTv.setMaxEms(15);
				rightTagTv.setText(text);
				// The code is posted so the label has been laid out and getWidth() is valid. It
				// pins the tag to the bottom-right corner. All operands are int, so the result
				// truncates: width 1000, label 305 and inset 30 give 665 * 100 / 1000 = 66. With no
				// area size (the single-argument updateView) the tag keeps its place.
				rightTagTv.post(new Runnable() {

					@Override
					public void run() {
						if (width == 0 || height == 0) {
							return;
						}
						int labelWidth = rightTagTv.getWidth();
						int labelHeight = rightTagTv.getHeight();
						LogUtil.d(TAG, "width1=" + labelWidth);
						entity.setX((width
								- labelWidth
								- getResources().getDimensionPixelSize(
										R.dimen.common_15))
								* 100
								/ width);
						entity.setY((height
								- labelHeight
								- getResources().getDimensionPixelSize(
										R.dimen.common_5))
								* 100
								/ height);

						setX(entity.getX() * width / 100);
						setY(entity.getY() * height / 100);
					}
				});
				canOperate = false;

			} else {
				// Direction 0 shows the label to the right of the dot and 1 shows it to the left;
				// both labels get the same text, so a flip needs no rebinding.
				if (entity.getDirection() == 0) {
					leftTagTv.setVisibility(View.GONE);
					rightTagTv.setVisibility(View.VISIBLE);
				} else {
					leftTagTv.setVisibility(View.VISIBLE);
					rightTagTv.setVisibility(View.GONE);
				}
				rightTagTv.setMaxEms(10);
				rightTagTv.setText(entity.getDesc());
				leftTagTv.setText(entity.getDesc());
			}
		}
		// Editable tags are placed from their percentages: x 25 in an area 800 wide puts the view
		// at 200 px.
		if (type == TYPE_ADD_TAG) {
			if (!(entity instanceof HospitalEntity)) {
				canOperate = true;
				setX(entity.getX() * width / 100);
				setY(entity.getY() * height / 100);
			}
		} else if (type == TYPE_FEED) {
			// The pulse fades iv_dot2 from opaque to clear while scaling it from 1x to 4x, over
			// 1s. A repeat count of -1 repeats it forever, so the pulse of an earlier call is
			// stopped first, and detaching the view stops it until it is attached again.
			if (pulseAnim != null) {
				pulseAnim.cancel();
			}
			ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
			pulseAnim = anim;
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float currentValue = Float.parseFloat(animation
							.getAnimatedValue().toString());
					iv_dot2.setAlpha(1 - currentValue);
					iv_dot2.setScaleX(3.0f * currentValue + 1f);
					iv_dot2.setScaleY(3.0f * currentValue + 1f);
				}
			});
			anim.setDuration(1000);
			anim.setRepeatCount(-1);
			anim.start();
			canOperate = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (pulseAnim != null && !pulseAnim.isStarted()) {
			pulseAnim.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (pulseAnim != null) {
			pulseAnim.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * A flip moves the view by the label's width, so the dot keeps its place on screen. Going from
	 * the right label to the left one at x 300 with a label 120 wide puts the view at 180. The new
	 * place is then stored back as percentages.
	 */
	private void rotateClick() {
		if (listener != null) {
			listener.tagClickListener();
		}
		if (canRotate()) {
			if (entity.getDirection() == 0) {
				setX(getX() - rightTagTv.getWidth());
				leftTagTv.setVisibility(View.VISIBLE);
				rightTagTv.setVisibility(View.GONE);
				entity.setDirection(1);
			} else {
				setX(getX() + leftTagTv.getWidth());
				leftTagTv.setVisibility(View.GONE);
				rightTagTv.setVisibility(View.VISIBLE);
				entity.setDirection(0);
			}
			entity.setX(getX() * 1f / width * 100f);
			entity.setY(getY() * 1f / height * 100f);
		}
	}

	public TagEntity getEntity() {
		return entity;
	}

	/**
	 * This overload takes TagView's own OnLongClickListener, not View's, so the platform's
	 * long-click handling is left untouched; long presses here come from the GestureDetector.
	 */
	public void setOnLongClickListener(OnLongClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Without canOperate every touch is consumed with no effect, so it does not reach the views
	 * behind the tag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return canOperate ? detector.onTouchEvent(event) : true;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public boolean ViewanimIsrunning() {
		if (viewanim == null) {
			return false;
		}
		return viewanim.isRunning();
	}

	public boolean ObanimIsrunning() {
		if (obanim == null) {
			return false;
		}
		return obanim.isRunning();
	}

	/**
	 * Fades out the label on the current side over 300 ms; the dot container rl_pot is hidden and
	 * isHide set only when the fade ends. Each call builds a new animator, and ObanimIsrunning
	 * reports only the latest one.
	 */
	public void hide(TagEntity e) {
		this.entity = e;
		if (entity.getDirection() == 0) {
			obanim = ObjectAnimator
					.ofFloat(rightTagTv, "alpha", 1f, 0f)
					.setDuration(300);
			obanim.setTarget(rightTagTv);
		} else {
			obanim = ObjectAnimator
					.ofFloat(leftTagTv, "alpha", 1f, 0f)
					.setDuration(300);
		}
		obanim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				rl_pot.setVisibility(View.GONE);
				isHide = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		obanim.start();
	}

	/**
	 * rl_pot becomes visible at once, then the label fades in after a 100 ms delay over 300 ms,
	 * and isHide turns false only at the end. Each call replaces viewanim, so isRunning follows
	 * only the newest show.
	 */
	public void show(TagEntity e) {
		this.entity = e;
		viewanim = new AnimatorSet();
		rl_pot.setVisibility(View.VISIBLE);
		if (entity.getDirection() == 0) {
			ObjectAnimator obanim = ObjectAnimator
					.ofFloat(rightTagTv, "alpha", 0f, 1f)
					.setDuration(300);
			obanim.setStartDelay(100);
			viewanim.play(obanim);
		} else {
			ObjectAnimator obanim = ObjectAnimator
					.ofFloat(leftTagTv, "alpha", 0f, 1f)
					.setDuration(300);
			obanim.setStartDelay(100);
			viewanim.play(obanim);
		}
		viewanim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isHide = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		viewanim.start();
	}

	public boolean isRunning() {
		return (ViewanimIsrunning() || ObanimIsrunning());
	}

	/**
	 * tagClickListener fires on each touch down and on each tap; this class never reads its
	 * boolean result.
	 */
	public interface OnLongClickListener {
		public void longClickListener(TagView view, TagEntity entity);

		public boolean tagClickListener();
	}
}
