package com.mm.uc;

/**
 * The rules a PlayWindow follows: where the toolbar stands, when cells swap, how pages turn.
 */
public interface IWindowPolicy {
    void initWindowPolicy(PlayWindow playWin);

    boolean isRemoveAllReset();

    boolean isPageCountWithLastUse();

    boolean isToolbarOnTop();

    /**
     * These two are answered separately. A swap may happen while moving, at the end, in both or in
     * neither.
     */
    boolean isWindowSwapInMoveEnd();

    boolean isWindowSwapInMoving();

    boolean isWindowSwapEventHappen(CellWindow desWindow, CellWindow srcWindow);

    boolean isSupportWindowPageAnimate();

    boolean isShowSwapWindowColor();

    /**
     * The IWindowMove returned decides how swipes turn pages.
     */
    IWindowMove createMoveWindowPolicy();
}
