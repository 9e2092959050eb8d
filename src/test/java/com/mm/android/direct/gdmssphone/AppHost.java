package com.mm.android.direct.gdmssphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.UIUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The part of a device that the app leans on at its start, under Robolectric: it starts the
 * manifest's launcher, runs the main looper, starts each activity that an activity asks for (by
 * the class that the intent names), hands a finished activity's result back to the one that asked
 * for it, and ends the activities that finish.
 */
public class AppHost {

    /**
     * One activity on the stack. caller is the entry it was started from. requestCode is negative
     * for a start without a result.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        /**
         * setup() leaves the activity resumed.
         */
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Each pass of settle moves the looper and, when quiet, the real clock by this much.
     */
    private static final long TICK_MILLIS = 20;

    private final List<Entry> mStack = new ArrayList<Entry>();

    /** Starts the activity that the package manager gives as the launcher of this app. */
    public static AppHost launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        // a start is a new process: no tap yet for the double-tap guard, whose clock (the looper's)
        // starts afresh with each test while the class stays loaded
        ReflectionHelpers.setStaticField(UIUtility.class, "mLastClickTime", 0L);
        AppHost host = new AppHost();
        host.start(intent, null, -1);
        return host;
    }

    /** A later start (the guide seen on the first): the launcher run through into the main screen. */
    public static AppHost launchToMain() throws InterruptedException {
        // With isFirstIn false the launcher skips the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("start_guide", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        AppHost host = launch();
        // 3000 ms of quiet lets the launcher move on to the main screen.
        host.settle(3000, 10000);
        return host;
    }

    /** Clicks the function at this place of the main screen's menu (its first group); returns the screen shown. */
    public Fragment openFunction(int child) throws InterruptedException {
        FragmentActivity main = (FragmentActivity) top();
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
        // The flat position counts the group rows. The view in the list is at that position minus
        // the first visible one.
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position,
                menu.getItemIdAtPosition(position));
        settle(200, 5000);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    /** The activity on top, the one that the user sees. */
    public Activity top() {
        // Null once every activity has finished.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper and follows the activity starts, results and finishes until nothing has
     * moved for quietMillis (threads that the app starts get that long to post), or maxMillis have
     * passed. The looper's clock goes on with the real one, so delayed posts run. Returns the
     * activity on top.
     */
    public Activity settle(long quietMillis, long maxMillis) throws InterruptedException {
        // Counted in ticks: this class sits in an instrumented package, where
        // System.currentTimeMillis reads the looper's clock.
        long quiet = 0;
        // Example, settle(200, 5000): at most 250 passes of 20 ms. After the last move, the quiet
        // time reaches 200 over 10 passes, and the next quiet pass ends the loop.
        for (long waited = 0; waited < maxMillis; waited += TICK_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MILLIS));
            if (step()) {
                quiet = 0;
            } else if (quiet >= quietMillis) {
                break;
            } else {
                quiet += TICK_MILLIS;
                // A real sleep gives threads that the app started time to post to the looper.
                Thread.sleep(TICK_MILLIS);
            }
        }
        return top();
    }

    /** One move: an activity started or one finished. False when there was none. */
    private boolean step() {
        Activity top = top();
        // Only the top activity's starts are taken; lower activities are paused or stopped.
        ShadowActivity.IntentForResult next = top == null ? null
                : shadowOf(top).getNextStartedActivityForResult();
        if (next != null) {
            // The activity that asked becomes the caller, so its result comes back to it.
            start(next.intent, mStack.isEmpty() ? null : mStack.get(mStack.size() - 1),
                    next.requestCode);
            return true;
        }
        // Any finishing activity is taken, not only the top one, searching from the top down.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry entry = mStack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing()) {
                mStack.remove(i);
                // Pause, the caller's result, the caller's resume, then stop and destroy: the
                // order of a device.
                pause(entry);
                // A negative request code means a plain start, with no result to hand back. A
                // caller that is no longer on the stack gets none either.
                if (entry.caller != null && entry.requestCode >= 0
                        && mStack.contains(entry.caller)) {
                    ShadowActivity child = shadowOf(activity);
                    shadowOf(entry.caller.controller.get()).callOnActivityResult(
                            entry.requestCode, child.getResultCode(), child.getResultIntent());
                }
                Entry nowTop = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
                if (nowTop != null && !nowTop.resumed && !nowTop.controller.get().isFinishing()) {
                    // The activity below was stopped when this one started, so it is restarted
                    // before it resumes.
                    nowTop.controller.restart().resume();
                    nowTop.resumed = true;
                }
                entry.controller.stop().destroy();
                // One move per step, so the looper runs between moves.
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        // Only an intent that names its class can be started here.
        if (intent.getComponent() == null) {
            throw new IllegalStateException("no activity of this app for " + intent);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class for " + intent.getComponent(), e);
        }
        Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            // The activity below pauses before the new one is created, as on a device.
            pause(below);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        mStack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        // The activity below is stopped only after the new one is set up. If it finished in the
        // meantime, step() destroys it instead.
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private static void pause(Entry entry) {
        // The resumed flag keeps an entry from being paused twice.
        if (entry.resumed) {
            entry.controller.pause();
            entry.resumed = false;
        }
    }

    /** Draws the window of the activity on top into a PNG file. */
    public File snapshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        // A window that is not yet laid out has zero size, and createBitmap throws on it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
