/*
 * Routes every event of a play window to the right receiver. Cells call in with a CellWindow or a
 * grid position; each is turned into a window index through the page handle's getWinIndexByPostion
 * before the player component and the PlayWindow's listener are told. Player callbacks and page or
 * split changes may come from other threads, so they go through post, which runs at once on the
 * main thread and otherwise queues on a main-looper Handler. State kept here is the long-press
 * drag (cell and press point), the pending maximise or restore report consumed by notifyMaxResume,
 * and the move policy created from the PlayWindow's policy, which handles swipes when no drag is
 * active.
 */
package com.mm.uc;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.Api.WindowControlApi;

/**
 * The hub of a PlayWindow. Cells report touches and buttons here (IMessage), the window control
 * reports page and split changes here, and the player reports stream results here
 * (IPlayerEventListener, registered with PlayerComponentApi.setWindowListener). Each is turned
 * into window indexes and handed to the PlayWindow's listeners on the main thread.
 */
public class EventManager implements IMessage, IPlayerEventListener {
    /**
     * Source of the listener, page handle, player component and policy; each helper below rereads
     * them, so a listener replaced later is picked up at the next event.
     */
    private final PlayWindow mPlayWin;
    /**
     * Replaced by refreshMovePolicy; handles cell swipes whenever no long-press drag is in
     * progress.
     */
    private IWindowMove mMove;
    /**
     * Bound to the main looper so that post can deliver from any thread to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mViewStrategyFlag;
    private ControlImageStrategy mControlBtnStrategy;
    private ControlImageStrategy mSurfaceStrategy;
    /**
     * Three slots; setToolbarBtnStategy ignores any position outside 0 to 2.
     */
    private final ControlImageStrategy[] mToolbarBtnStrategy = new ControlImageStrategy[3];

    /** The cell dragged after a long press, or null. */
    private CellWindow mDragCell;
    /**
     * The press point stored by onLongCLick; onCellMoving subtracts it from the finger's raw
     * position to get the cell's translation.
     */
    private float mDragDownX;
    private float mDragDownY;
    /** 1: a cell was maximised, 2: restored, to be told after the next layout; 0: nothing. */
    private int mPendingMaxResume;

    /**
     * The move policy is created at once, so the PlayWindow must already return a policy when this
     * is constructed.
     */
    public EventManager(PlayWindow playWin) {
        mPlayWin = playWin;
        refreshMovePolicy();
    }

    /**
     * Releases the old policy's reference to the window before replacing it, then binds the new
     * one to the same PlayWindow.
     */
    public void refreshMovePolicy() {
        if (mMove != null) {
            mMove.releaseRefToPlayWindow();
        }
        mMove = mPlayWin.getPolicy().createMoveWindowPolicy();
        mMove.initWindowMove(mPlayWin);
    }

    private IWindowListener listener() {
        return mPlayWin.getListener();
    }

    private WindowControlApi page() {
        return mPlayWin.getPageHandle();
    }

    private PlayerComponentApi player() {
        return mPlayWin.getPlayerComponent();
    }

    /**
     * Converts the cell's grid position into the window index the player and the listener use;
     * every cell event goes through it.
     */
    private int winIndex(CellWindow cell) {
        return page().getWinIndexByPostion(cell.getPosition());
    }

    /**
     * Running inline on the main thread keeps order with the caller's own UI work; from other
     * threads the Runnable is queued and runs later.
     */
    private void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    public void setViewStrategyFlag(boolean flag) {
        mViewStrategyFlag = flag;
    }

    public void setControlBtnStategy(ControlImageStrategy strategy) {
        mControlBtnStrategy = strategy;
    }

    public void setSurfaceStategy(ControlImageStrategy strategy) {
        mSurfaceStrategy = strategy;
    }

    public void setToolbarBtnStategy(int position, ControlImageStrategy strategy) {
        if (position >= 0 && position < mToolbarBtnStrategy.length) {
            mToolbarBtnStrategy[position] = strategy;
        }
    }

