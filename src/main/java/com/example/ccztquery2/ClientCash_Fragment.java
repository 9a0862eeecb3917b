/*
 * Shows a receivables report: a paged summary list and a paged detail list, filtered by a keyword,
 * a date range and the uid from the starting intent. Each load first fetches a row count on the
 * calling thread, which sets the page count and the pager buttons. It then fetches one 25-row page
 * on a new worker thread. The worker posts the reply text to the handler, which parses it into a
 * SimpleAdapter on the shared ListView. The fields index, client, beginDate, endDate, Counts,
 * Counts1, pages and flag are shared by every click listener, the worker threads and the handler.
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

public class ClientCash_Fragment extends Fragment {
	/**
	 * Sent as the keyword parameter of every request. Search sets it from the keyword box, or sets
	 * it back to empty when the box is empty.
	 */
	private String client = "";
	/**
	 * Sent as lEmpName in every request. Nothing shown here assigns it, so it stays empty.
	 */
	private String emp = "";

	private TextView home;
	private TextView back;
	private TextView title;
	private TextView search;
	private TextView gongying;
@SuppressWarnings("unchecked")
List<Map<String, Object>>[] list = new ArrayList[20];
	ArrayList<Map<String, Object>> mlist;
	Map<String, Object> map;
	String[] stnamez = new String[20];
	SimpleAdapter madapter;
	private LinearLayout dialog;
	private ListView lv;
	private EditText edate;
	private EditText bdate;
	private EditText keyword;
	private String luid;
	private LinearLayout fenye;
	private LinearLayout llxinxi;
	private LinearLayout llmingxi;
	/**
	 * Screen depth read by the back button. The summary tab sets 1, the detail tab and search set
	 * 2, and Callback lowers it by one.
	 */
	int flag = 0;
	int fn = 0;
	/**
	 * One-based page number. Worker threads read this field when they run, not when the click
	 * happened, so quick clicks fetch the latest value.
	 */
	int index=1;
	public    Button nextPage,lastPage,salexinxi,salemingxi;
	private TextView page;
	private String uid;
	JSONObject json;
	JSONArray nameList = null;
	String result = null;
	/**
	 * Starts as the summary row count, then tracks the rows from the current page onward: next
	 * page subtracts 25 and previous page adds 25 back.
	 */
	int Counts=0;//判断最后一页数据
	/**
	 * ceil(rows / 25), used only for the "index/pages" label. For example, 60 rows give 3, 25 give
	 * 1 and 26 give 2.
	 */
	int pages;
	/**
	 * Detail-tab counterpart of Counts, kept apart so that paging the details leaves the summary
	 * count alone.
	 */
	int Counts1;
	/**
	 * Sent to the server as-is, with the month and day unpadded.
	 */
	private String beginDate;
	private String endDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
   @Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	   final View  v = inflater.inflate(R.layout.clientcash_fragment,container,false);
	   
	   
		home = (TextView) v.findViewById(R.id.home);
		title = (TextView) v.findViewById(R.id.title);
		back = (TextView) v.findViewById(R.id.back);
		search = (TextView) v.findViewById(R.id.search);
		gongying = (TextView) v.findViewById(R.id.gongying);
		gongying.setText("客户名称");
		keyword = (EditText) v.findViewById(R.id.keyword);
		// 销售开始日期控件
		bdate = (EditText) v.findViewById(R.id.begindate);
		// Not focusable, so a tap goes to the click listener, which lets the picker write into
		// this field. The text is read back only when search is pressed.
		bdate.setFocusable(false);
	bdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateTime = new DateTimePickerDialog(
						getActivity());
				dateTime.dateTimePicKDialog(bdate, 1);
			}
		});

		// 加此行代码，阻止弹出软件盘
		bdate.setInputType(InputType.TYPE_NULL);
		// 销售结束日期控件
		edate = (EditText) v.findViewById(R.id.enddate);
		edate.setFocusable(false);
		edate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateTime = new DateTimePickerDialog(
						getActivity());
				dateTime.dateTimePicKDialog(edate, 1);
			}
		});
