package com.mm.android.direct.commonSpinner;

import java.io.Serializable;

/**
 * One row of CommonSpinnerActivity: its title, the caller's id for it and whether it is checked.
 * Serializable, because the rows travel in an intent and in the saved instance state.
 */
public class CommonSpinnerItem implements Serializable
{
    /**
     * Kept fixed so that rows restored from saved state still deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String title;

    /**
     * This is the caller's id, not the row position; the multiple choice returns it.
     */
    public int id;

    public boolean isChecked;

    public CommonSpinnerItem(String title, int id)
    {
        this.title = title;
        this.id = id;
    }
}
