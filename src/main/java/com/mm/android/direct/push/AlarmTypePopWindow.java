/*
 * Shows a list of AlarmTypeItem entries in a popup window and reports the chosen item and the
 * dismissal through an AlarmTypeListPopListener. The constructor builds the list view and content
 * before sizing the window. An item click dismisses the window and then passes the item at the
 * clicked position to the listener. The listener may be set after construction, since each
 * callback checks it for null when it fires.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

import java.util.ArrayList;

public class AlarmTypePopWindow extends PopupWindow
{

	private ListView mListView;
	private Context mContext;
	private ArrayList<AlarmTypeItem> mItems;
	private AlarmTypeListPopListener mListener;

	public AlarmTypePopWindow(Context context, ArrayList<AlarmTypeItem> items, int width, int height)
	{
		super();
		mContext = context;
		mItems = items;
		initListView();
		setWidth(width);
		setHeight(height);
		// An empty background drawable, together with outside-touchable and focusable, lets a
		// touch outside the window or the back key close it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		update();
		// Any dismissal, including one caused by an outside touch, is forwarded to the listener's
		// onDismiss.
		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if(mListener != null)
				{
					mListener.onDismiss();
				}
			}

		});
	}

	public void setAlarmTypeListPopListener(AlarmTypeListPopListener listener)
	{
		mListener = listener;
	}
	
	private void initListView()
	{
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.push_alarmtype_spinner, null);
		mListView = (ListView) view.findViewById(R.id.alarmtype_listview);
		AlarmTypeAdapter adapter = new AlarmTypeAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				dismissDialg();
				if (mListener != null)
				{
					// The clicked position indexes mItems directly because the adapter draws its
					// rows from the same list in the same order.
					mListener.onClick(mItems.get(arg2));
				}
			}
		});
		setContentView(view);
	}

	private void dismissDialg()
	{
		// Only a showing window is dismissed and reported; a call while hidden has no effect.
		if (isShowing())
		{
			dismiss();

			if (mListener != null)
			{
				mListener.onDismiss();
			}
		}
	}

	public interface AlarmTypeListPopListener
	{
		void onDismiss();

		void onClick(AlarmTypeItem item);
	}


	class AlarmTypeAdapter  extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public AlarmTypeAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return mItems.size();
		}
		
		/**
		 * Returns the position itself rather than an item; the click handler reads mItems instead
		 * of calling this.
		 */
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		class ViewHolder
		{
			TextView groupName;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			ViewHolder holder;
			if (convertView == null)
			{
				view = mInflater.inflate(R.layout.common_list_item, null);
				holder = new ViewHolder();
				holder.groupName = (TextView) view.findViewById(R.id.common_text);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			// Each row shows the item's display text from getShowType.
			holder.groupName.setText(mItems.get(position).getShowType());
			return view;
		}
		
	}
	
}
