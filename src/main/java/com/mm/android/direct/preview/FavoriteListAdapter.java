/*
 * Backs a list of saved channel groups, one row per Group showing its name and channel count, and
 * reports play, delete and save actions through a PlayGroupCallBack. Each row gets its own gesture
 * detector, whose listener holds that row's ViewHolder. A left fling swaps the count and save icon
 * for a delete button, and a right fling swaps them back. Views changed by a left fling are
 * remembered in two shared lists, and a delete click uses the second list to make every remembered
 * count and save view visible again. The callback is optional; with none set, taps only change
 * visibility.
 */
package com.mm.android.direct.preview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.db.Group;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter
{
	private Context context;
	private List<Group> mGroups;
	private LayoutInflater inflater;
	
	private PlayGroupCallBack mCallBack;
	
	/**
	 * Delete buttons revealed by left flings, each added once; nothing in this class removes
	 * entries.
	 */
	private List<View> goneList = new ArrayList<View>();
	/**
	 * Count texts and save icons hidden by left flings, each added once; displaySaveBtn makes all
	 * of them visible again.
	 */
	private List<View> visableList = new ArrayList<View>();
	
	public FavoriteListAdapter(Context context , List<Group> mGroups)
	{
		this.context = context;
		this.mGroups = mGroups;
		inflater = LayoutInflater.from(this.context);
	}
	
	public List<View> getGoneList()
	{
		return goneList;
	}
	
	public List<View> getVisabList()
	{
		return visableList;
	}
	
	public void setCallBack(PlayGroupCallBack mCallBack)
	{
		this.mCallBack = mCallBack;
	}

	@Override
	public int getCount()
	{
		return mGroups.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder  
	{
		TextView groupName;
		TextView count;
		View playBtn;
		LinearLayout delete;
		ImageView groupSave;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = null;
		ViewHolder holder;
		if (convertView==null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.favorite_group_item, null);
			holder.groupName = (TextView)view.findViewById(R.id.group_name);
			holder.count = (TextView)view.findViewById(R.id.group_play_text);
			holder.playBtn = view.findViewById(R.id.group_play);
			holder.delete = (LinearLayout)view.findViewById(R.id.group_delete);
			holder.groupSave = (ImageView)view.findViewById(R.id.group_save);
			view.setTag(holder);
		}
		else
		{
			// A recycled row may still show the delete button from a swipe at another position, so
			// it is reset to the normal count-and-save state before rebinding.
			holder = (ViewHolder)convertView.getTag();
			holder.delete.setVisibility(View.GONE);
			holder.count.setVisibility(View.VISIBLE);
			holder.groupSave.setVisibility(View.VISIBLE);
			view = convertView;
		}
		
		// A new listener and detector are made on every bind so that gestures act on this holder
		// and position; the anonymous click listeners below capture position the same way.
		final FlingListener listener = new FlingListener();
		final GestureDetector gestureDetector = new GestureDetector(listener);
		listener.setHolder(holder);
		listener.setCurrentPosition(position);
		holder.groupName.setText(mGroups.get(position).getGroupName());
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)	
			{
				if(mCallBack != null)
				{
					mCallBack.onPlayGroup(mGroups.get(position));
				}
			}
		});
		// The touch is consumed only when the detector reports a handled fling; otherwise false
		// lets the view's own touch handling run, which includes the click that plays the group.
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				if(gestureDetector.onTouchEvent(arg1))
				{
					return true;
				}
				return false;
			}
		});
    	holder.delete.setOnClickListener(new View.OnClickListener() 
        {
	        @Override
	        public void onClick(View v)
	        {
	        	// The pressed delete button is hidden and every remembered count and save view is
	        	// restored before the callback runs.
	        	v.setVisibility(View.GONE);
	        	displaySaveBtn(getVisabList());
	        	if(mCallBack != null)
	        	{
	        		mCallBack.onDeleteGroupCallBack(mGroups.get(position));
	        	}
	        }
        });
        
        holder.groupSave.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{	
				if(mCallBack != null)
				{
					mCallBack.onSaveGroupCallBack(mGroups.get(position));
				}
			}
    	});
    	// The count shows the number of channel ids in brackets, e.g. a group with 3 channels
    	// reads "(3)".
    	int i = mGroups.get(position).getChannelIds().size();
    	holder.count.setText("(" + i  + ")");
		return view;
	}
	
	/**
	 * Makes every view in the given list visible; an empty list changes nothing.
	 */
	protected void displaySaveBtn(List<View> visabList)
	{
		if(visabList.size() <= 0)
		{
			return;
		}
		
		for (View view : visabList)
		{
			view.setVisibility(View.VISIBLE);
		}
	}
	

	
	/**
	 * Receives the row's Group for a row tap, a delete-button tap and a save-icon tap; the adapter
	 * calls it only when one has been set.
	 */
	public interface PlayGroupCallBack
	{
		void onPlayGroup(Group group);
		void onDeleteGroupCallBack(Group group);
		void onSaveGroupCallBack(Group group);	
	}
	
	/**
	 * Gesture listener bound to one row's holder; only onFling acts, and the other callbacks
	 * return false or do nothing.
	 */
	private class FlingListener implements GestureDetector.OnGestureListener
	{
		int currentPosition;
		ViewHolder holder;
		
		public int getCurrentPosition()
		{
			return currentPosition;
		}

		public void setCurrentPosition(int currentPosition)
		{
			this.currentPosition = currentPosition;
		}

		public ViewHolder getHolder()
		{
			return holder;
		}

		public void setHolder(ViewHolder holder)
		{
			this.holder = holder;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		/**
		 * A horizontal move of more than 20 pixels counts as a fling. For example, down at x=200
		 * and up at x=150 gives 50, a left fling; the reverse order is a right fling. Moves of 20
		 * or less return false.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			//向左
			if((e1.getX() - e2.getX() > 20))
			{
				getHolder().delete.setVisibility(View.VISIBLE);
				getHolder().count.setVisibility(View.GONE);
				getHolder().groupSave.setVisibility(View.GONE);
				

				LinearLayout deleteBtn = getHolder().delete;
				TextView text = getHolder().count;
				ImageView saveImg = getHolder().groupSave;
				// The contains checks keep each view in the lists once, even when the same row is
				// flung left repeatedly.
				if(!goneList.contains(deleteBtn))
				{
					goneList.add(getHolder().delete); 
				}
				if(!visableList.contains(text))
				{
					visableList.add(getHolder().count); 
				}
				if(!visableList.contains(saveImg))
				{
					visableList.add(getHolder().groupSave); 
				}
				return true;
			}
			//向右
			else if((e2.getX() - e1.getX() > 20 ))
			{
				// A right fling restores the row without touching the shared lists.
				getHolder().delete.setVisibility(View.GONE);
				getHolder().count.setVisibility(View.VISIBLE);
				getHolder().groupSave.setVisibility(View.VISIBLE);
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{	
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
	}
}