//销售日期初始化
		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		beginDate = (dateAndTime.get((Calendar.YEAR))-1) + "-" + (dateAndTime.get(Calendar.MONTH) + 1)
				+ "-" + dateAndTime.get(Calendar.DAY_OF_MONTH);
		endDate = (dateAndTime.get(Calendar.YEAR)) + "-" + (dateAndTime.get(Calendar.MONTH) + 1)
				+ "-" + dateAndTime.get(Calendar.DAY_OF_MONTH)+" 23:59:59";
						// These only take effect if the fields already hold text when the view is
						// built. Otherwise the defaults above and the empty client stay.
						if(!bdate.getText().toString().equals(""))
							    beginDate = bdate.getText().toString();
						if(!edate.getText().toString().equals(""))
						endDate = edate.getText().toString() + " 23:59:59"; 
						if(!keyword.getText().toString().equals(""))
							client=keyword.getText().toString();
		Intent in = getActivity().getIntent();
		// uid is sent as userid and is also appended to ClientcashR to form the tabName of every
		// request.
		uid = in.getStringExtra("uid");
		luid = in.getStringExtra("luid");
		title.setText("销售应收");
		dialog = (LinearLayout) v.findViewById(R.id.bar);
		lv = (ListView) v.findViewById(R.id.lv);
		// 跳转到主界面
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent();
				in.setClass(getActivity(), MainActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		});
		// 返回上一级界面
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// flag counts how deep the screen is. Dropping to 0, or to -1 from the first screen,
				// closes the activity; otherwise the summary is reloaded and flag returns to 1.
				flag--;
				if (flag <= 0) {
					
				
					getActivity().finish();
			
				} else {
					
					// The reload reuses the current index, keyword and dates, and its reply is
					// drawn by handler case 0.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
						}
					}).start();
					flag = 1 ;	
				}
			}
		});
		salexinxi=(Button)v.findViewById(R.id.salexinxi);
		// color1 with background1 marks the active tab and color2 with background2 the inactive
		// one. Each tab click swaps them.
		final int color1 =getResources().getColor(R.color.head);
		final int color2 =getResources().getColor(R.color.mingxi);
		final Drawable background1 = getResources().getDrawable(R.drawable.serchming1);
		final Drawable background2 = getResources().getDrawable(R.drawable.serchming2);
		
		llxinxi = (LinearLayout) v.findViewById(R.id.llxinxi);
		llmingxi =(LinearLayout) v.findViewById(R.id.llmingxi);
		// The summary column header is shown first, matching the summary tab that loads on entry.
		llmingxi.setVisibility(View.GONE);
		//取到分页相关的控件
		fenye=(LinearLayout) v.findViewById(R.id.fenye);
	page=(TextView)v.findViewById(R.id.page);
	 lastPage=(Button)v.findViewById(R.id.lastPage);	
	 nextPage=(Button) v.findViewById(R.id.nextPage);
	 salemingxi=(Button)v.findViewById(R.id.salemingxi);
	//设置初始状态信息按钮
	 salexinxi.setBackgroundDrawable(background1);
	 salexinxi.setTextColor(color1);
	 salemingxi.setBackgroundDrawable(background2);
	 salemingxi.setTextColor(color2);
	  //获取应收信息条数
	  GetSaleCounts(client, beginDate,endDate, uid, emp,"ClientcashR"+uid);
	  pages=(int) Math.ceil(Counts / 25.0);//获取分页数
	 // GetSaleCounts stores 1 for a reply of "0" or an empty one, so this guard skips the load
	 // only when some other reply parses to zero.
	 if(Counts != 0){
		
		 new Thread(new Runnable() {
				
				@Override
				public void run() {
				   GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
				}
			}).start();
	 } 
	 
	 salexinxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back from the summary tab lowers flag to 0 and closes the activity.
				flag = 1;
				// 首先取得信息总数，便于分页操作
				GetSaleCounts(client, beginDate, endDate, uid, emp,"ClientcashR"+uid);
				
				pages=(int) Math.ceil(Counts / 25.0);//获取分页数
				if(Counts<=25){
					fenye.setVisibility(View.GONE);
				}else{
					fenye.setVisibility(View.VISIBLE);
					
				}
				salexinxi.setTextColor(color1);
				salemingxi.setTextColor(color2);
				llxinxi.setVisibility(View.VISIBLE);
				llmingxi.setVisibility(View.GONE);
				dialog.setVisibility(View.VISIBLE);
				salexinxi.setBackgroundDrawable(background1);
				salemingxi.setBackgroundDrawable(background2);
				 // Each tab switch starts again at page 1, with previous disabled and next
				 // enabled.
				 index=1;
                    //刷新页数
                 page.setText(index+"/"+pages+"页");
                //刷新页面按钮
                 lastPage.setEnabled(false);
				 nextPage.setEnabled(true);
				 new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
						}
					}).start();
                 if(Counts<=25){
                	 fenye.setVisibility(View.GONE);
                 }
                 else{
                	 page.setText(index+"/"+pages+"页");
                	 //刚进入时上一页按钮灰化不可用
                    
				 if(index<=1){
					 lastPage.setEnabled(false);
				 }
                 // setOnClickListener replaces any earlier listener, so the listeners installed
                 // last decide whether the pager walks the summary or the detail list.
                 lastPage.setOnClickListener(new OnClickListener() {
                	   
      				@Override
      				public void onClick(View v) {
      					// Undoes one next-page subtraction so that Counts again covers the rows
      					// from the new current page onward.
      					Counts=Counts+25;
      					dialog.setVisibility(View.VISIBLE);
      					nextPage.setEnabled(true);
      					index--;
      					 page.setText(index+"/"+pages+"页");
      					 new Thread(new Runnable() {
      							
      							@Override
      							public void run() {
      								GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
      							}
      						}).start();
      					 if(index<=1 ){
     						 lastPage.setEnabled(false);
     					 }
      				}
      			});
                 nextPage.setOnClickListener(new OnClickListener() {
                	    
      				@Override
      				public void onClick(View v) {
      					dialog.setVisibility(View.VISIBLE);
      					// Example: with 60 rows, the first next leaves 35 on page 2 and next stays
      					// enabled. The second leaves 10 on page 3, and 10 <= 25 disables next.
      					Counts=Counts-25;
      					lastPage.setEnabled(true);
      					index++;
      					page.setText(index+"/"+pages+"页");
      					 new Thread(new Runnable() {
      							
      							@Override
      							public void run() {
      								GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
      							}
      						}).start();
      					 if( Counts<=25 ){
     						 nextPage.setEnabled(false);
     					 }
      				}
  				});
	
		}}});
		salemingxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With flag 2, the first back press reloads the summary instead of closing.
				flag = 2;
				llxinxi.setVisibility(View.GONE);
				llmingxi.setVisibility(View.VISIBLE);
				salexinxi.setTextColor(color2);
				salemingxi.setTextColor(color1);
				salexinxi.setBackgroundDrawable(background2);
				salemingxi.setBackgroundDrawable(background1);
				   
				index=1;
					
               
				
				// Counted on this thread into Counts1 before the page count is taken, just as the
				// summary does with Counts.
				GetSaleDetailCounts(client, beginDate, endDate, uid, emp,"ClientcashR"+uid);
				pages=(int) Math.ceil(Counts1 / 25.0);//获取分页数
				 dialog.setVisibility(View.VISIBLE);
					
				 new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetSaleDetailInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
						}
					}).start();
			
				 // Shown and next enabled first, then hidden again when all rows fit on one page.
				 fenye.setVisibility(View.VISIBLE);
				 nextPage.setEnabled(true);
				 if(Counts1<=25){
					 fenye.setVisibility(View.GONE);
					 }
				 else{
                    //刷新页数
                 page.setText(index+"/"+pages+"页");
                 lastPage.setEnabled(false);
                 //刷新页面按钮
                 lastPage.setOnClickListener(new OnClickListener() {
       	              
       				@Override
       				public void onClick(View v) {
       					// Restores 25 detail rows so that Counts1 covers the rows from the new
       					// current page onward.
       					Counts1=Counts1+25;
       				dialog.setVisibility(View.VISIBLE);
       						nextPage.setEnabled(true);
       					
       					index--;
       					
       					 page.setText(index+"/"+pages+"页");
       					
       					new Thread(new Runnable() {
       						
       						@Override
       						public void run() {
       							GetSaleDetailInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
       						}
       					}).start();
       				
       					 if(index<=1){
       						 lastPage.setEnabled(false);
       					 }
       				}
       			});
         
                nextPage.setOnClickListener(new OnClickListener() {
      	    
       				@Override
       				public void onClick(View v) {
       					dialog.setVisibility(View.VISIBLE);
       					// Same remaining-rows rule as the summary. For example, 30 detail rows
       					// become 5 after one next, which disables next on page 2 of 2.
       					Counts1=Counts1-25;
       					
       				  lastPage.setEnabled(true);
       					index++;
       					page.setText(index+"/"+pages+"页");
       				
       					new Thread(new Runnable() {
       						
       						@Override
       						public void run() {
       							GetSaleDetailInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
       						}
       					}).start();
       				
       					
       					
       					 if( Counts1<=25 ){
       						 nextPage.setEnabled(false);
       					 }
       				}
   				});
	
		}

			}
		});
		// Sets up the pager from the count fetched on entry. When 25 or fewer rows exist, no pager
		// listeners are installed here.
		if(Counts <= 25){
		fenye.setVisibility(View.GONE);
		}else{
			  page.setText(index+"/"+pages+"页");
              
			 if(index<=1){
				 lastPage.setEnabled(false);
			 }
                
			 lastPage.setOnClickListener(new OnClickListener() {
               	    
     				@Override
     				public void onClick(View v) {
     					Counts=Counts+25;
     					dialog.setVisibility(View.VISIBLE);
     					nextPage.setEnabled(true);
     					index--;
     					//刷新界面页面数字
     					 page.setText(index+"/"+pages+"页");
     					new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
								}
							}).start();
     				
     					 if(index<=1){
     						 lastPage.setEnabled(false);
     					 }
     				}
     			});
                nextPage.setOnClickListener(new OnClickListener() {
               	    
     				@Override
     				public void onClick(View v) {
     					dialog.setVisibility(View.VISIBLE);
     					Counts=Counts-25;//去除已加载页面信息，便于最后一页显示
     					lastPage.setEnabled(true);
     					index++;//每点击一次增加一个页码
     					//刷新界面页面数字
     					page.setText(index+"/"+pages+"页");
     					new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
								}
							}).start();
     					
     					
     					
     					 if( Counts<=25 ){//当最后的一页所剩数量小于等于25条是，下一页翻页按钮不可用
     						 nextPage.setEnabled(false);
     					 }
     				}
 				});
			
	}
		
		// Search reads the filters again, counts again and reloads the summary from page 1.
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// flag 2 makes the first back press after a search reload the summary rather than
				// close the screen.
				flag = 2;
				
				// An emptied date box keeps the previous date, while an emptied keyword box resets
				// client to empty.
				if(!bdate.getText().toString().equals(""))
					    beginDate = bdate.getText().toString();
				if(!edate.getText().toString().equals(""))
				endDate = edate.getText().toString() + " 23:59:59"; 
				if(!keyword.getText().toString().equals(""))
					client=keyword.getText().toString();
				else{
					client="";
				}
				index=1;//新的查询从第一页开始
				GetSaleCounts(client, beginDate, endDate, uid, emp,"ClientcashR"+uid);
				pages=(int) Math.ceil(Counts / 25.0);
				if(Counts != 0){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
						}
					}).start();
				}
				if(Counts<=25){
					fenye.setVisibility(View.GONE);
					}else{
						  fenye.setVisibility(View.VISIBLE);
						  nextPage.setEnabled(true);
						  page.setText(index+"/"+pages+"页");
		                
						 if(index<=1){
							 lastPage.setEnabled(false);
						 }
		                  
						 lastPage.setOnClickListener(new OnClickListener() {
		                 	    
		       				@Override
		       				public void onClick(View v) {
		       					Counts=Counts+25;
		       					dialog.setVisibility(View.VISIBLE);
		       					nextPage.setEnabled(true);
		       					index--;
		       					//刷新界面页面数字
		       					 page.setText(index+"/"+pages+"页");
		       					new Thread(new Runnable() {
										
										@Override
										public void run() {
											GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
										}
									}).start();
		       				
		       					 if(index<=1){
		       						 lastPage.setEnabled(false);
		       					 }
		       				}
		       			});
		                  nextPage.setOnClickListener(new OnClickListener() {
		                 	    
		       				@Override
		       				public void onClick(View v) {
		       					dialog.setVisibility(View.VISIBLE);
		       					Counts=Counts-25;//去除已加载页面信息，便于最后一页显示
		       					lastPage.setEnabled(true);
		       					index++;//每点击一次增加一个页码
		       					//刷新界面页面数字
		       					page.setText(index+"/"+pages+"页");
		       					new Thread(new Runnable() {
										
										@Override
										public void run() {
											GetSaleInfo(index,25,client,beginDate, endDate,uid, emp,"ClientcashR"+uid);
										}
									}).start();
		       					
		       					
		       					
		       					 if( Counts<=25 ){//当最后的一页所剩数量小于等于25条是，下一页翻页按钮不可用
		       						 nextPage.setEnabled(false);
		       					 }
		       				}
		   				});
					
				}
			}
		});
		

		
		return v;
	}

	
	//这个方法计算信息条数
	public void GetSaleCounts(String keyword,String beginDate,String endDate,String userid,String lEmpName,String tabName){
		// Packs the filters into a parameter map and asks GetCountsCientcash for the row count,
		// storing it in Counts rather than returning it.
		Map<String,Object> parameterMap=new HashMap<String, Object>();
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("userid", userid);
		parameterMap.put("lEmpName", lEmpName);
		parameterMap.put("tabName",tabName);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,"GetCountsCientcash");
		// A reply of "0" is stored as 1, so pages comes out as ceil(1 / 25.0) = 1 and the pager
		// shows 1/1. So is an empty reply (a failed request), whose list fetch then fails and tells
		// of it. Any other non-numeric reply makes parseInt throw NumberFormatException.
		if(result.equals("0") || result.equals("")){
			this.Counts=1;
		}else{
		    this.Counts=Integer.parseInt(result);	
		}
		
	}
