/*
 * Lists the photo (.jpg) and recording (.dav) files a cloud service holds under one or more
 * channel paths, and lets the user select, download, share or delete them. Worker threads do every
 * CloudClient call and hand results back through mHandler, whose messages and posted runnables run
 * on the main thread. fileListData backs the list; freshSelectList copies its checked items into
 * selectedFiles, which the download, share and delete actions then read. onCreate must run
 * initData before getAllDateList, because the loader needs the channel paths and the cloud type
 * that initData reads from the intent.
 */
package com.mm.android.clouddisk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileListActivity extends BaseActivity
{
	/**
	 * Keys of the share-result bundle; ImageAdapter and the handler use the same literal strings.
	 */
	private static final String BUNDLE_POSITION = "position";
	private static final String BUNDLE_TYPE = "type";
	private static final String BUNDLE_URL = "url";
	/**
	 * Message codes for mHandler; the codes 1000 (refresh the list) and 1001 (redraw download
	 * progress) are used as bare literals.
	 */
	private static final int COPY_FAILD = -1;
	private static final int COPY_SUCCESS = 0;
	private static final int DOWNLOAD_FINISH = 101;
	private View backLeft;
	private View cancleDownload;
	private String[] channelPathArray;
	private View customProgressDialogView;
	private ImageView deleteFiles;
	private ImageView downloadFile;
	private FileListAdapter fileListAdapter;
	private PullToRefreshListView fileListView;
	private Bitmap mBitmapLocal;
	private DialogHelper mDialogHelper;
	private AlertDialog mProgressDialog;
	private Dialog mShareDialog;
	private Thread mThread;
	private String netURL;
	private ProgressBar progressBar;
	private TextView progressValue;
	private View selectAll;
	private ImageView shareFile;
	private String strCloudType;
	private List<FileInfo> fileListData = new ArrayList();

	private List<FileInfo> removedfileList = new ArrayList();

	private List<ResolveInfo> mAPPs = new ArrayList();

	/**
	 * Download counters: the batch size, and how many files have been processed, failures
	 * included.
	 */
	private long nTotalDownFileNumber = 0L;
	private long nDownloadFileNumber = 0L;
	/**
	 * Completed downloads go here; .dav files go to the video subfolder, and other types go to the
	 * snapshot folder.
	 */
	private String DOWNLOADPATH_THM = SDCardUtil.getSDCardPath() + "/snapshot/";
	private String DOWNLOADPATH_DAV = SDCardUtil.getSDCardPath() + "/snapshot/video/";

	/**
	 * Remote paths whose thumbnail fetch is running, so a row redrawn mid-fetch does not start a
	 * second one; an entry leaves the list only when the fetch succeeds.
	 */
	private List<String> mDownLoadList = new ArrayList();
	private List<FileInfo> selectedFiles = new ArrayList();
	/**
	 * Percentage written by the download thread and read by the handler when it gets message 1001.
	 */
	private int currentProgress = 0;
	/**
	 * Created during construction on the main thread, so handled messages can touch views.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only COPY_FAILD reaches the failure toast below the switch: every other case
			// returns, and 1000 falls into default, which returns.
			switch (msg.what)
			{
			case 1000:
				CloudFileListActivity.this.fileListAdapter.notifyDataSetChanged();
			default:
				return;
			case 1001:
				if (CloudFileListActivity.this.currentProgress > 100)
					CloudFileListActivity.this.currentProgress = 100;
				CloudFileListActivity.this.progressValue.setText(
						CloudFileListActivity.this.getString(R.string.cloud_disk_downdload_progress) + CloudFileListActivity.this.currentProgress + "%");
				CloudFileListActivity.this.progressBar.setProgress(CloudFileListActivity.this.currentProgress);
				return;
			case CloudFileListActivity.DOWNLOAD_FINISH:
				CloudFileListActivity.this.fileListAdapter.notifyDataSetChanged();
				return;
			case CloudFileListActivity.COPY_SUCCESS:
				Bundle bundle = msg.getData();
				int position = bundle.getInt("position", 0);
				int type = msg.getData().getInt("type", 0);
				// Type 1 means one file was selected and the user tapped the first grid cell, the
				// copy-link entry; any other type forwards every link to the chosen app.
				String[] urls = msg.getData().getStringArray("url");
				if (type != 1)
				{
					// Joins the links one per line, e.g. two links become "u1\r\nu2\r\n".
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < urls.length; i++)
					{
						buffer.append(urls[i]);
						buffer.append("\r\n");
					}
					// The position indexes mAPPs directly; the placeholder entry getShareAPPs adds
					// for a single file keeps grid cells and list entries aligned.
					ResolveInfo resolveInfo = CloudFileListActivity.this.mAPPs.get(position);
					Intent intent = new Intent("android.intent.action.SEND");
					intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
					intent.setType("text/plain");
					intent.putExtra("android.intent.extra.TEXT", buffer.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CloudFileListActivity.this.startActivity(intent);
					DialogHelper.instance().dismissProgressDialog();
					CloudFileListActivity.this.mShareDialog.dismiss();
					return;
				}
				// type 1: copy the single link to the clipboard
				Toast.makeText(CloudFileListActivity.this, CloudFileListActivity.this.getString(R.string.local_file_cloud_copy_success) + urls[0], 2000).show();
				CloudFileListActivity.this.copy(urls[0], CloudFileListActivity.this);
				DialogHelper.instance().dismissProgressDialog();
				CloudFileListActivity.this.mShareDialog.dismiss();
				return;
			// Empty case: control leaves the switch and reaches the failure toast.
			case CloudFileListActivity.COPY_FAILD:
			}
			Toast.makeText(CloudFileListActivity.this, CloudFileListActivity.this.getString(R.string.local_file_cloud_share_faild), 2000).show();
			DialogHelper.instance().dismissProgressDialog();
			CloudFileListActivity.this.mShareDialog.dismiss();
		}
	};

	/**
	 * Scratch lists for the three directory levels the loader thread walks; only that thread uses
	 * them.
	 */
	List<CommonFileInfo> dateList = new ArrayList();

	List<CommonFileInfo> commonFileList = new ArrayList();

	List<CommonFileInfo> picOrRecFileList = new ArrayList();

	/**
	 * Staging list the loader fills off the main thread; its contents go into fileListData only on
	 * the main thread.
	 */
	final List<FileInfo> tempFileListData = new ArrayList();
	/**
	 * Cleared by stopDownloadThread; the download loop checks it before each file, so a cancel
	 * takes effect between files.
	 */
	private Boolean isDownloading = Boolean.valueOf(true);

	/**
	 * True only when the list is non-empty and every item is checked; an empty or null list gives
	 * false.
	 */
	private boolean checkIsSelectAll()
	{
		if ((this.fileListData != null) && (!this.fileListData.isEmpty()))
		{
			Iterator iterator = this.fileListData.iterator();
			while (iterator.hasNext())
				if (!((FileInfo) iterator.next()).isSelected)
					return false;
			return true;
		}
		return false;
	}

	/**
	 * join does not interrupt the worker: it blocks the caller until the worker ends, so a running
	 * batch must be told to stop first. If the join is interrupted, mThread and the progress are
	 * left as they were.
	 */
	private void cancelThread()
	{
		if (this.mThread != null)
			try
			{
				this.mThread.join();
				this.mThread = null;
				this.currentProgress = 0;
				return;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Requires mounted external storage with more than 10 MiB (10 × 1024 × 1024 bytes) free; with
	 * 4096-byte blocks, for example, more than 2560 blocks must be available.
	 */
	public static boolean checkSDCard()
	{
		if (Environment.getExternalStorageState().equals("mounted"))
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			if (availCount * blockSize > 10485760L)
				return true;
		}
		return false;
	}

	/**
	 * Deletes each checked file on the server in a background thread; a file goes into
	 * removedfileList only when its delete call returns true, so a file the server failed to
	 * delete stays in the list.
	 */
	private void deleteCloudFiles()
	{
		cancelThread();
		this.mDialogHelper.showProgressDialog(this, false);
		this.mThread = new Thread()
		{
			public void run()
			{
				for (int i = 0; i < CloudFileListActivity.this.fileListData.size(); i++)
				{
					FileInfo fileInfo = CloudFileListActivity.this.fileListData.get(i);
					if ((fileInfo.isSelected) && (CloudClient.deleteFile(CloudFileListActivity.this.mHandler, fileInfo.path)))
						CloudFileListActivity.this.removedfileList.add(fileInfo);
				}
				// The list is changed and the adapter notified on the main thread.
				CloudFileListActivity.this.mHandler.post(new Runnable()
				{
					public void run()
					{
						CloudFileListActivity.this.fileListData.removeAll(CloudFileListActivity.this.removedfileList);
						CloudFileListActivity.this.mDialogHelper.dismissProgressDialog();
						CloudFileListActivity.this.fileListAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		this.mThread.start();
	}

	/**
	 * Starts at most one thumbnail fetch per remote path; an empty path is only logged. The
	 * request always asks for quality 50 at 480×320; width and height go only to the bitmap cache.
	 * DOWNLOAD_FINISH is sent only when the cache accepts the bitmap.
	 */
	private void downloadThumbnailAndGetBitmap(final String url, final String localPath, final int width, final int height)
	{
		if (!this.mDownLoadList.contains(url))
			if (!TextUtils.isEmpty(url))
			{
				this.mDownLoadList.add(url);
				ThreadPoolFactory.getInstance().execute(new Runnable()
				{
					public void run()
					{
						JSONObject param = new JSONObject();
						try
						{
							param.put("Path", url);
							param.put("Quality", 50);
							param.put("Height", 320);
							param.put("Width", 480);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						if (CloudClient.getThumbnailFile(CloudFileListActivity.this.mHandler, localPath, param.toString(), 51200))
						{
							if (BitmapCache.getInstance().addBitmap(url, localPath, width, height))
								CloudFileListActivity.this.mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							CloudFileListActivity.this.mDownLoadList.remove(url);
						}
					}
				});
				return;
			}
			else
			{
				Log.e("\u03b4\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\u037c\ufffd\ufffdURL", url);
			}
	}

	/**
	 * Rebuilds selectedFiles from the isSelected flags, in list order, and enables the action
	 * buttons only when at least one file is checked.
	 */
	private void freshSelectList()
	{
		this.selectedFiles.clear();
		for (int i = 0; i < this.fileListData.size(); i++)
			if (this.fileListData.get(i).isSelected)
				this.selectedFiles.add(this.fileListData.get(i));
		if (this.selectedFiles.size() > 0)
			setPopupWindowBtnEnable(true);
		else
			setPopupWindowBtnEnable(false);
	}

	/**
	 * Sum of the remote sizes of the current selection; the download thread divides progress by
	 * it.
	 */
	private long getAllFileSize()
	{
		long len = 0;
		for (int i = 0; i < selectedFiles.size(); ++i)
		{
			len += selectedFiles.get(i).length;
		}
		return len;
	}

	/**
	 * Walks three directory levels under each channel path. Directories at level one are opened,
	 * and files at that level are skipped. At level two, files are kept and directories are
	 * opened. At level three, only files are kept. When the walk ends, the main thread swaps the
	 * staged results into fileListData and closes the dialog or the pull-to-refresh spinner that
	 * started the load.
	 */
	private void getAllDateList(final String[] channelPaths, final boolean isShowProgressDialog)
	{
		if (isShowProgressDialog)
			mDialogHelper.showProgressDialog(this, false);

		new Thread(new Runnable()
		{
			public void run()
			{
				tempFileListData.clear();
				for (String channelPath : channelPaths)
				{
					dateList.clear();
					commonFileList.clear();
					picOrRecFileList.clear();
					// The literal text "null" marks a channel slot that has no path, so it is
					// skipped.
					if (!channelPath.equalsIgnoreCase("null"))
					{
						dateList = CommonFileInfo.praseJson(CloudClient.getFileList(mHandler, channelPath));
						// 将二层目录的数据全部存放到一个集合中
						for (CommonFileInfo info : dateList)
						{
							if (info.isDir)
							{
								String path = info.path;
								commonFileList.addAll(CommonFileInfo.praseJson(CloudClient.getFileList(mHandler, path)));
							}
						}
						// 二层目录中找文件或者找三层目录
						for (CommonFileInfo cf : commonFileList)
						{
							if (!cf.isDir)
							{
								loadFile(cf);
							}
							else
							{
								picOrRecFileList.addAll(CommonFileInfo.praseJson(CloudClient.getFileList(mHandler, cf.path)));
							}
						}
						// 三层目录的数据中找文件
						for (CommonFileInfo cf : picOrRecFileList)
						{
							if (!cf.isDir)
							{
								loadFile(cf);
							}
						}
					}
				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Clearing and refilling the list on the main thread keeps the adapter
						// from seeing it half-built.
						fileListData.clear();
						fileListData.addAll(tempFileListData);
						if (isShowProgressDialog)
							mDialogHelper.dismissProgressDialog();
						else
							fileListView.onRefreshComplete();
						// Restores the check marks of the previous selection, because the refresh
						// creates new FileInfo objects.
						recordHaveSelectedFiles();
						fileListAdapter.notifyDataSetChanged();
					}

				});
			}
		}).start();
	}

	/**
	 * Converts one remote entry into a list row, but only when the path ends in .jpg or .dav,
	 * ignoring case. The row is marked downloaded when its final local file exists and either its
	 * size equals the remote size (2048 bytes local against 2048 remote, for example) or the
	 * service is SkyDrive, the name contains ".jpg" and the local file is not empty.
	 */
	private void loadFile(CommonFileInfo cf)
	{
		FileInfo temp = new FileInfo();
		String filePath = cf.path;
		temp.path = filePath;
		temp.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		temp.length = cf.length;
		temp.isDir = cf.isDir;
		// 判断文件是否已下载到本地
		File fFile = new File(getFullPath(temp.fileName));
		if (!filePath.toLowerCase(Locale.US).endsWith(".jpg") && !filePath.toLowerCase(Locale.US).endsWith(".dav"))
			return;
		if ((fFile.exists()) && (fFile.length() != 0) && (strCloudType.compareTo(CloudClient.Type_SkyDrive) == 0)
				&& (temp.fileName.indexOf(".jpg") != -1))
		{
			temp.isHaveDownLoad = true;
		}
		else if ((fFile.exists()) && (fFile.length() == temp.length))
		{
			temp.isHaveDownLoad = true;
		}
		tempFileListData.add(temp);
	}

	/**
	 * Matches by file name; each old selection checks at most one row, the first one with that
	 * name.
	 */
	private void recordHaveSelectedFiles()
	{
		for (FileInfo temp : selectedFiles)
		{
			for (FileInfo filedata : fileListData)
			{
				if (filedata.fileName.equals(temp.fileName))
				{
					filedata.isSelected = true;
					break;
				}
			}
		}
	}

	/**
	 * Drops everything from the last dot onward, e.g. "/x/clip.dav" becomes "/x/clip"; a name with
	 * no dot, an empty string or null comes back unchanged.
	 */
	public static String getFileNameNoEx(String filename)
	{
		if ((filename != null) && (filename.length() > 0))
		{
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < filename.length()))
				return filename.substring(0, dot);
		}
		return filename;
	}

	/**
	 * Totals the bytes already sitting in partial cache files; it counts a file only when its
	 * cache is shorter than the remote size. For example, a 1000-byte file with 400 bytes cached
	 * adds 400, so resumed bytes count toward progress from the start.
	 */
	public long getFileExistLength(List<FileInfo> listFile)
	{
		long totalLen = 0;

		for (FileInfo temp : listFile)
		{

			String filePath = temp.path;

			String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
			File ftest = new File(getFillDownloadPath(fileName));

			if (ftest.exists() && ftest.length() < temp.length)
			{
				totalLen += ftest.length();
			}
		}
		return totalLen;
	}

	/**
	 * Wires the list, pull-to-refresh, back, select-all and the three action buttons; the action
	 * buttons start disabled until something is checked.
	 */
	private void initUI()
	{
		this.fileListView = ((PullToRefreshListView) findViewById(R.id.cloud_device_file_download_list));
		this.fileListAdapter = new FileListAdapter(this);
		this.fileListView.setOnItemClickListener(this.fileListAdapter);
		this.fileListView.setAdapter(this.fileListAdapter);

		this.fileListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				getAllDateList(CloudFileListActivity.this.channelPathArray, false);
			}
		});

		this.backLeft = findViewById(R.id.device_file_download_left);

		this.backLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}

		});
		this.selectAll = findViewById(R.id.device_file_download_title_right);

		this.selectAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag holds 0 or 1 and is parsed on each click; it toggles between select-all
				// and clear-all, and the row checkboxes also update it.
				int i = Integer.parseInt(selectAll.getTag().toString());
				if (i == 0)
				{
					selectAll.setBackgroundResource(R.drawable.common_nav_selectall_h);
					for (int j = 0; j < fileListData.size(); j++)
					{
						fileListData.get(j).isSelected = true;
					}
					fileListAdapter.notifyDataSetChanged();
					selectAll.setTag(1);
				}
				else
				{
					selectAll.setBackgroundResource(R.drawable.common_nav_selectall_n);
					for (int j = 0; j < fileListData.size(); j++)
					{
						fileListData.get(j).isSelected = false;
					}
					fileListAdapter.notifyDataSetChanged();
					selectAll.setTag(0);
				}

				freshSelectList();

			}
		});
		this.downloadFile = ((ImageView) findViewById(R.id.file_download));

		this.downloadFile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Refreshes the selection first, because the batch size and the total byte count
				// both come from selectedFiles.
				CloudFileListActivity.this.freshSelectList();
				if (CloudFileListActivity.checkSDCard())
				{
					// Waits for any earlier worker to end before it resets the counters and starts
					// a new batch.
					CloudFileListActivity.this.cancelThread();
					nDownloadFileNumber = 0L;
					nTotalDownFileNumber = selectedFiles.size();
					final long nTotalLen = getAllFileSize();
					isDownloading = true;
					showDownloadDialog();
					mThread = new Thread()
					{
						public void run()
						{
							try
							{
								// The constructor gets the bytes already cached. Each callback
								// adds len to nCurrentLen and turns it into a percentage of
								// nTotalLen; for example, 1000 bytes of 2000 gives 50. The handler
								// limits shown values to 100.
								DownInfo info = new DownInfo(getFileExistLength(selectedFiles))
								{
									void NotifyDownInfo(int len)
									{
										nCurrentLen += len;
										currentProgress = (int) (nCurrentLen * 100.0 / nTotalLen);
										Log.d("project_log", "android=> len: " + len + " curlen:" + nCurrentLen + " TotalLen:" + nTotalLen + " progress:"
												+ currentProgress);
										mHandler.sendEmptyMessage(1001);
									}
								};
								for (FileInfo temp : CloudFileListActivity.this.selectedFiles)
								{
									if (!isDownloading)
										return;

									// Kept in a field so that stopDownloadThread can name the file
									// being transferred.
									CloudFileListActivity.this.netURL = temp.path;

									String fileName = CloudFileListActivity.this.netURL.substring(CloudFileListActivity.this.netURL.lastIndexOf('/') + 1);
									File ftest = new File(CloudFileListActivity.this.getFillDownloadPath(fileName));
									int res;
									Log.d("app_cloud", "begin to down file " + fileName);
									// A cache file shorter than the remote size is resumed from
									// its current length; any other cache file is deleted and the
									// download starts again at offset 0.
									if (ftest.exists() && ftest.length() < temp.length)
									{
										res = CloudClient.startDownload(CloudFileListActivity.this.mHandler,
												CloudFileListActivity.this.getFillDownloadPath(fileName), CloudFileListActivity.this.netURL,
												ftest.length(), temp.length, info);
									}
									else
									{
										if (ftest.exists())
										{
											ftest.delete();
										}
										res = CloudClient.startDownload(CloudFileListActivity.this.mHandler,
												CloudFileListActivity.this.getFillDownloadPath(fileName), CloudFileListActivity.this.netURL, 0.0, 0.0, info);
									}
									// For a nonzero result, -1 ends the whole batch, and 1 shows a
									// toast and skips the file without counting it; any other
									// nonzero value falls through to the counting below.
									if (res != 0)
									{
										// On SkyDrive a failed .jpg download loses its partial
										// cache, so the next attempt starts over.
										if ((CloudFileListActivity.this.strCloudType.compareTo(CloudClient.Type_SkyDrive) == 0)
												&& (fileName.indexOf(".jpg") != -1))
										{
											Log.d("app_cloud", "delete fail down file " + fileName);
											File fjg = new File(CloudFileListActivity.this.getFillDownloadPath(fileName));
											if ((fjg.exists()) && (fjg.length() < temp.length))
											{
												fjg.delete();
											}
										}
										if (res == -1)
										{
											break;
										}
										if (res == 1)
										{
											DialogHelper.instance().showToast(CloudFileListActivity.this,
													fileName + " " + getString(R.string.local_file_clould_download_failed));
											continue;
										}
									}
									else
									{
										long filelen = ftest.length();
										// res is 0 here. A SkyDrive file that exists and is not
										// empty is accepted without a size check; in every other
										// case the local size must equal the remote size exactly.
										if ((res != 0) || (!ftest.exists()) || (ftest.length() == 0)
												|| (CloudFileListActivity.this.strCloudType.compareTo(CloudClient.Type_SkyDrive) != 0))
										{
											if ((res == 0) && (ftest.exists()) && (ftest.length() == temp.length))
											{
												temp.isHaveDownLoad = true;
												Log.d("app_cloud", "down file " + fileName + " success");
												// The finished cache file is renamed to its final
												// name, and message 1000 redraws the row with its
												// downloaded mark.
												CloudFileListActivity.this.RenameDownFile(CloudFileListActivity.this.getFullPath(fileName),
														CloudFileListActivity.this.getFillDownloadPath(fileName));
												CloudFileListActivity.this.mHandler.sendEmptyMessage(1000);
											}
											else
											{
												// A size mismatch still counts as processed, but it
												// skips the rename and the .dav snapshot.
												Log.d("app_cloud", "down file " + fileName + " fail, file length is " + filelen + " expect:" + temp.length);
												nDownloadFileNumber += 1L;
												continue;
											}
										}
										else
										{
											temp.isHaveDownLoad = true;
											Log.d("app_cloud", "down file " + fileName + " success");
											CloudFileListActivity.this.RenameDownFile(CloudFileListActivity.this.getFullPath(fileName),
													CloudFileListActivity.this.getFillDownloadPath(fileName));
											CloudFileListActivity.this.mHandler.sendEmptyMessage(1000);
										}
									}
									nDownloadFileNumber += 1L;
									Log.d("app_cloud", "complete file is " + nDownloadFileNumber + " :total file is " + nTotalDownFileNumber);
									// A finished .dav file gets a placeholder .jpg image written
									// next to it.
									if (isDavFile(fileName))
									{
										SaveDavSnapshot(getFullPath(fileName));
									}

								}

								// Reached when the loop ends on its own or after a -1 result; a
								// cancel returns earlier, and the cancel button closes the dialog
								// itself.
								mProgressDialog.dismiss();
								CloudFileListActivity.this.mHandler.sendEmptyMessage(1000);
							}
							catch (Exception e)
							{
								Log.e("error", e.toString());
							}
						}
					};
					CloudFileListActivity.this.mThread.start();
				}
			}
		});
		this.shareFile = ((ImageView) findViewById(R.id.file_share));
		this.shareFile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CloudFileListActivity.this.freshSelectList();
				CloudFileListActivity.this.showShareDialog(CloudFileListActivity.this.selectedFiles);
			}
		});
		this.deleteFiles = ((ImageView) findViewById(R.id.file_delete));
		this.deleteFiles.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CloudFileListActivity.this.freshSelectList();
				// Deletion runs only after the user confirms; the cancel button does nothing but
				// close the dialog.
				new AlertDialog.Builder(CloudFileListActivity.this).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm)
						.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								CloudFileListActivity.this.deleteCloudFiles();
							}
						}).show();
			}
		});
		setPopupWindowBtnEnable(false);
	}

	/**
	 * 停止下载线程
	 */
	private void stopDownloadThread()
	{
		isDownloading = false;
		CloudClient.stopDownload(mHandler, netURL);
	}

	private void makeSurePathExist(String path)
	{
		File packageDirFile = new File(path);
		if (!packageDirFile.exists())
			packageDirFile.mkdirs();
	}

	/**
	 * Downloads are written under these cache names and renamed to the plain name once complete.
	 */
	public String addJpgCache(String fileName)
	{
		return fileName + ".jpgcache";
	}

	public String addDavCache(String fileName)
	{
		return fileName + ".davcache";
	}

	/**
	 * Compares the last four characters with ".jpg", then the last five with ".jpeg", ignoring
	 * case.
	 */
	public boolean isJpgFile(String fileName)
	{
		String subFileName = fileName.substring(fileName.length() - 4, fileName.length());
		if (subFileName.compareToIgnoreCase(".jpg") == 0)
			return true;
		String subFileName2 = fileName.substring(fileName.length() - 5, fileName.length());
		if (subFileName2.compareToIgnoreCase(".jpeg") == 0)
			return true;
		return false;
	}

	public boolean isDavFile(String fileName)
	{
		String subFileName = fileName.substring(fileName.length() - 4, fileName.length());
		if (subFileName.compareToIgnoreCase(".dav") == 0)
			return true;
		return false;
	}

	/**
	 * Creates the download folders only when storage passes checkSDCard. The intent's
	 * "channelPaths" extra holds several paths joined by '|', and split cuts it into the array the
	 * loader walks.
	 */
	private void initData()
	{
		String imgPath = Environment.getExternalStorageDirectory().getPath();
		this.strCloudType = getIntent().getStringExtra("type");
		if (checkSDCard())
		{
			cancelThread();
			makeSurePathExist(imgPath + "/snapshot/");
			makeSurePathExist(this.DOWNLOADPATH_THM);
			makeSurePathExist(this.DOWNLOADPATH_DAV);
		}
		mDialogHelper = DialogHelper.instance();
		channelPathArray = getIntent().getStringExtra("channelPaths").split("\\|");
	}

	/**
	 * Path of the in-progress file: "a.dav" maps to the video folder plus "a.dav.davcache",
	 * "b.JPG" to the snapshot folder plus "b.JPG.jpgcache", and other names to the snapshot folder
	 * unchanged.
	 */
	public String getFillDownloadPath(String fileName)
	{
		String ext = fileName.substring(fileName.length() - 4, fileName.length());
		if (ext.compareToIgnoreCase(".dav") == 0)
		{
			return this.DOWNLOADPATH_DAV + addDavCache(fileName);
		}
		else if (isJpgFile(fileName))
		{
			return this.DOWNLOADPATH_THM + addJpgCache(fileName);
		}
		else
		{
			return this.DOWNLOADPATH_THM + fileName;
		}
	}

	/**
	 * Final path of a finished file: .dav files go to the video folder, everything else to the
	 * snapshot folder.
	 */
	public String getFullPath(String fileName)
	{
		String ext = fileName.substring(fileName.length() - 4, fileName.length());
		if (ext.compareToIgnoreCase(".dav") == 0)
		{
			return this.DOWNLOADPATH_DAV + fileName;
		}
		else
		{
			return this.DOWNLOADPATH_THM + fileName;
		}
	}

	/**
	 * The parameter names are reversed from their roles: the file at dstFileName, the cache path,
	 * is renamed to srcFileName, the final path. This is done only for .jpg and .dav names.
	 */
	public void RenameDownFile(String srcFileName, String dstFileName)
	{
		if ((isJpgFile(srcFileName)) || (isDavFile(srcFileName)))
		{
			File oldFile = new File(dstFileName);
			File newFile = new File(srcFileName);
			oldFile.renameTo(newFile);
		}
	}

	/**
	 * Thumbnails live in a hidden folder under the snapshot folder, which is created when missing.
	 */
	public String getThumbnailPicPath(String fileName)
	{
		makeSurePathExist(this.DOWNLOADPATH_THM + "/.thumbnail/");
		return this.DOWNLOADPATH_THM + "/.thumbnail/" + fileName;
	}

	/**
	 * initData has to run before getAllDateList because it fills channelPathArray and
	 * strCloudType.
	 */
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.cloud_disk_file_download);
		initData();
		initUI();
		getAllDateList(channelPathArray, true);
	}

	protected void onDestroy()
	{
		DialogHelper.instance().dismissProgressDialog();
		if ((this.mShareDialog != null) && (this.mShareDialog.isShowing()))
		{
			this.mShareDialog.dismiss();
			this.mShareDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Grid of share targets taken from mAPPs; mFileInfos is the selection whose links get shared.
	 */
	private class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		private LayoutInflater mInflater;
		private List<FileInfo> mFileInfos;

		public ImageAdapter(Context context, List<FileInfo> fileInfos)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mFileInfos = fileInfos;
		}

		public int getCount()
		{
			return CloudFileListActivity.this.mAPPs.size();
		}

		public Object getItem(int position)
		{
			return Integer.valueOf(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = this.mInflater.inflate(R.layout.share_item, null);
				holder = new ViewHolder();
				holder.icon = ((ImageView) convertView.findViewById(R.id.item_icon));
				holder.title = ((TextView) convertView.findViewById(R.id.item_titel));
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// with a single selected file the first entry is "copy link"
			if ((CloudFileListActivity.this.selectedFiles.size() == 1) && (position == 0))
			{
				holder.icon.setImageResource(R.drawable.localfile_body_link_n);
				holder.title.setText(CloudFileListActivity.this.getString(R.string.local_file_cloud_share_copy_link));
			}
			else
			{
				ResolveInfo ri = CloudFileListActivity.this.mAPPs.get(position);
				holder.icon.setImageDrawable(ri.loadIcon(CloudFileListActivity.this.getPackageManager()));
				holder.title.setText(ri.loadLabel(CloudFileListActivity.this.getPackageManager()).toString());
			}
			return convertView;
		}

		/**
		 * Asks the service for a short link to each selected file on a worker thread. The first
		 * JSONException stops the loop and reports COPY_FAILD; otherwise every link goes to the
		 * handler in one COPY_SUCCESS message. The type is 1 for the copy-link cell.
		 */
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
		{
			DialogHelper.instance().showProgressDialog(CloudFileListActivity.this, false);
			new Thread(new Runnable()
			{
				public void run()
				{
					boolean bSuccess = true;
					String[] strings = new String[CloudFileListActivity.this.selectedFiles.size()];
					for (int i = 0; i < CloudFileListActivity.this.selectedFiles.size(); i++)
					{
						String path = ImageAdapter.this.mFileInfos.get(i).path;
						try
						{
							JSONObject param = new JSONObject();
							param.put("Path", path);
							param.put("Locale", "en-US");
							param.put("ShortUrl", true);
							String data = CloudClient.shareFile(CloudFileListActivity.this.mHandler, param.toString());
							strings[i] = new JSONObject(data).getString("Url");
						}
						catch (JSONException e)
						{
							bSuccess = false;
							e.printStackTrace();
							DialogHelper.instance().dismissProgressDialog();
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putInt("type", (CloudFileListActivity.this.selectedFiles.size() == 1) && (position == 0) ? 1 : 0);
							Message msg = new Message();
							msg.what = CloudFileListActivity.COPY_FAILD;
							msg.setData(bundle);
							CloudFileListActivity.this.mHandler.sendMessage(msg);
							break;
						}
					}
					if (bSuccess)
					{
						Bundle bundle1 = new Bundle();
						bundle1.putInt("position", position);
						bundle1.putInt("type", (CloudFileListActivity.this.selectedFiles.size() == 1) && (position == 0) ? 1 : 0);
						bundle1.putStringArray("url", strings);
						Message msg1 = new Message();
						msg1.what = CloudFileListActivity.COPY_SUCCESS;
						msg1.setData(bundle1);
						CloudFileListActivity.this.mHandler.sendMessage(msg1);
					}
				}
			}).start();
		}

		class ViewHolder
		{
			ImageView icon;
			TextView title;

			ViewHolder()
			{
			}
		}
	}

	/**
	 * List rows for fileListData: name, downloaded mark, checkbox and thumbnail.
	 */
	public class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		Context context;
		LayoutInflater mInflater;

		public FileListAdapter(Context context)
		{
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			if (CloudFileListActivity.this.fileListData == null)
				return 0;
			return CloudFileListActivity.this.fileListData.size();
		}

		public Object getItem(int position)
		{
			return Integer.valueOf(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.cloud_filelist_item, null);
				holder.fileName = (TextView) convertView.findViewById(R.id.cloud_file_name);
				holder.fileImage = (ImageView) convertView.findViewById(R.id.cloud_file_img);
				holder.isFileSelect = (ImageView) convertView.findViewById(R.id.cloud_file_checked);
				holder.downloadChecked = (ImageView) convertView.findViewById(R.id.cloud_file_img_downloaded);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.fileName.setText(fileListData.get(position).fileName);
			if (fileListData.get(position).isHaveDownLoad)
			{
				holder.downloadChecked.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.downloadChecked.setVisibility(View.GONE);
			}
			if (fileListData.get(position).isSelected)
			{
				holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_h);
			}
			else
			{
				holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_n);
			}
			final ViewHolder finalHolder = holder;
			// Unchecking a row always clears the select-all state; checking one sets it only when
			// every row is then checked.
			holder.isFileSelect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (fileListData.get(position).isSelected)
					{
						finalHolder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_n);
						fileListData.get(position).isSelected = false;
						selectAll.setTag(0);
						selectAll.setBackgroundResource(R.drawable.common_nav_selectall_n);
					}
					else
					{
						finalHolder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_h);
						fileListData.get(position).isSelected = true;
						if (checkIsSelectAll())
						{
							selectAll.setTag(1);
							selectAll.setBackgroundResource(R.drawable.common_nav_selectall_h);
						}
					}
					freshSelectList();
				}
			});

			String filePath = fileListData.get(position).path;
			final String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
			final String localPath = getThumbnailPicPath(fileName);
			// Looks up the thumbnail in the memory cache by remote path first. A .dav row gets a
			// fixed icon. Otherwise the saved thumbnail file is decoded and cached; if the file is
			// missing, cannot be decoded or throws, a placeholder is shown and a fetch starts, and
			// an undecodable file is deleted first.
			Bitmap bm = BitmapCache.getInstance().getBitmap(filePath);
			if (bm != null && !bm.isRecycled())
			{
				holder.fileImage.setImageBitmap(bm);
			}
			else
			{
				try
				{

					File file = new File(localPath);

					if (isDavFile(fileName))
					{
						holder.fileImage.setImageResource(R.drawable.localfile_cloud_dav);
						return convertView;

					}

					if (file.exists())
					{
						FileInputStream in = new FileInputStream(file);
						mBitmapLocal = BitmapFactory.decodeStream(in);
						if (mBitmapLocal != null && !mBitmapLocal.isRecycled())
						{
							holder.fileImage.setImageBitmap(mBitmapLocal);
							BitmapCache.getInstance().addBitmap(filePath, mBitmapLocal);
						}
						else
						{
							file.delete();
							holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
							downloadThumbnailAndGetBitmap(filePath, localPath, 50, 50);
						}
					}
					else
					{
						holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
						downloadThumbnailAndGetBitmap(filePath, localPath, 50, 50);
					}
				}
				catch (Exception e)
				{
					holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
					downloadThumbnailAndGetBitmap(filePath, localPath, 50, 50);
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Row taps do nothing; only the checkbox changes the selection.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}

		class ViewHolder
		{
			ImageView downloadChecked;
			ImageView fileImage;
			TextView fileName;
			ImageView isFileSelect;

			ViewHolder()
			{
			}
		}

	}

	/**
	 * Enabled buttons are fully opaque (255); disabled ones use 76, about 30% opacity.
	 */
	private void setPopupWindowBtnEnable(boolean b)
	{
		int value = b ? 255 : 76;
		this.downloadFile.setAlpha(value);
		this.shareFile.setAlpha(value);
		this.deleteFiles.setAlpha(value);
		this.downloadFile.setEnabled(b);
		this.shareFile.setEnabled(b);
		this.deleteFiles.setEnabled(b);
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its cancel button or when the
	 * batch ends. Cancel sets the stop flag before the join; without it the join would block until
	 * the whole batch finished.
	 */
	private void showDownloadDialog()
	{
		this.customProgressDialogView = View.inflate(this, R.layout.cloud_disk_progress, null);
		this.progressValue = ((TextView) this.customProgressDialogView.findViewById(R.id.progress_value));
		progressValue.setText(getString(R.string.cloud_disk_downdload_progress) + 0 + "%");
		this.cancleDownload = this.customProgressDialogView.findViewById(R.id.cancle_download);
		this.cancleDownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				stopDownloadThread();
				cancelThread();
				mProgressDialog.dismiss();
			}
		});
		this.progressBar = ((ProgressBar) this.customProgressDialogView.findViewById(R.id.download_progressbar));
		this.progressBar.setProgress(0);
		this.progressBar.setMax(100);
		this.mProgressDialog = new AlertDialog.Builder(this).setCancelable(false).show();
		mProgressDialog.setContentView(this.customProgressDialogView);
	}

	/**
	 * getShareAPPs must fill mAPPs before the adapter is attached, because getCount and getView
	 * read it. The dialog spans the screen width and sits at the bottom.
	 */
	public void showShareDialog(List<FileInfo> files)
	{
		View shareView = LayoutInflater.from(this).inflate(R.layout.cloud_disk_share, null);
		int i = getResources().getDisplayMetrics().widthPixels;
		shareView.setMinimumWidth(i);
		this.mShareDialog = new AlertDialog.Builder(this).show();
		this.mShareDialog.setContentView(shareView);
		this.mShareDialog.setCancelable(true);
		this.mShareDialog.getWindow().setGravity(Gravity.BOTTOM);
		getShareAPPs();
		GridView shareGrid = (GridView) shareView.findViewById(R.id.share_grid);
		ImageAdapter imageAdapter = new ImageAdapter(getApplicationContext(), files);
		shareGrid.setAdapter(imageAdapter);
		shareGrid.setOnItemClickListener(imageAdapter);
		((LinearLayout) shareView.findViewById(R.id.share_cancel)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CloudFileListActivity.this.mShareDialog.dismiss();
			}
		});
	}

	/**
	 * With exactly one file selected, an empty ResolveInfo fills slot 0 for the copy-link cell.
	 * After it come the activities that accept a plain-text SEND intent.
	 */
	private List<ResolveInfo> getShareAPPs()
	{
		this.mAPPs.clear();
		// placeholder entry for the "copy link" item
		if (this.selectedFiles.size() == 1)
			this.mAPPs.add(new ResolveInfo());
		Intent intent = new Intent("android.intent.action.SEND", null);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setType("text/plain");

		List apps = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

		this.mAPPs.addAll(apps);
		return this.mAPPs;
	}

	/**
	 * Uses the older text-only android.text.ClipboardManager.
	 */
	public void copy(String text, Context context)
	{
		((ClipboardManager) context.getSystemService("clipboard")).setText(text);
	}

	/**
	 * Writes the bundled .dav background image as a quality-100 JPEG next to the recording, e.g.
	 * ".../video/x.dav" gets ".../video/x.jpg"; write errors are only printed.
	 */
	private void SaveDavSnapshot(String davFullFilePath)
	{
		String strJpgName = getFileNameNoEx(davFullFilePath) + ".jpg";
		try
		{
			OutputStream out = new FileOutputStream(strJpgName);
			Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.localfile_body_davbg_n)).getBitmap();
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

}
