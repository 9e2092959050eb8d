/*
 * Shows a splash screen for at least MIN_WAIT_TIME, then routes the user. A worker thread sleeps
 * out the rest of the two seconds and posts GOTO_MAINACTIVITY to mHandler, so the routing runs on
 * the main thread. There it checks the network, optionally asks for the saved password through
 * DialogActivity (request 1), and then opens either the guide on first start or MainActivity. If
 * there is no network, a dialog offers wireless settings (request 2) or continues anyway, and both
 * lead back to checkPassword.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;

import com.mm.android.direct.guide.GuideActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;

public class SplashActivity extends Activity {
    private static final int GOTO_MAINACTIVITY = 1;
    /**
     * Minimum time the splash stays visible, in milliseconds.
     */
    private static final long MIN_WAIT_TIME = 2000;
    private long startTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Taken before checkInit, so init time counts toward the wait: if init takes 500 ms, the
        // thread sleeps about 1500 ms.
        startTime = System.currentTimeMillis();
        UIUtility.checkInit(this);

        // The wait happens off the main thread so the splash layout can draw; its result returns
        // through mHandler.
        sqlThread st = new sqlThread();
        st.start();
    }

    private void checkPassword() {
        SharedPreferences sharePreferences = getSharedPreferences("dss_password", 0);
        String stringPassword = sharePreferences.getString("password", null);
        // An isOpen value of 1 means a password prompt is required; the stored password, null if
        // none was saved, goes to DialogActivity, and the outcome returns under request code 1.
        if(sharePreferences.getInt("isOpen", 0) == 1){
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("password", stringPassword);
            intent.setClass(this.getApplicationContext(), DialogActivity.class);
            startActivityForResult(intent, 1);
        }
        else{
            insert();
        }
    }

    /**
     * The first start opens the guide, which leads on to MainActivity; later starts open
     * MainActivity with the saved position.
     */
    private void insert(){
        // Stores true for the password-protect flag each time routing happens, whether or not the
        // prompt was shown.
        SharedPreferUtility.setPwdProtectIsChecked(this.getApplicationContext(), true);
        SharedPreferences agreeGuidePreferences = getSharedPreferences("start_guide", MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install goes to the guide; this
        // class never writes the key.
        boolean isFirstIn = agreeGuidePreferences.getBoolean("isFirstIn", true);

        SharedPreferences preferences = getSharedPreferences("in_memory_position", MODE_PRIVATE);
        // An empty string when no position was saved; it is passed to MainActivity unchanged.
        String position = preferences.getString("Position", "");
        if(isFirstIn){
            goGuide();
        }else{
            goHome(position);
        }
    }

    private void goHome() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        this.startActivity(intent);
        this.finish();
        // Called after startActivity and finish so the zoom animations apply to this transition.
        this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

    }

    private void goHome(String position) {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        intent.putExtra("Position", position);

        this.startActivity(intent);
        this.finish();
        this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private void goGuide(){
        Intent intent = new Intent();
        intent.putExtra("isCanCanle", false);
        intent.setClass(SplashActivity.this, GuideActivity.class);
        this.startActivity(intent);
        this.finish();
        this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the password prompt: anything but RESULT_OK, including backing out, closes
        // the splash. Request 2 is the return from wireless settings, and it proceeds to
        // checkPassword without re-checking the network.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                insert();
            }else{
                finish();
            }
        }else if(requestCode == 2){
            checkPassword();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true if mobile or Wi-Fi is connected or connecting. Otherwise it shows a dialog and
     * returns false, and the dialog's buttons continue the flow themselves, so the caller must not
     * proceed on false.
     */
    private boolean checkNetworkInfo() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // mobile 3G Data Network
        State mobile = null;
        // getNetworkInfo returns null for an unsupported network type, such as on devices without
        // a mobile radio, so the state is read only when info exists.
        if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }

        // wifi
        State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (mobile != null) {
            if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                return true;
            }
        }
        if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
            return true;
        } else {
            // Not cancelable, so the user must pick a button; either choice ends in checkPassword,
            // directly or through onActivityResult request 2.
            new AlertDialog.Builder(this).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_no_network).setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent serverIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivityForResult(serverIntent, 2);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            checkPassword();
                        }
                    }).show();
            return false;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch UI and start activities.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case GOTO_MAINACTIVITY:
                    if (checkNetworkInfo()) {
                        checkPassword();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    class sqlThread extends Thread{

        public sqlThread(){
        }

        @Override
        public void run() {
            super.run();
            long endTime = System.currentTimeMillis();
            long spentTime = endTime - startTime;
            try {
                // If 2000 ms or more have already passed, it posts at once; after 300 ms it sleeps
                // 1700 ms.
                if (spentTime < MIN_WAIT_TIME) {
                    Thread.sleep(MIN_WAIT_TIME-spentTime);
                }
                // If the sleep is interrupted, the catch skips this send, so no routing message is
                // posted.
                mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the splash cannot be dismissed during the wait.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



}