/**
 * Same request shape as GetSaleCounts, sent to GetCountsClinetcash. It stores into Counts1 with
 * the same rule that turns a "0" or empty reply into 1.
 */
public void GetSaleDetailCounts(String keyword,String beginDate,String endDate,String userid,String lEmpName,String tabName){
	Map<String,Object> parameterMap=new HashMap<String, Object>();
	parameterMap.put("keyword", keyword);
	parameterMap.put("beginDate", beginDate);
	parameterMap.put("endDate", endDate);
	parameterMap.put("userid", userid);
	parameterMap.put("lEmpName", lEmpName);
	parameterMap.put("tabName",tabName);
	String result = new WebServerDataUtil().GetWebServerData(parameterMap,"GetCountsClinetcash");
	if(result.equals("0") || result.equals("")){
		this.Counts1=1;
	}else{
	    this.Counts1=Integer.parseInt(result);	
	}

}
//这个方法获取某一个分页信息
public void GetSaleInfo(int index,int size,String keyword,String beginDate,String endDate,String userid,String lEmpName,String tabName){
	// index and size go in as integers, so the server is asked for page index with size rows.
	// Every caller passes 25, which matches the pager arithmetic.
	Map<String,Object> parameterMap=new HashMap<String, Object>();
	parameterMap.put("index", index);
	parameterMap.put("size", size);
	parameterMap.put("keyword", keyword);
	parameterMap.put("beginDate", beginDate);
	parameterMap.put("endDate", endDate);
	parameterMap.put("userid", userid);
	parameterMap.put("lEmpName", lEmpName);
	parameterMap.put("tabName",tabName);
	String result = new WebServerDataUtil().GetWebServerData(parameterMap,"GetClientcashSummary");
	
	// Wraps the reply as the value of key list so that both list handlers can call
	// getJSONArray("list"). org.json accepts the unquoted key. An empty reply gives "{list:}",
	// which fails to parse.
	result="{list:"+result+"}";
	// This runs on the worker thread, so the list is built in the handler instead, from the reply
	// that the message carries. What 0 selects is the summary layout; 3 selects the detail layout.
	handler.sendMessage(handler.obtainMessage(0, result));
	
	
	
}
/**
 * Detail counterpart of GetSaleInfo: it fetches from GetClientcashSummaryDetail and posts the
 * reply with what 3.
 */
