/*
 * Hosts a ZXing scanner view that reads a code and returns its text to the calling activity.
 * Lifecycle callbacks are forwarded to ZxingView, which reports each decoded result back through
 * handleDecode. The text goes into the returned intent under "result", and the captured bitmap
 * goes under "bitmap". If the text contains "SN:", only the run of letters and digits after that
 * marker is returned.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class CaptureActivity extends BaseActivity implements IHandleDecodeListener {
	private ZxingView zxingView;
	private ImageView cancelScanButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		zxingView = (ZxingView)findViewById(R.id.zxing_view);
		// This activity is passed both as the context and as the decode listener, so handleDecode
		// receives the scan results.
		zxingView.init(this, this);
		
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.dev_scan);
        cancelScanButton = (ImageView) findViewById(R.id.title_left_image);
        cancelScanButton.setBackgroundResource(R.drawable.title_btn_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		zxingView.onResume();
		// The back listener is attached on every resume; it finishes the activity without setting
		// a result.
		cancelScanButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CaptureActivity.this.finish();
			}
			
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		zxingView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The scanner view is released before the superclass tears the activity down.
		zxingView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		String resultString = rawResult.getText();
		// Empty text shows a toast and finishes without calling setResult, so the caller gets the
		// default result.
		if(resultString.equals("")) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		}else {
			// The serial scan starts right after "SN:" and stops at the first character that is
			// neither a letter nor a digit, or at the end of the text. Example: "ID:7 SN:AB12C;X"
			// has "SN:" at index 5, so scanning starts at 8, stops at ';' (index 13), and the
			// result is "AB12C".
			if (resultString.indexOf("SN:") != -1) {
				int i = resultString.length();
				for(int j = resultString.indexOf("SN:") + 3; j < resultString.length(); j++) {
					if(!Character.isDigit(resultString.charAt(j)) && !Character.isLetter(resultString.charAt(j))) {
						i = j;
						break;
					}
				}
				resultString = resultString.substring(resultString.indexOf("SN:") + 3, i);
			}
			System.out.println("Result:" + resultString);
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			bundle.putParcelable("bitmap", barcode);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
		// Both branches reach this line, so a single decode always closes the scan screen.
		CaptureActivity.this.finish();
	}

}
