/*
 * Shows a paged table of per-debtor sale and return totals for a date range, read from a web
 * service through WebServerDataUtil, and offers a drop-down menu that jumps to other query
 * screens. onCreate reads the ids, keyword and optional dates from the launching Intent. It
 * fetches the record count synchronously, then fetches page 1 of 25 rows on a worker thread. The
 * worker posts the raw reply to handler, which runs GetNextTree on the main thread to parse it and
 * rebuild the ListView adapter. The fields index and Counts are shared state for the page buttons,
 * and each click changes both before it starts a new fetch.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientSaleList_horizonta extends Activity {

	public TextView title;
	public TextView kename;
	public String tvname;
	public String stname;
	public String sid;
	public String uid;
	public String luid;
	public String beginDate;
	public String endDate;
	public Button search;
	public Button btkc, btkx,btyx, btxh;
	public EditText bdate, edate;
	public ListView lv;
	public LinearLayout dialog;
	public TextView tvName, home, more;
	public LinearLayout fenye;
	public TextView page;
	/**
	 * Total page count, ceil(Counts / 25), computed once in onCreate from the first total and used
	 * only for the "index/pages" label.
	 */
	int pages;
	public Button nextPage;
	public Button lastPage;
	public String kehuName;
	public String ifr;
	JSONArray nameList = null;
	/**
	 * 1-based page number sent to the server; page threads read this field when they run, after
	 * the click handler has already changed it.
	 */
	int index = 1;
	/**
	 * Starts as the total record count; the page buttons then keep it as the number of records
	 * from the current page onward, so it decides when "next" is disabled.
	 */
	int Counts = 0;
	/**
	 * Rebuilt by more() each time the menu opens; set to null when a touch on its content closes
	 * it.
	 */
	private PopupWindow popupwindow;
	/**
	 * Wrapped JSON reply passed from the worker thread through handler to GetNextTree.
	 */
	String result = null;
	JSONObject json;
	SimpleAdapter madapter;
	List<Map<String, Object>> mlist;
	/**
	 * Created on the main thread, so its messages run there. What 0 builds the list from the
	 * reply it carries; what 1 hides the spinner and shows a timeout message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			super.handleMessage(m);
			// 得到主线程的handler传过来的值
			if (m.what == 0) {
				// 解析JSON并显示列表
				result = (String) m.obj;
				GetNextTree();
				dialog.setVisibility(View.GONE);
			}
			if (m.what == 1) {
				dialog.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.arealist_horizonta);

		// permitAll lets the synchronous network call in GetCounts run on the main thread without
		// a NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Registers with SysApplication; onDestroy undoes this.
		SysApplication.getInstance().addActivity(this);
		//"主页"按钮
		home = (TextView) this.findViewById(R.id.home);
		home.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent();
				finish();
			}
		});
		//"更多"按钮
		more = (TextView) this.findViewById(R.id.more);
		more.setBackgroundResource(R.drawable.order);
		more.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					// 如果窗口存在，销毁
					popupwindow.dismiss();
				} else {
					// 窗口不存在，初始化
					more();
					// 调用showAsDropDown将窗口显示处理为类似于下拉框
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
		
		// 获取系统当前日期
		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		// Default start is the same day one year back. Calendar months are 0-based, hence the +1,
		// and no zero padding is added, so month 3, day 2 becomes "-3-2".
		beginDate = (dateAndTime.get(Calendar.YEAR) - 1) + "-" + (dateAndTime.get(Calendar.MONTH) + 1) + "-"
				+ dateAndTime.get(Calendar.DAY_OF_MONTH);
		// The end date gets 23:59:59 so the whole current day is included.
		endDate = dateAndTime.get(Calendar.YEAR) + "-" + (dateAndTime.get(Calendar.MONTH) + 1) + "-"
				+ dateAndTime.get(Calendar.DAY_OF_MONTH) + " 23:59:59";

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		luid = intent.getStringExtra("luid");
		sid = intent.getStringExtra("sid");
		stname = intent.getStringExtra("keyword");
		ifr=intent.getStringExtra("ifr");
		title = (TextView) this.findViewById(R.id.title);
		title.setText(intent.getStringExtra("stname"));

		// A non-empty bdate replaces both bounds, and edate is used as passed, without the
		// 23:59:59 suffix.
		if (!(intent.getStringExtra("bdate").equals(""))) {
			beginDate = intent.getStringExtra("bdate");
			endDate = intent.getStringExtra("edate");
		}
		
		lv = (ListView) this.findViewById(R.id.lvSale);
		// 加载进度条
		dialog = (LinearLayout) this.findViewById(R.id.bar);
		dialog.setVisibility(View.VISIBLE);

		// 获取记录总数
		GetCounts(stname, beginDate, endDate, sid, uid, luid, "SaleR" + uid, "RecedeR" + uid, "Area" + uid);
		pages = (int) Math.ceil(Counts / 25.0);
		// GetCounts turns a "0" or empty reply into 1, so the first page request still runs in
		// those cases.
		if (Counts != 0) {
			new Thread(new Runnable() {// 建立线程
				// 通过run()方法实现线程功能
				public void run() {
					GetListInfo(index, 25, stname, beginDate, endDate, sid, uid, luid, "SaleR" + uid, "RecedeR" + uid,
							"Area" + uid);
				}
			}).start();// 调用start（）方法才会执行线程
		}
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		fenye = (LinearLayout) this.findViewById(R.id.fenye);
		// 25 or fewer records fit on one page, so the page buttons are never wired.
		if (Counts <= 25) {
			fenye.setVisibility(View.GONE);// 如果记录数不超过25，则不显示分页。
		} else {
			page = (TextView) this.findViewById(R.id.page);
			// 上一页button
			lastPage = (Button) this.findViewById(R.id.lastPage);
			// index is still 1 here, so "previous" starts disabled.
			if (index <= 1) {
				lastPage.setEnabled(false);
			}
			lastPage.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stepping back adds one page to the remaining count. With 60 records: 60,
					// then next gives 35 and 10, and back gives 35 again.
					Counts = Counts + 25;
					dialog.setVisibility(View.VISIBLE);
					// Moving back always leaves a later page, so "next" is re-enabled.
					nextPage.setEnabled(true);
					index--;
					page.setText(index + "/" + pages + "页");
					new Thread(new Runnable() {// 建立线程
						// 通过run()方法实现线程功能
						public void run() {
							GetListInfo(index, 25, stname, beginDate, endDate, sid, uid, luid, "SaleR" + uid,
									"RecedeR" + uid, "Area" + uid);
						}
					}).start();// 调用start（）方法才会执行线程
					if (index <= 1) {
						lastPage.setEnabled(false);
					}

				}
			});

			// 下一页button
			nextPage = (Button) this.findViewById(R.id.nextPage);
			nextPage.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setVisibility(View.VISIBLE);
					// With 60 records, the first click leaves 35 (>25, "next" stays on), and the
					// second leaves 10, which disables "next" on page 3 of 3.
					Counts = Counts - 25;
					lastPage.setEnabled(true);
					index++;
					page.setText(index + "/" + pages + "页");
					new Thread(new Runnable() {// 建立线程
						// 通过run()方法实现线程功能
						public void run() {
							GetListInfo(index, 25, stname, beginDate, endDate, sid, uid, luid, "SaleR" + uid,
									"RecedeR" + uid, "Area" + uid);
						}
					}).start();// 调用start（）方法才会执行线程
					if (Counts <= 25) {
						nextPage.setEnabled(false);
					}
				}
			});
			page.setText(index + "/" + pages + "页");
		}

	}

	/**
	 * Blocks until the web method GetCountsClientSale answers; here the keyword goes under
	 * "debtorName", while GetListInfo sends it as "keyword".
	 */
	public void GetCounts(String keyword, String beginDate, String endDate, String lCode, String userid, String luserid,
			String tabName1, String tabName2, String tabName3) {

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("debtorName", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lcode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		parameterMap.put("tabName3", tabName3);

		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String result = webServerDataUtil.GetWebServerData(parameterMap, "GetCountsClientSale");
		// A zero total is stored as 1 so the list request still runs and GetNextTree shows its "no
		// data" dialog for the empty array. An empty reply (a failed request) is taken the same way,
		// so the failing list request tells of it.
		if (result.equals("0") || result.equals("")) {
			Counts = 1;
		} else {
			// Any reply other than "0" or empty is parsed as a decimal integer total.
			Counts = Integer.parseInt(result);
		}
	}

	/**
	 * Runs on a worker thread and touches no views; it fetches one page (index, size) from
	 * GetClientSaleSummary and hands the text to the main thread.
	 */
	public void GetListInfo(int index, int size, String keyword, String beginDate, String endDate, String lCode,
			String userid, String luserid, String tabName1, String tabName2, String tabName3) {

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("index", index);
		parameterMap.put("size", size);
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("lcode", lCode);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);
		parameterMap.put("tabName3", tabName3);

		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String result = webServerDataUtil.GetWebServerData(parameterMap, "GetClientSaleSummary");

		// Wraps the array reply so GetNextTree can read it from key "list". An empty reply gives
		// "{list:}", which fails to parse and leads to the timeout message.
		result = "{list:" + result + "}";
		// 通知主线程的handler显示数据
		handler.sendMessage(handler.obtainMessage(0, result));
	}

	/**
	 * Runs on the main thread through handler. It builds a fresh list for each reply, so a new
	 * page replaces the old rows instead of adding to them.
	 */
	public void GetNextTree() {
		String debtorName;
		String[] from;
		int[] mto;
		mlist = new ArrayList<Map<String, Object>>();
		// ListName
		from = new String[] { "hm", "salequantity", "regoodsamount", "salesummaryquantity", "saleamount", "sumprice",
				"actualsaleamount" };
		// Position i in from maps to view i in mto; for example, map key regoodsamount holds
		// ReGoodsQuantity and sumprice holds ReGoodsAmount.
		mto = new int[] { R.id.sname, R.id.salequantity, R.id.regoodsamount, R.id.salesummaryquantity, R.id.saleamount,
				R.id.sumprice, R.id.actualsaleamount };

		try {
			json = new JSONObject(result);
			nameList = json.getJSONArray("list");
			if (nameList.length() != 0) {
				for (int i = 0; i < nameList.length(); i++) {
					JSONObject oj = nameList.getJSONObject(i);
					// 客户名称
					debtorName = oj.getString("DebtorName");
					String salequantity = oj.getString("SaleQuantity");
					String regoodsamount = oj.getString("ReGoodsQuantity");
					String salesummaryquantity = oj.getString("ActualSaleQuantity");
					String saleamount = oj.getString("SaleAmount");
					String sumprice = oj.getString("ReGoodsAmount");
					String actualsaleamount = oj.getString("ActualSaleAmount");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("hm", debtorName);
					map.put("salequantity", salequantity);
					map.put("regoodsamount", regoodsamount);
					map.put("salesummaryquantity", salesummaryquantity);
					map.put("saleamount", saleamount);
					map.put("sumprice", sumprice);
					map.put("actualsaleamount", actualsaleamount);
					mlist.add(map);
				}
			} else {
				// An empty array shows a "no data in this category" dialog whose OK button closes
				// the activity.
				AlertDialog dialog = new AlertDialog.Builder(ClientSaleList_horizonta.this).setMessage("此类别暂无数据")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							// 添加确定按钮
							public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
								finish();
							}
						}).create();// 创建对话框
				dialog.show();
			}
			// Set even for an empty list, so rows from an earlier page are cleared.
			madapter = new SimpleAdapter(ClientSaleList_horizonta.this, mlist,
					R.layout.arealistitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			// A bad or missing reply posts what 1, so handler shows the server-timeout toast.
			handler.sendEmptyMessage(1);
		}
	}

	// 从当前页面跳转到主界面
	public void Intent() {
		// Opens MainActivity and closes this screen.
		Intent in = new Intent();
		in.setClass(ClientSaleList_horizonta.this, MainActivity.class);
		startActivity(in);
		finish();
	}

	// 从SysApplication中移除当前页面
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the list kept by SysApplication, pairing with addActivity in
		// onCreate.
		SysApplication.getInstance().finishActivity(this);
	}

	// 更多
	public void more() {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.popupwindow, null, false);
		// PopupWindow sizes are in pixels, so the menu is 210 px wide and as tall as its content.
		popupwindow = new PopupWindow(view, 210, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setTouchable(true);
		popupwindow.setOutsideTouchable(true);
		// A background is set so that outside touches can dismiss the window.
		popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 触摸弹出窗口时将其关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					// 如果窗口存在，销毁
					popupwindow.dismiss();
					popupwindow = null;
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});

		// Each entry opens HomeActivity with uid, luid, ifr and a "sit" code that picks the
		// section (0 for this one), then closes this activity.
		TextView orderquery = (TextView) view.findViewById(R.id.orderquery);
		orderquery.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						popupwindow.dismiss();
						Intent in = new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("name", tvname);
						in.putExtra("sit", "0");
						in.putExtra("ifr", ifr);
						in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();

					}
				});

		// Same as above with sit code 1.
		TextView clientquery = (TextView) view.findViewById(R.id.clientquery);
		clientquery.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						popupwindow.dismiss();
						Intent in = new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("name", tvname);
						in.putExtra("sit", "1");
						in.putExtra("ifr", ifr);
						in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();
					}
				});

		// Same as above with sit code 2.
		TextView employeequery = (TextView) view.findViewById(R.id.employeequery);
		employeequery.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						popupwindow.dismiss();
						Intent in = new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("name", tvname);
						in.putExtra("sit", "2");
						in.putExtra("ifr", ifr);
						in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();
					}
				});

		// Same as above with sit code 4.
		TextView goodquery = (TextView) view.findViewById(R.id.goodquery);
		goodquery.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						popupwindow.dismiss();
						Intent in = new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("name", tvname);
						in.putExtra("sit", "4");
						in.putExtra("ifr", ifr);
						in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();

					}
				});

		TextView purchase = (TextView) view.findViewById(R.id.purchase);
		purchase.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						popupwindow.dismiss();
						
						// Sit code 3 opens only when ifr is "1"; otherwise a "no access
						// permission" toast is shown and this screen stays open.
						if(ifr.equals("1")){
						Intent in = new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("sit", "3");
						in.putExtra("ifr", ifr);
						in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();}else{
							Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
						}

					}
				});
		
		// Sit code 6, sent without the "name" extra; the menu is dismissed after finish().
		TextView pricequery = (TextView) view.findViewById(R.id.pricequery);
		pricequery.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("sit", "6");
						in.putExtra("ifr", ifr);
						in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();
						popupwindow.dismiss();
					}
				});
		
		TextView caigouquery = (TextView) view.findViewById(R.id.caigouquery);
		caigouquery.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						// Sit code 5 is gated on ifr being "1" like the purchase entry, and the
						// dismiss below runs in both branches.
						if(ifr.equals("1")){
							Intent in = new Intent();
							in.putExtra("uid", uid);
							in.putExtra("luid", luid);
							in.putExtra("sit", "5");
							in.putExtra("ifr", ifr);
							in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
							startActivity(in);
							finish();}else{
								Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
							}
						popupwindow.dismiss();
					}
				});
		
		// Sit code 7, open to every user, with the same order of finish() and dismiss.
		TextView clientcashquery = (TextView) view.findViewById(R.id.clientcashquery);
		clientcashquery.setOnClickListener(new android.view.View.OnClickListener() {// 添加监听
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("sit", "7");
						in.putExtra("ifr", ifr);
						in.setClass(ClientSaleList_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();
						popupwindow.dismiss();
					}
				});
		
	}

}
