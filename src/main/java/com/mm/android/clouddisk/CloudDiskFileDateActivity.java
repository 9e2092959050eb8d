/*
 * Lists the date folders under a cloud-disk channel path and opens the next level when one is
 * tapped. onCreate attaches the list and its adapter first. It then reads the "channelPath" extra
 * and calls getDateList, which fetches the listing with CloudClient.getFileList on a worker thread
 * while a progress dialog shows. The worker keeps the raw JSON in nListResp and posts a result
 * code to mHandler. On the main thread the handler turns each "list" entry into a CloudDateInfo,
 * appends it to listData and refreshes the adapter.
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

public class CloudDiskFileDateActivity extends BaseActivity {

    private ListView dateList;
    private ListAdapter adapter;
    /**
     * Rows shown by the adapter. It stays null until initData runs, which is after the adapter is
     * attached, so getCount has to cope with null.
     */
    private List<CloudDateInfo> listData;
    private Thread mThread;
    /**
     * The worker sets this before it posts its message, so when the handler runs it reads the
     * response from that same request.
     */
    private String nListResp;
    private View backLeft;
    private DialogHelper mDialogHelper;
    private static final int GET_DATELIST_SUCCESS = 1000;
    /**
     * The worker posts this code, but handleMessage acts only on GET_DATELIST_SUCCESS, so a failed
     * fetch leaves the list unchanged.
     */
    private static final int GET_DATELIST_FAILED = 1001;
    private String channelPath;

    private Handler mHandler = new Handler(
    ) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_DATELIST_SUCCESS) {

                try {
                    if (nListResp != null && nListResp != "") {
                        JSONObject nListRespJson = new JSONObject(nListResp);
                        // A missing "list" key, or an item without "Path", throws JSONException
                        // and stops parsing. Items added before that stay in listData, but
                        // notifyDataSetChanged is skipped.
                        JSONArray jsonArray = nListRespJson.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CloudDateInfo dateInfo = new CloudDateInfo();
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            // The last "/" segment becomes the shown name: "a/b/c" gives "c". A
                            // trailing slash is dropped by split, so "a/b/" gives "b".
                            String[] path = jsonItem.getString("Path").split("/");
                            dateInfo.dateName = path[path.length - 1];
                            // The full path is kept for the click handler, because the shown name
                            // alone cannot address the folder.
                            dateInfo.path = jsonItem.getString("Path");
                            listData.add(dateInfo);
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
        setContentView(R.layout.cloud_file_date);
        // The UI is built before the data, so the adapter is attached while listData is still null
        // and reports 0 rows.
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        channelPath = intent.getStringExtra("channelPath");
        mDialogHelper = DialogHelper.instance();
        listData = new ArrayList<CloudDateInfo>();
        getDateList(channelPath);

    }

    private void initUI() {
        dateList = (ListView) findViewById(R.id.cloud_file_date_list);
        adapter = new ListAdapter(getApplicationContext());
        dateList.setAdapter(adapter);
        dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position indexes listData directly, the same list getView draws from, so the
                // tapped row and the data agree.
                CloudDateInfo dateInfo = listData.get(position);
                if (dateInfo != null) {
                    Intent intent = new Intent();
                    // The next screen lists the children of this full path under the "datePath"
                    // extra.
                    intent.putExtra("datePath", dateInfo.path);
                    intent.setClass(getApplicationContext(), CloudDiskFileTypeActivity.class);
                    startActivity(intent);
                }
            }
        });

        backLeft = findViewById(R.id.file_date_left);
        backLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getDateList(final String channelPath) {
        // This waits for any earlier fetch to finish rather than stopping it. On the first call
        // mThread is null, so it returns at once.
        cancelThread();
        mDialogHelper.showProgressDialog(this, false);
        mThread = new Thread() {
            @Override
            public void run() {
                nListResp = CloudClient.getFileList(mHandler, channelPath);
                // A null or empty response counts as failure.
                if (!TextUtils.isEmpty(nListResp)) {
                    mHandler.sendEmptyMessage(GET_DATELIST_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(GET_DATELIST_FAILED);
                }
                // The dialog is dismissed on both outcomes, from the worker thread, after the
                // message is posted.
                mDialogHelper.dismissProgressDialog();
            }
        };
        mThread.start();
    }

    private void cancelThread() {
        if (mThread != null) {
            try {
                // join blocks the caller until the thread ends. If it is interrupted, mThread
                // keeps its old value.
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
            // This returns the position, not the CloudDateInfo; the click handler reads listData
            // itself.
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
                // Views are inflated only when no recycled view is offered; the holder is stored
                // as a tag so later calls skip findViewById.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_file_date_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.cloud_file_date_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(listData.get(position).dateName);
            return convertView;
        }

    }

    /**
     * Only path and dateName are filled here; imgUrl is never assigned in this activity.
     */
    class CloudDateInfo {
        public String imgUrl;
        public String path;
        public String dateName;
    }

}
