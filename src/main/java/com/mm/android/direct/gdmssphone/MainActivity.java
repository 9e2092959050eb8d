/*
 * Acts as a splash-screen router that opens either the CCTV screen or the door screen and passes
 * its intent extras on. A launch with the boolean extra "type" set to true and a non-null "msg" is
 * treated as a push message: the message is marked read, an optional password dialog runs, and the
 * "source" extra picks the target. Any other launch goes straight to CCTVMainActivity. onCreate
 * and onNewIntent run the same routing, and clearBundle strips the routing extras after each
 * hand-off. Back asks for confirmation, then shuts down logins, the SDK and the process.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.buss.login.LoginModule;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Registered with MyApplication for this activity's lifetime and cleared again in
        // onDestroy.
        MyApplication.getInstance().setMainActivity(this);
        boolean type = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (type && msg != null) {
            // The key is the text before the first "::". For "abc::def" it is "abc", and a message
            // without "::" is used whole.
            String msgKey = msg.split("::")[0];
            DoorMessageManager.instance().readMessageByKey(
                    this.getApplicationContext(), msgKey);
            checkOrPlay(msg);
        } else {
            goCCTV();
        }
    }

    @Override
    protected void onResume() {
        // Records "MAIN" as the current in-memory position before the superclass resume runs.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "MAIN");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().setMainActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, so every later getIntent call, including those in
        // goPushModule, goCCTV, goDoor and clearBundle, sees the new intent instead of the one
        // that started the activity.
        setIntent(intent);
        boolean type = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (type && msg != null) {
            String msgKey = msg.split("::")[0];
            DoorMessageManager.instance().readMessageByKey(
                    this.getApplicationContext(), msgKey);
            checkOrPlay(msg);
        } else {
            goCCTV();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        switch (requestCode) {
        case 0:
            // Request 0 comes from the password dialog in checkOrPlay. On success, protection is
            // marked as checked so later push messages skip the dialog. Any other result finishes
            // the activity and ends the process.
            if (resultCode == RESULT_OK) {
                SharedPreferUtility.setPwdProtectIsChecked(
                        getApplicationContext(), true);
                goPushModule();
            } else {
                finish();
                System.exit(0);
            }
            break;

        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkOrPlay(String pushMsg) {
        SharedPreferences setting = getSharedPreferences("dss_password", 0);
        String password = setting.getString("password", null);
        int isOpen = setting.getInt("isOpen", 0);
        boolean isChecked = SharedPreferUtility
                .getPwdProtectIsChecked(getApplicationContext());
        // The dialog appears only when the stored isOpen flag is 1 and protection has not been
        // checked yet. A missing preference reads as 0 and skips the dialog.
        if (isOpen == 1 && !isChecked) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("password", password);
            intent.putExtra("pushMsg", pushMsg);
            intent.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(intent, 0);
        } else {
            goPushModule();
        }
    }

    private void goPushModule() {
        int source = getIntent().getIntExtra("source", 0);
        // A source of 7 opens CCTV. Any other value, including a missing extra read as 0, opens
        // the door screen.
        if (source == 7) {
            goCCTV();
        } else {
            goDoor();
        }
    }

    public void showCallView() {
        View viewCall = View.inflate(this, R.layout.door_call_layout, null);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        wm.addView(viewCall, params);
    }

    private void goCCTV() {
        Intent intent = new Intent();
        intent.setClass(this, CCTVMainActivity.class);
        // All current extras are copied to the new intent first, and only afterwards does
        // clearBundle remove the routing keys from this activity's own intent, so the target still
        // receives them.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    private void goDoor() {
        Intent intent = new Intent();
        intent.setClass(this, DoorActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    @SuppressWarnings("unused")
    private void goCall() {
        Intent intent = new Intent();
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setClass(this, DoorCallActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    /**
     * Only these five keys are removed, and any other extras stay on the intent.
     */
    private void clearBundle() {
        getIntent().removeExtra("type");
        getIntent().removeExtra("msg");
        getIntent().removeExtra("pushType");
        getIntent().removeExtra("source");
        getIntent().removeExtra("NoAnswerCall");
    }

    // //////////////////////////////////////////////////////////event
    @Override
    public void onClick(View v) {
        int index = v.getId();
        switch (index) {
        case R.id.cctv_module:
            goCCTV();
            break;

        case R.id.door_module:
            goDoor();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.common_msg_exit_app)
                    .setTitle(R.string.common_msg_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface, int i) {
                                    exit();
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface, int i) {
                                    dialoginterface.dismiss();
                                }
                            }).show();
            // Returning true stops the default Back handling, so this activity only ends through
            // exit or the password result.
            return true;
        }
        // Back is handled by the dialog above; other keys reach the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs out all sessions and stops the pre-login service before INetSDK.Cleanup. finish and
     * System.exit then end the whole process, not just this activity.
     */
    private void exit() {
        LoginModule.instance().logOutAll();
        INameSolution.instance().stopPreLoginService();
        INetSDK.Cleanup();
        finish();
        System.exit(0);
    }

}
