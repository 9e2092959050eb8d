/*
 * Shows a grid of snapshot images stored beside recorded .dav clips in a per-mode folder, and lets
 * the user play, select, share, delete or export those clips to MP4. The file list is rebuilt from
 * disk in onCreate and onResume, and the adapter draws each entry with a cached thumbnail and a
 * time label taken from its file name. Tapping an item plays the clip, and a long press switches
 * to check mode, in which taps toggle items in mChooseFileList and a bottom popup menu from the
 * subclass acts on them. Export runs the fragment itself as a background Runnable, and
 * ExportProgressListener callbacks feed byte counters that updateProgress and exportFinished turn
 * into UI updates on mHandler.
 */
package com.mm.android.direct.localfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mm.Component.ConvertInterface;
import com.mm.Component.ConvertListener;
import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.localfile.DoorFilePlayBackActivity;
import com.mm.android.direct.gdmssphone.BaseImageLoader;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Subclasses supply the folder prefix, the mode string, the bottom menu view and the callbacks
 * that enable menu buttons, so one grid serves both the CCTV and the door screens.
 */
public abstract class BaseVideoFragment extends BaseFragment implements CCTVMainActivity.OnKeyDownListener, Runnable {
    /**
     * Compared with getMode() when an item is opened, to pick the CCTV playback screen; any other
     * mode opens the door playback screen.
     */
    public static final String CCTV_MODE = "cctv";
    public static final String DOOR_MODE = "door";
    private TextView mBackgroundView;
    private Bitmap mBitmap;
    private Button mCancelBtn;
    /**
     * Paths of the currently selected .jpg entries, always a subset of mVideoFilePath, in the
     * order they were picked; export, share and delete all walk this list.
     */
    private ArrayList<String> mChooseFileList;
    private Thread mConvertThread;
    private Dialog mDialog;
    /**
     * Root under the app's external Downloads directory; the three paths below get their final
     * per-mode form in onCreate once getFilePath() can be called.
     */
    private final String SDCARD = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    private String VIDEOPATH = this.SDCARD + "/snapshot/video/";
    private String MP4PATH = this.SDCARD + "/snapshot/mp4/";
    private String THUMBPATH = this.SDCARD + "/snapshot/.thumb/";
    /**
     * Snapshot .jpg paths shown in the grid, sorted in descending string order by
     * getFilePath(String); set to null in onDestroy, which is why getCount checks for null.
     */
    private ArrayList<String> mVideoFilePath = new ArrayList<>();
    private View mRootView = null;
    private boolean mIsCheckMode = false;
    private GridView mVideoGrid = null;
    /**
     * Shared decode options for thumbnails; inSampleSize starts at 2 in onCreateView and keeps
     * whatever value getView last set, so later items reuse it.
     */
    private BitmapFactory.Options mOptions = null;
    /**
     * True when the display is not wider than tall; it chooses two grid columns instead of three
     * and the matching thumbnail width.
     */
    private boolean mIsPortrait;
    private int mWidth = 0;
    private int mHeight = 0;
    private ProgressDialog mProgressDialog = null;
    private VideoAdapter mAdapter = null;
    private Activity mActivity = null;
    private Handler mHandler = new Handler();
    /**
     * Export progress counters shared by the conversion thread and the listener: the total of all
     * selected .dav sizes, the bytes of files already finished, and the current estimate combining
     * both.
     */
    private double mCurrentBytes = 0.0d;
    private long mTotalBytes = 0;
    private long mConveredBytes = 0;
    /**
     * Size of each selected .dav in selection order, so index mCurCount gives the size of the file
     * being converted.
     */
    private ArrayList<Long> mEachFileSizeList = new ArrayList<>();
    /**
     * Set while an export runs; clearing it stops run() before its next file and blocks a second
     * export from starting.
     */
    private boolean mIsConverting = false;
    /**
     * Once set, updateProgress ignores further callbacks, so exportFinished is scheduled only once
     * per run.
     */
    private boolean mFinished = false;
    /**
     * Set when the converter reports error 2, adding an extra line to the result toast.
     */
    private boolean mHasNotSupFile = false;
    private ConvertInterface ci = new ConvertInterface();
    private ExportProgressListener progressListner = new ExportProgressListener();
    private ProgressBar mProgressBar = null;
    private TextView mProgressTV = null;
    private TextView mMp4SavePath = null;
    /**
     * Number of files the converter reported as failed with error 5 or 6; subtracted from the
     * selected count in the result message.
     */
    private int mFaileCount = 0;
    protected PopupWindow mPopupWindow = null;
    private View mCloudLayout = null;
    /**
     * Index of the file being converted in mChooseFileList and mEachFileSizeList; run() advances
     * it after each conversion call returns.
     */
    private int mCurCount = 0;

