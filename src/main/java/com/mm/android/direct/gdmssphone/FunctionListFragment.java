/*
 * Builds the app's side menu. It reads menu entries from a raw XML resource, filters them against
 * the function list from UIUtility, splits them into two fixed groups, and shows them in an
 * ExpandableListView that stays expanded. onCreateView sets the order: parseDemosXml fills
 * mDataList, initData turns that into MenuItem lists keyed by group index, and only then is the
 * adapter built over mGroup and mChildren. A child click maps the item's XML id to a go method,
 * which asks the hosting CCTVMainActivity to swap in a new content fragment. The adapter keeps one
 * selected (group, child) pair and paints that row with a highlighted background.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushDeviceMessageFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionListFragment extends Fragment  {
    private ExpandableListView mExpListView;
    private Activity mActivity;
    private Toast mToast;
    private RelativeLayout mParentView;
    private List<Map<String, Object>> mDataList;
    private List<Integer> mGroup;
    private HashMap<Integer, List<MenuItem>> mChildren;
    private ExplandListAdapter exAdapter;
    private List<MenuItem> menuItemList;

    /**
     * Posts its work to the UI thread, so it can be called from any thread. One Toast is created
     * on first use and reused, so a new message replaces the current text instead of queueing
     * another toast. Nothing is shown once the activity is finishing.
     */
    private void showToast(final String text) {
        if (mActivity.isFinishing())
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(mActivity, text, Toast.LENGTH_LONG);
                }
                mToast.setText(text);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the XML parsing, the go methods, showToast and the adapter's row
        // building all read mActivity.
        mActivity = getActivity();
        UIUtility.checkInit(mActivity);

    }

    /**
     * Requires mDataList from parseDemosXml. Each map becomes a MenuItem. Group 0 then gets every
     * item whose id is below 8, and group 1 only the item with id 8, so ids above 8 land in no
     * group. Example: ids 1, 2, 5, 8 give group 0 = [1, 2, 5] and group 1 = [8]. Order inside a
     * group follows the XML order.
     */
    private void initData() {
        menuItemList = new ArrayList<MenuItem>();
        // 初始化控制组的数据
        for (int i = 0; i < mDataList.size(); i++) {
            MenuItem menuItem = new MenuItem();
            menuItem.id = (Integer) mDataList.get(i).get("id");
            menuItem.imageID = (Integer) mDataList.get(i).get("image");
            // title holds the resolved text, because parseDemosXml stores the looked-up string
            // rather than the resource id.
            menuItem.title = mDataList.get(i).get("title").toString();
            menuItemList.add(menuItem);
        }
        // 生成组的集合
        mGroup = new ArrayList<Integer>();
        mGroup.add(R.string.fun_commonly_used);
        mGroup.add(R.string.fun_more);
        mChildren = new HashMap<Integer, List<MenuItem>>();

        // 按组分配子项：id小于8归常用组，id为8归更多组
        for (int j = 0; j < mGroup.size(); j++) {
            // 对控制item子项的数据进行初始化,装到ArrayList中
            List<MenuItem> itemList = new ArrayList<MenuItem>();
            for (int k = 0; k < menuItemList.size(); k++) {
                if (menuItemList.get(k).id < 8 && j == 0) {
                    itemList.add(menuItemList.get(k));
                } else if (menuItemList.get(k).id == 8 && j == 1) {
                    itemList.add(menuItemList.get(k));
                }

            }
            // Keyed by group index, which is what the adapter's getChild and getChildrenCount look
            // up. A group with no matching items maps to an empty list rather than being absent.
            mChildren.put(j, itemList);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);
        // Parsing must come before initData, and both before the adapter is created, because the
        // adapter keeps the mGroup and mChildren references it is given.
        mDataList = parseDemosXml();

        initData();
        mParentView = (RelativeLayout) view.findViewById(R.id.main_view);
        //生成slidingmenu
        mExpListView = (ExpandableListView) view.findViewById(R.id.mainmenu_leftmenu);
        exAdapter = new ExplandListAdapter(mGroup, mChildren);

        //设置第一项为选中状态
        exAdapter.setSelectItem(0, 0);
        mExpListView.setAdapter(exAdapter);
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Dispatch goes by the item's XML id, not its position, so reordering the XML does
                // not change which screen opens.
                int menuId = ((MenuItem) exAdapter.getChild(groupPosition, childPosition)).id;
                // Stays true unless the target screen refuses to open. Only goPlaybackFragment can
                // report that, so a failed SD card check leaves the previous highlight in place.
                boolean toSelect = true;
                switch (groupPosition) {
                    case 0:
                        switch (menuId) {
                            case 1:
                                goPreviewFragment();
                                break;
                            case 2:
                                toSelect = goPlaybackFragment();
                                break;
                            case 3:
                                goDeviceManagerFragment();
                                break;
                            case 4:
                                goLocalFileFragment();
                                break;
                            case 5:
                                goEmapFragment();
                                break;
                            case 6:
                                goFavoriteFragment();
                                break;
                            case 7:
                                goPushConfigFragment();
                                break;
                        }
                        break;
                    case 1:
                        if (menuId == 8)
                            goMoreFragment();
                        break;
                }
                if(toSelect){
                    exAdapter.setSelectItem(groupPosition, childPosition);
                    exAdapter.notifyDataSetInvalidated();
                }

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs after this.
                return false;
            }
        });
        // 点击分组时不折叠
        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Consuming every group click keeps the groups expanded as set just below, so the user
            // cannot collapse a section.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // 不展开
                return true;
            }
        });

        // 展开所有子项
        for (int i = 0; i < mGroup.size(); i++)
            mExpListView.expandGroup(i);

        //点击home按钮
        ImageView homeIcon = (ImageView) view.findViewById(R.id.home_icon);
        homeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Home always opens live preview and moves the highlight back to position (0, 0),
                // the same row selected at startup. It does not check which item actually sits at
                // that position.
                goPreviewFragment();
                if (exAdapter != null) {
                    exAdapter.setSelectItem(0, 0);
                    exAdapter.notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    /**
     * 解析菜单
     */
    private List<Map<String, Object>> parseDemosXml() {
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // One shared map that the image, title and id listeners fill as each child element closes.
        // When an item closes, the map is copied into items, so each list entry is a separate
        // snapshot. The map is not cleared between items, so an item that omits a child keeps the
        // previous item's value.
        final Map<String, Object> currentItem = new HashMap<String, Object>();
        // When this is null, every item is kept. Otherwise an item is kept only if its id text
        // equals one of these strings, so an empty array keeps nothing.
        final String[] functionItems = UIUtility.getFunctionItems(mActivity.getApplicationContext());
        // 样例菜单结构：
        // <items>
        //   <item>
        //     <image>...</image>
        //     <title>...</title>
        //     <id>...</id>
        //   </item>
        // </items>
        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                boolean bfind = false;
                if (functionItems != null) {
                    for (int i = 0; i < functionItems.length; ++i) {
                        // Compares as strings: the id 7 parsed from XML becomes "7", so an entry
                        // "07" in the function list would not match.
                        if (functionItems[i].equals(currentItem.get("id").toString())) {
                            bfind = true;
                            break;
                        }
                    }
                }
                else {
                    bfind = true;
                }
                if (bfind) {
                    items.add(new HashMap<String, Object>(currentItem));
                }
            }
        });
        item.getChild("image").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The element text is a full resource name looked up with getIdentifier. A name
                // that does not resolve yields 0, which is stored as is.
                int imageId = getResources().getIdentifier(body, null, mActivity.getPackageName());
                currentItem.put("image", imageId);
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                int titleId = getResources().getIdentifier(body, null, mActivity.getPackageName());
                // getString throws when the name resolved to 0. That error happens inside
                // Xml.parse, so it surfaces through the catch below as a RuntimeException.
                String titleStr = getString(titleId);
                currentItem.put("title", titleStr);
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // parseInt throws on non-numeric text, which likewise ends parsing with a
                // RuntimeException.
                currentItem.put("id", Integer.parseInt(body));
            }
        });

        try {
            // Parsing is synchronous, so items is complete when parse returns. Any parse or
            // listener error is rethrown unchecked.
            Xml.parse(getResources().openRawResource(R.raw.menu_listitems), Xml.Encoding.UTF_8, root.getContentHandler());
            return items;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 打开实时预览界面
    private void goPreviewFragment() {
        // Each go method has this shape: return if there is no activity, otherwise hand a new
        // fragment to CCTVMainActivity.switchContent. Under any other host activity the fragment
        // is built and then dropped.
        if(mActivity == null)
            return;
        Fragment fragment = new LivePreviewFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }

    //打开设备管理界面
    private void goDeviceManagerFragment() {
        if(mActivity == null)
            return;
        Fragment fragment = new DeviceManagerFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }

    //打开远程回放界面
    private boolean goPlaybackFragment() {
        if(mActivity == null)
            return false;
        // Playback is refused when UIUtility.checkSDCard fails. The toast tells the user, and the
        // false return keeps the menu highlight unchanged.
        if (!UIUtility.checkSDCard()) {
            showToast(getString(R.string.common_msg_sdcard_full));
            return false;
        }
        Fragment fragment = new PlayBackTabFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
        return true;
    }

    //打开收藏列表界面
    private void goFavoriteFragment() {
        if(mActivity == null)
            return;
        Fragment fragment = new FavoriteListFragment();
        if (mActivity instanceof CCTVMainActivity){
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }

    //打开本地列表页面
    private void goLocalFileFragment() {
        if(mActivity == null)
            return;
        Fragment fragment = new LocalFileFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }

    //打开报警管理界面
    private void goPushConfigFragment() {
        if(mActivity == null)
            return;
        Fragment fragment = new PushDeviceMessageFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }



    // 打开报警设备配置界面
    private void goPushMessageFragment() {
        if(mActivity == null)
            return;
        Fragment fragment = new PushFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }

    //打开电子地图界面
    private void goEmapFragment() {
        if(mActivity == null)
            return;
        Fragment fragment = new EMapGridtFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }

    //打开更多界面
    private void goMoreFragment() {
        if(mActivity == null)
            return;
        Fragment fragment = new MoreFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(fragment);
        }
    }

    /**
     * Detaching and reattaching the same background drawable makes the parent view apply it again
     * without replacing it. mParentView is set only in onCreateView, so this needs the view to
     * exist.
     */
    public void refresh() {
        Drawable background = mParentView.getBackground();
        mParentView.setBackgroundDrawable(null);
        mParentView.setBackgroundDrawable(background);
    }

    // 设置选中菜单项
    public void setSelectedMenu(int groupPosition, int childPosition) {
        // Lets the host move the highlight from outside the menu. exAdapter is created in
        // onCreateView, so this needs the view to exist. Positions are not range-checked, so a
        // pair that matches no row highlights nothing.
        exAdapter.setSelectItem(groupPosition, childPosition);
        exAdapter.notifyDataSetInvalidated();
    }

    /**
     * 菜单内容
     *
     */
    class MenuItem {
        public String title;
        /**
         * Numeric id from the XML. It decides the item's group in initData and which screen a
         * click opens.
         */
        public int id;
        /**
         * Drawable resource id resolved from the XML image name, passed to setImageResource.
         */
        public int imageID;
    }

    /**
     * 菜单适配器
     *
     */
    class ExplandListAdapter extends BaseExpandableListAdapter {
        private List<Integer> mGroup;
        private Map<Integer, List<MenuItem>> mChildren;
        /**
         * Both start at -1, so no row is highlighted until setSelectItem is called.
         */
        private int groupSelectItem = -1;
        private int childSelectItem = -1;

        public ExplandListAdapter(List<Integer> group, Map<Integer, List<MenuItem>> child) {
            mGroup = group;
            mChildren = child;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child's position doubles as its id, as getGroupId does for groups.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            // Recycles rows. A new row is inflated and its two views are cached in a ChildHolder
            // tag; a reused row fetches that holder instead of searching its views again.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.slidingmenu_menu_child_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.menu_child_name);
                holder.image = (ImageView) convertView.findViewById(R.id.menu_child_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            MenuItem item = (MenuItem) this.getChild(groupPosition, childPosition);

            holder.image.setImageResource(item.imageID);
            holder.title.setText(item.title);

            //设置item背景
            if (groupPosition == groupSelectItem && childPosition == childSelectItem) {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_h);
            } else {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_n);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildren.get(groupPosition).size();
        }

        @Override
        public int getGroupCount() {
            return mGroup.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroup.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View line;
            // convertView is ignored and a new View is made on each call. Group 0 gets a bare view
            // with no layout params or background, and the other group gets a full-width divider
            // line, so group headers act only as separators.
            if (groupPosition == 0) {
                line = new View(mActivity);
            } else {
                line = new View(mActivity);

                line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                line.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }
            return line;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Only stores the pair. Callers must notify the adapter for the list to repaint, as the
         * click handler, the home icon and setSelectedMenu do.
         */
        public void setSelectItem(int groupPosition, int childPosition) {

            groupSelectItem = groupPosition;
            childSelectItem = childPosition;
        }

        class ChildHolder {
            TextView title;
            ImageView image;
        }
    }
}
