/*
 * Shows a dialog that creates a new group or renames an existing one; the constructor chooses
 * which. init inflates the layout, pre-fills the name when editing, and wires the buttons. Confirm
 * runs checkGroupName, which stores the trimmed name in the group, then adds or updates it through
 * GroupManager and closes the dialog. Every dismissal, from confirm, cancel or otherwise, reaches
 * the OnDismissListener if one is set.
 */
package com.mm.android.direct.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Group;
import com.mm.db.GroupManager;

public class FavGroupDialog {
	private Dialog mDialog;
	private Context mContext;
	private Group mGroup;
	private int mType;
	private int mResId;
	private EditText mGroupName;
	private OnDismissListener mListener;
	public static int ADD = 0x00;
	public static int EDIT = 0x01;
	
	/**
	 * Add mode starts from a new, empty Group.
	 */
	public FavGroupDialog(Context ctx, int resid)
	{
		mContext = ctx;
		mResId = resid;
		mGroup = new Group();
		mType = ADD;
		init();
	}
	
	/**
	 * Edit mode changes the given group in place and passes it to updateGroup.
	 */
	public FavGroupDialog(Context ctx, int resid, Group group)
	{
		mContext = ctx;
		mResId = resid;
		mGroup = group;
		mType = EDIT;
		init();
	}
	
	/**
	 * The listener is read when the dialog closes, so it can be set any time before that.
	 */
	public void SetOnDismissListener(OnDismissListener Listener)
	{
		mListener = Listener;
	}
	
	private void init()
	{
		mDialog = new Dialog(mContext, R.style.FavGroupDialog);
		mDialog.setContentView(mResId);
		mGroupName = (EditText)mDialog.findViewById(R.id.group_name);
		if(mType == EDIT)
		{
			mGroupName.setText(mGroup.getGroupName());
		}
		LinearLayout ok = (LinearLayout)mDialog.findViewById(R.id.confirm);
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if ( !checkGroupName() )
					return ;
				
				// When the check passes, mGroup already holds the validated name.
				if ( mType == ADD )
				{
					GroupManager.instance().addGroup(mGroup);
				}
				else
				{
					GroupManager.instance().updateGroup(mGroup);
				}
				mDialog.dismiss();
			}			
		});
		LinearLayout cancel = (LinearLayout)mDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
			
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if ( mListener != null )
				{
					mListener.OnDismiss();
				}
			}
			
		});
	}
	
	public void show()
	{
		mDialog.show();
	}
	
	public interface OnDismissListener
	{
		public void OnDismiss();
	}
	
	/**
	 * Checks run in order: empty, the character filter, then uniqueness. The first failure shows
	 * an error on the field and keeps the dialog open.
	 */
	private boolean checkGroupName()
	{	
		String name = mGroupName.getText().toString().trim();
		
		if ( name == null || name.length() == 0 )
		{
			mGroupName.setError(mContext.getString(R.string.common_name_null));
			return false;
		}
		
		if (!UIUtility.stringFilter(name)) {
			mGroupName.setError(mContext.getString(R.string.common_name_invalid));
			return false;
		}
		
		if ( !GroupManager.instance().volidateGroupName(name) )
		{
			mGroupName.setError(mContext.getString(R.string.common_name_exist));
			return false;
		}
		
		// The name is written to the group only once every check has passed.
		mGroup.setGroupName(name);
		return true;
	}
}
