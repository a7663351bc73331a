/*
 * Walks the publishing flow from the album picker through AddTagActivity with its tag and hospital
 * pickers to ReleaseActivity. It then runs ReleaseService by hand and checks the record stored at
 * the backend. Other tests cover replacing and deleting the hospital on the publish screen, an
 * empty album, the identify-mode panel toggle, and pickers that come back after recreation.
 * Robolectric starts no activity on its own, so each screen is opened from the intent the last one
 * started, and picker results are passed back with handBack. Every test runs on a screen 2000dp
 * high, after the ReleaseManager singleton is cleared.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dev.beautydiary.activity.AddImgActivity;
import com.dev.beautydiary.activity.AddTagActivity;
import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.activity.ReleaseActivity;
import com.dev.beautydiary.activity.SelectHospitalActivity;
import com.dev.beautydiary.activity.SelectTagActivity;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.service.ReleaseManager;
import com.dev.beautydiary.service.ReleaseService;
import com.dev.beautydiary.utils.Util;

/** Publishing a diary, and a second hospital choice on the publish screen. */
@Config(qualifiers = "h2000dp")
public class PublishTest extends AppTestBase {

	@Before
	public void freshProcess() throws Exception {
		newReleaseQueue();
	}

	@Test
	public void publishDiaryWithTagHospitalDoctorAndRating() throws Exception {
		login("13900000040");
		HomeActivity home = loadedHome();
		// The album must list the picture before the camera button opens AddImgActivity, which
		// scans it.
		albumHolds(photo());
		tap(home, "相机");
		AddImgActivity addImg = (AddImgActivity) open(shadowOf(home).getNextStartedActivity());
		// Opened from the camera button, the picker gets TYPE_FROM_SHARE.
		assertEquals(AddImgActivity.TYPE_FROM_SHARE, addImg.getIntent().getIntExtra("key_type", 0));
		// the album is scanned on a thread of its own: the picture is in the crop view once the grid shows
		waitUntil(() -> ((RecyclerView) addImg.findViewById(R.id.view_album)).getAdapter() != null);
		tap(addImg, "下一步");
		AddTagActivity addTag = (AddTagActivity) open(shadowOf(addImg).getNextStartedActivity());
		addTag.findViewById(R.id.ll_tag).performClick();
		Intent request = shadowOf(addTag).getNextStartedActivityForResult().intent;
		// Tapping a category and then a tag finishes the picker, and its result goes back to
		// AddTagActivity.
		handBack(addTag, request, tap(open(request), "眼部", "双眼皮"));
		addTag.findViewById(R.id.ll_hospital).performClick();
		request = shadowOf(addTag).getNextStartedActivityForResult().intent;
		Activity picker = open(request);
		waitText(picker, "上海");
		String cities = texts(picker.findViewById(R.id.ll_container));
		// Cities are grouped under their initial letters in alphabetical order.
		assertTrue(cities, cities.contains("B\n北京\nC\n成都\nG\n广州\nS\n上海"));
		handBack(addTag, request, tap(picker, "上海", "上海时光整形医院", "张医生"));
		tap(addTag, "下一步");
		ReleaseActivity release = (ReleaseActivity) open(shadowOf(addTag).getNextStartedActivity());
		assertEquals("张医生", ((TextView) release.findViewById(R.id.tv_doctor)).getText().toString());
		((RatingBar) release.findViewById(R.id.rb_rating)).setRating(4);
		// nanoTime makes the text unique, so feed finds this diary among cards left by other runs.
		String desc = "t4双眼皮日记" + System.nanoTime();
		releaseWith(release, desc);
		// The card shows right away as a sending card, before the service has uploaded anything.
		assertNotNull("sending card", feed(home, desc));
		assertTrue(texts(home.findViewById(R.id.card_list)).contains(desc));
		// The card's id stays empty until the backend has given it one, so the test waits for it
		// before looking up the record.
		waitUntil(() -> !feed(home, desc).getId().isEmpty());
		JSONObject diary = backend.statusRecord(feed(home, desc).getId());
		assertEquals(desc, diary.getString("text"));
		// Four stars become a score of 8. The record also carries the chosen city's area id and
		// the hospital and doctor ids.
		assertEquals("310100", diary.getString("area_id"));
		assertEquals("3", diary.getString("hospital_id"));
		assertEquals("3", diary.getString("doctor_id"));
		assertEquals("8", diary.getString("score"));
		assertTrue(diary.toString(), diary.getJSONArray("pics").getJSONObject(0).getJSONArray("tags").toString().contains("双眼皮"));
	}

