/*
 * Lists the files of one cloud folder, lets the user tick them, and downloads or deletes the
 * ticked ones. Network calls run on one worker thread at a time, kept in mThread, and cancelThread
 * joins that thread before a new one starts. Results reach the UI thread as mHandler messages: 300
 * fills the list from JSON, 500 refreshes it, 1001 shows the download percent and 1000 closes the
 * download dialog. The file list, the selection flags in each FileInfo and the download counters
 * are shared by the worker and the UI thread.
 */
package com.mm.android.clouddisk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileDownLoadActivity extends BaseActivity {

    private PullToRefreshListView fileListView;
    private FileListAdapter adapter;

    private List<FileInfo> fileListData = new ArrayList<FileInfo>();

    /**
     * Raw JSON reply of the file-list request, written by the worker and parsed on the UI thread
     * when message 300 arrives.
     */
    private String nListResp;
    private View backLeft;
    private View selectAll;

    private View downloadFile;

    private DialogHelper mDialogHelper;

    private View cancleDownload;

    private View customProgressDialogView;

    private ProgressBar progressBar;
    
    private AlertDialog mProgressDialog;
    
    private TextView progressValue;

    /**
     * The single background job; cancelThread waits for it before another job replaces it.
     */
    private Thread mThread;

    /**
     * Path of the file being downloaded now; stopDownloadThread passes it to stopDownload.
     */
    private String netURL;

    private String typePath;

    /**
     * Byte total of all selected files, summed when a download starts; it is the denominator of
     * the percent.
     */
    private long totalLen = 0;
    /**
     * Bytes of the files that finished with result 0; the progress callback adds the running
     * file's own count to it.
     */
    private long downloadLen = 0;
    private int currentProgress = 0;

    /**
     * Runs on the thread that created the activity, so views and the adapter are touched only
     * here; codes 301 and 501 fall to default and do nothing.
     */
    private Handler mHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {

	    switch (msg.what) {

	    case 1000:
		mProgressDialog.dismiss();
		break;

	    case 500:
		adapter.notifyDataSetChanged();
		break;

	    case 1001:
		progressValue.setText(currentProgress + "%");
		break;

	    case 300:
		try {
		    if (nListResp != null && nListResp != "") {
			// Expects {"list":[{"Path":...,"Length":...}]}; the entries are appended to whatever
			// the list already holds.
			JSONObject nData = new JSONObject(nListResp);
			JSONArray nList = nData.getJSONArray("list");
			for (int i = 0; i < nList.length(); i++) {
			    FileInfo fileInfo = new FileInfo();
			    JSONObject nItem = nList.getJSONObject(i);
			    String path = nItem.getString("Path");
			    // The name is the last path segment: "dir/sub/a.mp4" gives "a.mp4"; split drops
			    // trailing empty strings, so "dir/sub/" gives "sub".
			    String[] str = path.split("/");
			    fileInfo.fileName = str[str.length - 1];
			    fileInfo.path = nItem.getString("Path");
			    fileInfo.length = nItem.getLong("Length");
			    fileListData.add(fileInfo);
			}
			adapter.notifyDataSetChanged();
			fileListView.onRefreshComplete();
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		break;

	    default:
		break;
	    }
	    super.handleMessage(msg);
	}

    };

    /**
     * Cleared by stopDownloadThread; the download loop checks it before each file and returns when
     * it is false.
     */
    private Boolean isDownloading = true;

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.cloud_disk_file_download);

	// initData starts the list request before initUI builds the adapter; this works because
	// message 300 is handled on this same thread only after onCreate returns.
	initData();
	initUI();

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    private void initData() {
    	typePath = getIntent().getStringExtra("typePath");
    	mDialogHelper = DialogHelper.instance();
    	fileListData = new ArrayList<FileInfo>();
    	getFileList(typePath);
    }
    
    private void getFileList(final String path) {
		// Blocks until any earlier job ends, so only one request runs at a time.
		cancelThread();
		mDialogHelper.showProgressDialog(this, false);
		
		mThread = new Thread() {
	
		    @Override
		    public void run() {
			// Blocks this worker until the reply comes back; an empty reply sends 301, which the
			// handler ignores, so the list stays as it was.
			nListResp = CloudClient.getFileList(mHandler, typePath);	
			if (!TextUtils.isEmpty(nListResp)) {
				mHandler.sendEmptyMessage(300);
			} else {
				mHandler.sendEmptyMessage(301);
			}
			mDialogHelper.dismissProgressDialog();
		    }
	
		};
	
		mThread.start();
	    }

    private void deleteClouddFiles() {
	cancelThread();
	mDialogHelper.showProgressDialog(this, false);
	final List<FileInfo> files = new ArrayList<FileInfo>(fileListData);

	mThread = new Thread() {

	    @Override
	    public void run() {
	    	
	    	// This loop walks a copy of fileListData taken on the UI thread, so the adapter's list
	    	// is changed only on the UI thread.
	    	for(int i = 0;i < files.size();i++){
	    		final FileInfo info = files.get(i);
	    		if(info.isSelected){
	    			boolean isSuccess = CloudClient.deleteFile(mHandler, info.path);
	    			Log.e("\ufffd\u01f7\ufffd\u027e\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd", ""+isSuccess);
	    			//删除后更新列表
	    			if(isSuccess){
	    				// The removal runs on the handler's thread, which also drives the adapter;
	    				// message 500, queued after it, refreshes the list.
	    				mHandler.post(new Runnable() {
	    					@Override
	    					public void run() {
	    						fileListData.remove(info);
	    					}
	    				});
	    				mHandler.sendEmptyMessage(500);
	    			}
	    			else{
	    				// On failure the file stays in the list and keeps its tick.
	    				mHandler.sendEmptyMessage(501);
	    			}
	    		}
	    		
	    		// Posted once per item, selected or not, so a list of n files queues n refreshes.
	    		mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						adapter.notifyDataSetChanged();
					}
				});
	    	}
	    	// The progress dialog is closed after the whole loop, also when nothing was selected.
	    	mDialogHelper.dismissProgressDialog();
	    	
	    }

	};

	mThread.start();
    }

    private void initUI() {
	fileListView = (PullToRefreshListView) findViewById(R.id.cloud_device_file_download_list);
	adapter = new FileListAdapter(getApplicationContext());
	fileListView.setAdapter(adapter);
	
	backLeft = findViewById(R.id.device_file_download_left);
	backLeft.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	
	selectAll = findViewById(R.id.device_file_download_title_right);
	selectAll.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
	    	// The tag must be set before the first click and hold text that parses as an integer;
	    	// 0 means this click selects all, and the click then stores 1 (or 0), so the state
	    	// flips each time.
	    	if(Integer.parseInt(selectAll.getTag().toString()) == 0){
	    		selectAll.setBackgroundResource(R.drawable.common_nav_selectall_h);
	    		for(int i = 0;i < fileListData.size(); i ++){
	    			fileListData.get(i).isSelected = true;
	    		}
	    		adapter.notifyDataSetChanged();
	    		selectAll.setTag(1);
	    	}
	    	else{
	    		selectAll.setBackgroundResource(R.drawable.common_nav_selectall_n);
	    		for(int i = 0;i < fileListData.size(); i ++){
	    			fileListData.get(i).isSelected = false;
	    		}
	    		adapter.notifyDataSetChanged();
	    		selectAll.setTag(0);
	    	}
	    	
	    }
	});

	downloadFile = findViewById(R.id.file_download);
	downloadFile.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {

	    	// Nothing happens unless external storage is mounted and has more than 10 MiB free; no
	    	// message is shown otherwise.
	    	if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				if (checkSDCard()) {
					// Waits on the UI thread for any running list, delete or download job to end.
					cancelThread();
					
					// Each file is saved in the snapshot folder of external storage, named by the
					// last segment of its cloud path.
					String localPath = Environment.getExternalStorageDirectory()
							.getPath() + "/snapshot/";
					File file = new File(localPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					totalLen = 0;
					downloadLen = 0;
					
					isDownloading = true;
					// Example: two selected files of 100 and 300 bytes give a totalLen of 400.
					for(int i = 0;i < fileListData.size();i++){
			    		if(fileListData.get(i).isSelected){
			    			totalLen += fileListData.get(i).length;
			    		}
			    	}
					
					showDownloadDialog();
					
					mThread = new Thread() {
						@Override
						public void run() {
							try {
								
								// Walks the live list, so selection changes made during the
								// download affect the files not yet reached.
								for(FileInfo file : fileListData){
									if(!isDownloading){
										return;
									}
									if(file.isSelected){
										netURL = file.path;
										String filename = netURL.substring(netURL.lastIndexOf('/') + 1);
										int bRet = CloudClient.startDownload(mHandler, localPath + filename, netURL, 0.0, 0.0, new DownInfo(0L) {

											@Override
											void NotifyDownInfo(int nlen) {
												// nlen is taken as the bytes done in the current
												// file: with totalLen 400, 100 bytes already
												// finished and nlen 150, progress is 250*100/400 =
												// 62%.
												long progressLen = downloadLen + nlen;
												System.out.println("xzh...nlen="+nlen);
												currentProgress = (int)(progressLen*100.0/totalLen);
												Message msg = new Message();
												msg.what = 1001; //文件下载进度
												mHandler.sendMessage(msg);
											}
											
										});
										System.out.println("xzh...bRet="+bRet);
										// Only a result of 0 adds the file's full listed length,
										// so a failed file leaves later percentages short of 100.
										if(bRet == 0){
											downloadLen += file.length;
										}
										
										File localFile = new File(localPath + filename);
							    		// A local file smaller than the listed length is removed,
							    		// so a partial download is not left behind.
							    		if(localFile.exists() && localFile.length() < file.length){
							    			//文件下载不完整删除文件
							    			localFile.delete();
							    		}
										Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\u01f7\ufffd\u0279\ufffd:",""+bRet);
									}
								}
								// Reached only when the loop finishes; a cancel or an exception
								// returns earlier, and the cancel button closes the dialog itself.
								mProgressDialog.dismiss();
							} catch (Exception e) {return;}
						}
					};
					mThread.start();
				}
			}
	    	
	    }
	});

    }

    /**
     * Clears the loop flag and stops the transfer of the current file.
     */
    private void stopDownloadThread() {
	isDownloading = false;
	CloudClient.stopDownload(mHandler, netURL);
    }

    /**
     * Joins rather than interrupts, so the caller blocks until the thread's run method returns; it
     * also resets currentProgress so the next download starts at 0%. If the join is interrupted,
     * mThread stays set.
     */
    private void cancelThread() {

	if (mThread != null) {
	    try {
		mThread.join();
		mThread = null;
		currentProgress = 0;
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Free space is available blocks times block size, and it must exceed 10 MiB (10485760 bytes);
     * with 4096-byte blocks that means more than 2560 free blocks.
     */
    public static boolean checkSDCard() {
	final File path = Environment.getExternalStorageDirectory();
	StatFs stat = new StatFs(path.getPath());
	long blockSize = stat.getBlockSize();
	long availableBlocks = stat.getAvailableBlocks();
	long availableSize = availableBlocks * blockSize;

	if (availableSize > 10 * 1024 * 1024) {
	    return true;
	} else {
	    return false;
	}
    }
    
    /**
     * Builds a new non-cancelable dialog for each download and swaps in the custom layout after
     * show. The cancel button stops the loop and the transfer, then joins the worker, then closes
     * the dialog; stopping first lets the join return without the worker going through every
     * remaining file.
     */
    private void showDownloadDialog() {
    	mProgressDialog = new AlertDialog.Builder(this).setCancelable(false)
				.create();
		mProgressDialog.show();		
		customProgressDialogView = View.inflate(this, R.layout.cloud_disk_progress, null);
		progressValue = (TextView) customProgressDialogView.findViewById(R.id.progress_value);
		progressValue.setText("0%");
		cancleDownload = customProgressDialogView.findViewById(R.id.cancle_download);
		cancleDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopDownloadThread();
				cancelThread();
				mProgressDialog.dismiss();
				
			}
		});
		progressBar = (ProgressBar) customProgressDialogView.findViewById(R.id.download_progressbar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		mProgressDialog.setContentView(customProgressDialogView);
    	
    }
    
    /**
     * Shows fileListData directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    public class FileListAdapter extends BaseAdapter {
    	
    	Context context;
		LayoutInflater mInflater;
    	
		public FileListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return fileListData == null ? 0 : fileListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the FileInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			final ViewHolder holder;
		    // Rows are recycled: a new row is inflated only when none is passed in, and its views
		    // are cached in a ViewHolder tag.
		    if (convertView == null) {
		    	holder = new ViewHolder();
		    	view = mInflater.inflate(R.layout.cloud_filelist_item, null);
		    	holder.fileName = (TextView) view.findViewById(R.id.cloud_file_name);
		    	holder.fileImage = (ImageView) view.findViewById(R.id.cloud_file_img);
		    	holder.isFileSelect = (ImageView) view.findViewById(R.id.cloud_file_checked);
				view.setTag(holder);
		    } else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
		    }
		    
		    holder.fileName.setText(fileListData.get(position).fileName);
			
			if(fileListData.get(position).isSelected){
				holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_h);
			}
			else{
				holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_n);
			}
			
			// Listeners are set again on each bind so that they refer to the row's current
			// position.
			holder.isFileSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the row's flag; the select-all button keeps its own state in its tag
					// and is not updated here.
					if(fileListData.get(position).isSelected){
						holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_n);
						fileListData.get(position).isSelected = false;
						adapter.notifyDataSetChanged();;
					}
					else{
						holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_h);
						fileListData.get(position).isSelected = true;
						adapter.notifyDataSetChanged();;
					}
					
				}
			});
			
			
			// Tapping the image deletes every selected file, not only this row's.
			holder.fileImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteClouddFiles();
				}
			});
			
			return view;
		}
		
		class ViewHolder {
			TextView fileName;
			ImageView fileImage;
			ImageView isFileSelect;
	    }
    }
    
    /**
     * One cloud entry: fileName is shown, path is sent to the server, length in bytes drives the
     * progress and the partial-file check, and isSelected is the tick.
     */
    class FileInfo {
    	public String fileName;
    	public String path;
    	public boolean isSelected;
    	public long length;
    }
    
    


}
