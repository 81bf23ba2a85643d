/*
 * Shows ImageItem images in freshly inflated cells and, on a tap, opens ScaleImageActivity with
 * every item's big image path and the tapped position. The inherited list must hold ImageItem
 * objects and be an ArrayList, because onClick casts it to one.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.view.holder.ItemHolder;

import com.bumptech.glide.Glide;
import com.solmelix.baseadapter.BaseListAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;

import java.util.ArrayList;

public class ScaleImageAdapter extends BaseListAdapter implements OnClickListener {
    private ItemHolder holder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewGroup layout= (ViewGroup) activity.getLayoutInflater().inflate(R.layout.ui_scale_image_item, null);

        holder = new ItemHolder();
        holder.Image1=layout.findViewById(R.id.item_image);
        holder.textview1=layout.findViewById(R.id.title);
        holder.R1=layout.findViewById(R.id.item_layout);
        layout.setTag(holder);
        // The title view is always hidden here.
        holder.textview1.setVisibility(View.GONE);

        ImageItem item= (ImageItem) list.get(position);
        Log.i("aax", item.bigimage+"===img");
        // Load the larger size of the image
        String imgUrl=item.bigimage.replace("120x90","240x320");
        // Glide shows default_big_img while loading and load_fail_img if the load fails.
        Glide.with(activity).load(imgUrl).placeholder(R.drawable.default_big_img).error(R.drawable.load_fail_img).into(holder.Image1);
        holder.Image1.setTag(position);
        holder.Image1.setOnClickListener(this);
        return layout;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_image:
                int from=Integer.parseInt(v.getTag().toString());
                ArrayList<ImagePath> paths=new ArrayList<ImagePath>();
                // The cast through the raw ArrayList gets past the generic type check. The paths
                // sent are the original bigimage values, not the rewritten URL used for the cell.
                for(ImageItem item:(ArrayList<ImageItem>) (ArrayList) list){
                    ImagePath path=new ImagePath();
                    path.path=item.bigimage;
                    paths.add(path);
                }
                Intent intent=new Intent();
                // ArrayList is Serializable, so this call uses putExtra's Serializable overload,
                // and each ImagePath must serialize as well.
                intent.putExtra("name", paths);
                intent.setClass(activity, ScaleImageActivity.class);
                intent.putExtra("from", from);
                activity.startActivity(intent);
                break;

            default:
                break;
        }
    }
}
