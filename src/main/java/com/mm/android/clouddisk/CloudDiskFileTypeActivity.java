/*
 * Lists the type folders under a date path and opens a download screen for the chosen one. initUI
 * attaches the list first, then initData reads the "datePath" extra and calls getTypeList.
 * getTypeList runs CloudClient.getFileList on a worker thread behind a progress dialog. The worker
 * stores the JSON text in nListResp and posts a result code to mHandler. On the main thread the
 * handler parses each "list" item into a CloudTypeInfo, appends it to listData and refreshes the
 * adapter.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskFileTypeActivity extends BaseActivity {

    private ListView typeList;
    private ListAdapter adapter;
    /**
     * The adapter reads this list. It is created in initData, after the adapter is attached, so
     * until then getCount sees null and returns 0.
     */
    private List<CloudTypeInfo> listData;
    private Thread mThread;
    /**
     * The worker sets this field before it posts the message, so the handler reads the matching
     * response.
     */
    private String nListResp;
    private View backLeft;
    private DialogHelper mDialogHelper;
    private static final int GET_TYPELIST_SUCCESS = 1000;
    /**
     * Posted when the response is empty, but handleMessage ignores it, so the list simply stays as
     * it was.
     */
    private static final int GET_TYPELIST_FAILED = 1001;
    private String datePath;

    private Handler mHandler = new Handler(
    ) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_TYPELIST_SUCCESS) {

                try {
                    if (nListResp != null && nListResp != "") {
                        JSONObject nListRespJson = new JSONObject(nListResp);
                        // A missing "list" or "Path" key throws JSONException. Items parsed before
                        // the error remain in listData, but the adapter is not notified.
                        JSONArray jsonArray = nListRespJson.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            CloudTypeInfo typeInfo = new CloudTypeInfo();
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            // The shown name is the last "/" segment: "x/y/z" gives "z". split
                            // discards trailing empty parts, so "x/y/" gives "y".
                            String[] path = jsonItem.getString("Path").split("/");
                            typeInfo.typeName = path[path.length - 1];
                            // The full path is kept so the download screen can address the folder.
                            typeInfo.path = jsonItem.getString("Path");
                            listData.add(typeInfo);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_file_type);
        // UI before data: the adapter exists before listData, which getCount tolerates.
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        datePath = intent.getStringExtra("datePath");
        mDialogHelper = DialogHelper.instance();
        listData = new ArrayList<CloudTypeInfo>();
        getTypeList(datePath);

    }

    private void initUI() {
        typeList = (ListView) findViewById(R.id.cloud_file_type_list);
        adapter = new ListAdapter(getApplicationContext());
        typeList.setAdapter(adapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position indexes listData, the same list getView draws from.
                CloudTypeInfo typeInfo = listData.get(position);
                if (typeInfo != null) {
                    Intent intent = new Intent();
                    // CloudFileDownLoadActivity receives the full path as the "typePath" extra.
                    intent.putExtra("typePath", typeInfo.path);
                    intent.setClass(getApplicationContext(), CloudFileDownLoadActivity.class);
                    startActivity(intent);
                }
            }
        });

        backLeft = findViewById(R.id.file_type_left);
        backLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getTypeList(final String datePath) {
        // This waits for a previous fetch thread to end instead of stopping it. It returns at once
        // when none has been started.
        cancelThread();
        mDialogHelper.showProgressDialog(this, false);
        mThread = new Thread() {
            @Override
            public void run() {
                nListResp = CloudClient.getFileList(mHandler, datePath);
                // Null or empty text is treated as a failed fetch.
                if (!TextUtils.isEmpty(nListResp)) {
                    mHandler.sendEmptyMessage(GET_TYPELIST_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(GET_TYPELIST_FAILED);
                }
                // The progress dialog closes on both outcomes, called from the worker after its
                // message is sent.
                mDialogHelper.dismissProgressDialog();
            }
        };
        mThread.start();
    }

    private void cancelThread() {
        if (mThread != null) {
            try {
                // This blocks until the thread finishes. If interrupted, mThread is not cleared.
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private class ListAdapter extends BaseAdapter {


        class ViewHolder {
            TextView name;
        }

        private Context mContext;

        public ListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return ((listData == null) ? 0 : listData.size());
        }

        @Override
        public Object getItem(int position) {
            // This returns the position itself; the click handler reads listData instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflation happens only when no recycled view is offered, and the ViewHolder tag
                // lets reused views skip findViewById.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_file_type_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.cloud_file_type_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(listData.get(position).typeName);
            return convertView;
        }

    }

    /**
     * This activity sets path and typeName; imgUrl is never assigned here.
     */
    class CloudTypeInfo {
        public String imgUrl;
        public String path;
        public String typeName;
    }

}
