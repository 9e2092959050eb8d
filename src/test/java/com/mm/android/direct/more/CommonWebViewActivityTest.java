/*
 * Opens CommonWebViewActivity with a URL and a title string id, then checks that the title is
 * resolved and the URL loaded. It then calls the WebView client's error callback directly, as a
 * failed load would. The page must hide the web view and show its error view with the description
 * passed in.
 */
package com.mm.android.direct.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A web page that fails to load gives way to the error view with the loader's description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonWebViewActivityTest {

    @Test
    public void aPageThatFailsShowsTheErrorView() {
        // The title extra is a string resource id, and the title view shows its resolved text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("URL", "https://legal.example/imprint").putExtra("title_center", R.string.fun_corporate);
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.myWebView);
        assertEquals("Corporate information", ((TextView) page.findViewById(R.id.title_center)).getText().toString());
        assertEquals("https://legal.example/imprint", shadowOf(web).getLastLoadedUrl());

        // The four-argument callback is called directly with -2, WebViewClient.ERROR_HOST_LOOKUP,
        // and a description string.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://legal.example/imprint");
        // The looper drain lets any UI change the client posted run before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) page.findViewById(R.id.error_text)).getText().toString());
    }
}