    /**
     * True for either kind of movement: a long-press drag held here or a move the policy reports
     * as active.
     */
    public boolean isDraging() {
        return mDragCell != null || mMove.isMoving();
    }

    /**
     * Clears the translation so the cell returns to its laid-out place before forgetting it.
     */
    public void resetDrag() {
        if (mDragCell != null) {
            mDragCell.setTranslationX(0);
            mDragCell.setTranslationY(0);
            mDragCell = null;
        }
    }

    /** The PlayWindow lets its cells have every touch. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // maximise and restore

    /** Maximises the cell, or restores the split when a cell is maximised. */
    public void doMaxResumeCellWin(CellWindow cell) {
        // A null cell is ignored rather than maximised.
        if (cell == null) {
            return;
        }
        int index = winIndex(cell);
        // Captured before the page handle changes it, so the player receives both the old and the
        // new page index.
        int oldPage = page().getCurrentPageIndex();
        if (!page().isMaxingCell()) {
            // The page handle is updated first; the view and the player then read the new state
            // from it.
            page().onMaxWindow(index);
            mPlayWin.maxCellWin(cell);
            player().onMaxWindow(index, oldPage, page().getCurrentPageIndex());
            mPendingMaxResume = 1;
        } else {
            page().onResumeWindow(index);
            // Cell positions are reset for the restored page before getWindow looks up the cell by
            // index, so the lookup sees the restored layout.
            doResetPage(page().getCurrentPageIndex());
            mPlayWin.resumeCellWin((CellWindow) mPlayWin.getWindow(index));
            player().onResumeWindow(index, oldPage, page().getCurrentPageIndex());
            // Recorded so that notifyMaxResume, run after layout, reports the new size as a
            // restore; 1 means maximise.
            mPendingMaxResume = 2;
        }
        if (listener() != null) {
            // The selected index stays the same, so the listener gets the index as both new and
            // old.
            listener().onSelectWinIndexChange(index, index);
        }
        mPlayWin.requestLayout();
    }

    /** Tells the listener of a maximise or restore once the cells have their new size. */
    @Override
    public void notifyMaxResume() {
        // Read and cleared first, so a second call without a new maximise or restore reports
        // nothing.
        int pending = mPendingMaxResume;
        mPendingMaxResume = 0;
        if (pending == 0 || listener() == null) {
            return;
        }
        if (pending == 1) {
            listener().onMaximineWindowSize(mPlayWin.getPageCellNumber(), mPlayWin.getWidth(), mPlayWin.getHeight());
        } else {
            listener().onResumeWindowSize(mPlayWin.getPageCellNumber(), mPlayWin.getWidth(), mPlayWin.getHeight());
        }
    }

    // ---------------------------------------------------------------------------------------
    // reported by the window control

    /** Gives the cells the positions of the page and tells the player and the listener. */
    public void onPageChanged(final int oldPage, final int newPage) {
        // Everything runs on the main thread because it resets cell positions and requests layout.
        post(new Runnable() {
            @Override
            public void run() {
                doResetPage(newPage);
                // Read after the positions are reset, so it refers to the cell layout of the new
                // page.
                int selected = page().getSelectWinIndex();
                mPlayWin.refreshAllCellWindow();
                mPlayWin.notifyPageChange(selected);
                mPlayWin.requestLayout();
                player().onChangePage(selected, oldPage, newPage);
                if (listener() != null) {
                    // The listener receives the new page first and the old page second.
                    listener().onPageChange(newPage, oldPage, mPlayWin.getPageCellNumber());
                }
            }
        });
    }

    /** The cells of a split page show the positions page * split .. page * split + split - 1. */
    private void doResetPage(int pageIndex) {
        int split = page().getSplitNumber();
        // Worked numbers: not maximised, page 2 with split 4 gives first 8, so positions 8 to 12
        // (end exclusive) are passed; maximised, page 5 with split 4 gives first 4, the start of
        // the group holding page 5.
        int first = page().isMaxingCell() ? pageIndex - pageIndex % split : pageIndex * split;
        mPlayWin.doResetCellPosition(first, first + split);
    }

