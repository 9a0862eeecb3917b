/*
 * Shows one store's stock rows as a paged list, fetched 25 rows at a time from a web service, plus
 * a drop-down menu that jumps to other query screens. onCreate starts a worker thread that asks
 * for the total row count and posts message 3. The handler turns that count into a page count,
 * fetches the current page on a new thread and wires the page buttons. Each page fetch parses the
 * reply and posts message 0 tagged with its page number, and the handler binds it to the ListView.
 * The fields index, Counts and pages are changed on the UI thread and read by those worker
 * threads.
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
 * Expects the Intent extras uid, luid, sid, stname, ifr, goodsname and stockname; ifr is
 * dereferenced by the purchase and caigouquery menu items.
 */
public class StockListByUserName_horizonta extends Activity {
	public TextView tvName, title,home,more;
	public EditText search;
	public ListView lv;
	public String stockname,sstname;
	public String uid, stname,goodsname,sid;
	SimpleAdapter madapter;
	public ImageButton searchsales;
	public String luid, ifr;
	/**
	 * Built anew by more() on every open, and set back to null by its content touch listener, so
	 * the more button checks for null before isShowing().
	 */
	private PopupWindow popupwindow;
	
	//第一步定义分页需要的参数  
    public TextView page;
    public Button nextPage;  
    public Button lastPage;  
    public LinearLayout fenye;// 分页栏    
    /**
     * Computed once in message 3 as Counts/25 rounded up, and only shown in the "index/pages"
     * label.
     */
    public int pages;//总页数
    /**
     * One-based page number, sent to the server as "index" and compared against each reply's arg1.
     */
    public int index = 1;// 当前的页数  
	//用于生成json对象
	JSONObject json;
	//用于存放json数组
	JSONArray nameList = null;
	//用于ListItem存放数据
	List<Map<String, Object>> mlist;
	public LinearLayout dialog;
	/**
	 * Holds the total row count from the server, then the page buttons shift it by 25. It comes to
	 * mean the rows from the current page to the end: with 60 rows, page 2 leaves 35.
	 */
	int Counts=0;
	String result=null;
	
