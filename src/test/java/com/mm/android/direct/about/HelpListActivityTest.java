/*
 * Drives HelpListActivity under Robolectric. The first test checks the list's topics, clicks one,
 * and follows the started Intent into WebViewActivity to check its title, the URL it loads and
 * that the asset exists. The second test switches the default locale to China and checks that the
 * URL points at the Chinese help folder.
 */
package com.mm.android.direct.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * Help: the topics of raw/help_listitems are listed by title, and a topic opens its page in
 * WebViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpListActivityTest {

    /**
     * Captured when the test instance is created, before any test changes it. restoreLocale puts
     * this JVM-wide default back so that Locale.CHINA does not leak into later tests.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    /**
     * Builds a fresh activity on each call, so the locale in effect at that moment decides the
     * page. The click passes the position as both position and id. The result is the Intent the
     * click started, or null if none was started.
     */
    private static Intent openTopic(int position) {
        HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = (ListView) help.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        return shadowOf(help).getNextStartedActivity();
    }

    @Test
    public void helpListsTheTopicsAndOpensAPage() throws Exception {
        HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = (ListView) help.findViewById(R.id.list);
        // Four topics; index 1 is the playback topic, which the rest of the test follows.
        assertEquals(4, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.device_item_desc);
        assertEquals("Playback", title.getText().toString());

        Intent page = openTopic(1);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // With the locale left unchanged, the URL uses the html-en folder.
        assertEquals("file:///android_asset/help/html-en/help_playback.html", page.getStringExtra("URL"));
        // WebViewActivity is started with the same Intent, so it reads the URL extra exactly as
        // the help screen set it.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Playback", ((TextView) web.findViewById(R.id.title_center)).getText().toString());
        // getLastLoadedUrl only shows what the WebView was asked to load. Opening the asset below
        // proves the file exists, since the open throws if it is missing.
        assertEquals("file:///android_asset/help/html-en/help_playback.html",
                shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
        // the page ships with the app
        web.getAssets().open("help/html-en/help_playback.html").close();
    }

    @Test
    public void theRegionChinaGetsTheChinesePages() {
        Locale.setDefault(Locale.CHINA);
        // Topic 3 maps to help_local_config. openTopic runs after setDefault, so the Chinese
        // locale is in effect when the activity is built.
        assertEquals("file:///android_asset/help/html-zh/help_local_config.html", openTopic(3).getStringExtra("URL"));
    }
}
