/*
 * Turns an inclusive integer range into wheel items, each as its decimal text.
 */
package com.mm.android.direct.widget.wheel;

/**
 * The whole numbers from minValue to maxValue, index 0 being minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted, so 0 to 59 gives 60 items; if maxValue is below minValue the
		// count is zero or less, and getItem returns null.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Counts characters including any minus sign, so -10 to 5 gives 3.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
