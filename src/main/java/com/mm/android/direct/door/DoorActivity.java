/*
 * Hosts the door-bell screens in one content area: a preview page, a local-file page and a message
 * page, chosen by index 0, 1 or 2. onCreate builds the title bar and drop-down menu through
 * initUI, then opens the preview or, when the launching intent carries NoAnswerCall set to false,
 * the message page; a later intent always reopens the preview. gotoFragment creates a fresh page,
 * swaps it into the content area, sets the title and stores the page in mCurrentFragment, which
 * the back key and the exit dialog consult. Confirming exit logs out, cleans up the network SDK
 * and ends the process.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.door.localfile.DoorLocalFileTabFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.buss.login.LoginModule;

/**
 * 可视门铃的主Activity
 */
public class DoorActivity extends BaseFragmentActivity {
    /**
     * Arrow beside the centre title; it shows the up image while the page menu is open and the
     * down image once the menu is dismissed.
     */
    private ImageView mTitleImage;
    private ImageView mTitleLeft;
    private ImageView mRightView;

    /**
     * Last page opened through gotoFragment; it receives back-key and exit callbacks when it
     * implements OnKeyDownListener or CCTVMainActivity.OnExitListener.
     */
    private Fragment mCurrentFragment;
    private PopupWindow mPopupWindow;

    private TextView mCenterTile;
    /**
     * Public static handle to the running activity, set in onCreate and set back to null only in
     * exit(true).
     */
    public static DoorActivity instance = null;

    /**
     * 按键事件监听器
     */
    public interface OnKeyDownListener {
        /**
         * Returning false makes the activity consume the back key and do nothing more; returning
         * true lets the exit confirmation appear.
         */
        boolean onKeyDown(int keyCode, KeyEvent event);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.door_activity);

        // initUI has to run before gotoFragment, because getFragment(0) hides mRightView and
        // setTitleText writes to mCenterTile, and both are assigned in initUI.
        initUI();

