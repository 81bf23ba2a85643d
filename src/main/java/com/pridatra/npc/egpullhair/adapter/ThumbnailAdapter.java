/*
 * Shows a fixed number of thumbnail rows, where the count comes from setCount instead of the
 * list's size. Each row loads its ImageItem's imgpath, and any exception while reading or loading
 * the item replaces the image with the row's 1-based number.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import base.view.holder.ItemHolder;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageItem;

public class ThumbnailAdapter extends com.solmelix.baseadapter.BaseListAdapter {
    private ItemHolder holder;

    int count;

    /**
     * The value set here becomes getCount, so it must be set before the list is shown.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_10, null);
            holder = new ItemHolder();
            holder.imageOne = convertView.findViewById(R.id.imageview_one);
            holder.textview1 = convertView.findViewById(R.id.textview_one);
            holder.R1 = convertView.findViewById(R.id.relative_1);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        try {
            ImageItem item = (ImageItem) list.get(i);
            com.bumptech.glide.Glide.with(activity).load(item.imgpath).into(holder.imageOne);
            holder.textview1.setVisibility(View.GONE);
        } catch (Exception ex) {
            holder.textview1.setVisibility(View.VISIBLE);
            holder.textview1.setText(i + 1 + "");
            ex.printStackTrace();
        }

        // The background is set on every bind, so recycled rows get the same colour too.
        holder.R1.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorAccent));
        return convertView;
    }
}