    /** The split changed from oldSplit to newSplit cells, showing page newPage. */
    public void onSplitChanged(final int oldSplit, final int newSplit, final int oldPage, final int newPage) {
        post(new Runnable() {
            @Override
            public void run() {
                // The player is told with the currently selected window index, the new split and
                // both page indexes.
                player().onChangeSplit(page().getSelectWinIndex(), newSplit, oldPage, newPage);
                if (listener() != null) {
                    listener().onSplitNumber(mPlayWin.getPageCellNumber(), newPage,
                            mPlayWin.getWidth(), mPlayWin.getHeight());
                }
            }
        });
    }

    /** A page turn was asked past the first or the last page. */
    public void onNoMorePage(final boolean next) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().onNoMorePage(next);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // reported by the cells (IMessage)

    @Override
    public void onCurrentSelecteChange(int oldPosition, int newPosition) {
        // Without a listener nothing is reported; the page handle is left untouched here.
        if (listener() == null) {
            return;
        }
        int newIndex = page().getWinIndexByPostion(newPosition);
        // Both positions are converted to indexes; the listener gets the new index first, then
        // onWindowSelected with the same new index.
        listener().onSelectWinIndexChange(newIndex, page().getWinIndexByPostion(oldPosition));
        listener().onWindowSelected(newIndex);
    }

    @Override
    public boolean onEvent(IWindowListener.EventType eventType, String deviceId, String msg) {
        // False when no listener is set, so the cell treats the event as unhandled.
        return listener() != null && listener().onEvent(eventType, deviceId, msg);
    }

    @Override
    public void onControlClick(CellWindow cell, IWindowListener.ControlType type) {
        // A button click also selects the cell, both in the page handle and in the view, before
        // the listener hears of it.
        int index = winIndex(cell);
        page().setSelectWinIndex(index);
        mPlayWin.setCellSelected(cell);
        if (listener() != null) {
            listener().onControlClick(index, type);
        }
    }

    @Override
    public void onSurfaceCreated(CellWindow cell, SurfaceHolder holder) {
        int index = winIndex(cell);
        // The player gets the cell's SurfaceView for that index before the listener is told, so
        // the listener can rely on the player having it.
        player().onSurfaceViewCreate(index, cell.getSurfaceView());
        if (listener() != null) {
            listener().onSurfaceCreated(cell, index);
        }
    }

    @Override
    public void onSurfaceChanged(CellWindow cell, SurfaceHolder holder, int width, int height) {
        int index = winIndex(cell);
        player().onSurfaceViewChange(index, cell.getSurfaceView(), width, height);
        if (listener() != null) {
            listener().onSurfaceChanged(cell, index);
        }
    }

    @Override
    public void onSurfaceDestroyed(CellWindow cell, SurfaceHolder holder) {
        // Only destruction is guarded against a missing player component; the listener is not
        // told.
        if (player() != null) {
            player().onSurfaceViewNativeWindowDestroy(winIndex(cell));
        }
    }

    /** A long press starts dragging the cell, unless the listener takes the press. */
    @Override
    public void onLongCLick(CellWindow cell, float x, float y) {
        int index = winIndex(cell);
        // The listener can claim the press: onWindowLongPressed is asked first, and
        // onWindowLongPressBegin only when that returns false; either true stops the drag.
        if (listener() != null && (listener().onWindowLongPressed(index)
                || listener().onWindowLongPressBegin(index, null))) {
            return;
        }
        // No drag in freeze mode, while a cell is maximised, on an empty position, or when the UI
        // control mode value for Key_BanDragging is 1.
        if (page().isFreezeMode() || page().isMaxingCell() || page().isCellEmpty(cell.getPosition())
                || page().getUIControlMode(WindowControlApi.Key_BanDragging) == 1) {
            return;
        }
        mDragCell = cell;
        mDragDownX = x;
        mDragDownY = y;
        // Brought to the front so the dragged cell draws above its neighbours.
        cell.bringToFront();
        if (listener() != null) {
            listener().onMoveWindowBegin(index);
        }
    }

