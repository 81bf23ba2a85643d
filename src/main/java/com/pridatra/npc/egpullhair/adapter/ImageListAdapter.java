/*
 * Shows a run of images for one ContentItem, where row i loads the URL made from the item's
 * master_path_tag plus i+1. setItem must be called before rows are drawn, and setPosition marks
 * which row counts as the current one. Rows are recycled through the ItemHolder kept in each
 * view's tag.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.view.holder.ItemHolder;
import com.solmelix.baseadapter.BaseListAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;

public class ImageListAdapter extends BaseListAdapter {
    private ItemHolder holder;
    private int position;
    ContentItem item;
    /**
     * Supplies the ContentItem whose master_path_tag builds every row's image URL.
     */
    public void setItem(ContentItem item){
        this.item = item;
    }
    /**
     * Stores the row index that getView compares against each row it binds.
     */
    public void setPosition(int position){
        this.position = position;
    }
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = activity.getLayoutInflater().inflate(R.layout.item_4,null);
            holder=new ItemHolder();
            holder.imageOne = convertView.findViewById(R.id.imageview_one);
            holder.L1 = convertView.findViewById(R.id.ll_item);
            convertView.setTag(holder);
        }else{
            holder=(ItemHolder)convertView.getTag();
        }

        if(position == i){
            holder.L1.setBackgroundColor(ContextCompat.getColor(activity,R.color.search_listview_textcolor));
        }else{
            holder.L1.setBackgroundColor(ContextCompat.getColor(activity,R.color.search_listview_textcolor));

        }
        try{
            // Indexes are 1-based in the URL, so with a master_path_tag of "p/" row 0 loads "p/1"
            // and row 2 loads "p/3".
            String imageUrl = item.master_path_tag + (i+1);
            com.bumptech.glide.Glide.with(activity).load(imageUrl).into(holder.imageOne);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return convertView;
    }
}
