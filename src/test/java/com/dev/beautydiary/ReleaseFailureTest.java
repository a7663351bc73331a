/*
 * Checks that a diary whose release fails ends up as a failure card on the home feed, and that
 * this card can be resent or deleted. Each test logs in and loads home, then drives the release
 * screen through PublishTest's helpers while the backend is unreachable or the input is bad, and
 * waits for a failure card whose status equals the typed description. failure finds that card
 * among the adapter's entities, and cardView maps it to the row shown in the RecyclerView, so its
 * buttons can be tapped. The tall h2000dp screen lets the list lay out more rows; cardView only
 * sees rows that are laid out.
 */
package com.dev.beautydiary;

import static com.dev.beautydiary.PublishTest.cards;
import static com.dev.beautydiary.PublishTest.feed;
import static com.dev.beautydiary.PublishTest.loadedHome;
import static com.dev.beautydiary.PublishTest.open;
import static com.dev.beautydiary.PublishTest.releaseIntent;
import static com.dev.beautydiary.PublishTest.releaseWith;
import static com.dev.beautydiary.PublishTest.runReleaseService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.activity.ReleaseActivity;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.DoctorEntity;
import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.entity.HospitalEntity;

/** A failed release shows its failure card on home; resend sends it, delete drops it. */
@Config(qualifiers = "h2000dp")
public class ReleaseFailureTest extends AppTestBase {

	@Before
	public void freshProcess() throws Exception {
		// Runs before each test, so each one begins with a newly made PublishTest release queue.
		PublishTest.newReleaseQueue();
	}

	@Test
	public void failedReleaseShowsCardThatResendsOrDeletes() throws Exception {
		login("13900000041");
		HomeActivity home = loadedHome();
		// The nanoTime suffix keeps descriptions unique against the shared backend, because
		// failure and feed match cards by exact text.
		String a = "t4发送失败A" + System.nanoTime(), b = "t4发送失败B" + System.nanoTime();
		// the backend can't be reached while the service runs
		reachable(false);
		try {
			// Both diaries are released while the backend is unreachable; for each one the test
			// waits for its failure card and checks that no sending card with that text remains.
			for (String desc : new String[] { a, b }) {
				releaseWith((ReleaseActivity) open(releaseIntent(null)), desc);
				waitUntil(() -> failure(home, desc) != null);
				assertNull("the sending card gave way", feed(home, desc));
			}
		} finally {
			// Done in finally, so a failed assertion doesn't leave the backend unreachable for
			// later tests.
			reachable(true);
		}
		assertTrue(cardView(home, a).findViewById(R.id.btn_send) instanceof Button);
		// Tapping resend removes the failure card at once, before any network work; the next
		// assertion relies on this.
		cardView(home, a).findViewById(R.id.btn_send).performClick();
		assertNull(failure(home, a));
		// The release runs only now, with the backend reachable again.
		runReleaseService();
		// A non-empty id means the backend has accepted the diary, so its stored record can be
		// read by that id.
		waitUntil(() -> feed(home, a) != null && !feed(home, a).getId().isEmpty());
		assertEquals(a, backend.statusRecord(feed(home, a).getId()).getString("text"));
		// Delete drops card b without starting a service: nothing is queued for another try.
		cardView(home, b).findViewById(R.id.iv_delete).performClick();
		assertNull(failure(home, b));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// A freshly loaded home must not bring the deleted failure card back.
		assertNull("the dropped card stays gone", failure(loadedHome(), b));
	}

	@Test
	public void missingOrRefusedUploadEndsAsFailureCard() throws Exception {
		login("13900000042");
		HomeActivity home = loadedHome();
		File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/empty.png");
		empty.getParentFile().mkdirs();
		empty.createNewFile();
		// The path sits in the same folder as the empty file but is never created, so it stands
		// for a photo removed after it was picked.
		String gone = new File(empty.getParentFile(), "gone.png").getPath();
		// a photo gone since it was picked, an empty one the upload refuses, a hospital the server
		// doesn't know (the publish is refused), a proof photo gone since it was picked
		Intent[] intents = { releaseIntent(null).putExtra("key_image_path", gone),
				releaseIntent(null).putExtra("key_image_path", empty.getPath()), releaseIntent(hospital("999")),
				releaseIntent(hospital("3")) };
		for (int i = 0; i < intents.length; i++) {
			ReleaseActivity release = (ReleaseActivity) open(intents[i]);
			// Only the fourth intent attaches a proof photo: the tap on tv_proof starts a picker
			// for a result, and the test answers it with the missing path.
			if (i == 3) {
				release.findViewById(R.id.tv_proof).performClick();
				Intent request = shadowOf(release).getNextStartedActivityForResult().intent;
				shadowOf(release).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("key_image_path", gone));
			}
			// The index and nanoTime make each case's description unique, so each wait matches
			// only its own failure card.
			String desc = "t4未发出" + i + System.nanoTime();
			releaseWith(release, desc);
			waitUntil(() -> failure(home, desc) != null);
		}
	}

	/**
	 * Builds a hospital with the given id and a fixed doctor; "999" is used for a hospital the
	 * server doesn't know, "3" for one it does.
	 */
	private static HospitalEntity hospital(String id) {
		HospitalEntity hospital = new HospitalEntity();
		hospital.setId(id);
		hospital.setName("上海时光整形医院");
		hospital.setDoctorEntity(new DoctorEntity("3", "张医生"));
		return hospital;
	}

	/**
	 * Scans the home adapter's cards in order and returns the first FailureCardEntity whose status
	 * equals desc, or null if there is none.
	 */
	private static FailureCardEntity failure(Activity home, String desc) {
		for (BaseCardEntity card : cards(home)) {
			if (card instanceof FailureCardEntity && desc.equals(((FailureCardEntity) card).getStatus())) {
				return (FailureCardEntity) card;
			}
		}
		return null;
	}

	/** The shown card of the failed diary. */
	private static View cardView(Activity home, String desc) {
		// Lets pending layout run, so the RecyclerView's children match the current adapter
		// contents.
		idleFor(100);
		RecyclerView list = (RecyclerView) home.findViewById(R.id.card_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children that are being removed or not yet bound give a negative adapter position
			// and are skipped; the card is then matched by identity.
			int pos = list.getChildAdapterPosition(list.getChildAt(i));
			if (pos >= 0 && cards(home).get(pos) == failure(home, desc)) {
				return list.getChildAt(i);
			}
		}
		// Fails the test when the failure card exists but no row shows it.
		throw new AssertionError("no card shown for " + desc);
	}
}
