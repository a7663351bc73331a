/*
 * Robolectric tests of the search tab, the hospital page and direct binds of card views. Tests put
 * diaries on the backend through apiLogin and apiPost, start HomeActivity or HospitalInfoActivity,
 * and poll the shown text with waitForText, which idles the main looper between checks. find walks
 * the view tree depth first for a TextView with exactly the given text, and tap climbs from that
 * view to the nearest ancestor with a click listener, so rows are tapped by their label. The last
 * test switches reachable and network off and on to check that a failed load and an offline
 * load-more both recover.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.activity.HospitalInfoActivity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.HospitalInfoCardEntity;
import com.dev.beautydiary.entity.HotCardEntity;
import com.dev.beautydiary.entity.ListCardEntity;
import com.dev.beautydiary.entity.SimpleEntity;
import com.dev.beautydiary.fragment.SearchFragment;
import com.dev.beautydiary.view.HospitalInfoCardView;
import com.dev.beautydiary.view.HotCardView;
import com.dev.beautydiary.view.ListCardView;

/** Search, and a hospital's page. */
public class SearchHospitalJobTest extends AppTestBase {

	@Test
	public void searchShowsHotTagsSuggestionsAndResults() throws Exception {
		// the newest diaries: one tagged in the 眼部 category (id 1), one with 眼部 only in its text
		String token = apiLogin("13900000037", "t3搜索B").getString("token");
		apiPost(token, "t3眼部按摩心得");
		apiPost(token, "t3标签日记", "[{\"name\":\"双眼皮\",\"parent1\":\"1\",\"parent1_name\":\"眼部\",\"parent2\":\"11\"}]", "");
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		tapTab(home, 1);
		View search = fragmentView(home, SearchFragment.class);
		RecyclerView hotList = waitForCards(search.findViewById(R.id.ll_container), R.id.id_recyclerview, 4);
		String hot = texts(hotList);
		// The three words in a row show that a category is followed by its sub-tags, since the
		// texts helper ends each view's text with a newline.
		assertTrue(hot, hot.contains("热门") && hot.contains("隆鼻") && hot.contains("眼部\n双眼皮\n开眼角"));
		int cell = ((View) find(hotList, "隆鼻").getParent()).getWidth(); // one of three columns
		// The cell width must lie between a quarter and half of the list width; for a 1080-wide
		// list, 270 < cell < 540 holds for three columns of 360.
		assertTrue(cell + " of " + hotList.getWidth(), cell * 4 > hotList.getWidth() && cell * 2 < hotList.getWidth());

		EditText input = (EditText) search.findViewById(R.id.edit_input);
		View list = search.findViewById(R.id.card_list);
		input.setText("眼部");
		// The first suggestion row repeats the typed text as a keyword search, and the category
		// match follows it.
		waitForText(list, "搜索：眼部\n眼部\n");
		tap(list, "眼部"); // the suggestion is the category (id 1)
		String byCategory = waitForText(list, "t3标签日记");
		// A category search must leave out the diary that only has the word in its text.
		assertFalse(byCategory, byCategory.contains("t3眼部按摩心得"));

		input.setText("眼");
		waitForText(list, "开眼角");
		tap(list, "搜索：眼"); // the typed text is a keyword
		String byKeyword = waitForText(list, "t3眼部按摩心得");
		// A keyword search matches both the text and the tag name, so both diaries appear.
		assertTrue(byKeyword, byKeyword.contains("t3标签日记"));

		// the answer for an earlier keystroke adds nothing to the newer list
		input.setText("眼");
		input.setText("眼部");
		waitForText(list, "搜索：眼部\n眼部\n");
		Thread.sleep(500);
		assertFalse(waitForText(list, "眼部"), texts(list).contains("开眼角"));
	}

	/** The system re-creates the home screen on the search tab; the hot tags come back. */
	@Test
	public void searchTabComesBackWhenRecreated() throws Exception {
		// setup runs create, start and resume; recreate on the same controller then destroys the
		// activity and creates it again from its saved state.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		tapTab(home.get(), 1);
		waitForCards(fragmentView(home.get(), SearchFragment.class), R.id.id_recyclerview, 4);
		View search = fragmentView(home.recreate().get(), SearchFragment.class);
		assertTrue(texts(waitForCards(search, R.id.id_recyclerview, 4)).contains("隆鼻"));
	}

	@Test
	public void hospitalPageShowsInfoDoctorsAndDiaries() throws Exception {
		// The diary is posted for hospital 3 and doctor 3, so the page for type_id 3 must list it
		// together with the hospital's details.
		apiPost(apiLogin("13900000039", "t3医院B").getString("token"), "t3时光医院日记", "0", "&hospital_id=3&doctor_id=3");
		HospitalInfoActivity activity = start(HospitalInfoActivity.class, new Intent().putExtra("type_id", "3"));
		String shown = waitForText(activity.findViewById(R.id.card_list), "t3时光医院日记");
		assertTrue(shown, shown.contains("上海时光整形医院") && shown.contains("021-64000003")
				&& shown.contains("上海市徐汇区淮海中路3号") && shown.contains("张医生"));
		assertFalse(shown, shown.contains("王医生"));
	}

