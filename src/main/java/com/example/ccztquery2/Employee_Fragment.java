/*
 * Shows a paged table of each employee's sales, returns and net figures fetched from a web
 * service, 25 rows per page. When the view is created it reads uid and luid from the activity
 * intent, counts matching rows for the past year, then loads page 1 on a worker thread. The search
 * button repeats the count and the load with the typed name and the picked dates. Worker threads
 * only post the raw reply to the handler, which parses it in GetNextTree and replaces the list
 * adapter on the handler's thread. Counts, index and pages are shared by the paging buttons, and
 * flag tracks whether a search result is showing, so the back button can return to the default
 * list before leaving.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Employee_Fragment extends Fragment {

	private TextView back, home, search, title;
	private ListView lv;
	private EditText bdate, edate, keyword;
	/**
	 * result holds the wrapped JSON reply delivered by message 0; beginDate and endDate keep the
	 * default one-year range that the back button and the default paging reuse.
	 */
	private String result, beginDate, endDate;
	Map<String, Object> map = null;
	List<Map<String, Object>> mlist;
	SimpleAdapter madapter;
	private LinearLayout dialog, fenye;
	/**
	 * Total page count, ceil(Counts / 25), shown as the denominator of the page label.
	 */
	int pages;
	private String uid, luid;
	// flag判断当前所在列表级别
	int flag = 0;
	/**
	 * index is the 1-based page being requested. Counts starts as the total number of matching
	 * rows, and the paging buttons then use it as the rows left from the current page on: 25 less
	 * per next press, 25 more per previous press.
	 */
	int index = 1, Counts = 0;
	private TextView page;
	public Button nextPage, lastPage;
	JSONArray nameList = null;
	/**
	 * Worker threads only post messages here, so views are touched only on the thread whose looper
	 * the handler bound to when the fragment was constructed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// 0 builds the list from the reply it carries, 1 hides the progress bar and reports a
		// server timeout, 2 shows an empty toast when the list has no rows.
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			case 0:
				result = (String) m.obj;
				GetNextTree();
				dialog.setVisibility(View.GONE);
				break;
			case 1:
				dialog.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.employee_fragment, container,
				false);
		// init
		home = (TextView) v.findViewById(R.id.home);
		title = (TextView) v.findViewById(R.id.title);
		back = (TextView) v.findViewById(R.id.back);
		search = (TextView) v.findViewById(R.id.search);
		keyword = (EditText) v.findViewById(R.id.keyword);
		bdate = (EditText) v.findViewById(R.id.begindate);
		// Not focusable and with no input type, so a tap opens the picker rather than the
		// keyboard, and the text comes only from the picker.
		bdate.setFocusable(false);
		bdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateTime = new DateTimePickerDialog(
						getActivity());
				dateTime.dateTimePicKDialog(bdate, 1);
			}
		});
		bdate.setInputType(InputType.TYPE_NULL);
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

		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchSalesman();
			}
		});

		// uid and luid are sent as request parameters and also form the table names "SaleR" + uid
		// and "RecedeR" + uid in every request below.
		Intent in = getActivity().getIntent();
		uid = in.getStringExtra("uid");
		luid = in.getStringExtra("luid");

		title.setText("业务员销售");
		dialog = (LinearLayout) v.findViewById(R.id.bar);
		lv = (ListView) v.findViewById(R.id.lv);
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent in = new Intent();
				in.setClass(getActivity(), MainActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// After a search flag is 2, so one press drops it to 1 and reloads the default
				// list at the current index. From the default list it drops to 0 or below and the
				// activity closes.
				flag--;

				if (flag <= 0) {
					getActivity().finish();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							GetListInfo(index, 25, "", beginDate, endDate, uid,
									luid, "SaleR" + uid, "RecedeR" + uid);
						}
					}).start();
					// Pins flag at 1 so the next back press always finishes the activity.
					flag = 1;
				}

			}

		});

		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		// Calendar.MONTH is zero-based, hence the + 1. Parts are not zero-padded, so a month index
		// of 2 is written as 3. The start is the same day one year earlier.
		beginDate = (dateAndTime.get(Calendar.YEAR) - 1) + "-"
				+ (dateAndTime.get(Calendar.MONTH) + 1) + "-"
				+ dateAndTime.get(Calendar.DAY_OF_MONTH);
		// The 23:59:59 suffix makes the end bound include the whole current day.
		endDate = dateAndTime.get(Calendar.YEAR) + "-"
				+ (dateAndTime.get(Calendar.MONTH) + 1) + "-"
				+ dateAndTime.get(Calendar.DAY_OF_MONTH) + " 23:59:59";
		// 获取符合条件的记录数
		GetCounts("", beginDate, endDate, uid, luid, "SaleR" + uid, "RecedeR"
				+ uid);
		page = (TextView) v.findViewById(R.id.page);
		// GetCounts ran on this thread, so Counts is already set. For example, 51 rows give 51 /
		// 25.00 = 2.04, rounded up to 3 pages.
		pages = (int) (Math.ceil(Counts / 25.00));
		if (Counts != 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetListInfo(index, 25, "", beginDate, endDate, uid, luid,
							"SaleR" + uid, "RecedeR" + uid);
				}
			}).start();
		}

		fenye = (LinearLayout) v.findViewById(R.id.fenye);
		nextPage = (Button) v.findViewById(R.id.nextPage);
		lastPage = (Button) v.findViewById(R.id.lastPage);
		// With one page or fewer, the pagination bar is hidden and the paging buttons get no
		// listeners here; SearchSalesman adds them when a search needs more than one page.
		if (Counts <= 25) {
			fenye.setVisibility(View.GONE);
		} else {
			page.setText(index + "/" + pages + "页");
			if (index == 1) {
				lastPage.setEnabled(false);
			}
			lastPage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Gives back the 25 rows that the matching next press took off, so Counts
					// again counts the rows from the earlier page on.
					Counts += 25;
					dialog.setVisibility(View.VISIBLE);
					nextPage.setEnabled(true);
					index--;
					page.setText(index + "/" + pages + "页");
					new Thread(new Runnable() {
						@Override
						public void run() {
							GetListInfo(index, 25, "", beginDate, endDate, uid,
									luid, "SaleR" + uid, "RecedeR" + uid);
						}
					}).start();
					if (index == 1) {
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
							GetListInfo(index, 25, "", beginDate, endDate, uid,
									luid, "SaleR" + uid, "RecedeR" + uid);
						}
					}).start();
					// Trace with 60 rows: the first next press leaves 35, so next stays enabled on
					// page 2; the second leaves 10, so next is disabled on page 3 of 3.
					if (Counts <= 25) {
						nextPage.setEnabled(false);
					}
				}
			});
		}

		return v;
	}

	public void SearchSalesman() {
		final String sman = keyword.getText().toString();
		final String bdate1 = bdate.getText().toString();
		// The picked end day gets 23:59:59 so its own records are included.
		final String edate1 = edate.getText().toString() + " 23:59:59";
		title.setText(sman);
		// Re-enabled because paging through an earlier result may have disabled it.
		nextPage.setEnabled(true);
		fenye.setVisibility(View.GONE);
		index = 1;
		// flag 2 marks a search result, so the first back press returns to the default list
		// instead of closing.
		flag = 2;
		// the adapter only exists once a list has been loaded
		if (madapter != null) {
			madapter.notifyDataSetChanged();
		}
		// Runs on this thread before pages is derived, so pages and the check below use the
		// search's count.
		GetCounts(sman, bdate1, edate1, uid, luid, "SaleR" + uid,
				"RecedeR" + uid);

		pages = (int) (Math.ceil(Counts / 25.00));

		dialog.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetListInfo(index, 25, sman, bdate1, edate1, uid, luid,
						"SaleR" + uid, "RecedeR" + uid);
			}
		}).start();
		// mlist is still null when no list has been built yet. The default request then runs
		// beside the search request, both post message 0, and the list shows whichever reply the
		// handler processes last.
		if (mlist == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetListInfo(index, 25, "", beginDate, endDate, uid, luid,
							"SaleR" + uid, "RecedeR" + uid);
				}
			}).start();
		}
		if (Counts > 25) {
			fenye.setVisibility(View.VISIBLE);
			page.setText(index + "/" + pages + "页");
			if (index == 1) {
				lastPage.setEnabled(false);
			}
			// These listeners replace any earlier ones and capture sman, bdate1 and edate1, so
			// paging stays within this search.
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
							GetListInfo(index, 25, sman, bdate1, edate1, uid,
									luid, "SaleR" + uid, "RecedeR" + uid);
						}
					}).start();
					if (index == 1) {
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
							GetListInfo(index, 25, sman, bdate1, edate1, uid,
									luid, "SaleR" + uid, "RecedeR" + uid);
						}
					}).start();
					if (Counts <= 25) {
						nextPage.setEnabled(false);
					}
				}

			});
		}

	}

	/**
	 * Sends the filters to GetCountsEmployeeSale and blocks until the reply arrives, leaving the
	 * total in Counts. The name filter goes under "empName" here but under "keyword" in
	 * GetListInfo.
	 */
	public void GetCounts(String keyword, String beginDate, String endDate,
			String userid, String luserid, String tabName1, String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("empName", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);

		WebServerDataUtil request = new WebServerDataUtil();
		String result = request.GetWebServerData(parameterMap,
				"GetCountsEmployeeSale");
		// A count of "0" is stored as 1, so the caller still requests a list and gets one page.
		// So is an empty reply (a failed request), whose list request then fails and tells of it.
		// Any other non-numeric reply makes Integer.parseInt throw NumberFormatException.
		if (result.equals("0") || result.equals("")) {
			Counts = 1;
		} else {
			Counts = Integer.parseInt(result);
		}

		handler.sendEmptyMessage(3);
	}

	public void GetListInfo(int index, int size, String keyword,
			String beginDate, String endDate, String userid, String luserid,
			String tabName1, String tabName2) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("index", index);
		parameterMap.put("size", size);
		parameterMap.put("keyword", keyword);
		parameterMap.put("beginDate", beginDate);
		parameterMap.put("endDate", endDate);
		parameterMap.put("userid", userid);
		parameterMap.put("luserid", luserid);
		parameterMap.put("tabName1", tabName1);
		parameterMap.put("tabName2", tabName2);

		WebServerDataUtil request = new WebServerDataUtil();
		String result = request.GetWebServerData(parameterMap,
				"GetEmployeeSaleSummary");
		// The service replies with a bare array; wrapping it under the key "list" lets GetNextTree
		// read it with JSONObject.getJSONArray("list").
		result = "{list:" + result + "}";
		// Hands the wrapped text to the handler, so parsing and view updates happen in case 0
		// rather than on this worker thread.
		handler.sendMessage(handler.obtainMessage(0, result));
	}

	public void GetNextTree() {
		// A fresh list on every call, so the previous page's rows are dropped rather than appended
		// to.
		mlist = new ArrayList<Map<String, Object>>();
		// from and mto pair by position: the i-th key is shown in the i-th view. For example,
		// "saleamount", which holds SaleQuantity, is shown in R.id.saleamout.
		String[] from = new String[] { "stname", "saleamount",
				"salesquantity", "actualsalemout", "salequantityjine",
				"regodsmount", "actualsalequantity" };
		int[] mto = new int[] { R.id.sname, R.id.saleamout, R.id.salesumquantity,
				 R.id.actualsalemout,
				R.id.salequantity, R.id.regodsmount, R.id.actualsalequantity };

		try {

			JSONObject mj = new JSONObject(result);
			nameList = mj.getJSONArray("list");
			// For an empty array, message 2 is sent, but the adapter below is still set with the
			// empty list, which clears any rows shown before.
			if (nameList.length() == 0) {
				handler.sendEmptyMessage(2);
			} else {

				for (int i = 0; i < nameList.length(); i++) {
					JSONObject oj = nameList.getJSONObject(i);
					// getString throws JSONException if any of these fields is missing, which
					// abandons the whole page and goes to the catch.
					String empname = oj.getString("EmpName");
					String salecount = oj.getString("SaleQuantity");
					String salequantity = oj.getString("ReGoodsQuantity");
					String actualsalemout = oj.getString("ActualSaleQuantity");
					String salequantityjine = oj.getString("SaleAmount");
					String regodsmount = oj.getString("ReGoodsAmount");
					String actualsalequantity = oj.getString("ActualSaleAmount");
					map = new HashMap<String, Object>();
					map.put("stname", empname);
					map.put("saleamount", salecount);
					map.put("salesquantity", salequantity);
					map.put("actualsalemout", actualsalemout);
					map.put("salequantityjine", salequantityjine);
					map.put("regodsmount", regodsmount);
					map.put("actualsalequantity", actualsalequantity);
					mlist.add(map);
				}

			}
			madapter = new SimpleAdapter(getActivity(), mlist,
					R.layout.employeeitem_horizonta, from, mto);
			lv.setAdapter(madapter);
			madapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Lowers the same level counter that the back button checks.
	 */
	public void Callback() {
		flag--;
	}

}
