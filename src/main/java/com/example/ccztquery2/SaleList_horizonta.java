/*
 * Shows a sales report for a keyword and a date range as a paged list with two tabs: a per-goods
 * summary with an amount total, and a per-bill detail list. Row counts are fetched with a blocking
 * call on the main thread when the screen starts or a tab is clicked. Each page of 25 rows is
 * fetched on a new thread, which posts the reply to the handler with code 0 for the summary or 3
 * for the detail. On the main thread the handler stores the reply in result and calls GetNextTree
 * or GetNextTree1, which parse it into row maps for a SimpleAdapter; the handler then hides the
 * loading bar. The fields index, pages, Counts and Counts1 hold the paging state, and the code
 * path that last installed the page buttons' listeners decides which list they page. The more
 * button opens a dropdown whose entries finish this screen and open HomeActivity with a sit code,
 * and the home button returns to MainActivity.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

@SuppressWarnings("deprecation")
public class SaleList_horizonta extends Activity{
	/**
	 * sid, uid and luid come from the launching intent and go into every request as lCode, userid
	 * and luserid; uid also forms the tabName1 and tabName2 values "SaleR" and "RecedeR" followed
	 * by it.
	 */
	public String sid;
	public String uid;
	public String luid;
	public String tvname;
	public String kehuName;
	/**
	 * Holds the "keyword" extra, not the "stname" extra, which only sets the title; every request
	 * filters by this value.
	 */
	public String stname;
	/**
	 * Copied from the "ifr" extra and passed on to HomeActivity; the purchase and caigouquery menu
	 * entries open only when it equals "1".
	 */
	public String ifr;
	public TextView title;
	public LinearLayout dialog;
	public EditText bdate;
	public EditText edate;
	/**
	 * Query range sent with every request; it defaults to one year back through the end of today
	 * and is replaced by the "bdate" and "edate" extras when "bdate" is not empty.
	 */
	public String beginDate;
	public String endDate;
	public ListView lv; 
	public TextView kename;
	public TextView summoney;
	/**
	 * Detail-tab row count from GetSaleDetailCounts; the detail page buttons count it down by 25
	 * per page, just as Counts is counted down on the summary tab.
	 */
	int Counts1;
	public String titlename;
	public TextView page;
	public Button lastPage;
	public Button nextPage;
	public LinearLayout fenye;
	/**
	 * Page count of the tab on screen, the ceiling of its row count over 25, shown as index/pages.
	 */
	public int pages;
	public Button salemingxi;
	public Button salexinxi;
	LinearLayout llxinxi;
	LinearLayout llmingxi;
	LinearLayout llsum;
	/**
	 * 1-based page number shared by both tabs; each tab click resets it to 1, and the page buttons
	 * move it by one before a worker thread reads it for the request.
	 */
	public int index=1;
	JSONArray nameList = null;
	/**
	 * Summary row count from GetSaleCounts, which the page buttons turn into the rows from the
	 * current page onward: next subtracts 25, previous adds 25, and next is disabled once 25 or
	 * fewer remain.
	 */
	int Counts = 0;
	public ImageButton search;
	SimpleAdapter madapter;
	/**
	 * Rows of the page on screen, rebuilt for every reply; getSum totals this list.
	 */
	List<Map<String, Object>> mlist;
	public TextView more;
	public TextView tvName;
	JSONObject json;
	/**
	 * Last page reply, set by the handler right before GetNextTree or GetNextTree1 parses it.
	 */
	String result = null;
	public TextView home;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which otherwise makes the feature request throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.salelistbyusername_horizonta);
		// The permissive thread policy lifts StrictMode checks on the main thread, where
		// GetSaleCounts and GetSaleDetailCounts call WebServerDataUtil synchronously.
		if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);

		}
		// Registers this screen with SysApplication; onDestroy removes it again.
		SysApplication.getInstance().addActivity(this);

		home=(TextView) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Calls this class's own Intent() method, which opens MainActivity and finishes
				// this screen; it is not a constructor.
				Intent();
			}
		});
		//更多菜单按钮
		more=(TextView) findViewById(R.id.more);
		more.setBackgroundResource(R.drawable.order);
		more.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A popup closed by an outside touch is no longer showing, so the next click
				// rebuilds it in more() and shows it 5 pixels below the button.
				if (popupwindow != null && popupwindow.isShowing()) {  
                    popupwindow.dismiss();  
                } else {  
                    more();    
                    popupwindow.showAsDropDown(v, 0, 5); 
                }  
			}
		});
		//获取当前系统时间
		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		// Calendar months start at 0, hence the +1, and no part is zero-padded; the begin date is
		// the same month and day one year back with no time part, and the end is today up to
		// 23:59:59.
		beginDate = (dateAndTime.get(Calendar.YEAR)-1)+"-"
				+(dateAndTime.get(Calendar.MONTH)+1) + "-"
				+ dateAndTime.get(Calendar.DAY_OF_MONTH);
		endDate = dateAndTime.get(Calendar.YEAR)+"-"
				+(dateAndTime.get(Calendar.MONTH)+1) + "-"
				+ dateAndTime.get(Calendar.DAY_OF_MONTH)+" 23:59:59";
		Intent intent = getIntent();
		luid=intent.getStringExtra("luid");
		uid = intent.getStringExtra("uid");
		sid = intent.getStringExtra("sid");
		stname = intent.getStringExtra("keyword");
		ifr = intent.getStringExtra("ifr");

		title = (TextView) findViewById(R.id.title);
		title.setText(intent.getStringExtra("stname"));
		// The caller must supply a "bdate" extra: an empty one keeps the defaults above, and a
		// non-empty one replaces both dates with "bdate" and "edate" as given.
		if (!intent.getStringExtra("bdate").equals("")) {
			beginDate=intent.getStringExtra("bdate");
			endDate=intent.getStringExtra("edate");
		}

		llxinxi = (LinearLayout) findViewById(R.id.llxinxi);
		llmingxi = (LinearLayout) findViewById(R.id.llmingxi);
		llsum = (LinearLayout) findViewById(R.id.llsum);
		// The summary tab is shown first, so the detail header starts hidden.
		llmingxi.setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.lvSale);
		dialog=(LinearLayout)findViewById(R.id.bar1);
		// The loading bar stays visible until the handler receives the first page reply.
		dialog.setVisibility(View.VISIBLE);
		// Blocking count request. For example, 60 rows give pages = ceil(2.4) = 3, while 25 or
		// fewer rows give one page and the paging bar is hidden further down.
		GetSaleCounts(stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid,"RecedeR"+uid);
		pages=(int) Math.ceil(Counts/25.00);
		// GetSaleCounts turns "0" and empty replies into 1, so this check fails only for a reply
		// that parses to zero without being exactly "0", such as "00"; no page is then requested
		// and the loading bar stays up.
		if (Counts!=0) {
			// The rows are fetched off the main thread. GetSaleInfo hands the reply to the handler
			// in a message.
			new Thread(new Runnable() {
				public void run() {
					GetSaleInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid,"RecedeR"+uid);
				}
			}).start();
		}
		
	
		//点击汇总信息时调用的函数
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   
		// Summary tab button; its text color and background are swapped with the detail button's
		// to mark the active tab.
		salexinxi=(Button) findViewById(R.id.salexinxi);
		final int color1=getResources().getColor(R.color.head);
		final int color2=getResources().getColor(R.color.mingxi);
		final Drawable background1=getResources().getDrawable(R.drawable.serchming1);
		final Drawable background2=getResources().getDrawable(R.drawable.serchming2);
		salexinxi.setBackgroundDrawable(background1);
		salexinxi.setTextColor(color1);
		salexinxi.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//翻页后Counts是剩余条数，重新取总条数
				GetSaleCounts(stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid,"RecedeR"+uid);
				pages=(int) Math.ceil(Counts/25.00);
				if (Counts<=25) {
					fenye.setVisibility(View.GONE);
				}else{fenye.setVisibility(View.VISIBLE);}
				salexinxi.setTextColor(color1);
				salemingxi.setTextColor(color2);
				llxinxi.setVisibility(View.VISIBLE);
				llmingxi.setVisibility(View.GONE);
				llsum.setVisibility(View.VISIBLE);
				salexinxi.setBackgroundDrawable(background1);
				salemingxi.setBackgroundDrawable(background2);
				// Both tabs share index, so returning to this tab always restarts at page 1.
				index=1;
				page.setText(index+"/"+pages+"页");
				lastPage.setEnabled(false);
				nextPage.setEnabled(true);
				// The fetch starts before the paging bar is set up below, but its reply cannot be
				// handled until this click handler returns, because the handler also runs on the
				// main thread.
				new Thread(new Runnable() {
					public void run() {
						GetSaleInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid, "RecedeR"+uid);
					}
				}).start();
				// Repeats the visibility check above. When there are more than 25 rows, it
				// reinstalls the page buttons' listeners so they fetch summary pages and count
				// down Counts, replacing any detail-tab listeners.
				if(Counts<=25){
					fenye.setVisibility(View.GONE);
				}else{
					page.setText(index+"/"+pages+"页");
					if (index<=1) {
						lastPage.setEnabled(false);
					}
					lastPage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							
							// Going back one page adds its 25 rows back to the remaining count;
							// for example, from page 3 of 60 rows Counts goes from 10 to 35.
							Counts=Counts+25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							index--;
							page.setText(index+"/"+pages+"页");
							new Thread(new Runnable() {
								public void run() {
									GetSaleInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid, "RecedeR"+uid);
								}
							}).start();
							if (index<=1) {
								lastPage.setEnabled(false);
							}
						}
					});
					nextPage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							// Trace with 60 rows: page 1 has Counts 60; next makes it 35 on page
							// 2, still over 25; next again makes it 10 on page 3 and disables the
							// button.
							Counts=Counts-25;
							lastPage.setEnabled(true);
							index++;
							page.setText(index+"/"+pages+"页");
							new Thread(new Runnable() {
								public void run() {
									GetSaleInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid, "RecedeR"+uid);
								}
							}).start();
							if (Counts<=25) {
								nextPage.setEnabled(false);
							}
						}
					});
				}
				
			}
		});
		// These paging views are looked up after the tab listeners are created, but before
		// anything uses them: the paging block at the end of onCreate and the tab clicks, which
		// run only after onCreate returns.
		fenye=(LinearLayout) findViewById(R.id.fenye);
		page=(TextView) findViewById(R.id.page);
		lastPage=(Button) findViewById(R.id.lastPage);
		nextPage=(Button) findViewById(R.id.nextPage);
		//如果点击明细信息调用的函数
		salemingxi=(Button) findViewById(R.id.salemingxi);
		salemingxi.setBackgroundDrawable(background2);
		salemingxi.setTextColor(color2);
		// Detail tab: hides the summary header and total, counts detail rows with a blocking
		// request, fetches page 1 on a worker thread, and sets up paging from Counts1.
		salemingxi.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					llxinxi.setVisibility(View.GONE);
					llmingxi.setVisibility(View.VISIBLE);
					llsum.setVisibility(View.GONE);
					salexinxi.setTextColor(color2);
					salemingxi.setTextColor(color1);
					salexinxi.setBackgroundDrawable(background2);
					salemingxi.setBackgroundDrawable(background1);
					index=1;
					// GetSaleDetailCounts keeps a zero count as 0, so an empty detail list gives
					// pages 0 and hides the paging bar; the page request still runs.
					GetSaleDetailCounts(stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid,"RecedeR"+uid);
					pages=(int) Math.ceil(Counts1/25.00);
					dialog.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						public void run() {
							GetSaleDetailInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid,"RecedeR"+uid);
						}
					}).start();
					// The bar is shown and next is enabled first, then the bar is hidden again
					// when the detail rows fit on one page.
					fenye.setVisibility(View.VISIBLE);
					nextPage.setEnabled(true);
					if (Counts1<=25) {
						fenye.setVisibility(View.GONE);
					}else{
						page.setText(index+"/"+pages+"页");
						if (index<=1) {
							lastPage.setEnabled(false);
						}
						// These listeners replace the summary ones, so until the summary tab is
						// clicked again the page buttons fetch detail pages and count down Counts1
						// instead of Counts.
						lastPage.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Counts1=Counts1+25;
								dialog.setVisibility(View.VISIBLE);
								nextPage.setEnabled(true);
								index--;
								page.setText(index+"/"+pages+"页");
								new Thread(new Runnable() {
									public void run() {
										GetSaleDetailInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid, "RecedeR"+uid);
									}
								}).start();
								if (index<=1) {
									lastPage.setEnabled(false);
								}
							}
						});
						
						nextPage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.setVisibility(View.VISIBLE);
								Counts1=Counts1-25;
								lastPage.setEnabled(true);
								index++;
								page.setText(index+"/"+pages+"页");
								new Thread(new Runnable() {
									public void run() {
										GetSaleDetailInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid, "RecedeR"+uid);
									}
								}).start();
								if (Counts1<=25) {
									nextPage.setEnabled(false);
								}
							}
						});
					}
					
				}
		});
		
		// Paging setup for the first summary load; it uses the Counts set by GetSaleCounts above
		// and installs the same listeners as the summary tab click.
		if(Counts<=25){
			fenye.setVisibility(View.GONE);
		}else{
			page.setText(index+"/"+pages+"页");
			if (index<=1) {
				lastPage.setEnabled(false);
			}
			lastPage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					Counts=Counts+25;
					dialog.setVisibility(View.VISIBLE);
					nextPage.setEnabled(true);
					index--;
					page.setText(index+"/"+pages+"页");
					new Thread(new Runnable() {
						public void run() {
							GetSaleInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid, "RecedeR"+uid);
						}
					}).start();
					if (index<=1) {
						lastPage.setEnabled(false);
					}
				}
			});
			nextPage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.setVisibility(View.VISIBLE);
					Counts=Counts-25;
					lastPage.setEnabled(true);
					index++;
					page.setText(index+"/"+pages+"页");
					new Thread(new Runnable() {
						public void run() {
							GetSaleInfo(index,25,stname, beginDate, endDate, sid,uid,luid, "SaleR"+uid, "RecedeR"+uid);
						}
					}).start();
					if (Counts<=25) {
						nextPage.setEnabled(false);
					}
				}
			});
		}
		// Looked up after the first page thread starts, yet still before the reply is used: the
		// handler runs on the main thread and cannot take the message until onCreate returns.
		summoney=(TextView) findViewById(R.id.summoney);
		
	
	}
	
	/**
	 * Asks for the summary row count with the same filter as the page requests, minus index and
	 * size, and stores it in Counts rather than returning it. It blocks the calling thread, which
	 * is the main thread at every call here.
	 */
	public void GetSaleCounts(String keyword, String beginDate, String endDate, String lCode,String userid,String luserid,String tabName1,String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lCode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		WebServerDataUtil util = new WebServerDataUtil();
		String result = util.GetWebServerData(parameterMap, "GetCountsSale");
		// A reply of "0" is stored as 1, so the first page is still requested and the empty reply
		// leads to the no-data dialog. So is an empty reply (a failed request), whose page request
		// then fails and tells of it. Any other reply that is not a decimal integer throws.
		if (result.equals("0") || result.equals("")) {
			Counts = 1;
		} else {
			Counts = Integer.parseInt(result);
		}
	}
	
	/**
	 * Detail counterpart of GetSaleCounts, using the GetCountsSaleDetail request and storing its
	 * count in Counts1.
	 */
	public void GetSaleDetailCounts(String keyword, String beginDate, String endDate, String lCode,String userid,String luserid,String tabName1,String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lCode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		WebServerDataUtil util = new WebServerDataUtil();
		String result = util.GetWebServerData(parameterMap, "GetCountsSaleDetail");
		// Unlike GetSaleCounts, a "0" reply stays 0, and so does an empty reply (a failed request).
		// Any other non-numeric reply throws.
		Counts1=result.equals("") ? 0 : Integer.parseInt(result);
	}
	/**
	 * 获取出货单汇总信息
	 */
	public void GetSaleInfo(int index, int size, String keyword, String beginDate, String endDate, String lCode,String userid,String luserid,String tabName1,String tabName2) {
		// Runs on a worker thread and requests page index (1-based), of size rows, through
		// GetSaleSummary.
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
		WebServerDataUtil util = new WebServerDataUtil();
		String result = util.GetWebServerData(parameterMap, "GetSaleSummary");
		// Wraps the reply as the "list" member, which GetNextTree reads as a JSON array; org.json
		// accepts the unquoted key. An empty reply becomes "{list:}", which fails to parse and
		// ends in the timeout toast.
		result = "{list:" + result + "}";
		// Message 0 makes the handler build summary rows on the main thread from the reply that it
		// carries.
		handler.sendMessage(handler.obtainMessage(0, result));
	}
	
	/**
	 * 获取出货单明细信息
	 */
	public void GetSaleDetailInfo(int index, int size, String keyword, String beginDate, String endDate, String lCode,String userid,String luserid,String tabName1,String tabName2) {
		// Detail twin of GetSaleInfo: the same parameters, the GetSaleSummaryDetail request, and
		// message code 3 so the handler builds detail rows.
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
		WebServerDataUtil util = new WebServerDataUtil();
		String result = util.GetWebServerData(parameterMap, "GetSaleSummaryDetail");
		result = "{list:" + result + "}";
		handler.sendMessage(handler.obtainMessage(3, result));
	}
	
	/**
	 * Totals the actualsaleamount strings of the page on screen only, since mlist holds one page;
	 * GetNextTree shows the result in summoney. A value Double.valueOf cannot parse throws
	 * NumberFormatException, which GetNextTree does not catch.
	 */
	public double getSum(){
		BigDecimal sum=BigDecimal.ZERO;
		for (int i = 0; i < mlist.size(); i++) {
			Map<String, Object> map = mlist.get(i);
			// 每项金额四舍五入到一位小数后累加
			sum = sum.add(new BigDecimal(Double.valueOf(String.valueOf(map.get("actualsaleamount"))).doubleValue())
					.setScale(1, BigDecimal.ROUND_HALF_UP));
		}
		// Each amount is rounded half-up to one decimal from its binary double value. So 0.25
		// becomes 0.3, but 0.15 becomes 0.1 because it is stored slightly below 0.15. The total is
		// added exactly, so 0.1 + 0.2 shows as 0.3.
		return sum.doubleValue();
	}
	
	/**
	 * Runs on the main thread for handler code 0. It parses result into one map per goods row,
	 * binds mlist to the summary row layout and refreshes the total; an empty list shows a dialog
	 * whose OK button finishes the screen.
	 */
	public void GetNextTree() {
		mlist = new ArrayList<Map<String, Object>>();
		// from and mto are parallel arrays: the key at each position fills the view whose id is at
		// the same position, 13 pairs here.
		String[] from = { "hm", "descl","salequantity",
				"giftquantity", "actualsalequantity", "regoodsamount",
				"regoodssummaryquantity","giftregoodsquantity","salesummaryquantity",
				"saleamount","sumprice","actualsaleamount","chandi" };
		int[] mto = { R.id.sname,R.id.descl, R.id.salequantity, R.id.giftquantity,
				R.id.actualsalequantity, R.id.regoodsamount, R.id.regoodssummaryquantity,R.id.giftregoodsquantity,
				R.id.salesummaryquantity,R.id.saleamount,R.id.sumprice,R.id.actualsaleamount,R.id.chandi };
		try {
			json = new JSONObject(result);
			nameList = json.getJSONArray("list");
			// 如果该类中没有产品则弹出提示
			if (nameList.length() != 0) {
				for (int i = 0; i < nameList.length(); i++) {
					JSONObject item = nameList.getJSONObject(i);
					String goodsName = item.getString("GoodsName");
					String descl = item.getString("Desc1");
					String salequantity = item.getString("SaleQuantity");
					String giftquantity = item.getString("GiftQuantity");
					// Several map keys differ from the reply fields they hold: actualsalequantity
					// takes SaleSummaryQuantity, salesummaryquantity takes ActualSaleQuantity,
					// regoodsamount takes ReGoodsQuantity, regoodssummaryquantity takes
					// GiftReGoodsQuantity, giftregoodsquantity takes ReGoodsSummaryQuantity, and
					// sumprice takes ReGoodsAmount.
					String actualsalequantity = item.getString("SaleSummaryQuantity");
					String regoodsamount = item.getString("ReGoodsQuantity");
					String regoodssummaryquantity = item.getString("GiftReGoodsQuantity");
					String giftregoodsquantity = item.getString("ReGoodsSummaryQuantity");
					String salesummaryquantity = item.getString("ActualSaleQuantity");
					String saleamount = item.getString("SaleAmount");
					String sumprice = item.getString("ReGoodsAmount");
					String actualsaleamount = item.getString("ActualSaleAmount");
					String chandi = item.getString("MadeIn");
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
				// The dialog's OK finishes the screen; the empty adapter and a total of 0.0 are
				// still set below.
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setMessage("此类别暂无数据")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										SaleList_horizonta.this.finish();
									}
								}).create();
				dialog.show();
			}
			// A new adapter is built for every page and replaces the previous one.
			madapter = new SimpleAdapter(this,
					mlist, R.layout.salelistitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();
			summoney.setText(Double.toString(getSum()));

		} catch (JSONException e) {

			// A missing key or malformed reply drops the whole page. The previous adapter and
			// total stay on screen, and the timeout toast tells of it.
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Detail counterpart of GetNextTree for handler code 3, with one map per bill line and 10
	 * key-view pairs; it sets no total, since the detail tab hides llsum.
	 */
	public void GetNextTree1() {
		mlist = new ArrayList<Map<String, Object>>();
		String[] from = { "hm", "goodsname", "descl",
				"quantity", "sumprice", "billno","chandi1","empname","billtype","billmode" };
		int[] mto = { R.id.sname, R.id.goodsname, R.id.descl, R.id.quantity,
				R.id.sumprice, R.id.billno,R.id.chandi1,R.id.empname,R.id.billtype,R.id.billmode};

		try {
			json = new JSONObject(result);
			JSONArray nameList = json.getJSONArray("list");
			// 如果该类中没有产品则弹出提示
			if (nameList.length() != 0) {
				for (int i = 0; i < nameList.length(); i++) {
					JSONObject item = nameList.getJSONObject(i);
					String debtorName = item.getString("DebtorName");
					String goodsname = item.getString("GoodsName");
					String descl = item.getString("Desc1");
					String quantity = item.getString("Quantity");
					String sumprice = item.getString("Sumprice");
					String billno = item.getString("BillNo");
					String happenDate=item.getString("HappenDate");
					// Characters 6 through 18 of HappenDate must be 13 decimal digits of epoch
					// milliseconds. A shorter string throws StringIndexOutOfBoundsException and
					// non-digits throw NumberFormatException, and the JSONException handler
					// catches neither.
					happenDate=happenDate.substring(6,19);
					Date date=new Date(Long.parseLong(happenDate));
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String empname=item.getString("EmpName");
					String billtype=item.getString("BillType");
					String billmode=item.getString("BillMode");
					String chandi1=item.getString("MadeIn");
					Map<String, Object> map = new HashMap<String, Object>();
					// Here "hm" carries DebtorName, shown in R.id.sname where the summary list
					// shows the goods name.
					map.put("hm", debtorName);
					map.put("goodsname", goodsname);
					map.put("descl", descl);
					map.put("quantity", quantity);
					map.put("sumprice", sumprice);
					map.put("billno", billno);
					map.put("debtor",sdf1.format(date));
					map.put("empname", empname);
					map.put("billtype", billtype);
					map.put("billmode", billmode);
					map.put("chandi1", chandi1);
					mlist.add(map);

				}

			} else {
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setMessage("此类别暂无数据")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										SaleList_horizonta.this.finish();
									}
								}).create();
				dialog.show();
			}
			madapter = new SimpleAdapter(this,
					mlist, R.layout.saledetailitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}

	}
	
	/**
	 * Opens MainActivity and finishes this screen, so pressing back there does not return here.
	 */
	public void Intent(){
		Intent in=new Intent();
		in.setClass(this, MainActivity.class);
		startActivity(in);
		this.finish();
	}

	public void SaleTree() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		this.finish();
	}

	public void AreaTree() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		this.finish();
	}

	public void Employee() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		this.finish();
	}

	public void StockTree() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("name", tvname);
		startActivity(in);
		this.finish();
	}

	/**
	 * Created while this activity is constructed on the main thread, so it uses that thread's
	 * looper and handleMessage runs there; worker threads reach the views only through the
	 * messages they post.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			// Codes 0 and 3 carry a reply to build rows from. Codes 1 and 4 only hide the bar and
			// show a timeout toast.
			if (m.what == 0) {
				// GetNextTree reads this field, not the message, so the field must be set first.
				result = (String) m.obj;
				GetNextTree();
				dialog.setVisibility(View.GONE);
			}

			if (m.what == 1) {
				dialog.setVisibility(View.GONE);
				Toast.makeText(SaleList_horizonta.this.getApplicationContext(), "服务器响应超时",
						Toast.LENGTH_SHORT).show();
			}
			if (m.what == 3) {
				result = (String) m.obj;
				GetNextTree1();
				dialog.setVisibility(View.GONE);
			}

			if (m.what == 4) {
				dialog.setVisibility(View.GONE);
				Toast.makeText(SaleList_horizonta.this.getApplicationContext(), "服务器响应超时",
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		SysApplication.getInstance().finishActivity(this);
	}
	//点击更多部分调用的函数
	private PopupWindow popupwindow;  
	   
    @SuppressWarnings("deprecation")
    @SuppressLint({ "InflateParams", "InlinedApi" })
	public void more() {  
        View customView = getLayoutInflater().inflate(R.layout.popupwindow,  
                null, false);  
        // The width of 210 is in pixels; the height wraps the content.
        popupwindow = new PopupWindow(customView, 210, LayoutParams.WRAP_CONTENT);  
        popupwindow.setTouchable(true);  
        popupwindow.setOutsideTouchable(true);  
        // 设置一个透明的背景  
        popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),  
                (Bitmap) null));  
        // 触摸弹窗内容时关闭弹窗   
        customView.setOnTouchListener(new OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // Clearing the field makes the more button build a fresh popup on its next click;
                // returning false leaves the touch to other handlers.
                if (popupwindow != null && popupwindow.isShowing()) {  
                    popupwindow.dismiss();  
                    popupwindow = null;  
                }  
                return false;  
            }  
        });  
          
        
        TextView orderquery=(TextView) customView.findViewById(R.id.orderquery);
        orderquery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in=new Intent();
    			in.putExtra("uid", uid);
    			in.putExtra("luid", luid);
    			in.putExtra("name", tvname);
    			// sit codes by entry: orderquery 0, clientquery 1, employeequery 2, purchase 3,
    			// goodquery 4, caigouquery 5, pricequery 6, clientcashquery 7.
    			in.putExtra("sit", "0");
    			in.putExtra("ifr", ifr);
    			in.setClass(SaleList_horizonta.this, HomeActivity.class);
    			startActivity(in);
    			SaleList_horizonta.this.finish();
               
			}
        });
        
        TextView clientquery=(TextView) customView.findViewById(R.id.clientquery);
        clientquery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
    			Intent in=new Intent();
    			in.putExtra("uid", uid);
    			in.putExtra("luid", luid);
    			in.putExtra("name", tvname);
    			in.putExtra("sit", "1");
    			in.putExtra("ifr", ifr);
    			in.setClass(SaleList_horizonta.this, HomeActivity.class);
    			startActivity(in);
    			SaleList_horizonta.this.finish();
               
			}
        });
        
         
        TextView employeequery=(TextView) customView.findViewById(R.id.employeequery);
        employeequery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
       		   Intent in=new Intent();
               in.putExtra("uid", uid);
               in.putExtra("luid", luid);
               in.putExtra("name", tvname);
               in.putExtra("sit", "2");
               in.putExtra("ifr", ifr);
               in.setClass(SaleList_horizonta.this, HomeActivity.class);
			   startActivity(in);
			   SaleList_horizonta.this.finish();
             
			}
        });

        TextView goodquery=(TextView) customView.findViewById(R.id.goodquery);
        goodquery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 popupwindow.dismiss();
       		  Intent in=new Intent();
               in.putExtra("uid", uid);
               in.putExtra("luid", luid);
               in.putExtra("name", tvname);
               in.putExtra("sit", "4");
               in.putExtra("ifr", ifr);
               in.setClass(SaleList_horizonta.this, HomeActivity.class);
			   startActivity(in);
			   SaleList_horizonta.this.finish();
             
			}
        });
        
        TextView purchase=(TextView) customView.findViewById(R.id.purchase);
        purchase.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 popupwindow.dismiss();
				
				 // Only an ifr of "1" opens purchase; any other value keeps this screen and shows
				 // a no-permission toast. Unlike the first four entries, this one and those below
				 // pass no "name" extra.
				 if (ifr.equals("1")) {
					 Intent in=new Intent();
		               in.putExtra("uid", uid);
		               in.putExtra("luid", luid);
		               in.putExtra("sit", "3");
		               in.putExtra("ifr", ifr);
		               in.setClass(SaleList_horizonta.this, HomeActivity.class);
					   startActivity(in);
					   SaleList_horizonta.this.finish();
				}else{  
					 Toast.makeText(getApplicationContext(),"无访问权限", Toast.LENGTH_SHORT).show();
				 }

				
			}
        });
        
        TextView pricequery=(TextView) customView.findViewById(R.id.pricequery);
        pricequery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
       		    // No ifr check here. The popup is dismissed after finish, which still runs because
       		    // finish does not stop this handler.
       		    Intent in=new Intent();
			    in.putExtra("uid", uid);
			    in.putExtra("luid", luid);
			    in.putExtra("sit", "6");
			    in.putExtra("ifr", ifr);
			    in.setClass(SaleList_horizonta.this, HomeActivity.class);
                startActivity(in);
                SaleList_horizonta.this.finish();
                popupwindow.dismiss();
             
			}
        });
        
        TextView caigouquery=(TextView) customView.findViewById(R.id.caigouquery);
        caigouquery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 // Same ifr "1" rule as purchase, for sit 5; the popup is dismissed in both
				 // branches.
				 if (ifr.equals("1")){
				       Intent in=new Intent();
				       in.putExtra("uid", uid);
				       in.putExtra("luid", luid);
				       in.putExtra("sit", "5");
				       in.putExtra("ifr", ifr);
				       in.setClass(SaleList_horizonta.this, HomeActivity.class);
				       startActivity(in);
				       SaleList_horizonta.this.finish();
				 }else{  
					 Toast.makeText(getApplicationContext(),"无访问权限", Toast.LENGTH_SHORT).show();

				 }
				 popupwindow.dismiss();
             
			}
        });

        TextView clientcashquery=(TextView) customView.findViewById(R.id.clientcashquery);
        clientcashquery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
       		    // Like pricequery, this entry opens without an ifr check and dismisses the popup
       		    // last.
       		    Intent in=new Intent();
			    in.putExtra("uid", uid);
			    in.putExtra("luid", luid);
			    in.putExtra("sit", "7");
			    in.putExtra("ifr", ifr);
			    in.setClass(SaleList_horizonta.this, HomeActivity.class);
                startActivity(in);
                SaleList_horizonta.this.finish();
                popupwindow.dismiss();
             
			}
        });
        
    }  
  
}
