/*
 * Shows a category tree fetched from a web service as a drill-down list, one level at a time, and
 * opens a price list screen for a chosen node or for a typed keyword. A background thread fetches
 * the tree once. GetJson turns one level's JSON array into row maps, stores them in list[flag] and
 * signals the handler, which binds them to the list view on the main thread. Tapping a row's arrow
 * parses that node's children string through the same GetJson to go one level down. Back moves
 * flag and fn down together and rebinds the stored level, finishing the activity once it passes
 * the top.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.comm.WebServerDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Price_Fragment extends Fragment {

	/**
	 * Row map most recently built by GetJson; it is replaced for each array element.
	 */
	Map<String, Object> map;
	ArrayList<Map<String, Object>> mlist;
	/**
	 * Row lists per tree level, indexed by flag, with level 0 as the top of the tree; there are 20
	 * slots.
	 */
	List<Map<String, Object>>[] list = new ArrayList[20];
	/**
	 * Titles per level, indexed by fn; slot 0 is never written here, because the top level always
	 * shows the fixed category title.
	 */
	String[] stnamez = new String[20];

	MyAdapter adapter;

	private TextView home, title, back, search;
	private EditText keyword;
	private ListView lv;
	private String uid,luid;
	private LinearLayout dialog;
	/**
	 * Current depth: flag picks the level in list and fn picks the title in stnamez. Both start at
	 * 0 for the top and change together by one.
	 */
	int flag = 0, fn = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.price_fragment, container, false);

		home = (TextView) v.findViewById(R.id.home);

		title = (TextView) v.findViewById(R.id.title);
		back = (TextView) v.findViewById(R.id.back);
		search = (TextView) v.findViewById(R.id.search);
		
		keyword = (EditText) v.findViewById(R.id.keyword);

		// The user ids come from the hosting activity's intent and are copied into every row, then
		// passed on to the list screens.
		Intent in = getActivity().getIntent();
		uid = in.getStringExtra("uid");
		luid = in.getStringExtra("luid");
		
		title.setText("货品类别");

		dialog = (LinearLayout) v.findViewById(R.id.bar);
		lv = (ListView) v.findViewById(R.id.lv);

		
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent();
				in.setClass(getActivity(), MainActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps one level up. Example: after opening two levels, flag and fn are 2; back
				// makes them 1, shows stnamez[1] and rebinds list[1]. From the top both become -1
				// and the activity finishes.
				flag--;
				fn--;

				if (fn == 0) {
					title.setText("货品类别");
				} else if (fn == -1) {
					getActivity().finish();
				} else {
					title.setText(stnamez[fn]);
				}

				if (flag == -1) {
					getActivity().finish();
				} else {
					adapter = new MyAdapter(getActivity(), list[flag]);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The network call runs off the main thread, and its result reaches the UI only through
		// handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The table name is GsCode followed by the user id, so uid 7 gives GsCode7.
				getWebService(uid,  "GsCode"+uid);
			}
		}).start();

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) { 
					Intent in = new Intent();  
					// A keyword search sends an empty sid and uses the keyword as both the screen
					// title and the filter.
					in.putExtra("sid", "");
					in.putExtra("uid", uid);
					in.putExtra("luid", luid);
					in.putExtra("stname", keyword.getText().toString());
					in.putExtra("keyword",keyword.getText().toString());
					in.setClass(getActivity(), PriceList_horizonta.class);
					getActivity().startActivity(in);				
			}
		});
		return v;
	}

	public void getWebService(String creditor, String tabName) {

		WebServerDataUtil wsdu = new WebServerDataUtil();
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("creditor", creditor);
		parameterMap.put("tabName", tabName);
		String result = wsdu.GetWebServerData(parameterMap, "GetGscodeTree");

		// The service answers with a bare JSON array. Wrapping it as the value of list lets
		// JSONObject parse it and getJSONArray take it back out; org.json accepts the unquoted
		// key.
		result = "{list:" + result + "}";
		GetJson(result);

	}

	public void GetJson(String result) {

		// Each call builds a new list, so the levels already stored in list stay intact.
		mlist = new ArrayList<Map<String, Object>>();
		mlist.clear();

		try {

			// On a JSONException list[flag] keeps its old value and the progress bar gives way to
			// the timeout toast.
			JSONArray nameList = new JSONObject(result).getJSONArray("list");

			for (int i = 0; i < nameList.length(); i++) {

				JSONObject oj = nameList.getJSONObject(i);
				String stname = oj.getString("text");
				// optString gives an empty string when children is absent, and the click handler
				// treats that as a leaf.
				String child = oj.optString("children");
				String id = oj.getString("id");
				String fuhao = ">";

				map = new HashMap<String, Object>();
				// indexOf greater than 0 means the text contains span somewhere after its first
				// character; only such names are cut to the fixed range.
				if(stname.indexOf("span")>0){
					stname = stname.substring(24, 29);
				}
				
				map.put("stname", stname);
				map.put("child", child);
				map.put("id", id);
				map.put("uid", uid);
				map.put("luid", luid);
				// fuhao is the arrow text shown in each row's second column.
				map.put("fuhao", fuhao);
				mlist.add(map);

			}

			if (flag == -1) {
				return; // Back at the top level has left the screen.
			}
			list[flag] = mlist;

			// Binding is left to the handler because the first call comes from the background
			// thread.
			handler.sendEmptyMessage(0x00);

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Steps one level up like the back button but never finishes the activity; at the top it
	 * leaves flag and fn at -1 and changes neither the title nor the list.
	 */
	public void Callback() {
		flag--;
		fn--;
		if (fn == 0) {
			title.setText("货品类别");
		} else if (fn > 0) {
			title.setText(stnamez[fn]);
		}

		if (flag != -1) {
			adapter = new MyAdapter(getActivity(), list[flag]);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}
	}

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
			case 0x00: 
				// flag is read when the message is handled, so the level that is current at that
				// moment is the one shown.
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
	 * Adapter over one level's row maps. Each row shows the name and an arrow, and each of the two
	 * has its own click listener.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater listContainer;
		List<Map<String, Object>> mlist;
		String stname, child, tvname, uid, sid;

		public MyAdapter(Context context, List<Map<String, Object>> mlist) {
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.mlist = mlist;
		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int arg0) {
			return mlist.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Holder of the row that getView bound most recently. The click listener compares view ids
		 * against it, which works because every row's two views carry the same two ids.
		 */
		ListViewItem li = null;

		@SuppressLint("InflateParams") public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are reused: a view is inflated only when the list offers none, and its holder
			// is stored in the view's tag.
			if (convertView == null) {
				li = new ListViewItem(); 
				convertView = listContainer.inflate(R.layout.listtreeitem, null);
				li.treename = (TextView) convertView.findViewById(R.id.treename);				
				li.t = (TextView) convertView.findViewById(R.id.t);	
				convertView.setTag(li);
			}else {
				li = (ListViewItem) convertView.getTag();
				}

			Map<String, Object> map = mlist.get(position);

			li.treename.setText((String) map.get("stname")); 
			// Listeners are set on every bind, because a reused view still holds the listener for
			// its previous position.
			li.treename.setOnClickListener(new TrOnclickListener(
					position)); 
		
			li.t.setText((String) mlist.get(position).get("fuhao")); 
			li.t.setOnClickListener(new TrOnclickListener(position));
		
			return convertView;
		}

		class TrOnclickListener implements View.OnClickListener {

			int position = 0;

			public TrOnclickListener(int position) {
				this.position = position;

			}

			/**
			 * An arrow tap on a node with children goes down one level. An arrow tap on a leaf, or
			 * a tap on the name, opens the price list for that node's id.
			 */
			public void onClick(View v) {
				notifyDataSetChanged();
				Map<String, Object> map = mlist.get(position);
				
				Intent in = new Intent();

				if (v.getId() ==  li.t.getId()) { //点开子菜单
					if (!"".equals(map.get("child"))) {
						flag++;
						fn++;
						// Saved before parsing so that back can restore this title later.
						stnamez[fn] = (String) map.get("stname");
						title.setText((String) map.get("stname"));
 
						String result = "{list:"
								+ map.get("child") + "}"  ;

						// Runs on the main thread; it stores the children in list at the new flag,
						// and the handler then binds them.
						GetJson(result); 
	
					} else {

						in.putExtra("sid", (String) map.get("id"));
						in.putExtra("uid", (String) map.get("uid"));
						in.putExtra("luid", (String) map.get("luid"));
						in.putExtra("stname", (String) map.get("stname"));
						in.putExtra("tvname", (String) map.get("tvname"));
						in.putExtra("keyword","");
						in.putExtra("bdate", "");
						in.putExtra("edate", ""); 
						in.setClass(context, PriceList_horizonta.class);
						context.startActivity(in);
						
					}
				}else{
					if (v.getId() == li.treename.getId()) { //进行查询
						
						in.putExtra("sid", (String) map.get("id"));
						in.putExtra("uid", (String) map.get("uid"));
						in.putExtra("luid", (String) map.get("luid"));
						in.putExtra("stname", (String) map.get("stname"));
						in.putExtra("tvname", (String) map.get("tvname"));
						in.putExtra("keyword","");
						in.putExtra("bdate", "");
						in.putExtra("edate", ""); 
						in.setClass(context, PriceList_horizonta.class);
						context.startActivity(in);
					}
				}
	
			}
		}

		/**
		 * View holder for one row, holding the name text and the arrow text.
		 */
		public class ListViewItem {	
			public TextView treename; 
			public TextView t;
		}

	}

}
