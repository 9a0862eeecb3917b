/*
 * Shows a product-category tree that the user walks level by level, and opens SaleList_horizonta
 * with the chosen category, dates and ids. On create, a background thread fetches the top level
 * from the GetGscodeTree web service. GetJson turns each JSON level into row maps, stores it in
 * list[flag] and signals the Handler, which binds that level to the ListView on the main thread.
 * Tapping a row's arrow on a node with children parses its embedded child array as the next level.
 * The back button and Callback step flag and fn down to show a stored level again.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.comm.DateTimePickerDialog;
import com.example.comm.WebServerDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Salehui_Fragment extends Fragment
{
	private TextView home, title, back,search;
	private EditText keyword,bdate,edate;
	private ListView lv;
	MyAdapter adapter;	
	private String bdat="";
	private String edat="";
	private LinearLayout dialog;
	Map<String, Object> map;
	ArrayList<Map<String, Object>> mlist;
	private String uid;
	private String luid;
	private String ifr;
	/**
	 * list holds each visited level by depth, indexed by flag, and stnamez holds each level's
	 * title, indexed by fn. Both have 20 slots (indexes 0 to 19). flag and fn start at 0 for the
	 * top level and move together by one on each drill-down or back step.
	 */
	List<Map<String, Object>>[] list = new List[20];
	String[] stnamez = new String[20];
	int flag = 0;
	int fn = 0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.salehui_fragment, container, false);
		home = (TextView) v.findViewById(R.id.home);
		title = (TextView) v.findViewById(R.id.title);
		back = (TextView) v.findViewById(R.id.back);
		search = (TextView) v.findViewById(R.id.search);
		keyword = (EditText) v.findViewById(R.id.keyword);
		bdate = (EditText) v.findViewById(R.id.begindate);
		// Focus and keyboard input are switched off, together with InputType.TYPE_NULL below, so
		// the field changes only through the picker dialog opened on click.
		bdate.setFocusable(false);
		bdate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DateTimePickerDialog dateTime = new DateTimePickerDialog(Salehui_Fragment.this.getActivity());
				dateTime.dateTimePicKDialog(bdate,1);
			}
		});
		bdate.setInputType(InputType.TYPE_NULL);
		edate = (EditText) v.findViewById(R.id.enddate);
		edate.setFocusable(false);
		edate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DateTimePickerDialog dateTime = new DateTimePickerDialog(Salehui_Fragment.this.getActivity());
				dateTime.dateTimePicKDialog(edate,1);
			}
		});
		// uid, luid and ifr come from the hosting activity's Intent and are passed on to every
		// launched list screen. uid also names the tree table ("GsCode" + uid) requested below.
		Intent in = getActivity().getIntent();
		uid = in.getStringExtra("uid");
		luid=in.getStringExtra("luid");
		ifr=in.getStringExtra("ifr");
		title.setText("货品类别");
		dialog=(LinearLayout) v.findViewById(R.id.bar);
		lv = (ListView) v.findViewById(R.id.lv);

		home.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent in = new Intent();
				in.setClass(getActivity(),
						MainActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		});
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Example: after one drill-down flag=fn=1; back makes both 0, resets the title and
				// rebinds list[0]. One more back makes both -1 and finishes the activity.
				flag--;
				fn--;
				if(fn==0){
					title.setText("货品类别");
				}else if(fn==-1){
					getActivity().finish();
				}else{
					title.setText(stnamez[fn]);
				}
				if(flag==-1){
					getActivity().finish();
				}else{
					adapter=new MyAdapter(getActivity(), list[flag]);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// The network call runs off the main thread, and its result reaches the UI only through
		// handler messages sent from GetJson.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				getWebService(uid, "GsCode"+uid);
			}
		}).start();
		
		search.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				Intent in=new Intent();
				in.putExtra("sid", "");
				in.putExtra("uid", uid);
				in.putExtra("luid", luid);
				in.putExtra("stname", keyword.getText().toString());
				in.putExtra("keyword", keyword.getText().toString());
				in.putExtra("bdate", bdate.getText().toString());
				// The time suffix stretches the end date to the last second of the chosen day; the
				// tree item clicks append it the same way.
				in.putExtra("edate", edate.getText().toString()+" 23:59:59");
				in.putExtra("ifr", ifr);
				in.setClass(getActivity(), SaleList_horizonta.class);
				getActivity().startActivity(in);
			}
		});
		return v;
	}
	/**
	 * Sends creditor and tabName to the GetGscodeTree service and wraps the reply as the value of
	 * a "list" key, so the reply must be JSON array text. org.json accepts the unquoted key.
	 */
	public void getWebService(String creditor, String tabName)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("creditor",creditor);
		parameterMap.put("tabName", tabName);

		String result = new WebServerDataUtil().GetWebServerData(
				parameterMap, "GetGscodeTree");
		result = "{list:" + result + "}";
		GetJson(result);
	}
	/**
	 * Parses one tree level into a new list and stores it at list[flag]. Earlier levels stay
	 * untouched for going back. If parsing fails, the list is not stored and the progress bar
	 * gives way to the timeout toast.
	 */
	public void GetJson(String result)
	{
		mlist = new ArrayList<Map<String, Object>>();
		mlist.clear();
		try
		{
			JSONObject obj = new JSONObject(result);
			JSONArray nameList = obj.getJSONArray("list");			
			for (int i = 0; i < nameList.length(); i++)
			{
				JSONObject oj = nameList.getJSONObject(i);
				String stname = oj.getString("text");
				// optString yields "" when a node has no children, which TrOnclickListener reads
				// as a leaf.
				String child = oj.optString("children");
				String id = oj.getString("id");
				String fuhao=">";		
				map = new HashMap<String, Object>();
				// When the text contains "span" anywhere past its first character, only characters
				// 24 through 28 are kept as the display name.
				if(stname.indexOf("span")>0){
					stname = stname.substring(24, 29);
				}
				map.put("stname",stname);
				map.put("child", child);
				map.put("id", id);
				map.put("uid", uid);
				map.put("luid",luid);
				map.put("fuhao", fuhao);			
				mlist.add(map);				
			}
			// Back at the top level (flag -1) has left the screen.
			if(flag==-1){
				return;
			}
			list[flag]=mlist;
			handler.sendEmptyMessage(0);
		} catch (JSONException e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}
	/**
	 * The Handler is bound to the thread that constructs the fragment, so cases 0 and 4 can touch
	 * the views even when GetJson ran on the worker thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			super.handleMessage(m);
			// A reply that arrives after the screen was left has no activity to draw in.
			if(getActivity()==null){
				return;
			}
			switch (m.what)
			{
			case 0:
				// Shows the level just stored at list[flag] and hides the loading bar.
				adapter = new MyAdapter(getActivity(), list[flag]);
				lv.setAdapter(adapter);
				dialog.setVisibility(View.GONE);
				break;
			case 1:
				Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				dialog.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Steps back one level like the back button. At flag -1 it does not finish the activity, and
	 * it sets a stored title only when fn is greater than 0.
	 */
	public void Callback(){
		flag--;
		fn--;
		if(fn==0){
			title.setText("货品类别");
		}else if(fn>0){
			title.setText(stnamez[fn]);
		}
		if(flag==-1){
		}else{
			adapter=new MyAdapter(getActivity(), list[flag]);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Binds one tree level's row maps to listtreeitem rows: the name text and the ">" arrow text,
	 * each with a click listener for its position.
	 */
	public class MyAdapter extends BaseAdapter
	{
		String sid;
		Context context;
		String uid;
		String tvname;
		String stname;
		String child;
		LayoutInflater listContainer; // 视图容器
		List<Map<String, Object>> mlist; // 列表Adapter
		/**
		 * li is set in each getView and read by TrOnclickListener only for the ids of its two
		 * TextViews, which are the same in every row of the shared layout.
		 */
		ListViewItem li=null;
		public class ListViewItem
		{
			public TextView t;
			public TextView treename;
		}
		public MyAdapter(Context context, List<Map<String, Object>> mlist)
		{
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.mlist = mlist;
		}
		public int getCount()
		{
			return mlist.size(); // 返回数组的长度
		}

		public Object getItem(int position)
		{
			return mlist.get(position);
		}
		public long getItemId(int position)
		{
			return position;
		}
		// 创建View方法
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows keep their ListViewItem in the view tag, so findViewById runs only
			// when a row is first inflated.
			li = null;
			if (convertView == null)
			{
				li = new ListViewItem();
				convertView = listContainer.inflate(R.layout.listtreeitem,null);
				li.treename = (TextView) convertView.findViewById(R.id.treename);
				li.t = (TextView) convertView.findViewById(R.id.t);
				convertView.setTag(li);
			} else
			{
				li = (ListViewItem) convertView.getTag();
			}
			Map<String, Object> map = mlist.get(position);
			li.treename.setText((String) map.get("stname"));
			// A new listener is attached on every bind so that a recycled row reports its current
			// position.
			li.treename.setOnClickListener(new TrOnclickListener(position));
			li.t.setText((String)mlist.get(position).get("fuhao"));			
			li.t.setOnClickListener(new TrOnclickListener(position));
			
			return convertView;
		}
		class TrOnclickListener implements OnClickListener
		{
			int position = 0;
			public TrOnclickListener(int position)
			{
				this.position = position;
			}
			@Override
			public void onClick(View v)
			{
				notifyDataSetChanged();
				Map<String, Object> map = mlist.get(position);
				// Dates are read at click time, so the launched list uses whatever the pickers
				// show at that moment.
				bdat=bdate.getText().toString();
				edat=edate.getText().toString()+" 23:59:59";
				Intent in = new Intent();				
				// The arrow drills into the children when there are any and otherwise opens the
				// list for this leaf. Tapping the name always opens the list for this node, even
				// when it has children.
				if (v.getId()==li.t.getId())
				{		
					// Example: at the top level, an arrow tap on a node with children makes
					// flag=fn=1 and records its name as the title for depth 1. GetJson then stores
					// the parsed children at list[1] on the main thread.
					if(!"".equals(map.get("child"))){
						flag++;
						fn++;
						stnamez[fn]=(String)map.get("stname");
						title.setText((String)map.get("stname"));
						String result="{list:"+map.get("child")+"}";
						GetJson(result);
					}else{
						in.putExtra("sid", (String)map.get("id"));
						in.putExtra("uid", (String)map.get("uid"));
						in.putExtra("luid",(String)map.get("luid"));
						in.putExtra("stname", (String)map.get("stname"));
						in.putExtra("tvname",(String)map.get("tvname"));		
						// These extras mirror the search button's, except that sid carries the
						// node id and keyword is empty, where search sends an empty sid and the
						// typed keyword.
						in.putExtra("keyword",""); 
						in.putExtra("bdate",bdat);
						in.putExtra("edate",edat);	
						in.putExtra("ifr",ifr);
						in.setClass(context, SaleList_horizonta.class);
						context.startActivity(in);
					}				
				}else if(v.getId()==li.treename.getId()){
					in.putExtra("sid", (String)map.get("id"));
					in.putExtra("uid", (String)map.get("uid"));
					in.putExtra("luid",(String)map.get("luid"));
					in.putExtra("stname", (String)map.get("stname"));
					in.putExtra("tvname",(String)map.get("tvname"));		
					in.putExtra("keyword",""); 
					in.putExtra("bdate",bdat);
					in.putExtra("edate",edat);	
					in.putExtra("ifr",ifr);
					in.setClass(context, SaleList_horizonta.class);
					context.startActivity(in);
				}
							
			}
		}
	}
}
