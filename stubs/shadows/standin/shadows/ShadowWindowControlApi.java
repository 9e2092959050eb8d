/*
 * Keeps the window layout as numbers only and lays out or draws no cells, unlike the native window
 * control. It has sixteen windows fixed in winAt and pages of split cells (one while maximised).
 * Page turns and finished split changes go to an EventManager listener.
 */
package standin.shadows;

import com.mm.Api.WindowControlApi;
import com.mm.uc.EventManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native window-control library behind com.mm.Api.WindowControlApi (a
 * Robolectric shadow of its native methods). It keeps, per window handle, the split number, the
 * page, the selected and maximised window, which window stands at which position, and the
 * per-window flags, and does the split and page arithmetic. A page or split change is reported
 * to the EventManager that the Java side hands to initVideoWindow.
 */
@Implements(WindowControlApi.class)
public class ShadowWindowControlApi {
    static final int MAX = 16;
    private static final int[] SPLITS = {1, 4, 6, 9, 16};
    private static final Map<Long, Page> sPages = new HashMap<Long, Page>();
    private static long sNextHandle = 1;

    static class Page {
        Object listener;
        int split = 1;
        int page;
        int selected;
        boolean maxing;
        int oldSplit;
        int oldPage;
        final int[] winAt = new int[MAX];
        final Set<Integer> cameras = new HashSet<Integer>();
        final Set<Integer> playing = new HashSet<Integer>();
        final Set<Integer> ptz = new HashSet<Integer>();
        final Set<Integer> eptz = new HashSet<Integer>();
        final Set<Integer> fishEye = new HashSet<Integer>();
        final Map<Integer, String> toolbarText = new HashMap<Integer, String>();
        final Map<Integer, Integer> uiControl = new HashMap<Integer, Integer>();
        boolean freeze;

        Page() {
            for (int i = 0; i < MAX; i++) {
                winAt[i] = i;
            }
        }

        int cellsPerPage() {
            return maxing ? 1 : split;
        }

        int total() {
            return (MAX + cellsPerPage() - 1) / cellsPerPage();
        }

        int win(int position) {
            return position >= 0 && position < MAX ? winAt[position] : -1;
        }

        int position(int win) {
            for (int i = 0; i < MAX; i++) {
                if (winAt[i] == win) {
                    return i;
                }
            }
            return -1;
        }

        /** The windows of the current page, in position order. */
        /** Frozen, or the app banned page changes (WindowControlApi.Key_BanPageChange). */
        boolean pagesLocked() {
            Integer ban = uiControl.get(WindowControlApi.Key_BanPageChange);
            return freeze || (ban != null && ban == 1);
        }

        int[] currentWindows() {
            int n = cellsPerPage();
            int[] wins = new int[n];
            for (int i = 0; i < n; i++) {
                wins[i] = win(page * n + i);
            }
            return wins;
        }

        /** Goes to page p; the selection stays when it is on p, else the page's first window. */
        void turnTo(int p) {
            int old = page;
            page = p;
            if (position(selected) / cellsPerPage() != p) {
                selected = win(p * cellsPerPage());
            }
            if (listener instanceof EventManager) {
                ((EventManager) listener).onPageChanged(old, p);
            }
        }
    }

    static Page page(long wnd) {
        return sPages.get(wnd);
    }

    @Resetter
    public static void reset() {
        sPages.clear();
    }

    @Implementation
    protected static long initVideoWindow(Object surface) {
        Page p = new Page();
        p.listener = surface;
        long handle = sNextHandle++;
        sPages.put(handle, p);
        return handle;
    }

    @Implementation
    protected static void destroy(long wnd) {
        sPages.remove(wnd);
    }

    @Implementation
    protected static int getTotalPageNumber(long wnd) {
        return page(wnd).total();
    }

    @Implementation
    protected static int getCurrentPageIndex(long wnd) {
        return page(wnd).page;
    }

