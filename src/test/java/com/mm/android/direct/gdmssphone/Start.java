package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.view.View;

import com.mm.android.direct.boshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README: mvn -B -q test -Dtest=Start), not a test of a job: Robolectric is the
 * host. It starts the manifest's launcher inside the manifest's application, lets the main looper
 * run through the splash (and on a first start the guide, left by its skip button) into the main
 * screen, prints which activity is showing and writes a PNG of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.launch();
        // 3000 ms outlasts the splash's two seconds, the same wait StartTest uses.
        Activity shown = host.settle(3000, 60000);
        System.out.println("Showing: " + shown.getClass().getName());
        // A first start shows the guide: leave it by its skip button, as a new user may.
        View skip = shown.findViewById(R.id.guide_skip);
        // Null when the showing activity has no skip button, as once the guide has been seen.
        if (skip != null) {
            skip.performClick();
            shown = host.settle(3000, 60000);
            System.out.println("Guide skipped; showing: " + shown.getClass().getName());
        }
        // The path is relative to the working directory, so the PNG lands under target/ of
        // wherever Maven runs.
        File png = host.snapshot(new File("target/start.png"));
        System.out.println("Window: " + png.getPath());
    }
}
