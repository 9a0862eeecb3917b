/*
 * Shows a supplier payables screen with two tabs, a per-supplier summary and a per-bill detail,
 * both filtered by keyword and date range and paged 25 rows at a time. Each load first fetches a
 * record count through WebServerDataUtil, waiting for the reply, and derives the page count from
 * it. It then starts a thread that fetches one page and posts the raw reply to handler, which
 * parses it into a SimpleAdapter for the shared ListView and hides the loading bar. The fields
 * index, Counts, Counts1, pages and flag are shared by every click listener and worker thread:
 * index is the 1-based page, Counts and Counts1 shrink as pages move forward, and flag steers the
 * Back button.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.comm.DateTimePickerDialog;
import com.example.comm.WebServerDataUtil;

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

/**
 * Screen state lives in fields so that the listeners created in onCreateView and the worker
 * threads they start can read and change it between taps.
 */
public class Caigouhui_Fragment extends Fragment{
	/**
	 * 采购汇相关属性
	 */
	private TextView home;//Head文件的几个按钮和文本
	private TextView title;
	private TextView back;//返回按钮
	private TextView search;//查询按钮
	private EditText keyword;//查询关键字
	private EditText bdate;//开始日期
	private EditText edate;//截止日期
	/**
	 * The request date bounds, written as year-month-day; every assignment to endDate adds
	 * 23:59:59 so that the whole last day falls inside the range.
	 */
	private String beginDate;//日期段
	private String endDate;
	/**
	 * Sent as the keyword parameter of every request; it stays empty until a keyword is typed and
	 * a search is run.
	 */
	private String client = "";//供应商关键字
	/**
	 * Passed as the luserid argument, which becomes the lEmpName parameter of every request.
	 */
	private String emp = "";//标识符，员工
	/**
	 * Read from the host activity's intent and also appended to ProvidercashR to form the tabName
	 * parameter.
	 */
	private String uid;
	private String luid;
	
	public Button salexinxi;//采购信息
	public Button salemingxi;//采购明细
	private LinearLayout llxinxi,llmingxi;//主体信息和明细信息
	private LinearLayout fenye;//分页信息
	public Button lastPage;//上一页
	public Button nextPage;//下一页
	private TextView page;//页码
	private LinearLayout dialog;//加载动画
	
	/**
	 * Page count, ceil(count / 25.0); a count of 60 gives 3 pages and a count of 25 gives 1.
	 */
	int pages;
	private ListView lv;
	List<Map<String, Object>>[] list = new ArrayList[20];
	
	String[] stnamez = new String[20];
	SimpleAdapter madapter;


	ArrayList<Map<String, Object>> mlist;
	Map<String, Object> map;

	int flag = 0;
	int fn = 0;
	
	/**
	 * The 1-based page number sent as index. Both tabs share it, and each worker thread reads it
	 * when run() executes.
	 */
	int index = 1;
	/**
	 * Summary record count from GetSaleCounts. Each Next lowers it by 25 and each Previous raises
	 * it by 25, so it holds the number of records from the current page onward.
	 */
	int Counts = 0;
	/**
	 * The same remaining-records count for the detail tab, filled by GetSaleDetailCounts.
	 */
	int Counts1;
	
