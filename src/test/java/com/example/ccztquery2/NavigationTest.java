/*
 * Checks how the screens lead to each other: Home's more popup, the list screens' menus and their
 * access right, the home control, back steps through the tree, and the exit dialog. Popups are
 * found through Robolectric's latest popup window, so each lookup reads the popup opened just
 * before it.
 */
package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends Screens {

	/**
	 * A stock list for sid "03" with ifr "1", as for a user whose purchase entries are not
	 * refused.
	 */
	private static StockListByUserName_horizonta stockList() {
		Intent in = new Intent().putExtra("uid", UID).putExtra("luid", "").putExtra("ifr", "1").putExtra("sid", "03")
				.putExtra("stname", "保健品").putExtra("stockname", "").putExtra("goodsname", "");
		return open(StockListByUserName_horizonta.class, in);
	}

	/** Taps a list screen's "more" control, then the entry of the popup it opened. */
	private static void chooseFromMenu(Activity list, int entry) {
		click(list, R.id.more);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
	}

	@Test
	public void homeMoreOpensItsFourTabs() throws Exception {
		HomeActivity home = home("0", "1");
		// The two arrays are parallel: entry i must bring tab i, e.g. clientcashquery brings
		// ClientCash_Fragment.
		int[] entries = { R.id.pricequery, R.id.caigouquery, R.id.employeequery, R.id.clientcashquery };
		final Class<?>[] tabs = { Price_Fragment.class, Caigouhui_Fragment.class, Employee_Fragment.class,
				ClientCash_Fragment.class };
		for (int i = 0; i < entries.length; i++) {
			homeMore(home).getContentView().findViewById(entries[i]).performClick();
			final Class<?> tab = tabs[i];
			await(() -> tab.isInstance(tab(home)));
		}
	}

	@Test
	public void listMenuOpensHomeOnTheChosenTabAndBackLeavesIt() throws Exception {
		StockListByUserName_horizonta list = stockList();
		chooseFromMenu(list, R.id.clientquery);
		// Choosing clientquery finishes the list and opens Home on the Salehui_Fragment tab; back
		// there then finishes Home.
		assertTrue(list.isFinishing());
		HomeActivity home = follow(list, HomeActivity.class);
		assertTrue(tab(home) instanceof Salehui_Fragment);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void goodsMenuOpensSalesmenAndKeepsPurchasesBehindTheRight() throws Exception {
		Intent in = new Intent().putExtra("uid", UID).putExtra("luid", "").putExtra("ifr", "0").putExtra("stname", "西药");
		StockInfoByGoodsName_horizonta goods = open(StockInfoByGoodsName_horizonta.class, in);
		chooseFromMenu(goods, R.id.purchase);
		// With ifr "0" the purchase entry only shows the no-access toast, starts nothing and keeps
		// the screen open.
		assertEquals("无访问权限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(goods).peekNextStartedActivity());
		assertFalse(goods.isFinishing());
		chooseFromMenu(goods, R.id.goodquery);
		assertTrue(tab(follow(goods, HomeActivity.class)) instanceof Employee_Fragment);
	}

	@Test
	public void homeControlOpensLogin() throws Exception {
		StockListByUserName_horizonta list = stockList();
		click(list, R.id.home);
		// The home control opens the login screen and finishes the list.
		follow(list, MainActivity.class);
		assertTrue(list.isFinishing());
	}

	@Test
	public void backStepsUpTheTreeLevelByLevel() throws Exception {
		HomeActivity home = home("0", "1");
		awaitRows(home, R.id.lv, 3);
		row(home, R.id.lv, 0).findViewById(R.id.t).performClick();
		awaitRows(home, R.id.lv, 2);
		// One back after stepping down returns to the 3 top rows and keeps Home open; after
		// switching to the lsalehui tab, back finishes Home.
		home.onBackPressed();
		assertEquals(3, rows(home, R.id.lv));
		assertEquals("货品类别", text(home, R.id.title));
		assertFalse(home.isFinishing());
		click(home, R.id.lsalehui);
		await(() -> tab(home) instanceof Salehui_Fragment);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void exitFinishesEveryRegisteredScreen() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		HomeActivity home = home("0", "1");
		StockListByUserName_horizonta list = stockList();
		// Back on the login screen asks for confirmation; its positive button must finish all
		// three screens opened here.
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> main.isFinishing() && home.isFinishing() && list.isFinishing());
	}
}