    protected abstract boolean getCloudDiskEnable();

    protected abstract String getFilePath();

    protected abstract String getMode();

    protected abstract View initBottomView();

    protected abstract void notifyBottomMenuEnable(boolean z);

    protected abstract void notifyEditMode(boolean z);

    protected abstract void notifySeleteAll(boolean z);

    /**
     * Registers with whichever host activity type is present, builds the per-mode video, MP4 and
     * thumbnail paths, and scans the video folder before any view exists so onCreateView can
     * choose between the grid and the empty background. getImageSize needs mActivity, so it runs
     * after the assignment above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = getActivity();
        if (this.mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) this.mActivity).setFlagment(this);
        } else if (this.mActivity instanceof DoorActivity) {
            ((DoorActivity) this.mActivity).setCurFragment(this);
        }
        // For example, if getFilePath() returned "cctv/", this would give SDCARD +
        // "/snapshot/cctv/video/".
        this.VIDEOPATH = this.SDCARD + "/snapshot/" + getFilePath() + "video/";
        this.MP4PATH = this.SDCARD + "/snapshot/" + getFilePath() + "mp4/";
        this.THUMBPATH = this.SDCARD + "/snapshot/" + getFilePath() + ".thumb/";
        getFilePath(this.VIDEOPATH);
        getImageSize();
    }

    /**
     * The root view is built only once and reused on later calls, so selection state and the
     * adapter survive a view being recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.mRootView == null) {
            this.mChooseFileList = new ArrayList<>();
            this.mOptions = new BitmapFactory.Options();
            this.mOptions.inSampleSize = 2;
            this.mRootView = inflater.inflate(R.layout.localfile_video_grid, container, false);
            this.mVideoGrid = (GridView) this.mRootView.findViewById(R.id.video_grid);
            this.mBackgroundView = (TextView) this.mRootView.findViewById(R.id.video_grid_background);
            // Visibility 0 is VISIBLE and 8 is GONE: an empty list shows the background text
            // instead of the grid.
            if (this.mVideoFilePath.isEmpty()) {
                this.mBackgroundView.setVisibility(0);
                this.mVideoGrid.setVisibility(8);
            } else {
                this.mBackgroundView.setVisibility(8);
                this.mVideoGrid.setVisibility(0);
            }
            this.mAdapter = new VideoAdapter(this.mActivity);
            this.mVideoGrid.setAdapter(this.mAdapter);
            this.mVideoGrid.setOnItemClickListener(this.mAdapter);
            this.mVideoGrid.setOnItemLongClickListener(this.mAdapter);
            this.mCloudLayout = this.mRootView.findViewById(R.id.login_cloud_disk_ll);
            ((TextView) this.mRootView.findViewById(R.id.login_cloud_disk)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseVideoFragment.this.getActivity(), CloudDiskLoginActivity.class);
                    BaseVideoFragment.this.startActivity(intent);
                }
            });
            setGridNum();
            // initPopupWindow reads mChooseFileList and mCloudLayout, so it must run after both
            // are set above.
            initPopupWindow();
        }
        // A cached root may still be attached to its old container; it is detached first because a
        // view can have only one parent.
        ViewGroup parent = (ViewGroup) this.mRootView.getParent();
        if (parent != null) {
            parent.removeView(this.mRootView);
        }
        if (getCloudDiskEnable()) {
            this.mCloudLayout.setVisibility(0);
        } else {
            this.mCloudLayout.setVisibility(8);
        }
        return this.mRootView;
    }

    /**
     * Result code 1 carries a "paths" list that replaces the grid contents; playback is started
     * with startActivityForResult from onItemClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            this.mVideoFilePath = data.getStringArrayListExtra("paths");
            this.mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getImageSize();
        setGridNum();
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * If an export is still running, it is stopped and this waits on the UI thread until run()
     * returns, so the thread does not keep touching the fragment afterwards.
     */
    @Override
    public void onDestroyView() {
        if (this.mIsConverting) {
            try {
                this.mIsConverting = false;
                this.mHasNotSupFile = false;
                this.ci.ConvertPause();
                if (this.mConvertThread != null) {
                    this.mConvertThread.join();
                }
                if (this.mDialog != null && this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    /**
     * Drops the host's reference only for the CCTV host, then releases lists, bitmap, popup and
     * wait dialog; the adapter's null check on the file list guards against a redraw after this
     * point.
     */
    @Override
    public void onDestroy() {
        if (this.mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) this.mActivity).setFlagment(null);
        }
        if (this.mVideoFilePath != null) {
            this.mVideoFilePath.clear();
            this.mVideoFilePath = null;
        }
        if (this.mChooseFileList != null) {
            this.mChooseFileList.clear();
            this.mChooseFileList = null;
        }
        if (this.mAdapter != null) {
            this.mAdapter = null;
        }
        if (this.mBitmap != null) {
            this.mBitmap.recycle();
            this.mBitmap = null;
        }
        if (this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
            this.mPopupWindow = null;
        }
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Entering edit mode shows the bottom menu at the bottom of the grid (gravity 80 is BOTTOM)
     * and hides the cloud-disk bar (4 is INVISIBLE); leaving it dismisses the menu, restores the
     * bar and clears the selection. Either way the grid redraws and the subclass gets fresh edit,
     * menu and select-all states; select-all gets true while not every item is chosen.
     */
    private void setEditable(boolean isEditable) {
        if (isEditable) {
            this.mIsCheckMode = true;
            if (!this.mPopupWindow.isShowing()) {
                this.mPopupWindow.showAtLocation(this.mVideoGrid, 80, 0, 0);
                this.mCloudLayout.setVisibility(4);
            }
        } else {
            this.mIsCheckMode = false;
            if (this.mPopupWindow.isShowing()) {
                this.mPopupWindow.dismiss();
                if (getCloudDiskEnable()) {
                    this.mCloudLayout.setVisibility(0);
                } else {
                    this.mCloudLayout.setVisibility(8);
                }
            }
            this.mChooseFileList.clear();
        }
        this.mAdapter.notifyDataSetChanged();
        notifyEditMode(isEditable);
        notifyBottomMenuEnable(!this.mChooseFileList.isEmpty());
        notifySeleteAll(this.mChooseFileList.size() != this.mVideoFilePath.size());
    }

    /**
     * Clears the reference only when the dialog was showing, so a dialog that was never shown is
     * left as it is.
     */
    private void dismissDialog() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    /**
     * Column width is the screen width minus 48 pixels, divided by the column count. For example,
     * 1080 by 1920 is portrait: (1080 - 48) / 2 = 516 wide and 516 - 20 = 496 high; 1920 by 1080
     * gives (1920 - 48) / 3 = 624 by 604.
     */
    private void getImageSize() {
        WindowManager wm = this.mActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        this.mIsPortrait = width <= height;
        this.mWidth = (width - 48) / (this.mIsPortrait ? 2 : 3);
        this.mHeight = this.mWidth - 20;
    }

    private void setGridNum() {
        this.mVideoGrid.setNumColumns(this.mIsPortrait ? 2 : 3);
    }

    /**
     * Builds the full-width bottom menu from the subclass view, with the height of
     * local_file_menu_height, and pins the cloud-disk bar to the same height at the bottom of the
     * parent (rule 12 is ALIGN_PARENT_BOTTOM).
     */
    private void initPopupWindow() {
        float height = this.mActivity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
        this.mPopupWindow = new PopupWindow(initBottomView(), -1, (int) height);
        this.mPopupWindow.setOutsideTouchable(true);
        this.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseVideoFragment.this.mCloudLayout.setVisibility(8);
            }
        });
        // Action 4 is ACTION_OUTSIDE; returning true for it consumes outside touches, so tapping
        // elsewhere does not go to the popup's own outside handling.
        this.mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == 4;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int) height);
        params.addRule(12);
        this.mCloudLayout.setLayoutParams(params);
        notifyBottomMenuEnable(!this.mChooseFileList.isEmpty());
    }

    /**
     * Resets every export counter and flag, shows a non-cancelable dialog that holds the progress
     * bar, the output path and a cancel button, then starts run() on a new thread. A second call
     * while an export is running does nothing.
     */
    protected void exportDavToMp4() {
        if (!this.mIsConverting) {
            this.mIsConverting = true;
            this.mHasNotSupFile = false;
            this.mFinished = false;
            this.mCurrentBytes = 0.0d;
            this.mTotalBytes = 0L;
            this.mConveredBytes = 0L;
            this.mFaileCount = 0;
            this.mEachFileSizeList.clear();
            View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.localfile_export_mp4_progress, (ViewGroup) null);
            this.mProgressBar = (ProgressBar) progressView.findViewById(R.id.progress_bar);
            this.mProgressTV = (TextView) progressView.findViewById(R.id.progress);
            this.mCancelBtn = (Button) progressView.findViewById(R.id.cancel);
            this.mMp4SavePath = (TextView) progressView.findViewById(R.id.mp4_savepath);
            this.mMp4SavePath.setText(getString(R.string.mp4_save_path) + this.MP4PATH);
            this.mDialog = new Dialog(getActivity(), R.style.Theme_dialog);
            this.mDialog.setCancelable(false);
            this.mDialog.setCanceledOnTouchOutside(false);
            this.mDialog.show();
            this.mDialog.setContentView(progressView);
            this.mConvertThread = new Thread(this);
            this.mConvertThread.start();
            // Cancel clears the running flag so run() stops before its next file, pauses the
            // converter and closes the dialog without a result toast.
            this.mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseVideoFragment.this.mIsConverting = false;
                    BaseVideoFragment.this.mHasNotSupFile = false;
                    BaseVideoFragment.this.mDialog.dismiss();
                    BaseVideoFragment.this.ci.ConvertPause();
                    BaseVideoFragment.this.mFaileCount = 0;
                }
            });
        }
    }

    /**
     * Toggles between selecting nothing and selecting everything; when only some items are chosen,
     * the missing ones are appended, and the contains check keeps duplicates out.
     */
    protected void onSelectAllClick() {
        if (this.mChooseFileList.size() == this.mVideoFilePath.size()) {
            this.mChooseFileList.clear();
        } else {
            for (String path : this.mVideoFilePath) {
                if (!this.mChooseFileList.contains(path)) {
                    this.mChooseFileList.add(path);
                }
            }
        }
        notifySeleteAll(this.mChooseFileList.size() != this.mVideoFilePath.size());
        notifyBottomMenuEnable(!this.mChooseFileList.isEmpty());
        this.mAdapter.notifyDataSetChanged();
    }

    protected void onEditClick() {
        if (!this.mIsCheckMode) {
            setEditable(true);
        } else {
            setEditable(false);
        }
    }

    /**
     * Shares the clip behind each selected snapshot: the .dav with the same base name when it
     * exists, otherwise the .mp4 next to it. For example, /x/a.jpg becomes /x/a.dav, then
     * /x/a.mp4. If a selected item has neither, a toast is shown and nothing is shared.
     */
    protected void shareSelectedFiles() {
        Uri uri;
        ArrayList<Uri> uriList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 24) {
            for (int i = 0; i < this.mChooseFileList.size(); i++) {
                String path = this.mChooseFileList.get(i);
                String filePath = path.substring(0, path.lastIndexOf(".")) + ".dav";
                if (!new File(filePath).exists()) {
                    filePath = filePath.replace(".dav", ".mp4");
                    if (!new File(filePath).exists()) {
                        showToast("File not exist");
                        return;
                    }
                }
                File mediaFile = new File(filePath);
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", mediaFile);
                uriList.add(uri);
            }
        } else {
            for (int i2 = 0; i2 < this.mChooseFileList.size(); i2++) {
                String path2 = this.mChooseFileList.get(i2);
                String filePath3 = path2.substring(0, path2.lastIndexOf(".")) + ".dav";
                if (!new File(filePath3).exists()) {
                    filePath3 = filePath3.replace(".dav", ".mp4");
                    if (!new File(filePath3).exists()) {
                        showToast("File not exist");
                        return;
                    }
                }
                uriList.add(Uri.parse("file://" + filePath3));
            }
        }
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.setType("*/*");
        // Flag value 3 combines the grant-read and grant-write URI permission flags, so the
        // receiving app can open the content URIs.
        intent.addFlags(3);
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uriList);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * After confirmation, deletes each selected snapshot that still exists, together with its .dav
     * sibling, on a worker thread. Only the paths actually deleted are then removed from the list
     * on the UI thread, and the grid switches to the empty background when nothing remains.
     */
    protected void deleteSelectedFiles() {
        new AlertDialog.Builder(this.mActivity).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseVideoFragment.this.mProgressDialog = ProgressDialog.show(BaseVideoFragment.this.mActivity, BaseVideoFragment.this.mActivity.getString(R.string.common_msg_wait), BaseVideoFragment.this.mActivity.getString(R.string.common_msg_wait));
                BaseVideoFragment.this.mProgressDialog.setCancelable(false);
                new Thread() {
                    @Override
                    public void run() {
                        final ArrayList<String> removed = new ArrayList<>();
                        for (int i = 0; i < BaseVideoFragment.this.mChooseFileList.size(); i++) {
                            File file = new File((String) BaseVideoFragment.this.mChooseFileList.get(i));
                            if (file.exists()) {
                                // Recorded before deletion so that the UI update removes exactly
                                // these entries; a selected path whose file was already gone stays
                                // in the list.
                                removed.add(BaseVideoFragment.this.mChooseFileList.get(i));
                                String filePath = file.getAbsolutePath();
                                String fileDav = filePath.substring(0, filePath.lastIndexOf(".")) + ".dav";
                                File fileDavnm = new File(fileDav);
                                if (fileDavnm.exists()) {
                                    fileDavnm.delete();
                                }
                                file.delete();
                            }
                        }
                        BaseVideoFragment.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseVideoFragment.this.mVideoFilePath.removeAll(removed);
                                BaseVideoFragment.this.mChooseFileList.clear();
                                BaseVideoFragment.this.notifyBottomMenuEnable(!BaseVideoFragment.this.mChooseFileList.isEmpty());
                                BaseVideoFragment.this.mAdapter.notifyDataSetChanged();
                                BaseVideoFragment.this.mVideoGrid.invalidate();
                                BaseVideoFragment.this.mVideoGrid.postInvalidate();
                                if (BaseVideoFragment.this.mVideoFilePath.isEmpty()) {
                                    BaseVideoFragment.this.mBackgroundView.setVisibility(0);
                                    BaseVideoFragment.this.mVideoGrid.setVisibility(8);
                                } else {
                                    BaseVideoFragment.this.mBackgroundView.setVisibility(8);
                                    BaseVideoFragment.this.mVideoGrid.setVisibility(0);
                                }
                            }
                        });
                        BaseVideoFragment.this.dismissDialog();
                    }
                }.start();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Runs on the UI thread through mHandler because the converter reports from another thread.
     * The percentage is current bytes over total bytes; for example, 200 of 300 gives 66. Reaching
     * 100 schedules the finish with a two-second delay so the full bar stays visible.
     */
    private void updateProgress() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!BaseVideoFragment.this.mFinished) {
                        int i = (int) ((BaseVideoFragment.this.mCurrentBytes * 1.0d) / BaseVideoFragment.this.mTotalBytes * 100.0d);
                        BaseVideoFragment.this.mProgressBar.setProgress(i);
                        BaseVideoFragment.this.mProgressTV.setText(BaseVideoFragment.this.getString(R.string.mp4_converting) + i + "%");
                        if (i >= 100) {
                            BaseVideoFragment.this.exportFinished(2000);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets mFinished at once so later progress posts are ignored, then after the delay closes the
     * dialog and shows the result. $1$ becomes the number of selected files and $2$ that number
     * minus failures; for example, 5 selected with 1 failure gives 5 and 4. The selection is then
     * cleared and the running flag dropped.
     */
    private void exportFinished(int delay) {
        this.mFinished = true;
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseVideoFragment.this.mDialog.dismiss();
                    String temp = BaseVideoFragment.this.getString(R.string.mp4_convert_result);
                    String text = temp.replace("$1$", "" + BaseVideoFragment.this.mChooseFileList.size()).replace("$2$", "" + (BaseVideoFragment.this.mChooseFileList.size() - BaseVideoFragment.this.mFaileCount));
                    StringBuffer sb = new StringBuffer(text);
                    if (BaseVideoFragment.this.mHasNotSupFile) {
                        sb.append("\r\n");
                        sb.append(BaseVideoFragment.this.getString(R.string.mp4_msg_error));
                        BaseVideoFragment.this.mHasNotSupFile = false;
                    }
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast mp4Toast = Toast.makeText(BaseVideoFragment.this.mActivity, sb.toString(), 1);
                    mp4Toast.show();
                    BaseVideoFragment.this.mChooseFileList.clear();
                    BaseVideoFragment.this.mFaileCount = 0;
                    BaseVideoFragment.this.notifyBottomMenuEnable(!BaseVideoFragment.this.mChooseFileList.isEmpty());
                    BaseVideoFragment.this.mAdapter.notifyDataSetChanged();
                    BaseVideoFragment.this.mIsConverting = false;
                } catch (Exception e) {
                }
            }
        }, delay);
    }

    /**
     * Lists entries in the folder whose names end in .jpg in any case, so a directory is descended
     * into only if its own name ends that way. When the folder cannot be listed, listFiles returns
     * null and the current list is kept unchanged. The result is sorted in reverse string order,
     * so a path ending in b.jpg comes before one ending in a.jpg.
     */
    private void getFilePath(String path) {
        if (path != null) {
            File file = new File(path);
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().toLowerCase(Locale.US).endsWith(".jpg");
                }
            });
            if (files != null) {
                this.mVideoFilePath.clear();
                for (File f : files) {
                    if (f.isDirectory()) {
                        getFilePath(f.getPath());
                    } else {
                        this.mVideoFilePath.add(f.getPath());
                    }
                }
                Collections.sort(this.mVideoFilePath, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
            }
        }
    }

    /**
     * Reformats a compact time string into "yyyy-MM-dd HH:mm:ss" form. When parsing fails the date
     * stays null, Calendar.setTime then throws, and the outer catch makes the method return null,
     * which getView treats as "show the raw name".
     */
    private String getTimeByString(String timeString, String type) {
        String time = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(type, Locale.US);
            Date date = null;
            try {
                date = sdf.parse(timeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
            // MINUTE and SECOND; MONTH counts from zero, hence the + 1.
            int year = cal.get(1);
            int month = cal.get(2) + 1;
            int day = cal.get(5);
            int hourOfDay = cal.get(11);
            int minute = cal.get(12);
            int second = cal.get(13);
            time = String.format(Locale.US, "%4d-%02d-%02d %02d:%02d:%02d", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hourOfDay), Integer.valueOf(minute), Integer.valueOf(second));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return time;
    }

    /**
     * Draws one cell per snapshot path and handles the grid's taps and long presses; it reads the
     * selection and mode state of the enclosing fragment directly.
     */
    private class VideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        private LayoutInflater mInflater;
        private DisplayImageOptions mDefaultOptions;

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds a cell's child views in its tag, so a recycled cell skips the findViewById
         * lookups.
         */
        class ViewHolder {
            ImageView checkedBgIcon;
            ImageView playIcon;
            TextView text;
            ImageView video;

            ViewHolder() {
            }
        }

        public VideoAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            // The stub and failure drawable is shown while a thumbnail loads or when it cannot be
            // read; RGB_565 uses two bytes per pixel instead of four.
            this.mDefaultOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.localfile_body_davbg_n).showStubImage(R.drawable.localfile_body_davbg_n).cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return BaseVideoFragment.this.mVideoFilePath != null ? BaseVideoFragment.this.mVideoFilePath.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        /**
         * Sets the check overlay from the selection, labels the cell with the time parsed from the
         * file name, and makes sure a scaled thumbnail exists under THUMBPATH with the snapshot's
         * file name before the image loader displays that thumbnail file.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.video_item, (ViewGroup) null);
                holder = new ViewHolder();
                holder.video = (ImageView) convertView.findViewById(R.id.video_image);
                holder.checkedBgIcon = (ImageView) convertView.findViewById(R.id.video_checked);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.video_play);
                holder.text = (TextView) convertView.findViewById(R.id.video_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Outside check mode, the play icon replaces the check mark and the label uses its
            // normal background.
            if (!BaseVideoFragment.this.mIsCheckMode || BaseVideoFragment.this.mChooseFileList == null) {
                holder.checkedBgIcon.setVisibility(8);
                holder.playIcon.setVisibility(0);
                holder.text.setBackgroundResource(R.color.localfile_datetime_bg_nor);
            } else {
                holder.checkedBgIcon.setVisibility(0);
                holder.playIcon.setVisibility(8);
                if (BaseVideoFragment.this.mChooseFileList.contains(BaseVideoFragment.this.mVideoFilePath.get(position))) {
                    holder.checkedBgIcon.setSelected(true);
                    holder.text.setBackgroundResource(R.color.localfile_datetime_bg_checked);
                } else {
                    holder.checkedBgIcon.setSelected(false);
                    holder.text.setBackgroundResource(R.color.localfile_datetime_bg_nor);
                }
            }
            // The base name between the last slash and the last dot is parsed as yyyyMMddHHmmss;
            // for example, /x/abc.jpg gives "abc", which fails to parse and is shown as it is.
            String fileName = ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).substring(((String) BaseVideoFragment.this.mVideoFilePath.get(position)).lastIndexOf("/") + 1, ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).lastIndexOf("."));
            String timeText = BaseVideoFragment.this.getTimeByString(fileName, "yyyyMMddHHmmss");
            if (timeText == null) {
                holder.text.setText(fileName);
            } else {
                holder.text.setText(timeText);
            }
            int i = ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).lastIndexOf("/");
            StringBuffer videoThumb = new StringBuffer();
            videoThumb.append(BaseVideoFragment.this.THUMBPATH).append(((String) BaseVideoFragment.this.mVideoFilePath.get(position)).substring(i + 1, ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).length()));
            // Thumbnails are made only once per file: a bounds-only pass reads the width, the
            // sample size is set to the width ratio when the image is wider than a cell, then the
            // real decode is scaled to exactly mWidth by mHeight and saved.
            if (!new File(videoThumb.toString()).exists()) {
                try {
                    BaseVideoFragment.this.mOptions.inJustDecodeBounds = true;
                    BaseVideoFragment.this.mBitmap = BitmapFactory.decodeFile((String) BaseVideoFragment.this.mVideoFilePath.get(position), BaseVideoFragment.this.mOptions);
                    if (BaseVideoFragment.this.mOptions.outWidth > BaseVideoFragment.this.mWidth) {
                        // For example, an outWidth of 1920 and a cell width of 516 give 1920 / 516
                        // = 3 by integer division.
                        BaseVideoFragment.this.mOptions.inSampleSize = BaseVideoFragment.this.mOptions.outWidth / BaseVideoFragment.this.mWidth;
                    }
                    BaseVideoFragment.this.mOptions.inJustDecodeBounds = false;
                    BaseVideoFragment.this.mBitmap = BitmapFactory.decodeFile((String) BaseVideoFragment.this.mVideoFilePath.get(position), BaseVideoFragment.this.mOptions);
                    if (BaseVideoFragment.this.mBitmap != null) {
                        BaseVideoFragment.this.mBitmap = Bitmap.createScaledBitmap(BaseVideoFragment.this.mBitmap, BaseVideoFragment.this.mWidth, BaseVideoFragment.this.mHeight, false);
                        UIUtility.saveBitmapToSDCard(BaseVideoFragment.this.mBitmap, videoThumb.toString());
                    }
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    BaseVideoFragment.this.mOptions.inSampleSize = 6;
                    BaseVideoFragment.this.mBitmap = BitmapFactory.decodeFile((String) BaseVideoFragment.this.mVideoFilePath.get(position), BaseVideoFragment.this.mOptions);
                    if (BaseVideoFragment.this.mBitmap != null) {
                        BaseVideoFragment.this.mBitmap = Bitmap.createScaledBitmap(BaseVideoFragment.this.mBitmap, BaseVideoFragment.this.mWidth, BaseVideoFragment.this.mHeight, false);
                        holder.video.setImageBitmap(BaseVideoFragment.this.mBitmap);
                        UIUtility.saveBitmapToSDCard(BaseVideoFragment.this.mBitmap, videoThumb.toString());
                    }
                }
            }
            try {
                BaseImageLoader.display(holder.video, videoThumb.toString(), this.mDefaultOptions);
            } catch (OutOfMemoryError error2) {
                Log.e("localfile", "OutOfMemoryError");
            }
            return convertView;
        }

        /**
         * In check mode a tap toggles the item in the selection and updates this cell's views
         * directly, without a full redraw. Otherwise, after checking storage, it opens playback of
         * the .dav that shares the snapshot's base name, with the bare name as a separate extra.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
            if (BaseVideoFragment.this.mIsCheckMode) {
                ImageView checkedBgIcon = (ImageView) convertView.findViewById(R.id.video_checked);
                TextView bgText = (TextView) convertView.findViewById(R.id.video_text);
                if (!BaseVideoFragment.this.mChooseFileList.contains(BaseVideoFragment.this.mVideoFilePath.get(position))) {
                    BaseVideoFragment.this.mChooseFileList.add((String) BaseVideoFragment.this.mVideoFilePath.get(position));
                    checkedBgIcon.setSelected(true);
                    bgText.setBackgroundResource(R.color.localfile_datetime_bg_checked);
                } else {
                    BaseVideoFragment.this.mChooseFileList.remove(BaseVideoFragment.this.mVideoFilePath.get(position));
                    checkedBgIcon.setSelected(false);
                    bgText.setBackgroundResource(R.color.localfile_datetime_bg_nor);
                }
                BaseVideoFragment.this.notifySeleteAll(BaseVideoFragment.this.mChooseFileList.size() != BaseVideoFragment.this.mVideoFilePath.size());
                BaseVideoFragment.this.notifyBottomMenuEnable(!BaseVideoFragment.this.mChooseFileList.isEmpty());
            } else if (!UIUtility.checkSDCard()) {
                BaseVideoFragment.this.showToast(R.string.common_msg_sdcard_full);
            } else {
                Intent intent = new Intent();
                String fileName = ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).substring(((String) BaseVideoFragment.this.mVideoFilePath.get(position)).lastIndexOf("/") + 1, ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).lastIndexOf("."));
                intent.putExtra("name", fileName);
                intent.putExtra("fileName", ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).substring(0, ((String) BaseVideoFragment.this.mVideoFilePath.get(position)).lastIndexOf(".")) + ".dav");
                if (BaseVideoFragment.CCTV_MODE.equals(BaseVideoFragment.this.getMode())) {
                    intent.setClass(BaseVideoFragment.this.mActivity, FilePlayBackActivity.class);
                } else {
                    intent.setClass(BaseVideoFragment.this.mActivity, DoorFilePlayBackActivity.class);
                }
                // Request code 0; a result of 1 from the playback screen replaces the list in
                // onActivityResult.
                BaseVideoFragment.this.startActivityForResult(intent, 0);
                BaseVideoFragment.this.mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }

        /**
         * Returning false in check mode lets the normal tap handling toggle the item; otherwise
         * the pressed item is selected, edit mode starts, and true consumes the press so no tap
         * follows.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (BaseVideoFragment.this.mIsCheckMode) {
                return false;
            }
            if (!BaseVideoFragment.this.mChooseFileList.contains(BaseVideoFragment.this.mVideoFilePath.get(position))) {
                BaseVideoFragment.this.mChooseFileList.add((String) BaseVideoFragment.this.mVideoFilePath.get(position));
            }
            BaseVideoFragment.this.setEditable(true);
            BaseVideoFragment.this.notifySeleteAll(BaseVideoFragment.this.mChooseFileList.size() != BaseVideoFragment.this.mVideoFilePath.size());
            BaseVideoFragment.this.notifyBottomMenuEnable(!BaseVideoFragment.this.mChooseFileList.isEmpty());
            return true;
        }
    }

    /**
     * Pressing a key in check mode only leaves check mode, which also clears the selection.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.mIsCheckMode) {
            setEditable(false);
            return false;
        }
        return true;
    }

    /**
     * Rescans the folder each time the fragment comes back, so clips recorded or deleted elsewhere
     * show up, and switches between the grid and the empty background.
     */
    @Override
    public void onResume() {
        getFilePath(this.VIDEOPATH);
        if (this.mVideoFilePath.isEmpty()) {
            this.mBackgroundView.setVisibility(0);
            this.mVideoGrid.setVisibility(8);
        } else {
            this.mBackgroundView.setVisibility(8);
            this.mVideoGrid.setVisibility(0);
        }
        this.mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Converter callbacks arrive off the UI thread; they only update shared counters and flags and
     * hand UI work to mHandler.
     */
    class ExportProgressListener extends ConvertListener {
        ExportProgressListener() {
        }

        /**
         * Estimates the bytes done as finished files plus the reported share of the current file.
         * For example, with 1000 bytes already done and a 2000-byte current file at 50 percent,
         * this gives 1000 + 2000 * 50 / 100 = 2000.
         */
        @Override
        public void notifyPosition(int percent) {
            BaseVideoFragment.this.mCurrentBytes = BaseVideoFragment.this.mConveredBytes + ((((Long) BaseVideoFragment.this.mEachFileSizeList.get(BaseVideoFragment.this.mCurCount)).longValue() * percent) / 100);
            BaseVideoFragment.this.updateProgress();
        }

        @Override
        public void notifyError(int errorCode) {
            // Code 2 only flags an unsupported file for the result message; codes 5 and 6 count a
            // failure and, when the failing file is the last one selected, finish at once because
            // no progress callback will reach 100; code 7 stops the export and posts the toast
            // from that branch; other codes are ignored.
            switch (errorCode) {
                case 2:
                    BaseVideoFragment.this.mHasNotSupFile = true;
                    return;
                case 3:
                case 4:
                default:
                    return;
                case 5:
                case 6:
                    BaseVideoFragment.this.mFaileCount++;
                    if (BaseVideoFragment.this.mCurCount >= BaseVideoFragment.this.mChooseFileList.size() - 1) {
                        BaseVideoFragment.this.exportFinished(0);
                        return;
                    }
                    return;
                case 7:
                    if (BaseVideoFragment.this.mDialog != null && BaseVideoFragment.this.mDialog.isShowing()) {
                        BaseVideoFragment.this.mDialog.dismiss();
                    }
                    BaseVideoFragment.this.mIsConverting = false;
                    BaseVideoFragment.this.mHasNotSupFile = false;
                    BaseVideoFragment.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseVideoFragment.this.showToast(R.string.mp4_convert_erroe_sdcard_full);
                        }
                    });
                    return;
            }
        }
    }

    /**
     * Body of the export thread. The first pass records each .dav size in selection order (a
     * missing file counts as 0) and sums the total, so progress can be weighed by bytes. The
     * second pass converts each file into MP4PATH under its base name until the running flag is
     * cleared.
     */
    @Override
    public void run() {
        File mp4File = new File(this.MP4PATH);
        if (!mp4File.exists()) {
            mp4File.mkdirs();
        }
        Iterator<String> it = this.mChooseFileList.iterator();
        while (it.hasNext()) {
            String imgPath = it.next();
            // String.replace changes every ".jpg" in the path, not only the extension.
            String src = imgPath.replace(".jpg", ".dav");
            File df = new File(src);
            long fileSize = df.length();
            this.mEachFileSizeList.add(Long.valueOf(fileSize));
            this.mTotalBytes += fileSize;
        }
        this.mCurCount = 0;
        // Walks a copy of the selection because exportFinished clears the real list on the UI
        // thread, which could otherwise break this iterator mid-loop.
        Iterator<String> it2 = new ArrayList<>(this.mChooseFileList).iterator();
        while (it2.hasNext()) {
            String imgPath2 = it2.next();
            if (this.mIsConverting) {
                String src2 = imgPath2.replace(".jpg", ".dav");
                String fileName = src2.substring(src2.lastIndexOf("/") + 1, src2.lastIndexOf("."));
                this.ci.ConvertDavToMp4(this.progressListner, src2, this.MP4PATH, fileName);
                // The file's full size is added after its conversion call returns, so the next
                // file's progress starts from the bytes of all earlier files.
                this.mConveredBytes += this.mEachFileSizeList.get(this.mCurCount).longValue();
                this.mCurCount++;
            } else {
                return;
            }
        }
    }
}
