/*
 * Shows an area tree one level at a time and opens ClientSaleList_horizonta with the chosen area
 * or keyword and the picked date range. A background thread fetches the top level with
 * getWebService, GetJson turns the JSON into row maps stored in list[flag], and message 0 to the
 * handler shows them. Tapping a row's ">" parses that row's children into the next level, and Back
 * or Callback steps one level up. The list levels are tracked by flag and the titles by fn, and
 * these two counters always move up and down together.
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

public class ClientSale_Fragment extends Fragment {

    private TextView home, title, back;
    private TextView search;// 搜索
    private EditText keyword;
    private String uid;
    private EditText bdate, edate;
    private String bdat = "";
    private String edat = "";
    private String ifr;
    private String luid;

    /**
     * Holds one row list per tree level, indexed by flag, so levels 0 to 19 can be kept and
     * re-shown on Back.
     */
    List<Map<String, Object>>[] list = new ArrayList[20];
    /**
     * Holds the title for each level, indexed by fn; slot 0 is never written because the top level
     * uses the fixed title.
     */
    String[] stnamez = new String[20];


    private LinearLayout dialog;
    Map<String, Object> map;
    /**
     * Starts at 0 and is incremented with fn on each drill-down and decremented with it on Back or
     * Callback; -1 means the top level was left.
     */
    int flag = 0;// 树的目录遍历
    int fn = 0;// 树的目录遍历
    ArrayList<Map<String, Object>> mlist;

    private ListView lv;
    MyAdapter adapter;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the screen was left has no activity to draw in.
            if (getActivity() == null) {
                return;
            }
            // 0 shows the rows of the current level and hides the progress bar; 4 follows a JSON
            // parse failure.
            switch (msg.what) {
                case 0:
                    adapter = new MyAdapter(getActivity(), list[flag]);
                    lv.setAdapter(adapter);
                    dialog.setVisibility(View.GONE);
                    break;
                case 1:
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 4:
                    dialog.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.clientsale_fragment,container, false);
        home = (TextView) v.findViewById(R.id.home);
        title = (TextView) v.findViewById(R.id.title);
        back = (TextView) v.findViewById(R.id.back);
        search = (TextView) v.findViewById(R.id.search);
        keyword = (EditText) v.findViewById(R.id.keyword);

        bdate = (EditText) v.findViewById(R.id.begindate);
        // Not focusable and with no input type, the date fields take their text only from the
        // picker dialog opened on click.
        bdate.setFocusable(false);
        bdate.setOnClickListener(new View.OnClickListener() {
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
        edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerDialog dateTime = new DateTimePickerDialog(
                        getActivity());
                dateTime.dateTimePicKDialog(edate, 1);
            }
        });


        // These extras come from the host activity's intent; getStringExtra gives null for any
        // that is missing.
        Intent in = getActivity().getIntent();
        uid = in.getStringExtra("uid");
        luid = in.getStringExtra("luid");
        ifr = in.getStringExtra("ifr");

        title.setText("地区信息");
        dialog = (LinearLayout) v.findViewById(R.id.bar);
        lv = (ListView) v.findViewById(R.id.lv);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent();
                in.setClass(getActivity(),MainActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }
        });
        // Leaves the screen when stepping up from the top level; otherwise re-shows the stored
        // rows of the level above, with its saved title.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                flag--;
                fn--;
                if (fn == 0) {
                    title.setText("地区信息");
                } else if (fn == -1){
                    getActivity().finish();
                }else{
                    title.setText(stnamez[fn]);
                }

                if (flag == -1){
                    getActivity().finish();
                }else{
                    adapter = new MyAdapter(getActivity(), list[flag]);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Network work stays off the UI thread; the rows reach the screen only through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The table name is "Area" followed by the user id, e.g. uid "7" gives "Area7".
                getWebService("Area"+uid);
            }
        }).start();

        // A keyword search sends an empty sid and uses the keyword text as both stname and
        // keyword.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent();
                in.putExtra("sid", "");
                in.putExtra("uid", uid);
                in.putExtra("luid", luid);
                in.putExtra("stname", keyword.getText().toString());
                in.putExtra("keyword", keyword.getText().toString());
                in.putExtra("bdate", bdate.getText().toString());
                // Appending the last second of the day makes the range include the whole end date,
                // e.g. picked text D becomes "D 23:59:59".
                in.putExtra("edate", edate.getText().toString()+" 23:59:59");
                in.putExtra("ifr", ifr);
                in.setClass(getActivity(), ClientSaleList_horizonta.class);
                getActivity().startActivity(in);
            }
        });


        return v;
    }

    /**
     * Runs synchronously on the calling thread, so it must not be called from the UI thread.
     */
    public void getWebService(String tabName) {

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("tabName", tabName);

        String result = new WebServerDataUtil().GetWebServerData(parameterMap, "GetAreaTree");

        // The reply is a bare array; wrapping it under the key list lets GetJson parse it the same
        // way as a row's children, and org.json accepts the unquoted key.
        result = "{list:" + result + "}";

        GetJson(result);
    }

    public void GetJson(String result) {
        // A new list on every call leaves the lists already stored for upper levels untouched, so
        // their adapters stay valid for Back.
        mlist = new ArrayList<Map<String, Object>>();
        mlist.clear();
        try {
            JSONObject jo = new JSONObject(result);
            JSONArray nameList = jo.getJSONArray("list");
            for (int i = 0; i < nameList.length(); i++) {
                JSONObject oj = nameList.getJSONObject(i);
                String stname = oj.getString("text");
                // optString yields an empty string when there are no children, and onClick treats
                // that empty string as a leaf.
                String child = oj.optString("children");
                String id = oj.getString("id");
                String fuhao = ">";
                map = new HashMap<String, Object>();
                // Only a "span" found after the first character triggers this, and it keeps the
                // five characters at indexes 24 to 28.
                if( stname.indexOf("span") > 0){
                    stname = stname.substring(24,29);
                }
                map.put("stname", stname);
                map.put("child", child);
                map.put("id", id);
                map.put("uid", uid);
                map.put("luid", luid);
                // The second column shows this marker, which is the tap target for opening a row's
                // children.
                map.put("fuhao", fuhao);
                mlist.add(map);
            }
            // Rows are stored before the message is sent, so the handler reads the level that was
            // just filled. On a JSONException neither happens: the progress bar gives way to the
            // timeout toast and the previous rows stay shown. Back at the top level (flag -1) has
            // left the screen.
            if (flag == -1) {
                return;
            }
            list[flag] = mlist;
            handler.sendEmptyMessage(0);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Steps one level up like the Back button but never finishes the activity; at flag -1 the list
     * and at fn below 0 the title are left as they are.
     */
    public void Callback() {
        flag--;
        fn--;
        if (fn == 0){
            title.setText("地区信息");
        }else if (fn > 0){
            title.setText(stnamez[fn]);
        }
        if (flag != -1){
            adapter = new MyAdapter(getActivity(), list[flag]);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds one level's row maps to two clickable text views per row.
     */
    public class MyAdapter extends BaseAdapter {
        Context context;
        ListViewItem li;
        LayoutInflater listContainer; // 视图容器
        /**
         * Shadows the fragment's mlist; this is the list of the level the adapter was built for.
         */
        List<Map<String, Object>> mlist;// 存放的集合
        String stname, child, tvname, sid, uid;

        public MyAdapter(Context context,
                         List<Map<String, Object>> mlist) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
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
            return position;
        }

        @SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This field keeps the holder of the row bound most recently; click handling only
            // reads view ids from it.
            li = null;
            if (convertView == null) {
                li = new ListViewItem();
                convertView = listContainer.inflate(R.layout.listtreeitem, null);
                li.treename = (TextView) convertView.findViewById(R.id.treename);
                li.t = (TextView) convertView.findViewById(R.id.t);
                convertView.setTag(li);
            } else {
                li = (ListViewItem) convertView.getTag();
            }

            Map<String, Object> map = mlist.get(position);
            li.treename.setText((String) map.get("stname"));

            // A new listener on every bind carries the row's current position, so recycled views
            // open the right map.
            li.treename.setOnClickListener(new TrOnclickListener(position));

            li.t.setText((String) mlist.get(position).get("fuhao"));
            li.t.setOnClickListener(new TrOnclickListener(position));
            return convertView;
        }

        public class ListViewItem {
            public TextView treename, t;
        }

        // item中的控件响应内容
        class TrOnclickListener implements View.OnClickListener {
            int position = 0;

            public TrOnclickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                MyAdapter.this.notifyDataSetChanged();
                Map<String, Object> map = mlist.get(position);
                Intent in = new Intent();
                bdat = bdate.getText().toString();
                // The dates are read at click time, so a range changed after the list loaded is
                // still used.
                edat = edate.getText().toString() + " 23:59:59";
                // Every row inflates the same layout, so comparing ids with any row's holder tells
                // whether ">" or the name was tapped.
                if (v.getId() == li.t.getId()) {
                    if (!"".equals(map.get("child"))) {
                        // Raising both counters before GetJson makes the children land in the next
                        // slot: from the top (0, 0), tapping ">" on row A gives flag 1, fn 1,
                        // stnamez[1] = "A" and list[1] = A's children.
                        flag++;
                        fn++;
                        stnamez[fn] = (String) map.get("stname");
                        title.setText((String) map.get("stname"));
                        String result = "{list:" + map.get("child")
                                + "}";
                        // Runs on the UI thread, but the new rows still appear only when the
                        // handler processes message 0.
                        GetJson(result);
                    } else {
                        // A row without children opens the sales list for its own id instead of
                        // drilling down.
                        in.putExtra("sid", (String) map.get("id"));
                        in.putExtra("uid", (String) map.get("uid"));
                        in.putExtra("luid", (String) map.get("luid"));
                        in.putExtra("stname", (String) map.get("stname"));
                        in.putExtra("keyword","");
                        in.putExtra("bdate", bdat);
                        in.putExtra("edate", edat);
                        in.putExtra("ifr", ifr);
                        in.setClass(context, ClientSaleList_horizonta.class);
                        context.startActivity(in);
                    }

                } else if (v.getId() == li.treename.getId()) {
                    // Tapping the name opens the sales list for this area whether or not it has
                    // children.
                    in.putExtra("sid", (String) map.get("id"));
                    in.putExtra("uid", (String) map.get("uid"));
                    in.putExtra("luid", (String) map.get("luid"));
                    in.putExtra("stname", (String) map.get("stname"));
                    in.putExtra("keyword","");
                    in.putExtra("bdate", bdat);
                    in.putExtra("edate", edat);
                    in.putExtra("ifr", ifr);
                    in.setClass(context, ClientSaleList_horizonta.class);
                    context.startActivity(in);
                }
            }

        }
    }
}
