/*
 * Shows the stock rows for the stock name passed in the intent as a list, 25 rows per page, with
 * the data fetched on background threads. onCreate reads the caller's extras and starts a thread
 * that asks for the record count. That thread posts message 3, and the handler then works out the
 * page count, fetches the current page and wires the previous and next buttons. Each page fetch
 * parses the reply into row maps on its worker thread and posts them to the handler, which binds
 * them to the list through GetNextTree. The fields index and Counts are shared between the buttons
 * and these threads, and the menu built by more() leaves for other screens with a code in the
 * "sit" extra.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockInfoByStockName_horizonta extends Activity {
	public TextView home;
	public TextView more;
	public TextView tvName, title;

	public String uid;
	public String luid;
	/**
	 * 1-based number of the page on screen. The paging buttons change it on the main thread,
	 * worker threads read it when they build a request, and handler message 0 compares replies
	 * against it.
	 */
	public int index = 1;
	/**
	 * Set by parsJsonData to the GoodsName of the last row parsed and passed on by
	 * GetStockInfoByGoodsName; it stays null until a non-empty page has loaded.
	 */
	public String stockname;
	public String sid;
	public String stname;
	public LinearLayout fenye;
	public LinearLayout dialog;
	public ListView lv;
	JSONArray nameList = null;
	/**
	 * Starts as the record count from GetStockCounts; the paging buttons then keep it as the
	 * number of records from the shown page to the end, e.g. 60 on page 1, 35 on page 2 and 10 on
	 * page 3.
	 */
	int Counts = 0;
	/**
	 * Page total shown after the slash in the page label, set when message 3 arrives.
	 */
	public int pages;
	String result = null;
	public String ifr;
	JSONObject json;
	public String goodsname;
	SimpleAdapter madapter;
	List<Map<String, Object>> mlist;
	public EditText search;
	public ImageButton searchsales;
	private PopupWindow popupwindow;
	public TextView page;
	public Button lastPage;
	public Button nextPage;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stocklistbyusername_horizonta);
		// Paired with the finishActivity call in onDestroy.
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
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					// A new popup is built on each open because the popup's own touch listener
					// sets popupwindow to null after dismissing it.
					more();
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		luid = intent.getStringExtra("luid");
		sid = intent.getStringExtra("sid");
		stname = intent.getStringExtra("stname");
		ifr = intent.getStringExtra("ifr");
		goodsname = intent.getStringExtra("goodsname");
		lv = (ListView) findViewById(R.id.lvStock);
		dialog = (LinearLayout) findViewById(R.id.bar1);
		dialog.setVisibility(View.VISIBLE);// 设置加载图标可见
		// The count request runs on a worker thread so the screen is not blocked, and its result
		// comes back through handler message 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetStockCounts(uid, "", stname, "Stock" + uid, goodsname);
			}
		}).start();
		title = (TextView) findViewById(R.id.title);
		title.setText(stname);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏键盘
		// fenye is assigned after the thread starts, but message 3 is handled on the main thread
		// only after onCreate returns, so it is set by then.
		fenye = (LinearLayout) findViewById(R.id.fenye);
	}

	public void GetStockCounts(String userid, String lcode, String stockname,
			String tabName, String goodsname) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("creditor", userid);
		parameterMap.put("lcode", lcode);
		parameterMap.put("stockName", stockname);
		parameterMap.put("tabName", tabName);
		parameterMap.put("goodsName", goodsname);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,
				"GetStockCountsByUserIdAndLcodeAndStoreName");
		// 返回 "0" 时仍按 1 条处理，以便请求数据并显示“暂无数据”提示；空应答（请求失败）同样处理，由分页请求提示失败
		if (result.equals("0") || result.equals("")) {
			Counts = 1;
		} else {
			// Any other reply is taken as the decimal record count.
			Counts = Integer.parseInt(result);
		}
		// Message 3 makes the handler compute pages and request the current page.
		handler.sendEmptyMessage(3);
	}

	public void GetStockInfo(int index, int size, String lcode,
			String userid, String tabName, String stockname, String goodsname) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("index", index);
		parameterMap.put("size", size);
		parameterMap.put("lcode", lcode);
		parameterMap.put("creditor", userid);
		parameterMap.put("tabName", tabName);
		parameterMap.put("storeName", stockname);
		parameterMap.put("goodsName", goodsname);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,
				"GetAllStockInfoByLcodeAndCreditorNew");
		// The reply becomes the value of key list so parsJsonData can read it as an object, since
		// org.json accepts the unquoted key. An empty reply gives {list:}, which fails to parse
		// and ends in message 1.
		result = "{list:" + result + "}";
		try {
			List<Map<String, Object>> data_list = parsJsonData(result);
			// Rows go to the main thread as message 0, because only that thread may touch the list
			// view.
			// The page number goes along, so that only the page the label shows is drawn.
			handler.sendMessage(handler.obtainMessage(0, index, 0, data_list));
		} catch (JSONException e) {
			// On a parse error the loading bar is hidden and the timeout toast shown.
			Log.e("DEBUG", e.getMessage());
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created on the main thread, so every message is handled there. 0 carries a page's rows,
	 * drawn only while that page is shown, 1 shows a timeout toast, 2 offers to close on empty
	 * data unless the screen is closing, and 3 means Counts is known.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			// For an empty page, parsJsonData has already posted message 2 and this message
			// carries an empty list, so the old rows are cleared too.
			if (m.what == 0 && m.arg1 == index) {
				GetNextTree((List<Map<String, Object>>) m.obj);
				dialog.setVisibility(View.GONE);
			}
			if (m.what == 1) {
				dialog.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						"服务器响应超时", Toast.LENGTH_SHORT).show();
			}
			if (m.what == 2 && !isFinishing()) {
				AlertDialog dialog = new AlertDialog.Builder(
						StockInfoByStockName_horizonta.this).setMessage("此类别暂无数据")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// OK closes this screen.
								finish();
							}
						}).create();
				dialog.show();
			}
			if (m.what == 3) {
				// e.g. Counts 60 gives ceil(2.4) = 3 pages; dividing by 25.0 keeps the fraction,
				// where 60 / 25 would truncate to 2.
				pages = (int) Math.ceil(Counts / 25.0);// 取向上整数
				// After a "0" or empty count reply Counts is 1, so the first page is still
				// requested.
				if (Counts != 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							GetStockInfo(index, 25, "", uid, "Stock" + uid,
									stname, goodsname);
						}

					}).start();
				}
				// With 25 records or fewer there is a single page, so the paging bar is hidden and
				// no buttons are wired.
				if (Counts <= 25) {
					fenye.setVisibility(View.GONE);
				} else {
					page = (TextView) findViewById(R.id.page);
					lastPage = (Button) findViewById(R.id.lastPage);
					// index is 1 on first load, so lastPage starts disabled; nextPage starts
					// enabled because this branch has more than 25 records.
					if (index <= 1) {
						lastPage.setEnabled(false);
					}
					lastPage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Going back restores the 25 records the last next tap took off, e.g.
							// 10 on page 3 becomes 35 on page 2, which is why nextPage is enabled
							// again.
							Counts = Counts + 25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							// index changes before the thread starts because the worker reads the
							// field when it runs; replies for older indexes are then dropped by
							// message 0.
							index = index - 1;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								@Override
								public void run() {
									GetStockInfo(index, 25, "", uid, "Stock"
											+ uid, stname, goodsname);
								}
							}).start();
							if (index <= 1) {
								lastPage.setEnabled(false);
							}
						}
					});
					nextPage = (Button) findViewById(R.id.nextPage);
					nextPage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							// With 60 records, page 2 leaves 35 and page 3 leaves 10, which is 25
							// or fewer, so nextPage is disabled on the last page.
							Counts = Counts - 25;
							lastPage.setEnabled(true);
							index = index + 1;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								@Override
								public void run() {
									GetStockInfo(index, 25, "", uid, "Stock"
											+ uid, stname, goodsname);
								}
							}).start();
							if (Counts <= 25) {
								nextPage.setEnabled(false);
							}
						}
					});
					// e.g. "1/3页" for 60 records on first load.
					page.setText(index + "/" + pages + "页");
				}
			}
		}
	};

	/**
	 * Replaces the whole list with a fresh adapter for each page. The i-th key in from fills the
	 * i-th view id, and the keys match those parsJsonData writes.
	 */
	public void GetNextTree(List<Map<String, Object>> data) {
		String from[] = { "hm", "desc1", "madein", "batchno","unit", "quantity", "backage", "goodscodename"  };
		madapter = new SimpleAdapter(StockInfoByStockName_horizonta.this, data,
				R.layout.stocklistitem_horizonta, from, new int[] {R.id.sname,
				R.id.desc1,R.id.madein, R.id.batchno,R.id.unit, R.id.quantity, R.id.backage, R.id.goodscodename });
		lv.setAdapter(madapter);
		madapter.notifyDataSetChanged();
	}

	/**
	 * Goes back to MainActivity and closes this screen; the home button calls it.
	 */
	public void Intent() {
		Intent in = new Intent();
		in.setClass(this, MainActivity.class);
		startActivity(in);
		finish();
	}

	/**
	 * Passes stockname, the last goods name parsed, under the stname extra.
	 */
	public void GetStockInfoByGoodsName() {
		Intent in = new Intent();
		in.putExtra("uid", uid);
		in.putExtra("luid", luid);
		in.putExtra("stname", stockname);
		in.putExtra("ifr", ifr);
		in.setClass(this, StockInfoByGoodsName_horizonta.class);
		startActivity(in);
	}

	/**
	 * Runs on the worker thread inside GetStockInfo. An empty array posts message 2 and returns an
	 * empty list. Each row is read with getString, so a row missing any of the eight keys throws
	 * JSONException and the caller posts message 1 instead.
	 */
	public List<Map<String, Object>> parsJsonData(String data)
			throws JSONException {
		List<Map<String, Object>> datars = new ArrayList<Map<String, Object>>();
		JSONObject json = new JSONObject(data);
		JSONArray array = json.getJSONArray("list");
		if (array.length() == 0) {
			handler.sendEmptyMessage(2);
		} else {
			for (int i = 0; i < array.length(); i++) {
				JSONObject oj = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("hm", oj.getString("GoodsName"));
				map.put("desc1", oj.getString("Desc1"));
				map.put("madein", oj.getString("MadeIn"));
				map.put("batchno", oj.getString("Batchno"));
				map.put("unit", oj.getString("Unit"));
				map.put("quantity", oj.getString("Quantity"));
				map.put("backage", oj.getString("Backage"));
				map.put("goodscodename", oj.getString("GoodscodeName"));
				datars.add(map);
				stockname = oj.getString("GoodsName");
			}
		}
		return datars;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		SysApplication.getInstance().finishActivity(this);
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public void more() {
		// 获得要显示我们自定义布局View的inflater
		View layout = getLayoutInflater().inflate(R.layout.popupwindow, null,
				false);

		// Width is a fixed 210 pixels; height fits the menu entries.
		popupwindow = new PopupWindow(layout,
				210,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置窗口可触摸
		popupwindow.setTouchable(true);
		// 设置点击popupwindow外屏幕其他地方时消失
		popupwindow.setOutsideTouchable(true);
		// 将背景设置为透明
		popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// 使用触屏事件使popupwindow消失
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Setting the field to null makes the next tap on more build a fresh popup;
				// returning false leaves the touch unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		// 自定义窗口中的组件，跟正常对窗口中的控件进行处理一样
		TextView orderquery = (TextView) layout.findViewById(R.id.orderquery);
		// Each menu entry opens HomeActivity with uid, luid, ifr and a sit code from 0 to 7 naming
		// the entry, then finishes this screen.
		orderquery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("ifr", ifr);
				in.putExtra("sit", "0");
				in.setClass(StockInfoByStockName_horizonta.this,
						HomeActivity.class);
				startActivity(in);
				finish();
			}
		});

		TextView clientquery = (TextView) layout
				.findViewById(R.id.clientquery);
		clientquery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("ifr", ifr);
				in.putExtra("sit", "1");
				in.setClass(StockInfoByStockName_horizonta.this,
						HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		TextView employeequery = (TextView) layout
				.findViewById(R.id.employeequery);
		employeequery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("ifr", ifr);
				in.putExtra("sit", "2");
				in.setClass(StockInfoByStockName_horizonta.this,
						HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		TextView goodquery = (TextView) layout
				.findViewById(R.id.goodquery);
		goodquery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupwindow.dismiss();
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("ifr", ifr);
				in.putExtra("sit", "4");
				in.setClass(StockInfoByStockName_horizonta.this,
						HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		TextView purchase = (TextView) layout
				.findViewById(R.id.purchase);
		purchase.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				// The purchase entry goes on only when ifr is "1"; otherwise a no-permission toast
				// is shown and the screen stays.
				if (ifr.equals("1")) {
					Intent in = new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("ifr", ifr);
					in.putExtra("sit", "3");
					in.setClass(StockInfoByStockName_horizonta.this,
							HomeActivity.class);
					startActivity(in);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "无访问权限",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		TextView pricequery = (TextView) layout
				.findViewById(R.id.pricequery);
		pricequery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("ifr", ifr);
				in.putExtra("sit", "6");
				in.setClass(StockInfoByStockName_horizonta.this,
						HomeActivity.class);
				startActivity(in);
				finish();
				popupwindow.dismiss();
			}
		});
		TextView caigouquery = (TextView) layout
				.findViewById(R.id.caigouquery);
		caigouquery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same ifr check as the purchase entry. Here dismiss comes after the branch, so
				// the popup closes whether or not access was allowed.
				if (ifr.equals("1")) {
					Intent in = new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("sit", "5");
					in.putExtra("ifr", ifr);
					in.setClass(StockInfoByStockName_horizonta.this,
							HomeActivity.class);
					startActivity(in);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "无访问权限",
							Toast.LENGTH_SHORT).show();
				}
				popupwindow.dismiss();
			}
		});
		TextView clientcashquery = (TextView) layout
				.findViewById(R.id.clientcashquery);
		clientcashquery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("sit", "7");
				in.putExtra("ifr", ifr);
				in.setClass(StockInfoByStockName_horizonta.this,
						HomeActivity.class);
				startActivity(in);
				finish();
				popupwindow.dismiss();
			}
		});
	}
}