		/**
		 * Runs on the main thread and dispatches on m.what: 0 page data, 1 parse failure, 2 empty
		 * list, 3 count received.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			// arg1 carries the page the data was fetched for, so a late reply for a page the user
			// has already left is dropped.
			if (m.what == 0 && m.arg1 == index) {
				GetNextTree((List<Map<String, Object>>) m.obj);
				dialog.setVisibility(View.GONE);
			}
			if (m.what == 1) {//超时
				dialog.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
			}
			// The OK button closes this screen, and the isFinishing() check keeps the dialog off
			// an activity that is already closing.
			if (m.what==2 && !isFinishing()) {
				AlertDialog dialog=new AlertDialog.Builder(StockListByUserName_horizonta.this).setMessage("此类别暂无数据").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}).create();
				dialog.show();
			}
			if (m.what==3) {
				// Example: Counts 60 gives ceil(2.4) = 3 pages; Counts 1 gives 1 page.
				pages = (int) Math.ceil(Counts/25.0);//取总页数
				if (Counts!=0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							GetStockInfo(index,25,sid,uid,"Stock"+uid,sstname,goodsname);
						}
					}).start();
				}
				// With 25 rows or fewer everything fits on one page, so the paging bar is hidden
				// and no button listeners are set.
				if(Counts<=25)
				{
					fenye.setVisibility(View.GONE);
				}
				else {
					page = (TextView) findViewById(R.id.page);  
			        lastPage = (Button) findViewById(R.id.lastPage);
			        if (index<=1) {
						lastPage.setEnabled(false);
					}
			        lastPage.setOnClickListener(new OnClickListener() { 
			              
			            @Override      
			            public void onClick(View v) {      
			                // Undoes nextPage's subtraction so Counts again counts the rows from
			                // the new current page onward.
			                Counts+=25;//剩余条数加25     
			    			dialog.setVisibility(View.VISIBLE);
			                nextPage.setEnabled(true);
			                // index is changed before the thread starts, and the Runnable reads
			                // the field when it runs, so it asks for the new page.
			                index--;// 显示页数  
			                page.setText(index +"/"+pages+"页");// 显示  
			                new Thread(new Runnable() {
								@Override
								public void run() {
									GetStockInfo(index,25,sid,uid,"Stock"+uid,sstname,goodsname);
								}
							}).start();
			                //首页时，上页按钮不可使用
			                if(index<=1)    
			                    lastPage.setEnabled(false);   
			            }      
			        }); 
			        
			        nextPage = (Button) findViewById(R.id.nextPage);    
			        nextPage.setOnClickListener(new OnClickListener() {      
			            @Override      
			            public void onClick(View v) {      
			    			dialog.setVisibility(View.VISIBLE);
			                // Example with 60 rows: the first tap leaves Counts 35 on page 2, and
			                // the second leaves 10 on page 3.
			                Counts-=25;//减去25      
			                lastPage.setEnabled(true);    
			                index++;      
			                page.setText(index +"/"+pages+"页");  
			                new Thread(new Runnable() {
								@Override
								public void run() {
									GetStockInfo(index,25,sid,uid,"Stock"+uid,sstname,goodsname);
								}
							}).start();
			                //末页时不能再使用下页按钮    
			                if(Counts<=25)    
			                	nextPage.setEnabled(false);      
			            }      
			        }); 
			        page.setText(index+"/"+pages+"页");//显示当前页和总页数
				}
			}
		}

		
		
	};


	/**
	 * The count message posted by the worker thread is queued on the main looper, so it runs after
	 * onCreate returns and fenye has been assigned.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stocklistbyusername_horizonta);
		SysApplication.getInstance().addActivity(this);
		home=(TextView) findViewById(R.id.home);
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
				// 判断popupwindow正在显示则关闭
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					return;
				} else {
					more();
					popupwindow.showAsDropDown(v, 0, 5);

				}
			}
		});
		// These extras are reused as web-service parameters and forwarded to HomeActivity from the
		// menu.
		Intent intent = getIntent();
		uid=intent.getStringExtra("uid");
		luid=intent.getStringExtra("luid");
		sid= intent.getStringExtra("sid");
		stname=intent.getStringExtra("stname");
		ifr=intent.getStringExtra("ifr");
		goodsname= intent.getStringExtra("goodsname");
		sstname=intent.getStringExtra("stockname");
		lv = (ListView) findViewById(R.id.lvStock);
		dialog = (LinearLayout) findViewById(R.id.bar1);
		dialog.setVisibility(View.VISIBLE);
		// The network call stays off the main thread, and its result comes back only through
		// message 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetStockCounts(uid,sid,sstname,"Stock"+uid,goodsname);
			}
		}).start();
		title = (TextView) findViewById(R.id.title);
		title.setText(stname);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		fenye=(LinearLayout) findViewById(R.id.fenye);
		
	}
	//获取商品总条数
    public void GetStockCounts(String creditor, String lcode, String stockname, String headTable,String goodsname) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("creditor", creditor);
		paramMap.put("lcode", lcode);
		paramMap.put("stockName", stockname);
		paramMap.put("tabName", headTable);
		paramMap.put("goodsName", goodsname);
		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String jsonResult = webServerDataUtil.GetWebServerData(paramMap,"GetStockCountsByUserIdAndLcodeAndStoreName");
				if (jsonResult.equals("0") || jsonResult.equals("")) {
					Counts=1;
				} else {
					Counts=Integer.parseInt(jsonResult);
				}
		handler.sendEmptyMessage(3);
    }
    //获取商品列表信息
    public void GetStockInfo(int index,int size,String lcode, String creditor, String headTable,String stockname,String goodsname) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("index", index);
		paramMap.put("size", size);
		paramMap.put("lcode", lcode);
		paramMap.put("creditor", creditor);
		paramMap.put("tabName", headTable);
		paramMap.put("storeName", stockname);
		paramMap.put("goodsName", goodsname);
		WebServerDataUtil webServerDataUtil = new WebServerDataUtil();
		String jsonResult = webServerDataUtil.GetWebServerData(paramMap,"GetAllStockInfoByLcodeAndCreditorNew");
				// The reply is a bare JSON array; wrapping it under the key "list" lets
				// parsJsonData read it as an object.
				jsonResult = "{list:" + jsonResult + "}";
				 List<Map<String, Object>> data_list;
				try {
					data_list = parsJsonData(jsonResult);
					handler.sendMessage(handler.obtainMessage(0, index, 0, data_list));//带上页码，只显示当前页
				} catch (JSONException e) {
					Log.e("DEBUG", e.getMessage());
					handler.sendEmptyMessage(1);
				}
    }
    
	/**
	 * Builds a new adapter for each page, replacing the previous page's rows. Each key in from
	 * fills the view id at the same position.
	 */
	public void GetNextTree(List<Map<String, Object>> list) {
		String from[] = { "hm", "desc1", "madein", "batchno", "unit","quantity", "backage","goodscodename"};
		madapter = new SimpleAdapter(this, list, R.layout.stocklistitem_horizonta, from,
				new int[] { R.id.sname, R.id.desc1, R.id.madein,R.id.batchno,R.id.unit,R.id.quantity,R.id.backage,R.id.goodscodename});
		lv.setAdapter(madapter);
		madapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns to MainActivity and closes this screen.
	 */
	public void Intent() {
		Intent in = new Intent();
		in.setClass(this, MainActivity.class);
		startActivity(in);
		finish();
	}
	
	/**
	 * Copies eight server fields per row into maps keyed for GetNextTree, and getString throws
	 * JSONException if any field is absent. On an empty array it posts message 2 and returns an
	 * empty list, which GetStockInfo still posts as message 0, clearing the list behind the
	 * dialog.
	 */
	public List<Map<String, Object>> parsJsonData(String jsonData)
			throws JSONException {

		List<Map<String, Object>> datars = new ArrayList<Map<String, Object>>();
		JSONObject jsonObject = new JSONObject(jsonData);
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		if (jsonArray.length() == 0) {
				handler.sendEmptyMessage(2);
		}else {
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject oj = jsonArray.getJSONObject(i);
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
				// After the loop this holds the GoodsName of the last row.
				stockname= oj.getString("GoodsName");
			}
		}

		return datars;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().finishActivity(this);
	}
	
