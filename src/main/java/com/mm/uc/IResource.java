package com.mm.uc;

import android.view.View;
import android.widget.TextView;

/**
 * The look of a PlayWindow and its cells: backgrounds, toolbar size, text and images.
 */
public interface IResource {
    void setPlayWinBackground(View view);

    void setToolbarFocusBackground(View view);

    void setToolbarNormalBackground(View view);

    void setToolbarProperty(TextView textView);

    /**
     * In pixels. PlayWindowResource starts it at 24 dp scaled by screen density, and
     * setToolbarHeight replaces it.
     */
    int getToolbarHeight();

    void setToolbarHeight(int height);

    boolean getToolbarPosFlag();

    int getWindowMoveFlag();

    /**
     * The gap and the padding are pixels too. The default derives both from 4 dp.
     */
    int getImageBtnGap();

    int getTextPaddingLeft();

    boolean isToolbarTextMarquee();

    /** Names an image resource so that getToolbarImageID finds it by that name. */
    void setToolbarImage(String imagePath, int resId);

    /** The image resource named imageName, or 0 when none is named so. */
    int getToolbarImageID(int index, String imageName, boolean normal);

    /** Colour of the frame around the selected cell. */
    int getFocusColor();
}
