/*
 * Shows a paged stock list for one goods name, 25 rows per page, plus a drop-down menu that leads
 * to other query screens. onCreate reads the caller's extras and starts a background thread that
 * asks the web service for the row count. The count reaches the main thread as handler message 3,
 * which works out the page total, wires the previous/next buttons and starts a thread to fetch the
 * current page. Each page fetch parses the reply into row maps and posts them as message 0, tagged
 * with its page number, and the handler binds them to the list. The shared fields index and Counts
 * carry the paging state between the buttons and the handler.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 库存
 * */
public class StockInfoByGoodsName_horizonta extends Activity {
	
	/**
	 * stname starts as the name passed in and titles the screen; keyword keeps that same value for
	 * every page request, while stname is overwritten during parsing.
	 */
	public String stname,uid,luid,sid,ifr,keyword;
	public TextView title;
	public Button lastPage,nextPage;
	public TextView page;
	public ListView lv;
	public TextView tvName;
	public LinearLayout dialog,fenye;
	/**
	 * Page total shown in the "index/pages" label, set from Counts when message 3 arrives.
	 */
	public int pages;
	public EditText search;
	public ImageButton searchsales;
	public TextView more;
	public TextView home;
	/**
	 * Built anew by more() each time the menu is opened, and set to null when its own area is
	 * touched.
	 */
	private PopupWindow popupwindow;
	/**
	 * Registers the screen with SysApplication, hooks up the home and menu buttons, reads the
	 * extras and shows the loading bar before the count request starts; the list itself is filled
	 * later through the handler.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stocklistbyusername_horizonta);
		SysApplication.getInstance().addActivity(StockInfoByGoodsName_horizonta.this);
		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent();

			};
		});
		more = (TextView) findViewById(R.id.more);
		more.setBackgroundResource(R.drawable.order);
		more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second tap on the menu button closes an open menu; otherwise a fresh popup is
				// built and dropped 5 pixels below the button.
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
				}else{
					more();
					popupwindow.showAsDropDown(v,0,5);
				}
			}
		});
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		luid = intent.getStringExtra("luid");
		sid = intent.getStringExtra("sid");
		stname = intent.getStringExtra("stname");
		// keyword is fixed here so that later changes to stname during parsing do not alter what
		// each page request searches for.
		keyword = stname;
		ifr = intent.getStringExtra("ifr");
		lv = (ListView) findViewById(R.id.lvStock);
		dialog = (LinearLayout) findViewById(R.id.bar1);
		// The bar stays visible until a page is drawn or a parse failure hides it.
		dialog.setVisibility(View.VISIBLE);
		//加载总页数
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Network calls run off the main thread; GetStockCounts reports back through the
				// handler rather than touching views.
				GetStockCounts(stname,uid,"Stock" + uid);
			}
		}).start();
		title = (TextView) findViewById(R.id.title);
		title.setText(stname);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		fenye = (LinearLayout) findViewById(R.id.fenye);
	}
	
	/**
	 * 获取所有数据总数
	 * @param keyword
	 * @param userid
	 * @param tabName
	 */
	public void GetStockCounts(String keyword, String userid,
			String tabName) {
		// Sends the goods name, user id and per-user table name ("Stock" plus the user id), and
		// stores the reply as Counts before posting message 3, so the handler reads Counts only
		// after it has been set.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("goodsName",keyword);
		parameterMap.put("userid", userid);
		parameterMap.put("tabName",tabName);
		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String result = webServerDataUtil.GetWebServerData(parameterMap, "GetCountsByGoodsNameAndUserId");
		// A count of "0" becomes 1, so a page fetch still runs and an empty list then raises the
		// "no data" dialog instead of leaving the loading bar up. An empty reply (a failed request)
		// is taken the same way, so the failing page fetch tells of it.
		if(result.equals("0") || result.equals("")){
			Counts = 1;
		}else{
			Counts = Integer.parseInt(result);
		}
		handler.sendEmptyMessage(3);
	}
	
