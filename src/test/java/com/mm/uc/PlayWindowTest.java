/*
 * Puts a PlayWindow into a Robolectric activity and records every call it makes on its window and
 * player listeners as "name(args)" strings. One dynamic proxy does the recording for both
 * listeners. The play cases add a DirectRTCamera to a cell, play or stop it, idle the main looper,
 * and compare the recorded stream calls. The gesture cases feed synthetic MotionEvents and check
 * which CellWindow children stay visible. The last case drives the split and page methods
 * directly.
 */
package com.mm.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.PlayerComponentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PlayWindow on a screen, with the listeners set as the play controls set them, playing a live
 * camera of the stand-in device and turning its pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayWindowTest {
    private PlayWindow mPlayWindow;
    /** The calls the play window made on its listeners, as "method(arg, ...)". */
    private final List<String> mCalls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with a null attribute set and made the activity's whole content, so it is laid out
        // at the activity's size.
        mPlayWindow = new PlayWindow(activity, null);
        activity.setContentView(mPlayWindow);
        // One proxy implements both interfaces, so the same object is passed to both setters and
        // all calls land in one list, in order.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWindowListener.class, IPlayerEventListener.class},
                (proxy, method, args) -> {
                    // Arrays.toString gives "[0, 1, 0]", which becomes "(0, 1, 0)"; a call without
                    // arguments is recorded as "()".
                    mCalls.add(method.getName() + (args == null ? "()" : Arrays.toString(args)
                            .replace('[', '(').replace(']', ')')));
                    // Methods returning boolean get false; all others get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        mPlayWindow.setWindowListener((IWindowListener) listener);
        mPlayWindow.setPlayerEventListener((IPlayerEventListener) listener);
        // Runs work the window posted while being set up, so it does not mix into a case's calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the channel varies between cameras; the login fields stay the same every time.
     */
    private static DirectRTCamera standInCamera(int channel) {
        LoginParam login = new LoginParam();
        login.deviceID = "1";
        login.loginType = 2;
        login.domain = "127.0.0.1";
        login.port = 37777;
        login.user = "admin";
        login.passWord = "admin123";
        DirectRTCamera camera = new DirectRTCamera();
        camera.loginParam = login;
        camera.channel = channel;
        camera.streamType = 2;
        return camera;
    }

    @Test
    public void liveCameraPlaysThroughTheListener() {
        // One cell per page, so window 0 is the only one shown.
        mPlayWindow.setSplitMode(1);
        mPlayWindow.addCamera(0, standInCamera(3));
        mPlayWindow.playAsync(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The three stream calls must come in this order, with any speed reports filtered out.
        assertEquals(Arrays.asList("onStreamStartRequest(0)", "onPlayerResult(0, 1, 0)",
                "onStreamPlayed(0)"), playerCalls());
        assertTrue(mPlayWindow.isStreamPlayed(0));
        assertEquals(PlayerComponentApi.STATUS_PLAYING, mPlayWindow.getPlayerStatus(0));
        assertTrue(mPlayWindow.getPageHandle().isWinIndexPlaying(0));
        DirectRTCamera camera = (DirectRTCamera) mPlayWindow.getCamera(0);
        assertEquals(3, camera.channel);
        assertEquals("1", camera.getLoginParam().getDeviceID());

        mPlayWindow.stopAsync(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fourth stream call is the stop's result, which differs from the play's result only
        // in its last argument.
        assertEquals("onPlayerResult(0, 1, 1)", playerCalls().get(3));
        assertFalse(mPlayWindow.isStreamPlayed(0));
    }

    /** Cleaning the strategies leaves the windows' cameras and their playing alone. */
    @Test
    public void cleanStrategyKeepsTheCameras() {
        mPlayWindow.addCamera(0, standInCamera(3));
        mPlayWindow.playAsync(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Playing is checked again after cleaning, along with the camera.
        mPlayWindow.cleanStrategy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((DirectRTCamera) mPlayWindow.getCamera(0)).channel);
        assertTrue(mPlayWindow.isStreamPlayed(0));
    }

    /** A camera without its device's login is not played, and the listener hears the failure. */
    @Test
    public void cameraWithoutLoginFails() {
        DirectRTCamera camera = standInCamera(0);
        // Clearing the login makes playing window 2 fail.
        camera.loginParam = null;
        mPlayWindow.addCamera(2, camera);
        mPlayWindow.playAsync(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The failure result is expected for window 2 even though no stream was reported played.
        assertTrue(mCalls.contains("onPlayerResult(2, -1, 0)"));
        assertFalse(mCalls.contains("onStreamPlayed(2)"));
        assertFalse(mPlayWindow.getPageHandle().isWinIndexPlaying(2));
    }

    @Test
    public void swipeLeftTurnsToTheNextPage() {
        mPlayWindow.setSplitMode(4);
        // a swipe within half a second of the clock's start counts as a repeat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drops the calls from setup and the split change, so only the swipe's calls are checked.
        mCalls.clear();

        // A leftward drag of 130 px at y 100, from 150 to 20.
        swipe(mPlayWindow, 150, 100, 20);
        shadowOf(Looper.getMainLooper()).idle();

        // With four cells per page, page 1 shows windows 4 to 7, and the selection moves to the
        // first of them.
        assertEquals(1, mPlayWindow.getCurrentPage());
        assertEquals(Arrays.asList(4, 5, 6, 7), visiblePositions());
        assertTrue(mCalls.contains("onPageChange(1, 0, 4)"));
        assertEquals(4, mPlayWindow.getSelectedWindowIndex());
    }

    @Test
    public void doubleTapMaximisesAndRestoresTheCell() {
        mPlayWindow.setSplitMode(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Both taps land in the cell at position 1, the one the visible list then shows alone.
        doubleTap(mPlayWindow, 240, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mPlayWindow.isWindowMaximized());
        assertEquals(Arrays.asList(1), visiblePositions());
        // The listener is told the maximised window's index and size.
        assertTrue(mCalls.contains("onMaximineWindowSize(1, 320, 470)"));

        // Advances the clock a second so the second double tap is not taken as part of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        doubleTap(mPlayWindow, 240, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mPlayWindow.isWindowMaximized());
        assertEquals(Arrays.asList(0, 1, 2, 3), visiblePositions());
    }

    /**
     * The split keeps the selected window on the page shown; an unknown split is refused; the
     * next page after the last is the first; a maximised window is a page of its own.
     */
    @Test
    public void splitAndPageRules() {
        // The page counts here imply 16 windows: 16 windows at 9 per page need 2 pages, and at 4
        // per page need 4 (pages 0 to 3).
        mPlayWindow.setSplitMode(9);
        assertEquals(2, mPlayWindow.getPageCount());
        // Window 10 is selected while the split is 9.
        mPlayWindow.getPageHandle().setSelectWinIndex(10);

        // Going to 4 cells moves the view to page 2 (10 / 4 = 2), which shows windows 8 to 11.
        assertTrue(mPlayWindow.setSplitMode(4));
        assertEquals(2, mPlayWindow.getCurrentPage());
        assertEquals(Arrays.asList(8, 9, 10, 11), visiblePositions());
        // 5 is no valid split, so the call returns false and the split stays at 4.
        assertFalse(mPlayWindow.setSplitMode(5));
        assertEquals(4, mPlayWindow.getSplitNumber());

        // Asking for page 15 lands on page 3, the last of the four pages.
        mPlayWindow.switchToPage(15);
        assertEquals(3, mPlayWindow.getCurrentPage());
        // The next page after the last wraps to page 0.
        mPlayWindow.MoveToNextPage(0);
        assertEquals(0, mPlayWindow.getCurrentPage());

        // A maximised window makes a page of one cell.
        mPlayWindow.maximizeWindow(2);
        assertEquals(1, mPlayWindow.getPageCellNumber());
        assertEquals(Arrays.asList(2), visiblePositions());
        mPlayWindow.resumeWindow(2);
        assertEquals(4, mPlayWindow.getPageCellNumber());
        assertEquals(Arrays.asList(0, 1, 2, 3), visiblePositions());
    }

    /** The stream calls, without the speed the cells report each second. */
    private List<String> playerCalls() {
        // Keeps only the stream start, result and played calls; all others are dropped.
        List<String> calls = new ArrayList<String>();
        for (String call : mCalls) {
            if (call.startsWith("onStreamStartRequest") || call.startsWith("onPlayerResult")
                    || call.startsWith("onStreamPlayed")) {
                calls.add(call);
            }
        }
        return calls;
    }

    /**
     * Returns the positions of the visible CellWindow children, sorted, so the comparison does not
     * depend on child order.
     */
    private List<Integer> visiblePositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < mPlayWindow.getChildCount(); i++) {
            View child = mPlayWindow.getChildAt(i);
            if (child instanceof CellWindow && child.getVisibility() == View.VISIBLE) {
                positions.add(((CellWindow) child).getPosition());
            }
        }
        java.util.Collections.sort(positions);
        return positions;
    }

    private static void doubleTap(View view, float x, float y) {
        // Two down and up pairs, each 10 ms long, at the same point, with no idling between them.
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static void swipe(View view, float fromX, float y, float toX) {
        // Down, a move to the midpoint, a move to the end, then up, 20 ms apart, 60 ms in all.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
