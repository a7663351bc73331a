/*
 * Checks three pieces of app infrastructure. Failure cards are inserted once into the shared
 * BeautyDiaryDB and then updated in their own row as their state changes. The unread count is the
 * number of type 4 rows whose read column is '1', and push messages add to it. A login answer
 * parsed by LoginParser fills the session, so HttpUtil's base GET parameters carry a token whose
 * fields match the issued one. The first two tests use only the database and PushManager; the
 * third also goes through the backend with the api helper.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.net.Uri;
import android.util.Base64;

import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.db.BeautyDiaryDB;
import com.dev.beautydiary.entity.DBEntity;
import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.LoginParser;
import com.dev.beautydiary.service.ReleaseJob;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.Util;
import com.umeng.lib.PushManager;

/** The DB's insert-or-update and unread count, the session and token round trip. */
public class InfraRulesTest extends AppTestBase {

	@Test
	public void failureEntityIsInsertedThenUpdatedInItsRow() {
		BeautyDiaryDB db = BeautyDiaryDB.getInstance(RuntimeEnvironment.getApplication());
		FailureCardEntity sending = new FailureCardEntity();
		sending.setState(ReleaseJob.STATE_WAITING);
		sending.setStatus("发送中");
		// The first add inserts the row and writes its new id back into the entity, so the id can
		// be read from the same object afterwards.
		db.addFailureEntity(sending);
		long id = sending.getId();
		assertTrue(id > 0);
		// A waiting card shows on the sending list and not on the failed list, so the two queries
		// split rows by state.
		assertEquals(id, db.getSendingDBListByState().get(0).getId());
		assertTrue(db.getFailureDBListByState(ReleaseJob.STATE_FAILED).isEmpty());

		sending.setState(ReleaseJob.STATE_FAILED);
		// Adding the same entity again, now with an id, updates its row instead of inserting a new
		// one. The id stays, the row moves from the sending list to the failed list, and the
		// status text set earlier is kept.
		db.addFailureEntity(sending);
		assertEquals(id, sending.getId());
		assertTrue(db.getSendingDBListByState().isEmpty());
		List<FailureCardEntity> failed = db.getFailureDBListByState(ReleaseJob.STATE_FAILED);
		assertEquals(1, failed.size());
		assertEquals(id, failed.get(0).getId());
		assertEquals("发送中", failed.get(0).getStatus());

		// A second insert gets a larger id. Deleting by the first id removes only that row, so the
		// sending list still holds the second one.
		FailureCardEntity other = new FailureCardEntity();
		other.setState(ReleaseJob.STATE_WAITING);
		db.addFailureEntity(other);
		assertTrue(other.getId() > id);
		db.deleteFailureEntityById(id);
		assertTrue(db.getFailureDBListByState(ReleaseJob.STATE_FAILED).isEmpty());
		assertEquals(1, db.getSendingDBListByState().size());
	}

	@Test
	public void unreadCountIsThePushedRowsStillUnread() throws Exception {
		// Rows counted as unread are type 4 with read stored as '1'; the local named read below
		// has read 0 and stays outside the count.
		String where = "type=4 and read='1'";
		BeautyDiaryDB db = BeautyDiaryDB.getInstance(RuntimeEnvironment.getApplication());
		DBEntity read = new DBEntity();
		read.setType(4);
		read.setRead(0);
		// A type 4 row with read 0 does not match the condition, so it must survive the delete
		// below.
		db.insertDBEntity(read);
		DBEntity home = new DBEntity();
		home.setType(1);
		home.setRead(1);
		// This row has read 1 but type 1, so the condition leaves it out.
		db.addDBEntity(home);
		String msg = new JSONObject().put("type", 2).put("uid", "7").toString();
		// The same message handled twice gives two rows, so duplicates are not merged. The
		// malformed text on the next line adds none.
		PushManager.getInstance().handlePushMsg(msg);
		PushManager.getInstance().handlePushMsg(msg);
		PushManager.getInstance().handlePushMsg("{not json");
		// Two rows, one per valid push, each carrying the uid taken from the message.
		assertEquals(2, db.getDBList(where).size());
		assertEquals("7", db.getDBList(where).get(0).getUid());
		// Only matching rows go; the per-type counts after it show the other two rows are kept.
		db.deleteByArgs(where);
		assertEquals(0, db.getDBList(where).size());
		assertEquals(1, db.getDBListByType(4).size());
		assertEquals(1, db.getDBListByType(1).size());
	}

	@Test
	public void loginAnswerGivesSessionAndTokenParams() throws Exception {
		// A code other than the success code yields no user object and stores no session.
		JsonResult<UserEntity> bad = (JsonResult<UserEntity>) new LoginParser()
				.parse("{\"code\":100000,\"data\":{\"uid\":\"5\",\"token\":\"bm90IGEgdG9rZW4\"}}");
		assertNull(bad.getRetObj());
		assertFalse(SharedPrefUtil.getInstance().isLogin());
		// While logged out, the base GET parameters end with an empty token.
		assertEquals("http://h/x?token=", HttpUtil.addBaseGetParams("http://h/x?"));

		String mobile = "13900000038";
		api("", "login/getcode", "mobile=" + mobile);
		// The verification code is read back from the backend for this mobile, so the login
		// succeeds.
		JSONObject answer = api("", "login", "mobile=" + mobile + "&code=" + backend.codeFor(mobile));
		JsonResult<UserEntity> result = (JsonResult<UserEntity>) new LoginParser().parse(answer.toString());
		String uid = answer.getJSONObject("data").getString("uid");
		assertEquals(UrlConst.SUCCESS_CODE, result.getErrorCode());
		assertEquals(uid, result.getRetObj().getUid());
		assertEquals(uid, SharedPrefUtil.getInstance().getUid());
		assertEquals(mobile, SharedPrefUtil.getInstance().getSession().getMobile());

		// The token is read from the URL the app builds, with another parameter appended, so it is
		// parsed as an ordinary query parameter.
		String token = Uri.parse(HttpUtil.addBaseGetParams("http://h/x?") + "&page=1").getQueryParameter("token");
		// The token is URL-safe Base64 of text that Util.splitToken turns into named fields. Its
		// u, m and s fields must equal the uid, the mobile and the issued token's s field.
		Map<String, String> fields = Util.splitToken(new String(Base64.decode(token, Base64.URL_SAFE), Charset.forName("UTF-8")));
		Map<String, String> issued = Util.splitToken(new String(Base64.decode(answer.getJSONObject("data")
				.getString("token"), Base64.URL_SAFE), Charset.forName("UTF-8")));
		assertEquals(uid, fields.get("u"));
		assertEquals(mobile, fields.get("m"));
		assertEquals(issued.get("s"), fields.get("s"));
		// The backend must accept a call made with the token the app built.
		api(token, "messages/list", "page=1"); // the backend knows who calls
	}
}