	/**
	 * 根据商品名称查询
	 * @param index
	 * @param size
	 * @param keyword
	 * @param userid
	 * @param tabName
	 */
	public void GetStockInfo(int index,int size,String keyword,String userid,String tabName)
	{
		// index is the 1-based page number and size the rows per page; both go to the service with
		// the search keyword and table name.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("index",index);
		parameterMap.put("size", size);
		parameterMap.put("keyword", keyword);
		parameterMap.put("userid", userid);
		parameterMap.put("tabName",tabName);
		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String result = webServerDataUtil.GetWebServerData(parameterMap,"GetAllStockInfoByGoodsNameAndUserId");
		// The service replies with a bare JSON array, and wrapping it as the value of "list" lets
		// parsJsonData read it as an object. For a reply "[{...}]" the parsed text is
		// "{list:[{...}]}", and org.json accepts the unquoted key.
		result = "{list:"+result + "}";
		List<Map<String, Object>> data_list;
		try {
			data_list = parsJsonData(result);
			// The page number goes along, so that only the page the label shows is drawn.
			handler.sendMessage(handler.obtainMessage(0, index, 0, data_list));
		} catch (JSONException e) {
			// On a parse failure the loading bar is hidden and the timeout toast shown.
			Log.e("DEBUG", e.getMessage());
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 加载数据
	 */
	public void GetNextTree(List<Map<String, Object>> data_list) {
		// Each key in from feeds the view id at the same position in the id array, so the two
		// arrays must keep the same order and length.
		String[] from = { "hm", "desc1", "madein", "batchno", "unit", "quantity", "backage","goodscodename" };
		// A new adapter is set for every page, which replaces the previous page's rows rather than
		// appending to them.
		madapter = new SimpleAdapter(this, data_list,
				R.layout.stocklistitem_horizonta, from, new int[] { R.id.sname, R.id.desc1,
						R.id.madein, R.id.batchno, R.id.unit, R.id.quantity,R.id.backage,R.id.goodscodename});
		lv.setAdapter(madapter);
		madapter.notifyDataSetChanged();
	
	}
	
	/**
	 * Opens MainActivity and finishes this screen, so back does not return here.
	 */
	public void Intent() {
		Intent in = new Intent();
		in.setClass(StockInfoByGoodsName_horizonta.this, MainActivity.class);
		startActivity(in);
		finish();
	}

	JSONObject json;
	/**
	 * Removes the screen from the SysApplication list it joined in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		SysApplication.getInstance().finishActivity(StockInfoByGoodsName_horizonta.this);
	}
	
	/**
	 * JSON解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public List<Map<String, Object>> parsJsonData(String json)
			throws JSONException {
		// Each array element becomes one map keyed by the adapter's from names. A missing field
		// makes getString throw JSONException, which GetStockInfo turns into message 1.
		List<Map<String, Object>> datars = new ArrayList<Map<String, Object>>();
		JSONObject jsonbject = new JSONObject(json);
		JSONArray array = jsonbject.getJSONArray("list");
		if(array.length() == 0){
			// An empty array posts message 2 for the "no data" dialog but still returns an empty
			// list, so message 0 also follows and hides the loading bar.
			handler.sendEmptyMessage(2);
		}else{ 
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
				// stname ends up as the last row's GoodsName; page requests send the keyword the
				// screen was opened with.
				stname = oj.getString("GoodsName");
			}
		}
		return datars;
	}
	
	/**
	 * 1-based number of the page on screen; the buttons change it, and the handler draws only
	 * replies for this page.
	 */
	public int index = 1;
	JSONArray nameList = null;
	/**
	 * Holds the rows from the current page onward. It starts as the server total, and each next or
	 * previous click takes 25 off or adds 25 back, so a value of 25 or less means the page on
	 * screen is the last.
	 */
	int Counts = 0;
	SimpleAdapter madapter;
	List<Map<String, Object>> mlist;
	
	
	/**
	 * 0：加载数据
	 * 1：服务器响应超时
	 * 2：此类别暂无数据
	 * 3：加载总页码
	 */
	String result = null;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply for a page the user has already moved away from carries another arg1 and is
			// dropped.
			if (msg.what == 0 && msg.arg1 == index) {
				GetNextTree((List<Map<String, Object>>) msg.obj);
				dialog.setVisibility(View.GONE);
			}
			if (msg.what == 1) {
				dialog.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
			}
			// The isFinishing check keeps a dialog from being shown on a screen that is closing;
			// pressing OK closes the screen.
			if (msg.what == 2 && !isFinishing()) {
				AlertDialog dialog = new AlertDialog.Builder(StockInfoByGoodsName_horizonta.this)
						.setMessage("此类别暂无数据")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create();
				dialog.show();
			}
			if(msg.what == 3){
				// Example: Counts 60 gives 60 / 25.0 = 2.4, which rounds up to 3 pages.
				pages = (int) Math.ceil(Counts / 25.0);
				if(Counts != 0)
				{
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetStockInfo(index, 25,keyword, uid, "Stock" + uid);
						}
					}).start();
				}
				
