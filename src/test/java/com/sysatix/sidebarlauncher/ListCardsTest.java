/*
 * Robolectric tests of the cards that read system data: recent apps (type 14), the call log (15)
 * and messages (16). FakeProvider is registered for the call log, contacts and SMS authorities and
 * answers queries from the static rows map, which each test fills before it starts the service.
 * startAndGetCard starts SidebarService and then waits in await until the card's loaders have
 * produced what the test names, because that work runs off the main thread. tearDown destroys the
 * service so that every test starts fresh.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CallLogCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.MmsCard;
import com.sysatix.sidebarlauncher.cards.PhoneCard;
import com.sysatix.sidebarlauncher.cards.RecentAppTile;
import com.sysatix.sidebarlauncher.cards.RecentAppsPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

/** Recent apps, call log, messages: the cards read what the system holds. */
@RunWith(RobolectricTestRunner.class)
public class ListCardsTest {

	/** Stands in for the call log, contacts, SMS and media providers: rows per authority. */
	public static class FakeProvider extends ContentProvider {
		/**
		 * Keyed by URI authority; the map is static, so setUp clears it before each test.
		 */
		static final HashMap<String, List<ContentValues>> rows = new HashMap<>();
		/**
		 * Holds the cursor that the latest query returned.
		 */
		static Cursor lastCursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
			// The columns are the caller's projection, and a column missing from a row yields
			// null.
			MatrixCursor c = new MatrixCursor(projection);
			// An authority with no rows gives an empty cursor that still has the requested
			// columns.
			for (ContentValues row : rows.getOrDefault(uri.getAuthority(), new ArrayList<>())) {
				// A phone lookup answers only the contact with the looked-up number.
				if (row.containsKey("lookup_number") && !row.getAsString("lookup_number").equals(uri.getLastPathSegment())) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				c.addRow(values);
			}
			return lastCursor = c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String sel, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
	}

	private Application app;
	private ServiceController<SidebarService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Permissions the cards need before they query these providers.
		shadowOf(app).grantPermissions("android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS",
				"android.permission.READ_SMS");
		FakeProvider.rows.clear();
		for (String authority : new String[] { "call_log", "com.android.contacts", "sms" }) {
			// The same provider class backs all three authorities, and the authority of each query
			// selects its rows.
			Robolectric.setupContentProvider(FakeProvider.class, authority);
		}
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Takes alternating keys and values. Long and Integer values keep their type, and anything
	 * else, null included, is put as a String.
	 */
	private static ContentValues row(Object... keyValues) {
		ContentValues v = new ContentValues();
		// An odd number of arguments makes keyValues[i + 1] throw.
		for (int i = 0; i < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			if (value instanceof Long) v.put((String) keyValues[i], (Long) value);
			else if (value instanceof Integer) v.put((String) keyValues[i], (Integer) value);
			else v.put((String) keyValues[i], (String) value);
		}
		return v;
	}

	/** Starts the sidebar and lets the loaders' background work and results run. */
	private <T extends BaseCard> T startAndGetCard(int type, Predicate<T> loaded) throws InterruptedException {
		service = Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
		@SuppressWarnings("unchecked")
		T card = (T) CardManager.getInstance().getCardsByType(type).get(0);
		await(card, loaded);
		return card;
	}

	private static <T> void await(T card, Predicate<T> loaded) throws InterruptedException {
		// Up to 500 rounds, each a real 10 ms sleep for the background threads and 20 ms of looper
		// time for the results they post; if the predicate never holds, the test's own assertions
		// report it.
		for (int i = 0; i < 500 && !loaded.test(card); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// A final idle runs whatever the last round posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityManager.RecentTaskInfo task(ComponentName cn) {
		// The activity is registered so that the task's component resolves.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
		info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
		return info;
	}

	@Test
	public void recentAppsShowOtherAppsNewestFirstAndRelaunch() throws Exception {
		ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// The home task gets a filter for MAIN with HOME and DEFAULT, which marks it as the
		// launcher that the card must leave out.
		ActivityManager.RecentTaskInfo homeTask = task(home);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A task without a base intent has nothing to relaunch and is left out too.
		shadowOf(am).setRecentTasks(Arrays.asList(task(mail), homeTask, new ActivityManager.RecentTaskInfo(), task(maps)));

		// Waits until at least one tile appears.
		RecentAppsPage card = startAndGetCard(14, (RecentAppsPage c) -> c.getItems().size() > 0);

		// Home and this app are left out; the newest task comes first.
		assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), shownTasks(card));
		// text_more stays hidden while there are tiles; the test with no tasks checks the
		// opposite.
		assertEquals(View.GONE, header(card).getVisibility());
		// The tiles are children of one container, and child 0 is the first tile shown.
		ViewGroup container = (ViewGroup) card.getTileAt(0).getView().getParent();
		container.getChildAt(0).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(mail, started.getComponent());

