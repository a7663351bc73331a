/*
 * Checks the me tab (index 3) and UserListActivity, whose key_type extra picks follows (0), fans
 * (1) or liked diaries (2) for the uid in type_uid. Users, follows and likes are made through the
 * api helpers before any screen starts, and each list screen is judged by its title and card text.
 * The last test checks that a load-more which failed offline does not stop a later one.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.activity.UserListActivity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.fragment.MeFragment;
import com.dev.beautydiary.utils.SharedPrefUtil;

/** The me tab, and the follows, fans and liked-diaries lists. */
public class ProfileListsJobTest extends AppTestBase {

	@Test
	public void meTabShowsOwnProfileAndDiaries() throws Exception {
		login("13900000030");
		apiPost(appToken(), "t3我的第一篇日记");
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		synchronized (backend) { // a like broadcast before the tab's first page changes nothing
			tapTab(home, 3);
			idleFor(0);
			// The broadcast names diary 101 with the like type; the asserts below still expect the
			// profile and the user's own diary.
			home.sendBroadcast(new Intent("action_broadcat_feed_change").putExtra("type_id", "101").putExtra("key_type", FeedCardEntity.TYPE_LIKE));
			idleFor(0);
		}
		View me = fragmentView(home, MeFragment.class);
		// Two cards: the profile card and the one diary posted above.
		String shown = texts(waitForCards(me, R.id.id_recyclerview, 2));
		assertTrue(shown, shown.contains(SharedPrefUtil.getInstance().getSession().getName()));
		assertTrue(shown, shown.contains("t3我的第一篇日记"));
		// The like entry is shown on the user's own tab.
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_like).getVisibility());
		// The toolbar title shows the tab's name.
		assertTrue(texts(home.findViewById(R.id.tb_title)).contains("我"));
	}

	@Test
	public void followsFansAndLikesLists() throws Exception {
		JSONObject b = apiLogin("13900000031", "t3被关注B");
		String c = apiLogin("13900000032", "t3粉丝C").getString("token");
		String diary = apiPost(b.getString("token"), "t3B的日记");
		login("13900000033");
		String uid = SharedPrefUtil.getInstance().getUid();
		api(appToken(), "friendships/create", "uid=" + b.getString("uid"));
		api(c, "friendships/create", "uid=" + uid);
		api(appToken(), "likes/update", "type=0&object_id=" + diary);

		// Follows must hold B, whom this user followed, and not C, who followed this user; fans
		// are the reverse.
		String follows = list(uid, 0);
		assertTrue(follows, follows.startsWith("关注|") && follows.contains("t3被关注B") && !follows.contains("t3粉丝C"));
		String fans = list(uid, 1);
		assertTrue(fans, fans.startsWith("粉丝|") && fans.contains("t3粉丝C") && !fans.contains("t3被关注B"));
		String likes = list(uid, 2);
		assertTrue(likes, likes.startsWith("赞过|") && likes.contains("t3B的日记"));
	}

	/** A load-more tried offline ends, so the follows list loads its next page once the network is back. */
	@Test
	public void followsLoadMoreAgainAfterOfflineTry() throws Exception {
		login("13900000054");
		// Eleven follows, with numbers 13900011011 to 13900011021. The first page shows ten, so
		// the eleventh needs a load-more.
		for (int i = 1; i <= 11; i++) {
			api(appToken(), "friendships/create", "uid=" + apiLogin("139000110" + (10 + i), "t3关注" + i).getString("uid"));
		}
		Intent intent = new Intent().putExtra("type_uid", SharedPrefUtil.getInstance().getUid()).putExtra("key_type", 0);
		UserListActivity activity = start(UserListActivity.class, intent);
		RecyclerView list = waitForCards(activity.getWindow().getDecorView(), R.id.card_list, 10);
		// Offline, the load-more ends with the network-failure toast. Back online, the same scroll
		// must fetch the eleventh card.
		network(false);
		scrollToEnd(list);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		network(true);
		scrollToEnd(list);
		waitForCards(activity.getWindow().getDecorView(), R.id.card_list, 11);
	}

	/** The list screen as UserInfoCardView opens it; its title and cards. */
	private static String list(String uid, int type) throws Exception {
		Intent intent = new Intent().putExtra("type_uid", uid).putExtra("key_type", type).putExtra("type_position", 1);
		UserListActivity activity = start(UserListActivity.class, intent);
		View root = activity.getWindow().getDecorView();
		waitForCards(root, R.id.card_list, 1);
		// The title view may hold several texts; its last line is the list name, compared with 关注,
		// 粉丝 or 赞过.
		String[] title = texts(activity.findViewById(R.id.tb_title)).split("\n");
		return title[title.length - 1] + "|" + texts(activity.findViewById(R.id.card_list));
	}
}
