/*
 * Callback contract for a search button click with no arguments.
 */
package com.mm.android.direct.gdmssphone.interfaces;

public interface OnSearchButtonClickListener {
	public void OnSearchButtonClick();
}
