/*
 * Shows a paged list of goods prices fetched from a web service, 25 rows per page, for one
 * category (sid) or for a goods-name search (keyword). onCreate reads the caller's extras and
 * starts a background thread that asks for the record count. That count reaches the main-thread
 * handler as message 3, which sets up the paging buttons and starts the first page query. Each
 * page query runs on its own thread, turns the JSON reply into row maps and posts them back as
 * message 0, where an adapter is built. The fields index, pages and Counts are the paging state
 * shared by the buttons, the worker threads and the handler.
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
import android.view.ViewGroup;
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

public class PriceList_horizonta extends Activity {
    /**
     * Only carried forward, as the "luid" extra, when a popup menu item opens HomeActivity.
     */
    public String luid;
    public TextView title;
    /**
     * Sent to the service as creditor and also appended to "Stock" to form tabName, so uid "12"
     * gives "Stock12".
     */
    public String uid;
    public String stockname;
    public ListView lv;
    public String stname;
    public EditText search;
    /**
     * Category code sent to the service as lcode in both the count query and the page queries.
     */
    public String sid;
    /**
     * Goods-name filter; an empty string lists the whole category and makes stname the title
     * instead.
     */
    public String keyword;
    /**
     * 1-based number of the page shown; the page queries send it and message 0 compares against
     * it. Only the paging buttons change it, on the main thread, before they start a query.
     */
    public int index=1;
    public TextView more;
    private PopupWindow popupwindow;
    /**
     * Loading bar, not a dialog window: shown before each query and hidden by messages 0 and 1.
     */
    public LinearLayout dialog;
    public ImageButton searchsales;
    public TextView home;
    public LinearLayout fenye;
    public TextView page;
    public Button lastPage,nextPage;
    /**
     * Total page count set by message 3, used only in the "n/pages" label.
     */
    public int pages;
    JSONArray nameList = null;
    SimpleAdapter madapter;
    List<Map<String, Object>> mlist;
    JSONObject json;
    /**
     * Starts as the total record count, then tracks the records left from the current page on:
     * next subtracts 25 and previous adds 25.
     */
    int Counts=0;
    String result=null;

    /**
     * Created as the activity is constructed on the main thread, so each message is handled there
     * and may touch views; worker threads reach the UI only through it. what 0 = page rows, 1 =
     * request or parse failure, 2 = empty page, 3 = count known.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {/*--------异步线程*/
        @Override
        public void handleMessage(Message m) {/*---线程服务*/
            super.handleMessage(m);
            // A reply whose arg1 no longer equals index is dropped without hiding the loading bar,
            // which stays until the reply for the current page arrives.
            if (m.what == 0 && m.arg1 == index)  {/*--------显示商品数据*/
                GetNextTree((List<Map<String, Object>>) m.obj);
                dialog.setVisibility(View.GONE);/*-------加载消除*/
            }
            if (m.what == 1) {
                dialog.setVisibility(View.GONE);/*-------加载消除*/
                Toast.makeText(getApplicationContext(), "服务器响应超时",Toast.LENGTH_SHORT).show();
            }
            // The isFinishing check keeps the dialog off a closing window. Inside this block
            // dialog is the local AlertDialog, which hides the loading-bar field. For an empty
            // page message 2 is queued before message 0, so that later message 0 hides the bar and
            // sets an empty list behind the dialog.
            if (m.what == 2 && !isFinishing())
                {/*---没有数据*/
                AlertDialog dialog = new AlertDialog.Builder(PriceList_horizonta.this).setMessage("此类别暂无数据").setPositiveButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                        {
                        PriceList_horizonta.this.finish();/*-----关闭此页面*/
                    }
                }).create();
                dialog.show();
            }
            if (m.what == 3)
                {/*-------获取到范围个数*/

                    // Example: Counts 60 gives 60 / 25.0 = 2.4, rounded up to 3 pages; dividing by
                    // 25.0 rather than 25 keeps the fraction for ceil to round.
                    pages = (int) Math.ceil(Counts / 25.0);/*----25条分一页页数*/
                    if (Counts != 0)  {/* ----如果范围不为0值*/
                        // sid goes in the lcode slot and uid in the userid slot, matching the
                        // parameter order of GetStockInfo.
                        new Thread (new Runnable() {/*---查询第一页，运行线程*/
                            public void run()
                            {/*---查询商品信息*/
                                GetStockInfo(index, 25, sid, uid, "Stock" +
                                        uid, keyword);
                            }
                        }).start();
                    }

                    // With at most one page the buttons are never wired, so index stays 1.
                    if (Counts <= 25) {/*-------记录数子小于等于25 翻页不可用*/
                        fenye.setVisibility(View.GONE);
                    }
                else {
                    // The page views are looked up only when more than one page exists.
                    page = (TextView) findViewById(R.id.page);
                    lastPage = (Button) findViewById(R.id.lastPage);
                    if (index <= 1) {
                        lastPage.setEnabled(false);

                    }
                    // nextPage is assigned a few lines below; this listener reads it only on a
                    // click, after this handler run has finished, so it is set by then.
                    lastPage.setOnClickListener(new View.OnClickListener(){/*----上一页赋值监听*/
                        public void onClick(View arg0) {
                            // Adding 25 undoes the subtraction made by next: going back from page
                            // 3 of 60 records turns Counts 10 into 35 and index 3 into 2.
                            Counts+=25;
                            dialog.setVisibility(View.VISIBLE);/*-------加载显示*/
                            nextPage.setEnabled(true);
                            index --;
                            page.setText(index + "/" + pages+"页");
                            // The thread reads index when it runs, after the decrement above, so
                            // it fetches the new page.
                            new Thread(/*------加载上一页数据*/
                                    new Runnable()
                                        {
                                        public void run()
                                            {
                                            GetStockInfo(index, 25, sid, uid, "Stock" + uid, keyword);
                                        }
                                    }).start();
                            if (index <= 1)
                                {/*-----上一页查询完，如果第一页不可用*/
                                lastPage.setEnabled(false);
                            }
                        }
                    });

                    nextPage = (Button) findViewById(R.id.nextPage);
                    nextPage.setOnClickListener(new View.OnClickListener()
                        {/*-----下一页赋值监听*/
                        public void onClick(View arg0)
                            {
                            dialog.setVisibility(View.VISIBLE);/*-------加载显示*/
                            // Trace with 60 records: page 1 to 2 leaves Counts 35, still above 25,
                            // so next stays enabled; page 2 to 3 leaves 10 and next is disabled on
                            // the last page.
                            Counts-=25;
                            lastPage.setEnabled(true);
                            index++;
                            page.setText(index + "/" + pages+"页");
                            new Thread(/*------加载下一页数据*/
                                    new Runnable()
                                        {
                                        public void run()
                                            {
                                            GetStockInfo(index, 25, sid, uid, "Stock" + uid, keyword);
                                        }
                                    }).start();
                            if (Counts <=25) {
                                nextPage.setEnabled(false);/*--禁用*/
                            }
                        }
                    });

                    // Sets the first label, such as "1/3页", before any button is pressed.
                    page.setText(index + "/" + pages+"页");
                }
            }
        }
    };
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    //创建界面
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate( savedInstanceState);
        // Must come before setContentView; the platform throws if a window feature is requested
        // after content is added.
        requestWindowFeature( Window.FEATURE_NO_TITLE);

        setContentView( R.layout.pricelist_horizonta);
        SysApplication.getInstance().addActivity(this);/*------把此类添加到销毁类中*/
        home = (TextView) findViewById(R.id.home);/*-------主页图标监听绑定*/
        home.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View arg0)
                {
                Intent();/*---------调用回跳方法*/
            }
        });
        more = (TextView) findViewById(R.id.more);/*--------更多图标显示监听*/
        more.setBackgroundResource( R.drawable.order);
        more.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View arg0) {
            // The popup's own touch listener can dismiss it and set the field to null, so a null
            // field sends the next tap through more() to build a fresh menu.
            if (popupwindow != null && popupwindow.isShowing()) {
             popupwindow.dismiss();
             return;
             } else {
             more();
             popupwindow.showAsDropDown(arg0, 0, 5);
                }
            }
        });
        //---------------------------------获取用户登录信息,根据userid 获取产品单价组信息----------------------------------
            Intent intent = getIntent();
            uid = intent.getStringExtra( "uid");
            luid = intent.getStringExtra( "luid");
            sid = intent.getStringExtra( "sid");
            stname = intent.getStringExtra( "stname");
            keyword = intent.getStringExtra("keyword");
            lv = (ListView) this.findViewById( R.id.lvStock);
            dialog = (LinearLayout) this.findViewById( R.id.bar1);
            // Shown before the count thread starts, so loading stays visible until message 0 or 1
            // hides it.
            dialog.setVisibility(View.VISIBLE);/*-------加载显示*/
            // The network call stays off the main thread; its result comes back only through
            // message 3.
            new Thread(/*-----查询记录数*/
                    new Runnable()
                        {
                        @Override
                        public void run()
                            {
                            GetStockCounts(uid, sid, keyword, "Stock" + uid);
                        }
                    }).start();
            title = (TextView) this.findViewById( R.id.title);/*-------标题*/
        // keyword is dereferenced here, so the caller has to pass the "keyword" extra, at least as
        // an empty string.
        if(keyword.equals("")) {
            title.setText(stname);
        }
        else {
            title.setText(keyword);
        }
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);/*-------自动隐藏键盘*/
        // Assigned after the count thread starts, yet message 3 can only be handled once onCreate
        // has returned and freed the main thread, so fenye is set by then.
        fenye = (LinearLayout) findViewById(R.id.fenye);

        }
    //---------------------------------------------------------------获取最大记录数----------------------------------------------------------
    public void GetStockCounts(String userid, String lcode, String keyword, String tabName)
        {
            // Keys are the web-service parameter names; goodsName carries the keyword filter.
            Map param = new HashMap();
            WebServerDataUtil wsdl = new WebServerDataUtil();
            param.put( "creditor", userid);
            param.put( "lcode", lcode);
            param.put( "goodsName", keyword);
            param.put( "tabName", tabName);
            String result = wsdl.GetWebServerData( param, "GetStockPriceCountsByUserIdAndLcode");
            // Keeping 1 instead of 0 makes message 3 still run the first-page query. An empty reply (a
            // failed request) is taken the same way, so the failing page query tells of it.
            if (result.equals("0") || result.equals("")) { /*----如果返回结果为0 赋值最大值为1*/
                Counts = 1;
            } else {
                Counts = Integer.parseInt(result);
            }
        // ---------------------------------------------------返回第一页数据----------------------------------------------------
        handler.sendEmptyMessage(3);
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    /*----获取报价*/
    public void GetStockInfo(int index, int size, String lcode, String userid, String tabName, String goodsname)
        {
        // index and size go in as Integer values; the other parameters are strings.
        Map param = new HashMap();
        WebServerDataUtil wsdl = new WebServerDataUtil();
        param.put( "index", index);
        param.put( "size", size);
        param.put( "lcode", lcode);
        param.put( "creditor", userid);
        param.put( "tabName", tabName);
        param.put( "goodsName", goodsname);
        // Blocking web call on the calling worker thread; its reply goes straight into the JSON
        // parse below.
        String result = wsdl.GetWebServerData( param, "GetAllStockInfoGoodsPriceNew");
        // The reply is expected to be a bare JSON array; wrapping gives org.json an object whose
        // unquoted key "list" holds it, so [{...}] becomes {list:[{...}]}.
        result = "{list:" + result + "}";
        try
            {
            List<Map<String, Object>> data_list = parsJsonData( result);/* ---------数据转换格式*/
            // The list goes to the handler so the adapter is built on the main thread, with its
            // page number so that only the page shown is drawn. On a JSONException message 1
            // hides the loading bar and shows the timeout toast.
            handler.sendMessage( handler.obtainMessage( 0, index, 0, data_list));/*------异步传送值*/
        } catch (JSONException e)
            {
            Log.e( "DEBUG", e.getMessage());
            handler.sendEmptyMessage(1);
            }
        }
    //---------------------------------------------------------GetNextTree-------------数据适配-----------------------------------------------
    public void GetNextTree(List<Map<String, Object>> data)
        {/*------适配数据*/
        // The from keys and the view ids pair up by position: hm to sname, desc1 to desc1, unit to
        // unit, quantity to quantity.
        String[] from = new String[]{"hm", "desc1", "unit", "quantity"};
        // A new adapter is built for each page, so the list shows only the latest page and never
        // appends to the last one.
        madapter = new SimpleAdapter(this, data, R.layout.pricelistitem_horizonta, from, new int[]{R.id.sname, R.id.desc1, R.id.unit, R.id.quantity});
        lv.setAdapter( madapter);
        madapter.notifyDataSetChanged();
        }
    //--------------------------------------------------------------回跳主页------------------------------
    public void Intent() {/*-------------返回到主界面*/
        // Inside this method, new Intent() still names the platform class; only the method shares
        // its name.
        Intent in = new Intent();
        in.setClass( PriceList_horizonta.this, MainActivity.class);
        startActivity(in);
        finish();/*-----销毁掉此类*/
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------
    public List<Map<String, Object>> parsJsonData(String data) throws JSONException
        {
        List<Map<String, Object>> datars = new ArrayList<Map<String, Object>>();
        JSONObject obj = new JSONObject(data);
        JSONArray array = obj.getJSONArray("list");
        // On an empty array message 2 is sent and an empty list is still returned, so the caller
        // also sends message 0.
        if (array.length() == 0) /*----没有数据*/
            {
            this.handler.sendEmptyMessage(2);
        } else {
            for (int i = 0; i < array.length(); i++)
                {
                // getString throws JSONException when a key is missing, which GetStockInfo turns
                // into message 1 for the whole page.
                JSONObject oj = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // Map keys do not match their contents: desc1 holds Unit, unit holds SalePrice and
                // quantity holds MoneyPrice. GetNextTree binds by these keys, so renaming one
                // means changing both places.
                map.put("hm", oj.getString("GoodsName"));/*------数据适配到表中*/
                map.put("desc1", oj.getString("Unit"));
                map.put("unit", oj.getString("SalePrice"));
                map.put("quantity", oj.getString("MoneyPrice"));
                datars.add(map);
                // Overwritten for each row, so it ends as the last row's GoodsName.
                stockname = oj.getString("GoodsName");
            }
        }
        return datars;
    }
    @Override
    protected void onDestroy() {/*---------销毁类*/
        super.onDestroy();
        // Pairs with the addActivity call made in onCreate.
        SysApplication.getInstance().finishActivity(this);/*-------销毁类*/
    }
    //--------------------------------------加载菜单选项-----------------------------------
    @SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
    public void more() {
         // A new view and PopupWindow are built on each call; the more button calls this only when
         // no popup is showing.
         View view = this.getLayoutInflater().inflate(R.layout.popupwindow, null,
                 false);
         // Width 210 is in pixels, as the PopupWindow constructor takes it; height follows the
         // content.
         popupwindow = new PopupWindow(view, 210, ViewGroup.LayoutParams.WRAP_CONTENT);
         popupwindow.setTouchable(true);/*-----点击监听*/
         popupwindow.setOutsideTouchable(true);
         /*---------点击其他地方销毁菜单*/
         // A non-null background drawable, even one without a bitmap, lets outside touches dismiss
         // the popup on platform versions that need a background for that.
         popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
         (Bitmap) null));
         // The menu items take their own taps, so this listener sees only touches on the popup's
         // background. It dismisses and clears the field, and returning false leaves the event to
         // default handling.
         view.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(View v, MotionEvent event) {
         if (popupwindow != null && popupwindow.isShowing()) {
         popupwindow.dismiss();
         popupwindow = null;
         }
         return false;
         }
         });

         TextView orderquery = (TextView) view.findViewById(R.id.orderquery);
         orderquery.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
         popupwindow.dismiss();
         // Each menu item opens HomeActivity with the same uid, luid and ifr "1"; only sit
         // differs: 0 here, then 1, 2, 4, 3, 6, 5 and 7 for the items below.
         Intent in = new Intent();
         in.putExtra( "uid", uid);
         in.putExtra( "luid", luid);
         in.putExtra( "ifr", "1");
         in.putExtra( "sit", "0");
         in.setClass( PriceList_horizonta.this, HomeActivity.class);
         PriceList_horizonta.this.startActivity(in);
         finish();
         }
         });
        TextView clientquery = (TextView) view.findViewById( R.id.clientquery);
        clientquery.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
         popupwindow.dismiss();
         Intent in = new Intent();
         in.putExtra( "uid", uid);
         in.putExtra( "luid", luid);
         in.putExtra( "ifr", "1");
         in.putExtra( "sit", "1");
         in.setClass( PriceList_horizonta.this, HomeActivity.class);
         PriceList_horizonta.this.startActivity(in);
         finish();
        }
        });

        TextView employeequery = (TextView) view.findViewById( R.id.employeequery);
        employeequery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        popupwindow.dismiss();
        Intent in = new Intent();
        in.putExtra( "uid", uid);
        in.putExtra( "luid", luid);
        in.putExtra( "ifr", "1");
        in.putExtra( "sit", "2");
        in.setClass(PriceList_horizonta.this, HomeActivity.class);
        PriceList_horizonta.this.startActivity( in);
        finish();
         }
        });

        TextView goodquery = (TextView) view.findViewById( R.id.goodquery);
        goodquery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            popupwindow.dismiss();
            Intent in = new Intent();
            in.putExtra( "uid", uid);
            in.putExtra( "luid", luid);
            in.putExtra( "ifr", "1");
            in.putExtra( "sit", "4");
            in.setClass( PriceList_horizonta.this, HomeActivity.class);
            PriceList_horizonta.this.startActivity( in);
            finish();
            }
        });

        TextView purchase = (TextView) view.findViewById( R.id.purchase);
        purchase.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        popupwindow.dismiss();
        Intent in = new Intent();
        in.putExtra( "uid", uid);
        in.putExtra( "luid", luid);
        in.putExtra( "sit", "3");
        in.putExtra( "ifr", "1");
        in.setClass( PriceList_horizonta.this, HomeActivity.class);
        PriceList_horizonta.this.startActivity( in);
        finish();
        }
         });

        TextView pricequery = (TextView) view.findViewById( R.id.pricequery);
        pricequery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        Intent in = new Intent();
        in.putExtra( "uid", uid);
        in.putExtra( "luid", luid);
        in.putExtra( "sit", "6");
        in.putExtra( "ifr", "1");
        in.setClass( PriceList_horizonta.this, HomeActivity.class);
        PriceList_horizonta.this.startActivity( in);
        finish();
        // finish() only schedules destruction, so dismissing afterwards still runs while the
        // popup's window is attached.
        popupwindow.dismiss();
        }
        });

        TextView caigouquery = (TextView) view.findViewById( R.id.caigouquery);
        caigouquery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        Intent in = new Intent();
        in.putExtra( "uid", uid);
        in.putExtra( "luid", luid);
        in.putExtra( "sit", "5");
        in.putExtra( "ifr", "1");
        in.setClass( PriceList_horizonta.this, HomeActivity.class);
        PriceList_horizonta.this.startActivity( in);
        finish();
        popupwindow.dismiss();
        }
        });

        TextView clientcashquery = (TextView) view.findViewById( R.id.clientcashquery);
        clientcashquery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent();
                in.putExtra( "uid", uid);
                in.putExtra( "luid", luid);
                in.putExtra( "sit", "7");
                in.putExtra( "ifr", "1");
                in.setClass( PriceList_horizonta.this, HomeActivity.class);
                PriceList_horizonta.this.startActivity( in);
                finish();
                popupwindow.dismiss();
            }
        });

     }
}
