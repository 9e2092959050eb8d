/*
 * Shows one small input dialog whose behavior depends on the integer "type" extra: adding or
 * renaming a group, checking a password, naming an alarm output, naming an e-map, or entering a
 * preset point. onCreate sets up the title, label and the two button listeners for the chosen
 * mode. Confirm handlers check the text through the private validation helpers, which put an error
 * on the field and return false, so the dialog stays open until the input passes. Accepted input
 * is saved through GroupManager or AlarmChannelManager where the mode needs it, and is returned to
 * the caller through setResult under the extras "groupName", "emapName" or "point". The e-map mode
 * opens a local database in onCreate, and onDestroy closes it.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.utility.UIUtility;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;

/**
 * A "type" outside 1 to 6, including the default 0, still shows the layout but attaches no
 * listener to either button.
 */
public class DialogActivity extends Activity {

    /**
     * Shared text field for modes 2 to 6; every validation helper reports its error on this field.
     */
    private EditText mTextName;
    private InputMethodManager mInputManager;
    /**
     * Opened only in e-map mode (type 3), so it stays null in every other mode; volidateEMapName
     * must only be reached from that mode.
     */
    private SQLiteDatabase mDB;
    /**
     * Created during construction on the main thread, so posted runnables run there; it delays
     * finish() so the soft keyboard can close first.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_name);
        // 1: password, 2: alarm output name, 3: e-map name, 4: preset point, 5: add group, 6: rename group
        final int type = getIntent().getIntExtra("type", 0);
        mTextName = (EditText) findViewById(R.id.groupname_edit);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Button btnConfirm = (Button) findViewById(R.id.group_confirm);
        Button btnCancel = (Button) findViewById(R.id.group_cancel);
        // Both group modes share the same validation and result; they differ only in whether a new
        // group is created or an existing one is renamed.
        if ((type == 5) || (type == 6)) {
            setTitle(getString(R.string.common_name_input));
            ((TextView) findViewById(R.id.dialog_text)).setText(R.string.preview_group_name);
            final String oldName = getIntent().getStringExtra("groupName");
            // Channels to put in a new group; a null list means the group is created without
            // channels.
            final ArrayList channels = (ArrayList) getIntent().getSerializableExtra("channels");
            // Falls back to -1 when the caller passes no window model; the value is stored on the
            // new group as is.
            final int groupModel = getIntent().getIntExtra("group_model", -1);
            mTextName.setText(oldName);
            btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String groupName = mTextName.getText().toString().trim();
                    // Validation runs before any database write; on failure the error is already
                    // shown and the dialog stays open for another try.
                    if (!validateGroupName(oldName, groupName)) {
                        return;
                    }
                    if (type == 5) {
                        addGroup(groupName, channels, groupModel);
                    } else {
                        updataGroupName(oldName, groupName);
                    }
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The result carries the trimmed name, so " Lobby " comes back as "Lobby", the
                    // same string that was validated and saved.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("groupName", groupName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 200);
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }, 200);
                }
            });
        } else if (type == 1) {
            // Password mode hides the name field and shows the separate password field instead.
            mTextName.setVisibility(View.GONE);
            final EditText passText = (EditText) findViewById(R.id.enter_password_edit);
            passText.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.RC_account_enter_password));
            ((TextView) findViewById(R.id.dialog_text)).setText(R.string.RC_account_password);
            final String password = getIntent().getStringExtra("password");
            btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String temp = passText.getText().toString();
                    // Compares the raw text, without trimming, to the expected password from the
                    // intent; a mismatch only sets an error, so the user can retry.
                    if (temp == null || !temp.equals(password)) {
                        passText.setError(getString(R.string.login_psw_error));
                    } else {
                        mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Returns the launching intent itself, so the caller gets its own extras
                        // back on success.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else if (type == 2) {
            setTitle(R.string.common_name_input);
            ((TextView) findViewById(R.id.dialog_text))
                    .setText(StringUtility.addColon(getString(R.string.alarm_name)));
            // Both ids default to 0 when absent and are passed unchanged to the alarm channel
            // update.
            final int deviceId = getIntent().getIntExtra("deviceId", 0);
            final int num = getIntent().getIntExtra("channel_id", 0);
            btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateAlarmOut validates and writes the new name in one step; only a true
                    // result closes the dialog, and a false one leaves the error on the field.
                    if (updateAlarmOut(deviceId, num)) {
                        mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, 200);
                    }
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_CANCELED);
                            finish();                
                        }
                    }, 200);
                }
            });
        } else if (type == 3) {
            setTitle(getString(R.string.common_name_input));
            ((TextView) findViewById(R.id.dialog_text)).setText(R.string.emap_name);
            final String preName = getIntent().getStringExtra("name");
            if (preName != null) {
                mTextName.setText(preName);
            }
            // Opened here so duplicate checks can query the emap table on each confirm; the handle
            // is kept until onDestroy.
            mDB = openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
            btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String groupName = mTextName.getText().toString().trim();
                    if (groupName == null || groupName.length() == 0) {
                        mTextName.setError(getString(R.string.common_name_null));
                        return;
                    }
                    if (!UIUtility.stringFilter(groupName)) {
                        mTextName.setError(getString(R.string.common_name_invalid));
                        return;
                    }
                    // An unchanged name skips the duplicate lookup, so re-confirming "Floor1"
                    // while editing "Floor1" does not clash with its own row.
                    if (!groupName.equals(preName) && !volidateEMapName(groupName)) {
                        mTextName.setError(getString(R.string.common_name_exist));
                        return;
                    }
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("emapName", groupName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 200);
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }, 200);
                }
            });
        } else if (type == 4) {
            setTitle(getString(R.string.preview_preset_point_input));
            ((TextView) findViewById(R.id.dialog_text)).setText(R.string.preview_preset_point);
            // The numeric keyboard narrows input, but the text can still be empty, which the parse
            // below rejects.
            mTextName.setInputType(InputType.TYPE_CLASS_NUMBER);
            btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int point = 0;
                    try {
                        // Empty text or a number too large for an int throws, and is reported with
                        // the same range message as an out-of-range value.
                        point = Integer.parseInt(mTextName.getText().toString().trim());
                    } catch (Exception e) {
                        mTextName.setError(getString(R.string.preview_preset_point_range));
                        return;
                    }
                    // Only 1 through 127 pass: "0" and "128" show the range error, while "5"
                    // returns point 5.
                    if (point < 1 || point > 127) {
                        mTextName.setError(getString(R.string.preview_preset_point_range));
                        return;
                    }
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Unlike the other modes, this one finishes immediately without the 200 ms
                    // delay.
                    Intent intent = new Intent();
                    intent.putExtra("point", point);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Returns true when the name is free, meaning no emap row has exactly this name.
     */
    private boolean volidateEMapName(String name) {
        // The name is bound as a query argument instead of being joined into the SQL text.
        Cursor cursor = mDB.rawQuery("SELECT id FROM emap WHERE name = ?", new String[] { name });
        boolean result = cursor.getCount() <= 0;
        cursor.close();
        return result;
    }