        Intent intent = getIntent();
        // 默认显示预览页面，否则显示消息页面
        boolean isNoAnswerCall = intent.getBooleanExtra("NoAnswerCall", true);
        // The whole extras bundle of the launching intent becomes the arguments of the first page.
        Bundle bundle = getIntent().getExtras();
        if (isNoAnswerCall) {
            gotoFragment(0, bundle);
        }else {
            gotoFragment(2, bundle);
        }
    }

    @Override
    protected void onResume() {
        // Records "DOOR" as the app's in-memory position before the base class resumes.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR");
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; unlike onCreate,
        // NoAnswerCall is not read here, so every new intent opens the preview page with its
        // extras.
        setIntent(intent);
        Bundle bundle = getIntent().getExtras();
        gotoFragment(0, bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentFragment != null && mCurrentFragment instanceof OnKeyDownListener) {
                // A false result ends here with the key consumed and no dialog; a true result, or
                // a page without the interface, falls through to the exit confirmation.
                boolean ret = ((OnKeyDownListener) mCurrentFragment).onKeyDown(keyCode, event);
                if (!ret) {
                    return true;
                }
            }
            // The dialog is not cancelable, so only its two buttons close it; the back key is
            // reported as handled whether the user confirms or cancels.
            new AlertDialog.Builder(this).setMessage(R.string.common_msg_exit_app)
                    .setTitle(R.string.common_msg_title).setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The current page gets onExit before the app is torn down, so it can
                            // release its own resources first.
                            if (mCurrentFragment != null && mCurrentFragment instanceof CCTVMainActivity.OnExitListener) {
                                ((CCTVMainActivity.OnExitListener) mCurrentFragment).onExit();
                            }
                            exit(true);
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
            return true;
        }

        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出时执行的动作
     * 
     * @param all
     *            是否退出APP及关闭SDK
     */
    private void exit(boolean all) {
        if (all) {

            // Logins are closed while the SDK is still set up, then INetSDK.Cleanup releases it;
            // this screen and the main activity held by MyApplication are finished before
            // System.exit(0) ends the process.
            LoginModule.instance().logOutAll();

            instance = null;
            INetSDK.Cleanup();
            finish();
            Activity activity = MyApplication.getInstance().getMainActivity();
            if (activity != null) {
                activity.finish();
            }
            System.exit(0);
        }

    }

    /**
     * 设置当前的Fragment界面
     */
    public void setCurFragment(Fragment fragment) {
        mCurrentFragment = fragment;

    }

    /**
     * 获取指定页面的对应实例
     *
     */
    private BaseFragment getFragment(int pageIndex) {
        // Each call builds a new instance, so returning to a page never restores its earlier
        // state. Index 0 also hides the right title icon, and any index other than 0, 1 or 2
        // yields null.
        if (pageIndex == 0) {
            DoorPreviewFragment previewFragment = new DoorPreviewFragment();
            mRightView.setVisibility(View.INVISIBLE);
            return previewFragment;
        } else if (pageIndex == 1) {
            return new DoorLocalFileTabFragment();
        } else if (pageIndex == 2) {
            return new DoorMessageFragment();
        }
        return null;
    }

    /**
     * 执行去指定页面动作
     */
    public void gotoFragment(int pageIndex, Bundle args) {
        Fragment fragment = getFragment(pageIndex);
        // args is null when a page is chosen from the menu; the new page then has no arguments.
        if (args != null) {
            fragment.setArguments(args);
        }
        // The new page replaces whatever is in the content container; mCurrentFragment is updated
        // only after that, so it always matches the last page requested here.
        switchFragment(fragment, com.example.jazzyviewpager.R.id.content);
        this.setTitleText(pageIndex);
        setCurFragment(fragment);
    }

    /**
     * 设置标题内容
     *
     */
    public void setTitleText(int n) {
        // The left icon is made visible on every page change; an index outside 0 to 2 leaves the
        // title text as it was.
        if (mTitleLeft != null) {
            mTitleLeft.setVisibility(View.VISIBLE);
        }
        switch (n) {
        case 0:
            mCenterTile.setText(this.getResources().getString(R.string.fun_preview));
            break;
        case 1:
            mCenterTile.setText(this.getResources().getString(R.string.fun_playback));
            break;
        case 2: // 消息
            mCenterTile.setText(this.getResources().getString(R.string.fun_event_list));
            break;
        default:
            break;
        }

    }


    /**
     * Time of the last menu dismissal in milliseconds, written by the dismiss listener and read by
     * onClickChooseMenu.
     */
    long popTime = 0;

    /**
     * 点击选择菜单
     */
    public void onClickChooseMenu() {
        // The menu is outside-touchable, so tapping the title while it is open first dismisses it;
        // a click that lands within 100 ms of that dismissal (for example dismissed at t and
        // clicked at t+40) returns here instead of reopening the menu.
        if (System.currentTimeMillis() - popTime < 100) {
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(androidx.media.R.id.title);
        // The arrow switches to the up image while the menu is shown; the dismiss listener
        // switches it back.
        mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_up_h);
        mPopupWindow.showAsDropDown(relativeLayout, 0, 0);
    }

    /**
     * 初始化title的下拉菜单
     *
     */
    public void initChoosePopMenu() {
        View layout = View.inflate(this, R.layout.door_choosemenu, null);
        mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches can dismiss this popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
                popTime = System.currentTimeMillis();
            }
        });

        ImageView btnPre = (ImageView) layout.findViewById(R.id.bar_preview);
        btnPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each menu entry dismisses the menu first, which also resets the arrow and
                // popTime, and then opens its page without arguments.
                mPopupWindow.dismiss();
                gotoFragment(0, null);

            }
        });

        ImageView btnRec = (ImageView) layout.findViewById(R.id.bar_record);
        btnRec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                gotoFragment(1, null);
            }
        });
        
        ImageView btnMsg = (ImageView) layout.findViewById(R.id.bar_msg);
        btnMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                gotoFragment(2, null);
            }
        });
    }

    /**
     * 切换显示界面
     */
    public void switchFragment(Fragment targetFragment, int resView) {
        // A null target leaves the current page in place.
        if (targetFragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(resView, targetFragment);
        // commit schedules the replacement, so the change is applied after this method returns.
        fragmentTransaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page menu is closed when the screen turns to landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 初始化主界面内部元素
     *
     */
    public void initUI() {
        // The popup is built first; its dismiss listener reads mTitleImage only when it fires, and
        // by then the lines below have set it.
        this.initChoosePopMenu();

        mCenterTile = (TextView) this.findViewById(R.id.title_center);

        mTitleImage = (ImageView) this.findViewById(R.id.title_center_image);
        mTitleImage.setVisibility(View.VISIBLE);
        mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);

        mTitleLeft = (ImageView) this.findViewById(R.id.title_left_image);
        mTitleLeft.setBackgroundResource(R.drawable.door_livepreview_title_mainmenu_n);
        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left icon closes only this activity, while the back key leads to the full
                // app exit.
                finish();
                System.gc();
            }
        });
        mRightView = (ImageView) this.findViewById(R.id.title_right_image);


        // The arrow and the title text both open the page menu.
        mTitleImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickChooseMenu();

            }
        });

        mCenterTile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickChooseMenu();

            }
        });
    }
}
