/*
 * Checks purchase screens: the access right for a lower user, the purchase summary and its
 * salemingxi detail, supplier payables on sit "5" with search paging, the progress bar on failure,
 * and replies reaching closed tabs. Home opens with sit "3" for purchases.
 */
package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends Screens {

	@Test
	public void lowerUserWithoutRightIsRefused() throws Exception {
		// With ifr "0" both the lpurchase tab and the caigouquery popup entry show the no-access
		// toast and leave the Stock_Fragment tab in place.
		HomeActivity home = home("0", "0");
		click(home, R.id.lpurchase);
		assertEquals("无访问权限", ShadowToast.getTextOfLatestToast());
		// Reset so the second check cannot pass on the first toast.
		ShadowToast.reset();
		homeMore(home).getContentView().findViewById(R.id.caigouquery).performClick();
		assertEquals("无访问权限", ShadowToast.getTextOfLatestToast());
		assertTrue(tab(home) instanceof Stock_Fragment);
	}

	@Test
	public void purchasesSummaryAndDetail() throws Exception {
		HomeActivity home = home("3", "1");
		openTreeRow(home, 3, 0);
		PurchaseList_horizonta purchases = follow(home, PurchaseList_horizonta.class);
		awaitRows(purchases, R.id.lvSale, 2);
		assertEquals("板蓝根颗粒", text(row(purchases, R.id.lvSale, 0), R.id.sname));
		assertEquals("190", text(row(purchases, R.id.lvSale, 0), R.id.salesummaryquantity));
		assertEquals("4150.0", text(purchases, R.id.summoney));
		click(purchases, R.id.salemingxi);
		awaitRows(purchases, R.id.lvSale, 5);
		assertEquals("CG0001", text(row(purchases, R.id.lvSale, 0), R.id.billno));
	}

	@Test
	public void supplierPayablesSummaryAndDetail() throws Exception {
		HomeActivity home = home("5", "1");
		awaitRows(home, R.id.lv, 25);
		assertEquals("华润医药", text(row(home, R.id.lv, 0), R.id.mingc));
		assertEquals("800", text(row(home, R.id.lv, 0), R.id.danjia));
		assertEquals("2500", text(row(home, R.id.lv, 0), R.id.quantity1));
		assertEquals("1500", text(row(home, R.id.lv, 0), R.id.quantity2));
		click(home, R.id.salemingxi);
		// Summary and detail both fill 25 rows, so the switch is awaited by a cell's text.
		await(() -> "YF0002".equals(text(row(home, R.id.lv, 0), R.id.quantity2)));
		assertEquals(25, rows(home, R.id.lv));
	}

	@Test
	public void payablesSearchStartsAtItsFirstPage() throws Exception {
		// The payables summary holds 32 rows, so its second page shows 7; "国药" matches one row and
		// "药材" matches 30.
		searchStartsAtItsFirstPage(home("5", "1"), 7, "国药", "药材");
	}

	@Test
	public void purchaseSummaryPagesAgainAfterTheDetailTab() throws Exception {
		HomeActivity home = home("3", "1");
		openTreeRow(home, 3, 2);
		summaryPagesAgainAfterTheDetailTab(follow(home, PurchaseList_horizonta.class));
	}

	@Test
	public void eachPurchaseReplyIsDrawnByItsOwnTab() throws Exception {
		HomeActivity home = home("3", "1");
		openTreeRow(home, 3, 0);
		PurchaseList_horizonta purchases = follow(home, PurchaseList_horizonta.class);
		awaitRows(purchases, R.id.lvSale, 2);
		click(purchases, R.id.salemingxi);
		awaitRows(purchases, R.id.lvSale, 5);
		// With the detail tab showing, both loaders are called directly; after one main-looper
		// task the list holds the summary's 2 rows rather than the 5 detail rows.
		purchases.GetSaleInfo(1, 25, purchases.stname, purchases.beginDate, purchases.endDate, purchases.sid, UID, "",
				"RecieveR" + UID, "backR" + UID);
		purchases.GetSaleDetailInfo(1, 25, purchases.stname, purchases.beginDate, purchases.endDate, purchases.sid, UID, "",
				"RecieveR" + UID, "backR" + UID);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(2, rows(purchases, R.id.lvSale));
	}

	@Test
	public void failedPurchaseTreeHidesTheProgressBar() throws Exception {
		breakErp();
		HomeActivity home = home("3", "1");
		await(() -> "服务器响应超时".equals(ShadowToast.getTextOfLatestToast()));
		// A failed tree request must also hide the bar view.
		assertEquals(View.GONE, home.findViewById(R.id.bar).getVisibility());
	}

	/**
	 * Sends a message to the tabs of sit "3" and sit "5" after their screens were destroyed;
	 * passes when nothing throws.
	 */
	@Test
	public void repliesAfterTheScreenClosedAreDropped() throws Exception {
		((Purchase_Fragment) closedTab("3")).handler.sendEmptyMessage(0);
		((Caigouhui_Fragment) closedTab("5")).handler.sendEmptyMessage(0);
		idle();
	}
}