    /**
     * Passes only when the name is non-empty, passes UIUtility.stringFilter, and either equals the
     * old name or is not yet used by another group. Callers pass trimmed text, so input made only
     * of spaces becomes "" and gets the empty-name error.
     */
    private boolean validateGroupName(String oldName, String newName) {
        if (newName == null || newName.length() == 0) {
            mTextName.setError(getString(R.string.common_name_null));
            return false;
        }
        if (!UIUtility.stringFilter(newName)) {
            mTextName.setError(getString(R.string.common_name_invalid));
            return false;
        }
        if (!newName.equals(oldName) && !GroupManager.instance().volidateGroupName(newName)) {
            mTextName.setError(getString(R.string.common_name_exist));
            return false;
        }
        return true;
    }

    /**
     * Applies the same three checks, in the same order, as validateGroupName, but asks
     * AlarmChannelManager whether the name is free for this device.
     */
    private boolean validateAlarmName(String channelName, int deviceId, int channelId) {
        if (channelName == null || channelName.length() == 0) {
            mTextName.setError(getString(R.string.common_name_null));
            return false;
        }
        if (!UIUtility.stringFilter(channelName)) {
            mTextName.setError(getString(R.string.common_name_invalid));
            return false;
        }
        if (!AlarmChannelManager.instance().isNameAvailable(deviceId, channelName)) {
            mTextName.setError(getString(R.string.common_name_exist));
            return false;
        }
        return true;
    }

    /**
     * Reads and trims the field itself, then writes only when validation passes; the boolean tells
     * the caller whether to close the dialog.
     */
    private boolean updateAlarmOut(int deviceId, int channelId) {
        String name = mTextName.getText().toString().trim();
        if (!validateAlarmName(name, deviceId, channelId)) {
            return false;
        }
        AlarmChannelManager.instance().updateChannelName(name, deviceId, channelId);
        return true;
    }

    /**
     * Builds the Group from the name and window model, then stores it through GroupManager either
     * on its own or together with the given channels.
     */
    private void addGroup(String groupName, ArrayList channels, int groupModel) {
        Group group = new Group();
        group.setGroupName(groupName);
        group.setGroupWinModel(groupModel);
        if (null == channels) {
            GroupManager.instance().addGroup(group);
        } else if ((null != channels) && (channels.size() > 0)) {
            GroupManager.instance().addGroupWithChannels(group, channels);
        }
    }

    /**
     * Looks up the group by its old name and saves it under the new one; if no group has that
     * name, nothing is written, and the caller still returns the new name.
     */
    private void updataGroupName(String oldName, String newName) {
        Group group = GroupManager.instance().getGroupByName(oldName);
        if(null == group) {
            return;
        }
        group.setGroupName(newName);
        GroupManager.instance().updateGroup(group);
    }

    @Override
    protected void onDestroy() {
        // Only e-map mode sets mDB, so other modes skip this; clearing the field drops the closed
        // handle.
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
            mDB = null;
        }
        super.onDestroy();
    }
}
