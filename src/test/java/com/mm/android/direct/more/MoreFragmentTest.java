/*
 * Hosts MoreFragment in a plain FragmentActivity and clicks each row, checking the started
 * activity's class against the screens array. It then clicks the EULA row once more to read the
 * page and title extras it passes.
 */
package com.mm.android.direct.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.about.AboutActivity;
import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.about.WebViewActivity;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.localsetting.LocalSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * More: each row opens its screen; web rows pass the page and the title id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreFragmentTest {

    @Test
    public void eachRowOpensItsScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commitNow();

        int[] rows = {R.id.more_local_config, R.id.more_help, R.id.more_version, R.id.more_eula, R.id.more_legal};
        Class<?>[] screens = {LocalSettingActivity.class, HelpListActivity.class, AboutActivity.class,
                WebViewActivity.class, CommonWebViewActivity.class};
        // rows and screens are parallel arrays. getNextStartedActivity takes each started intent
        // off the queue, so each click is checked against its own intent.
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        host.findViewById(R.id.more_eula).performClick();
        Intent eula = shadowOf(host).getNextStartedActivity();
        // The EULA page is a bundled asset URL, and the title goes as a string resource id, read
        // with 0 as the default.
        assertEquals("file:///android_asset/eula.html", eula.getStringExtra("URL"));
        assertEquals(R.string.fun_eula, eula.getIntExtra("title_center", 0));
    }
}
