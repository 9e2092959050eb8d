package com.mm.android.dhproxy.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.jazzyviewpager.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes an attribute id as the layout.
		setContentView(R.attr.FadeEnabled);
		
	}

	/**
	 * Inflates a drawable id as a menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(me.weyye.hipermission.R.drawable.abc_ab_share_pack_mtrl_alpha, menu);
		return true;
	}

}
