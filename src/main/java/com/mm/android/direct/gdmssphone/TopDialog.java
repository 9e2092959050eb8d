/*
 * Lists two fixed entries, "1" and "2", as tappable rows inflated into main_dialog_layout. Tapping
 * a row returns its position as the "item" extra with RESULT_OK. Any touch that reaches the
 * activity itself, not a row, cancels with RESULT_CANCELED.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopDialog extends Activity {
    
    private LinearLayout mParentLayout ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_top_right_dialog);
        // Fixed entries; the "item" result is 0 or 1.
        String[] mDatas = new String[]{"1", "2"};
        
        mParentLayout = (LinearLayout)findViewById(R.id.main_dialog_layout);
        View childLayout ;
        TextView textView ;
        LayoutInflater mInflater = LayoutInflater.from(this);
        for(int i=0;i< mDatas.length;i++){
            // Inflating with a null parent drops the item root's layout_ attributes; addView below
            // then applies default parameters.
            childLayout = mInflater.inflate(R.layout.top_dialog_item, null);
            textView = (TextView)childLayout.findViewById(R.id.top_dialog_item_text);
            textView.setText(mDatas[i]);
            // A final copy of i is needed for the anonymous listener to capture this row's
            // position.
            final int index = i ;
            textView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("item", index);
                    setResult(RESULT_OK, intent);
                    TopDialog.this.finish();
                    
                }
            });
            mParentLayout.addView(childLayout);
        }
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // Event when out of dialog should finish dialog
        setResult(RESULT_CANCELED);
        finish();
        // Returning true consumes the touch; taps on the item text views are handled by their own
        // listeners and do not reach here.
        return true;
    }

}