public void GetSaleDetailInfo(int index,int size,String keyword,String beginDate,String endDate,String userid,String lEmpName,String tabName){
	Map<String,Object> parameterMap=new HashMap<String, Object>();
	parameterMap.put("index", index);
	parameterMap.put("size", size);
	parameterMap.put("keyword", keyword);
	parameterMap.put("beginDate", beginDate);
	parameterMap.put("endDate", endDate);
	parameterMap.put("userid", userid);
	parameterMap.put("lEmpName", lEmpName);
	parameterMap.put("tabName",tabName);
	String result = new WebServerDataUtil().GetWebServerData(parameterMap,"GetClientcashSummaryDetail");
	
	result="{list:"+result+"}";
	// Each message carries its own reply, so the handler renders the reply of its own loader.
	handler.sendMessage(handler.obtainMessage(3, result));
	
	
	
}

	
	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs the fragment, so
	 * the list and view updates below run there and not on the worker threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			// A reply that arrives after the screen was left has no activity to draw in.
			if (getActivity() == null) {
				return;
			}
			switch (m.what) {
			// 加载列表
			case 0:
				// The result field is overwritten by each message and read by GetNextTree straight
				// after, within this same call.
				result = (String) m.obj;
				GetNextTree();
				// The bar is hidden even when parsing failed, because GetNextTree catches
				// JSONException itself.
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
	 * Parses the result field into one map per summary row and binds the five keys in from to the
	 * five view ids in mto, in order.
	 */
	public void GetNextTree() {
		
		mlist = new ArrayList<Map<String, Object>>();
		String[] from = { "DebtorName", "M0Sumprice", "M1Sumprice",
				"M2Sumprice", "Sumprice" };
		int[] mto = { R.id.mingc, R.id.danjia, R.id.quantity1, R.id.quantity2, R.id.quantity3 };

		try {
			json = new JSONObject(result);
			nameList = json.getJSONArray("list");
			// This local dialog hides the loading-bar field of the same name. After the alert, the
			// code goes on and sets an empty adapter, which clears the list.
			if (nameList.length() == 0) {
				
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("暂无数据").setPositiveButton("确定",
		    		   new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
						}
					}).create();
			dialog.show();
			
			}
				for (int i = 0; i < nameList.length(); i++) {

					JSONObject oj = nameList.getJSONObject(i);
					String DebtorName=oj.getString("DebtorName");
		    		String M0Sumprice=oj.getString("M0Sumprice");
		    		String M1Sumprice=oj.getString("M1Sumprice");
		    		String M2Sumprice=oj.getString("M2Sumprice");
		    		String Sumprice=oj.getString("Sumprice");
		    		Map<String, Object> map = new HashMap<String, Object>();
                   map.put("DebtorName", DebtorName);
                 
                   map.put("M0Sumprice", M0Sumprice);
                   map.put("M1Sumprice", M1Sumprice);
                   map.put("M2Sumprice", M2Sumprice);
                   map.put("Sumprice", Sumprice);
				
					mlist.add(map);
				}
			
			// The adapter is replaced only after every row has parsed. A missing key throws
			// JSONException first, so the toast shows and the previous list stays on screen.
			madapter = new SimpleAdapter(getActivity(), mlist,
					R.layout.caigouhuilistitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT).show();
		}
			
	}
	
	@SuppressLint("SimpleDateFormat")
	public void GetNextTree1() {
		
		// Six keys are paired in order with six view ids, so the formatted date stored under
		// debtor is shown in quantity3.
		mlist = new ArrayList<Map<String, Object>>();
		String[] from = { "DebtorName","BillMode","Sumprice","BillNo","debtor","empname"};
		int[] mto = { R.id.mingc, R.id.danjia, R.id.quantity1, R.id.quantity2,R.id.quantity3,R.id.emplyoe};

		try {
			json = new JSONObject(result);
			JSONArray nameList = json.getJSONArray("list"); 
			if (nameList.length() != 0) {
				   
				for (int i = 0; i < nameList.length(); i++) {
						   
					JSONObject oj = nameList.getJSONObject(i);
					String DebtorName=oj.getString("DebtorName");
		    		String BillMode=oj.getString("BillMode");
		    		String Sumprice=oj.getString("Sumprice");
		    		String BillNo=oj.getString("BillNo");
		    		
		    		//处理时间转换数据
		    		String happenDate = oj.getString("HappenDate").substring(6, 19);
		    		Date date = new Date(Long.parseLong(happenDate));
		    		// Without a given zone, SimpleDateFormat formats in the device's default time
		    		// zone.
		    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    		String empname=oj.getString("EmpName");
		    		 
                    Map<String, Object> map = new HashMap<String, Object>();
                   map.put("DebtorName", DebtorName);
                   map.put("BillMode", BillMode);
                   map.put("Sumprice", Sumprice);
                   map.put("BillNo", BillNo);
                   map.put("debtor", sdf.format(date));
                   map.put("empname", empname);
				
					mlist.add(map);
				}
			}else{
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("暂无数据").setPositiveButton("确定",
				    		   new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								
								}
							}).create();
					dialog.show();
			}
			// As in GetNextTree, an empty reply still replaces the adapter, which leaves the list
			// blank under the alert.
			madapter = new SimpleAdapter(getActivity(), mlist,
					R.layout.caigouhuidetailitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT).show();
		}
			
	}



/**
 * Lowers flag by one, the same step the back button takes before it checks whether to close.
 */
public void Callback() {
	flag--;
}

}
