/*
 * Base class for the app's activities: it reports resume and pause to analytics, starts push on
 * create, offers a broadcast receiver that routes app actions to overridable callbacks, and adds a
 * swipe-right-to-go-back gesture. dispatchTouchEvent sees every touch before child views do. A
 * mostly horizontal rightward drag is turned into a cancel for them, and a fast release calls
 * onGestureBack, which passes LEFT_BUTTON to the subclass's handleTitleBarEvent. The receiver
 * exists only after a subclass calls registerReceiver, and onDestroy releases it.
 */
package com.dev.beautydiary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.dev.beautydiary.R;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.lib.PushManager;

public abstract class BaseActivity extends FragmentActivity {
	private final String TAG = "BaseActivity";

	public static final int RIGHT_BUTTON = 0;
	public static final int LEFT_BUTTON = 1;
	protected abstract void handleTitleBarEvent(int action);
	public String mPageTitle;
	public boolean userPresent = true;
	public boolean beBackground = false;

	private BroadcastReceiver mReceiver;
	boolean isDrag=false;

	
	/**
	 * Nothing is unregistered when no receiver is held, so this can run before any registration
	 * and more than once.
	 */
	public void unregisterReceiver() {
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
		mReceiver = null;
	}
	public void registerReceiver(){
		String[] filters = { "action_broadcat_login_succ","action_broadcat_userinfo_succ","action_broadcat_feed_change",
				"action_broadcat_receive_message","action_broadcat_logout_succ"};
		registerReceiver(filters);
	}

	/**
	 * Unregistering first makes repeated calls replace the receiver instead of adding another.
	 * With a null or empty array, the receiver is built but never registered.
	 */
	public void registerReceiver(String[] filers) {
		unregisterReceiver();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d(TAG, "receiver_action=" + intent.getAction());
				if (intent.getAction().equals("action_broadcat_login_succ")) {
					loginSucc();
					LogUtil.i("BaseActivity","send success log");
				}else if (intent.getAction().equals("action_broadcat_userinfo_succ")) {
					userInfoChange();
				}else if (intent.getAction().equals("action_broadcat_feed_change")) {
					// refreshUI runs only when a feed id is present; the int type defaults to 0
					// and is passed on as a string.
					String feedid=intent.getStringExtra("type_id");
					String type=intent.getIntExtra("key_type", 0)+"";
					LogUtil.i("BaseActivity","feedid:id="+feedid+",type="+type);
					if (TextUtil.isNotNull(feedid)){
						refreshUI(feedid, type);
					}
				}else if (intent.getAction().equals("action_broadcat_receive_message")) {
					receiveMsg();
				}else if (intent.getAction().equals("action_broadcat_logout_succ")) {
				}
			}
		};
		if (filers != null && filers.length > 0) {
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < filers.length; i++) {
				String action = filers[i];
				LogUtil.i("BaseActivity", "registerReceiver:action" + action);
				filter.addAction(action);
			}
			registerReceiver(mReceiver, filter);

		}
	}

	public abstract void loginSucc();

	public void refreshUI(String id,String type) {}
	public void receiveMsg() {}
	public void userInfoChange() {}

	protected void onInitActivity() {
	}

	protected void onUpdateActivity() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getApplicationContext());
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewConfiguration configuration = ViewConfiguration.get(getApplicationContext());
		// The slop comes from an app dimension resource, while the fling ceiling comes from the
		// system configuration.
		mTouchSlop = getResources().getDimensionPixelSize(R.dimen.dis_touch_slop);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		super.onCreate(savedInstanceState);
		PushManager.getInstance().onAppStart();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		LogUtil.d(TAG, "onTrackballEvent:" + event.getAction());
		return super.onTrackballEvent(event);
	}
	private MotionEvent mCurrentDownEvent;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * In pixels per second, since velocity is computed over 1000 ms.
	 */
	private final static int FLING_MIN_VELOCITY = 700;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isOnGestureBack(event)) {
			// Masking removes the pointer index bits, so only the action type is compared.
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (mCurrentDownEvent != null) {
					mCurrentDownEvent.recycle();
				}
				// A copy is kept because the dispatched event may be reused; any earlier copy is
				// recycled first.
				mCurrentDownEvent = MotionEvent.obtain(event);
				break;
			}
			case MotionEvent.ACTION_UP: 
				if( isDrag ){		
			        final VelocityTracker velocityTracker = mVelocityTracker;
			           // Units of 1000 give pixels per second, capped at the system maximum.
			           velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					float velocityX = (int) velocityTracker.getXVelocity();
					isDrag=false;
					if (mVelocityTracker != null){
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
					// Only a rightward release faster than 700 px/s goes back; the up event then
					// reaches the views as a cancel.
					if (velocityX>FLING_MIN_VELOCITY){
						onGestureBack();
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (mCurrentDownEvent == null) {// 有可能在其他地方消耗了down事件
					mCurrentDownEvent = MotionEvent.obtain(event);
				}
				float deltaX = MotionEventCompat.getX(event, 0) - mCurrentDownEvent.getX();
				// Vertical distance is doubled, so the drag must be clearly horizontal and
				// rightward. With a slop of 10, deltaX 40 and a raw vertical of 15 (30 after
				// doubling) count as a drag, since 40 > 30 and 40 > 30.
				float deltaY = Math.abs(MotionEventCompat.getY(event, 0) - mCurrentDownEvent.getY()) * 2;
				if (deltaX > mTouchSlop * 3 && deltaX > deltaY){
					isDrag=true;
					// Once a drag is detected, each further move reaches the views as a cancel, so
					// they stop handling the gesture.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				isDrag=false;
			}
			}
		}
		return super.dispatchTouchEvent(event);
	}
	private boolean onGestureBackEnable = true;

	public boolean isOnGestureBackEnable() {
		return onGestureBackEnable;
	}

	public void setOnGestureBackEnable(boolean onGestureBackEnable) {
		this.onGestureBackEnable = onGestureBackEnable;
	}

	/**
	 * The default ignores the event; a subclass can override this to allow the gesture only in
	 * some regions.
	 */
	protected boolean isOnGestureBack(MotionEvent event) {
		return onGestureBackEnable;
	}

	protected void onGestureBack() {
		// The back gesture reuses the subclass's left title bar button handling.
		handleTitleBarEvent(LEFT_BUTTON);
	}

}
