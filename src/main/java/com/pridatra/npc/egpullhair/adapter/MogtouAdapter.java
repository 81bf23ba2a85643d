/*
 * Shows ImageItem pictures in item_cover cells of a RecyclerView, with the cell title hidden, and
 * opens ScaleImageActivity when one is tapped. onBindViewHolder loads each item's bigimage with
 * Glide and tags the cell container with its position. onClick rebuilds an ImagePath list from
 * every item and passes it as "name", with the tapped position as "from". The adapter itself is
 * the single click listener for all cells, so the tag is the only thing that tells taps apart.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of mushroom-head faces (ImageItem.bigimage) in the same cells as BizhiAdapter.
 * Tapping a face opens all of them in ScaleImageActivity at the tapped one. Both setItems and
 * setActivity must be called before any row shows.
 */
public class MogtouAdapter extends RecyclerView.Adapter<MogtouAdapter.ImageViewHolder> implements View.OnClickListener {

    /**
     * Read again on each tap, so the viewer gets the list as it is at tap time, not at bind time.
     */
    private List<ImageItem> items;
    /**
     * Used as the Glide context, as the inflater source and to start the viewer.
     */
    private Activity activity;

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The shared item_cover layout carries a title this row does not use, so it is hidden on
        // every bind.
        holder.title.setVisibility(View.GONE);
        try {
            // Any exception from the load is printed and swallowed, so one bad load leaves that
            // cell empty instead of ending binding.
            Glide.with(activity).load(items.get(position).bigimage).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The position rides on the tapped view, so the viewer can open at that face.
        holder.container.setTag(position);
        // The same listener instance serves every cell, which is why the position must travel on
        // the tag.
        holder.container.setOnClickListener(this);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cover, parent, false);
        return new ImageViewHolder(view);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            // The whole list is converted on each tap: with 5 items and a tap on position 2, the
            // viewer gets 5 paths and "from" = 2.
            ArrayList<ImagePath> paths = new ArrayList<>();
            for (ImageItem item : items) {
                ImagePath path = new ImagePath();
                path.path = item.bigimage;
                paths.add(path);
            }
            Intent intent = new Intent();
            intent.putExtra("name", paths);
            // The tag is the Integer set in onBindViewHolder.
            intent.putExtra("from", ((Integer) v.getTag()).intValue());
            intent.setClass(activity, ScaleImageActivity.class);
            activity.startActivity(intent);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;
        RelativeLayout container;

        public ImageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.imageview);
            container = itemView.findViewById(R.id.container);
        }
    }
}
