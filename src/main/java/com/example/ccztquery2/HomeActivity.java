/*
 * Hosts a tab bar of five LinearLayouts and swaps eight query fragments inside the one container
 * R.id.context. Each fragment is created on its first selection and after that is only hidden or
 * shown. The start tab index arrives as the "sit" extra and a permission flag as "ifr", and
 * onCreate reads both before any tab is selected. Indices 4 to 7 are reached through a popup menu
 * built by more(), and all of them highlight the "more" tab. Back presses go to fragments whose
 * flag is positive. The activity closes only when the six checked fragments each report 0 or have
 * not been created.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.comm.SysApplication;

public class HomeActivity extends FragmentActivity {
	/**
	 * The five tab buttons. The selected one gets the shenlan background and clearSelection resets
	 * all of them to qianlan.
	 */
	private LinearLayout lstock,lsalehui,lclientsale,lpurchase,lmore;
	/**
	 * Each fragment field stays null until its tab is first selected. A non-null value means the
	 * fragment was added to the container, and hideFragments and onBackPressed rely on that.
	 */
	private Stock_Fragment stockment;
	private Salehui_Fragment salehuiement;
	private ClientSale_Fragment clientsalement;
	private Purchase_Fragment purchasement;
	private Employee_Fragment employeement;
	private Price_Fragment pricement;
	private ClientCash_Fragment clientcashment;
	private Caigouhui_Fragment cigoument;
	private FragmentManager fragmentManager;
	/**
	 * more() rebuilds this popup each time the menu opens, and a touch inside the menu sets it to
	 * null, so callers test it for null.
	 */
	private PopupWindow popupwindow;// popup弹出框
	/**
	 * The tab index shown on start, parsed from "sit".
	 */
	int it=0;//查询哪个fragment
	/**
	 * sit is the raw start index string. ifr gates the purchase tabs: only the exact string "1"
	 * opens indices 3 and 5.
	 */
	String sit,ifr;
	int flag;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		// On API levels above 9, this replaces the main thread policy with one that permits every
		// operation, so disk or network work on this thread is not flagged.
		if(android.os.Build.VERSION.SDK_INT > 9){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            }
		// Adds this activity to the shared SysApplication activity list.
		SysApplication.getInstance().addActivity(this); 
		Intent in=getIntent();
		sit=in.getStringExtra("sit");
		ifr=in.getStringExtra("ifr");
		// A missing or non-numeric "sit" extra makes parseInt throw NumberFormatException. The
		// login screen passes "0", which opens the stock tab.
		it=Integer.parseInt(sit);
		// initViews must run before setTabSelection, because clearSelection reads the five tab
		// views it looks up.
		initViews();
		// fragmentManager must be set before the first setTabSelection, which begins its
		// transaction with it.
		fragmentManager = getSupportFragmentManager();
		//第一次打开显示的fragment
		setTabSelection(it);
		//打开界面时始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	//初始化组件并设置点击事件
	public void initViews() {
		lstock = (LinearLayout) findViewById(R.id.lstock);
		lstock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTabSelection(0);
			}
		});
		lsalehui = (LinearLayout) findViewById(R.id.lsalehui);
		lsalehui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTabSelection(1);
			}
		});
		lclientsale = (LinearLayout) findViewById(R.id.lclientsale);
		lclientsale.setOnClickListener(new OnClickListener() {
			@SuppressLint("Recycle")
			@Override
			public void onClick(View arg0) {
					setTabSelection(2);// 切换碎片
			}
		});
		lpurchase = (LinearLayout) findViewById(R.id.lpurchase);//采购
		lpurchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any ifr value other than "1" shows the no-permission toast instead of switching
				// tabs.
				if(ifr.equals("1")){
					setTabSelection(3);
				}else{
					Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
				}
			}
		});
		lmore = (LinearLayout) findViewById(R.id.lmore);
		lmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The earlier tab loses its highlight while the menu is open, and it stays that
				// way until a tab or menu item is picked.
				clearSelection();
				lmore.setBackgroundResource(R.color.shenlan);
				// A second click on "more" closes the open menu. Otherwise a new popup is built
				// and anchored 5 pixels below the tab.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					more(); // 自定义弹出窗口
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
	}

	@SuppressLint("CommitTransaction")
	private void setTabSelection(int index) {
		// Resets every tab background so that only the tab chosen below ends up highlighted.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 在每次选择之前，先把所有的Fragment隐藏掉
		hideFragments(transaction);
		// An index outside 0 to 7 matches no case, so the commit leaves every fragment hidden and
		// no tab highlighted.
		switch (index) {
		case 0:
			// 当点击货余查询Tab时，改变控件
			lstock.setBackgroundResource(R.color.shenlan);
			if (stockment == null) {
				stockment = new Stock_Fragment();
				// The first selection adds the fragment. Later selections only show it again, so
				// its views and state are kept.
				transaction.add(R.id.context, stockment);
			} else {
				transaction.show(stockment);
			}
			break;
		case 1:
			// 当点击销售回余Tab时，改变控件
			lsalehui.setBackgroundResource(R.color.shenlan);
			if (salehuiement == null) {
				salehuiement = new Salehui_Fragment();
				transaction.add(R.id.context, salehuiement);
			} else {
				transaction.show(salehuiement);
			}
			break;
		case 2:
			// 当点击客户购销对帐Tab时，改变控件
			lclientsale.setBackgroundResource(R.color.shenlan);
			if (clientsalement == null) {
				clientsalement = new ClientSale_Fragment();
				transaction.add(R.id.context, clientsalement);
			} else {
				transaction.show(clientsalement);
			}
			break;
		case 3:
			// 当点击采购Tab时，改变控件
			lpurchase.setBackgroundResource(R.color.shenlan);
			if (purchasement == null) {
				purchasement = new Purchase_Fragment();
				transaction.add(R.id.context, purchasement);
			} else {
				transaction.show(purchasement);
			}
			break;
		case 4:
			// 当点击员工出勤情况Tab时，改变控件
			lmore.setBackgroundResource(R.color.shenlan);
			// Indices 4 to 7 come from the popup menu and all share the "more" tab highlight.
			if (employeement == null) {
				employeement = new Employee_Fragment();
				transaction.add(R.id.context, employeement);
			} else {
				transaction.show(employeement);
			}
			break;
		case 5:
			// 当点击采购余额Tab时，改变控件
			lmore.setBackgroundResource(R.color.shenlan);
			if (cigoument == null) {
				cigoument = new Caigouhui_Fragment();
				transaction.add(R.id.context, cigoument);
			} else {
				transaction.show(cigoument);
			}
			break;
		case 6:
			// 当点击品种价格Tab时，改变控件
			lmore.setBackgroundResource(R.color.shenlan);
			if (pricement == null) {
				pricement = new Price_Fragment();
				transaction.add(R.id.context, pricement);
			} else {
				transaction.show(pricement);
			}
			break;
		case 7:
			// 当点击客户欠余额Tab时，改变控件
			lmore.setBackgroundResource(R.color.shenlan);
			if (clientcashment == null) {
				clientcashment = new ClientCash_Fragment();
				transaction.add(R.id.context, clientcashment);
			} else {
				transaction.show(clientcashment);
			}
			break;
		}
		// The hide steps and the add or show are applied together when this commit runs.
		transaction.commit();
	}

	/**
	 * Sets all five tab backgrounds to the unselected qianlan colour.
	 */
	public void clearSelection() {
		lstock.setBackgroundResource(R.color.qianlan);
		lsalehui.setBackgroundResource(R.color.qianlan);
		lclientsale.setBackgroundResource(R.color.qianlan);
		lmore.setBackgroundResource(R.color.qianlan);
		lpurchase.setBackgroundResource(R.color.qianlan);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only non-null fragments were ever added, so only those are hidden.
		if (stockment != null) {
			transaction.hide(stockment);
		}
		if (salehuiement != null) {
			transaction.hide(salehuiement);
		}
		if (clientsalement != null) {
			transaction.hide(clientsalement);
		}
		if (employeement != null) {
			transaction.hide(employeement);
		}
		if (purchasement != null) {
			transaction.hide(purchasement);
		}
		if (pricement != null) {
			transaction.hide(pricement);
		}
		if (cigoument != null) {
			transaction.hide(cigoument);
		}
		if (clientcashment != null) {
			transaction.hide(clientcashment);
		}
	}
	
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public void more() {
		// 创建LayoutInflater实例
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent. The PopupWindow below gives it a width of 170 pixels and a
		// height that wraps its content.
		View popupWindow = inflater.inflate(R.layout.popupwindowment, null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(popupWindow, 170,
				LayoutParams.WRAP_CONTENT);
		// 可触摸
		popupwindow.setTouchable(true);
		// 设置允许在外点击消失，还有背景色
		popupwindow.setOutsideTouchable(true);
		// 触摸外面时消失
		popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 设置触摸菜单中空白区域消失
		popupWindow.setOnTouchListener(new OnTouchListener() {
			// Any touch that reaches the menu's root view dismisses the popup and nulls the field.
			// Returning false leaves the event unconsumed.
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}

		});
		// 监听菜单里的选项触发事件
		TextView pricequery = (TextView) popupWindow.findViewById(R.id.pricequery);//品种价格
		pricequery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every menu item switches the fragment and then closes the popup.
				setTabSelection(6);// 切换碎片
				popupwindow.dismiss(); // 关闭窗口
			}
		});
		TextView caigouquery = (TextView) popupWindow.findViewById(R.id.caigouquery);//采购结余查询
		caigouquery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase balance item uses the same ifr gate as the purchase tab, and the
				// menu closes in either case.
				if(ifr.equals("1")){
					setTabSelection(5);	
				}else{
					Toast.makeText(getApplicationContext(), "无访问权限", Toast.LENGTH_SHORT).show();
				}
				popupwindow.dismiss(); // 关闭窗口
			}
		});
		TextView employeequery = (TextView) popupWindow.findViewById(R.id.employeequery);//员工出勤情况
		employeequery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabSelection(4);// 切换碎片
				popupwindow.dismiss(); // 关闭窗口
			}
		});
		TextView clientcashquery = (TextView) popupWindow.findViewById(R.id.clientcashquery);//客户欠余额查询
		clientcashquery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabSelection(7);// 切换碎片
				popupwindow.dismiss(); // 关闭窗口
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Each fragment's flag is read as 0 while that fragment has not been created. The
		// Caigouhui and ClientCash fragments are not checked.
		int stockflag=stockment==null?0:stockment.flag;
		int salehuiflag;
		if(salehuiement==null){
			salehuiflag=0;
		}else{
			salehuiflag=salehuiement.flag;
		}
		
		int purchaseflag;
		if(purchasement==null){
			purchaseflag=0;
		}else{
			purchaseflag=purchasement.flag;
		}
		
		int priceflag;
		if(pricement==null){
			priceflag=0;
		}else{
			priceflag=pricement.flag;
		}
		
		int clientsaleflag;
		if(clientsalement==null){
			clientsaleflag=0;
		}else{
			clientsaleflag=clientsalement.flag;
		}
		
		int employeeflag;
		if(employeement==null){
			employeeflag=0;
		}else{
			employeeflag=employeement.flag;
		}
		
		// Example: if all six flags are 0, the default back action runs and the activity finishes.
		// The Callback checks below still run, but each of them sees 0.
		if(stockflag==0&&salehuiflag==0&&purchaseflag==0&&priceflag==0&&clientsaleflag==0&&employeeflag==0)
		{
			super.onBackPressed();
			finish();
		}
		// Every fragment with a positive flag gets Callback, including hidden ones, in the order
		// stock, salehui, purchase, price, clientsale, employee.
		if(stockflag>0){
			stockment.Callback();
		}
		if(salehuiflag>0){
			salehuiement.Callback();
		}
		if(purchaseflag>0){
			purchasement.Callback();
		}
		if(priceflag>0){
			pricement.Callback();
		}
		if(clientsaleflag>0){
			clientsalement.Callback();
		}
		if(employeeflag>0){
			employeement.Callback();
		}
	}
}
