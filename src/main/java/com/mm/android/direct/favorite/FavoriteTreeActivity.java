/*
 * Lets the user pick channels to add to a favourite group, shown as a two-level device/channel
 * tree. initData loads every device and channel into mAllList and puts only device rows into
 * mParentList, which is the list actually displayed; channels already in the group are flagged as
 * favourites. MyItemClickListener expands a device by splicing its channels into mParentList after
 * it and collapses the previously expanded device. The check icon in each row calls selectChanged,
 * which keeps mTempList and mCheckedItemList within a 256-channel cap that includes the group's
 * saved channels. The OK button writes the checked channels into the group and saves it through
 * GroupManager.
 */
package com.mm.android.direct.favorite;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteTreeActivity extends BaseActivity {
    /**
     * Rows currently displayed, in order: every device row plus the channel rows of any expanded
     * device; the adapter indexes this list directly.
     */
    private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();	//父list
    /**
     * Every device row, each followed by its channel rows, with channels that have a preview
     * number placed before those without one; expansion copies children from here.
     */
    private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();		//所有list
    /**
     * Rows ticked in this screen, devices and channels alike; the adapter draws a row as selected
     * when it is in this list, and OK saves its channel rows.
     */
    private ArrayList<ListElement> mTempList = new ArrayList<ListElement>();	//复选状态list
    /**
     * Only channel rows are added here; its size plus the group's saved map size is compared
     * against the 256 limit.
     */
    private ArrayList<ListElement> mCheckedItemList = new ArrayList<ListElement>();
    /**
     * The group's saved channels keyed by channel id; a key present marks that channel as already
     * favourite.
     */
    private Map<Integer, String> mSavedChannelIds = null;
    private ListView mListView;
    private TreeViewAdapter mAdapter = null;
    private final static int SAVED = 1;//已收藏
    private final static int SELECTED = 2;//已选中
    private final static int UNSELECTED = 3;//未选中
    private Group mGroup;
    private int mGroupId;
    /**
     * Row most recently clicked in the list, set in onItemClick.
     */
    private ListElement current;
    private SQLiteDatabase mDB;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.favorite_channel_list);
        // Falls back to group id 1 when the caller passes no "groupId" extra.
        mGroupId = getIntent().getIntExtra("groupId", 1);
        getWindow().setBackgroundDrawable(null);
        // The database handle is held until onDestroy closes it.
        mDB = openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        initData();
        getViewElement();
        
        
    }
    
    /**
     * Empties and nulls every list; the null checks let it run twice, once from a title button and
     * again from onDestroy after finish(). getCount treats a null mParentList as zero rows.
     */
    private void clear(){
    	if(mParentList != null){
    		mParentList.clear();
    		mParentList = null;
    	}
    	if(mAllList != null){
    		mAllList.clear();
    		mAllList = null;
    	}
    	if(mTempList != null){
    		mTempList.clear();
    		mTempList = null;
    	}
    	if(mCheckedItemList != null){
    		mCheckedItemList.clear();
    		mCheckedItemList = null;
    	}
    	
    	System.gc();
    }
    private void initData()
    {
        List<Channel> channels;
        List<ListElement> channelWithNoPreviewNum;
        mGroup = GroupManager.instance().getGroupById(mGroupId);
        mSavedChannelIds = mGroup.getChannelMap();
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        ListElement temp = null;
        for (Device device : devices)
        {
        	// Device row: marked as having children and no parent, with parent id -1, so the
        	// adapter shows it with the fold/unfold icon.
        	temp = new ListElement(device.getId(), -1, device.getDeviceName(),
                    false, true, -1, null,
                    0, false, 1, 0, -1);// 第一级数据
        	
        	mParentList.add(temp);
        	mAllList.add(temp);
            channels = ChannelManager.instance().getChannelsByDid(device.getId());
            channelWithNoPreviewNum = new ArrayList<ListElement>();
            int deviceSelectedCount = 0;
            for (Channel channel : channels)
            {   
            	// A channel is favourite when its id is a key in the group's map; the count feeds
            	// the device's favourite flag below.
            	boolean isSelected = mSavedChannelIds.containsKey(channel.getId());
                if (isSelected)
                {
                    deviceSelectedCount += 1;
                }
                ListElement listElement = new ListElement(channel.getId(),
                        channel.getNum(), channel.getName(), true, false,
                        device.getId(), device.getDeviceName(), 1, false, 1,
                                isSelected ? 1 : 0, -1);
                listElement.setPreviewNum(channel.getPreviewNo());
                
                int previewNo = channel.getPreviewNo();
                // Channels with a preview number go into mAllList immediately, the rest are held
                // back and appended after all of the device's previewed channels.
                if (previewNo != -1) 
                {
                    listElement.setPreviewNum(previewNo);
                    mAllList.add(listElement);
                } else 
                {
                    channelWithNoPreviewNum.add(listElement);
                }
            }
            mAllList.addAll(channelWithNoPreviewNum);
            // With preview support the device is flagged favourite only when the saved count
            // exceeds its channel count; otherwise reaching it is enough. Example: 4 channels and
            // 4 saved gives 1 without preview support and 0 with it.
            if (device.isSupportPreview())
            {
                temp.setIsFavorite((deviceSelectedCount > device.getChannelCount()) ? 1 : 0);
            } else
            {
                temp.setIsFavorite((deviceSelectedCount >= device.getChannelCount()) ? 1 : 0);
            }
        }
    }
    
    private void getViewElement()
    {// 获取控件
    	
        ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_btn_back);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Leaving by the back button reports cancel and saves nothing to the group.
                setResult(RESULT_CANCELED);
                clear();
                finish();
            }
        });
        
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(getIntent().getExtras().getString("groupName"));
        
        imageView = (ImageView) findViewById(R.id.title_right_image);
        imageView.setBackgroundResource(R.drawable.title_ok_btn);
        imageView.setVisibility(View.VISIBLE);
        
        imageView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	// Only a non-empty selection changes the group; otherwise the result is cancel, as
            	// with the back button.
            	if (mTempList != null && !mTempList.isEmpty()) 
                {
            		int size = mTempList.size();
                    for (int i = 0; i < size; i++) 
                    {
                    	ListElement item = mTempList.get(i);
                    	// Device rows are also kept in mTempList for drawing, but only channel
                    	// rows are saved.
                    	if(item.isMhasChild()){
                    		continue;
                    	}
                    	// Stored as "channelName-deviceName" under the channel id; put()
                    	// overwrites any entry already under that id.
                    	mGroup.getChannelMap().put(item.getId(), item.getName()+"-"+item.getParentName());
                    }
                    
                    GroupManager.instance().updateGroup(mGroup);
                    setResult(RESULT_OK);
                    clear();
                    finish();
                } 
            	else 
                {
                    setResult(RESULT_CANCELED);
                    clear();
                    finish();
                }
            }
        });
        
        mListView = (ListView) findViewById(R.id.fav_list);
        this.mAdapter = new TreeViewAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new MyItemClickListener());
    }
    
    /**
     * Applies a tick (b true) or untick of one row. A device tick adds all its non-favourite
     * children not yet ticked, unless that would exceed 256 together with the saved and newly
     * checked channels; a channel tick also ticks its device once every child is ticked. The
     * adapter is refreshed only when the change is accepted.
     */
    private void selectChanged(boolean b, ListElement listElement) {
    	ArrayList<ListElement> list = new ArrayList<ListElement>();
        if (listElement.isMhasChild()) 
        {
        	if(b){
        		for (ListElement item : mAllList) 
                {
                    if (listElement.getId() == item.getParent()
                            && item.getIsFavorite() == 0) 
                    {
                    	if(!mTempList.contains(item)){
                    		list.add(item);
                    	}
                    }
                }
        		// Example: 3 new children, 250 saved and 4 already checked gives 257, which is
        		// over 256, so nothing is ticked and a toast is shown.
        		if((list.size() + mGroup.getChannelMap().size() + mCheckedItemList.size())>256){
                	Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
            		return;
                }
        		mTempList.addAll(list);
        		mCheckedItemList.addAll(list);
        	}
        	else{
	        	// Unticking a device removes only its non-favourite children; children the group
	        	// already holds are left untouched.
	        	for (ListElement item : mAllList) 
	            {
	                if (listElement.getId() == item.getParent()
	                        && item.getIsFavorite() == 0) 
	                 {
	                    	mTempList.remove(item);
	                    	mCheckedItemList.remove(item);
	                 }
	             }
        	}
        }
        else{
        	// Unticking any channel also unticks its device, since the device is then no longer
        	// fully selected.
        	ListElement parent = getParentById(listElement.getParent());
        	if(b){
        		mTempList.add(listElement);
        		// The device joins mTempList only through list, so the limit check below can take
        		// it back out if the channel is rejected.
        		if(isAllSelected(parent)&&!mTempList.contains(parent)){
            		list.add(parent);
            		mTempList.addAll(list);
            	}
        	}else{
        		mTempList.remove(parent);
        		mCheckedItemList.remove(parent);
        	}
        	
        }
        
        if(b){
        	if (listElement.isMhasChild()) 
        	{
            	// For a device the children were already counted in above; this repeats the cap
            	// check on the updated totals.
            	if((mCheckedItemList.size() + mGroup.getChannelMap().size()) > 256){
            		Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
            		return;
            	}
        	}else{
	            	// A single channel uses >= because it is about to add one more. Example: 250
	            	// saved and 5 checked gives 255, accepted to reach 256; the next channel sees
	            	// 256 and is rejected, undoing both the channel and any device ticked with it.
	            	if((mCheckedItemList.size() + mGroup.getChannelMap().size()) >= 256){
	            		mTempList.remove(listElement);
	            		mTempList.removeAll(list);
	            		Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
	            		return;
	            	} 
        	}
        	
        	// A channel tick already added the row above, so this guard prevents a duplicate
        	// entry; for a device it adds the device row itself.
        	if(!mTempList.contains(listElement)){
        		mTempList.add(listElement);
        	}
        	
        	
        	
        	if(!listElement.isMhasChild())
        	{
        		mCheckedItemList.add(listElement);
        	}
        }else{
        	mTempList.remove(listElement);
        	mCheckedItemList.remove(listElement);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Counts the device's channel rows in mAllList and how many of them are in mTempList. A device
     * with no channels gives 0 >= 0 and is treated as all selected.
     */
    private boolean isAllSelected(ListElement parent){
    	boolean flag = false;
    	boolean hasPreviewNum = false;
    	int selectedCount = 0;
		int childCount = 0;
		for (ListElement item : mAllList) 
        {
			if(item.getParent() == parent.getId() && !item.isMhasChild()){
            	if(mTempList.contains(item)){
            		selectedCount++;
            	}
            	if(item.previewNum != -1){
            		hasPreviewNum = true;
            	}
            	childCount++;
            }
        }
		if(hasPreviewNum){
			// childCount counts every child, so the parent counts as all-selected once
			// selectedCount reaches it, whether or not the children have a preview number.
			if(selectedCount>=childCount){
        		flag = true;
        	}
		}else{
			if(selectedCount>=childCount){
        		flag = true;
        	}
		}
		
    	return flag;
    }
    /**
     * Searches the displayed rows, which always include every device row, and returns null when no
     * row has that id.
     */
    private ListElement getParentById(int id){
    	for(ListElement e:mParentList){
    		if(e.getId() == id){
    			return e;
    		}
    	}
    	return null;
    }
    private class TreeViewAdapter extends BaseAdapter 
    {
       
        private LayoutInflater mInflater;
        
        private int mSavedIcon = R.drawable.favorite_selectadded_h;
        private int mSelectedIcon = R.drawable.favorite_selectadd_h;
        private int mUnSelectedIcon = R.drawable.favorite_selectadd;
        private int mExpandIcon = R.drawable.cameralist_body_fold_h;
        private int mUnExpandIcon = R.drawable.cameralist_body_unfold_n;
        private int mChannelIcon = R.drawable.cameralist_body_camera_n;
        
        public TreeViewAdapter(Context context 
                )
        {
            super();
            mInflater = LayoutInflater.from(context);
            
        }
        
        /**
         * Row count follows the displayed list, not mAllList, so collapsed channels produce no
         * views.
         */
        public int getCount()
        {
            return mParentList == null ? 0 : mParentList.size();
        }
        
        public Object getItem(int arg0)
        {
            return arg0;
        }
        
        public long getItemId(int arg0)
        {
            return arg0;
        }
        
        @Override
        public View getView(final int p, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.device_item, null);
                
                holder = new ViewHolder();
                
                holder.leftIcon = (ImageView) convertView
                        .findViewById(R.id.device_icon);
                holder.title = (TextView) convertView
                        .findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView
                        .findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled views are fully rebound here, including the check icon's tag, so a reused
            // view never keeps another row's state.
            final ListElement item = mParentList.get(p);
            
            ///得到父节点的图标
            if (!item.isMhasParent())//如果节点没有父节点
            {
                if (item.isExpanded())//如果被扩展了
                {
                    holder.leftIcon.setBackgroundResource(mExpandIcon);
                } else
                {
                    holder.leftIcon.setBackgroundResource(mUnExpandIcon);
                }
            } else//如果节点有父节点
            {
                holder.leftIcon.setBackgroundResource(mChannelIcon);
            }
            
            holder.title.setText(item.getName());
            // Favourite takes precedence over ticked; the tag records which of the three states
            // was drawn so the click handler can act on it.
            if (item.getIsFavorite() == 1)//已收藏
            {
                holder.checkIcon.setBackgroundResource(mSavedIcon);
                holder.checkIcon.setTag(Integer.valueOf(SAVED));
            } else if (mTempList.contains(item))//已选中
            {
                holder.checkIcon.setBackgroundResource(mSelectedIcon);
                holder.checkIcon.setTag(Integer.valueOf(SELECTED));
            } else//未选中
            {
                holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
                holder.checkIcon.setTag(Integer.valueOf(UNSELECTED));
            }
            // A new listener is attached on every bind so it captures this row's item.
            holder.checkIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // SAVED rows ignore clicks, so channels already in the group cannot be
                    // unticked here; other states toggle through selectChanged.
                    int imageState = (Integer) (v.getTag());
                    switch (imageState)
                    {
                        case SAVED:
                            break;
                        case SELECTED:
                            selectChanged(false, item);
                            break;
                        case UNSELECTED:
                            selectChanged(true, item);
                            break;
                        default:
                            break;
                    }
                }
            });
            
            return convertView;
        }
        
        class ViewHolder
        {
            ImageView leftIcon;
            TextView title;
            ImageView checkIcon;
        }
        
    }
    
    /**
     * Toggles a device row's expansion in mParentList and collapses any other device that was
     * expanded; clicks on channel rows change nothing except that refresh.
     */
    class MyItemClickListener implements AdapterView.OnItemClickListener
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The first expanded row is remembered before current changes, so it can be collapsed
            // after a different device is opened.
            ListElement preSelection = null;
            for (ListElement e : mParentList)//当前展开的节点项
            {
                if (e.isExpanded())
                {
                	preSelection = e;
                    break;
                }
            }
            current = null;
            current = mParentList.get(position);//当前点击的节点项
            
            
            //点击的是父节点
            if (current.isMhasChild())
            {
                //父节点已被展开
                if (current.isExpanded())
                {
                    current.setExpanded(false);
                    int nextLevel = current.getLevel();
                    ArrayList<ListElement> temp = new ArrayList<ListElement>();
                    // Collapsing removes the contiguous run of deeper-level rows directly after
                    // the device, which are exactly the channels inserted when it was expanded.
                    int j = position + 1;
                    while (j < mParentList.size()
                            && nextLevel < mParentList.get(j).getLevel())
                    {
                        temp.add(mParentList.get(j));
                        j++;
                    }
                    mParentList.removeAll(temp);
                    
                }
                //父节点没有被展开
                else
                {
                    current.setExpanded(true);
                    int nextLevel = current.getLevel() + 1;
                    // Walking mAllList backwards while inserting each child at position + 1 keeps
                    // the original order: children A, B, C are inserted as C, then B before C,
                    // then A before B. Index 0 is skipped; it holds the first device row.
                    for (int i = mAllList.size() - 1; i > 0; i--)
                    {
                        if (current.getId() == mAllList.get(i).getParent())
                        {
                          mAllList.get(i).setLevel(nextLevel);//为要被加入父节点的子节点设置节点层次
                          mAllList.get(i).setExpanded(false);
                          // Children get the device's level + 1 so the collapse loops can find
                          // them by comparing levels.
                          mParentList.add(position + 1, mAllList.get(i));
                        }
                    }
                }
            }
            //收起之前展开的其他父节点
            if (preSelection != null && preSelection.isExpanded()
                    && !preSelection.isMhasParent()
                    && !current.isMhasParent() && preSelection != current)
            {
                // Runs only when two different top-level devices are involved, so opening one
                // device closes the other; its index is looked up again because the expansion
                // above may have shifted it.
                preSelection.setExpanded(false);
                int nextLevel = preSelection.getLevel();
                int preSelectionPosition = mParentList.indexOf(preSelection);
                ArrayList<ListElement> temp = new ArrayList<ListElement>();
                int j = preSelectionPosition + 1;
                while (j < mParentList.size()
                        && nextLevel < mParentList.get(j).getLevel())
                {//将要被选中的子节点之外的所有父节点对应的子节点找出来
                    temp.add(mParentList.get(j));
                    j++;
                    
                }
                mParentList.removeAll(temp);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onDestroy()
    {
    	// Closes the database opened in onCreate before the lists are released.
    	if(mDB!=null && mDB.isOpen()){
    		mDB.close();
    		mDB = null;
    	}
    	
    		
        clear();
        super.onDestroy();
    }
    
}