    @Implementation
    protected static int getSplitNumber(long wnd) {
        return page(wnd).split;
    }

    @Implementation
    protected static int getWinIndexByPostion(int position, long wnd) {
        return page(wnd).win(position);
    }

    @Implementation
    protected static int getPositionByWinIndex(int winIndex, long wnd) {
        return page(wnd).position(winIndex);
    }

    @Implementation
    protected static int getPageIndexByWinIndex(int winIndex, long wnd) {
        Page p = page(wnd);
        return p.position(winIndex) / p.cellsPerPage();
    }

    @Implementation
    protected static boolean isMaxingCell(long wnd) {
        return page(wnd).maxing;
    }

    @Implementation
    protected static int getMaxingCellWinIndex(long wnd) {
        Page p = page(wnd);
        return p.maxing ? p.selected : -1;
    }

    @Implementation
    protected static int getSelectWinIndex(long wnd) {
        return page(wnd).selected;
    }

    @Implementation
    protected static boolean setSelectWinIndex(int winIndex, long wnd) {
        if (page(wnd).position(winIndex) < 0) {
            return false;
        }
        page(wnd).selected = winIndex;
        return true;
    }

    @Implementation
    protected static boolean isWinIndexPlaying(int winIndex, long wnd) {
        return page(wnd).playing.contains(winIndex);
    }

    @Implementation
    protected static boolean setPlayingFlag(int winIndex, boolean playing, long wnd) {
        return flag(page(wnd).playing, winIndex, playing);
    }

    private static boolean flag(Set<Integer> set, int winIndex, boolean on) {
        if (on) {
            set.add(winIndex);
        } else {
            set.remove(winIndex);
        }
        return true;
    }

    @Implementation
    protected static boolean isPTZEnable(int winIndex, long wnd) {
        return page(wnd).ptz.contains(winIndex);
    }

    @Implementation
    protected static boolean setPTZMode(int winIndex, boolean enable, long wnd) {
        return flag(page(wnd).ptz, winIndex, enable);
    }

    @Implementation
    protected static boolean isEPTZEnable(int winIndex, long wnd) {
        return page(wnd).eptz.contains(winIndex);
    }

    @Implementation
    protected static boolean setEPTZMode(int winIndex, boolean enable, long wnd) {
        return flag(page(wnd).eptz, winIndex, enable);
    }

    @Implementation
    protected static boolean isFishEyeEnable(int winIndex, long wnd) {
        return page(wnd).fishEye.contains(winIndex);
    }

    @Implementation
    protected static boolean setFishEyeMode(int winIndex, boolean enable, long wnd) {
        return flag(page(wnd).fishEye, winIndex, enable);
    }

    @Implementation
    protected static boolean isFreezeMode(long wnd) {
        return page(wnd).freeze;
    }

    @Implementation
    protected static boolean setFreezeMode(boolean freeze, long wnd) {
        page(wnd).freeze = freeze;
        return true;
    }

    @Implementation
    protected static int getUIControlMode(int controlMode, long wnd) {
        Integer value = page(wnd).uiControl.get(controlMode);
        return value == null ? 0 : value;
    }

    @Implementation
    protected static void setUIControlMode(int controlMode, int value, long wnd) {
        page(wnd).uiControl.put(controlMode, value);
    }

    /** A position whose window has no camera. */
    @Implementation
    protected static boolean isCellEmpty(int position, long wnd) {
        Page p = page(wnd);
        return !p.cameras.contains(p.win(position));
    }

    @Implementation
    protected static void addCamera(int winIndex, long wnd) {
        page(wnd).cameras.add(winIndex);
    }

    @Implementation
    protected static void removeCamera(int winIndex, long wnd) {
        page(wnd).cameras.remove(winIndex);
        page(wnd).playing.remove(winIndex);
    }