	JSONObject json;
	JSONArray nameList = null;
	String result = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.caigouhui_fragment, container, false);
		home=(TextView) v.findViewById(R.id.home);//Head文件的几个按钮和文本
		title=(TextView) v.findViewById(R.id.title);//Head文件的几个按钮和文本
		back=(TextView) v.findViewById(R.id.back);//返回按钮
		search=(TextView) v.findViewById(R.id.search);//查询按钮
		keyword=(EditText)v.findViewById(R.id.keyword);//查询关键字
		bdate=(EditText)v.findViewById(R.id.begindate);//开始日期
		// Focus and input type are switched off so the field cannot be typed in, and a tap opens
		// DateTimePickerDialog for it instead.
		bdate.setFocusable(false);
		bdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateTime = new 
						DateTimePickerDialog(getActivity());
				dateTime.dateTimePicKDialog(bdate , 1);     
			}
		});
		bdate.setInputType(InputType.TYPE_NULL);//设置不可编辑
		edate=(EditText)v.findViewById(R.id.enddate);//截止日期
		edate.setFocusable(false);
		edate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateTime = new 
						DateTimePickerDialog(getActivity());
				dateTime.dateTimePicKDialog(edate , 1);     
			}
		});
		// The default range runs from the same day one year back to the end of today.
		// Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded, so a March day
		// gives month 3.
		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		beginDate = (dateAndTime.get(Calendar.YEAR) - 1) + "-"+ (dateAndTime.get(Calendar.MONTH) +1) + "-" 
						+ dateAndTime.get(Calendar.DAY_OF_MONTH);//开始日期
		endDate = (dateAndTime.get(Calendar.YEAR)) + "-"+ (dateAndTime.get(Calendar.MONTH) +1) + "-" 
				+ dateAndTime.get(Calendar.DAY_OF_MONTH) + " 23:59:59";//结束日期	
		// These fields are read right after inflation, so only text set in the layout could
		// replace the defaults here.
		if(!bdate.getText().toString().equals("")){
			beginDate = bdate.getText().toString();
		}
		if(!edate.getText().toString().equals("")){
			endDate = edate.getText().toString() + " 23:59:59";
		}
		if(!keyword.getText().toString().equals("")){
			client = keyword.getText().toString();
		}
		// uid and luid come from extras of the host activity's intent; uid also forms the table
		// name ProvidercashR plus uid.
		Intent in = getActivity().getIntent();
		uid = in.getStringExtra("uid");
		luid = in.getStringExtra("luid");
		title.setText("采购应付");
		dialog = (LinearLayout) v.findViewById(R.id.bar);
		lv=(ListView)v.findViewById(R.id.lv);
		// Opens MainActivity and finishes the host activity, leaving this screen.
		home.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent in = new Intent();
				in.setClass(getActivity(), MainActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		});
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{				
				// flag counts how far back navigation is from closing. Detail and search set it to
				// 2, so Back lowers it to 1 and reloads the summary, then resets it to 1. The next
				// Back lowers it to 0, or to -1 from the first screen, and closes the activity.
				flag --;
				if(flag <= 0)
					getActivity().finish();
				else{
					new Thread(new Runnable() {

						@Override
						public void run() {
							GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
									emp, "ProvidercashR"+uid);
						}
					}).start();
					flag = 1;
				}
			}
		});
		salexinxi = (Button) v.findViewById(R.id.salexinxi);
		// color1 and background1 mark the selected tab and color2 and background2 the other one;
		// the two tab listeners swap these pairs.
		final int color1 = getResources().getColor(R.color.head);
		final int color2 = getResources().getColor(R.color.mingxi);
		final Drawable background1 = getResources().getDrawable(R.drawable.serchming1);
		final Drawable background2 = getResources().getDrawable(R.drawable.serchming2);
		llxinxi = (LinearLayout) v.findViewById(R.id.llxinxi);
		llmingxi = (LinearLayout) v.findViewById(R.id.llmingxi);
		llmingxi.setVisibility(View.GONE);
		//分页
		fenye = (LinearLayout)v.findViewById(R.id.fenye);
		page = (TextView)v.findViewById(R.id.page);
		lastPage = (Button)v.findViewById(R.id.lastPage);
		nextPage = (Button)v.findViewById(R.id.nextPage);
		salemingxi = (Button) v.findViewById(R.id.salemingxi);
		salexinxi.setBackgroundDrawable(background1);
		salexinxi.setTextColor(color1);
		salemingxi.setBackgroundDrawable(background2);
		salemingxi.setTextColor(color2);
		//页码处理
		GetSaleCounts(client, beginDate, endDate, uid, 
				emp, "ProvidercashR"+uid);
		// The count call returns before pages is derived, and only the page fetch runs on a worker
		// thread. A zero reply is stored as 1, so pages comes out as 1, not 0.
		pages =  (int) Math.ceil(Counts/25.0); 
		if(Counts == 0){
		}else{
			// The thread reads index, client and the dates from the fields when run() executes,
			// then posts its reply to handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
							emp, "ProvidercashR"+uid);
				}
			}).start();
		}
		//采购信息
		salexinxi.setOnClickListener(new OnClickListener()
		{
			// Summary tab: recounts with the current filters, returns to page 1 and sets flag to
			// 1, so the next Back closes the activity.
			@Override
			public void onClick(View v) {
				// 修改页码显示
				flag = 1;
				GetSaleCounts(client, beginDate, endDate, uid, 
						emp, "ProvidercashR"+uid);
				pages =  (int) Math.ceil(Counts/25.0);
				// The pager is shown only when there is more than one page: 26 records give 2
				// pages, while 25 or fewer give 1 and hide it.
				if(Counts <=25){
					fenye.setVisibility(View.GONE);
				}else{
					fenye.setVisibility(View.VISIBLE);
				}
				salexinxi.setTextColor(color1);
				salemingxi.setTextColor(color2);
				llxinxi.setVisibility(View.VISIBLE);
				llmingxi.setVisibility(View.GONE);
				// The loading bar stays visible until handler has parsed the reply.
				dialog.setVisibility(View.VISIBLE);
				salexinxi.setBackgroundDrawable(background1);
				salemingxi.setBackgroundDrawable(background2);		
				index = 1;
				page.setText(index + "/" + pages + "页");
				lastPage.setEnabled(false);
				nextPage.setEnabled(true);	
				new Thread(new Runnable() {				
					@Override
					public void run(){
						GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
								emp, "ProvidercashR"+uid);
						
					}
				}).start();
				if(Counts <=25){
					fenye.setVisibility(View.GONE);
				}else{
					page.setText(index + "/" + pages + "页");
					if(index <= 1){
						lastPage.setEnabled(false);
					}
					// A view keeps a single click listener, so these replace any set before.
					// Whichever tab or search set up the pager last decides whether its buttons
					// page the summary or the detail.
					lastPage.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Previous adds back the 25 that Next took off, so the check Next
							// makes on Counts still holds after moving back.
							Counts = Counts + 25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							index--;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {								
								@Override
								public void run() {
									GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
											emp, "ProvidercashR"+uid);
									
								}
							}).start();
							if(index <= 1){
								lastPage.setEnabled(false);
							}
						}	
					});
					nextPage.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							// Worked case with 60 records and 3 pages: Next gives Counts 35 on
							// page 2 and stays enabled. Next again gives 10 on page 3, which is at
							// most 25, so Next is disabled. Previous brings Counts back to 35.
							Counts = Counts - 25;
							lastPage.setEnabled(true);
							index++;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
											emp, "ProvidercashR"+uid);
									
								}
							}).start();
							if(Counts <= 25){
								nextPage.setEnabled(false);
							}
						}
					});
				}
			}
		});

		//采购明细
		salemingxi.setOnClickListener(new OnClickListener()
		{
			// Detail tab: flag 2 makes the next Back reload the summary rather than close. Counts1
			// is fetched first so that pages reflects detail rows, not summary rows.
			@Override
			public void onClick(View v) {
				flag = 2;
				llxinxi.setVisibility(View.GONE);
				llmingxi.setVisibility(View.VISIBLE);			
				salexinxi.setTextColor(color2);
				salemingxi.setTextColor(color1);
				salexinxi.setBackgroundDrawable(background2);
				salemingxi.setBackgroundDrawable(background1);
				
				index = 1;			
				GetSaleDetailCounts(client, beginDate, endDate, uid, 
						emp, "ProvidercashR"+uid);
				pages =  (int) Math.ceil(Counts1/25.0);
				dialog.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						GetSaleDetailInfo(index, 25, client, beginDate, endDate, uid, 
								emp, "ProvidercashR"+uid);
						
					}
				}).start();
				// The pager is shown first and hidden below when Counts1 is 25 or less. Next is
				// re-enabled because earlier paging may have disabled it.
				fenye.setVisibility(View.VISIBLE);
				nextPage.setEnabled(true);
				if(Counts1 <=25){
					fenye.setVisibility(View.GONE);
				}else{
					page.setText(index + "/" + pages + "页");
					if(index <= 1){
						lastPage.setEnabled(false);
					}
					lastPage.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Uses the same remaining-records scheme as the summary pager, kept on
							// Counts1.
							Counts1 = Counts1 + 25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							index--;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetSaleDetailInfo(index, 25, client, beginDate, endDate, uid, 
											emp, "ProvidercashR"+uid);
									
								}
							}).start();
							if(index <= 1){
								lastPage.setEnabled(false);							
							}
						}
						
					});
					nextPage.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							Counts1 = Counts1 - 25;
							lastPage.setEnabled(true);
							index++;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetSaleDetailInfo(index, 25, client, beginDate, endDate, uid, 
											emp, "ProvidercashR"+uid);
									
								}
							}).start();
							if(Counts1 <= 25){
								nextPage.setEnabled(false);
							}
						}});
				}
			}
		});
		
		// Initial summary pager, set up from the Counts fetched above; it stays in effect until a
		// tab or a search sets new listeners.
		if(Counts <=25){
			fenye.setVisibility(View.GONE);
		}else{
			page.setText(index + "/" + pages + "页");
			if(index <= 1){
				lastPage.setEnabled(false);
			}
			lastPage.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Counts = Counts + 25;
					dialog.setVisibility(View.VISIBLE);
					nextPage.setEnabled(true);
					index--;
					page.setText(index + "/" + pages + "页");
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
									emp, "ProvidercashR"+uid);
							
						}
					}).start();
					if(index <= 1){
						lastPage.setEnabled(false);
					}
				}	
			});
			nextPage.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					dialog.setVisibility(View.VISIBLE);
					Counts = Counts - 25;
					lastPage.setEnabled(true);
					index++;
					page.setText(index + "/" + pages + "页");
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
									emp, "ProvidercashR"+uid);
							
						}
					}).start();
					if(Counts <= 25){
						nextPage.setEnabled(false);
					}
				}
			});
		}
		
		//查询
		search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// flag 2 makes the next Back reload the summary with these filters instead of
				// closing.
				flag = 2;
				// Blank date fields keep the range already in use, while a blank keyword resets
				// client to empty.
				if(!bdate.getText().toString().equals("")){
					beginDate = bdate.getText().toString();
				}
				if(!edate.getText().toString().equals("")){
					endDate = edate.getText().toString() + " 23:59:59";
				}
				if(!keyword.getText().toString().equals("")){
					client = keyword.getText().toString();
				}else{
					client = "";
				}
				// A new search starts again at its first page.
				index = 1;
				GetSaleCounts(client, beginDate, endDate, uid, 
						emp, "ProvidercashR"+uid);
				pages =  (int) Math.ceil(Counts/25.0);
				if(Counts == 0){
				}else{
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
									emp, "ProvidercashR"+uid);
						}
					}).start();
				}
				if(Counts <=25){
					fenye.setVisibility(View.GONE);
				}else{
					fenye.setVisibility(View.VISIBLE);
					// Next is re-enabled because the new result starts again at page 1.
					nextPage.setEnabled(true);
					page.setText(index + "/" + pages + "页");
					if(index <= 1){
						lastPage.setEnabled(false);
					}
					lastPage.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Counts = Counts + 25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							index--;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
											emp, "ProvidercashR"+uid);
									
								}
							}).start();
							if(index <= 1){
								lastPage.setEnabled(false);
							}
						}	
					});
					nextPage.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							Counts = Counts - 25;
							lastPage.setEnabled(true);
							index++;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {						
								@Override
								public void run() {
									GetSaleInfo(index, 25, client, beginDate, endDate, uid, 
											emp, "ProvidercashR"+uid);
									
								}
							}).start();
							if(Counts <= 25){
								nextPage.setEnabled(false);
							}
						}
					});
				}
			}
		});
		
		return v;
	}
	//采购汇总Counts
	public void GetSaleCounts(String keyword,String beginDate,String endDate,String userid,
			String luserid,String tabName1)
	{
		// Sends the filters to GetCountsProvidercash and stores the reply in Counts. It waits for
		// the reply, so callers can read Counts right after the call.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("userid", userid);
		parameterMap.put("lEmpName", luserid);
		parameterMap.put("tabName", tabName1);
		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String result = webServerDataUtil.GetWebServerData(parameterMap,"GetCountsProvidercash");
		
		// A reply of "0" is stored as 1, so pages becomes 1 rather than 0 and the list is still
		// fetched. The server's empty list then shows the no-data dialog. An empty reply (a failed
		// request) is taken the same way, so the failing list fetch tells of it. Any other
		// non-numeric reply makes Integer.parseInt throw NumberFormatException.
		if(result.equals("0") || result.equals("")){
			Counts = 1;
		}else
		{
			Counts = Integer.parseInt(result);
		}
	}
	//采购明细Counts
	public void GetSaleDetailCounts(String keyword,String beginDate,String endDate,String userid
			,String luserid,String tabName1)
	{
		// Same as GetSaleCounts, but it calls GetCountsProvidercashDetail and stores the result in
		// Counts1, with the same handling for "0" and empty replies.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("userid", userid);
		parameterMap.put("lEmpName", luserid);
		parameterMap.put("tabName", tabName1);
		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String result = webServerDataUtil.GetWebServerData(parameterMap,"GetCountsProvidercashDetail");
		
		if(result.equals("0") || result.equals("")){
			Counts1 = 1;
		}else
		{
			Counts1 = Integer.parseInt(result);
		}
	}
	
	//采购汇总Info
	public void GetSaleInfo(int index,int size,String keyword,String beginDate,
			String endDate,String userid,String luserid,String tabName1)
	{
		// Builds the page request: index and size carry the page number and the page length, which
		// every caller passes as 25. The remaining parameters are the filters and table name
		// shared with the count calls.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("index", index);
		parameterMap.put("size", size);
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("userid", userid);
		parameterMap.put("lEmpName", luserid);
		parameterMap.put("tabName", tabName1);
		 WebServerDataUtil webServerDataUtil = new  WebServerDataUtil();
		 String result = webServerDataUtil.GetWebServerData(parameterMap,"GetProvidercashSummary");
	     // The reply array is wrapped as the list member of an object so that the parser can read
	     // it with getJSONArray("list"); org.json accepts the unquoted key.
	     result = "{list:"+result+"}";
		 // This runs on a worker thread and the list views may only be touched on the main thread,
		 // so the parse is handed off by message, with its own reply. 0 selects the summary parser
		 // and 3 the detail parser.
		 handler.sendMessage(handler.obtainMessage(0, result));
	}
	//采购明细Info
	public void GetSaleDetailInfo(int index,int size,String keyword,String beginDate,
			String endDate,String userid,String luserid,String tabName1)
	{
		// Detail counterpart of GetSaleInfo: it calls GetProvidercashSummaryDetail and posts with
		// what 3, so GetNextTree1 parses the reply.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("index", index);
		parameterMap.put("size", size);
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("userid", userid);
		parameterMap.put("lEmpName", luserid);
		parameterMap.put("tabName", tabName1);
		 WebServerDataUtil webServerDataUtil = new  WebServerDataUtil();
		 String result = webServerDataUtil.GetWebServerData(parameterMap,"GetProvidercashSummaryDetail");
	     result = "{list:"+result+"}";
		 handler.sendMessage(handler.obtainMessage(3, result));
	}
	//采购汇总
	public void GetNextTree()
	{
		    // A new list and adapter are built each time, so each page replaces the previous one
		    // instead of being added to it.
		    mlist = new ArrayList<Map<String,Object>>();
		 	// SimpleAdapter pairs from and mto by position: DebtorName goes to mingc, M0Sumprice
		 	// to danjia, M1Sumprice to quantity1, M2Sumprice to quantity2 and Sumprice to
		 	// quantity3.
		 	String[] from = {"DebtorName","M0Sumprice","M1Sumprice","M2Sumprice","Sumprice"};
		 	int[] mto = {R.id.mingc, R.id.danjia, R.id.quantity1,R.id.quantity2,R.id.quantity3};
		 	try {
				// result is the reply that came with the message being handled.
				json = new JSONObject(result);
				nameList = json.getJSONArray("list");	
				// An empty array still falls through to the adapter step, so the old rows are
				// cleared while the no-data dialog is shown.
				if(nameList.length()!=0){			  
					for(int i = 0;i<nameList.length();i++){
				   		JSONObject oj = nameList.getJSONObject(i);
				   		// getString throws JSONException when a key is absent, and that sends the
				   		// whole page into the catch below without any adapter being set.
				   		String DebtorName = oj.getString("DebtorName");
				   		String M0Sumprice = oj.getString("M0Sumprice");
				   		String M1Sumprice = oj.getString("M1Sumprice");
				   		String M2Sumprice = oj.getString("M2Sumprice");
				   		String Sumprice = oj.getString("Sumprice");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("DebtorName",DebtorName);
						map.put("M0Sumprice",M0Sumprice);
						map.put("M1Sumprice",M1Sumprice);
						map.put("M2Sumprice",M2Sumprice);
						map.put("Sumprice",Sumprice);
						mlist.add(map);
					}
				 }else{
						// This local AlertDialog hides the loading-bar field of the same name only
						// inside this block.
						AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("暂无数据")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
						dialog.show();
					}
				madapter = new SimpleAdapter(getActivity(), mlist, R.layout.caigouhuilistitem_horizonta, from, mto);//调用的适配器
				lv.setAdapter(madapter);
				madapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT).show();
			}//json转变
	
	}
	
	//采购明细
	@SuppressLint("SimpleDateFormat")
	public void GetNextTree1()
	{
		    mlist = new ArrayList<Map<String,Object>>();
		 	// Here debtor holds the formatted HappenDate shown in quantity3, and EmpName goes to
		 	// the emplyoe view.
		 	String[] from = {"DebtorName","BillMode","Sumprice","BillNo","debtor","empname"};
		 	int[] mto = {R.id.mingc, R.id.danjia, R.id.quantity1,R.id.quantity2,R.id.quantity3,R.id.emplyoe};
		 	try {
				json = new JSONObject(result);
				JSONArray nameList = json.getJSONArray("list");
				if(nameList.length()!=0){								  
				   	for(int i = 0;i<nameList.length();i++){
				   		JSONObject oj = nameList.getJSONObject(i);
				   		String DebtorName = oj.getString("DebtorName");
				   		String BillMode = oj.getString("BillMode");
				   		String Sumprice = oj.getString("Sumprice");
				   		String BillNo = oj.getString("BillNo");
				   		//时间转换
				   		String happenDate = oj.getString("HappenDate").substring(6, 19);
				   		Date date = new Date(Long.parseLong(happenDate));
				   		// The pattern uses a 24-hour clock and formats in the device's default
				   		// time zone.
				   		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				   		String empname = oj.getString("EmpName");			 		
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("DebtorName",DebtorName);
						map.put("BillMode",BillMode);
						map.put("Sumprice",Sumprice);
						map.put("BillNo",BillNo);
						map.put("debtor",sdf.format(date));
						map.put("empname",empname);
						mlist.add(map);							
					}
				 }else{
						AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("暂无数据")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
						dialog.show();
					}
				
					madapter = new SimpleAdapter(getActivity(), mlist, R.layout.caigouhuidetailitem_horizonta, from, mto);//调用的适配器
					lv.setAdapter(madapter);
					madapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT).show();
			}//json转变
	
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; parsing and view updates happen there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message m) 
		{
			super.handleMessage(m);
			// A reply that arrives after the screen was left has no activity to draw in.
			if(getActivity() == null){
				return;
			}
			switch(m.what)
			{
				// what 0 carries a summary reply and what 3 a detail reply. Each is stored in
				// result before the parse method that reads it, and the loading bar is hidden
				// afterwards.
				case 0:
					result = (String) m.obj;
					GetNextTree();
					dialog.setVisibility(View.GONE);
					break;
				case 1:
					Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					result = (String) m.obj;
					GetNextTree1();
					dialog.setVisibility(View.GONE);
					break;
			}
		}
	};
	/**
	 * Lowers the back counter by one without the closing check that Back applies.
	 */
	public void Callback(){
    	flag --;
    }
}
