package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dev.beautydiary.activity.BindTelActivity;
import com.dev.beautydiary.activity.FeedInfoActivity;
import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.adapter.FeedInfoAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.CommentCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.view.ImageAddTagView;
import com.dev.beautydiary.view.TagView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/** A diary's page, like, comment, follow, share, delete, a user's profile. */
public class DiaryJobsTest extends AppTestBase {

	/** The page of a diary opened by id (as a message opens it) pages its comments by cursor. */
	@Test
	public void diaryPageShowsCommentsAndLoadsMoreByCursor() throws Exception {
		String token = apiLogin("13900000020", "").getString("token");
		String id = apiPost(token, "分页日记");
		for (int i = 1; i <= 12; i++) {
			api(token, "comments/update", "status_id=" + id + "&content=c" + i);
		}
		FeedInfoActivity page = start(FeedInfoActivity.class, new Intent().putExtra("type_id", id));
		RecyclerView list = loaded(page);
		assertEquals(11, cards(list).size());
		View headCard = item(list, 0);
		assertEquals(list.getWidth(), headCard.getWidth());
		String head = texts(headCard);
		assertTrue(head, head.contains("分页日记") && head.contains("评论(12)"));
		assertEquals("c12", ((CommentCardEntity) cards(list).get(1)).getDesc());
		list.scrollBy(0, 100000);
		waitSize(list, 13);
		assertEquals("c2", ((CommentCardEntity) cards(list).get(11)).getDesc());
		assertEquals("c1", ((CommentCardEntity) cards(list).get(12)).getDesc());
		// the same cards in a FeedInfoAdapter report a tap on one to its listener
		final Object[] tapped = new Object[1];
		RecyclerView other = new RecyclerView(page);
		other.setLayoutManager(new LinearLayoutManager(page));
		other.setAdapter(new FeedInfoAdapter(page, cards(list), new RecyclerItemClickListener() {
			public void onItemClick(View v, int position) {
			}

			public void onItemClick(View v, Object card) {
				tapped[0] = card;
			}
		}));
		item(other, 1).performClick();
		assertSame(cards(list).get(1), tapped[0]);
	}

	/** A picture's views: a hospital tag placed on its own, a view reused after a picture with no path. */
	@Test
	public void pictureAndTagViews() throws Exception {
		Activity activity = start(Activity.class, new Intent());
		HospitalEntity hospital = new HospitalEntity();
		hospital.setName("上海时光整形医院");
		TagView hospitalTag = new TagView(activity);
		hospitalTag.updateView(hospital);
		activity.setContentView(hospitalTag); // its placing, posted, runs once it is on the screen
		idleFor(100);

		ImageAddTagView picture = new ImageAddTagView(activity);
		picture.updateView(new ImageEntity(), false);
		picture.updateView(new ImageEntity(new JSONObject("{\"pid\":\"s101a\"}")), false);
		assertEquals(View.VISIBLE, picture.getVisibility());
	}