    @Implementation
    protected static void clearCamera(long wnd) {
        page(wnd).cameras.clear();
        page(wnd).playing.clear();
    }

    @Implementation
    protected static String getToolbarText(int winIndex, long wnd) {
        String text = page(wnd).toolbarText.get(winIndex);
        return text == null ? "" : text;
    }

    @Implementation
    protected static boolean setToolbarText(int winIndex, String text, long wnd) {
        page(wnd).toolbarText.put(winIndex, text);
        return true;
    }

    @Implementation
    protected static boolean isNextPageExist(long wnd) {
        Page p = page(wnd);
        return p.page < p.total() - 1;
    }

    @Implementation
    protected static boolean isPrePageExist(long wnd) {
        return page(wnd).page > 0;
    }

    @Implementation
    protected static void doNextPageTask(long wnd) {
        Page p = page(wnd);
        if (p.pagesLocked() || p.page >= p.total() - 1) {
            noMorePage(p, true);
        } else {
            p.turnTo(p.page + 1);
        }
    }

    @Implementation
    protected static void doPrePageTask(long wnd) {
        Page p = page(wnd);
        if (p.pagesLocked() || p.page <= 0) {
            noMorePage(p, false);
        } else {
            p.turnTo(p.page - 1);
        }
    }

    private static void noMorePage(Page p, boolean next) {
        if (p.listener instanceof EventManager) {
            ((EventManager) p.listener).onNoMorePage(next);
        }
    }

    @Implementation
    protected static boolean switchPage(int pageIndex, long wnd) {
        Page p = page(wnd);
        if (pageIndex < 0 || pageIndex >= p.total() || (p.pagesLocked() && pageIndex != p.page)) {
            return false;
        }
        if (pageIndex != p.page) {
            p.turnTo(pageIndex);
        }
        return true;
    }

    /** Swaps the windows standing at two positions. */
    @Implementation
    protected static boolean doSwapCell(int position1, int position2, long wnd) {
        Page p = page(wnd);
        if (p.win(position1) < 0 || p.win(position2) < 0) {
            return false;
        }
        int w = p.winAt[position1];
        p.winAt[position1] = p.winAt[position2];
        p.winAt[position2] = w;
        return true;
    }

    /** The maximised window becomes a page of its own: page = its position. */
    @Implementation
    protected static boolean onMaxWindow(int winIndex, long wnd) {
        Page p = page(wnd);
        if (p.maxing || p.position(winIndex) < 0) {
            return false;
        }
        p.maxing = true;
        p.selected = winIndex;
        p.page = p.position(winIndex);
        return true;
    }

    @Implementation
    protected static boolean onResumeWindow(int winIndex, long wnd) {
        Page p = page(wnd);
        if (!p.maxing) {
            return false;
        }
        p.maxing = false;
        p.page = p.position(p.selected) / p.split;
        return true;
    }

    /** Takes the new split when it is one of 1, 4, 6, 9, 16; the page keeps the selection. */
    @Implementation
    protected static boolean onPreSetSpllitWindow(int splitNumber, long wnd) {
        Page p = page(wnd);
        boolean known = false;
        for (int s : SPLITS) {
            known |= s == splitNumber;
        }
        if (!known) {
            return false;
        }
        p.oldSplit = p.split;
        p.oldPage = p.page;
        p.maxing = false;
        p.split = splitNumber;
        p.page = Math.max(0, p.position(p.selected)) / splitNumber;
        return true;
    }

    @Implementation
    protected static boolean onAfterSetSpllitWindow(int splitNumber, long wnd) {
        Page p = page(wnd);
        if (splitNumber != p.split) {
            return false;
        }
        if (p.listener instanceof EventManager) {
            ((EventManager) p.listener).onSplitChanged(p.oldSplit, p.split, p.oldPage, p.page);
        }
        return true;
    }

    @Implementation
    protected static boolean setMoveMode(boolean enable, long wnd) {
        return true;
    }
}
