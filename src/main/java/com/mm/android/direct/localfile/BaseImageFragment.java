/*
 * Shows the .jpg snapshots in one folder under the app's external Downloads "snapshot" directory
 * as a grid, with a view mode and a check mode for multi-select, delete and share. onCreate works
 * out the image and thumbnail folders from the subclass's getFilePath() and scans them, and
 * onCreateView builds the grid and its bottom popup menu once and reuses them. The adapter makes
 * each missing thumbnail from the full image, saves it, and then loads the saved file.
 * mPhotoFilePath (all paths), mChooseFileList (the selection) and mIsCheckMode are shared by all
 * of these. Every selection change is reported back through the three abstract notify callbacks.
 */
package com.mm.android.direct.localfile;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.BaseImageLoader;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Subclasses supply the folder, the popup menu content and the cloud-disk flag, and receive the
 * selection callbacks. The host activity forwards key presses through OnKeyDownListener.
 */
public abstract class BaseImageFragment extends BaseFragment implements CCTVMainActivity.OnKeyDownListener {

    /**
     * The value is joined straight before ".thumb/", so the thumbnail folder ends up inside the
     * image folder only when the value ends with a slash.
     */
    protected abstract String getFilePath();

    //SD卡根目录
    private final String SDCARD = MyApplication.getInstance().getExternalFilesDir
                                      (Environment.DIRECTORY_DOWNLOADS).getPath();

    //快照路径
    private String IMAGEPATH = SDCARD + "/snapshot/";

    // 缩略图的保存路径
    private String THUMBPATH = SDCARD + "/snapshot/.thumb/";

    /** 准备加载的图片路径 */
    private ArrayList<String> mPhotoFilePath = new ArrayList<String>();

    /**
     * True while taps toggle selection instead of opening the viewer; it is changed only through
     * setEditable.
     */
    private boolean mIsCheckMode = false;

    private GridView mPhotoGrid;

    private ImageAdapter mAdapter;

    private PopupWindow mPopupWindow;

    private View mCloudLayout;

    /**
     * Holds full paths of the selected photos. It is created in onCreateView, so anything that
     * touches it needs the view to have been built first.
     */
    private ArrayList<String> mChooseFileList;

    /**
     * Shared by every thumbnail decode. inSampleSize starts at 5 and is overwritten per image
     * without being reset, so a later image can inherit an earlier value.
     */
    private BitmapFactory.Options mOptions;

    /**
     * Holds the last thumbnail bitmap produced by getView; onDestroy recycles it.
     */
    private Bitmap mBitmap;

    private Activity mActivity;

    private TextView backgroundView;

    /**
     * Thumbnail target width in pixels, computed by getImageSize.
     */
    private int mWidth;

    /**
     * Thumbnail target height, always 20 pixels less than mWidth.
     */
    private int mHeight;

    /**
     * Picks the column count (4 or 6) and the divisor used for the thumbnail width.
     */
    private boolean mIsPortrait;

    /**
     * Becomes the content of the bottom popup shown in check mode; called once, from
     * initPopupWindow.
     */
    protected abstract View initBottomView();

    /**
     * Decides whether the cloud-disk login bar is shown while not in check mode.
     */
    protected abstract boolean getCloudDiskEnable();

