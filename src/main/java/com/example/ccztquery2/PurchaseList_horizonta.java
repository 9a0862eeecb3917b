/*
 * Shows a purchase report for the keyword and date range passed in the launching Intent, in two
 * tabs: a per-goods summary and a per-bill detail list. Both are paged 25 rows at a time from a
 * web service. Row counts are fetched synchronously on the UI thread, and each page is fetched on
 * a worker thread. The worker posts the reply to handler, which parses it on the UI thread with
 * GetNextTree or GetNextTree1 and hides the progress bar. Both tabs share index, pages and the
 * pager buttons, and each tab switch re-registers the pager listeners so they fetch that tab's
 * pages. The "more" button opens a popup menu whose entries open HomeActivity and close this
 * screen.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.comm.SysApplication;
import com.example.comm.WebServerDataUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseList_horizonta extends Activity {

	/**
	 * Shared by both tabs; each parse gives it a new adapter for the page just received.
	 */
	public ListView lv;
	/**
	 * Rows of the page now shown, rebuilt from scratch by GetNextTree or GetNextTree1; getSum
	 * reads it.
	 */
	List<Map<String, Object>> mlist;

	/**
	 * Header and footer layouts switched by the tab buttons; llsum holds the summary total and is
	 * shown only on the summary tab.
	 */
	LinearLayout llxinxi;
	LinearLayout llmingxi;
	LinearLayout llsum;
	JSONObject json;
	SimpleAdapter madapter;
	public String uid;
	public String luid;
	public String tvname;
	/**
	 * 1-based and sent as the "index" request parameter; both tabs share it and each tab switch
	 * resets it to 1.
	 */
	public int index = 1;// 当前页号
	JSONArray nameList = null;
	/**
	 * Summary row count from GetSaleCounts. Each next-page click subtracts 25, so it holds the
	 * rows from the current page on: for 60 rows it reads 60 on page 1, 35 on page 2 and 10 on
	 * page 3.
	 */
	int Counts = 0;

	public TextView title;
	public TextView home;
	public TextView more;
	public String titlename;

	/**
	 * ceil(count / 25) for the tab shown, e.g. 60 rows give 3 pages; recomputed from Counts or
	 * Counts1 on each tab switch.
	 */
	public int pages;
	public TextView page;
	public LinearLayout fenye;

	public Button lastPage;
	public Button nextPage;

	public Button salexinxi;
	public Button salemingxi;
	public String sid;
	public String stname;
	/**
	 * Reply handed from handler to the parsers; it is written and read only on the UI thread.
	 */
	String result = null;
	/**
	 * Progress bar (R.id.bar1), shown while a page request is running and hidden by handler once
	 * the reply is handled.
	 */
	public LinearLayout dialog;
	public TextView summoney;
	public TextView tvName;
	/**
	 * Detail-tab row count from GetSaleDetailCounts; the detail pager moves it in steps of 25 the
	 * same way Counts moves.
	 */
	int Counts1;
	public String kehuName;
	/**
	 * Null until the first "more" click; the popup's touch listener sets it back to null after
	 * dismissing it.
	 */
	private PopupWindow popupwindow;// 创建一个PopupWindow
	public TextView kename;
	public EditText bdate;
	public EditText edate;
	/**
	 * Built as year-month-day without zero padding; endDate carries " 23:59:59" so the whole last
	 * day is included.
	 */
	public String beginDate;
	public String endDate;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.purchaselist_horizonta);
		// Lifts the thread policy so the blocking count requests in onCreate and in the tab
		// listeners can run on the UI thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Registers this activity with SysApplication; onDestroy calls finishActivity to undo it.
		SysApplication.getInstance().addActivity(this);
		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent();
			}
		});
		more = (TextView) findViewById(R.id.more);
		more.setBackgroundResource(R.drawable.order);
		// Toggles the popup: a showing popup is dismissed, otherwise more() builds a new one that
		// is then shown below the button.
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {// 如果不为空并且正在显示，则隐藏
					popupwindow.dismiss();// 隐藏窗口
				} else {
					more();
					popupwindow.showAsDropDown(v, 0, 5);// 显示窗口
				}
			}
		});
		// Default range is the same calendar day one year back through the end of today.
		// Calendar.MONTH is zero-based, hence the +1, and no padding is added, so month 3 day 5
		// gives "-3-5".
		Calendar c = Calendar.getInstance(Locale.CHINA);
		beginDate = (c.get(Calendar.YEAR) - 1) + "-" + (c.get(Calendar.MONTH) + 1)+"-"+
				(c.get(Calendar.DATE));
		endDate = (c.get(Calendar.YEAR)) + "-" + (c.get(Calendar.MONTH) + 1)+"-"+
				(c.get(Calendar.DATE))+" 23:59:59";
		Intent intent = this.getIntent();
		luid = intent.getStringExtra("luid");
		uid = intent.getStringExtra("uid");
		sid = intent.getStringExtra("sid");
		stname = intent.getStringExtra("keyword");
		title = (TextView) findViewById(R.id.title);
		title.setText(intent.getStringExtra("stname"));
		// The launching Intent is expected to carry a "bdate" extra. An empty one keeps the
		// defaults above; otherwise both bounds come from "bdate" and "edate".
		if(!intent.getStringExtra("bdate").equals("")){
			beginDate = intent.getStringExtra("bdate");
			endDate = intent.getStringExtra("edate");
		}
		llxinxi = (LinearLayout) findViewById(R.id.llxinxi);
		llmingxi = (LinearLayout) findViewById(R.id.llmingxi);
		llsum = (LinearLayout) findViewById(R.id.llsum);
		// Opens on the summary tab, so the detail header starts hidden.
		llmingxi.setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.lvSale);
		dialog = (LinearLayout) findViewById(R.id.bar1);
		dialog.setVisibility(View.VISIBLE);
		// The count is needed first because pages and the pager setup below depend on Counts.
		GetSaleCounts(stname, beginDate, endDate, sid, uid, luid,
				"RecieveR" + uid, "backR" + uid);
		// For example Counts 60 gives ceil(2.4) = 3 pages, and Counts 1 gives 1.
		pages = (int) Math.ceil((double) Counts / 25);// 页数
		if (Counts != 0) {
			// The page is fetched off the UI thread; its reply comes back to handler as message 0.
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetSaleInfo(index, 25, stname, beginDate, endDate, sid,
							uid, luid, "RecieveR" + uid, "backR" + uid);
				}
			}).start();
		}

		// 输入法被隐藏
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// color1 and background1 mark the selected tab and color2 and background2 the other; both
		// tab listeners swap them.
		salexinxi = (Button) findViewById(R.id.salexinxi);
		final int color1 = getResources().getColor(R.color.head);
		final int color2 = getResources().getColor(R.color.mingxi);
		final Drawable background1 = getResources().getDrawable(
				R.drawable.serchming1);
		final Drawable background2 = getResources().getDrawable(
				R.drawable.serchming2);
		salexinxi.setBackgroundDrawable(background1);
		salexinxi.setTextColor(color1);
		salexinxi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paging has lowered Counts to the rows left, so the total is fetched again.
				GetSaleCounts(stname, beginDate, endDate, sid, uid, luid,
						"RecieveR" + uid, "backR" + uid);
				pages = (int) Math.ceil((double) Counts / 25);// 页数
				if (Counts <= 25) {
					fenye.setVisibility(View.GONE);
				} else {
					fenye.setVisibility(View.VISIBLE);
				}

				salexinxi.setTextColor(color1);
				salemingxi.setTextColor(color2);
				llxinxi.setVisibility(View.VISIBLE);
				llmingxi.setVisibility(View.GONE);
				llsum.setVisibility(View.VISIBLE);
				salexinxi.setBackgroundDrawable(background1);
				salemingxi.setBackgroundDrawable(background2);
				// Returning to the summary tab always starts again at page 1.
				index = 1;
				page.setText(index + "/" + pages + "页");
				lastPage.setEnabled(false);
				nextPage.setEnabled(true);
				// The worker reads index when it runs, so index must be set before the thread
				// starts.
				new Thread(new Runnable() {
					@Override
					public void run() {
						GetSaleInfo(index, 25, stname, beginDate, endDate, sid,
								uid, luid, "RecieveR" + uid, "backR" + uid);
					}
				}).start();

				if (Counts <= 25) {
					fenye.setVisibility(View.GONE);
				} else {
					page.setText(index + "/" + pages + "页");
					if (index <= 1) {
						lastPage.setEnabled(false);
					}
					// Replacing both pager listeners here makes them fetch summary pages again
					// after the detail tab had set its own.
					lastPage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Adds back the 25 that the matching next-page click subtracted, so
							// Counts again counts the rows from this page on.
							Counts += 25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							index--;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								@Override
								public void run() {
									GetSaleInfo(index, 25, stname, beginDate,
											endDate, sid, uid, luid,
											"RecieveR" + uid, "backR" + uid);
								}
							}).start();
							if (index <= 1) {
								lastPage.setEnabled(false);
							}
						}
					});
					nextPage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							// For example with 60 rows: the first click leaves 35 and shows page
							// 2, and the second leaves 10, which disables next on page 3.
							Counts -= 25;
							lastPage.setEnabled(true);
							index++;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								@Override
								public void run() {
									GetSaleInfo(index, 25, stname, beginDate,
											endDate, sid, uid, luid,
											"RecieveR" + uid, "backR" + uid);
								}
							}).start();
							if (Counts <= 25) {
								nextPage.setEnabled(false);
							}
						}
					});

				}
			}
		});
		// These views are looked up after the tab listeners that use them are set; those listeners
		// only run on a click, after onCreate returns.
		fenye = (LinearLayout) findViewById(R.id.fenye);
		page = (TextView) findViewById(R.id.page);// 修改显示的页号内容
		lastPage = (Button) findViewById(R.id.lastPage);
		nextPage = (Button) findViewById(R.id.nextPage);
		salemingxi = (Button) findViewById(R.id.salemingxi);
		salemingxi.setBackgroundDrawable(background2);
		salemingxi.setTextColor(color2);
		salexinxi.setText("采购信息");
		salemingxi.setText("采购明细");
		// Detail tab: fetches its own count and pages through GetSaleDetailInfo, whose replies
		// arrive as message 3.
		salemingxi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llxinxi.setVisibility(View.GONE);
				llmingxi.setVisibility(View.VISIBLE);
				llsum.setVisibility(View.GONE);
				salexinxi.setTextColor(color2);
				salemingxi.setTextColor(color1);
				salexinxi.setBackgroundDrawable(background2);
				salemingxi.setBackgroundDrawable(background1);
				index = 1;
				// Blocking call; Counts1 must be known before pages and the pager state below are
				// computed.
				GetSaleDetailCounts(stname, beginDate, endDate, sid, uid, luid,
						"RecieveR" + uid, "backR" + uid);
				pages = (int) Math.ceil((double) Counts1 / 25);// 页数
				dialog.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						GetSaleDetailInfo(index, 25, stname, beginDate,
								endDate, sid, uid, luid, "RecieveR" + uid,
								"backR" + uid);

					}
				}).start();

				// The pager is shown first and hidden again when the detail rows fit on one page,
				// including when Counts1 is 0.
				fenye.setVisibility(View.VISIBLE);
				nextPage.setEnabled(true);
				if (Counts1 <= 25) {
					fenye.setVisibility(View.GONE);
				} else {
					page.setText(index + "/" + pages + "页");
					if (index <= 1) {
						lastPage.setEnabled(false);
					}
					// Detail versions of the pager listeners; they move Counts1 rather than Counts
					// and fetch detail pages.
					lastPage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Counts1 += 25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							index--;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								@Override
								public void run() {
									GetSaleDetailInfo(index, 25, stname,
											beginDate, endDate, sid, uid, luid,
											"RecieveR" + uid, "backR" + uid);
								}
							}).start();
							if (index <= 1) {
								lastPage.setEnabled(false);
							}
						}
					});

					nextPage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							Counts1 -= 25;
							lastPage.setEnabled(true);
							index++;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								@Override
								public void run() {
									GetSaleDetailInfo(index, 25, stname,
											beginDate, endDate, sid, uid, luid,
											"RecieveR" + uid, "backR" + uid);
								}
							}).start();
							if (Counts1 <= 25) {
								nextPage.setEnabled(false);
							}
						}
					});
				}
			}
		});
		// Initial pager setup for the summary tab, the same as the summary tab listener sets up;
		// for one page or less the pager is hidden.
		if (Counts <= 25) {
			fenye.setVisibility(View.GONE);
		} else {
			page.setText(index + "/" + pages + "页");
			if (index <= 1) {
				lastPage.setEnabled(false);
			}
			lastPage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Counts += 25;
					dialog.setVisibility(View.VISIBLE);
					nextPage.setEnabled(true);
					index--;
					page.setText(index + "/" + pages + "页");
					new Thread(new Runnable() {
						@Override
						public void run() {
							GetSaleInfo(index, 25, stname, beginDate, endDate,
									sid, uid, luid, "RecieveR" + uid, "backR"
											+ uid);
						}
					}).start();
					if (index <= 1) {
						lastPage.setEnabled(false);
					}
				}
			});
			nextPage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setVisibility(View.VISIBLE);
					Counts -= 25;
					lastPage.setEnabled(true);
					index++;
					page.setText(index + "/" + pages + "页");
					new Thread(new Runnable() {
						@Override
						public void run() {
							GetSaleInfo(index, 25, stname, beginDate, endDate,
									sid, uid, luid, "RecieveR" + uid, "backR"
											+ uid);
						}
					}).start();
					if (Counts <= 25) {
						nextPage.setEnabled(false);
					}
				}
			});
		}

		// Looked up last, yet in time, because handler messages are handled on the UI thread only
		// after onCreate returns.
		summoney = (TextView) findViewById(R.id.summoney);
	}

	/**
	 * Sends the filters to the "GetCountsRecieve" service and blocks until it answers; lCode is
	 * the sid extra, and the two table names are built from uid by the callers.
	 */
	public void GetSaleCounts(String keyword, String beginDate, String endDate,
			String lCode, String userid, String luserid, String tabName1,
			String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lCode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,
				"GetCountsRecieve");
		// A server "0" is stored as 1, so pages becomes 1 and the first-page fetch still runs. Its
		// empty list then shows the no-data dialog. An empty reply (a failed request) is taken the
		// same way, so the failing fetch tells of it. Other non-numeric text throws
		// NumberFormatException.
		if (result.equals("0") || result.equals("")) {
			Counts = 1;
		} else {
			Counts = Integer.parseInt(result);
		}
	}

	/**
	 * Same filters as GetSaleCounts, sent to "GetCountsRecieveDetail"; the result goes to Counts1
	 * rather than Counts.
	 */
	public void GetSaleDetailCounts(String keyword, String beginDate, String endDate,
			String lCode, String userid, String luserid, String tabName1,
			String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lCode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,
				"GetCountsRecieveDetail");
		// Unlike GetSaleCounts, "0" stays 0 here, which gives pages 0 and hides the pager; so does
		// an empty reply (a failed request). Other non-numeric text throws NumberFormatException.
		Counts1 = result.equals("") ? 0 : Integer.parseInt(result);// 明细数据总条数
	}

	/**
	 * Runs on a worker thread. index is the 1-based page and size the page length, always 25 from
	 * the callers.
	 */
	public void GetSaleInfo(int index, int size, String keyword,
			String beginDate, String endDate, String lCode, String userid,
			String luserid, String tabName1, String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("index", index);
		parameterMap.put("size", size);
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lCode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,
				"GetRecieveSummary");
		// The reply is expected to be a JSON array; wrapping it under the key "list" lets
		// JSONObject parse it, since org.json accepts the unquoted key.
		result = "{list:" + result + "}";

		// Runs on a worker thread. The parsed rows are applied on the UI thread by the handler,
		// from the reply that the message carries. what 0 selects the summary parser.
		handler.sendMessage(handler.obtainMessage(0, result));
	}

	/**
	 * Detail counterpart of GetSaleInfo, calling "GetRecieveSummaryDetail" with the same
	 * parameters.
	 */
	public void GetSaleDetailInfo(int index, int size, String keyword,
			String beginDate, String endDate, String lCode, String userid,
			String luserid, String tabName1, String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("index", index);
		parameterMap.put("size", size);
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lCode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,
				"GetRecieveSummaryDetail");
		result = "{list:" + result + "}";

		// what 3 routes the reply to GetNextTree1 and the detail layout.
		handler.sendMessage(handler.obtainMessage(3, result));
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views. Messages 0 and 3
	 * carry a reply to parse; 1 and 4 hide the progress bar and show a timeout toast, and the
	 * parsers send 4 when a reply fails to parse.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			if (m.what == 0) {
				result = (String) m.obj;
				GetNextTree();
				dialog.setVisibility(View.GONE);
			}
			if (m.what == 1) {
				dialog.setVisibility(View.GONE);
				Toast toast = Toast.makeText(
						getApplicationContext(),
						"服务器响应超时",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			if (m.what == 3) {
				result = (String) m.obj;
				GetNextTree1();
				dialog.setVisibility(View.GONE);
			}
			if (m.what == 4) {
				dialog.setVisibility(View.GONE);
				Toast toast = Toast.makeText(
						getApplicationContext(),
						"服务器响应超时",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		};
	};

	/**
	 * Adds the "actualsaleamount" value (YAmount) of each row on the current page, each rounded
	 * half-up to one decimal before adding. For example 12.34 and 0.05 become 12.3 and 0.1, giving
	 * 12.4. A value that is not a number throws NumberFormatException.
	 */
	public double getSum() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < mlist.size(); i++) {
			Map<String, Object> map = mlist.get(i);
			double xiaoshou = Double.valueOf(
					String.valueOf(map.get("actualsaleamount"))).doubleValue();
			sum = sum.add(new BigDecimal(xiaoshou).setScale(1,
					BigDecimal.ROUND_HALF_UP));

		}
		return sum.doubleValue();
	}

	/**
	 * Parses result into summary rows. from and mto are parallel: key i fills view i, so both
	 * arrays must keep the same length and order.
	 */
	public void GetNextTree() {
		mlist = new ArrayList<Map<String, Object>>();
		String[] from = { "hm", "descl", "salequantity", "giftquantity",
				"actualsalequantity", "regoodsamount",
				"regoodssummaryquantity", "giftregoodsquantity",
				"salesummaryquantity", "saleamount", "sumprice",
				"actualsaleamount", "chandi" };
		int[] mto = { R.id.sname, R.id.descl, R.id.salequantity,
				R.id.giftquantity, R.id.actualsalequantity,
				R.id.regoodsamount, R.id.regoodssummaryquantity,
				R.id.giftregoodsquantity, R.id.salesummaryquantity,
				R.id.saleamount, R.id.sumprice, R.id.actualsaleamount, R.id.chandi };
		try {
			json = new JSONObject(result);
			nameList = json.getJSONArray("list");
			if (nameList.length() != 0) {
				for (int i = 0; i < nameList.length(); i++) {
					JSONObject oj = nameList.getJSONObject(i);
					// getString throws JSONException when a field is absent, which leads to the
					// timeout toast through message 4.
					String goodsName = oj.getString("GoodsName");
					String descl = oj.getString("Desc1");
					String salequantity = oj.getString("Rec0Quantity");
					String giftquantity = oj.getString("Rec2Quantity");
					String actualsalequantity = oj.getString("RecQuantity");
					String regoodsamount = oj.getString("Back0Quantity");
					String regoodssummaryquantity = oj
							.getString("Back2Quantity");
					String giftregoodsquantity = oj.getString("BackQuantity");
					String salesummaryquantity = oj.getString("YQuantity");
					String saleamount = oj.getString("RecAmount");
					String sumprice = oj.getString("BackAmount");
					String actualsaleamount = oj.getString("YAmount");
					String chandi = oj.getString("MadeIn");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("hm", goodsName);
					map.put("descl", descl);
					map.put("salequantity", salequantity);
					map.put("giftquantity", giftquantity);
					map.put("actualsalequantity", actualsalequantity);
					map.put("regoodsamount", regoodsamount);
					map.put("regoodssummaryquantity", regoodssummaryquantity);
					map.put("giftregoodsquantity", giftregoodsquantity);
					map.put("salesummaryquantity", salesummaryquantity);
					map.put("saleamount", saleamount);
					map.put("sumprice", sumprice);
					map.put("actualsaleamount", actualsaleamount);
					map.put("chandi", chandi);
					mlist.add(map);
				}
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
						"此类别暂无数据").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create();
				dialog.show();
			}
			madapter = new SimpleAdapter(this, mlist,
					R.layout.salelistitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();
			// The total covers only the rows on the page shown, not the whole range.
			summoney.setText(Double.toString(getSum()));

		} catch (JSONException e) {

			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Parses result into detail rows; its local nameList shadows the field, which keeps the last
	 * summary page.
	 */
	public void GetNextTree1() {
		mlist = new ArrayList<Map<String, Object>>();
		String[] from = { "hm", "goodsname", "descl", "quantity", "sumprice",
				"billno", "chandi1", "empname", "billtype","billmode"};
		int[] mto = { R.id.sname, R.id.goodsname, R.id.descl, R.id.quantity,
				R.id.sumprice, R.id.billno, R.id.chandi1, R.id.empname,R.id.billtype,R.id.billmode };
		try {
			json = new JSONObject(result);
			JSONArray nameList = json.getJSONArray("list");
			if (nameList.length() != 0) {
				for (int i = 0; i < nameList.length(); i++) {
					JSONObject oj = nameList.getJSONObject(i);
					String debtorName = oj.getString("DebtorName");
					String goodsname = oj.getString("GoodsName");
					String descl = oj.getString("Desc1");
					String quantity = oj.getString("Quantity");
					String sumprice = oj.getString("Sumprice");
					String billno = oj.getString("BillNo");
					// Takes the 13 characters from index 6 and reads them as epoch milliseconds; a
					// shorter value throws StringIndexOutOfBoundsException.
					String happenDate = oj.getString("HappenDate").substring(6, 19);
					Date date = new Date(Long.parseLong(happenDate));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String empname = oj.getString("EmpName");
					String billtype=oj.getString("BillType");
					String billmode=oj.getString("BillMode");
					String chandi1 = oj.getString("MadeIn");
					Map<String, Object> map = new HashMap<String, Object>();
					// The debtor name goes under "hm", which from maps to R.id.sname.
					map.put("hm", debtorName);
					map.put("goodsname", goodsname);
					map.put("descl", descl);
					map.put("quantity", quantity);
					map.put("sumprice", sumprice);
					map.put("billno", billno);
					map.put("debtor", sdf.format(date));
					map.put("empname", empname);
					map.put("billtype", billtype);
					map.put("billmode", billmode);
					map.put("chandi1", chandi1);
					mlist.add(map);
				}
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
						"此类别暂无数据").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create();
				dialog.show();
			}
			madapter = new SimpleAdapter(this, mlist,
					R.layout.saledetailitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Goes back to MainActivity and closes this screen.
	 */
	public void Intent() {
		Intent in = new Intent();
		in.setClass(PurchaseList_horizonta.this, MainActivity.class);
		startActivity(in);
		finish();
	}

	public void SaleTree() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		finish();
	}

	public void AreaTree() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		finish();
	}

	public void Employee() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		finish();
	}

	public void StockTree() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		finish();
	}

	/**
	 * Removes this activity from SysApplication, pairing with the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().finishActivity(this);
	}

	/**
	 * Builds a new 210-pixel-wide popup menu each time the "more" button opens it.
	 */
	public void more() {
		View customView = getLayoutInflater().inflate(R.layout.popupwindow,
				null, false);
		popupwindow = new PopupWindow(customView, 210,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow是否能响应点击事件
		popupwindow.setTouchable(true);
		// 设置PopupWindow是否能响应外部点击事件
		popupwindow.setOutsideTouchable(true);
		// 设置PopupWindow的背景
		popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		// A touch that reaches the popup's root view dismisses it and clears the field; returning
		// false leaves the event unconsumed.
		customView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

		TextView orderquery = (TextView) customView
				.findViewById(R.id.orderquery);

		// Each entry opens HomeActivity with its own "sit" value and "ifr" "1", then finishes this
		// screen.
		orderquery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("name", tvname);
				in.putExtra("sit", "0");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		TextView clientquery = (TextView) customView
				.findViewById(R.id.clientquery);
		clientquery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("name", tvname);
				in.putExtra("sit", "1");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		TextView employeequery = (TextView) customView
				.findViewById(R.id.employeequery);
		employeequery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("name", tvname);
				in.putExtra("sit", "2");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
			}
		});

		TextView goodquery = (TextView) customView
				.findViewById(R.id.goodquery);
		goodquery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("name", tvname);
				in.putExtra("sit", "4");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
			}
		});

		TextView purchase = (TextView) customView.findViewById(R.id.purchase);
		purchase.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("name", tvname);
				in.putExtra("sit", "3");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();

			}
		});
		TextView pricequery = (TextView) customView
				.findViewById(R.id.pricequery);
		pricequery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last three entries do not pass "name", and they dismiss the popup after
				// calling finish rather than before.
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("sit", "6");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
				popupwindow.dismiss();

			}
		});
		TextView caigouquery = (TextView) customView
				.findViewById(R.id.caigouquery);
		caigouquery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("sit", "5");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
				popupwindow.dismiss();

			}
		});
		TextView clientcashquery = (TextView) customView
				.findViewById(R.id.clientcashquery);
		clientcashquery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("sit", "7");
				in.putExtra("ifr", "1");
				in.setClass(PurchaseList_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
				popupwindow.dismiss();

			}
		});

	}

}
