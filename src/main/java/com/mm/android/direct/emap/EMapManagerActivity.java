/*
 * Lets the user pick an image as a map, place markers on it, bind each marker to a channel chosen
 * from a device list, pan and pinch-zoom the map, and save it to the local SQLite table emap as a
 * name, an image path and a "::"-joined list of "channelId,x,y" entries. Setup reads intent extras
 * and static fields on UIUtility; onDestroy fills those statics and a temporary image file
 * whenever the activity is destroyed without exit(), so the next instance restores the unsaved
 * map. Each marker lives both in mChannelList and as a child view of mEmapLayout, behind which the
 * map image sits at index 0. Marker screen points are shifted in step with every drag or zoom of
 * the image matrix, while xInParent and yInParent hold offsets from the map center as fractions of
 * the displayed bitmap size.
 */
package com.mm.android.direct.emap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnClickListener so that, in View mode, a tap on any marker view opens live playback
 * of its bound channel.
 */
public class EMapManagerActivity extends BaseActivity implements
        OnClickListener {

    private RelativeLayout mTitleLayout;
    private TextView mTitleText;
    /**
     * Background switches between the save icon (Edit) and the modify icon (View) in channgeMode
     * and InitEmapView.
     */
    private ImageView mRightImg;

    /**
     * Holds the map image at child index 0 with the marker views added after it; clearBitmap
     * removes every child from index 1 onward.
     */
    private AbsoluteLayout mEmapLayout;
    /**
     * Uses ScaleType.MATRIX so pan and zoom are done by setting the image matrix; a new instance
     * is created for each inserted picture.
     */
    private ImageView mEmapView;

    /**
     * View lets marker taps open playback; Edit allows picking a picture and adding, dragging,
     * deleting and saving markers.
     */
    private enum Mode {
        View, Edit
    };

    /**
     * Decoded map picture; recycled and set to null in channgeBitmap and clearBitmap, and checked
     * for null before any touch is handled.
     */
    private Bitmap mBitmap;

    /**
     * Null until the map has a name; openNameDialog uses null to decide between asking for a name
     * and saving straight away.
     */
    private String mCurrentName = null;
    private String mCurrentPathName = null;
    /**
     * Set by getScreenMode; a square screen counts as portrait.
     */
    private boolean mIsPortrait = true;
    /**
     * True for a new map; InitData forces it false when leftover restore state exists, so onCreate
     * loads that state instead of opening the gallery.
     */
    private boolean mIsAdd = true;
    /**
     * True while the delete strip is showing in place of the menu; flipped only by showHideDelete.
     */
    private boolean mIsLongClick = false;

    /**
     * Set by exit() so onDestroy skips saving restore state for a deliberate exit.
     */
    private boolean mAPPExit = false;

    private LinearLayout mMenuLayout;
    private ImageView mChooseBtn;
    private ImageView mAddBtn;
    /**
     * Tag "0" means the landscape edit buttons are hidden, "1" that they show and the next press
     * saves.
     */
    private ImageButton mEditBtn;
    private ImageView mDeleteBtn;
    /**
     * Tag "1" marks that a dragged marker is over the delete strip, so releasing it deletes the
     * marker; "0" otherwise.
     */
    private ImageView mDeleteView;
    /**
     * Becomes true only in InsertEmap and false whenever the picture is dropped, so markers can
     * only be added over a fitted image.
     */
    private boolean mCanAddChannel;

    private LinearLayout mMenuLayoutHor;
    private ImageButton mChooseBtnHor;
    private ImageButton mAddBtnHor;
    private ImageButton mDeleButtonHor;

    /**
     * Fit-to-layout matrix from makeImgSuitSize; zooming out below mScale snaps the image back to
     * it.
     */
    private Matrix mEmapViewMatrix;
    /**
     * True while a marker is pressed, which makes the map's touch listener ignore events so marker
     * drags do not pan the map.
     */
    private boolean mMoveChannel;
    /**
     * mScale is the fit scale from makeImgSuitSize; mCurrentScale is the committed zoom scale,
     * multiplied by each finished pinch.
     */
    private float mScale;
    private float mCurrentScale;
    /**
     * Screen point of the displayed map's center, used with mCurrentScale to turn marker fractions
     * into positions; null until makeImgSuitSize runs.
     */
    private Point mEmapViewCenter;

    /**
     * Request codes that onActivityResult uses to tell the device list, the name dialog and the
     * gallery picker apart.
     */
    private static final int OPENDEVICE = 101;
    private static final int OPENNAMEDIALOG = 102;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Relative path of a temporary copy of the map picture, written in onDestroy and read back by
     * InsertEditEmap when no path extra is given.
     */
    private static final String TMP_PIC_PATH = "sdcard/temp/temp.jpg";
    
    /**
     * Bitmap width, height and bytes per pixel, recorded in InsertEmap and multiplied together in
     * the pinch-zoom size cap.
     */
    private float emapBitmapWidth;
    private float emapBitmapHeight;
    private float emapRGBAType;
    /**
     * Matrix x-scale at the start of the current pinch, read in ACTION_POINTER_DOWN.
     */
    private float preScale;
    /**
     * Upper limit for the pinch-zoom size check in ACTION_MOVE; a move whose computed product
     * exceeds it is ignored.
     */
    private final int maxScaleSize = 16777216;
    /**
     * Byte budget (3 MiB) for a picked picture; larger images are decoded again with a bigger
     * inSampleSize.
     */
    private final int maxInitBitmapSize = 3*1024*1024;
    
    /**
     * Marker icons: bound or unbound channel, each in a highlighted (selected) and a normal form.
     */
    private static final int BINDRES_CHOOSE = R.drawable.map_body_channeltach_h;
    private static final int BINDRES_NOR = R.drawable.map_body_channeltach_n;
    private static final int UNBINDRES_CHOSE = R.drawable.map_body_channeluntach_h;
    private static final int UNBINDRES_NOR = R.drawable.map_body_channeluntach_n;
    /**
     * Marker size in pixels, taken from the decoded BINDRES_CHOOSE bitmap in InitData or
     * addChannelView while it is still zero.
     */
    private int mChannelViewWidth;
    private int mChannelViewHeight;
    /**
     * 53 density-independent pixels converted with the screen density; used as the portrait height
     * correction and as the landscape delete strip width.
     */
    private static final int MENUHEIFHT = (int) (Configure.screenDensity * 53);

    private Activity mActivity;
    /**
     * Opened in InitData and closed in clear during onDestroy.
     */
    private SQLiteDatabase mDataBase;
    private static final String DATABASENAME = "devicechannel.db";
    
    /**
     * Index into mChannelList of the selected marker; device results, deletes and drags all act on
     * this entry.
     */
    private int mCurrentId;
    /**
     * True while a device-list or name-dialog activity is open; blocks second launches and marker
     * adding until onActivityResult clears it.
     */
    private boolean mIsOpenDialog;
    /**
     * The name dialog result saves the map only when both mIsFinsh and mIsSave are true (set by
     * openNameDialog); otherwise it only renames.
     */
    private boolean mIsFinsh = true;
    private boolean mIsSave = false;

    /**
     * Database id of the emap row; -1 for a new map, replaced by the new row id after the first
     * save.
     */
    private int mEmapId = -1;// -1 newly add ;else modify
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    /**
     * Set to MENUHEIFHT in portrait and subtracted from the layout's vertical extent when the map
     * center is computed.
     */
    private int mExtHeight = 0;
    private Mode mMode = Mode.Edit;
    private ProgressDialog mProgressDialog;
    /**
     * Runs the delayed loading and gallery tasks on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Marker entries; list order matches the order in which marker views were added to
     * mEmapLayout.
     */
    private ArrayList<EmapChannelElement> mChannelList = new ArrayList<EmapChannelElement>();

    /**
     * Builds the views first, then for an existing map shows a non-cancelable progress dialog and
     * loads it after 500 ms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.emap_manager);
        InitData();
        InitEmapView();
        if (!mIsAdd) {
            mProgressDialog = ProgressDialog.show(mActivity,
                    mActivity.getString(R.string.common_msg_wait),
                    mActivity.getString(R.string.common_msg_opening));
            mProgressDialog.setCancelable(false);
            // InsertEmap fits the image to mEmapLayout's measured size, so loading waits for the
            // layout pass instead of running inside onCreate.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InsertEditEmap();
                }
            }, 500);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Any destruction other than exit() stashes the map in UIUtility statics and the temp
        // image so the next instance restores it.
        if (!mAPPExit) {
            File mFile = new File(TMP_PIC_PATH);
            // An existing temp file is kept as is; otherwise the bitmap must be written
            // successfully before the statics are filled.
            if (mFile.exists() || UIUtility.saveBitmapToSDCard(mBitmap, TMP_PIC_PATH)) {
                String mPoint = null;
                // Builds the same "id,x,y" list joined by "::" as saveEMap, e.g. markers (5, 0.1,
                // -0.2) and (7, 0.0, 0.3) give "5,0.1,-0.2::7,0.0,0.3"; with no markers mDesc
                // becomes null.
                for (int i = 0; i < mChannelList.size(); i++) {
                    EmapChannelElement mElement = mChannelList.get(i);
                    if (i == 0) {
                        mPoint = mElement.channelId + ","
                                + mElement.channelParam.xInParent + ","
                                + mElement.channelParam.yInParent;
                    } else {
                        mPoint = mPoint + "::" + mElement.channelId + ","
                                + mElement.channelParam.xInParent + ","
                                + mElement.channelParam.yInParent;
                    }
                }
                UIUtility.mDesc = mPoint;
                UIUtility.mId = mEmapId;
                UIUtility.mName = mCurrentName;
                UIUtility.mPathName = mCurrentPathName;
                // Records the mode so InitEmapView can reopen an existing map in the same mode.
                if (mMode == Mode.Edit) {
                    UIUtility.mBEdit = true;
                } else {
                    UIUtility.mBEdit = false;
                }
            }
        }
        // Must come after the stash above, because clear recycles mBitmap and empties
        // mChannelList.
        clear();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit(), which clears the restore statics and the temp image, so the
        // next start is a fresh map.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * Control the response activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case OPENDEVICE:
            // The device list has returned either way, so new launches are allowed again.
            mIsOpenDialog = false;
            if (resultCode == RESULT_OK) {
                // Binds the selected marker to the returned channel id (-1 if the extra is
                // missing) and shows the bound, highlighted icon.
                int id = data.getIntExtra("channelId", -1);
                if (!mChannelList.isEmpty()) {
                    mChannelList.get(mCurrentId).channelId = id;
                    mChannelList.get(mCurrentId).channelView
                            .setImageResource(BINDRES_CHOOSE);
                }
            } else if (resultCode != 1 && !mChannelList.isEmpty()) {
                    EmapChannelElement mElement = mChannelList.get(mCurrentId);
                    if (mElement != null) {
                        if (mElement.channelId == -1) {
                            deleteChannelView(false);
                        }
                    }
            }
            break;
        case OPENNAMEDIALOG:
            mIsOpenDialog = false;
            if (resultCode == RESULT_OK) {
                // Only a dialog launched by openNameDialog saves: it stores the map, collapses the
                // landscape edit buttons and switches to View mode.
                if (mIsFinsh && mIsSave) {
                    if (data != null) {
                        String name = data.getStringExtra("emapName");
                        saveEMap(name);
                    }
                    mEditBtn.setTag("0");
                    mChooseBtnHor.setVisibility(View.INVISIBLE);
                    mAddBtnHor.setVisibility(View.INVISIBLE);
                    mDeleButtonHor.setVisibility(View.INVISIBLE);
                    mEditBtn.setImageResource(R.drawable.emap_edit);
                    channgeMode();
                } else {
                    // Opened from the title (openDialog, mIsSave false): only the name and title
                    // change, nothing is stored.
                    if (data != null) {
                        mCurrentName = data.getStringExtra("emapName");
                        mTitleText.setText(mCurrentName);
                    }
                }
            }
            break;
        case PHOTO_PICKED_WITH_DATA: {
            if (data != null) {
                // Drops the old image view and bitmap first; existing marker views and
                // mChannelList stay, and the new image goes in beneath them.
                channgeBitmap();
                Uri originalUri = data.getData();
                ContentResolver resolver = getContentResolver();
                try {
                    mBitmap = BitmapFactory.decodeStream(resolver
                            .openInputStream(originalUri));
                    if(mBitmap == null) {
                        showToast(R.string.emap_image_invalid);
                        break;
                    }
                    // Bytes of the full decode; each doubling of inSampleSize quarters them.
                    // Example: 4000x3000 ARGB_8888 is 48,000,000 bytes, falling to 12,000,000 at 2
                    // and 3,000,000 at 4, which fits 3,145,728, so sampleSize is 4 (1000x750).
                    int size = mBitmap.getHeight()
                            * mBitmap.getRowBytes();
                    int sampleSize = 1;
                    while(size > maxInitBitmapSize) {
                        sampleSize <<= 1;
                        size = size >> 2;
                    }
                    // The full-size decode served only to measure the image and is recycled before
                    // the stream is opened and decoded a second time.
                    mBitmap.recycle();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;
                    try {
                        mBitmap = BitmapFactory.decodeStream(resolver
                                .openInputStream(originalUri), null, opts);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if(mBitmap != null) {
                        mBitmap.recycle();
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 5;
                    try {
                        mBitmap = BitmapFactory.decodeStream(resolver
                                .openInputStream(originalUri), null, opts);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A null bitmap means the stream could not be decoded; the user is told and no
                // image view is inserted.
                if (mBitmap == null) {
                    showToast(R.string.emap_image_invalid);
                    break;
                }
                // For an already saved map the file at its stored path is overwritten with the new
                // picture, so the stored path stays valid.
                if(mCurrentPathName != null) {
                	UIUtility.DeleteFolder(mCurrentPathName);
                	UIUtility.saveBitmapToSDCard(mBitmap, mCurrentPathName);
                }
                // Deletes the temp copy so an older picture is not restored later.
                UIUtility.DeleteFolder(TMP_PIC_PATH);
                InsertEmap();
            }
            break;
        }
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts the current bitmap into a new matrix-scaled image view and fits it to the layout;
     * mBitmap must be non-null.
     */
    private void InsertEmap() {
        mEmapView = new ImageView(this);
        mEmapView.setScaleType(ScaleType.MATRIX);
        mEmapView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        mEmapView.setImageBitmap(mBitmap);
        emapBitmapWidth = mBitmap.getWidth();
        emapBitmapHeight = mBitmap.getHeight();
        // Bytes per pixel for the zoom size cap: 1 for ALPHA_8, 2 for the 16-bit formats, 4 for
        // ARGB_8888 and for unknown or null configs.
        Bitmap.Config config = mBitmap.getConfig();
        if(config != null) {
            switch (config) {
                case ALPHA_8: emapRGBAType = 1.0f;
                    break;
                case RGB_565: emapRGBAType = 2.0f;
                    break;
                case ARGB_4444: emapRGBAType = 2.0f;
                    break;
                case ARGB_8888: emapRGBAType = 4.0f;
                    break;
                default: emapRGBAType = 4.0f;
                    break;
            }
        } else {
            emapRGBAType = 4.0f;
        }
        // Index 0 keeps the image beneath every marker view.
        mEmapLayout.addView(mEmapView, 0);
        mCanAddChannel = true;

        // Uses the layout's measured size, so the layout must have been measured; with zero sizes
        // both scale ratios are zero.
        makeImgSuitSize(mEmapLayout.getMeasuredWidth(),
                mEmapLayout.getMeasuredHeight());
    }

    /*
     * Get data, getSqlIteDataBase
     */
    private void InitData() {
        // Opens the database and reads the start-up state: intent extras first, then any restore
        // state left in UIUtility, which takes precedence.
        mActivity = EMapManagerActivity.this;
        mDataBase = openOrCreateDatabase(DATABASENAME,
                MODE_PRIVATE, null);
        getScreenMode();
        mIsAdd = getIntent().getBooleanExtra("add", true);
        mEmapId = mActivity.getIntent().getIntExtra("id", -1);
        mCurrentName = mActivity.getIntent().getStringExtra("name");
        File f1 = new File(TMP_PIC_PATH);
        // A leftover description or temp image means an earlier instance was destroyed mid-edit,
        // so the map is loaded rather than treated as new.
        if ((UIUtility.mDesc != null) || f1.exists()) {
            if (mIsAdd) {
                mIsAdd = false;
            }
        }
        // Restored id, name and path replace the intent values whenever they are set.
        if (UIUtility.mId != -1) {
            mEmapId = UIUtility.mId;
        }
        if (UIUtility.mName != null) {
            mCurrentName = UIUtility.mName;
        }

        if (UIUtility.mPathName != null) {
            mCurrentPathName = UIUtility.mPathName;
        }

        // Marker size is the pixel size of the decoded bound-and-selected icon; getIconSize yields
        // 0 x 0 if it cannot be decoded.
        if (mChannelViewWidth == 0) {
            int[] size = getIconSize(BINDRES_CHOOSE);
            mChannelViewWidth = size[0];
            mChannelViewHeight = size[1];
        }
    }

    /*
     * Get activity orientation and screen width and height
     */
    private void getScreenMode() {
        // Orientation comes from comparing the display's width and height, so a square display
        // counts as portrait.
        Display display = getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        mIsPortrait = mScreenWidth > mScreenHeight ? false : true;
        // Only portrait needs the height correction that makeImgSuitSize subtracts when computing
        // the center.
        if (mIsPortrait) {
            mExtHeight = MENUHEIFHT;
        }
    }

    /*
     * Get view control, control return to original image, open to select the
     * device list.
     */
    private void InitEmapView() {
        // Wires the title bar, menus and touch listeners and picks the starting mode and visible
        // menu from orientation and mode.
        mTitleLayout = (RelativeLayout) findViewById(R.id.emap_title);
        // An existing map (name known) restores the stashed edit flag; a new map stays in Edit,
        // the field's default.
        if (mCurrentName != null) {
            if (UIUtility.mBEdit) {
                mMode = Mode.Edit;
            } else {
                mMode = Mode.View;
            }
        }
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });

        mTitleText = (TextView) findViewById(R.id.title_center);
        mTitleText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A title tap opens the name dialog in rename-only mode (openDialog), which works
                // only in Edit mode.
                openDialog(mCurrentName);
            }
        });
        mRightImg = (ImageView) findViewById(R.id.title_right_image);
        mRightImg.setVisibility(View.VISIBLE);
        if (mMode == Mode.View) {
            mTitleText.setText(mCurrentName);
            mRightImg.setBackgroundResource(R.drawable.title_btn_modify);
        } else {
            mTitleText.setText(R.string.emap_unnamed);
            mRightImg.setBackgroundResource(R.drawable.title_save_btn);
        }
        mRightImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Right title button: saves in Edit mode, switches to Edit in View mode (see
                // openNameDialog).
                openNameDialog(mCurrentName);
            }
        });

        mEmapLayout = (AbsoluteLayout) findViewById(R.id.emap_layout);
        EmapTouchListener mEmapTouchListener = new EmapTouchListener();
        // Pan and pinch-zoom of the map are handled on the layout, not on the image view, since
        // the image view is replaced with each picture.
        mEmapLayout.setOnTouchListener(mEmapTouchListener);

        mEmapLayout.setLongClickable(true);

        mMenuLayout = (LinearLayout) findViewById(R.id.emap_function);
        mChooseBtn = (ImageView) findViewById(R.id.emap_chooseBtn);
        this.mChooseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doPickPhotoFromGallery();
            }
        });

        this.mAddBtn = (ImageView) findViewById(R.id.emap_addBtn);
        this.mAddBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCanAddChannel && !mIsOpenDialog) {
                    // New marker is unbound (-1) with zero fractions, centered horizontally on the
                    // map center with its bottom edge on it; addChannelView then opens the device
                    // list. mEmapViewCenter is non-null here because mCanAddChannel and the center
                    // are set and cleared together.
                    addChannelView(mEmapViewCenter.x - mChannelViewWidth / 2,
                            mEmapViewCenter.y - mChannelViewHeight,
                            -1, 0, 0, UNBINDRES_CHOSE);
                }
            }
        });
        this.mDeleteBtn = (ImageView) findViewById(R.id.emap_deleteBtn);
        this.mDeleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteChannelView(false);
            }
        });
        this.mDeleteView = (ImageView) findViewById(R.id.emap_delete);

        mMenuLayoutHor = (LinearLayout) findViewById(R.id.emap_function_hor);
        this.mEditBtn = (ImageButton) findViewById(R.id.emap_editBtn_hor);
        this.mEditBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag tracks the landscape edit state: "0" shows the edit buttons and flips
                // the mode, "1" runs the save flow through openNameDialog.
                if (v.getTag().equals("0")) {
                    v.setTag("1");
                    mChooseBtnHor.setVisibility(View.VISIBLE);
                    mAddBtnHor.setVisibility(View.VISIBLE);
                    mDeleButtonHor.setVisibility(View.VISIBLE);
                    mEditBtn.setImageResource(R.drawable.emap_save);
                    channgeMode();
                } else {
                    openNameDialog(mCurrentName);
                }
            }
        });
        this.mChooseBtnHor = (ImageButton) findViewById(R.id.emap_chooseBtn_hor);
        this.mChooseBtnHor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickPhotoFromGallery();
            }
        });
        this.mAddBtnHor = (ImageButton) findViewById(R.id.emap_addBtn_hor);
        this.mAddBtnHor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanAddChannel && !mIsOpenDialog) {
                    addChannelView(mEmapViewCenter.x - mChannelViewWidth / 2,
                            mEmapViewCenter.y - mChannelViewHeight,
                            -1, 0, 0, UNBINDRES_CHOSE);
                }
            }
        });
        this.mDeleButtonHor = (ImageButton) findViewById(R.id.emap_deleteBtn_hor);
        this.mDeleButtonHor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChannelView(false);
            }
        });

        // Portrait uses the bottom menu; landscape uses the side menu and hides the title bar,
        // showing the edit buttons at once in Edit mode.
        if (mIsPortrait) {
            mMenuLayout.setVisibility(View.VISIBLE);
            mMenuLayoutHor.setVisibility(View.GONE);
        } else {
            mMenuLayout.setVisibility(View.GONE);
            mMenuLayoutHor.setVisibility(View.VISIBLE);
            mTitleLayout.setVisibility(View.GONE);
            if (mMode == Mode.Edit) {
                mChooseBtnHor.setVisibility(View.VISIBLE);
                mAddBtnHor.setVisibility(View.VISIBLE);
                mDeleButtonHor.setVisibility(View.VISIBLE);
                mEditBtn.setImageResource(R.drawable.emap_save);
                mEditBtn.setTag("1");
            }
        }
        // View mode hides the portrait menu; in Edit mode a truly new map opens the gallery after
        // 500 ms.
        if (mMode == Mode.View) {
            mMenuLayout.setVisibility(View.GONE);
        } else {
            File f1 = new File(TMP_PIC_PATH);
            // InitData already cleared mIsAdd when either leftover exists, so only a new map with
            // no restore state gets here with mIsAdd true.
            if ((UIUtility.mDesc == null) || !f1.exists()) {
                if (mIsAdd) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doPickPhotoFromGallery();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Dismisses and clears the progress dialog only while it is showing; a hidden dialog keeps its
     * reference.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Loads an existing or restored map: decodes its image, fits it, then rebuilds the markers
     * from the stored description.
     */
    private void InsertEditEmap() {
        String pathcache = mActivity.getIntent().getStringExtra("path");
        mCurrentPathName = pathcache;
        // Without a path extra the image comes from the temp copy, and the saved path, if any, is
        // restored from UIUtility.
        if (pathcache == null) {
            if(UIUtility.mPathName != null) {
                mCurrentPathName = UIUtility.mPathName;
            }
            pathcache = TMP_PIC_PATH;
        }
        try {
        	mBitmap = BitmapFactory.decodeFile(pathcache);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if(mBitmap != null) {
                mBitmap.recycle();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 5;
            mBitmap = BitmapFactory.decodeFile(pathcache, opts);
        }
        // If the image cannot be loaded, only the dialog is dismissed; no image view is added, so
        // markers cannot be added.
        if (mBitmap == null) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }
        // Must come first: marker positions below need mCurrentScale and mEmapViewCenter from the
        // fit.
        InsertEmap();
        // Restored state wins over the intent's "desc" extra, which is read only when no restore
        // description exists.
        String str = UIUtility.mDesc;
        try {
            if (str != null) {
                // Each "::" entry is "channelId,x,y"; entries whose channel id is not in the
                // channels table are skipped.
                String[] sub = str.split("::");
                for (int i = 0; i < sub.length; i++) {
                    String[] channelInfo = sub[i].split(",");
                    int channelId = Integer.parseInt(channelInfo[0]);
                    if(checkChannelId(channelId)) {
                        double mX = Double.parseDouble(channelInfo[1]);
                        double mY = Double.parseDouble(channelInfo[2]);
                        // x = width*mX*scale + centerX - markerWidth/2. Example: width 1000, scale
                        // 0.5, mX 0.2, centerX 400, marker 40 wide: 100+400-20 = 480.
                        int x = (int) (mBitmap.getWidth() * mX * mCurrentScale
                                + mEmapViewCenter.x - mChannelViewWidth / 2);
                        // Landscape adds a fixed 40 px to y, matching the zoom-reset path and the
                        // subtraction made when a marker drag is committed.
                        int changeHeight = 0;
                        if (!mIsPortrait) {
                            changeHeight = 40;
                        }
                        // y puts the marker's bottom edge on the stored point. Example: height
                        // 800, scale 0.5, mY -0.1, centerY 300, marker 50 high: -40+300-50 = 210
                        // in portrait.
                        int y = (int) (mBitmap.getHeight() * mY * mCurrentScale
                                + mEmapViewCenter.y - mChannelViewHeight + changeHeight);
                        addChannelView(x, y, channelId, mX, mY, BINDRES_CHOOSE);
                    }
                }
            } else {
                str = mActivity.getIntent().getStringExtra("desc");
                if (str != null) {
                    String[] sub = str.split("::");
                    for (int i = 0; i < sub.length; i++) {
                        String[] channelInfo = sub[i].split(",");
                        int channelId = Integer.parseInt(channelInfo[0]);
                        if(checkChannelId(channelId)) {
                            double mX = Double.parseDouble(channelInfo[1]);
                            double mY = Double.parseDouble(channelInfo[2]);
                            int x = (int) (mBitmap.getWidth() * mX * mCurrentScale
                                    + mEmapViewCenter.x - mChannelViewWidth / 2);
                            int changeHeight = 0;
                            if (!mIsPortrait) {
                                changeHeight = 40;
                            }
                            int y = (int) (mBitmap.getHeight() * mY * mCurrentScale
                                    + mEmapViewCenter.y - mChannelViewHeight + changeHeight);
                            addChannelView(x, y, channelId, mX, mY, BINDRES_CHOOSE);
                        }
                    }
                }
            }
            // A malformed entry throws and skips the rest of the markers; finally still dismisses
            // the dialog.
            dismissDialog();
        } catch (Exception e) {
            Log.d("aa", "EMap finish dialog exception");
        } finally {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * True only when the channels table has a row with this id; false when the database is closed
     * or the query fails.
     */
    private boolean checkChannelId(int channelId) {
        boolean isExist = false;
        Cursor cursor = null;
        if(mDataBase != null) {
            final String sql = "SELECT count(*) FROM channels WHERE id = " + channelId;
            try {
                cursor = mDataBase.rawQuery(sql, null);
                while(cursor.moveToNext()) {
                    if(cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return isExist;
    }

    /*
     * Open device list, select channel
     */
    private void openDeviceList() {
        // Sends the ids of markers that are already bound as "openChannels" with source "emap";
        // the result arrives in onActivityResult under OPENDEVICE.
        if (!mIsOpenDialog) {
            ArrayList<Integer> alreadyBindList = new ArrayList<Integer>();
            for (int i = 0; i < mChannelList.size(); i++) {
                if ((mChannelList.get(i) != null)
                        && (mChannelList.get(i).channelId != -1)) {
                    alreadyBindList.add(mChannelList.get(i).channelId);
                }
            }
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("openChannels", alreadyBindList);
            intent.putExtra("source", "emap");
            intent.setClass(mActivity, DeviceListActivity.class);
            startActivityForResult(intent, OPENDEVICE);
            mIsOpenDialog = true;
        }
    }

    /*
     * View select a picture.
     */
    private void doPickPhotoFromGallery() {
        // Opens a picker for any openable image; without an app that handles it, a toast is shown
        // instead.
        try {
            final Intent intent = getPhotoPickIntent2();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "no gallery",
                    Toast.LENGTH_LONG).show();
        }
    }

    private Intent getPhotoPickIntent2() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Save the picture name
     */
    private void saveEMap(String name) {
        // First save writes the image file and inserts a row; later saves update the existing row
        // by id.
        if (this.mEmapId == -1) {
            String pkName = mActivity.getPackageName();
            // Keeps the last package segment with its leading dot, e.g. package "x.y.z" gives
            // ".z/emap".
            pkName = pkName.substring(pkName.lastIndexOf(".")) + "/emap";
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String finalName = sdf.format(date);
            // File name is the map name followed by a 14-digit yyyyMMddHHmmss stamp, so saves
            // under the same name get different files.
            mCurrentPathName = "sdcard/" + pkName + "/" + name + finalName
                    + ".jpg";
            // The row is inserted only after the image file is written; otherwise a toast reports
            // the failure and mEmapId stays -1.
            if(UIUtility.saveBitmapToSDCard(mBitmap, mCurrentPathName)) {
                SQLiteStatement statement = mDataBase
                        .compileStatement("insert into emap(name,path,desc) values(?,?,?)");
                String mPoint = null;
                for (int i = 0; i < mChannelList.size(); i++) {
                    EmapChannelElement mElement = mChannelList.get(i);
                    if (i == 0) {
                        mPoint = mElement.channelId + ","
                                + mElement.channelParam.xInParent + ","
                                + mElement.channelParam.yInParent;
                    } else {
                        mPoint = mPoint + "::" + mElement.channelId + ","
                                + mElement.channelParam.xInParent + ","
                                + mElement.channelParam.yInParent;
                    }
                }
                statement.bindString(1, name);
                statement.bindString(2, mCurrentPathName);
                statement.bindString(3, mPoint);
                statement.executeInsert();
                // Reads the seq value SQLite keeps in sqlite_sequence for the emap table, the id
                // last assigned, so later saves update this row.
                Cursor cursor = mDataBase
                        .rawQuery(
                                "SELECT seq FROM  sqlite_sequence WHERE name = ?",
                                new String[]{
                                    "emap"
                                }
                        );
                while (cursor.moveToNext()) {
                    mEmapId = cursor.getInt(0);
                }
                cursor.close();
            } else {
                showToast(R.string.emap_save_failed);
            }
        } else {
            // Updates name, marker description and image path of the row whose id is mEmapId.
            SQLiteStatement statement = mDataBase
                    .compileStatement("update emap set name = ?, desc = ? ,path = ? where id = ?");
            String mPoint = null;
            for (int i = 0; i < mChannelList.size(); i++) {
                EmapChannelElement mElement = mChannelList.get(i);
                if (i == 0) {
                    mPoint = mElement.channelId + ","
                            + mElement.channelParam.xInParent + ","
                            + mElement.channelParam.yInParent;
                } else {
                    mPoint = mPoint + "::" + mElement.channelId + ","
                            + mElement.channelParam.xInParent + ","
                            + mElement.channelParam.yInParent;
                }
            }
            statement.bindString(1, name);
            statement.bindString(2, mPoint);
            statement.bindString(3, mCurrentPathName);
            statement.bindLong(4, this.mEmapId);
            statement.executeInsert();
        }
        // A null name keeps the old title, but mCurrentName is still set to null afterwards.
        if(name == null) {
            mTitleText.setText(mCurrentName);
        } else {
           mTitleText.setText(name);
        }
        mCurrentName = name;
    }

    /**
     * Rename-only dialog: clears mIsSave so the result only renames, and clears mIsFinsh when any
     * marker is unbound or no map/markers exist.
     */
    private void openDialog(String name) {
        if (mMode == Mode.Edit) {
            for (EmapChannelElement mElement : mChannelList) {
                if (mElement.channelId == -1) {
                    mIsFinsh = false;
                    break;
                }
            }
            if ((mBitmap == null) || mChannelList.isEmpty()) {
                mIsFinsh = false;
            }
            if (!mIsOpenDialog) {
                Intent intent = new Intent();
                intent.putExtra("type", 3);
                intent.putExtra("name", name);
                intent.setClass(getApplicationContext(), DialogActivity.class);
                startActivityForResult(intent, OPENNAMEDIALOG);
                mIsOpenDialog = true;
                mIsSave = false;
            }
        }
    }

    /**
     * Save flow: every marker must be bound and at least one must exist; an unnamed map asks for a
     * name first, a named one switches to View and saves at once.
     */
    private void openNameDialog(String name) {
        if (mMode == Mode.Edit) {

            for (EmapChannelElement mElement : mChannelList) {
                if (mElement.channelId == -1) {
                    showToast(R.string.emap_channel_notbind);
                    return;
                }
            }
            if ((mBitmap == null) || mChannelList.isEmpty()) {
                showToast(R.string.emap_channel_notbind);
            	return;
			}
            if (!mIsOpenDialog && mCurrentName == null) {
                Intent intent = new Intent();
                intent.putExtra("type", 3);
                intent.putExtra("name", name);
                intent.setClass(getApplicationContext(), DialogActivity.class);
                startActivityForResult(intent, OPENNAMEDIALOG);
                mIsOpenDialog = true;
                mIsSave = true;
                mIsFinsh = true;
            } else if (!mIsOpenDialog && mCurrentName != null) {
                // Mode flips before saving; the result branch of onActivityResult does the same
                // after saving a new name.
                channgeMode();
                saveEMap(mCurrentName);
            }
        } else if (mMode == Mode.View) {
            // In View mode this button only switches to Edit.
            channgeMode();
        }
    }

    /**
     * Toggles between View and Edit, updating the title icon and, in portrait only, the bottom
     * menu.
     */
    private void channgeMode() {
        if (mMode == Mode.View) {
            mRightImg.setBackgroundResource(R.drawable.title_save_btn);
            mMode = Mode.Edit;
            if(mIsPortrait) {
                mMenuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mRightImg.setBackgroundResource(R.drawable.title_btn_modify);
            mMode = Mode.View;
            if(mIsPortrait) {
                mMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pans and pinch-zooms the map image and moves every marker with it; screen positions of
     * markers are committed when the gesture ends.
     */
    class EmapTouchListener implements OnTouchListener {
        /**
         * matrix is the working matrix set on the image; savedMatrix is its snapshot at gesture
         * start, so each move applies to that snapshot.
         */
        private Matrix matrix = new Matrix();
        private Matrix savedMatrix = new Matrix();

        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        int mode = NONE;
        float startX, startY, midX, midY;
        /**
         * Offset of the current drag, kept between MOVE and UP so markers can be shifted by the
         * final amount.
         */
        float desx = 0, desy = 0;
        float ZoomStartdis;
        float ZoomEnddis;
        float Zoomscale;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Ignores touches while loading, without a bitmap, while a marker is being dragged, or
            // before the image has been fitted.
            if(mProgressDialog != null) {
                if(mProgressDialog.isShowing()) {
                    return false;
                }
            }
            if(mBitmap == null) {
                showToast(R.string.emap_image_invalid);
                return false;
            }
            if (mMoveChannel) {
                return false;
            }
            if (mEmapViewCenter == null) {
                return false;
            }
            ImageView view = mEmapView;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // ACTION_DOWN falls through: one pointer starts a drag, two or more a zoom, and the
            // offset of the last drag is reset.
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_POINTER_DOWN:
                desx = 0;
                desy = 0;

                if (event.getPointerCount() <= 1) {
                    mode = DRAG;
                } else {
                    mode = ZOOM;
                }
                if (event.getPointerCount() <= 2) {
                    if (mode == DRAG) {
                        savedMatrix.set(view.getImageMatrix());
                        startX = event.getX();
                        startY = event.getY();
                    } else if (mode == ZOOM) {
                        // Starting distance and midpoint of the pinch, with the scale from the
                        // matrix at that moment (values[0] is the x-scale).
                        ZoomStartdis = spacing(event);
                        midPoint(event);
                        savedMatrix.set(view.getImageMatrix());
                        float[] values = new float[9];
                        savedMatrix.getValues(values);
                        preScale = values[0];
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:

            case MotionEvent.ACTION_UP:
                // Lifting one of three or more fingers is ignored, so the gesture is still open.
                if (event.getPointerCount() > 2) {
                    return true;
                }
                if (mode == ZOOM) {
                    float[] mValues = new float[9];
                    matrix.getValues(mValues);
                    // Zooming out past the fit scale snaps back to the fit matrix, recomputes the
                    // center, and places every marker again from its stored fractions.
                    if (mScale > mValues[0]) {
                        matrix.set(mEmapViewMatrix);
                        Rect mRect = new Rect();
                        mEmapLayout.getGlobalVisibleRect(mRect);
                        int x = (mRect.left + mRect.right) / 2;
                        int y = (mRect.top + mRect.bottom - mExtHeight) / 2;
                        mEmapViewCenter.x = x;
                        mEmapViewCenter.y = y;

                        int len = mChannelList.size();
                        float width = mBitmap.getWidth() * mScale;
                        float height = mBitmap.getHeight() * mScale;
                        int left = (int) (x - width / 2);
                        int right = (int) (x + width / 2);
                        int top = (int) (y - height / 2);
                        int bottom = (int) (y + height / 2);
                        // Same placement as loading, clamped 5 px inside the image. Example:
                        // center (400,300), image 1000x800 at 0.5 gives 150..650 wide; a 40-px
                        // marker at x 700 goes to 650-40-5 = 605.
                        for (int i = 0; i < len; i++) {
                            int destX = (int) (mChannelList.get(i).channelParam.xInParent
                                    * width
                                    + mEmapViewCenter.x
                                    - mChannelViewWidth / 2);
                            int changeHeight = 0;
                            if (!mIsPortrait) {
                                changeHeight = 40;
                            }
                            int destY = (int) (mChannelList.get(i).channelParam.yInParent
                                    * height
                                    + mEmapViewCenter.y
                                    - mChannelViewHeight + changeHeight);

                            if (destX < left) {
                                destX = left + 5;
                            }
                            if (destX > right - mChannelViewWidth) {
                                destX = right - mChannelViewWidth - 5;
                            }
                            if (destY > bottom - mChannelViewHeight) {
                                destY = bottom - mChannelViewHeight - 5;
                            }
                            if (destY < top) {
                                destY = top + 5;
                            }
                            mChannelList.get(i).channelParam.start.x = destX;
                            mChannelList.get(i).channelParam.start.y = destY;
                            mChannelList.get(i).channelParam.center.x = mChannelViewWidth / 2
                                    + destX;
                            mChannelList.get(i).channelParam.center.y = mChannelViewHeight / 2
                                    + destY;
                            mChannelList.get(i).channelParam.end.x = mChannelViewWidth
                                    + destX;
                            mChannelList.get(i).channelParam.end.y = mChannelViewHeight
                                    + destY;
                            mChannelList.get(i).channelView
                                    .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                            mChannelViewWidth,
                                            mChannelViewHeight, destX, destY));
                        }
                        mCurrentScale = mScale;
                    } else {
                        // Commits the pinch: the scale multiplies, and the center moves away from
                        // the pinch midpoint. Example: centerX 400, midX 300, Zoomscale 2:
                        // 400+100*1 = 500.
                        mCurrentScale = mCurrentScale * Zoomscale;
                        mEmapViewCenter.x = (int) (mEmapViewCenter.x
                                + (mEmapViewCenter.x - midX) * (Zoomscale - 1));
                        mEmapViewCenter.y = (int) (mEmapViewCenter.y
                                + (mEmapViewCenter.y - midY) * (Zoomscale - 1));
                        int len = mChannelList.size();
                        for (int i = 0; i < len; i++) {
                            // Markers keep a fixed icon size, while their center x and bottom y
                            // scale about the midpoint: x' = x + (x-mid)(s-1) + w(s-1)/2 and y' =
                            // y + (y-mid)(s-1) + h(s-1).
                            int x = (int) (mChannelList.get(i).channelParam.start.x
                                    + (mChannelList.get(i).channelParam.start.x - midX)
                                    * (Zoomscale - 1) + mChannelViewWidth * (Zoomscale - 1) / 2);
                            int y = (int) (mChannelList.get(i).channelParam.start.y
                                    + (mChannelList.get(i).channelParam.start.y - midY)
                                    * (Zoomscale - 1) + mChannelViewHeight * (Zoomscale - 1));
                            mChannelList.get(i).channelParam.start.x = x;
                            mChannelList.get(i).channelParam.start.y = y;
                            mChannelList.get(i).channelParam.center.x = mChannelViewWidth / 2
                                    + x;
                            mChannelList.get(i).channelParam.center.y = mChannelViewHeight / 2
                                    + y;
                            mChannelList.get(i).channelParam.end.x = mChannelViewWidth
                                    + x;
                            mChannelList.get(i).channelParam.end.y = mChannelViewHeight
                                    + y;
                        }
                    }
                }
                // Commits the drag by shifting the center and every marker's stored points by the
                // final clamped offset.
                if (mode == DRAG) {
                    matrix.set(view.getImageMatrix());
                    mEmapViewCenter.x = (int) (mEmapViewCenter.x + desx);
                    mEmapViewCenter.y = (int) (mEmapViewCenter.y + desy);

                    int len = mChannelList.size();
                    for (int i = 0; i < len; i++) {
                        mChannelList.get(i).channelParam.start.x = (int) (mChannelList
                                .get(i).channelParam.start.x + desx);
                        mChannelList.get(i).channelParam.center.x = (int) (mChannelList
                                .get(i).channelParam.center.x + desx);
                        mChannelList.get(i).channelParam.end.x = (int) (mChannelList
                                .get(i).channelParam.end.x + desx);
                        mChannelList.get(i).channelParam.start.y = (int) (mChannelList
                                .get(i).channelParam.start.y + desy);
                        mChannelList.get(i).channelParam.center.y = (int) (mChannelList
                                .get(i).channelParam.center.y + desy);
                        mChannelList.get(i).channelParam.end.y = (int) (mChannelList
                                .get(i).channelParam.end.y + desy);
                    }
                }
                // Ends the gesture; for a zoom this applies the snap-back matrix or keeps the last
                // scaled one.
                mode = NONE;
                view.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mBitmap == null) {
                    break;
                }
                // At exactly the fit scale the map cannot be panned; it has to be zoomed in first.
                if (mode == DRAG && mCurrentScale == mScale) {
                	return true;
                }
                desx = event.getX() - startX;
                desy = event.getY() - startY;

                // Limits the offset so the image's edges do not pull inside the layout; values[2]
                // and values[5] are the translation, values[0] and values[4] the scale.
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    float[] mValues = new float[9];
                    savedMatrix.getValues(mValues);
                    // In landscape an image narrower than the layout cannot pan sideways.
                    if (!mIsPortrait) {
						if (mBitmap.getWidth() * mValues[0] < mEmapLayout
								.getWidth()) {
                            desx = 0;
                        }
                    }

                    if (mValues[2] <= 1 && desx >= 0)// right
                    {
                        if (desx > -mValues[2]) {
                            desx = -mValues[2];
                        }
                        if (mValues[2] >= mEmapLayout.getLeft())
                            desx = 0;
                    } else if (desx <= 0)// left
                    {
                        // Leftward limit keeps the right edge at the layout's width. Example:
                        // transX -200, scale 2, width 500 (1000 shown), layout 600: right edge at
                        // 800, so desx -300 becomes 600-1000+200 = -200.
                        if (-desx > mValues[2] + mBitmap.getWidth() * mValues[0]
                                - mEmapLayout.getWidth()) {
                            desx = mEmapLayout.getWidth()
                                    - mBitmap.getWidth() * mValues[0]
                                    - mValues[2];
                        }
                        if (mValues[2] + mBitmap.getWidth() * mValues[0] <= mEmapLayout
                                .getRight()) {
                            desx = 0;
                        }
                    }
                    // No vertical move when the top edge is already at or below the layout top
                    // going down, or the bottom edge is at or above the layout bottom going up.
                    if ((mValues[5] >= mEmapLayout.getTop() && desy >= 0)
                            || (mValues[5] + mBitmap.getHeight() * mValues[4] <= mEmapLayout
                                    .getBottom() && desy <= 0)) {
                        desy = 0;
                    } else {
                        if (mValues[5] <= 0 && desy >= 0) {
                            if (desy > -mValues[5]) {
                                desy = -mValues[5];
                            }
                        } else if (desy <= 0) {
                            if (-desy > mValues[5] + mBitmap.getHeight()
                                    * mValues[4] - mEmapLayout.getHeight()) {
                                desy = mEmapLayout.getHeight()
                                        - mBitmap.getHeight() * mValues[4]
                                        - mValues[5];
                            }
                        }
                    }
                    // Markers follow live from their stored start points, which change only on
                    // ACTION_UP, so every move uses the gesture's whole offset.
                    matrix.postTranslate(desx, desy);
                    int len = mChannelList.size();
                    for (int i = 0; i < len; i++) {
                        int x = (int) (mChannelList.get(i).channelParam.start.x + desx);
                        int y = (int) (mChannelList.get(i).channelParam.start.y + desy);
                        mChannelList.get(i).channelView
                                .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                        mChannelViewWidth, mChannelViewHeight, x,
                                        y));
                    }
                } else if (mode == ZOOM) {

                    // Size cap: bitmap width x height x bytes per pixel x distance ratio x
                    // starting scale. Example: 1000x750x4 = 3,000,000, scale 1, ratio 6 gives
                    // 18,000,000, over the limit, so that move is ignored and the last frame
                    // stays.
                    ZoomEnddis = spacing(event);
                    if (emapBitmapWidth * emapBitmapHeight * emapRGBAType * ZoomEnddis / ZoomStartdis * preScale > maxScaleSize) return true;
                    Zoomscale = ZoomEnddis / ZoomStartdis;
                    matrix.set(savedMatrix);
                    // Scales the snapshot about the pinch midpoint, so the zoom is always relative
                    // to where the gesture began.
                    matrix.postScale(Zoomscale, Zoomscale, midX, midY);
                    int len = mChannelList.size();
                    for (int i = 0; i < len; i++) {
                        int x = (int) (mChannelList.get(i).channelParam.start.x
                                + (mChannelList.get(i).channelParam.start.x - midX)
                                * (Zoomscale - 1) + mChannelViewWidth * (Zoomscale - 1) / 2);
                        int y = (int) (mChannelList.get(i).channelParam.start.y
                                + (mChannelList.get(i).channelParam.start.y - midY)
                                * (Zoomscale - 1) + mChannelViewHeight * (Zoomscale - 1));
                        mChannelList.get(i).channelView
                                .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                        mChannelViewWidth, mChannelViewHeight, x,
                                        y));
                    }
                }
                view.setImageMatrix(matrix);
                break;
            }
            return true;
        }

        /**
         * Distance between the first two pointers; callers use it only when at least two are down.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Midpoint of the first two pointers, kept in midX and midY for the zoom and its commit.
         */
        private void midPoint(MotionEvent event) {
            midX = event.getX(0) + event.getX(1);
            midY = event.getY(0) + event.getY(1);
            midX /= 2;
            midY /= 2;
        }
    }

    /**
     * Removes the selected marker from the layout and the list, then selects and highlights the
     * first one left; exceptions are only logged.
     */
    private void deleteChannelView(boolean isLongClick) {
        if(!mChannelList.isEmpty()) {
            try {
                mEmapLayout.removeView(mChannelList.get(mCurrentId).channelView);
                mChannelList.remove(mCurrentId);
                if(!mChannelList.isEmpty()) {
                    mCurrentId = 0;
                    int currentChannelId = mChannelList.get(mCurrentId).channelId;
                    int currentResId = (currentChannelId == -1) ? UNBINDRES_CHOSE : BINDRES_CHOOSE;
                    mChannelList.get(mCurrentId).channelView.setImageResource(currentResId);
                }
                // Only a delete made by dropping on the strip restores the menu in place of the
                // strip.
                if (isLongClick) {
                    showHideDelete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the menu for the delete strip and back, resetting the strip to its normal background
     * when hidden.
     */
    private void showHideDelete() {
        if (mIsLongClick) {
            mDeleteView.setVisibility(View.GONE);
            if (mIsPortrait) {
                mMenuLayout.setVisibility(View.VISIBLE);
            } else {
                mMenuLayoutHor.setVisibility(View.VISIBLE);
            }
            mIsLongClick = false;
            if (mDeleteView.getTag().equals("1")) {
                mDeleteView.setTag("0");
                mDeleteView.setBackgroundResource(R.drawable.popwindow_bg);
            }
        } else {
            AbsoluteLayout.LayoutParams lp = null;
            if (mIsPortrait) {
                // Portrait strip: full width, title height plus 10 px high, placed at screenHeight
                // - 10 - 2*titleHeight.
                lp = new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.MATCH_PARENT,
                        mTitleLayout.getHeight() + 10,
                        0,
                        mScreenHeight - 10 - mTitleLayout.getHeight() * 2
                );
                mMenuLayout.setVisibility(View.GONE);
            } else {
                // Landscape strip: MENUHEIFHT wide, full height, along the right edge of the
                // screen.
                lp = new AbsoluteLayout.LayoutParams(
                        MENUHEIFHT,
                        AbsoluteLayout.LayoutParams.MATCH_PARENT,
                        mScreenWidth - MENUHEIFHT,
                        0
                );
                mMenuLayoutHor.setVisibility(View.GONE);
            }
            mDeleteView.setLayoutParams(lp);
            mDeleteView.setVisibility(View.VISIBLE);
            mDeleteView.bringToFront();
            mIsLongClick = true;
        }
    }

    /**
     * Creates a marker view at (x, y), clamped inside the shown image, wires its touch handling,
     * adds it to the layout and the list, and selects it.
     */
    @SuppressWarnings("deprecation")
    private void addChannelView(int x, int y, final int channelId, final double xInParent,
            final double yInParent, int resId) {
        final ImageView mChannelView = new ImageView(this);
        mChannelView.setPadding(1, 1, 1, 1);
        mChannelView.setImageResource(resId);

        if (mChannelViewWidth == 0) {
            int[] size = getIconSize(BINDRES_CHOOSE);
            mChannelViewWidth = size[0];
            mChannelViewHeight = size[1];
        }
        // Bounds of the shown image from center and current scale; the position is kept 5 px
        // inside them, as in the zoom-reset path.
        float mBitmapWidth = mBitmap.getWidth() * mCurrentScale;
        float mBitmapHeight = mBitmap.getHeight() * mCurrentScale;
        int left = (int) (mEmapViewCenter.x - mBitmapWidth / 2);
        int right = (int) (mEmapViewCenter.x + mBitmapWidth / 2);
        int top = (int) (mEmapViewCenter.y - mBitmapHeight / 2);
        int bottom = (int) (mEmapViewCenter.y + mBitmapHeight / 2);
        int destX = x;
        int destY = y;
        if (destX < left) {
            destX = left + 5;
        }
        if (destX > right - mChannelViewWidth) {
            destX = right - mChannelViewWidth - 5;
        }
        if (destY > bottom - mChannelViewHeight) {
            destY = bottom - mChannelViewHeight - 5;
        }
        if (destY < top) {
            destY = top + 5;
        }
        // Tap handling is the activity's onClick, which acts only in View mode.
        mChannelView.setOnClickListener(this);
        // Always returns false, so long presses are never consumed and the touch listener still
        // gets the release.
        mChannelView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mMode == Mode.View) {
                    return false;
                }
                return false;
            }
        });
        // Press selects the marker, move drags it at 1.5 times its size, release commits the spot
        // or snaps it back; returning false lets the clickable view keep the gesture, so this
        // listener sees MOVE and UP and the click still fires.
        mChannelView.setOnTouchListener(new OnTouchListener() {
            int clickX = 0, clickY = 0;
            // Latest drag position; reset to 0 after each commit, so a release with no move checks
            // the point (0, 0).
            int destX, destY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        return false;
                    }
                }
                if (mBitmap == null) {
                    showToast(R.string.emap_image_invalid);
                    return false;
                }
                if(mMode == Mode.View) {
                    return false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:

                case MotionEvent.ACTION_DOWN:
                    // Extra fingers are ignored so a second touch does not restart the drag.
                    if (event.getPointerCount() > 1) {
                        break;
                    }
                    clickX = (int) event.getRawX();
                    clickY = (int) event.getRawY();
                    // Set before any return so the map listener ignores this gesture.
                    mMoveChannel = true;
                    // Pressing a marker that is not selected turns the old selection to its normal
                    // icon and highlights the pressed one.
                    if (v == mChannelList.get(mCurrentId).channelView) {
                        break;
                    }
                    int destId = mChannelList.get(mCurrentId).channelId;
                    int currentResId = (destId == -1) ? UNBINDRES_NOR : BINDRES_NOR;
                    mChannelList.get(mCurrentId).channelView
                            .setImageResource(currentResId);

                    int size = mChannelList.size();
                    for (int i = 0; i < size; i++) {
                        if (mChannelList.get(i).channelView == v) {
                            int currentId = mChannelList.get(i).channelId;
                            int selectResId = (currentId != -1) ? BINDRES_CHOOSE : UNBINDRES_CHOSE;
                            mChannelList.get(i).channelView
                                    .setImageResource(selectResId);
                            mCurrentId = i;
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:

                case MotionEvent.ACTION_UP:
                    if (mMoveChannel) {
                        mMoveChannel = false;
                        // Dropped over the red strip: the selected marker is deleted.
                        if (mDeleteView.getTag().equals("1")) {
                            deleteChannelView(true);
                        } else {
                            if (mIsLongClick) {
                                showHideDelete();
                            }
                            float[] mValues = new float[9];
                            mEmapView.getImageMatrix().getValues(mValues);
                            Drawable mic = getResources().getDrawable(
                                    UNBINDRES_CHOSE);
                            // Valid area is the shown image minus one icon's size on the right and
                            // bottom; a drop on or outside it puts the marker back at its stored
                            // start.
                            int leftLimit = (int) mValues[2];
                            int rightLimit = (int) (mValues[2] + mBitmap
                                    .getWidth() * mValues[0])
                                    - mic.getIntrinsicWidth();
                            int topLimit = (int) mValues[5];
                            int bottomLimit = (int) (mValues[5] + mBitmap
                                    .getHeight() * mValues[4])
                                    - mic.getIntrinsicHeight();
                            if (destX <= leftLimit || destX >= rightLimit) {
                                int startX = mChannelList.get(mCurrentId).channelParam.start.x;
                                int startY = mChannelList.get(mCurrentId).channelParam.start.y;
                                mChannelList
                                        .get(mCurrentId).channelView
                                        .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                                mChannelViewWidth,
                                                mChannelViewHeight, startX,
                                                startY));
                            } else if (destY <= topLimit
                                    || destY >= bottomLimit) {
                                int startX = mChannelList.get(mCurrentId).channelParam.start.x;
                                int startY = mChannelList.get(mCurrentId).channelParam.start.y;
                                mChannelList
                                        .get(mCurrentId).channelView
                                        .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                                mChannelViewWidth,
                                                mChannelViewHeight, startX,
                                                startY));
                            } else {
                                mChannelList.get(mCurrentId).channelParam.start.x = destX;
                                mChannelList.get(mCurrentId).channelParam.start.y = destY;

                                mChannelList.get(mCurrentId).channelParam.center.x = destX
                                        + mChannelViewWidth / 2;
                                mChannelList.get(mCurrentId).channelParam.center.y = destY
                                        + mChannelViewHeight / 2;

                                mChannelList.get(mCurrentId).channelParam.end.x = destX
                                        + mChannelViewWidth;
                                mChannelList.get(mCurrentId).channelParam.end.y = destY
                                        + mChannelViewHeight;

                                mChannelList
                                        .get(mCurrentId).channelView
                                        .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                                mChannelViewWidth,
                                                mChannelViewHeight, destX,
                                                destY));
                                destX = 0;
                                destY = 0;

                                // Stores the offset of the marker's center from the map center as
                                // a fraction of shown width. Example: start 480, end 520, centerX
                                // 400, width 1000 at 0.5: (500-400)/500 = 0.2, which loading turns
                                // back into 480.
                                double mX = (double) ((mChannelList.get(mCurrentId).channelParam.start.x + mChannelList
                                        .get(mCurrentId).channelParam.end.x) / 2 - mEmapViewCenter.x)
                                        / (mBitmap.getWidth() * mCurrentScale);
                                int changeHeight = 0;
                                if (!mIsPortrait) {
                                    changeHeight = 40;
                                }
                                // yInParent is measured from the marker's bottom edge (end.y), not
                                // its middle. This matches the reload path, which subtracts the
                                // full mChannelViewHeight to put the bottom at the stored point.
                                // In landscape, the same fixed 40 px that the reload and
                                // zoom-reset paths add is subtracted here.
                                double mY = (double) (mChannelList.get(mCurrentId).channelParam.end.y - mEmapViewCenter.y - changeHeight)
                                        / (mBitmap.getHeight() * mCurrentScale);
                                mChannelList.get(mCurrentId).channelParam.xInParent = mX;
                                mChannelList.get(mCurrentId).channelParam.yInParent = mY;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mMoveChannel) {
                        // Position is the stored start plus the finger's raw movement since the
                        // press.
                        destX = (int) (event.getRawX() - clickX)
                                + mChannelList.get(mCurrentId).channelParam.start.x;
                        destY = (int) (event.getRawY() - clickY)
                                + mChannelList.get(mCurrentId).channelParam.start.y;
                        mChannelList
                                .get(mCurrentId).channelView
                                .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                        (int) (mChannelViewWidth * 1.5),
                                        (int) (mChannelViewHeight * 1.5),
                                        destX, destY));

                        // While the strip shows, crossing its edge turns it red and sets tag "1"
                        // so the release deletes; moving back resets it.
                        if (mIsLongClick) {
                            Drawable mic = getResources().getDrawable(
                                    UNBINDRES_CHOSE);
                            if (mIsPortrait) {
                                int heightTmep = mScreenHeight - 10
                                        - mTitleLayout.getHeight() * 2
                                        - mic.getIntrinsicHeight();
                                if (destY >= heightTmep) {
                                    if (mDeleteView.getTag().equals("0")) {
                                        mChannelList
                                                .get(mCurrentId).channelView
                                                .bringToFront();
                                        mDeleteView.setTag("1");
                                        mDeleteView
                                                .setBackgroundResource(R.drawable.popwindow_bg_red);
                                    }
                                } else {
                                    if (mDeleteView.getTag().equals("1")) {
                                        mDeleteView.setTag("0");
                                        mDeleteView
                                                .setBackgroundResource(R.drawable.popwindow_bg);
                                    }
                                }
                            } else {
                                // Landscape edge is screenWidth - 70 - icon width, measured on x.
                                int widthTemp = mScreenWidth - 70
                                        - mic.getIntrinsicWidth();
                                if (destX >= widthTemp) {
                                    if (mDeleteView.getTag().equals("0")) {
                                        mChannelList
                                                .get(mCurrentId).channelView
                                                .bringToFront();
                                        mDeleteView.setTag("1");
                                        mDeleteView
                                                .setBackgroundResource(R.drawable.popwindow_bg_red);
                                    }
                                } else {
                                    if (mDeleteView.getTag().equals("1")) {
                                        mDeleteView.setTag("0");
                                        mDeleteView
                                                .setBackgroundResource(R.drawable.popwindow_bg);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                return false;
            }
        });
        // The new view goes after every existing child, and mCurrentId comes from the child count
        // taken before it is added.
        int index = mEmapLayout.getChildCount();
        mCurrentId = index - 2;
        int len = mChannelList.size();
        // All existing markers go back to normal icons so only the new one is highlighted.
        for (int i = 0; i < len; i++) {
            int tempId = mChannelList.get(i).channelId;
            int tempRes = (tempId == -1) ? UNBINDRES_NOR : BINDRES_NOR;
            mChannelList.get(i).channelView
                    .setImageResource(tempRes);
        }
        AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(
                mChannelViewWidth, mChannelViewHeight, destX, destY);
        mEmapLayout.addView(mChannelView, index, mLayoutParams);
        // An unbound marker opens the device list right away; its result binds the marker or
        // removes it.
        if (channelId == -1) {
            mChannelView.setImageResource(UNBINDRES_CHOSE);
            openDeviceList();
        } else {
            mChannelView.setImageResource(BINDRES_CHOOSE);
        }
        EmapChannelElement mElement = new EmapChannelElement();
        mElement.channelView = mChannelView;
        Point mStart = new Point(destX, destY);
        Point mEnd = new Point(destX + mChannelViewWidth, destY + mChannelViewHeight);
        Point mCenter = new Point(destX + mChannelViewWidth / 2, destY + mChannelViewHeight / 2);
        // Keeps the fractions given by the caller (zero for a new marker until its first committed
        // drag) together with start, center and end screen points.
        mElement.channelParam = new WindowParam(xInParent, yInParent, mStart, mCenter, mEnd);
        mElement.channelId = channelId;
        mChannelList.add(mElement);
    }

    /**
     * Returns width and height of the decoded resource bitmap, or 0 for both when decoding fails.
     */
    private int[] getIconSize(int resId) {
        int[] size = new int[2];
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (mBitmap != null) {
            size[0] = mBitmap.getWidth();
            size[1] = mBitmap.getHeight();
        }
        return size;
    }

    /**
     * Scales the image to fit the given size with its aspect ratio kept, centers it, and stores
     * fit scale, matrix and screen center.
     */
    private void makeImgSuitSize(int width, int height) {
        float imgHeight = mEmapView.getDrawable().getIntrinsicHeight();
        float imgwidth = mEmapView.getDrawable().getIntrinsicWidth();
        // Smaller ratio wins. Example: layout 720x1000, image 1000x800: 0.72 vs 1.25 gives 0.72,
        // then the offset is (0, (1000-576)/2 = 212).
        float scale = width / imgwidth;
        float scale2 = height / imgHeight;
        if (scale < scale2) {
            mScale = scale;
        } else
            mScale = scale2;
        mCurrentScale = mScale;
        mEmapViewMatrix = null;
        mEmapViewMatrix = new Matrix();
        // Scaling about (0.5, 0.5) adds only a sub-pixel shift of 0.5*(1-mScale) before the
        // centering translation.
        mEmapViewMatrix.postScale(mScale, mScale, 0.5f, 0.5f);
        mEmapViewMatrix.postTranslate((width - imgwidth * mScale) / 2,
                (height - imgHeight * mScale) / 2);
        mEmapView.setImageMatrix(mEmapViewMatrix);

        // Center uses the layout's on-screen rectangle, minus mExtHeight in portrait, and is the
        // reference for every marker position.
        Rect mRect = new Rect();
        mEmapLayout.getGlobalVisibleRect(mRect);
        int x = (mRect.left + mRect.right) / 2;
        int y = (mRect.top + mRect.bottom - mExtHeight) / 2;
        mEmapViewCenter = new Point(x, y);
    }

    /**
     * Clears all restore state and the temp image, returns RESULT_OK, and finishes; mAPPExit keeps
     * onDestroy from stashing state again.
     */
    private void exit() {
        mAPPExit = true;
        UIUtility.mDesc = null;
        UIUtility.mId = -1;
        UIUtility.mName = null;
        UIUtility.mPathName = null;
        UIUtility.mBEdit = false;
        UIUtility.DeleteFolder(TMP_PIC_PATH);
        this.setResult(RESULT_OK);
        mActivity.finish();
    }

    /**
     * Closes the database only while it is open, then frees the image and markers.
     */
    private void clear() {
        if (mDataBase != null) {
            if (mDataBase.isOpen()) {
                mDataBase.close();
                mDataBase = null;
            }
        }
        clearBitmap();
    }

    /**
     * Removes every layout child after index 0, frees the bitmap, and resets geometry, selection
     * and marker size so everything is rebuilt from scratch.
     */
    private void clearBitmap() {
        if (mEmapLayout != null) {
            int count = mEmapLayout.getChildCount();
            mEmapLayout.removeViews(1, count - 1);
        }
        if (mEmapView != null) {
            mEmapView.setImageResource(0);
            mEmapView.setImageBitmap(null);
            mEmapView = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mEmapViewMatrix = null;
        mMoveChannel = false;
        mCanAddChannel = false;
        mScale = 0;
        mCurrentScale = 0;
        mEmapViewCenter = null;

        // Zero forces the next addChannelView to decode the icon size again.
        mChannelViewWidth = 0;
        mChannelViewHeight = 0;

        mCurrentId = 0;
        if (mChannelList != null) {
            mChannelList.clear();
        }
        System.gc();
    }

    /**
     * Like clearBitmap but removes only the image view; marker views and mChannelList stay while a
     * new picture is loaded.
     */
    private void channgeBitmap() {
        if (mEmapView != null) {
            mEmapLayout.removeView(mEmapView);
            mEmapView.setImageResource(0);
            mEmapView.setImageBitmap(null);
            mEmapView = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mEmapViewMatrix = null;
        mMoveChannel = false;
        mCanAddChannel = false;
        mScale = 0;
        mCurrentScale = 0;
        mEmapViewCenter = null;
    }

    /**
     * In View mode a tap on a marker opens EMapRealPlayActivity with its channel id; in Edit mode
     * taps are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mMode == Mode.Edit) {
            return;
        }
        int len = mChannelList.size();
        for (int i = 0; i < len; i++) {
            if (v == mChannelList.get(i).channelView) {
                int channleId = mChannelList.get(i).channelId;
                Intent intent = new Intent();
                intent.putExtra("channel_id", channleId);
                intent.setClass(this, EMapRealPlayActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
