package com.mm.uc;

/**
 * Turns one page per swipe, as WindowMoveDefault does.
 */
public class WindowMoveByOne extends WindowMoveDefault {
}
