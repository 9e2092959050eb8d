/*
 * Tests the password screens as a chain of activities joined by hand. Each click that starts an
 * activity for a result is taken from the shadow, the callee is built from that intent, and answer
 * hands the callee's result back to the caller. Stored state lives in the dss_password preferences
 * under password and isOpen, read through passwordPrefs from the same application. The first test
 * sets a password and then checks DialogActivity with the intent SplashActivity sends. The second
 * starts from a stored password and checks that modifying and switching off each pass through
 * DialogActivity first.
 */
package com.mm.android.direct.localsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Password protection: the switch opens the confirm screen, a mismatch is refused, a match is
 * stored in dss_password ("password", "isOpen" 1), which SplashActivity hands to DialogActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordSettingActivityTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static SharedPreferences passwordPrefs() {
        // Same application and file name as the activities use, so each read sees what the screens
        // have just committed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("dss_password", Context.MODE_PRIVATE);
    }

    private static void answer(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        // The caller's onActivityResult gets the request code of its own startActivityForResult,
        // so request must be the one the caller made for this callee.
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void passwordIsConfirmedStoredAndAskedForAtStart() {
        PasswordSettingActivity setting = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        // With no password stored, the switch opens PasswordConfirmActivity for a result.
        setting.findViewById(R.id.device_arrow).performClick();
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(PasswordConfirmActivity.class.getName(), request.intent.getComponent().getClassName());

        PasswordConfirmActivity confirm = Robolectric.buildActivity(PasswordConfirmActivity.class, request.intent).setup().get();
        type(confirm, R.id.new_password_edit, "2468");
        type(confirm, R.id.password_confirm_edit, "2469");
        confirm.findViewById(R.id.password_confirm).performClick();
        // Mismatched entries keep the screen open, put an error on the confirm field and store
        // nothing.
        assertFalse(confirm.isFinishing());
        assertNotNull(((EditText) confirm.findViewById(R.id.password_confirm_edit)).getError());
        assertNull(passwordPrefs().getString("password", null));

        type(confirm, R.id.password_confirm_edit, "2468");
        confirm.findViewById(R.id.password_confirm).performClick();
        // A match finishes the confirm screen. Once the result is handed back, the password and
        // isOpen 1 are stored and the switch shows as selected.
        assertTrue(confirm.isFinishing());
        answer(setting, request, confirm);
        assertEquals("2468", passwordPrefs().getString("password", null));
        assertEquals(1, passwordPrefs().getInt("isOpen", 0));
        assertTrue(setting.findViewById(R.id.device_arrow).isSelected());

        // what SplashActivity.checkPassword starts when "isOpen" is 1
        Intent ask = new Intent(setting, DialogActivity.class)
                .putExtra("type", 1).putExtra("password", passwordPrefs().getString("password", null));
        // The intent carries type 1 and the stored password, so the dialog compares against the
        // extra rather than anything it looks up.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        type(dialog, R.id.enter_password_edit, "1357");
        dialog.findViewById(R.id.group_confirm).performClick();
        // A wrong entry leaves the dialog open; the right one finishes it with RESULT_OK, the
        // result the caller waits for.
        assertFalse(dialog.isFinishing());
        type(dialog, R.id.enter_password_edit, "2468");
        dialog.findViewById(R.id.group_confirm).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void switchingOffAndModifyingAskForThePasswordFirst() {
        // A stored password that is switched on is what makes the modify row visible.
        passwordPrefs().edit().putString("password", "2468").putInt("isOpen", 1).commit();
        PasswordSettingActivity setting = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.pwd_modify_layout).getVisibility());

        setting.findViewById(R.id.pwd_modify_layout).performClick();
        ShadowActivity.IntentForResult modify = shadowOf(setting).getNextStartedActivityForResult();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, modify.intent).setup().get();
        type(dialog, R.id.enter_password_edit, "2468");
        dialog.findViewById(R.id.group_confirm).performClick();
        // The right password, handed back for the modify request, makes the settings screen go on
        // to PasswordConfirmActivity for the new password.
        answer(setting, modify, dialog);
        assertEquals(PasswordConfirmActivity.class.getName(),
                shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Turning the switch off also asks for the password first, through DialogActivity.
        setting.findViewById(R.id.device_arrow).performClick();
        ShadowActivity.IntentForResult close = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), close.intent.getComponent().getClassName());
        dialog = Robolectric.buildActivity(DialogActivity.class, close.intent).setup().get();
        type(dialog, R.id.enter_password_edit, "2468");
        dialog.findViewById(R.id.group_confirm).performClick();
        // Draining the main looper lets anything the dialog posted after the click run before its
        // result is read.
        ShadowLooper.idleMainLooper();
        answer(setting, close, dialog);
        // Switching off sets isOpen to 0 and hides the modify row, but the stored password is
        // kept.
        assertEquals(0, passwordPrefs().getInt("isOpen", 1));
        assertEquals(View.GONE, setting.findViewById(R.id.pwd_modify_layout).getVisibility());
        assertEquals("2468", passwordPrefs().getString("password", null));
    }
}
