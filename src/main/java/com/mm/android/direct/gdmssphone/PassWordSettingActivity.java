/*
 * Manages an app-level password lock stored in the "dss_password" preferences, under the key
 * "password" and the integer "isOpen" (0 off, 1 on). The toggle turns protection on or off. When
 * no password is stored yet, turning it on opens the entry table, and "isOpen" is written only
 * when the password is saved. The edit button shows or hides the old-password row and the table
 * for changing an existing password. Saving checks the old password when one exists and requires
 * new and confirm to match. It then stores the confirm text, sets "isOpen" to 1 and closes after a
 * confirmation dialog.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class PassWordSettingActivity extends BaseActivity {
	
	private Button mSaveBtn;
	private String mPassword;
	/**
	 * Loaded from "isOpen" in onCreate; any nonzero value shows the toggle as selected.
	 */
	private int mIsOpen = 0;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	    		| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setContentView(R.layout.setting_layout_password);
		ImageView backImage = (ImageView)
				findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View view) {
	        	   PassWordSettingActivity.this.setResult(Activity.RESULT_OK, null);
	               PassWordSettingActivity.this.finish();
	           }
	    });
		TextView textView = ((TextView) findViewById(R.id.title_center));
	    textView.setText(R.string.local_cfg_pwd_protect);
	    
	    SharedPreferences sb = getSharedPreferences("dss_password",
                Context.MODE_PRIVATE);
	    // Null means no password has ever been saved, which decides both the toggle path and the
	    // save checks below.
	    mPassword = sb.getString("password", null);
	    mIsOpen = sb.getInt("isOpen", 0);
		
	    final TableLayout tableLayout = (TableLayout) findViewById(R.id.password_confirm_table);
	    final TableRow tableRow = (TableRow) findViewById(R.id.old_password_row);
	    final TableRow newPsdRow = (TableRow) findViewById(R.id.new_password_row);
	    
	    final EditText oldText = (EditText) findViewById(R.id.old_password_edit);
	    final EditText newText = (EditText) findViewById(R.id.new_password_edit);
	    final EditText confirmText = (EditText) findViewById(R.id.password_confirm_edit);
	    
	    confirmText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
          public void onFocusChange(View view, boolean bool)
          {
          if (bool == false)
          confirmText.setError(null);
          }
        });
	    
	    final Button passwordEditBtn = (Button) findViewById(R.id.edit_password);
	    passwordEditBtn.setOnClickListener(new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		// Reads mSaveBtn, which is assigned further down; this works because clicks only
	    		// arrive after onCreate has returned.
	    		if (mSaveBtn.getVisibility() == View.GONE) {
	    			tableRow.setVisibility(View.VISIBLE);
		    		tableLayout.setVisibility(View.VISIBLE);
		    		mSaveBtn.setVisibility(View.VISIBLE);
	    		} else {
	    			tableRow.setVisibility(View.GONE);
	    			tableLayout.setVisibility(View.GONE);
	    			mSaveBtn.setVisibility(View.GONE);
	    		}
	    	}
	    });
	    
	    final ImageView toggleBtn = (ImageView) findViewById(R.id.toggleButton1);
	    if (mIsOpen == 0) {
	    	toggleBtn.setSelected(false);
	    } else{
	    	toggleBtn.setSelected(true);
	    	passwordEditBtn.setVisibility(View.VISIBLE);
	    }
	    
	    toggleBtn.setOnClickListener(new ImageView.OnClickListener() {

			public void onClick(View v) {
				// Turning protection on without a stored password only reveals the entry table;
				// "isOpen" stays 0 until the save button succeeds.
				if(!toggleBtn.isSelected()) {
					if (mPassword == null) {
			    		tableLayout.setVisibility(View.VISIBLE);
			    		mSaveBtn.setVisibility(View.VISIBLE);
			    		// Switches the new-password row background because no old-password row
			    		// appears above it on this path.
			    		newPsdRow.setBackgroundResource(R.drawable.table_first_item);
			    	} else {
			    		newPsdRow.setBackgroundResource(R.drawable.table_center_item);
			    		passwordEditBtn.setVisibility(View.VISIBLE);
			    		SharedPreferences sb = getSharedPreferences("dss_password",
			                    Context.MODE_PRIVATE);
		        		SharedPreferences.Editor editor = sb.edit();
		        		editor.putInt("isOpen", 1);
		        		editor.commit();
			    	}
					toggleBtn.setSelected(true);
					
				} else {
					// Turning protection off hides the editors and stores 0 but keeps the saved
					// password, so the next time it is turned on it skips creation.
					passwordEditBtn.setVisibility(View.GONE);
					tableLayout.setVisibility(View.GONE);
					mSaveBtn.setVisibility(View.GONE);
					SharedPreferences sb = getSharedPreferences("dss_password",
			                   Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = sb.edit();
	        		editor.putInt("isOpen", 0);
	        		editor.commit();
					toggleBtn.setSelected(false);
				}
			}	    	
	    });
	    
	    mSaveBtn = (Button) findViewById(R.id.password_save);
	    mSaveBtn.setOnClickListener(new Button.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		
	    		// Comparisons are on untrimmed text, so "abc" and "abc " differ. Two empty fields
	    		// are equal and would store an empty string.
	    		if (mPassword == null) {
	    			if(!newText.getText().toString().equals(confirmText.getText().toString())){
	    				confirmText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
	    				confirmText.requestFocus();
	    				return;
	    			}
	    		} else {
	    			// Checks the old password before the match check, so a wrong old password is
	    			// reported first even when new and confirm also differ.
	    			if (!oldText.getText().toString().equals(mPassword)) {
	    				oldText.requestFocus();
	    				oldText.setError(getString(R.string.common_msg_pwd_modify_pwd_error));
	    				return;
	    			}
	    			if(!newText.getText().toString().equals(confirmText.getText().toString())){
	    				confirmText.requestFocus();
	    				confirmText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
	    				return;
	    			} 
	    		}
	    		
	    		SharedPreferences sb = getSharedPreferences("dss_password",
                        Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = sb.edit();
	    		// Stores the confirm text, which equals the new text after the checks above, and
	    		// forces "isOpen" to 1 in the same commit.
	    		editor.putString("password", confirmText.getText().toString());
	    		editor.putInt("isOpen", 1);
	    		editor.commit();
	    		
        		// The dialog cannot be cancelled, so the activity only finishes, with RESULT_OK,
        		// through its confirm button.
        		AlertDialog.Builder builder = new AlertDialog.Builder( 
        				PassWordSettingActivity.this).setTitle(R.string.common_msg_title)
        				.setMessage(R.string.common_msg_pwd_modify_success)
        				.setCancelable(false).setNegativeButton(R.string.common_confirm,
                                                                        new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                              PassWordSettingActivity.this.setResult(Activity.RESULT_OK, null);
                                              PassWordSettingActivity.this.finish();
                                        }
                                          });
        		builder.show();
	    	}
	    });
	    
	}
}
