/*
 * Checks the Home tab opened with sit "6": prices of a tree category, a keyword search, and a tree
 * reply delivered after back has closed Home.
 */
package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

public class PriceTest extends Screens {

	@Test
	public void categoryPrices() throws Exception {
		HomeActivity home = home("6", "1");
		// Taps the third of the 3 top rows; the price list opened from it is titled "保健品".
		openTreeRow(home, 3, 2);
		PriceList_horizonta prices = follow(home, PriceList_horizonta.class);
		assertEquals("保健品", text(prices, R.id.title));
		awaitRows(prices, R.id.lvStock, 2);
		assertEquals("维生素C片", text(row(prices, R.id.lvStock, 0), R.id.sname));
		assertEquals("36", text(row(prices, R.id.lvStock, 0), R.id.unit));
		assertEquals("30", text(row(prices, R.id.lvStock, 0), R.id.quantity));
	}

	@Test
	public void keywordSearch() throws Exception {
		HomeActivity home = home("6", "1");
		((EditText) home.findViewById(R.id.keyword)).setText("板蓝根");
		// A keyword search opens the price list titled by the keyword itself.
		click(home, R.id.search);
		PriceList_horizonta prices = follow(home, PriceList_horizonta.class);
		assertEquals("板蓝根", text(prices, R.id.title));
		awaitRows(prices, R.id.lvStock, 1);
		assertEquals("板蓝根颗粒", text(row(prices, R.id.lvStock, 0), R.id.sname));
		assertEquals("12.5", text(row(prices, R.id.lvStock, 0), R.id.unit));
	}

	@Test
	public void treeArrivingAfterBackAtTheTopIsDropped() throws Exception {
		HomeActivity home = home("6", "1");
		awaitRows(home, R.id.lv, 3);
		Price_Fragment prices = (Price_Fragment) tab(home);
		click(home, R.id.back);
		assertTrue(home.isFinishing());
		// Passes when parsing an empty tree on the finishing screen throws nothing.
		prices.GetJson("{list:[]}");
	}
}
