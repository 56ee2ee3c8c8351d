/*
 * Drives the side menu through a real MainActivity under Robolectric. Each test seeds exam.db with
 * lib() and the kaoba settings with prefs(). When a download or image is needed, serve() starts a
 * local HttpServer that records request paths. Clicks and dialog buttons idle the main looper,
 * background jobs are waited for with await, and started screens are checked by building them in
 * titleOf.
 */
package com.renmeren.kaoba.afrag;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.activities.main.MainActivity;
import com.renmeren.kaoba.afrag.view.FragCategoryTabView;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.sun.net.httpserver.HttpServer;
import com.zhisland.lib.data.DataResolver;
import com.zhisland.lib.load.IJobListener;
import com.zhisland.lib.load.ZHLoadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The side menu's jobs, each started from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewMenuHolderTest {

	private ActivityController<MainActivity> controller;

	private HttpServer server;

	private static final byte[] QUESTIONS = "题目".getBytes(UTF_8);

	/**
	 * Filled on the server's thread with the path and query of each request, in arrival order.
	 */
	private final List<String> requests = new ArrayList<String>();

	@After
	public void tearDown() {
		// Pausing, stopping and destroying reaches MainActivity.onDestroy, which unregisters the
		// menu's observers. The controller is null when a test has already destroyed the activity
		// itself.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void startShowsNameAvatarAndOfflineSize() {
		// version equals new_version, so there is no update hint. 3623879 bytes divided by 1048576
		// is 3.456, shown as 3.46M.
		lib(1, "会计", 1, 1, 3623879);
		prefs().putLong("lib_id", 1).putString("display_name", "小明").commit();
		start();
		assertEquals("小明", ((TextView) view(R.id.display_name_text)).getText().toString());
		assertEquals(R.drawable.com_icon_avatar_small,
				shadowOf(((ImageView) view(R.id.avatar_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, view(R.id.v_update_hint).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.tv_start_offline).getVisibility());
		assertEquals("3.46M", ((TextView) view(R.id.offline_size)).getText().toString());
		click(R.id.tv_check_update);
		assertEquals("已经是最新版本", message());
	}

	@Test
	public void checkUpdateDownloadsNewVersion() throws Exception {
		// Version 1 below new_version 2 shows the hint. lib() sets new_size to 2097152 bytes,
		// which the prompt shows as 2.00M.
		lib(1, "会计", 1, 2, 0);
		// The base ends in qbank/, so the request path is /qbank/1 with the held version 1, not
		// new_version, in the query.
		prefs().putLong("lib_id", 1).putString("qbank_url", serve(200, QUESTIONS) + "qbank/").commit();
		start();
		assertEquals(View.VISIBLE, view(R.id.v_update_hint).getVisibility());
		click(R.id.tv_check_update);
		assertEquals("有新版本，共2.00M，确定更新么？", message());
		button(AlertDialog.BUTTON_POSITIVE);
		// The download runs in the background, so the test polls until the refreshed menu hides
		// the hint.
		await(() -> view(R.id.v_update_hint).getVisibility() == View.GONE);
		assertEquals("/qbank/1?version=1", requests.get(0));
		File saved = new File(controller.get().getFilesDir(), "qbank/1");
		assertEquals("题目", new String(Files.readAllBytes(saved.toPath()), UTF_8));
		assertEquals(2, lib(1).version);
	}

	@Test
	public void failedUpdateShowsErrorAndKeepsLib() throws Exception {
		lib(1, "会计", 1, 2, 5);
		// Every request gets 404, so opening the stream throws before the lib row is written.
		prefs().putLong("lib_id", 1).putString("qbank_url", serve(404, QUESTIONS)).commit();
		start();
		click(R.id.tv_check_update);
		button(AlertDialog.BUTTON_POSITIVE);
		// The message appears only after the background job fails, so the test polls for it.
		await(() -> "更新本题库数据错误！".equals(message()));
		assertEquals(1, lib(1).version);
		assertEquals(5, lib(1).offlineSize);
	}

	@Test
	public void offlineDownloadHidesOfflineRow() throws Exception {
		// Equal versions with a nonzero offline size show the offline row. After the job, the row
		// and its divider are hidden and the stored size is 0.
		lib(1, "会计", 1, 1, 3623879);
		prefs().putLong("lib_id", 1).putString("qbank_url", serve(200, QUESTIONS)).commit();
		start();
		click(R.id.tv_start_offline);
		assertEquals("开始离线下载题库？", message());
		button(AlertDialog.BUTTON_POSITIVE);
		await(() -> view(R.id.tv_start_offline).getVisibility() == View.GONE);
		assertEquals(View.GONE, view(R.id.offline_divider).getVisibility());
		assertEquals(0, lib(1).offlineSize);
	}

	@Test
	public void libNotificationOffersLibWhenNoneChosen() throws Exception {
		// No lib_id is stored, so the lib sent on uri 1 is offered as the current lib. Three cases
		// follow: confirm, cancel, and a paused activity.
		lib(5, "公务员", 1, 1, 0);
		Activity activity = start();
		notifyLib(lib(5));
		assertEquals(activity.getString(R.string.choose_hot_lib, "公务员"), message());
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, PreferenceUtil.getInstance().getCurrentLibId());
		assertEquals(HomeTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Removing lib_id returns the settings to the no-lib state before each case.
		prefs().remove("lib_id").commit();
		notifyLib(lib(5));
		button(AlertDialog.BUTTON_NEGATIVE);
		// Cancel still stores the lib but starts nothing.
		assertEquals(5, PreferenceUtil.getInstance().getCurrentLibId());
		assertNull(shadowOf(activity).getNextStartedActivity());

		prefs().remove("lib_id").commit();
		// Paused, so KBApplication has no resumed activity. The test then expects the lib to be
		// stored and a screen titled with its name to be started, with no button press.
		controller.pause();
		notifyLib(lib(5));
		assertEquals(5, PreferenceUtil.getInstance().getCurrentLibId());
		assertEquals("公务员", titleOf(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void notificationsRefreshMenuUntilUnregistered() throws Exception {
		// Holding the hint view shows that notifications redraw the live menu and stop reaching it
		// once the activity is destroyed.
		lib(1, "会计", 1, 1, 0);
		prefs().putLong("lib_id", 1).commit();
		start();
		View hint = view(R.id.v_update_hint);
		lib(1, "会计", 1, 2, 0);
		// A null payload still makes the menu reread the lib from the database.
		notifyLib(null);
		assertEquals(View.VISIBLE, hint.getVisibility());
		lib(1, "会计", 2, 2, 0);
		// A finished loader job of type 4 also refreshes the menu, here hiding the hint once the
		// version has caught up.
		loaderNotify(4);
		assertEquals(View.GONE, hint.getVisibility());

		controller.pause().stop().destroy();
		// Nulled so tearDown does not destroy the activity a second time.
		controller = null;
		lib(1, "会计", 2, 3, 0);
		loaderNotify(2);
		notifyLib(null);
		prefs().remove("lib_id").commit();
		// With no lib chosen, this notification raised a dialog while the menu was live; after
		// destroy, no dialog appears.
		notifyLib(lib(1));
		assertEquals(View.GONE, hint.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void avatarShowsImageFromUrlAndOpensProfile() throws Exception {
		// Serves a png from the app's resources; the stored avatar url points at /me.png on the
		// local server.
		prefs().putString("avatar_url", serve(200, Files.readAllBytes(Paths.get("src/main/res/drawable/ico_answer_fold.png"))) + "me.png").putString("display_name", "小明").commit();
		start();
		ImageView avatar = (ImageView) view(R.id.avatar_icon);
		// The image loads in the background, so polling stops once the drawable no longer comes
		// from the default resource.
		await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.com_icon_avatar_small);
		assertEquals("/me.png", requests.get(0));
		assertEquals("小明", titleOf(clickAndNext(R.id.avatar_icon)));
	}

	@Test
	public void chooseKaobaShowsCategoriesAndOpensLibList() throws Exception {
		// Seeds top category 1 with child 11 and one hot category 100, so the screen should show
		// 最热, 公务员 and 会计.
		CategoryDbHelper.getInstance().getWritableDatabase()
				.execSQL("INSERT INTO category VALUES (1, 0, '会计'), (11, 1, '初级会计')");
		ExamDbHelper.getInstance().getWritableDatabase()
				.execSQL("INSERT INTO hot_category VALUES (100, '公务员')");
		start();
		// Builds CategoryActivity from the intent the menu started, so its tabs are read from the
		// seeded tables.
		Activity categories = Robolectric.buildActivity(CategoryActivity.class,
				clickAndNext(R.id.tv_choose_kaoba)).setup().get();
		for (String text : new String[] { "最热", "公务员", "会计" }) {
			find(categories, text);
		}
		// The click on the sub-category entry opens the lib list for id 11, titled with its name.
		find(categories, "初级会计").performClick();
		Intent list = shadowOf(categories).getNextStartedActivity();
		assertEquals(11, list.getLongExtra("category_id", 0));
		assertEquals("初级会计", titleOf(list));
	}

	/**
	 * At width 170dp, seven sub-categories of category 9 fill rows of three: the table holds a
	 * first row, which is not counted, then rows of 3, 3 and 1. Category 8 has no children and
	 * yields a table with one row.
	 */
	@Test
	@Config(qualifiers = "w170dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void categoryTabFillsRowsByCapacity() {
		for (int i = 1; i <= 7; i++) {
			CategoryDbHelper.getInstance().getWritableDatabase()
					.execSQL("INSERT INTO category VALUES (?, 9, ?)", new Object[] { i, "类" + i });
		}
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout container = new LinearLayout(activity);
		new FragCategoryTabView(activity, container).populate(new ExamCategory(9, "法律"));
		new FragCategoryTabView(activity, container).populate(new ExamCategory(8, "空"));
		TableLayout table = (TableLayout) container.getChildAt(0);
		assertEquals(4, table.getChildCount());
		for (int i = 1; i < 4; i++) {
			assertEquals(i < 3 ? 3 : 1, ((TableRow) table.getChildAt(i)).getChildCount());
		}
		assertEquals(1, ((TableLayout) container.getChildAt(1)).getChildCount());
	}

	@Test
	public void statisticOpensDetailOfLibReadAgain() throws Exception {
		lib(1, "会计", 1, 1, 0);
		prefs().putLong("lib_id", 1).commit();
		start();
		// The row is renamed after start, and the detail shows the new name, so the lib is read
		// when the entry is clicked.
		lib(1, "注册会计", 1, 1, 0);
		assertEquals("注册会计", titleOf(clickAndNext(R.id.tv_statistic)));
	}

	@Test
	public void workSharesCurrentLibName() {
		lib(1, "会计", 1, 1, 0);
		prefs().putLong("lib_id", 1).commit();
		start();
		Intent chooser = clickAndNext(R.id.tv_work);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("会计", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void handOutOpensLibUsers() throws Exception {
		lib(1, "会计", 1, 1, 0);
		prefs().putLong("lib_id", 1).commit();
		start();
		Intent users = clickAndNext(R.id.tv_hand_out);
		assertEquals(1, users.getLongExtra("lib_id", 0));
		assertEquals("会计", titleOf(users));
	}

	@Test
	public void entriesNeedingLibDoNothingWhenNoneChosen() {
		start();
		// Each entry that needs a lib starts nothing and shows no dialog when no lib_id is stored.
		for (int id : new int[] { R.id.tv_check_update, R.id.tv_statistic, R.id.tv_work, R.id.tv_hand_out }) {
			assertNull(clickAndNext(id));
		}
		assertNull(message());
	}

	@Test
	public void aboutOpensChat() throws Exception {
		start();
		// The title is the friend id that the chat screen received, as text.
		assertEquals("7998392938210023413", titleOf(clickAndNext(R.id.tv_about)));
	}

	private MainActivity start() {
		// setup runs create, start, resume and visible. The controller is kept for view lookups
		// and for tearDown.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private View view(int id) {
		return controller.get().findViewById(id);
	}

	private void click(int id) {
		// Idling the main looper runs whatever the click posted before the test checks anything.
		view(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private Intent clickAndNext(int id) {
		click(id);
		// Returns and consumes the next started intent, or null when the click started nothing.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	private static View find(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the query, ignoring case. get(0)
		// throws when nothing matches, which fails the test.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static String titleOf(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Builds the target activity from the intent and runs it, to read the title its onCreate
		// set.
		return Robolectric.buildActivity(type, intent).setup().get().getTitle().toString();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void button(int which) {
		// Needs a dialog to exist. The looper is idled so work posted by the button runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static SharedPreferences.Editor prefs() {
		// Same file and mode as PreferenceUtil, so values written here are what the app reads;
		// callers must commit.
		return KBApplication.getInstance().getSharedPreferences("kaoba", 0).edit();
	}

	/** newVersion above version makes a 2M update. */
	private static void lib(long id, String name, long version, long newVersion, long offlineSize) {
		// INSERT OR REPLACE lets a test rewrite a row mid-test; new_size is always 2097152 bytes.
		ExamDbHelper.getInstance().getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO lib VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { id, name, version, newVersion, 2 * 1024 * 1024, offlineSize });
	}

	private static ExamLib lib(long id) {
		// A fresh read from the database, not the values used for seeding.
		return ExamDbHelper.getInstance().getDao().getLib(id);
	}

	private static void notifyLib(ExamLib lib) {
		// Uses the same uri that updateLib notifies, then idles the looper so posted observer work
		// runs.
		DataResolver.getInstance().notifyChange(UriMgr.getInstance().getUri(1), lib);
		shadowOf(getMainLooper()).idle();
	}

	private static void loaderNotify(int type) throws Exception {
		// An array element, because the listener can only capture effectively final locals.
		final boolean[] done = { false };
		// An empty job of the given type completes, so the loader notifies its observers; the test
		// waits for the job's success.
		ZHLoadManager.getInstance().getLoader().run(type, () -> null).setJobListener(new IJobListener() {
			@Override
			public void onJobSuccess() {
				done[0] = true;
			}

			@Override
			public void onJobFail(Exception e) {}
		});
		await(() -> done[0]);
	}

	/** Waits for background work, running what it posts to the main looper. */
	private static void await(BooleanSupplier done) throws Exception {
		// At most 250 passes of 20 ms, about 5 seconds. The main looper is idled on each pass so
		// background work can post back.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private String serve(int status, byte[] body) throws Exception {
		// Port 0 lets the system pick a free port. The server is kept in a field so tearDown can
		// stop it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// The same status and body are sent for every path, even with 404.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
