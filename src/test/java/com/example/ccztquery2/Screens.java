package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import erpstub.ErpService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app's screens under Robolectric against the ERP stand-in, started once in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	static final String UID = "ccztdemo0001";
	private static ErpService erp;
	private static String erpUrl;

	@BeforeClass
	public static void startErp() throws Exception {
		if (erp == null) {
			erp = ErpService.start(0);
		}
		erpUrl = "http://127.0.0.1:" + erp.port() + "/";
		System.setProperty("erp.url", erpUrl);
	}

	@After
	public void restoreErp() {
		System.setProperty("erp.url", erpUrl);
	}

	/** Points the app at a path where the stand-in answers no method, so each request fails. */
	static void breakErp() {
		System.setProperty("erp.url", erpUrl + "missing/");
	}

	/** Runs the main looper until the condition holds, as the app's worker threads answer. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the activity started, checking that it is the expected one. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static Intent homeIntent(String sit, String ifr) {
		return new Intent().putExtra("uid", UID).putExtra("luid", "").putExtra("sit", sit).putExtra("ifr", ifr);
	}

	static HomeActivity home(String sit, String ifr) {
		return open(HomeActivity.class, homeIntent(sit, ifr));
	}

	static Fragment tab(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.context);
	}

	/** Opens Home on the tab and closes it again, as a user leaving before the tab's reply. */
	static Fragment closedTab(String sit) {
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, homeIntent(sit, "1"))
				.setup();
		Fragment tab = tab(screen.get());
		screen.pause().stop().destroy();
		return tab;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int rows(Activity screen, int list) {
		ListView lv = (ListView) screen.findViewById(list);
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** Waits for the list to hold the given number of rows. */
	static void awaitRows(Activity screen, int list, int count) throws Exception {
		await(() -> rows(screen, list) == count);
	}

	/** Taps the name of the tree row at the position, once the tree has the given rows. */
	static void openTreeRow(HomeActivity home, int rows, int position) throws Exception {
		awaitRows(home, R.id.lv, rows);
		row(home, R.id.lv, position).findViewById(R.id.treename).performClick();
	}

	/** Taps Home's "more" tab and returns the popup it opened. */
	static PopupWindow homeMore(HomeActivity home) {
		click(home, R.id.lmore);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Pages a two-page summary on, opens the detail tab and comes back: the summary pages from 1 again. */
	static void summaryPagesAgainAfterTheDetailTab(Activity list) throws Exception {
		awaitRows(list, R.id.lvSale, 25);
		click(list, R.id.nextPage);
		awaitRows(list, R.id.lvSale, 5);
		click(list, R.id.salemingxi);
		awaitRows(list, R.id.lvSale, 25);
		click(list, R.id.salexinxi);
		awaitRows(list, R.id.lvSale, 25);
		assertEquals(View.VISIBLE, list.findViewById(R.id.fenye).getVisibility());
		assertEquals("1/2页", text(list, R.id.page));
	}

	/**
	 * On a tab whose summary takes two pages (the second of the given rows), pages on, searches
	 * for one row, then for a list of 30 rows: each search starts at its first page.
	 */
	static void searchStartsAtItsFirstPage(HomeActivity home, int secondPage, String one, String thirty)
			throws Exception {
		awaitRows(home, R.id.lv, 25);
		click(home, R.id.nextPage);
		awaitRows(home, R.id.lv, secondPage);
		EditText keyword = (EditText) home.findViewById(R.id.keyword);
		keyword.setText(one);
		click(home, R.id.search);
		awaitRows(home, R.id.lv, 1);
		assertEquals(View.GONE, home.findViewById(R.id.fenye).getVisibility());
		keyword.setText(thirty);
		click(home, R.id.search);
		awaitRows(home, R.id.lv, 25);
		assertEquals(View.VISIBLE, home.findViewById(R.id.fenye).getVisibility());
		assertEquals("1/2页", text(home, R.id.page));
		click(home, R.id.nextPage);
		awaitRows(home, R.id.lv, 5);
	}

	/** A row of the list as its adapter draws it. */
	static View row(Activity screen, int list, int position) {
		ListView lv = (ListView) screen.findViewById(list);
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		assertNotNull(text);
		return text.getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}
}
