/*
 * Tests LocalSettingActivity under a bare Application and drives its chooser round trip by hand. A
 * row click requests a result, and the test builds CommonSpinnerActivity from that request and
 * clicks one of its rows. The chooser's result code and intent are then handed back to the
 * settings screen. Stored values are checked in the dss_config preferences and in the value labels
 * of a fresh instance. The last test follows the push tip row through the two screens after it.
 */
package com.mm.android.direct.localsetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Local settings: a row opens the common chooser, the chosen entry is stored in dss_config under
 * the key that preview, playback and push read, and shown again when the screen reopens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalSettingActivityTest {

    /** Taps a settings row, picks a row of the chooser it opens, and hands the result back. */
    private void choose(LocalSettingActivity settings, int rowId, int position) {
        // The row must start its chooser for a result; getNextStartedActivityForResult takes that
        // request off the queue, so each call sees only its own request.
        settings.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        CommonSpinnerActivity chooser = Robolectric.buildActivity(CommonSpinnerActivity.class, request.intent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.list);
        // A null view is enough for the item click, and the id passed is the position itself.
        list.performItemClick(null, position, position);
        // receiveResult reaches the settings screen's onActivityResult with the original request
        // code, which is how the choice gets stored and shown.
        shadowOf(settings).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoChoicesAreKeptWhenTheScreenReopens() {
        ActivityController<LocalSettingActivity> controller = Robolectric.buildActivity(LocalSettingActivity.class).setup();
        choose(controller.get(), R.id.setting_capture_mode, 2);
        choose(controller.get(), R.id.setting_preplayback_time, 3);
        // The first instance is fully destroyed, so the new one can only show the choices by
        // reading them back from dss_config.
        controller.pause().stop().destroy();

        LocalSettingActivity again = Robolectric.buildActivity(LocalSettingActivity.class).setup().get();
        // Position 2 of capture mode reads as 5 pictures and position 3 of pre-playback time as 20
        // s, yet the stored ints are the positions themselves.
        assertEquals("5 pictures", text(again, R.id.setting_capture_mode_value));
        assertEquals("20 s", text(again, R.id.setting_preplayback_time_value));
        SharedPreferences config = again.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        assertEquals(2, config.getInt("captureMode", 0));
        // The getInt defaults differ from the expected values, so the assertions pass only if the
        // choices were really written.
        assertEquals(3, config.getInt("prePlaybackTime", 5));
    }

    @Test
    public void ptzStepIsStoredAsTheNumberShown() {
        LocalSettingActivity settings = Robolectric.buildActivity(LocalSettingActivity.class).setup().get();
        // The default shows 5 and position 7 shows 8. The value stored is 8, the number shown,
        // unlike the two settings above, which store the position.
        assertEquals("5", text(settings, R.id.setting_ptz_value));
        choose(settings, R.id.setting_ptz, 7);
        assertEquals("8", text(settings, R.id.setting_ptz_value));
        assertEquals(8, settings.getSharedPreferences("dss_config", Context.MODE_PRIVATE).getInt("ptz", 5));
    }

    @Test
    public void pushTimeOnlyInPlusAndMessageTipsLeadToMoreHelp() {
        LocalSettingActivity settings = Robolectric.buildActivity(LocalSettingActivity.class).setup().get();
        // version_config names no "plus" version
        assertEquals(View.GONE, settings.findViewById(R.id.setting_push_time).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_push_tag).getVisibility());

        // The push tip row starts its screen with a plain intent, not for a result, so it is read
        // with getNextStartedActivity.
        settings.findViewById(R.id.setting_push_tag).performClick();
        Intent tip = shadowOf(settings).getNextStartedActivity();
        assertEquals(MsgNotReceiverTipActivity.class.getName(), tip.getComponent().getClassName());
        MsgNotReceiverTipActivity tips = Robolectric.buildActivity(MsgNotReceiverTipActivity.class, tip).setup().get();
        tips.findViewById(R.id.msg_not_receiver_more_help).performClick();
        assertEquals(MsgNotReceiverMoreHelpActivity.class.getName(),
                shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
    }
}
