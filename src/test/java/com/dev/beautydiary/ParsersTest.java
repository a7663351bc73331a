/*
 * Feeds each parser the text of a server answer, the way the app does, and checks the cards or
 * result object that come back. The answers use single quotes, which org.json reads as strings.
 * The cases cover the order of home feed cards, where each parser takes its paging cursor, how
 * error codes and messages pass through, how SimpleInfoParser turns a field into succ or fail, and
 * which hot-search categories are kept.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dev.beautydiary.entity.AdCardEntity;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.HotCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.MsgCardEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.FeedInfoParser;
import com.dev.beautydiary.parser.HomeFeedListParser;
import com.dev.beautydiary.parser.LoginParser;
import com.dev.beautydiary.parser.MsgListParser;
import com.dev.beautydiary.parser.SearchHotParser;
import com.dev.beautydiary.parser.SimpleInfoParser;
import com.dev.beautydiary.parser.UserListParser;
import com.dev.beautydiary.utils.SharedPrefUtil;

/** The parsers' rules, fed as the app feeds them (the answer's text). */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@SuppressWarnings("unchecked")
	private static <T> JsonDataList<T> list(Object parsed) {
		return (JsonDataList<T>) parsed;
	}

	/**
	 * Joins card types as "[a, b]" so a whole order is compared in one assert.
	 */
	private static String types(List<? extends BaseCardEntity> cards) {
		List<Integer> types = new ArrayList<Integer>();
		for (BaseCardEntity card : cards) {
			types.add(card.getCardType());
		}
		return types.toString();
	}

	@Test
	public void homeFeedBannerThenTopicsThenFeedsInOrder() {
		// Expected order: banner (0), scroll pictures (1), the two feeds (2) in their order with
		// the bare string 'skip' dropped, then the ad card (1) built from the feed item with
		// card_type 1. Item a carries its id inside card_content, and item b carries it on itself.
		JsonDataList<BaseCardEntity> r = list(new HomeFeedListParser().parse("{'code':100000,'data':{'cursor':'20',"
				+ "'feeds':[{'card_type':2,'card_content':{'id':'a'}},'skip',{'card_type':7,'id':'b'},"
				+ "{'card_type':1,'card_content':[{'pid':'p2'}]}],"
				+ "'scroll_pics':{'card_content':[{'pid':'p1'}]},'banner':{'card_content':[{'pid':'p0'}]}}}"));
		assertEquals(100000, r.getErrorCode());
		assertEquals("[0, 1, 2, 2, 1]", types(r.getList()));
		assertEquals("a", ((FeedCardEntity) r.getList().get(2)).getId());
		assertEquals("b", ((FeedCardEntity) r.getList().get(3)).getId());
		assertEquals("p2", ((AdCardEntity) r.getList().get(4)).getList().get(0).getSmallPath());
		// The cursor inside data becomes the next-page id.
		assertEquals("20", r.getMaxId());
	}

	@Test
	public void diaryPageHasTheDiaryThenCommentsPagedByTheCommentsCursor() {
		// The diary card comes first even though status follows comments in the text. The two
		// comments give type 3 cards, and the comments' own cursor c9 pages.
		JsonDataList<BaseCardEntity> r = list(new FeedInfoParser().parse("{'code':100000,'data':{"
				+ "'comments':{'cursor':'c9','list':[{'id':'c1','text':'x'},{'id':'c2','text':'y'}]},'status':{'id':'s1'}}}"));
		assertEquals("[2, 3, 3]", types(r.getList()));
		assertEquals("s1", ((FeedCardEntity) r.getList().get(0)).getId());
		assertEquals("c9", r.getMaxId());
	}

	@Test
	public void userListCursorComesFromDataAndMessageCursorFromTheTop() {
		// The constructor argument becomes each user's type. The cursor comes from data, not the
		// top-level 'top', and the id field lands in uid.
		JsonDataList<UserEntity> users = list(new UserListParser(1).parse(
				"{'code':100000,'cursor':'top','data':{'cursor':'5','list':[{'id':'7','name':'n'}]}}"));
		assertEquals("5", users.getMaxId());
		assertEquals("7", users.getList().get(0).getUid());
		assertEquals(1, users.getList().get(0).getType());

		JsonDataList<MsgCardEntity> msgs = list(new MsgListParser().parse(
				"{'code':100000,'cursor':'m3','data':{'result':[{'type':2,'status_id':'s'}]}}"));
		assertEquals("m3", msgs.getMaxId());
		assertEquals("[5]", types(msgs.getList()));
		assertEquals("s", msgs.getList().get(0).getFeedId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void errorCodeAndMessageReachTheCallerAndNoSessionIsStored() {
		// The code and message reach the result unchanged, there is no user object, and no session
		// is stored.
		JsonResult<UserEntity> r = (JsonResult<UserEntity>) new LoginParser().parse("{'code':100003,'msg':'验证码错误'}");
		assertEquals(100003, r.getErrorCode());
		assertEquals("验证码错误", r.getErrorMsg());
		assertNull(r.getRetObj());
		assertFalse(SharedPrefUtil.getInstance().isLogin());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void simpleInfoMapsPerformResultAndBindedToSuccOrFail() {
		// Each row holds the field, the data and the expected result. perform 3 gives succ and 0
		// gives fail, true gives succ and false gives fail, and any other field returns its own
		// string.
		String[][] cases = { { "perform", "{'perform':3}", "succ" }, { "perform", "{'perform':0}", "fail" },
				{ "binded", "{'binded':true}", "succ" }, { "result", "{'result':false}", "fail" },
				{ "pid", "{'pid':'ab12'}", "ab12" } };
		for (String[] c : cases) {
			JsonResult<String> r = (JsonResult<String>) new SimpleInfoParser(c[0]).parse("{'code':100000,'data':" + c[1] + "}");
			assertEquals(c[0] + c[1], c[2], r.getRetObj());
			assertEquals(100000, r.getErrorCode());
		}
		// With an error code, no result object is produced.
		assertNull(((JsonResult<String>) new SimpleInfoParser("perform").parse("{'code':100002,'msg':'请先登录'}")).getRetObj());
	}

	@Test
	public void searchHotDropsOnlyTheCategoryWithoutSubTags() {
		// One hot tag plus the category that has sub tags make two cards; the category without sub
		// is dropped, so the second card is 鼻部.
		JsonDataList<BaseCardEntity> r = list(new SearchHotParser().parse("{'code':100000,'data':{'hottags':[{'id':'1','name':'双眼皮'}],"
				+ "'cates':[{'id':'2','name':'眼部'},{'id':'3','name':'鼻部','sub':[{'id':'4','name':'隆鼻'}]}]}}"));
		assertEquals(2, r.getList().size());
		assertEquals("鼻部", ((HotCardEntity) r.getList().get(1)).getTitle());
	}
}
