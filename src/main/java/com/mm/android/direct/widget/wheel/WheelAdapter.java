package com.mm.android.direct.widget.wheel;

/**
 * The items that a WheelView scrolls through.
 */
public interface WheelAdapter {
	/** The text of the item at index, or null when there is none. */
	String getItem(int index);

	/**
	 * Indexes run from 0 to this count minus one.
	 */
	int getItemsCount();

	/** The longest item text in characters, used to size the wheel. */
	int getMaximumLength();
}