    /**
     * Kept across onCreateView calls so the layout, adapter and popup are built only once.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here because getImageSize and the dialogs need it before and outside the view
        // callbacks.
        mActivity = getActivity();

        // Registering routes the host's key presses to onKeyDown.
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).setFlagment(this);
        } else if (mActivity instanceof DoorActivity) {
            ((DoorActivity) mActivity).setCurFragment(this);
        }

        // For a subfolder value of "abc/" this gives ".../snapshot/abc/" for images and
        // ".../snapshot/abc/.thumb/" for thumbnails.
        IMAGEPATH = SDCARD + "/snapshot/" + getFilePath();
        THUMBPATH = SDCARD + "/snapshot/" + getFilePath() + ".thumb/";

        // The first scan runs before any view exists, so onCreateView can already choose between
        // the empty-text view and the grid.
        getFilePath(IMAGEPATH);

        getImageSize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from the viewer carries the remaining paths under "paths" and replaces the
        // list outright; onResume later rescans the folder anyway.
        if (resultCode == 1) {
            mPhotoFilePath = data.getStringArrayListExtra("paths");
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Only the CCTVMainActivity registration is undone here.
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).setFlagment(null);
        }
        // 清空路径集合
        if (mPhotoFilePath != null) {
            mPhotoFilePath.clear();
            mPhotoFilePath = null;
        }
        // 清空已选中列表
        if (mChooseFileList != null) {
            mChooseFileList.clear();
            mChooseFileList = null;
        }

        if (mAdapter != null) {
            mAdapter = null;
        }

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // Closes a deletion progress dialog that may still be open.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Shown during deletion and closed through dismissDialog.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * keyCode is not checked, so any forwarded key leaves check mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 编辑状态直接切换为查看状态并返回false，其他情况返回true
        if (mIsCheckMode) {
            setEditable(false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 当屏幕方向改变时，重新布局的时候调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Width and orientation change on rotation, so size and column count are recomputed.
        // Thumbnails already on disk keep their old size, because getView only creates missing
        // ones.
        getImageSize();

        setGridNum();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip this block and return the same view tree, so selection and mode survive
        // view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.localfile_photo_grid, container, false);

            // 缩略图目录不存在时新建
            UIUtility.createFilePath(null, THUMBPATH);

            backgroundView = (TextView) rootView.findViewById(R.id.photo_grid_background);

            mChooseFileList = new ArrayList<String>();
            mOptions = new BitmapFactory.Options();
            // Starting sample size, used until a thumbnail decode replaces it.
            mOptions.inSampleSize = 5;
            mPhotoGrid = (GridView) rootView.findViewById(R.id.photo_grid);
            // 如果路径中没有数据，则显示背景文字
            if (mPhotoFilePath.isEmpty()) {
                backgroundView.setVisibility(View.VISIBLE);
                mPhotoGrid.setVisibility(View.GONE);
            } else {
                backgroundView.setVisibility(View.GONE);
                mPhotoGrid.setVisibility(View.VISIBLE);
            }

            // The adapter also acts as the click and long-click listener.
            mAdapter = new ImageAdapter(mActivity);
            mPhotoGrid.setAdapter(mAdapter);
            mPhotoGrid.setOnItemClickListener(mAdapter);
            mPhotoGrid.setOnItemLongClickListener(mAdapter);

            setGridNum();

            mCloudLayout = rootView.findViewById(R.id.login_cloud_disk_ll);
            TextView tv = (TextView) rootView.findViewById(R.id.login_cloud_disk);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CloudDiskLoginActivity.class);
                    startActivity(intent);
                }
            });

            // Must run after mCloudLayout and mChooseFileList are set, because initPopupWindow
            // uses both.
            initPopupWindow();
        }

        // A view that still has a parent cannot be added again, so the cached root is detached
        // before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        if (getCloudDiskEnable()) {
            mCloudLayout.setVisibility(View.VISIBLE);
        } else {
            mCloudLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * For example, a 1080x1920 display is portrait, giving mWidth = (1080-48)/2 = 516 and mHeight
     * = 496. A 1920x1080 display gives (1920-48)/3 = 624 and 604. A square display counts as
     * portrait.
     */
    private void getImageSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int tempVal = display.getWidth();
        mIsPortrait = tempVal > display.getHeight() ? false : true;
        mWidth = (tempVal - 48) / (mIsPortrait ? 2 : 3);
        mHeight = mWidth - 20;
    }

    private void setGridNum() {
        int num = mIsPortrait ? 4 : 6;
        mPhotoGrid.setNumColumns(num);
        mPhotoGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }

    /**
     * Entering check mode keeps the current selection, which a long press relies on. Leaving it
     * clears the selection. Both paths then refresh the grid and report the mode, whether any
     * photo is selected, and whether not all are selected.
     */
    void setEditable(boolean isEdit) {
        if (true == isEdit) {
            mIsCheckMode = true;
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mPhotoGrid, Gravity.BOTTOM, 0, 0);
                mCloudLayout.setVisibility(View.INVISIBLE);
            }

        } else {
            mIsCheckMode = false;
            if (mPopupWindow.isShowing()) {
                // dismiss() fires the listener that hides the cloud bar, so the visibility set
                // just after is what finally applies.
                mPopupWindow.dismiss();
                if (getCloudDiskEnable()) {
                    mCloudLayout.setVisibility(View.VISIBLE);
                } else {
                    mCloudLayout.setVisibility(View.GONE);
                }
            }
            mChooseFileList.clear();
        }

        mAdapter.notifyDataSetChanged();
        notifyEditMode(isEdit);
        notifyBottomMenuEnable(!mChooseFileList.isEmpty());
        notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
    }

    /**
     * Also called from the deletion worker thread and from onDestroy. The null reset lets a later
     * deletion create a fresh dialog.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onResume() {
        // 重新获取路径，用在图片界面删除后，可以正常获取数据
        getFilePath(IMAGEPATH);
        if (mPhotoFilePath.isEmpty()) {
            backgroundView.setVisibility(View.VISIBLE);
            mPhotoGrid.setVisibility(View.GONE);
        } else {
            backgroundView.setVisibility(View.GONE);
            mPhotoGrid.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * The popup and the cloud bar share the same height from the dimension resource. The cloud bar
     * is pinned to the bottom so both occupy the same strip.
     */
    private void initPopupWindow() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
        View exportView = (View) view.findViewById(R.id.localfile_manage_export);
        exportView.setVisibility(View.GONE);

        int height = mActivity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);

        mPopupWindow = new PopupWindow(initBottomView(), ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPopupWindow.setOutsideTouchable(true);

        // Hides the cloud bar whenever the popup closes; setEditable restores it afterwards when
        // appropriate.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCloudLayout.setVisibility(View.GONE);
            }
        });

        // Consuming ACTION_OUTSIDE before the popup handles it keeps outside taps from closing the
        // menu, so only leaving check mode dismisses it.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mCloudLayout.setLayoutParams(layoutParams);

        // The selection is empty at this point, so the menu starts disabled.
        notifyBottomMenuEnable(!mChooseFileList.isEmpty());
    }

    /**
     * Receives true while at least one photo is not selected.
     */
    protected abstract void notifySeleteAll(boolean b);

    /**
     * Receives true when at least one photo is selected.
     */
    protected abstract void notifyBottomMenuEnable(boolean b);

    /**
     * Receives the mode just set by setEditable.
     */
    protected abstract void notifyEditMode(boolean b);

    protected void onEditClick() {
        if (!mIsCheckMode) {
            setEditable(true);
        } else {
            setEditable(false);
        }
    }

    /**
     * Toggles the selection: if everything is selected it clears the selection, otherwise it adds
     * the missing paths. The contains check keeps out duplicates. With 3 photos and 1 selected, 2
     * are added, the sizes match, and notifySeleteAll receives false.
     */
    protected void selectAll() {

        if (mChooseFileList.size() == mPhotoFilePath.size()) {
            mChooseFileList.clear();
        } else {
            for (String str : mPhotoFilePath) {
                if (!mChooseFileList.contains(str)) {
                    mChooseFileList.add(str);
                }
            }
        }
        notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
        notifyBottomMenuEnable(!mChooseFileList.isEmpty());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, then shows a non-cancelable progress dialog while a background thread
     * deletes the selected files.
     */
    protected void deleteFiles() {
        new AlertDialog.Builder(mActivity).setTitle(R.string.common_msg_title)
                                          .setMessage(R.string.common_msg_del_confirm)
                                          .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait),
                                                      mActivity.getString(R.string.common_msg_connecting));
                mProgressDialog.setCancelable(false);
                new Thread() {
                    @Override
                    public void run() {
                        final ArrayList<String> deletedPaths = new ArrayList<String>();
                        // Only files that still exist are recorded for removal from the grid.
                        for (int i = 0; i < mChooseFileList.size(); i++) {
                            File file = new File(mChooseFileList.get(i));
                            if (file.exists()) {
                                deletedPaths.add(mChooseFileList.get(i));
                                file.delete();
                            }
                        }

                        // The list and views may only be changed on the main thread, so the update
                        // is posted there.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removes only the recorded paths. The selection is cleared, so
                                // the bottom menu becomes disabled.
                                mPhotoFilePath.removeAll(deletedPaths);
                                mChooseFileList.clear();
                                notifyBottomMenuEnable(!mChooseFileList.isEmpty());
                                mAdapter.notifyDataSetChanged();
                                mPhotoGrid.invalidate();
                                mPhotoGrid.postInvalidate();

                                // 如果路径中没有数据，则显示背景文字
                                if (mPhotoFilePath.isEmpty()) {
                                    backgroundView.setVisibility(View.VISIBLE);
                                    mPhotoGrid.setVisibility(View.GONE);
                                } else {
                                    backgroundView.setVisibility(View.GONE);
                                    mPhotoGrid.setVisibility(View.VISIBLE);
                                }

                            }
                        });

                        dismissDialog();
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
     * Shares all selected photos in one ACTION_SEND_MULTIPLE chooser.
     */
    protected void shareImage() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= 24) {
            for (int i = 0; i < mChooseFileList.size(); i++) {
                File file = new File(mChooseFileList.get(i));
                uris.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));
            }
        } else {
            for (int i = 0; i < mChooseFileList.size(); i++) {
                uris.add(Uri.parse("file://" + mChooseFileList.get(i)));
            }
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");

        // These flags let the receiving app open the content URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * 得到指定根目录下所有.jpg文件的全路径名
     * 
     * @param filePath
     */
    private void getFilePath(String filePath) {
        // Collects full paths of files whose names end in .jpg, ignoring case, and sorts them in
        // descending string order, so "b.jpg" comes before "a.jpg".
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File candidate) {
                // Locale.US keeps lowercasing independent of the device language.
                if (candidate.getName().toLowerCase(Locale.US).endsWith(".jpg")) {
                    return true;
                }
                return false;
            }
        });
        // listFiles returns null when the folder is missing or is not a directory, and the
        // existing list is then left untouched.
        if (files == null) {
            return;
        }

        // 重新加载前先清空列表
        mPhotoFilePath.clear();
        for (File f : files) {
            if (f.isDirectory()) {
                // 递归处理子目录
                getFilePath(f.getPath());
            } else {
                mPhotoFilePath.add(f.getPath());
            }
        }

        Collections.sort(mPhotoFilePath, new Comparator<String>() {

            @Override
            public int compare(String str1, String str2) {
                return str2.compareTo(str1);
            }
        });
    }

    /**
     * Grid positions index straight into mPhotoFilePath. The adapter also handles item clicks and
     * long clicks.
     */
    private class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {

        class ViewHolder {
            ImageView photo;
            ImageView checkedBgIcon;
        }

        /**
         * Shows the placeholder drawable while loading and on failure, and caches in memory.
         * RGB_565 uses two bytes per pixel instead of four.
         */
        private DisplayImageOptions mDefaultOptions;

        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mDefaultOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.localfile_body_picturebg_n)
                                                               .showStubImage(R.drawable.localfile_body_picturebg_n)
                                                               .cacheInMemory()
                                                               .bitmapConfig(Bitmap.Config.RGB_565)
                                                               .build();
        }

        @Override
        public int getCount() {
            // Returns 0 once onDestroy has set the list to null.
            return mPhotoFilePath != null ? mPhotoFilePath.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position itself; the adapter's callbacks look paths up in mPhotoFilePath
            // by position.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled cells reuse the holder stored in the tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.photo_item, null);
                holder = new ViewHolder();

                holder.photo = (ImageView) convertView.findViewById(R.id.photo_image);

                holder.checkedBgIcon = (ImageView) convertView.findViewById(R.id.photo_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // The checkmark is shown only in check mode, and is selected when the photo's path is
            // in the selection.
            if (mIsCheckMode && mChooseFileList != null) {
                holder.checkedBgIcon.setVisibility(View.VISIBLE);

                if (mChooseFileList.contains(mPhotoFilePath.get(position))) {
                    holder.checkedBgIcon.setSelected(true);
                } else {
                    holder.checkedBgIcon.setSelected(false);
                }
            } else {
                holder.checkedBgIcon.setVisibility(View.GONE);
            }

            // 拼接缩略图的路径，加快显示速度
            int index = mPhotoFilePath.get(position).lastIndexOf("/");
            String imgStr = THUMBPATH
                            + mPhotoFilePath.get(position).substring(index + 1, mPhotoFilePath.get(position).length());

            File file = new File(imgStr);
            // 如果该图片的缩略图不存在，则需要对原图进行压缩处理，并保存
            if (!file.exists()) {
                try {
                    mOptions.inJustDecodeBounds = true;
                    mBitmap = BitmapFactory.decodeFile(mPhotoFilePath.get(position), mOptions);
                    if (mOptions.outWidth > mWidth) {
                        mOptions.inSampleSize = mOptions.outWidth / mWidth;
                    }

                    mOptions.inJustDecodeBounds = false;
                    mBitmap = BitmapFactory.decodeFile(mPhotoFilePath.get(position), mOptions);
                    if (mBitmap != null) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
                        UIUtility.saveBitmapToSDCard(mBitmap, imgStr);
                    }

                } catch (OutOfMemoryError e) {
                    // If decoding runs out of memory, it is retried with a fixed sample size of
                    // 10.
                    mOptions.inSampleSize = 10;
                    mBitmap = BitmapFactory.decodeFile(mPhotoFilePath.get(position), mOptions);
                    if (mBitmap != null) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
                        UIUtility.saveBitmapToSDCard(mBitmap, imgStr);
                    }
                }
            }
            try {
                // Always loads the saved thumbnail path. If that runs out of memory, the error is
                // only logged and the cell keeps whatever image it showed before.
                BaseImageLoader.display(holder.photo, imgStr, mDefaultOptions);

            } catch (OutOfMemoryError e) {
                Log.e("localfile", "OutOfMemoryError");

            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In check mode, the tapped path's selection is toggled and the checkmark of the
            // tapped cell is updated directly, without refreshing the whole grid.
            if (mIsCheckMode) {
                ImageView checkedView = (ImageView) view.findViewById(R.id.photo_checked);

                if (!mChooseFileList.contains(mPhotoFilePath.get(position))) {
                    mChooseFileList.add(mPhotoFilePath.get(position));
                    checkedView.setSelected(true);

                } else {
                    mChooseFileList.remove(mPhotoFilePath.get(position));
                    checkedView.setSelected(false);

                }

                notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
                notifyBottomMenuEnable(!mChooseFileList.isEmpty());
            } else {
                // Outside check mode, opens ImageActivity at the tapped position with the full
                // path list. Request code 0 and the result are handled in onActivityResult.
                Intent intent = new Intent();
                intent.putExtra("index", position);
                intent.putExtra("paths", mPhotoFilePath);
                intent.setClass(mActivity, ImageActivity.class);
                startActivityForResult(intent, 0);
                mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);

            }

        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning false leaves a long press in check mode unconsumed.
            if (mIsCheckMode) {
                return false;
            } else {
                // Selects the pressed photo before entering check mode. setEditable(true) keeps
                // the selection, so the photo stays checked.
                if (!mChooseFileList.contains(mPhotoFilePath.get(position))) {
                    mChooseFileList.add(mPhotoFilePath.get(position));
                }

                setEditable(true);
                notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
                notifyBottomMenuEnable(!mChooseFileList.isEmpty());
            }
            return true;
        }
    }
}