    @Override
    public void onDBCLick(CellWindow cell) {
        int index = winIndex(cell);
        // A listener returning true keeps the double tap from maximising or restoring the cell.
        if (listener() != null && listener().onWindowDBClick(index, mPlayWin.getPageCellNumber())) {
            return;
        }
        doMaxResumeCellWin(cell);
    }

    @Override
    public void onZoomBegin(CellWindow cell) {
        int index = winIndex(cell);
        // PTZ takes precedence over electronic zoom; a cell with neither enabled ignores the
        // pinch, and with PTZ only the listener is told, not the player.
        if (cell.isEnablePTZ()) {
            if (listener() != null) {
                listener().onPTZZoomBegin(index);
            }
        } else if (cell.isEnableEPTZ()) {
            player().onEZoomBegin(index);
            if (listener() != null) {
                listener().onEZoomBegin(index);
            }
        }
    }

    @Override
    public void onDoingZoom(CellWindow cell, float scale) {
        int index = winIndex(cell);
        if (cell.isEnablePTZ()) {
            if (listener() != null) {
                listener().onPTZZooming(index, scale);
            }
        } else if (cell.isEnableEPTZ()) {
            player().onEZooming(index, scale);
            if (listener() != null) {
                listener().onEZooming(index, scale);
            }
        }
    }

    @Override
    public void onZoomEnd(CellWindow cell, int direction) {
        int index = winIndex(cell);
        if (cell.isEnablePTZ()) {
            // Worked example: CellWindowZoomDeal passes 1 for a spread, which gives ZOOM_IN, and
            // -1 for a pinch, which gives ZOOM_OUT.
            IWindowListener.ZoomType type = direction > 0 ? IWindowListener.ZoomType.ZOOM_IN
                    : IWindowListener.ZoomType.ZOOM_OUT;
            cell.onZoom(type);
            if (listener() != null) {
                listener().onPTZZoomEnd(index, type);
            }
        } else if (cell.isEnableEPTZ()) {
            player().onEZoomEnd(index);
            // After electronic zoom ends, the cell is marked scaled when the player reports a
            // scale above 1.
            cell.setScaled(player().getScale(index) > 1);
            if (listener() != null) {
                listener().onEZoomEnd(index);
            }
        }
    }

    @Override
    public boolean onFlingBegin(CellWindow cell, IWindowListener.Direction direction) {
        if (listener() != null) {
            listener().onSlippingBegin(direction);
        }
        // Always returns true, so the cell treats every swipe start as handled.
        mPlayWin.notifyPTZEvent(winIndex(cell), direction);
        return true;
    }

    @Override
    public void onFlinging(CellWindow cell, IWindowListener.Direction direction) {
        if (listener() != null) {
            // Reported to the listener as a long-press movement with the swipe direction.
            listener().onWindowLongPressing(winIndex(cell), direction);
        }
    }

    @Override
    public boolean onFlingEnd(CellWindow cell, IWindowListener.Direction direction) {
        if (listener() != null) {
            listener().onSlippingEnd(direction);
        }
        return true;
    }

    @Override
    public boolean onTranslateBegin(CellWindow cell) {
        int index = winIndex(cell);
        // The player is always asked first; the result is true only when the player and, if set,
        // the listener both accept.
        boolean accepted = player().onTranslateBegin(index);
        if (listener() != null) {
            // The listener is called before the &&, so it is told even when the player declined.
            accepted = listener().onTranslateBegin(index) && accepted;
        }
        return accepted;
    }

    @Override
    public boolean onTranslate(CellWindow cell, float x, float y) {
        int index = winIndex(cell);
        // Always returns true after telling the player and the listener.
        player().onTranslating(index, x, y);
        if (listener() != null) {
            listener().onTranslate(index, x, y);
        }
        return true;
    }