				// With 25 rows or fewer a single page holds everything, so the paging bar is
				// hidden and no button listeners are set.
				if(Counts <= 25)
				{
					fenye.setVisibility(View.GONE);
				}else{
					page = (TextView) findViewById(R.id.page);
					lastPage = (Button) findViewById(R.id.lastPage);
					// Paging starts on page 1, so there is no previous page yet.
					if(index <= 1)
						lastPage.setEnabled(false);
					lastPage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Going back restores the 25 rows that the matching next click took
							// off Counts.
							Counts = Counts + 25;
							dialog.setVisibility(View.VISIBLE);
							nextPage.setEnabled(true);
							index--;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetStockInfo(index, 25,keyword, uid, "Stock" + uid);
								}
							}).start();
							if(index<=1)
								lastPage.setEnabled(false);
						}
					});
					nextPage = (Button) findViewById(R.id.nextPage);
					nextPage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.setVisibility(View.VISIBLE);
							// Example with 60 rows: the first click leaves Counts 35 and index 2,
							// and the second leaves Counts 10 and index 3. Since 10 <= 25, the
							// next button is then disabled on the last page.
							Counts = Counts - 25;
							lastPage.setEnabled(true);
							index++;
							page.setText(index + "/" + pages + "页");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									GetStockInfo(index, 25,keyword, uid, "Stock" + uid);
								}
							}).start();
							if(Counts <=25){
								nextPage.setEnabled(false);
							}
						}
					});
					page.setText(index + "/" + pages + "页");
				}
			}
		}
	};
	  @SuppressLint({ "ClickableViewAccessibility", "InflateParams" }) 
	  public void more(){
	        //加载popupwindow的布局文件
	       View contentView=getLayoutInflater().inflate(R.layout.popupwindow, null,false);
	       // The popup is 210 pixels wide and as tall as its content.
	       popupwindow=new PopupWindow(contentView,210,LayoutParams.WRAP_CONTENT);
	       popupwindow.setTouchable(true);
	       popupwindow.setOutsideTouchable(true);
	       // A background drawable is set alongside the outside-touch flag so that taps outside
	       // the popup can dismiss it.
	       popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
	       // Touching the menu's own area dismisses it and drops the reference; returning false
	       // leaves the touch unconsumed.
	       contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupwindow!=null&&popupwindow.isShowing()){
					  popupwindow.dismiss();
					  popupwindow=null;
				  }
				return false;
			}
		});
	       TextView orderquery = (TextView) contentView.findViewById(R.id.orderquery);
	       orderquery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				// Each menu item opens HomeActivity with the user ids, ifr and a "sit" value that
				// differs per item, then finishes this screen.
				Intent in = new Intent();
		        in.putExtra("uid", uid);
		        in.putExtra("luid", luid);
		        in.putExtra("ifr", ifr);
		        in.putExtra("sit", "0");
				in.setClass(StockInfoByGoodsName_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
	       TextView clientquery = (TextView) contentView.findViewById(R.id.clientquery);
	       clientquery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
		        in.putExtra("uid", uid);
		        in.putExtra("luid", luid);
		        in.putExtra("ifr", ifr);
		        in.putExtra("sit", "1");
				in.setClass(StockInfoByGoodsName_horizonta.this,HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
	       TextView employeequery = (TextView) contentView.findViewById(R.id.employeequery);
		   employeequery.setOnClickListener(new OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
		        in.putExtra("uid", uid);
		        in.putExtra("luid", luid);
		        in.putExtra("ifr", ifr);
		        in.putExtra("sit", "2");
				in.setClass(StockInfoByGoodsName_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		   TextView goodquery = (TextView) contentView.findViewById(R.id.goodquery);
	       goodquery.setOnClickListener(new OnClickListener() {
	    	   
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				Intent in = new Intent();
		        in.putExtra("uid", uid);
		        in.putExtra("luid", luid);
		        in.putExtra("ifr", ifr);
		        in.putExtra("sit", "4");
				in.setClass(StockInfoByGoodsName_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		   TextView purchase = (TextView) contentView.findViewById(R.id.purchase);
		   purchase.setOnClickListener(new OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				// The items passing "sit" 3 and 5 open only when ifr is "1"; otherwise a "no
				// access permission" toast is shown and the screen stays.
				if(ifr.equals("1"))
				{
					Intent in = new Intent();
					in.putExtra("uid", uid);
			        in.putExtra("luid", luid);
			        in.putExtra("sit", "3");
			        in.putExtra("ifr", ifr);
			        in.setClass(StockInfoByGoodsName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
				}
			}
		});
		   TextView pricequery = (TextView) contentView.findViewById(R.id.pricequery);
		   pricequery.setOnClickListener(new OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				// This item and the last one start the next screen before dismissing the menu,
				// while the others dismiss it first.
				Intent in = new Intent();
				in.putExtra("uid", uid);
		        in.putExtra("luid", luid);
		        in.putExtra("sit", "6");
		        in.putExtra("ifr", ifr);
		        in.setClass(StockInfoByGoodsName_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
				popupwindow.dismiss();
			}
		});
		   TextView caigouquery = (TextView) contentView.findViewById(R.id.caigouquery);
		   caigouquery.setOnClickListener(new OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				if(ifr.equals("1"))
				{
					Intent in = new Intent();
					in.putExtra("uid", uid);
			        in.putExtra("luid", luid);
			        in.putExtra("sit", "5");
			        in.putExtra("ifr", ifr);
			        in.setClass(StockInfoByGoodsName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
				}
				popupwindow.dismiss();
			}
		});
		   TextView clientcashquery = (TextView) contentView.findViewById(R.id.clientcashquery);
		   clientcashquery.setOnClickListener(new OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("uid", uid);
		        in.putExtra("luid", luid);
		        in.putExtra("sit", "7");
		        in.putExtra("ifr", ifr);
		        in.setClass(StockInfoByGoodsName_horizonta.this, HomeActivity.class);
				startActivity(in);
				finish();
				popupwindow.dismiss();
			}
		});
	  }
}
