/*
 * Lists help topics read from a raw XML resource and opens the chosen topic's bundled HTML page in
 * WebViewActivity. onCreate builds the list once with parseDemosXml, which keeps only items whose
 * id appears in the app's function items, plus two fixed ids. The same mData list backs both the
 * adapter and the click handler, so a clicked position maps straight to its HelpItem. A click
 * picks the Chinese or English asset folder from the default locale's country and passes the full
 * file URL and the title resource id to startActivity.
 */
package com.mm.android.direct.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpListActivity extends BaseActivity{

    private MyAdapter adapter;
    private List<HelpItem> mData;
    /**
     * Asset URL prefixes; the selected item's htmlFile name is appended to one of them.
     */
    private String helpPathPrefixEN = "file:///android_asset/help/html-en/";
    private String helpPathPrefixZH = "file:///android_asset/help/html-zh/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.listtree_fragment);
        View view = UIUtility.getRootView(HelpListActivity.this);

        ((TextView)view.findViewById(R.id.title_center)).setText(R.string.fun_help);
        ImageView backButton = (ImageView)view.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_back_btn_s);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpListActivity.this.finish();
                HelpListActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });

        ListView listView = (ListView)view.findViewById(R.id.list);

        // Parsing runs on the UI thread inside onCreate; a missing or malformed resource throws
        // from here and the activity does not start.
        this.mData = parseDemosXml();

        this.adapter = new MyAdapter(this, R.layout.device_item, this.mData);
        
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                int titleID = mData.get(position).titleID;
                Locale cur = Locale.getDefault();
                String country = cur.getCountry();
                String htmlPath = helpPathPrefixEN;
                if (country.equals("CN")){
                    htmlPath = helpPathPrefixZH;
                }
                htmlPath += mData.get(position).helpFileName;
                startActivity(htmlPath, titleID, WebViewActivity.class);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title back button: finishes with the reverse slide animation and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HelpListActivity.this.finish();
            HelpListActivity.this.overridePendingTransition(R.anim.activity_right_back,
                    R.anim.activity_left_back);

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends the URL under "URL" and the title resource id under "title_center", the two keys
     * WebViewActivity reads, then plays the forward slide animation after the launch.
     */
    private void startActivity(String url, int titleID, Class<?> target) {
        Intent intent = new Intent();

        intent.putExtra("URL", url);
        intent.putExtra("title_center", titleID);
        intent.setClass(this, target);
        startActivityForResult(intent, 1);

        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Uses android.sax listeners: the title, id and htmlFile listeners write into one shared
     * currentItem as each child element ends, and the item end listener decides whether to keep
     * it. A copy is stored because currentItem is reused for every item; adding it directly would
     * make every entry hold the last item's values.
     */
    private List<HelpItem> parseDemosXml() {
        final List<HelpItem> demos = new ArrayList<>();
        final HelpItem currentItem = new HelpItem();
        // When this is null no filtering happens and every parsed item is kept.
        final String[] functionItems = UIUtility.getFunctionItems(this);

        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        item.setEndElementListener(new EndElementListener(){
            public void end() {
                boolean addObj = false;
                // Items "-1" and "-2" are always shown; others only if listed in the function items
                if (functionItems != null && !currentItem.id.equals("-1") && !currentItem.id.equals("-2")) {
                    for (int i = 0;i < functionItems.length;i++) {
                            if (functionItems[i].equals(currentItem.id)) {
                                addObj = true;
                                break;
                            }
                    }
                    if (!addObj) {
                        return;
                    }
                } 
                demos.add(currentItem.copyObj());
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // With a null type argument the body must carry the type itself, in the form
                // type/name; getIdentifier returns 0 when nothing matches, and the adapter's
                // getString needs a real id.
                int resID = HelpListActivity.this.getResources().getIdentifier(body, null, HelpListActivity.this.getPackageName());
                currentItem.titleID = resID;
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentItem.id = body;
            }
        });
        item.getChild("htmlFile").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentItem.helpFileName = body;
            }
        });
        try{
            // Any parse or I/O error is rethrown unchecked, so it surfaces as a crash in onCreate.
            Xml.parse(this.getResources().openRawResource(R.raw.help_listitems), Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return demos;
    }

    /**
     * Draws each help entry with the device_item layout and reuses row views through ViewHolder
     * tags.
     */
    private class MyAdapter extends ArrayAdapter<Object>
    {
        private LayoutInflater mInflater;
        private int mResouce = 0;

        @Override
        public int getCount()
        {
            // Counts the activity's mData, the same list handed to the superclass.
            return mData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder = null;
            // A new row inflates the layout and caches its child views in a ViewHolder stored as
            // the tag; a recycled row reads that holder back, so findViewById runs once per row
            // view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                holder.deviceId = (TextView)convertView.findViewById(R.id.device_item_id);
                holder.deviceName = (TextView)convertView.findViewById(R.id.device_item_desc);
                holder.deviceImage = (ImageView)convertView.findViewById(R.id.device_icon);
                holder.deviceArrow = (ImageView)convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            String valueId = mData.get(position).id;
            int resID = mData.get(position).titleID;
            // The title id is resolved at bind time, so the text follows the current locale's
            // strings.
            String value = getString(resID);
            holder.deviceId.setText(valueId);
            holder.deviceName.setText(value);
            // Set on every bind so a recycled row always shows the arrow and no icon.
            holder.deviceImage.setVisibility(View.GONE);
            holder.deviceArrow.setVisibility(View.VISIBLE);

            return convertView;
        }

        public MyAdapter(final Context context, final int resourceId, final List items)
        {
            super(context, resourceId, items);        
            mInflater = LayoutInflater.from(context);
            mResouce = resourceId;
        }

        class ViewHolder {
            TextView deviceId;
            TextView deviceName;
            ImageView deviceImage;
            ImageView deviceArrow;
        }
    }

   /**
    * Holds one parsed XML item; copyObj takes a field-by-field snapshot so the shared parser
    * instance can be stored safely.
    */
   class HelpItem {
       public HelpItem copyObj() {
           HelpItem item = new HelpItem();
           item.id = id;
           item.titleID = titleID;
           item.helpFileName = helpFileName;
           return item;
       }
       public int titleID;
       public String id;
       public String helpFileName;
   }
}
