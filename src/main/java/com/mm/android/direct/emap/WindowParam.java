package com.mm.android.direct.emap;

import android.graphics.Point;

/**
 * Where a channel marker stands on the e-map: its position as fractions of the map size
 * (xInParent, yInParent), which is what is stored, and its corners and centre on the screen
 * (start, center, end), which move with the map.
 */
public class WindowParam {
    /**
     * Fractions of the map size, e.g. 0.5, 0.5 is its middle. Unlike the screen points, they need
     * no update when the map moves.
     */
    public double xInParent;
    public double yInParent;
    public Point start;
    public Point center;
    public Point end;

    /**
     * The Points are stored as given, so later changes to them show here.
     */
    public WindowParam(double xInParent, double yInParent, Point start, Point center, Point end) {
        this.xInParent = xInParent;
        this.yInParent = yInParent;
        this.start = start;
        this.center = center;
        this.end = end;
    }
}
