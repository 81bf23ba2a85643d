/*
 * Shows a list of ImagePath entries as image rows, where tapping a row opens ScaleImageActivity on
 * that image and long-pressing it opens a context menu. getView binds each row and stores the
 * row's ImagePath as the tag of the relative_1 view. onClick reads that tag back to find the
 * tapped position in the same list, so the list must not change between binding and tapping.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import base.view.holder.ItemHolder;
import com.baseframe.adapter.for_recyclerview.support.ItemSupport;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;

import java.util.ArrayList;

public class ImageGridAdapter2 extends com.solmelix.baseadapter.BaseListAdapter implements View.OnClickListener, View.OnCreateContextMenuListener, ItemSupport{
    private ItemHolder holder;

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_6, null);
        holder = new ItemHolder();
        holder.Image1 = row.findViewById(R.id.imageview_one);
        holder.relative_1 = row.findViewById(R.id.relative_1);
        row.setTag(holder);
        ImagePath imagePath = (ImagePath) list.get(i);
        // Glide shows pictures_no while the image loads and load_bg if the load fails.
        com.bumptech.glide.Glide.with(activity).load(imagePath.path).placeholder(R.drawable.pictures_no).error(R.drawable.load_bg).into(holder.Image1);
        // onClick later finds the position by matching this tag against the list.
        holder.relative_1.setTag(imagePath);
        holder.relative_1.setOnClickListener(this);
        holder.relative_1.setOnCreateContextMenuListener(this);
        return row;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_1:
                Intent intent = new Intent();
                // The whole list is passed, with the tapped item's position as "from". The cast
                // throws ClassCastException unless list is an ArrayList.
                intent.putExtra("name", (ArrayList) list);
                // indexOf matches by equals, so among equal entries the first index wins, and a
                // tag that is no longer in the list gives -1.
                intent.putExtra("from", list.indexOf(v.getTag()));
                intent.setClass(activity, ScaleImageActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * 功能：打开默认的长按菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the header title is set here; the menu's items come from whoever else fills it.
        menu.setHeaderTitle("操作");
    }
}