	/** Like then unlike from the heart of a diary opened from its home card. */
	@Test
	public void likeAndUnlikeDiary() throws Exception {
		final String id = apiPost(apiLogin("13900000022", "").getString("token"), "点赞日记");
		login("13900000021");
		final String token = appToken();
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		RecyclerView homeList = (RecyclerView) home.findViewById(R.id.card_list);
		final FeedCardEntity homeCard = (FeedCardEntity) cards(homeList).get(homeCard(homeList, id));
		item(homeList, cards(homeList).indexOf(homeCard)).performClick();
		FeedInfoActivity page = startHeld(FeedInfoActivity.class, shadowOf(home).getNextStartedActivity());
		View head = item(loaded(page), 0);
		head.findViewById(R.id.iv_like).performClick();
		assertEquals("赞(1)", text(head, R.id.tv_like_num));
		assertEquals(1, likers(head).getChildCount());
		assertFalse(likers(head).getChildAt(0) instanceof TextView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return status(token, id).getInt("like_count") == 1 && homeCard.getLikeNum() == 1 && homeCard.isLike();
			}
		});
		assertEquals("1", text(item(homeList, cards(homeList).indexOf(homeCard)), R.id.tv_like));
		// a fresh page shows the like held by the backend; unliking it there takes it back
		page = start(FeedInfoActivity.class, new Intent().putExtra("type_id", id));
		head = item(loaded(page), 0);
		assertEquals("赞(1)", text(head, R.id.tv_like_num));
		head.findViewById(R.id.iv_like).performClick();
		assertEquals("赞", text(head, R.id.tv_like_num));
		assertEquals("还没有人赞过", ((TextView) likers(head).getChildAt(0)).getText().toString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return status(token, id).getInt("like_count") == 0 && !status(token, id).getBoolean("liked");
			}
		});
	}

	/** A comment typed on the diary's page shows under it, the count goes up, the backend holds it. */
	@Test
	public void commentOnDiary() throws Exception {
		final String id = apiPost(apiLogin("13900000024", "").getString("token"), "评论日记");
		login("13900000023");
		FeedInfoActivity page = start(FeedInfoActivity.class, new Intent().putExtra("type_id", id));
		RecyclerView list = loaded(page);
		EditText input = (EditText) page.findViewById(R.id.edit_input);
		input.setText("   ");
		page.findViewById(R.id.btn_input).performClick();
		assertEquals("请输入有效内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cards(list).size());
		input.setText("恢复得真好");
		page.findViewById(R.id.btn_input).performClick();
		assertEquals("恢复得真好", ((CommentCardEntity) cards(list).get(1)).getDesc());
		assertEquals("", input.getText().toString());
		assertTrue(texts(item(list, 1)).contains("恢复得真好"));
		assertEquals("评论(1)", text(item(list, 0), R.id.tv_comment_num));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONObject data = api("", "pages/status", "status_id=" + id).getJSONObject("data");
		assertEquals(1, data.getJSONObject("status").getInt("comment_count"));
		assertEquals("恢复得真好", data.getJSONObject("comments").getJSONArray("list").getJSONObject(0).getString("text"));
	}

	/**
	 * A comment keeps its text when it can't be shown or sent: before the diary's page has loaded (opening
	 * the keyboard there changes nothing either), and when the backend can't be reached, which takes the
	 * shown comment and its count back.
	 */
	@Test
	public void commentKeepsItsTextBeforeLoadAndWhenNotSent() throws Exception {
		login("13900000050");
		FeedInfoActivity page;
		EditText input;
		synchronized (backend) {
			page = start(FeedInfoActivity.class, new Intent().putExtra("type_id", "102"));
			View root = page.findViewById(R.id.ll_root);
			root.getLayoutParams().height = root.getHeight() / 4; // the keyboard opens
			root.requestLayout();
			idleFor(100);
			input = (EditText) page.findViewById(R.id.edit_input);
			input.setText("先写好的评论");
			page.findViewById(R.id.btn_input).performClick();
			root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			root.requestLayout();
			idleFor(100);
		}
		RecyclerView list = loaded(page);
		assertEquals("先写好的评论", input.getText().toString());
		int size = cards(list).size();
		String count = text(item(list, 0), R.id.tv_comment_num);
		reachable(false);
		try {
			page.findViewById(R.id.btn_input).performClick();
			assertEquals(size + 1, cards(list).size());
			waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			reachable(true);
		}
		assertEquals(size, cards(list).size());
		assertEquals("先写好的评论", input.getText().toString());
		assertEquals(count, text(item(list, 0), R.id.tv_comment_num));
	}

	/** Follow from a home card, then unfollow from the author's profile header. */
	@Test
	public void followAndUnfollowUser() throws Exception {
		JSONObject poster = apiLogin("13900000026", "");
		final String uid = poster.getString("uid");
		String id = apiPost(poster.getString("token"), "关注日记");
		login("13900000025");
		final String me = SharedPrefUtil.getInstance().getUid();
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		RecyclerView homeList = (RecyclerView) home.findViewById(R.id.card_list);
		View card = item(homeList, homeCard(homeList, id));
		assertEquals("+关注", text(card, R.id.btn_follow));
		card.findViewById(R.id.btn_follow).performClick();
		assertEquals("已关注", text(card, R.id.btn_follow));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fans(uid).toString().contains("\"uid\":\"" + me + "\"");
			}
		});
		card.findViewById(R.id.tv_name).performClick();
		UserInfoActivity profile = start(UserInfoActivity.class, shadowOf(home).getNextStartedActivity());
		View header = item(loaded(profile), 0);
		assertEquals("已关注", text(header, R.id.btn_follow));
		assertEquals("1", text(header, R.id.tv_fans));
		header.findViewById(R.id.btn_follow).performClick();
		assertEquals("+关注", text(header, R.id.btn_follow));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fans(uid).length() == 0;
			}
		});
	}

	/** The share icons hand the diary's link and text to the share stand-in. */
	@Test
	public void shareDiary() throws Exception {
		login("13900000027");
		FeedInfoActivity page = start(FeedInfoActivity.class, new Intent().putExtra("type_id", "101"));
		loaded(page);
		UMSocialService sns = SnsUtil.getInstance(page).getController();
		page.findViewById(R.id.iv_friend).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, sns.lastPlatform);
		assertEquals("beautydiary://feed?status_id=101", sns.lastShare.targetUrl);
		assertEquals("小美的美丽日记：双眼皮第七天，消肿了不少", sns.lastShare.text);
		assertTrue(sns.lastShare.imageUrl, sns.lastShare.imageUrl.contains("s101a"));
		// more: WeChat, QQ and cancel; no delete on someone else's diary
		ViewGroup items = popupItems(page);
		assertEquals("微信好友\nQQ\n取消\n", texts(items));
		items.getChildAt(1).performClick();
		assertEquals(SHARE_MEDIA.QQ, sns.lastPlatform);
		assertEquals("beautydiary://feed?status_id=101", sns.lastShare.targetUrl);
	}

	/** Delete one's own diary from its page; home drops it and its page shows it deleted. */
	@Test
	public void deleteOwnDiary() throws Exception {
		login("13900000028");
		final String id = apiPost(appToken(), "删除日记");
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		final RecyclerView homeList = (RecyclerView) home.findViewById(R.id.card_list);
		item(homeList, homeCard(homeList, id)).performClick();
		final FeedInfoActivity page = startHeld(FeedInfoActivity.class, shadowOf(home).getNextStartedActivity());
		loaded(page);
		ViewGroup items = popupItems(page);
		assertEquals("微信好友\nQQ\n删除\n取消\n", texts(items));
		items.getChildAt(2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page.isFinishing() && indexOf(homeList, id) < 0;
			}
		});
		assertNull(backend.statusRecord(id));
		FeedInfoActivity gone = start(FeedInfoActivity.class, new Intent().putExtra("type_id", id));
		final View empty = gone.findViewById(R.id.ll_empty);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("内容不存在或已被删除", text(empty, R.id.tv_empty));
		assertEquals(View.INVISIBLE, gone.findViewById(R.id.iv_more).getVisibility());
		assertEquals(View.GONE, gone.findViewById(R.id.ll_input).getVisibility());
	}

	/** A user's profile, opened from the avatar on their home card, with their diaries. */
	@Test
	public void userProfileWithDiaries() throws Exception {
		String token = apiLogin("13900000029", "").getString("token");
		apiPost(token, "第一篇日记");
		String id = apiPost(token, "第二篇日记");
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		RecyclerView homeList = (RecyclerView) home.findViewById(R.id.card_list);
		item(homeList, homeCard(homeList, id)).findViewById(R.id.iv_icon).performClick();
		UserInfoActivity profile = start(UserInfoActivity.class, shadowOf(home).getNextStartedActivity());
		RecyclerView list = loaded(profile);
		assertEquals(3, cards(list).size());
		assertEquals("用户0029", text(item(list, 0), R.id.tv_name));
		assertEquals(View.GONE, item(list, 0).findViewById(R.id.ll_like).getVisibility());
		assertTrue(texts(item(list, 1)).contains("第二篇日记"));
		assertTrue(texts(item(list, 2)).contains("第一篇日记"));
	}

	/** A profile whose first load failed shows once a pull-to-refresh loads it; a like broadcast meanwhile is let be. */
	@Test
	public void profileShownByRefreshAfterFailedLoad() throws Exception {
		reachable(false);
		UserInfoActivity profile;
		try {
			profile = start(UserInfoActivity.class, new Intent().putExtra("type_id", "2"));
			View empty = profile.findViewById(R.id.ll_empty);
			waitUntil(() -> empty.getVisibility() == View.VISIBLE);
			profile.sendBroadcast(new Intent("action_broadcat_feed_change").putExtra("type_id", "101")
					.putExtra("key_type", FeedCardEntity.TYPE_LIKE).setPackage(profile.getPackageName()));
			idleFor(100);
		} finally {
			reachable(true);
		}
		pullDown(profile.findViewById(R.id.refresh));
		RecyclerView list = (RecyclerView) profile.findViewById(R.id.card_list);
		waitUntil(() -> {
			idleFor(100);
			return list.getAdapter() != null;
		});
		assertEquals("丽丽", text(item(list, 0), R.id.tv_name));
		assertEquals(View.GONE, profile.findViewById(R.id.ll_empty).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_more).getVisibility());
	}

	/** Liking while logged out opens the phone login and changes nothing. */
	@Test
	public void likeWhileLoggedOutOpensLogin() throws Exception {
		int before = status("", "103").getInt("like_count");
		FeedInfoActivity page = start(FeedInfoActivity.class, new Intent().putExtra("type_id", "103"));
		View head = item(loaded(page), 0);
		String label = text(head, R.id.tv_like_num);
		head.findViewById(R.id.iv_like).performClick();
		assertEquals(BindTelActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(label, text(head, R.id.tv_like_num));
		idleFor(500);
		assertEquals(before, status("", "103").getInt("like_count"));
	}

	// ---- helpers ----

	private static JSONObject status(String token, String id) throws Exception {
		return api(token, "pages/status", "status_id=" + id).getJSONObject("data").getJSONObject("status");
	}

	private static JSONArray fans(String uid) throws Exception {
		return api("", "friendships/followers", "uid=" + uid).getJSONObject("data").getJSONArray("list");
	}

	/**
	 * Starts a page opened with key_entity while the backend is held (its handler is synchronized), so
	 * the first page answers after the first layout, as on a device. FeedInfoActivity.update posts a
	 * runnable that reads recyclerView.getChildAt(0); an answer handled between the first layout and
	 * that runnable clears the list and the runnable throws.
	 */
	private static <T extends Activity> T startHeld(Class<T> cls, Intent intent) {
		synchronized (backend) {
			return start(cls, intent);
		}
	}

	/** The page's list once the network's first page is in (not the entity the intent carried). */
	private static RecyclerView loaded(final Activity activity) throws Exception {
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.card_list);
		final Object passed = activity.getIntent().getSerializableExtra("key_entity");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && cards(list).get(0) != passed;
			}
		});
		return list;
	}

	private static List<BaseCardEntity> cards(RecyclerView list) {
		return ((CardListAdapter) list.getAdapter()).getList();
	}

	private static int indexOf(RecyclerView list, String id) {
		List<BaseCardEntity> cards = cards(list);
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i) instanceof FeedCardEntity && id.equals(((FeedCardEntity) cards.get(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the home feed to hold the diary; returns its position. */
	private static int homeCard(final RecyclerView list, final String id) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && indexOf(list, id) >= 0;
			}
		});
		return indexOf(list, id);
	}

	private static void waitSize(final RecyclerView list, final int size) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cards(list).size() == size;
			}
		});
	}

	/** The card view shown at that position (scrolled into view and laid out). */
	private static View item(RecyclerView list, int position) {
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ViewGroup likers(View head) {
		return (ViewGroup) head.findViewById(R.id.ll_container);
	}

	/** Opens the more menu (SharePopWindow) and returns its rows. */
	private static ViewGroup popupItems(Activity page) {
		page.findViewById(R.id.iv_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ViewGroup) popup.getContentView();
	}
}
