/*
 * A login screen that sends a user id and an MD5 password hash to a web service on a worker thread
 * and opens HomeActivity on success. A user name and hash saved in the "login" SharedPreferences
 * decide the layout: with a saved name, the password row is hidden and the stored hash is reused.
 * "regist" clears the saved values and shows the full form. Results reach the main thread as
 * handler messages. Message 0 saves or blanks the credentials according to the checkbox and then
 * starts HomeActivity.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.comm.SysApplication;
import com.example.comm.WebServerDataUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener{
	private TextView login,regist,middle,right,left;
	private EditText userid,pwded;
	private CheckBox check;
	private LinearLayout llpwd;
	private String uname,pwd,uid;
	/**
	 * These stay empty and "1" unless a lower-user login overwrites them from the server response.
	 */
	private String luid="",ifr="1";//下级用户id
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().addActivity(this); 
		inview();
		//获取用户保存的密码
		SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
		uname = sp.getString("uname", "");
		pwd = sp.getString("pwd", "");
		// An empty saved name means no stored login, so the full form is kept. Otherwise the name
		// is prefilled and the password row and checkbox are hidden.
		if(uname.equals(""))
		{
			regist.setVisibility(View.GONE);
			middle.setVisibility(View.GONE);
		}else
		{
			userid.setText(uname);
			llpwd.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			left.setVisibility(View.GONE);
			check.setVisibility(View.GONE);
		}
		//打开界面时始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void inview()
	{
		login=(TextView)findViewById(R.id.login);
		regist=(TextView)findViewById(R.id.regist);
		middle=(TextView)findViewById(R.id.middle);
		right=(TextView)findViewById(R.id.right);
		left=(TextView)findViewById(R.id.left);
		userid=(EditText)findViewById(R.id.userid);
		pwded=(EditText)findViewById(R.id.pwd);
		llpwd=(LinearLayout)findViewById(R.id.llpwd);
		check=(CheckBox)findViewById(R.id.check);
		login.setOnClickListener(this);
		regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// The progress dialog opens before the worker starts, and the handler cancels it when
			// a result message arrives.
			setLoading("连接服务器...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
					 uname = sp.getString("uname", "");
					 //pwd是密码的MD5值：保存的，或输入密码的
					 pwd = sp.getString("pwd", "");
					 // A stored value that is not exactly 32 lowercase hex characters is hashed
					 // first. For example, a saved "abc" becomes MD5("abc").
					 if(!pwd.matches("[0-9a-f]{32}")){//旧版本保存的是明文密码
						 pwd=MD5(pwd);
					 }
					 // With no saved name, or with the password row visible, the typed name and
					 // the hash of the typed password override the stored values.
					 if(uname.equals("")){
						 uname=userid.getText().toString();
						 pwd=MD5(pwded.getText().toString());
					 }
					 if(llpwd.getVisibility()==View.VISIBLE)
					{
						 uname=userid.getText().toString();
						 pwd=MD5(pwded.getText().toString());
					}
					// A 12-character id goes to getUidLogin. A 14-character id "12345678901205" is
					// split into main id "123456789012" and lower id "05".
					if(uname.length()<=12){
						getUidLogin(uname,pwd);
					}else{
						getLuidLogin(uname.substring(0,12), uname.substring(12),pwd);
					}
				}
			}).start();
			break;
		case R.id.regist:
			//注册时改变界面布局
			regist.setVisibility(View.GONE);//设置控件属性
			middle.setVisibility(View.GONE);
			llpwd.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			check.setVisibility(View.VISIBLE);
			userid.setText("");
			SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
			Editor editor=sp.edit();
			editor.remove("uname");
			editor.remove("pwd");
			editor.commit();
			break;
		}
	}

	//获取用户数据
	public void getUidLogin(String userid,String password) {
		Map<String, Object> parameterMap=new HashMap<String, Object>();
			parameterMap.put("userid",userid);
			parameterMap.put("pwd", password);
		// The web service call blocks this worker thread, and its result is parsed directly.
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,"GetUserIdAndPassWord");
		GetJson(result);
	}
	public void getLuidLogin(String userid,String luid,String password) {
		Map<String, Object> parameterMap=new HashMap<String, Object>();
		parameterMap.put("userid",userid);
		parameterMap.put("luserid", luid);
		parameterMap.put("lpassword", password);
		String result = new WebServerDataUtil().GetWebServerData(parameterMap,"GetLowerUserIdAndPassWord");
		GetLjson(result);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			case 0:
				// When the box is checked, the name and the hash (not the typed password) are
				// saved. Otherwise both are stored as empty strings.
				if(check.isChecked())
				{
					SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
					Editor editor=sp.edit();
					editor.putString("uname",uname);
					editor.putString("pwd",pwd);
					editor.commit();
				}else
				{
					SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
					Editor editor=sp.edit();
					editor.putString("uname","");
					editor.putString("pwd","");
					editor.commit();
				}
				Intent in=new Intent();
				in.putExtra("uid",uid);//把用户数据传入到HomeActivity中
				in.putExtra("luid", luid);
				// "sit" "0" makes HomeActivity open the stock tab first.
				in.putExtra("sit", "0");
				in.putExtra("ifr", ifr);
				in.setClass(MainActivity.this, HomeActivity.class);
				startActivity(in);
				cancelLoading();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),"账户或密码错误", Toast.LENGTH_SHORT).show();
				cancelLoading();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),"已审核一次", Toast.LENGTH_SHORT).show();
				cancelLoading();
				break;
			}
		}
	};
	
	public void GetJson(String result) {
		try {
			JSONObject json = new JSONObject(result);
			uid = json.getString("UserId");
			// Both a Java null and the literal text "null" in the response count as a failed
			// login.
			if (uid == null || uid.equals("null")) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable response or a missing "UserId" key also reports a failed login.
			handler.sendEmptyMessage(1);
		}
	}
	public void GetLjson(String result) {
		try {
			JSONObject json = new JSONObject(result);
			uid = json.getString("UserId");
			// A missing "LUserId" or "IfRecieve" key throws and sends message 1, even though uid
			// is already set.
			luid=json.getString("LUserId");
			ifr=json.getString("IfRecieve");
			if (uid == null || uid.equals("null")) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}
	
	// MD5加密
	public static String MD5(String input) {
		// Each char is narrowed to its low 8 bits, so the input is hashed as one byte per
		// character rather than as UTF-8.
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string if no MD5 digest can be obtained.
			return "";
		}
		char[] charArray = input.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking gives 0 to 255. Values below 16 get a leading zero, so 0x0a becomes "0a".
			// The 16 bytes then give the 32 lowercase hex characters that onClick checks for.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
	
	//正在加载时
	private void setLoading(String msg) {
		// An indeterminate dialog that the user cannot cancel.
		dialog = ProgressDialog.show(this, null, msg, true, false);
	}
	//取消加载
	private void cancelLoading() {
		if (dialog != null) {
			dialog.cancel();
		}
	}
	@Override
	public void onBackPressed() {
		// Asks for confirmation before AppExit. "取消" has no listener, so it only dismisses the
		// dialog.
		AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("温馨提示").setMessage("确认退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {//点击退出程序时发生的事件
							@Override
							public void onClick(DialogInterface dialog,int which) {
								SysApplication.getInstance().AppExit();//退出程序并清除SysApplication中的活动
							}
						}).setNegativeButton("取消", null).create();
		dialog.show();//显示对话框
	}

}
