/*
 * Supplies fixed colours, sizes and text styles for a PlayWindow. Sizes are scaled by the display
 * density, which is read once in the constructor. Only the toolbar height and the named-image map
 * can change after construction; every other getter returns a constant or a density-derived value.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The default look of a PlayWindow: dark cells, a translucent toolbar over the top of each cell
 * with white text, a light frame around the selected cell.
 */
public class PlayWindowResource implements IResource {
    /**
     * Filled by setToolbarImage and read by getToolbarImageID; putting the same name again
     * replaces the earlier id.
     */
    private final Map<String, Integer> mImages = new HashMap<String, Integer>();
    private int mToolbarHeight;
    private final float mDensity;

    public PlayWindowResource(Context context, AttributeSet attrs) {
        mDensity = context.getResources().getDisplayMetrics().density;
        // Default of 24 dp: at density 2.0 this is 48 px, and at 1.5 it is 36 px. The cast drops
        // any fraction.
        mToolbarHeight = (int) (24 * mDensity);
    }

    @Override
    public void setPlayWinBackground(View view) {
        view.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void setToolbarFocusBackground(View view) {
        // Colours are ARGB; the 0x80 alpha makes both toolbar backgrounds half transparent.
        view.setBackgroundColor(0x8033B5E5);
    }

    @Override
    public void setToolbarNormalBackground(View view) {
        view.setBackgroundColor(0x80000000);
    }

    @Override
    public void setToolbarProperty(TextView textView) {
        textView.setTextColor(Color.WHITE);
        // The size is in scaled pixels, so it follows the user's font-size setting as well as the
        // density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setSingleLine(true);
    }

    @Override
    public int getToolbarHeight() {
        return mToolbarHeight;
    }

    @Override
    public void setToolbarHeight(int height) {
        // Stored as given, with no density scaling, unlike the constructor's default.
        mToolbarHeight = height;
    }

    @Override
    public boolean getToolbarPosFlag() {
        return true;
    }

    @Override
    public int getWindowMoveFlag() {
        return 0;
    }

    @Override
    public int getImageBtnGap() {
        // Computed on each call; at density 3.0 this gives 12 px.
        return (int) (4 * mDensity);
    }

    @Override
    public int getTextPaddingLeft() {
        return (int) (4 * mDensity);
    }

    @Override
    public boolean isToolbarTextMarquee() {
        return false;
    }

    @Override
    public void setToolbarImage(String imagePath, int resId) {
        mImages.put(imagePath, resId);
    }

    @Override
    public int getToolbarImageID(int index, String imageName, boolean normal) {
        // A null name skips the lookup. The index and normal arguments are not consulted, so one
        // id serves every cell and both states.
        Integer id = imageName == null ? null : mImages.get(imageName);
        // An unknown name gives a null Integer; mapping it to 0 avoids unboxing null.
        return id == null ? 0 : id;
    }

    @Override
    public int getFocusColor() {
        return 0xFF33B5E5;
    }
}