	/** Cards bound again as a list reuses them: each shows what its last bind holds. */
	@Test
	public void reboundCardsShowTheirItems() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Each card view is bound twice, so what is checked is what a reused view shows after its
		// second bind.
		HotCardView hot = new HotCardView(context);
		HotCardEntity five = new HotCardEntity();
		five.setList(items("a", "b", "c", "d", "e"));
		hot.updateView(five, null);
		assertEquals("a\nb\nc\nd\ne\n", texts(hot));
		HotCardEntity six = new HotCardEntity();
		six.setList(items("a", "b", "c", "d", "e", "f"));
		six.setMore(true);
		hot.updateView(six, null); // two rows of three: nothing left for "more"
		assertEquals(View.GONE, hot.findViewById(R.id.ll_more).getVisibility());

		ListCardView list = new ListCardView(context);
		ListCardEntity entity = new ListCardEntity();
		// The first bind has no list set; the assertion needs the second bind, with one item, to
		// leave the card visible.
		list.updateView(entity, null);
		entity.setList(items("a"));
		list.updateView(entity, null);
		assertEquals(View.VISIBLE, list.getVisibility());

		HospitalInfoCardView head = new HospitalInfoCardView(context);
		head.updateView(new HospitalInfoCardEntity(new JSONObject("{\"name\":\"a\"}")));
		// The second bind adds phone and address, and both must appear after the name left by the
		// first bind.
		head.updateView(new HospitalInfoCardEntity(new JSONObject("{\"name\":\"b\",\"phone\":\"021\",\"address\":\"c\"}")));
		assertTrue(texts(head), texts(head).contains("021\nc\n"));
	}

	/**
	 * Builds list items that carry only a desc, which is the text the hot and list cards show.
	 */
	private static List<SimpleEntity> items(String... names) {
		List<SimpleEntity> items = new ArrayList<SimpleEntity>();
		for (String name : names) {
			SimpleEntity item = new SimpleEntity();
			item.setDesc(name);
			items.add(item);
		}
		return items;
	}

	/**
	 * A hospital page whose first load failed shows once a pull-to-refresh loads it (a like broadcast
	 * meanwhile is let be), and a load-more tried offline can be tried again once the network is back.
	 */
	@Test
	public void hospitalPageAfterFailedLoadAndOfflineLoadMore() throws Exception {
		String token = apiLogin("13900000052", "t3医院C").getString("token");
		// Eleven diaries: the final wait expects load-more to add exactly one item after the first
		// page.
		for (int i = 1; i <= 11; i++) {
			apiPost(token, "t3首尔第" + i + "篇", "0", "&hospital_id=4");
		}
		reachable(false);
		HospitalInfoActivity activity;
		try {
			activity = start(HospitalInfoActivity.class, new Intent().putExtra("type_id", "4"));
			View empty = activity.findViewById(R.id.ll_empty);
			// While unreachable, the first load fails and the page shows its empty view.
			waitUntil(() -> empty.getVisibility() == View.VISIBLE);
			// A like broadcast sent while the page is empty must not break the later refresh.
			activity.sendBroadcast(new Intent("action_broadcat_feed_change").putExtra("type_id", "101")
					.putExtra("key_type", FeedCardEntity.TYPE_LIKE).setPackage(activity.getPackageName()));
			idleFor(100);
		} finally {
			reachable(true);
		}
		pullDown(activity.findViewById(R.id.refresh));
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.card_list);
		waitForText(list, "t3首尔第11篇");
		// The count after the first page, kept for comparison once load-more succeeds.
		int count = list.getAdapter().getItemCount();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_empty).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_more).getVisibility());
		// Offline, scrolling to the end tries load-more and shows the network failure toast; the
		// second scroll, online, must try again.
		network(false);
		scrollToEnd(list);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		network(true);
		scrollToEnd(list);
		// idleFor inside the condition lets the main looper deliver the load-more result between
		// checks.
		waitUntil(() -> {
			idleFor(20);
			return list.getAdapter().getItemCount() == count + 1;
		});
	}

	/** Lets the main looper and layout run until the view shows the text; returns all it shows. */
	private static String waitForText(final View view, final String text) throws Exception {
		// Polls until the view's texts contain text, idling 20 ms before each check.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				idleFor(20);
				return texts(view).contains(text);
			}
		});
		return texts(view);
	}

	/** Taps the clickable view that holds the text. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		// A label often has no click listener of its own, so the walk climbs to the nearest
		// ancestor that has one.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Depth first in child order, returning the first exact match or null; views that are not
	 * groups end the search at themselves.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
