/*
 * Robolectric tests that drive the start-up home screen, the phone login screen and a topic's page
 * against the shared test backend. loadedHome and the list helpers read diary cards straight out
 * of the CardListAdapter, so checks don't depend on which views happen to be laid out. Tests that
 * post diaries through the API delete them again in finally, so later tests see the backend's feed
 * unchanged. For login, requestCode types a number and waits until the backend has issued a code;
 * the test then reads that code with backend.codeFor.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.beautydiary.activity.BindTelActivity;
import com.dev.beautydiary.activity.CategoryListActivity;
import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.db.BeautyDiaryDB;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.service.ReleaseJob;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.AdCardItemView;
import com.dev.beautydiary.view.BannerCardView;

/** Start, phone login, the home feed, a topic's page, swipe back. */
public class HomeJobsTest extends AppTestBase {

	/**
	 * Each test adds one more digit to get its own eleven-digit number, e.g. suffix "0" gives
	 * "13900000010", so logins and posts from different tests never share a user.
	 */
	private static final String MOBILE_PREFIX = "1390000001";

	@Test
	public void homeTabShowsBannerTopicsAndDiaries() throws Exception {
		HomeActivity home = loadedHome();
		// The banner must have pages in its adapter and at least one page view actually created.
		ViewPager banner = (ViewPager) find(home.getWindow().getDecorView(), BannerCardView.class).findViewById(R.id.view_pager);
		assertTrue(banner.getAdapter().getCount() > 0 && banner.getChildCount() > 0);
		String shown = texts(home.getWindow().getDecorView());
		// The three topics must be shown next to each other in this order.
		assertTrue(shown, shown.contains("双眼皮\n鼻部\n皮肤"));
		FeedCardEntity first = feeds(home).get(0);
		// The first diary must be rendered with both its text and its author's name.
		assertTrue(shown, shown.contains(first.getDesc()) && shown.contains(first.getAuthor().getName()));
		assertTrue(tab(home, 0).isSelected());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		// The first back press only shows the "press again" toast and keeps the activity; the
		// second one finishes it.
		pressBack(home);
		assertFalse(home.isFinishing());
		assertEquals(home.getString(R.string.text_toast_finish), ShadowToast.getTextOfLatestToast());
		pressBack(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void messagesAndMeTabsAskLoggedOutUserToLogIn() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		// Tabs 2 and 3 both need a logged-in user. Each tap must start the phone login with
		// key_entity set and leave the home tab selected.
		for (int pos = 2; pos <= 3; pos++) {
			tab(home, pos).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(BindTelActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.hasExtra("key_entity"));
			assertTrue(tab(home, 0).isSelected() && !tab(home, pos).isSelected());
		}
	}

	@Test
	public void phoneLoginStoresSessionAndRefreshesScreens() throws Exception {
		// The count of plain calls taken before the test lets the later sublist hold only the
		// requests made during this login.
		final int plain = backend.plainCalls().size();
		final HomeActivity home = loadedHome();
		// Login replaces the home list's adapter, so a changed adapter shows the home screen was
		// refreshed.
		final Object oldAdapter = homeList(home).getAdapter();
		tab(home, 3).performClick();
		BindTelActivity bind = start(BindTelActivity.class, shadowOf(home).getNextStartedActivity());
		final String mobile = MOBILE_PREFIX + "0";
		requestCode(bind, mobile);
		((EditText) bind.findViewById(R.id.edit_verify_code)).setText(backend.codeFor(mobile));
		bind.findViewById(R.id.btn_complete).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPrefUtil.getInstance().isLogin() && homeList(home).getAdapter() != oldAdapter;
			}
		});
		assertTrue(bind.isFinishing());
		assertEquals(mobile, SharedPrefUtil.getInstance().getMobile());
		// The slice from the starting count to now must be empty: no request in this login went
		// without TLS.
		assertEquals("code, login and token requests all went over TLS", "[]", backend.plainCalls().subList(plain, backend.plainCalls().size()).toString());
		tab(home, 3).performClick();
		// Once logged in, the me tab opens no login screen and becomes selected itself.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(tab(home, 3).isSelected());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// substring(7) keeps the last four digits, e.g. "13900000010" gives "0010", so the
				// me tab should show "用户0010".
				return texts(home.getWindow().getDecorView()).contains("用户" + mobile.substring(7));
			}
		});
	}

	@Test
	public void phoneLoginErrors() throws Exception {
		// With no user logged in, checkLogin starts the phone login from the application; the next
		// intent the application started opens it here.
		Util.checkLogin(RuntimeEnvironment.getApplication());
		final BindTelActivity bind = start(BindTelActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((EditText) bind.findViewById(R.id.edit_phone)).setText("12900000011");
		// This number is refused before any request is made, and the mobile error is shown.
		bind.findViewById(R.id.btn_get_verify_code).performClick();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_mobile_error).getVisibility());

		String mobile = MOBILE_PREFIX + "1";
		requestCode(bind, mobile);
		// A valid number hides the mobile error again; it is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, bind.findViewById(R.id.tv_mobile_error).getVisibility());
		String code = backend.codeFor(mobile);
		((EditText) bind.findViewById(R.id.edit_verify_code)).setText(code.equals("1111") ? "2222" : "1111");
		bind.findViewById(R.id.btn_complete).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bind.findViewById(R.id.tv_code_error).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(SharedPrefUtil.getInstance().isLogin());
		assertFalse(bind.isFinishing());
	}

	@Test
	public void phoneLoginScreenWithoutUserClosesAndReadsSmsCode() throws Exception {
		// Opened with an empty intent, the login screen ends up finishing by itself.
		assertTrue(Robolectric.buildActivity(BindTelActivity.class, new Intent()).setup().destroy().get().isFinishing());
		RoboCursor sms = new RoboCursor();
		sms.setColumnNames(Arrays.asList("body", "address", "person"));
		// A fake SMS inbox holding one message whose body carries the code 4321.
		sms.setResults(new Object[][] { { "验证码 4321", "10690000", "" } });
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		shadowOf(resolver).setCursor(Uri.parse("content://sms/"), sms);
		Util.checkLogin(RuntimeEnvironment.getApplication());
		BindTelActivity bind = start(BindTelActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The change notice reaches the screen's SMS observer, and idleFor(0) runs what it posted.
		// The code is then read from the body and the cursor is closed.
		resolver.notifyChange(Uri.parse("content://sms/"), null);
		idleFor(0);
		assertEquals("4321", ((EditText) bind.findViewById(R.id.edit_verify_code)).getText().toString());
		assertTrue(sms.isClosed());
	}

	@Test
	public void pullToRefreshShowsNewDiary() throws Exception {
		final HomeActivity home = loadedHome();
		String token = apiLogin(MOBILE_PREFIX + "2", "").getString("token");
		final String text = "t1 下拉刷新 " + System.nanoTime();
		String id = apiPost(token, text);
		try {
			View refresh = home.findViewById(R.id.refresh);
			// A pull of four times 64dp in pixels, e.g. 384 px at density 1.5. It is sent as a
			// down event, two moves and an up.
			float pull = 4 * 64 * home.getResources().getDisplayMetrics().density;
			long t = SystemClock.uptimeMillis();
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + pull / 2, 0));
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + pull, 0));
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + pull, 0));
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Idling inside the check lets the refresh's delayed work run between polls.
					idleFor(100);
					return texts(homeList(home)).contains(text);
				}
			});
		} finally {
			api(token, "statuses/destroy", "status_id=" + id);
		}
	}

	@Test
	public void loadMoreAppendsNextPage() throws Exception {
		String token = apiLogin(MOBILE_PREFIX + "3", "").getString("token");
		List<String> ids = new ArrayList<String>();
		try {
			// Eleven posts make sure more diaries exist than fit on the first page of ten.
			for (int i = 0; i < 11; i++) {
				ids.add(apiPost(token, "t1 加载更多 " + i));
			}
			FailureCardEntity failed = new FailureCardEntity(); // a diary that failed to send is on the first page only
			failed.setState(ReleaseJob.STATE_FAILED);
			BeautyDiaryDB.getInstance(RuntimeEnvironment.getApplication()).addFailureEntity(failed);
			final HomeActivity home = loadedHome();
			final List<String> firstPage = feedIds(home);
			assertEquals(10, firstPage.size());
			ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo online = manager.getActiveNetworkInfo();
			ShadowConnectivityManager network = shadowOf(manager);
			// With no active network the first scroll to the end may only toast.
			network.setActiveNetworkInfo(null);
			homeList(home).scrollBy(0, 100000); // offline: only a toast, and a later load-more still runs
			network.setActiveNetworkInfo(online);
			// Scrolling up a little and back down reaches the end a second time, now with the
			// network restored.
			homeList(home).scrollBy(0, -100);
			homeList(home).scrollBy(0, 100000);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return feedIds(home).size() > 10;
				}
			});
			List<String> all = feedIds(home);
			// The first ten stay in place and the eleventh is new, so the next page repeats
			// nothing already shown.
			assertEquals(firstPage, all.subList(0, 10));
			assertFalse(firstPage.contains(all.get(10)));
			int local = 0;
			for (BaseCardEntity card : ((CardListAdapter) homeList(home).getAdapter()).getList()) {
				local += card instanceof FailureCardEntity ? 1 : 0;
			}
			// The failed local diary must appear exactly once; appending the next page must not
			// add it again.
			assertEquals(1, local);
		} finally {
			for (String id : ids) {
				api(token, "statuses/destroy", "status_id=" + id);
			}
		}
	}

	/** A like broadcast that comes before the first page (no cache yet) changes nothing. */
	@Test
	public void feedChangeBeforeFirstPage() throws Exception {
		// Holding the backend keeps the first page from answering, so the like broadcast is
		// handled before any feed exists. The test passes if nothing throws.
		synchronized (backend) {
			HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
			home.sendBroadcast(new Intent("action_broadcat_feed_change").putExtra("type_id", "101").putExtra("key_type", FeedCardEntity.TYPE_LIKE));
			idleFor(0);
		}
	}

	@Test
	public void cachedFirstPageShownWhileBackendUnreachable() throws Exception {
		// Loading a home once stores its first page. The diary posted afterwards is therefore
		// missing from that cache.
		List<String> cached = feedIds(loadedHome());
		String token = apiLogin(MOBILE_PREFIX + "4", "").getString("token");
		String id = apiPost(token, "t1 缓存之后");
		reachable(false);
		try {
			HomeActivity second = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
			// With the backend unreachable, a new home shows the cached page at once.
			assertEquals(cached, feedIds(second));
			// A real-time wait followed by idling lets the failed request finish and be handled.
			// The list must still equal the cache afterwards.
			Thread.sleep(500);
			idleFor(1000);
			assertEquals(cached, feedIds(second));
		} finally {
			reachable(true);
			api(token, "statuses/destroy", "status_id=" + id);
		}
	}

	@Test
	public void topicOpensItsCategoryPageWithDiaries() throws Exception {
		HomeActivity home = loadedHome();
		// find searches depth first, so this is the first topic item in the home screen's views.
		AdCardItemView topic = find(home.getWindow().getDecorView(), AdCardItemView.class);
		assertEquals("双眼皮", ((TextView) topic.findViewById(R.id.tv_ad)).getText().toString());
		topic.findViewById(R.id.rl_ad).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), intent.getComponent().getClassName());
		final CategoryListActivity page = start(CategoryListActivity.class, intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !feeds(page).isEmpty();
			}
		});
		// The topic page lists diary 101 and not 102, so it holds only that topic's diaries.
		assertTrue(feedIds(page).contains("101") && !feedIds(page).contains("102"));
		assertTrue(texts(page.getWindow().getDecorView()).contains(feeds(page).get(0).getDesc()));
		assertTrue(texts(page.findViewById(R.id.tb_title)).contains("双眼皮"));
	}

	@Test
	public void swipeRightGoesBack() throws Exception {
		Util.checkLogin(RuntimeEnvironment.getApplication());
		BindTelActivity bind = start(BindTelActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		float slop = bind.getResources().getDimension(R.dimen.dis_touch_slop);
		// A drag of six slops straight down does not go back.
		drag(bind, 0, 6 * slop);
		assertFalse(bind.isFinishing());
		// A drag of twelve slops right with one slop down finishes the screen.
		drag(bind, 12 * slop, slop);
		assertTrue(bind.isFinishing());
	}

	// ---- helpers ----

	private static HomeActivity loadedHome() throws Exception {
		// Returns only once the adapter holds at least one diary card; other card kinds alone
		// don't count.
		final HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !feeds(home).isEmpty();
			}
		});
		return home;
	}

	private static RecyclerView homeList(Activity home) {
		return (RecyclerView) home.findViewById(R.id.card_list);
	}

	private static List<FeedCardEntity> feeds(Activity home) {
		List<FeedCardEntity> feeds = new ArrayList<FeedCardEntity>();
		CardListAdapter adapter = (CardListAdapter) homeList(home).getAdapter();
		// Before the first page there is no adapter; an empty list is used instead of failing.
		for (BaseCardEntity card : adapter == null ? new ArrayList<BaseCardEntity>() : adapter.getList()) {
			if (card instanceof FeedCardEntity) {
				feeds.add((FeedCardEntity) card);
			}
		}
		return feeds;
	}

	private static List<String> feedIds(Activity home) {
		List<String> ids = new ArrayList<String>();
		for (FeedCardEntity feed : feeds(home)) {
			ids.add(feed.getId());
		}
		return ids;
	}

	private static View tab(HomeActivity home, int pos) {
		// Each tab is the first child of the nav bar's child at pos; its selected state is what
		// the tests check.
		return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.view_nav)).getChildAt(pos)).getChildAt(0);
	}

	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		// Children are tried in order only when the view is a group. The first match found is
		// returned, and null if nothing matches.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void pressBack(Activity activity) {
		// A full press is sent, key down and then key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A quick drag through the activity's window, dx to the right and dy down. */
	private static void drag(Activity activity, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at (20, 200) and moves in four equal steps 10 ms apart, e.g. dx of 12
		// slops passes 3, 6, 9 and 12 slops. It ends with an up event at 50 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + dx * i / 4, 200 + dy * i / 4, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20 + dx, 200 + dy, 0));
	}

	private static void requestCode(BindTelActivity bind, final String mobile) throws Exception {
		((EditText) bind.findViewById(R.id.edit_phone)).setText(mobile);
		bind.findViewById(R.id.btn_get_verify_code).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the backend has issued a code for this number, so the caller
				// can read it with codeFor.
				return backend.codeFor(mobile) != null;
			}
		});
	}
}
