package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends Screens {

	@Test
	public void lowerUserWithoutRightIsRefused() throws Exception {
		HomeActivity home = home("0", "0");
		click(home, R.id.lpurchase);
		assertEquals("无访问权限", ShadowToast.getTextOfLatestToast());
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
		awaitRows(home, R.id.lv, 2);
		assertEquals("华润医药", text(row(home, R.id.lv, 0), R.id.mingc));
		assertEquals("2500", text(row(home, R.id.lv, 0), R.id.danjia));
		assertEquals("800", text(row(home, R.id.lv, 0), R.id.quantity1));
		assertEquals("1500", text(row(home, R.id.lv, 0), R.id.quantity2));
		click(home, R.id.salemingxi);
		awaitRows(home, R.id.lv, 4);
		assertEquals("YF0002", text(row(home, R.id.lv, 0), R.id.quantity2));
	}
}
