/*
 * Checks the sales screens: the goods tree on sit "1", the client-area tree on sit "2", the
 * salesman list on sit "4", the date fields and their picker, paging, and which tab draws each
 * reply. Dates are picked through the real DatePickerDialog, so picked months are zero-based while
 * the fields show them one-based.
 */
package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SalesTest extends Screens {

	/** Taps the date field and returns the picker it opened. */
	static DatePickerDialog picker(View field) {
		field.performClick();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the date in the field's picker. */
	static void pick(View field, int year, int month, int day) {
		DatePickerDialog picker = picker(field);
		// The month is zero-based here; the positive button delivers the date to the field and
		// idle lets the main looper finish the resulting work.
		picker.updateDate(year, month, day);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void salesByGoodsSummaryAndDetail() throws Exception {
		HomeActivity home = home("1", "1");
		openTreeRow(home, 3, 0);
		SaleList_horizonta sales = follow(home, SaleList_horizonta.class);
		awaitRows(sales, R.id.lvSale, 5);
		assertEquals("六味地黄丸", text(row(sales, R.id.lvSale, 0), R.id.sname));
		assertEquals("4226.0", text(sales, R.id.summoney));
		// Five summary rows fit on one page, so fenye stays hidden.
		assertEquals(View.GONE, sales.fenye.getVisibility());

		click(sales, R.id.salemingxi);
		awaitRows(sales, R.id.lvSale, 25);
		assertEquals(View.VISIBLE, sales.fenye.getVisibility());
		// The detail holds 35 rows: 25 on page 1 of 2 and 10 on page 2.
		assertEquals("1/2页", text(sales, R.id.page));
		sales.nextPage.performClick();
		awaitRows(sales, R.id.lvSale, 10);
	}

	@Test
	public void summaryPagesAgainAfterTheDetailTab() throws Exception {
		HomeActivity home = home("1", "1");
		openTreeRow(home, 3, 2);
		summaryPagesAgainAfterTheDetailTab(follow(home, SaleList_horizonta.class));
	}

	@Test
	public void eachReplyIsDrawnByItsOwnTab() throws Exception {
		HomeActivity home = home("1", "1");
		openTreeRow(home, 3, 0);
		SaleList_horizonta sales = follow(home, SaleList_horizonta.class);
		click(sales, R.id.salemingxi);
		awaitRows(sales, R.id.lvSale, 25);
		// As in the purchase test, both loaders are called while the detail tab shows; one
		// main-looper task later the list holds the summary's 5 rows, not 25.
		sales.GetSaleInfo(1, 25, sales.stname, sales.beginDate, sales.endDate, sales.sid, UID, "",
				"SaleR" + UID, "RecedeR" + UID);
		sales.GetSaleDetailInfo(1, 25, sales.stname, sales.beginDate, sales.endDate, sales.sid, UID, "",
				"SaleR" + UID, "RecedeR" + UID);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(5, rows(sales, R.id.lvSale));
	}

	@Test
	public void treesStayAtTheTopOnHomeBack() throws Exception {
		HomeActivity goods = home("1", "1");
		awaitRows(goods, R.id.lv, 3);
		((Salehui_Fragment) tab(goods)).Callback();
		assertEquals("货品类别", text(goods, R.id.title));
		// The same holds for the sit "2" area tree.
		HomeActivity areas = home("2", "1");
		awaitRows(areas, R.id.lv, 2);
		((ClientSale_Fragment) tab(areas)).Callback();
		assertEquals("地区信息", text(areas, R.id.title));
	}

	/**
	 * Passes when the goods tree tab of a destroyed screen handles a message without throwing.
	 */
	@Test
	public void goodsTreeReplyAfterTheScreenClosedIsDropped() throws Exception {
		((Salehui_Fragment) closedTab("1")).handler.sendEmptyMessage(0);
		idle();
	}

	@Test
	public void pickedDateRangeNarrowsSales() throws Exception {
		HomeActivity home = home("1", "1");
		Calendar from = Calendar.getInstance();
		// A range from ten days ago to today; the search must pass the begin date unpadded and
		// yield 3 rows.
		from.add(Calendar.DAY_OF_MONTH, -10);
		pick(home.findViewById(R.id.begindate), from.get(Calendar.YEAR), from.get(Calendar.MONTH),
				from.get(Calendar.DAY_OF_MONTH));
		Calendar today = Calendar.getInstance();
		pick(home.findViewById(R.id.enddate), today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		click(home, R.id.search);
		SaleList_horizonta sales = follow(home, SaleList_horizonta.class);
		// For example, month index 2 and day 5 give "-3-5", with no leading zeros.
		assertEquals(from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-"
				+ from.get(Calendar.DAY_OF_MONTH), sales.beginDate);
		awaitRows(sales, R.id.lvSale, 3);
	}

	@Test
	public void datePickerOpensOnTheFieldsDateAndWritesItUnpadded() throws Exception {
		HomeActivity home = home("1", "1");
		EditText field = (EditText) home.findViewById(R.id.begindate);
		Calendar today = Calendar.getInstance();
		DatePickerDialog opened = picker(field);
		// The picker first opens on today's date.
		assertEquals(today.get(Calendar.YEAR), shadowOf(opened).getYear());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), shadowOf(opened).getDayOfMonth());
		opened.dismiss();
		// Picking month index 2 writes "2026-3-5"; opening again parses it back to month index 2.
		pick(field, 2026, 2, 5);
		assertEquals("2026-3-5", field.getText().toString());
		opened = picker(field);
		assertEquals(2026, shadowOf(opened).getYear());
		assertEquals(2, shadowOf(opened).getMonthOfYear());
		assertEquals(5, shadowOf(opened).getDayOfMonth());
	}

	@Test
	public void salesByClientArea() throws Exception {
		HomeActivity home = home("2", "1");
		// Taps the first of the 2 area rows; its clients are listed in order.
		openTreeRow(home, 2, 0);
		ClientSaleList_horizonta area = follow(home, ClientSaleList_horizonta.class);
		awaitRows(area, R.id.lvSale, 2);
		assertEquals("上海仁和药房", text(row(area, R.id.lvSale, 0), R.id.sname));
		assertEquals("3696", text(row(area, R.id.lvSale, 0), R.id.actualsaleamount));
		assertEquals("杭州华东大药房", text(row(area, R.id.lvSale, 1), R.id.sname));
	}

	@Test
	public void salesBySalesmanAndSearch() throws Exception {
		HomeActivity home = home("4", "1");
		awaitRows(home, R.id.lv, 3);
		assertEquals("张明", text(row(home, R.id.lv, 0), R.id.sname));
		((EditText) home.findViewById(R.id.keyword)).setText("王");
		// The keyword "王" leaves the single salesman row that matches.
		click(home, R.id.search);
		awaitRows(home, R.id.lv, 1);
		assertEquals("王芳", text(row(home, R.id.lv, 0), R.id.sname));
	}

	@Test
	public void backOnTheFirstSalesmanListCloses() throws Exception {
		HomeActivity home = home("4", "1");
		awaitRows(home, R.id.lv, 3);
		// Back with no earlier level finishes Home.
		click(home, R.id.back);
		assertTrue(home.isFinishing());
	}
}