    @Override
    public boolean onTranslateEnd(CellWindow cell) {
        int index = winIndex(cell);
        boolean handled = player().onTranslateEnd(index);
        if (listener() != null) {
            // The listener call is on the left of ||, so it runs even when the player already
            // handled the end; either one handling it gives true.
            handled = listener().onTranslateEnd(index) || handled;
        }
        return handled;
    }

    @Override
    public boolean onFishEyeBegin(CellWindow cell, float x, float y) {
        // Fisheye gestures go only to the player; the listener is not told.
        return player().onFishEyeBegin(winIndex(cell), x, y);
    }

    @Override
    public void onFishEyeDoing(CellWindow cell, float x, float y) {
        player().onFishEyeDoing(winIndex(cell), x, y);
    }

    @Override
    public boolean onFishEyeEnd(CellWindow cell) {
        return player().onFishEyeEnd(winIndex(cell));
    }

    @Override
    public boolean onCellMoveDown(CellWindow cell, MotionEvent ev) {
        // Every press is offered to the move policy, which decides whether a swipe may follow.
        return mMove.onCellDown(cell, ev);
    }

    @Override
    public boolean onCellMoving(CellWindow cell, MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY, IWindowListener.Direction direction) {
        if (mDragCell == cell) {
            // The cell follows the finger by translation only; its layout position changes only
            // after the drop.
            cell.setTranslationX(e2.getRawX() - mDragDownX);
            cell.setTranslationY(e2.getRawY() - mDragDownY);
            if (listener() != null) {
                listener().onMovingWindow(winIndex(cell), e2.getRawX(), e2.getRawY());
            }
            return true;
        }
        // In freeze mode swipes are refused before the move policy sees them.
        if (page().isFreezeMode()) {
            return false;
        }
        return mMove.onCellMoving(cell, e1, e2, distanceX, distanceY, direction);
    }

    /**
     * Ends a drag: the listener may take the dropped cell (true), else it swaps places with the
     * cell it was dropped on. Without a drag, a swipe turns the page as the move policy says.
     */
    @Override
    public boolean onCellMoveEnd(CellWindow cell, MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY, IWindowListener.Direction direction, boolean isDrag) {
        if (mDragCell == cell) {
            int index = winIndex(cell);
            // If the listener takes the drop, no swap happens even when the policy allows
            // swapping.
            boolean taken = listener() != null
                    && listener().onMoveWindowEnd(index, e2.getRawX(), e2.getRawY());
            int target = -1;
            if (!taken && mPlayWin.getPolicy().isWindowSwapInMoveEnd()) {
                // Left at -1 when no swap happens; trySwapWindow's result becomes the target index
                // reported to the listener.
                target = mPlayWin.trySwapWindow(cell);
            }
            // The translation is cleared before layout, so the cells settle at their new or old
            // places.
            resetDrag();
            mPlayWin.requestLayout();
            if (target >= 0 && listener() != null) {
                listener().onSwapCell(index, target);
            }
            return true;
        }
        // A swipe with no direction, or any swipe in freeze mode, is left unhandled.
        if (page().isFreezeMode() || direction == null) {
            return false;
        }
        return mMove.onCellMoveEnd(cell, e1, e2, distanceX, distanceY, direction, isDrag);
    }

    @Override
    public void onStreamSpeed(int position, int speed) {
        IPlayerEventListener l = mPlayWin.getPlayerEventListener();
        if (l != null) {
            // The cell reports a grid position, which is converted to a window index like every
            // other cell event.
            l.onStreamSpeed(page().getWinIndexByPostion(position), speed);
        }
    }

    // ---------------------------------------------------------------------------------------
    // reported by the player (IPlayerEventListener); the player may call from its own thread

    private IPlayerEventListener playerListener() {
        // The player-side listener is separate from the window listener and is reread inside each
        // queued Runnable, so the listener set at delivery time gets the event.
        return mPlayWin.getPlayerEventListener();
    }

