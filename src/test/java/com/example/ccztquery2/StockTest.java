/*
 * Checks the stock screens: the goods category tree on Home with sit "0", the stock lists opened
 * from it with 25-row pages, searches by goods and by store, the no-data dialog and failures. The
 * first top row opens code "01" and its first child "0101".
 */
package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.example.adapter.StockAdapter;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StockTest extends Screens {

	/**
	 * A stock list for the given code and goods filter, with ifr "1" and stname "西药".
	 */
	private static Intent list(String sid, String goodsname) {
		return new Intent().putExtra("uid", UID).putExtra("luid", "").putExtra("ifr", "1").putExtra("sid", sid)
				.putExtra("stname", "西药").putExtra("stockname", "").putExtra("goodsname", goodsname);
	}

	@Test
	public void categoryTreeOpensAndStepsBack() throws Exception {
		HomeActivity home = home("0", "1");
		awaitRows(home, R.id.lv, 3);
		assertEquals("药品", text(row(home, R.id.lv, 0), R.id.treename));
		row(home, R.id.lv, 0).findViewById(R.id.t).performClick();
		awaitRows(home, R.id.lv, 2);
		// After descending, the title becomes the parent's name and the first child is "西药".
		assertEquals("药品", text(home, R.id.title));
		assertEquals("西药", text(row(home, R.id.lv, 0), R.id.treename));
		// Back returns to the 3 top rows and the top title at once, with no wait.
		click(home, R.id.back);
		assertEquals(3, rows(home, R.id.lv));
		assertEquals("货品类别", text(home, R.id.title));

		row(home, R.id.lv, 0).findViewById(R.id.t).performClick();
		awaitRows(home, R.id.lv, 2);
		row(home, R.id.lv, 0).findViewById(R.id.t).performClick();
		StockListByUserName_horizonta list = follow(home, StockListByUserName_horizonta.class);
		// Two levels down, the tapped row opens the stock list with code "0101".
		assertEquals("0101", list.sid);
	}

	@Test
	public void homeBackAtTheTopLevelLeavesTheTree() throws Exception {
		HomeActivity home = home("0", "1");
		awaitRows(home, R.id.lv, 3);
		((Stock_Fragment) tab(home)).Callback();
		assertEquals("货品类别", text(home, R.id.title));
		assertEquals(3, rows(home, R.id.lv));
	}

	/**
	 * Passes when the tab of a destroyed screen handles a message without throwing.
	 */
	@Test
	public void treeReplyAfterTheScreenClosedIsDropped() throws Exception {
		((Stock_Fragment) closedTab("0")).handler.sendEmptyMessage(0);
		idle();
	}

	@Test
	public void standaloneTreeAdapterOpensTheStockList() throws Exception {
		HomeActivity home = home("0", "1");
		awaitRows(home, R.id.lv, 3);
		// Builds a separate StockAdapter over the fragment's list[0]; tapping row 0's name there
		// opens code "01" just as the Home list does.
		List<Map<String, Object>> rows = ((Stock_Fragment) tab(home)).list[0];
		new StockAdapter(home, rows).getView(0, null, null).findViewById(R.id.treename).performClick();
		assertEquals("01", follow(home, StockListByUserName_horizonta.class).sid);
	}

	@Test
	public void categoryListPagesBy25() throws Exception {
		StockListByUserName_horizonta list = open(StockListByUserName_horizonta.class, list("0101", ""));
		// The category holds 30 rows: page 1 shows 25 with lastPage disabled, page 2 shows 5 with
		// nextPage disabled, and lastPage returns to page 1.
		awaitRows(list, R.id.lvStock, 25);
		assertEquals("西药01号片", text(row(list, R.id.lvStock, 0), R.id.sname));
		assertEquals("1/2页", text(list, R.id.page));
		assertFalse(list.lastPage.isEnabled());
		list.nextPage.performClick();
		awaitRows(list, R.id.lvStock, 5);
		assertEquals("2/2页", text(list, R.id.page));
		assertFalse(list.nextPage.isEnabled());
		assertTrue(list.lastPage.isEnabled());
		list.lastPage.performClick();
		awaitRows(list, R.id.lvStock, 25);
		assertFalse(list.lastPage.isEnabled());
		assertTrue(list.nextPage.isEnabled());

		// With the service broken, the next-page request fails, shows the timeout toast and must
		// hide the dialog view.
		breakErp();
		list.nextPage.performClick();
		await(() -> "服务器响应超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.dialog.getVisibility());
	}

	@Test
	public void failedCountIsToldOf() throws Exception {
		breakErp();
		// The very first request fails, so only the toast and the hidden dialog view are checked.
		StockListByUserName_horizonta list = open(StockListByUserName_horizonta.class, list("0101", ""));
		await(() -> "服务器响应超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.dialog.getVisibility());
	}

	@Test
	public void goodsSearchPagesByItsKeyword() throws Exception {
		Intent in = new Intent().putExtra("uid", UID).putExtra("luid", "").putExtra("ifr", "1").putExtra("stname", "西药");
		StockInfoByGoodsName_horizonta goods = open(StockInfoByGoodsName_horizonta.class, in);
		awaitRows(goods, R.id.lvStock, 25);
		goods.nextPage.performClick();
		awaitRows(goods, R.id.lvStock, 5);
		// Page 2 starts at the 26th goods row.
		assertEquals("西药26号片", text(row(goods, R.id.lvStock, 0), R.id.sname));
	}

	@Test
	public void noDataDialogIsNotShownOnALeftScreen() throws Exception {
		Intent in = list("", "无此货品").putExtra("stname", "");
		StockInfoByStockName_horizonta store = open(StockInfoByStockName_horizonta.class, in);
		// Finishing before the empty reply is drawn: the list ends empty and no alert appears.
		store.finish();
		awaitRows(store, R.id.lvStock, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emptyListBringsTheNoDataDialog() throws Exception {
		// The goods filter "无此货品" matches nothing, so an alert shows, fenye is hidden, and its
		// positive button finishes the list.
		StockListByUserName_horizonta list = open(StockListByUserName_horizonta.class, list("0101", "无此货品"));
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此类别暂无数据", shadowOf(dialog).getMessage());
		assertEquals(View.GONE, list.fenye.getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> list.isFinishing());
	}

	@Test
	public void storePickerNarrowsToOneStore() throws Exception {
		HomeActivity home = home("0", "1");
		Stock_Fragment stock = (Stock_Fragment) tab(home);
		// The store picker is tapped only after the fragment's m field is set.
		await(() -> stock.m != null);
		click(home, R.id.keywordstock);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker lists 3 stores; item 1 is written into keywordstock, and the search opens
		// that store's 2 rows.
		assertEquals(3, picker.getListView().getAdapter().getCount());
		assertEquals("三号仓库", picker.getListView().getAdapter().getItem(1));
		shadowOf(picker).clickOnItem(1);
		assertEquals("三号仓库", text(home, R.id.keywordstock));
		click(home, R.id.searchstock);
		StockInfoByStockName_horizonta store = follow(home, StockInfoByStockName_horizonta.class);
		awaitRows(store, R.id.lvStock, 2);
		assertEquals("医用棉签", text(row(store, R.id.lvStock, 0), R.id.sname));
		assertEquals("维生素C片", text(row(store, R.id.lvStock, 1), R.id.sname));
	}

	@Test
	public void oneGoodsAcrossStores() throws Exception {
		Intent in = new Intent().putExtra("uid", UID).putExtra("luid", "").putExtra("ifr", "1").putExtra("sid", "")
				.putExtra("stname", "").putExtra("goodsname", "板蓝根");
		StockInfoByStockName_horizonta all = open(StockInfoByStockName_horizonta.class, in);
		awaitRows(all, R.id.lvStock, 2);
		// Called directly, this opens the goods screen titled "板蓝根颗粒" with batches B2701 and
		// B2702.
		all.GetStockInfoByGoodsName();
		StockInfoByGoodsName_horizonta goods = follow(all, StockInfoByGoodsName_horizonta.class);
		assertEquals("板蓝根颗粒", text(goods, R.id.title));
		awaitRows(goods, R.id.lvStock, 2);
		assertEquals("B2701", text(row(goods, R.id.lvStock, 0), R.id.batchno));
		assertEquals("B2702", text(row(goods, R.id.lvStock, 1), R.id.batchno));
	}
}