	/**
	 * 点击出现菜单栏方法
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public void more(){
		 final View customView =getLayoutInflater().inflate(R.layout.popupwindow, null, false);
	        popupwindow = new PopupWindow(customView,210, LayoutParams.WRAP_CONTENT);
	        popupwindow.setTouchable(true);
	        popupwindow.setOutsideTouchable(true);
	        // A background drawable is set so that PopupWindow honours outside touches, which
	        // dismiss the popup.
	        popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
	        // Any touch on the menu content dismisses it and clears the field. Returning false
	        // lets the touch still reach the item's click listener.
	        customView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(popupwindow !=null && popupwindow.isShowing())
					{
						popupwindow.dismiss();
						popupwindow=null;
					}
					return false;
				}
			});
			TextView orderquery= (TextView) customView.findViewById(R.id.orderquery);
			orderquery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupwindow.dismiss();
					Intent in =new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("ifr", ifr);
					// Each item opens HomeActivity with uid, luid and ifr plus a "sit" code:
					// orderquery 0, clientquery 1, employeequery 2, purchase 3, goodquery 4,
					// caigouquery 5, pricequery 6, clientcashquery 7. Each then finishes this
					// activity.
					in.putExtra("sit", "0");
					in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
				}
			});
			TextView clientquery=(TextView) customView.findViewById(R.id.clientquery);
			clientquery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupwindow.dismiss();
					Intent in =new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("ifr", ifr);
					in.putExtra("sit", "1");
					in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
				}
			});
			TextView employeequery=(TextView) customView.findViewById(R.id.employeequery);
			employeequery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupwindow.dismiss();
					Intent in =new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("ifr", ifr);
					in.putExtra("sit", "2");
					in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
				}
			});
			TextView goodquery=(TextView) customView.findViewById(R.id.goodquery);
			goodquery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupwindow.dismiss();
					Intent in =new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("ifr", ifr);
					in.putExtra("sit", "4");
					in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
				}
			});
			TextView purchase=(TextView) customView.findViewById(R.id.purchase);
			purchase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupwindow.dismiss();
					// Purchase and caigouquery open only when ifr is "1"; otherwise a
					// no-permission toast is shown and the screen stays.
					if (ifr.equals("1")) {
						Intent in =new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("sit", "3");
						in.putExtra("ifr", ifr);
						in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
					}
				}
			});
			TextView pricequery=(TextView) customView.findViewById(R.id.pricequery);
			pricequery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike most items, this one and clientcashquery call dismiss() after
					// finish(), and caigouquery calls it last as well.
					Intent in =new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("sit", "6");
					in.putExtra("ifr", ifr);
					in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
					popupwindow.dismiss();
				}
			});
			TextView caigouquery=(TextView) customView.findViewById(R.id.caigouquery);
			caigouquery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ifr.equals("1")) {
						Intent in =new Intent();
						in.putExtra("uid", uid);
						in.putExtra("luid", luid);
						in.putExtra("sit", "5");
						in.putExtra("ifr", ifr);
						in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
						startActivity(in);
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
					}
					popupwindow.dismiss();
				}
			});
			TextView clientcashquery=(TextView) customView.findViewById(R.id.clientcashquery);
			clientcashquery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in =new Intent();
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("sit", "7");
					in.putExtra("ifr", ifr);
					in.setClass(StockListByUserName_horizonta.this, HomeActivity.class);
					startActivity(in);
					finish();
					popupwindow.dismiss();
				}
			});
	}
}
