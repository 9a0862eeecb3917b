/*
 * Checks the Home tab opened with sit "7": its paged summary, the salemingxi view, keyword search,
 * the error toast, and a reply that arrives after the screen is gone.
 */
package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClientCashTest extends Screens {

	@Test
	public void receivablesSummaryDetailAndSearch() throws Exception {
		HomeActivity home = home("7", "1");
		assertEquals("客户名称", text(home, R.id.gongying));
		awaitRows(home, R.id.lv, 25);
		assertEquals("上海仁和药房", text(row(home, R.id.lv, 0), R.id.mingc));
		assertEquals("1000", text(row(home, R.id.lv, 0), R.id.danjia));
		assertEquals("3720", text(row(home, R.id.lv, 0), R.id.quantity1));
		assertEquals("2000", text(row(home, R.id.lv, 0), R.id.quantity2));

		click(home, R.id.salemingxi);
		// Both views hold 25 rows, so the switch is awaited by the changed cell text, not by the
		// row count.
		await(() -> "应收".equals(text(row(home, R.id.lv, 0), R.id.danjia)));
		assertEquals(25, rows(home, R.id.lv));

		((EditText) home.findViewById(R.id.keyword)).setText("杭州");
		click(home, R.id.search);
		awaitRows(home, R.id.lv, 1);
		assertEquals("杭州华东大药房", text(row(home, R.id.lv, 0), R.id.mingc));
	}

	@Test
	public void receivablesSearchStartsAtItsFirstPage() throws Exception {
		searchStartsAtItsFirstPage(home("7", "1"), 8, "杭州", "零售");
	}

	@Test
	public void failedRequestsAreToldOf() throws Exception {
		// Requests then fail, and the tab must show the timeout toast.
		breakErp();
		home("7", "1");
		await(() -> "服务器响应超时".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Passes when a destroyed screen's tab handles a message without throwing.
	 */
	@Test
	public void replyAfterTheScreenClosedIsDropped() throws Exception {
		((ClientCash_Fragment) closedTab("7")).handler.sendEmptyMessage(0);
		idle();
	}
}
