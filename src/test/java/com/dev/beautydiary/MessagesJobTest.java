/*
 * Drives the home screen's messages tab (index 2) and its unread badge against the backend. The
 * first test has a second user like, comment on and follow the logged-in user. It checks the cards
 * the tab shows and which screen each card, or a card's name, opens with which type_id extra. The
 * second dispatches push messages through PushAgent and waits for the badge to show their count.
 * Opening the tab must then hide the badge and clear the unread rows in BeautyDiaryDB.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.beautydiary.activity.FeedInfoActivity;
import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.db.BeautyDiaryDB;
import com.dev.beautydiary.fragment.MsgFragment;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

/** The messages tab, and the unread badge raised by push messages. */
public class MessagesJobTest extends AppTestBase {

	@Test
	public void messagesTabListsLikesCommentsFansAndOpensTargets() throws Exception {
		login("13900000034");
		// The diary id returned here is the type_id that the like and comment cards must open.
		String diary = apiPost(appToken(), "t3收消息的日记");
		JSONObject b = apiLogin("13900000035", "t3消息B");
		String token = b.getString("token");
		api(token, "likes/update", "type=0&object_id=" + diary);
		api(token, "comments/update", "status_id=" + diary + "&content=" + enc("t3评论内容"));
		api(token, "friendships/create", "uid=" + SharedPrefUtil.getInstance().getUid());

		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		tapTab(home, 2);
		// Three cards are expected, one per action made by user B.
		RecyclerView list = waitForCards(fragmentView(home, MsgFragment.class), R.id.id_recyclerview, 3);
		String shown = texts(list);
		// A comment card shows the comment text on the line under its header.
		assertTrue(shown, shown.contains("@t3消息B 赞了你") && shown.contains("@t3消息B 评论了你\nt3评论内容")
				&& shown.contains("@t3消息B 关注了你"));

		assertOpens(home, card(list, "赞了你"), FeedInfoActivity.class, diary);
		assertOpens(home, card(list, "评论了你"), FeedInfoActivity.class, diary);
		assertOpens(home, card(list, "关注了你"), UserInfoActivity.class, b.getString("uid"));
		// Tapping the name on a like card opens the sender's profile rather than the diary.
		assertOpens(home, card(list, "赞了你").findViewById(R.id.tv_name), UserInfoActivity.class, b.getString("uid"));
	}

	@Test
	public void pushRaisesBadgeAndMessagesTabClearsIt() throws Exception {
		login("13900000036");
		final HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		// The badge is the second child of the third tab inside view_nav, so this path follows the
		// navigation layout.
		final TextView badge = (TextView) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.view_nav)).getChildAt(2)).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());
		for (int i = 0; i < 2; i++) {
			UMessage msg = new UMessage();
			// Type 1 messages addressed to the logged-in uid; two of them are sent, so the badge
			// must read 2.
			msg.custom = new JSONObject().put("type", 1).put("uid", SharedPrefUtil.getInstance().getUid()).put("status_id", "101")
					.put("sender", new JSONObject().put("uid", "1").put("name", "小美")).toString();
			PushAgent.getInstance(home).dispatchMessage(msg);
		}
		// Dispatched messages may be handled later, so the test polls for the badge instead of
		// asserting at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2");
			}
		});
		tapTab(home, 2);
		assertEquals(View.GONE, badge.getVisibility());
		// Clearing the badge also leaves no row matching the unread condition.
		assertEquals(0, BeautyDiaryDB.getInstance(home).getDBList("type=4 and read='1'").size());
	}

	/**
	 * Returns the first attached card whose text contains kind, and throws an AssertionError if
	 * none does.
	 */
	private static View card(RecyclerView list, String kind) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(kind)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no card " + kind);
	}

	private static void assertOpens(HomeActivity home, View tapped, Class<?> cls, String typeId) {
		tapped.performClick();
		// The next started intent must name the target class and carry the expected id as type_id.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		assertEquals(typeId, started.getStringExtra("type_id"));
	}
}