	@Test
	public void changingHospitalOnPublishScreenReplacesFirstChoice() throws Exception {
		loadedHome();
		Intent first = new Intent(RuntimeEnvironment.getApplication(), SelectHospitalActivity.class);
		// The first choice comes from a picker opened directly; its result entity goes to the
		// publish screen through the same intent AddTagActivity builds.
		Activity picker = tap(open(first), "北京", "北京丽人整形医院", "王医生");
		HospitalEntity chosen = (HospitalEntity) shadowOf(picker).getResultIntent().getSerializableExtra("key_entity");
		ReleaseActivity release = (ReleaseActivity) open(releaseIntent(chosen));
		assertEquals("北京丽人整形医院", ((TextView) release.findViewById(R.id.tv_hospital)).getText().toString());
		release.findViewById(R.id.ll_hospital).performClick();
		Intent request = shadowOf(release).getNextStartedActivityForResult().intent;
		handBack(release, request, tap(open(request), "上海", "上海时光整形医院", "张医生"));
		assertEquals("上海时光整形医院", ((TextView) release.findViewById(R.id.tv_hospital)).getText().toString());
		assertEquals("张医生", ((TextView) release.findViewById(R.id.tv_doctor)).getText().toString());
		release.findViewById(R.id.iv_del_hospital).performClick();
		// Deleting asks for confirmation. OK resets the label to its placeholder and hides the
		// doctor row.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("选择医院（可选）", ((TextView) release.findViewById(R.id.tv_hospital)).getText().toString());
		assertEquals(View.GONE, release.findViewById(R.id.ll_doctor).getVisibility());
	}

	@Test
	public void emptyAlbumLeavesTheCameraCell() throws Exception {
		// Storage is mounted but nothing is inserted, so the album provider returns no rows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		AddImgActivity addImg = start(AddImgActivity.class, new Intent().putExtra("key_type", AddImgActivity.TYPE_FROM_SHARE));
		waitUntil(() -> ((RecyclerView) addImg.findViewById(R.id.view_album)).getAdapter() != null);
		// The only grid item left is the camera cell.
		assertEquals(1, ((RecyclerView) addImg.findViewById(R.id.view_album)).getAdapter().getItemCount());
	}

	@Test
	public void identifyModeImageTapsKeepTogglingThePanel() throws Exception {
		AddTagActivity addTag = start(AddTagActivity.class, new Intent().putExtra("key_type", AddTagActivity.TYPE_FROM_IDENTIFY));
		// Waits 1100 ms after the start and after each tap before the alpha is read.
		idleFor(1100);
		// Taps alternate the panel between hidden, shown and hidden again, so a third tap still
		// toggles.
		for (float alpha : new float[] { 0, 1, 0 }) {
			addTag.findViewById(R.id.iv_img).performClick();
			idleFor(1100);
			assertEquals(alpha, addTag.findViewById(R.id.ll_tag).getAlpha(), 0);
		}
	}

	/** The system re-creates a picker (rotation, or the process died) and its lists come back. */
	@Test
	public void pickersComeBackWhenRecreated() throws Exception {
		loadedHome();
		// Each step taps every label but the last and waits for the last. The recreated activity
		// must show it again: first the hospital list of a city, then the doctor list of a
		// hospital.
		for (String[] step : new String[][] { { "上海", "上海时光整形医院" }, { "上海", "上海时光整形医院", "张医生" } }) {
			ActivityController<SelectHospitalActivity> hospitals = Robolectric.buildActivity(SelectHospitalActivity.class, new Intent()).setup();
			tap(hospitals.get(), Arrays.copyOf(step, step.length - 1));
			waitText(hospitals.get(), step[step.length - 1]);
			waitText(hospitals.recreate().get(), step[step.length - 1]);
		}
		ActivityController<SelectTagActivity> tags = Robolectric.buildActivity(SelectTagActivity.class, new Intent()).setup();
		tap(tags.get(), "眼部");
		waitText(tags.get(), "双眼皮");
		waitText(tags.recreate().get(), "双眼皮");
	}

	// ---- helpers, also used by ReleaseFailureTest ----

	/** Each test is a new start of the app: no release queue is left from an earlier one. */
	static void newReleaseQueue() throws Exception {
		// Clears the static mInstance field by reflection, so no queue object from an earlier test
		// remains.
		Field queue = ReleaseManager.class.getDeclaredField("mInstance");
		queue.setAccessible(true);
		queue.set(null, null);
	}

