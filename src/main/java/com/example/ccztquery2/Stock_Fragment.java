/*
 * Browses a goods-category tree fetched from a web service and lets the user search stock by goods
 * name and store. A background thread loads the tree and the store names. Each parsed level is
 * kept in list under its depth, and handler, on the main thread, binds the current level to the
 * ListView and hides the loading bar. Tapping the arrow of a row with children descends one level
 * by parsing that row's embedded children text, while tapping a leaf arrow or any row name opens a
 * stock list for that category. The back button and Callback step up a level, and flag and fn are
 * always changed together, so they hold the same depth.
 */
package com.example.ccztquery2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Stock_Fragment extends Fragment {
    /**
     * These come from the hosting activity's intent and are forwarded to every screen this
     * fragment opens; uid also forms the tabName of both web service requests.
     */
    private String uid, luid, ifr;
    private EditText keyword, keywordstock;
    private TextView title, home, back, searchstock;
    StockAdapter adapter;
    private LinearLayout dialog;
    private ListView lv;
    /**
     * Read from the two fields only when the search button is tapped, so a category row tapped
     * before any search forwards empty strings.
     */
    private String goodsname = "", stockname = "";
    /**
     * One parsed level per depth, indexed by flag from 0 for the top level up to 19; a level stays
     * stored after the user backs out of it and is overwritten by the next descent to that depth.
     */
    List<Map<String, Object>>[] list = new ArrayList[20];
    Map<String, Object> map;
    ArrayList<Map<String, Object>> mlist, mlist1;
    /**
     * Store names for the choice dialog, filled by GetNameJson on the background thread in the
     * order the service returns them.
     */
    public String[] m;
    /**
     * Title for each depth, indexed by fn; slot 0 is not read because depth 0 shows the fixed
     * category title.
     */
    String[] stnamez = new String[20];
    int flag = 0;
    int fn = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stock_fragment, container, false);
        home = (TextView) v.findViewById(R.id.home);
        title = (TextView) v.findViewById(R.id.title);
        back = (TextView) v.findViewById(R.id.back);
        keyword = (EditText) v.findViewById(R.id.keyword);
        searchstock = (TextView) v.findViewById(R.id.searchstock);
        keywordstock = (EditText) v.findViewById(R.id.keywordstock);
        Intent in = getActivity().getIntent();
        uid = in.getStringExtra("uid");
        luid = in.getStringExtra("luid");
        ifr = in.getStringExtra("ifr");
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
            public void onClick(View arg0) {
                // Steps up one level. Example: after opening category A from the top, flag and fn
                // are 1; back makes both 0, resets the title and rebinds list[0]; a second back
                // makes both -1 and finishes the activity.
                flag = flag - 1;
                fn = fn - 1;

                if (fn == 0) {
                    title.setText("货品类别");
                } else if (fn == -1) {
                    getActivity().finish();
                } else {
                    title.setText(stnamez[fn]);
                }
                // flag equals fn here, so this finish coincides with the one above; the else
                // branch rebinds the stored level without a new request.
                if (flag == -1) {
                    getActivity().finish();
                } else {
                    adapter = new StockAdapter(getActivity(), list[flag]);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 后台加载货品类别树和仓库名称
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two requests run one after another on this thread, so the tree is parsed and
                // posted to handler before the store names are requested, and the list can appear
                // before m is filled.
                getWebServiceTree(uid, "GsCode" + uid);
                getStockname(uid, "stock" + uid);

            }
        }).start();

        keywordstock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only marks index 0; the field changes when an item is tapped, and
                // Cancel empties it, so the search then sends an empty store name.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(m, 0,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        keywordstock.setText(m[which]);
                                        dialog.dismiss();// 关闭对话框
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                keywordstock.setText("");
                            }
                        }).show();
            }

        });
        searchstock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both fields are read at tap time, and sid is sent as an empty string, unlike
                // category rows, which pass the row id.
                goodsname = keyword.getText().toString();
                stockname = keywordstock.getText().toString();
                Intent in = new Intent();
                in.putExtra("sid", "");
                in.putExtra("uid", uid);
                in.putExtra("luid", luid);
                in.putExtra("ifr", ifr);
                in.putExtra("stname", stockname);
                in.putExtra("goodsname", goodsname);
                in.setClass(getActivity(), StockInfoByStockName_horizonta.class);
                getActivity().startActivity(in);
            }

        });

        return v;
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
                case 0:
                    // Uses flag at handling time, which matches the level GetJson just stored
                    // because the message is sent right after storing it.
                    adapter = new StockAdapter(getActivity(), list[flag]);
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
     * Runs on the background thread started in onCreateView. Wrapping the reply as the value of a
     * list key gives GetJson an object to read; org.json accepts the unquoted key. A reply that is
     * not a JSON array fails in GetJson and becomes message 4.
     */
    public void getWebServiceTree(String creditor, String tabName) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("creditor", creditor);    //参数名和值
        parameterMap.put("tabName",  tabName);
        String result = new WebServerDataUtil().GetWebServerData(parameterMap, "GetGscodeTree");//接口方法名称
        //在开始反馈结果字符串前加上list，构成JSONArray形式
        result = "{list:" + result + "}";
        GetJson(result);
    }

    public void getStockname(String creditor, String tabName) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("creditor", creditor);    //参数名和值
        parameterMap.put("tabName",  tabName);
        String result = new WebServerDataUtil().GetWebServerData(parameterMap, "GetStoreNameInfo");//接口方法名称
        // Same wrapping as the tree request, read by GetNameJson instead.
        result = "{list:" + result + "}";
        GetNameJson(result);
    }

    /**
     * 拿到字符串，转化成JSON
     *
     * @param result string字符串
     */
    public void GetJson(String result) {
        // Called from the background thread for the top level and from a row click on the main
        // thread for children; either way the result is shown through handler message 0.
        mlist = new ArrayList<Map<String, Object>>();
        mlist.clear();
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray nameList = jsonObj.getJSONArray("list");
            System.out.println(nameList);
            for (int i = 0; i < nameList.length(); i++) {
                JSONObject oj = nameList.getJSONObject(i);
                String stname = oj.getString("text");
                // optString yields an empty string when children is absent, which the click
                // listener treats as a leaf; otherwise the nested array is kept as JSON text and
                // parsed only when the user opens it.
                String child = oj.optString("children");
                String id = oj.getString("id");
                String fuhao = ">";
                map = new HashMap<String, Object>();
                // indexOf greater than 0 excludes both a miss (-1) and a match at the start; on a
                // match only the five characters at indexes 24 to 28 are kept as the name.
                if (stname.indexOf("span") > 0) {
                    stname = stname.substring(24, 29);
                }
                map.put("stname", stname);
                map.put("child", child);
                map.put("id", id);
                // Copied into every row so the click listener can forward them without reading the
                // fragment's fields.
                map.put("uid", uid);
                map.put("luid", luid);
                map.put("fuhao", fuhao);
                mlist.add(map);
            }
            // Stores the parsed level under the current depth. Callers must set flag before
            // calling this method. Back at the top level (flag -1) has left the screen.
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

    public void GetNameJson(String result) {
        mlist1 = new ArrayList<Map<String, Object>>();
        mlist1.clear();
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray nameList = jsonObj.getJSONArray("list");
            for (int i = 0; i < nameList.length(); i++) {
                JSONObject oj = nameList.getJSONObject(i);
                String stname = oj.getString("StoreName");
                map = new HashMap<String, Object>();
                map.put("stname", stname);
                mlist1.add(map);
            }
            // m is replaced only after every entry parses; on a JSONException it keeps its
            // previous value.
            m = new String[mlist1.size()];
            for (int j = 0; j < mlist1.size(); j++) {
                m[j] = mlist1.get(j).get("stname").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Binds one level's rows, each showing its name and the arrow marker; both views get a click
     * listener tied to the row position.
     */
    public class StockAdapter extends BaseAdapter {
        Context context;
        LayoutInflater listContainer;
        List<Map<String, Object>> mlist;
        ListViewItem li;
        String stname, child, sid, tvname, uid;

        public StockAdapter(Context context, List<Map<String, Object>> mlist) {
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
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            li = null;
            // A view is inflated once and its holder stored as the tag; a reused view gets new
            // listeners for its new position, so it never opens the row it showed before.
            if (convertView == null) {
                li = new ListViewItem();
                convertView = listContainer.inflate(R.layout.listtreeitem, null);
                li.treename = (TextView) convertView.findViewById(R.id.treename);
                li.t = (TextView) convertView.findViewById(R.id.t);
                convertView.setTag(li);
            } else {
                li = (ListViewItem) convertView.getTag(); // 取出ViewHolder对象
            }
            Map<String, Object> map = mlist.get(position);
            li.treename.setText((String) map.get("stname"));
            li.treename.setOnClickListener(new TrOnclickListener(position));
            li.t.setText((String) mlist.get(position).get("fuhao"));
            li.t.setOnClickListener(new TrOnclickListener(position));
            return convertView;
        }

        public class ListViewItem {
            public TextView treename;
            public TextView t;
        }

        class TrOnclickListener implements View.OnClickListener {
            int position = 0;

            public TrOnclickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                Map<String, Object> map = mlist.get(position);
                Intent in = new Intent();
                // li holds whichever row was bound last, but all rows share the same view ids, so
                // this comparison only tells whether the arrow or the name was tapped.
                if (v.getId() == li.t.getId()) {
                    // Descends one level. Example: at the top, the arrow of row A sets flag and fn
                    // to 1 and stnamez[1] to A, and GetJson stores its children in list[1] and
                    // posts message 0 to show them.
                    if (!"".equals(map.get("child"))) {
                        flag = flag + 1;
                        fn = fn + 1;
                        stnamez[fn] = (String) map.get("stname");
                        title.setText((String) map.get("stname"));
                        String result = "{list:" + map.get("child") + "}";
                        GetJson(result);
                    } else {
                        // A leaf arrow opens the same stock list as tapping the row name.
                        in.putExtra("sid", (String) map.get("id"));
                        in.putExtra("uid", (String) map.get("uid"));
                        in.putExtra("luid", (String) map.get("luid"));
                        in.putExtra("stname", (String) map.get("stname"));
                        in.putExtra("tvname", (String) map.get("tvname"));
                        in.putExtra("ifr", ifr);
                        in.putExtra("stockname", stockname);
                        in.putExtra("goodsname", goodsname);
                        in.setClass(context, StockListByUserName_horizonta.class);
                        context.startActivity(in);
                    }
                } else if (v.getId() == li.treename.getId()) {
                    in.putExtra("sid", (String) map.get("id"));
                    in.putExtra("uid", (String) map.get("uid"));
                    in.putExtra("luid", (String) map.get("luid"));
                    in.putExtra("stname", (String) map.get("stname"));
                    in.putExtra("tvname", (String) map.get("tvname"));
                    in.putExtra("ifr", ifr);
                    in.putExtra("stockname", stockname);
                    in.putExtra("goodsname", goodsname);
                    in.setClass(context, StockListByUserName_horizonta.class);
                    context.startActivity(in);
                }

            }

        }

    }

    /**
     * Same step up as the back button, but it never finishes the activity: at depth -1 it only
     * decrements, leaving the list as it is, and GetJson then ignores late results.
     */
    public void Callback() {
        flag = flag - 1;
        fn = fn - 1;
        if (fn == 0) {
            title.setText("货品类别");
        } else if (fn > 0) {
            title.setText(stnamez[fn]);
        }
        if (flag != -1) {
            adapter = new StockAdapter(getActivity(), list[flag]);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
