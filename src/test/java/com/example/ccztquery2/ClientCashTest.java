package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class ClientCashTest extends Screens {

	@Test
	public void receivablesSummaryDetailAndSearch() throws Exception {
		HomeActivity home = home("7", "1");
		assertEquals("客户名称", text(home, R.id.gongying));
		awaitRows(home, R.id.lv, 3);
		assertEquals("上海仁和药房", text(row(home, R.id.lv, 0), R.id.mingc));
		assertEquals("3720", text(row(home, R.id.lv, 0), R.id.danjia));
		assertEquals("1000", text(row(home, R.id.lv, 0), R.id.quantity1));
		assertEquals("2000", text(row(home, R.id.lv, 0), R.id.quantity2));

		click(home, R.id.salemingxi);
		awaitRows(home, R.id.lv, 5);
		assertEquals("应收", text(row(home, R.id.lv, 0), R.id.danjia));

		((EditText) home.findViewById(R.id.keyword)).setText("杭州");
		click(home, R.id.search);
		awaitRows(home, R.id.lv, 1);
		assertEquals("杭州华东大药房", text(row(home, R.id.lv, 0), R.id.mingc));
	}
}
