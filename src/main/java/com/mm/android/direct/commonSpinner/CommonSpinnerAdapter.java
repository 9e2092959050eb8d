/*
 * Draws CommonSpinnerItem rows, with a radio mark on the checked row in single-choice mode or a
 * checkbox on every row in multi-choice mode. It reads the checked flags straight from the list it
 * holds, so callers change an item's isChecked and then call notifyDataSetChanged. The item list
 * and mode can be saved to a Bundle and rebuilt from one.
 */
package com.mm.android.direct.commonSpinner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonSpinnerAdapter extends BaseAdapter
{

    private static final String DATE = "data";

    private static final String MUTSELECT = "isMutSelect";

    private List<CommonSpinnerItem> mDate;

    private LayoutInflater mInflater;

    private Context mContext;

    private boolean mIsMutSelect;

    public CommonSpinnerAdapter(List<CommonSpinnerItem> list, boolean isMutSelect, Context context)
    {

        super();
        this.mContext = context;
        this.mDate = list;
        this.mIsMutSelect = isMutSelect;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Rebuilds the adapter from the keys written by onSaveInstanceState.
     */
    public CommonSpinnerAdapter(Bundle bundle, Context context)
    {
        this.mContext = context;
        this.mDate = (List<CommonSpinnerItem>) bundle.getSerializable(DATE);
        this.mIsMutSelect = bundle.getBoolean(MUTSELECT, false);
        mInflater = LayoutInflater.from(this.mContext);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        // The list is cast to Serializable, so it must be a serializable list such as ArrayList.
        outState.putSerializable(DATE, (Serializable) mDate);
        outState.putBoolean(MUTSELECT, mIsMutSelect);
    }

    @Override
    public int getCount()
    {
        return mDate.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDate.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the item's own id rather than the position; for items built from titles the two
        // are equal.
        return mDate.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        // Rows are inflated once and then reused through the ViewHolder tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.device_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonSpinnerItem item = mDate.get(position);

        // Both icons are hidden first because a reused row may still show the previous item's
        // state.
        holder.checkIcon.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);
        
        int nTopPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
        int nLeftPading = mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
        convertView.setPadding(nLeftPading, nTopPadding, nLeftPading, nTopPadding);
        
        // Single choice shows the radio mark only on the checked row; unchecked rows keep it
        // hidden.
        if (!mIsMutSelect)
        {
            if (item.isChecked)
            {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_radiobtn_n);
            }

        }
        else
        {
            // Multi choice shows the checkbox on every row, with its selected state mirroring
            // isChecked.
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setBackgroundResource(R.drawable.common_checkbox);
            if (item.isChecked)
            {
                holder.checkIcon.setSelected(true);
            }
            else
            {
                holder.checkIcon.setSelected(false);
            }
        }
        holder.name.setText(item.title.toString());
        return convertView;
    }

    class ViewHolder
    {
        ImageView icon;

        ImageView checkIcon;

        TextView name;
    }

    /**
     * Same result as the activity's getSeletedList: checked positions in ascending order.
     */
    public ArrayList<Integer> getSeletedList()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < mDate.size(); i++)
        {
            if (mDate.get(i).isChecked)
            {
                list.add(i);
            }
        }
        return list;
    }

}