		// Maps is opened; the sidebar shown again follows the new recents.
		shadowOf(am).setRecentTasks(Arrays.asList(task(maps), homeTask, task(mail)));
		// Closing the sidebar and starting the service again makes the card reload recents.
		SidebarManager.getInstance().closeSidebar(false);
		service.startCommand(0, 0);
		// Waits for the reload, which shows as maps reaching the front.
		await(card, (RecentAppsPage c) -> shownTasks(c).get(0).equals("com.example.maps"));
		assertEquals(Arrays.asList("com.example.maps", "com.example.mail"), shownTasks(card));
		// The same container view is used again, so the card keeps its tile container across
		// reloads.
		container.getChildAt(0).performClick();
		assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());
	}

	/** The packages of the recent-app tiles in the order they show. */
	private static ArrayList<String> shownTasks(RecentAppsPage card) {
		// Walks the container's children in order and matches each to its tile by view identity,
		// so the result follows display order, not item order.
		ViewGroup container = (ViewGroup) card.getTileAt(0).getView().getParent();
		ArrayList<String> shown = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			for (Object tile : card.getItems()) {
				if (((RecentAppTile) tile).getView() == container.getChildAt(i)) {
					shown.add(((RecentAppTile) tile).packageName);
				}
			}
		}
		return shown;
	}

	private static View header(BaseCard card) {
		return card.widgetView.findViewById(R.id.text_more);
	}

	@Test
	public void recentAppsShowEmptyViewWithoutTasks() throws Exception {
		// With no recent tasks set, the wait ends once text_more becomes visible.
		RecentAppsPage card = startAndGetCard(14, (RecentAppsPage c) -> header(c).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, header(card).getVisibility());
		assertEquals(0, card.getItems().size());
	}

	@Test
	public void callLogShowsContactNameAndMarksAndDials() throws Exception {
		// 5551234 appears in two rows and 5559876 in one, and the call log card shows one item per
		// number.
		FakeProvider.rows.put("call_log", Arrays.asList(
				row("number", "5551234", "type", 3, "name", null),
				row("number", "5559876", "type", 1, "name", null),
				row("number", "5551234", "type", 2, "name", null)));
		FakeProvider.rows.put("com.android.contacts", Arrays.asList(
				row("lookup_number", "5551234", "_id", 1L, "lookup", "alice", "display_name", "Alice", "photo_id", 0L)));

		// The wait ends once a second item exists, one for each distinct number.
		CallLogCard card = startAndGetCard(15, (CallLogCard c) -> c.getItemAt(1) != null);

		PhoneCard alice = card.getItemAt(0);
		View view = alice.getView();
		// Alice comes from the contacts row whose lookup_number matches the call's number.
		assertEquals("Alice", ((TextView) view.findViewById(R.id.tv_thumbnail_title)).getText().toString());
		ViewGroup stars = (ViewGroup) view.findViewById(R.id.ll_star);
		// For Alice's item, star child 1 is shown and star child 2 is hidden.
		assertEquals(View.VISIBLE, stars.getChildAt(1).getVisibility());
		assertEquals(View.GONE, stars.getChildAt(2).getVisibility());
		View other = card.getItemAt(1).getView();
		// There is no contact row for 5559876, so the number itself becomes the title.
		assertEquals("5559876", ((TextView) other.findViewById(R.id.tv_thumbnail_title)).getText().toString());

		view.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// A tap opens the dialer with the number rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals(Uri.parse("tel:5551234"), started.getData());
	}

	@Test
	public void messagesPageConversationsAndOpenThread() throws Exception {
		// The messages are dated one, two and three minutes before now.
		long now = System.currentTimeMillis();
		FakeProvider.rows.put("sms", Arrays.asList(
				row("thread_id", 7L, "address", "5551234", "date", now - 60000, "body", "See you"),
				row("thread_id", 9L, "address", "5550000", "date", now - 120000, "body", "Hi"),
				row("thread_id", 7L, "address", "5551234", "date", now - 180000, "body", "Older")));

		MmsCard card = startAndGetCard(16, (MmsCard c) -> c.content != null);

		ViewPager pager = (ViewPager) card.content.getView().findViewById(R.id.wsl_sms_pager);
		// Three messages give two pages because thread 7's two messages form one conversation.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.GONE, header(card).getVisibility());
		// The pager is measured and laid out at 300 by 100 so that it creates its page views.
		pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 300, 100);
		View second = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page is found by its snippet, and "Hi" belongs to thread 9.
			if ("Hi".equals(((TextView) page.findViewById(R.id.snippet)).getText().toString())) {
				second = page;
			}
		}
		second.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// The tapped conversation opens by its thread id, 9.
		assertEquals(Uri.parse("content://mms-sms/conversations/9"), started.getData());
	}

	@Test
	public void messagesShowHeaderWithoutConversations() throws Exception {
		// Without any SMS rows the card still creates its content, and text_more is shown.
		MmsCard card = startAndGetCard(16, (MmsCard c) -> c.content != null);
		assertTrue(card.content != null);
		assertEquals(View.VISIBLE, header(card).getVisibility());
	}
}
