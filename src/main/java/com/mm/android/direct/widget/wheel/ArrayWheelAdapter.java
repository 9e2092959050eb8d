/*
 * Wheel adapter that exposes a list's items as strings and gives a display width based on their
 * longest text.
 */
package com.mm.android.direct.widget.wheel;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter {

	public static final int DEFAULT_LENGTH = -1;
	private List<T> items;
	private int length;

	public ArrayWheelAdapter(List<T> items, int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapter(List<T> items) {
		this(items, DEFAULT_LENGTH);
	}

	@Override
	public String getItem(int index) {
		// An empty list gives null; an index outside 0..size-1 is clamped to the last item, so
		// with three items both 5 and -1 return item 2.
		if (this.items.size() == 0) {
			return null;
		}
		if (index >= 0 && index < items.size()) {
			return items.get(index).toString();
		}
		return items.get(items.size() - 1).toString();
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		// A non-positive length means it is computed: the longest toString length is stored back
		// into length, so later calls reuse it. Items "1", "10" and "100" give 3, which is
		// returned as 4; an empty list leaves -1 and returns 0.
		if (length <= 0) {
			for (Object item : items) {
				length = Math.max(length, item.toString().length());
			}
		}
		return length + 1;
	}	
}