	/** The home screen with its first page and the catalogue cache (categories, cities) loaded. */
	static HomeActivity loadedHome() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		// Ready once the feed adapter holds more than two cards and both catalogue lookups return
		// non-null.
		waitUntil(() -> ((RecyclerView) home.findViewById(R.id.card_list)).getAdapter() != null && cards(home).size() > 2
				&& Util.getCityList(home, "1") != null && Util.getCategoryList(home, null, null, 1) != null);
		return home;
	}

	static List<BaseCardEntity> cards(Activity home) {
		// This is the adapter's own list, so the test sees the cards as the screen holds them.
		return ((CardListAdapter) ((RecyclerView) home.findViewById(R.id.card_list)).getAdapter()).getList();
	}

	static FeedCardEntity feed(Activity home, String desc) {
		// Returns the first feed card whose description equals desc, or null.
		for (BaseCardEntity card : cards(home)) {
			if (card instanceof FeedCardEntity && desc.equals(((FeedCardEntity) card).getDesc())) {
				return (FeedCardEntity) card;
			}
		}
		return null;
	}

	/** A small real picture file, as the camera or the gallery leaves one. */
	static String photo() throws Exception {
		// A 120x90 black PNG saved in DCIM under the app's files directory.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/t4.png");
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getAbsolutePath();
	}

	/** The host's media store, with storage mounted, lists the picture. */
	static void albumHolds(String path) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Album answers for the MediaStore authority, so the app's album scan reads its rows.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, path);
		// The row reaches Album.paths through insert.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** The intent AddTagActivity opens the publish screen with. */
	static Intent releaseIntent(HospitalEntity hospital) throws Exception {
		// An empty tag list, a fresh picture path and the hospital entity.
		return new Intent(RuntimeEnvironment.getApplication(), ReleaseActivity.class).putExtra("key_entity_list", new ArrayList<>())
				.putExtra("key_image_path", photo()).putExtra("key_entity", hospital);
	}

	/** Types the text, taps publish, and runs the release service on the intent it was started with. */
	static void releaseWith(ReleaseActivity release, String desc) throws Exception {
		((EditText) release.findViewById(R.id.edit_desc)).setText(desc);
		tap(release, "发布");
		// Publishing finishes the screen and starts HomeActivity.
		assertTrue(release.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(release).getNextStartedActivity().getComponent().getClassName());
		runReleaseService();
	}

	/**
	 * Runs the release service on the intent the app started it with. The host's part: the system hands
	 * intents over parcelled, so a service and the receivers of its broadcasts get copies taken at sending
	 * (Robolectric would hand over the same objects, which the service goes on changing).
	 */
	static void runReleaseService() throws Exception {
		// The service intent that the publish tap queued.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ReleaseService service = new ReleaseService();
		// attachBaseContext is protected, so reflection attaches the wrapper as the service's base
		// context.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(service, new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Context getApplicationContext() {
				// Returning the wrapper itself means broadcasts sent through the application
				// context also pass through parcelled.
				return this;
			}

			@Override
			public void sendBroadcast(Intent broadcast) {
				super.sendBroadcast(parcelled(broadcast));
			}
		});
		// onCreate and then onStart, the order the system calls them in.
		service.onCreate();
		service.onStart(parcelled(intent), 1);
		// Runs the main-looper work the service posted.
		idleFor(0);
	}

	static Intent parcelled(Intent intent) {
		// Writing to a Parcel and reading back gives a separate Intent. setDataPosition(0) rewinds
		// before reading, and recycle hands the Parcel back afterwards.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) throws Exception {
		// Starts the activity class named in the intent's component, passing the same intent.
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static void handBack(Activity caller, Intent request, Activity picker) {
		// The picker must have finished after the taps; its result code and data go to the caller
		// as an activity result.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps each shown text in turn (its last match on screen), waiting for it to show. */
	static Activity tap(Activity activity, String... labels) throws Exception {
		for (String label : labels) {
			waitText(activity, label);
			// find gives the last visible match, and the walk up stops at the nearest ancestor
			// with a click listener, such as a list row around its label.
			View view = find(activity.getWindow().getDecorView(), label);
			while (!view.hasOnClickListeners()) {
				view = (View) view.getParent();
			}
			view.performClick();
			// Lets work posted by the click run before the next label.
			idleFor(0);
		}
		return activity;
	}

	static void waitText(Activity activity, String label) throws Exception {
		waitUntil(() -> find(activity.getWindow().getDecorView(), label) != null);
	}

	private static View find(View view, String label) {
		View found = null;
		// An invisible view hides its whole subtree from the search.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// EditText is left out, so text typed into a field is never taken for a button.
		if (view instanceof TextView && !(view instanceof EditText) && label.equals(((TextView) view).getText().toString())) {
			found = view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = find(((ViewGroup) view).getChildAt(i), label);
			// A match further on replaces an earlier one. If a label shows in a header and again
			// in a row after it, the row is returned.
			found = child != null ? child : found;
		}
		return found;
	}

	/** The host's media store: the rows inserted through the content resolver. */
	public static class Album extends ContentProvider {
		/**
		 * Paths in insertion order; query returns all of them whatever the selection.
		 */
		private final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column with one row per inserted path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// Returns the uri it was given rather than a row uri.
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
