/*
 * Shows each ImageFolder's thumbnail in a grid cell, opens VideoViewActivity with the folder's
 * path on a tap, and builds a context menu on a long press. The menu offers delete, add-image,
 * stroke, cancel, share and publish actions. The folder itself is stored as the image view's tag,
 * so both the click handler and whatever handles the menu can get back to it from the view.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.view.holder.ItemHolder;

import com.bumptech.glide.Glide;
import com.solmelix.baseadapter.BaseListAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.ui.VideoViewActivity;

public class VideoItemAdapter extends BaseListAdapter implements
        OnClickListener,OnCreateContextMenuListener {
    private ItemHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout= (LinearLayout) activity.getLayoutInflater().inflate(R.layout.ui_gridview_item_one, null);
        holder = new ItemHolder();
        holder.Image1=layout.findViewById(R.id.image_view);
        layout.setTag(holder);
        ImageFolder folder= (ImageFolder) list.get(position);
        // error covers a failed load and fallback covers a null imagepath; both show default_img.
        Glide.with(activity).load(folder.imagepath).error(R.drawable.default_img).fallback(R.drawable.default_img).into(holder.Image1);
        holder.Image1.setTag(folder);
        holder.Image1.setOnClickListener(this);
        // Registering this listener also makes the image long-clickable, so a long press raises
        // the menu built below.
        holder.Image1.setOnCreateContextMenuListener(this);
        return layout;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view:
                ImageFolder folder= (ImageFolder) v.getTag();
                Intent intent=new Intent();
                // The extra is folder.path, not the folder.imagepath used for the thumbnail.
                intent.putExtra("name", folder.path);
                intent.setClass(activity, VideoViewActivity.class);
                activity.startActivity(intent);
                break;

            default:
                break;
        }
    }
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        // Every item is in group 0 with order 0, so the items appear in the order they are added.
        // Each item carries the pressed view as its action view, so the menu handler can call
        // getActionView and read the folder from its tag.
        MenuItem deleteItem=menu.add(0, R.id.action_delete,0, R.string.deletepath);
        deleteItem.setActionView(v);
        MenuItem addImageItem=menu.add(0, R.id.inputImageItem,0, R.string.addImagetip);
        addImageItem.setActionView(v);
        MenuItem hideStrokeItem=menu.add(0, R.id.drawpathItem,0, R.string.hidestroke);
        hideStrokeItem.setActionView(v);
        MenuItem showStrokeOneItem=menu.add(0, R.id.showDrawImageItem,0, R.string.showstrokeone);
        showStrokeOneItem.setActionView(v);
        MenuItem showStrokeItem=menu.add(0, R.id.showQuanRedImageItem,0, R.string.showstroke);
        showStrokeItem.setActionView(v);
        MenuItem cancelItem=menu.add(0, R.id.cancleItem,0, R.string.cancle);
        cancelItem.setActionView(v);
        // The share and publish items MyVideoActivity.onContextItemSelected handles.
        menu.add(0, R.id.action_qq, 0, R.string.share_to_qq).setActionView(v);
        menu.add(0, R.id.action_qzone, 0, R.string.share_to_qzone).setActionView(v);
        menu.add(0, R.id.action_wechat, 0, R.string.share_to_wechat).setActionView(v);
        menu.add(0, R.id.action_wxtimeline, 0, R.string.share_to_wxtimeline).setActionView(v);
        menu.add(0, R.id.action_publish, 0, R.string.publish).setActionView(v);
    }
}