    @Override
    public void onLoginResult(final int winIndex, final int result) {
        // The parameters are final so the queued Runnable can use them after the player's thread
        // has moved on.
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    playerListener().onLoginResult(winIndex, result);
                }
            }
        });
    }

    @Override
    public void onStreamStartRequest(final int winIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    playerListener().onStreamStartRequest(winIndex);
                }
            }
        });
    }

    @Override
    public void onPlayerResult(final int winIndex, final int result, final int type) {
        post(new Runnable() {
            @Override
            public void run() {
                // Any result other than 1 for a play request clears the window's playing flag
                // before the listener is told.
                if (result != 1 && type == PlayerComponentApi.RESULT_SOURCE_PLAY) {
                    page().setPlayingFlag(winIndex, false);
                }
                if (playerListener() != null) {
                    playerListener().onPlayerResult(winIndex, result, type);
                }
            }
        });
    }

    @Override
    public void onStreamPlayed(final int winIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                // the cell's badge shows the stream that now plays (HD, SD)
                mPlayWin.notifyStreamTypeChanged(winIndex, player().getStreamType(winIndex));
                if (playerListener() != null) {
                    playerListener().onStreamPlayed(winIndex);
                }
            }
        });
    }

    @Override
    public void onPlayerTime(final int winIndex, final Time time) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    playerListener().onPlayerTime(winIndex, time);
                }
            }
        });
    }

    @Override
    public void onFileTime(final int winIndex, final Time startTime, final Time endTime) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    playerListener().onFileTime(winIndex, startTime, endTime);
                }
            }
        });
    }

    @Override
    public void onPlayFinished(final int winIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                // The playing flag is cleared before the listener hears of the finish, so it
                // already sees the window as not playing.
                page().setPlayingFlag(winIndex, false);
                if (playerListener() != null) {
                    playerListener().onPlayFinished(winIndex);
                }
            }
        });
    }

    @Override
    public void onRecordStop(final int winIndex, final int result) {
        post(new Runnable() {
            @Override
            public void run() {
                // Skipped when getWindow gives no cell for the index; the listener is still told.
                CellWindow cell = (CellWindow) mPlayWin.getWindow(winIndex);
                if (cell != null) {
                    // The cell's record timer is stopped and its record mark hidden before the
                    // listener is told.
                    cell.stopRecordCount();
                    cell.hideCellWindowRecord();
                }
                if (playerListener() != null) {
                    playerListener().onRecordStop(winIndex, result);
                }
            }
        });
    }

    @Override
    public void onReceiveData(final int winIndex, final int receiveDataSize) {
        post(new Runnable() {
            @Override
            public void run() {
                CellWindow cell = (CellWindow) mPlayWin.getWindow(winIndex);
                if (cell != null) {
                    // The cell shows the received byte count before the listener gets the same
                    // number.
                    cell.refreshReceivingBytes(receiveDataSize);
                }
                if (playerListener() != null) {
                    playerListener().onReceiveData(winIndex, receiveDataSize);
                }
            }
        });
    }

    @Override
    public void onResolutionChanged(final int winIndex, final int width, final int height, final int streamType) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    // Passed through unchanged on the main thread; only the cell events above
                    // convert positions to indexes.
                    playerListener().onResolutionChanged(winIndex, width, height, streamType);
                }
            }
        });
    }

    @Override
    public void onNetworkDisconnected(final int winIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    playerListener().onNetworkDisconnected(winIndex);
                }
            }
        });
    }

    @Override
    public void onBadFile(final int winIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    playerListener().onBadFile(winIndex);
                }
            }
        });
    }

    @Override
    public void onFrameLost(final int winIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    playerListener().onFrameLost(winIndex);
                }
            }
        });
    }

    @Override
    public void notifyStop(final int winIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playerListener() != null) {
                    // Like the other pass-through callbacks, nothing is reported when no player
                    // listener is set at delivery time.
                    playerListener().notifyStop(winIndex);
                }
            }
        });
    }
}
