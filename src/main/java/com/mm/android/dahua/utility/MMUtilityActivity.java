/*
 * Activity that only sets its content view from a resource ID in onCreate.
 */
package com.mm.android.dahua.utility;

import android.app.Activity;
import android.os.Bundle;

import com.example.jazzyviewpager.R;

public class MMUtilityActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.attr.FadeEnabled);
	}

}
