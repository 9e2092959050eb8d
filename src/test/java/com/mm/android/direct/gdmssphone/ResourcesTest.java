package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The generated R and the resource APK: the app's R and the tree's hand-written R name one string. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appNameReadsThroughGeneratedAndPinnedR() {
        Context context = RuntimeEnvironment.getApplication();
        String name = context.getString(com.mm.android.direct.boshi.R.string.app_name);
        // Both R classes must give app_name the same text; if their ids differed this would read
        // another string or fail.
        assertEquals(name, context.getString(com.mm.progressbar.R.string.app_name));
        // The package is the one the generated R is declared in.
        assertEquals("com.mm.android.direct.boshi", context.getPackageName());
    }
}
