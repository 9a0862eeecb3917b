/*
 * Binds a list of string-keyed maps to list rows, showing each map's "stname" and "fuhao" values
 * in two text views, and opens StockListByUserName_horizonta when either text is tapped. getView
 * inflates a row once and keeps its two views in a ListViewItem holder stored as the view's tag,
 * so recycled rows skip the view lookups. Each bind attaches a fresh TrOnclickListener carrying
 * the row's position. That listener reads the row's map to fill the extras of the Intent that
 * opens the new screen.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ccztquery2.R;
import com.example.ccztquery2.StockListByUserName_horizonta;

import java.util.List;
import java.util.Map;

public class StockAdapter extends BaseAdapter {
	Context context;
	List<Map<String,Object>> mlist;
	LayoutInflater listContainer;
	ListViewItem li;
	String sid,uid,stname,tvname,child;
	public StockAdapter(Context context, List<Map<String, Object>> mlist) {
		super();
		this.context = context;
		this.listContainer = LayoutInflater.from(context); 
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
	
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The list position doubles as the item id, so an id only names the same map while the
		// list's order stays unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		li = null;
		if (convertView == null) {
				
			li = new ListViewItem();
			convertView = listContainer.inflate(R.layout.listtreeitem, null);
			li.treename = (TextView)convertView.findViewById(R.id.treename);
			li.t=(TextView)convertView.findViewById(R.id.t);
			
			// When this view comes back as convertView, the else branch takes the same two
			// TextViews from the tag without calling findViewById again.
			convertView.setTag(li);
		}else {
			li=(ListViewItem)convertView.getTag();
		}
		
		Map<String,Object> map= mlist.get(position);
		li.treename.setText((String)map.get("stname"));
		
		// A new listener is set on every bind so a recycled row points at its current position,
		// not the one it showed before.
		li.treename.setOnClickListener(new TrOnclickListener(position));
		
		li.t.setText((String)mlist.get(position).get("fuhao"));
		
		li.t.setOnClickListener(new TrOnclickListener(position));
	
		
		return convertView;
	}
		public class ListViewItem {  
			public TextView treename,t; 		
			
	} 
	class TrOnclickListener implements View.OnClickListener
	{
		int position=0;			
		public TrOnclickListener(int position) {
			super();
			
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			notifyDataSetChanged();
			Map<String,Object> map = mlist.get(position);	
			Intent in=new Intent();  //putExtra把要传出去的参数打包,startActivity启动新页面 
			in.setClass(context, StockListByUserName_horizonta.class);
			// The two views are told apart by resource id, which is the same in every row, so li,
			// the holder from whichever row was bound last, serves for the comparison.
			if(v.getId()==li.t.getId()){
				
				// A null "child" also takes this branch, since "".equals(null) is false; only an
				// empty string leaves the "child" extra out.
				if (!"".equals(map.get("child"))) {
					in.putExtra("sid",(String)map.get("id"));
					in.putExtra("uid",(String)map.get("uid"));
					in.putExtra("luid",(String)map.get("luid"));
					in.putExtra("stname", (String)map.get("stname"));
					in.putExtra("tvname", (String)map.get("tvname"));
					in.putExtra("child", (String)map.get("child"));
					context.startActivity(in);
				}else {
					in.putExtra("sid",(String)map.get("id"));
					in.putExtra("uid",(String)map.get("uid"));
					in.putExtra("luid",(String)map.get("luid"));
					in.putExtra("stname", (String)map.get("stname"));
					in.putExtra("tvname", (String)map.get("tvname"));
					context.startActivity(in);
				}
				
			}else if(v.getId()==li.treename.getId()){
				// Tapping the name never passes "child", whatever the map holds.
				in.putExtra("sid",(String)map.get("id"));
				in.putExtra("uid",(String)map.get("uid"));
				in.putExtra("luid",(String)map.get("luid"));
				in.putExtra("stname", (String)map.get("stname"));
				in.putExtra("tvname", (String)map.get("tvname"));
				context.startActivity(in);
				
			}
			
		}
		
	}
}
