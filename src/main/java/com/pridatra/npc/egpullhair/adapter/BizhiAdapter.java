/*
 * Adapter that loads each ImageItem's bigimage with Glide into an item_cover row with its title
 * hidden, and opens BIzhiInfoActivity with the tapped item. setActivity and setItems must both be
 * called before the list is laid out, since inflation, image loading and clicks use the activity
 * and getItemCount reads items.size().
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.ui.BIzhiInfoActivity;

import java.util.List;

public class BizhiAdapter extends RecyclerView.Adapter<BizhiAdapter.ImageViewHolder> implements View.OnClickListener {



    private List<ImageItem> items;
    private Activity activity;

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.title.setVisibility(View.GONE);
        try {
            Log.i("aa",items.get(position).bigimage+ "===============image");

            // Glide shows loading_img while fetching and def_failure if the load fails; an
            // exception while building the request is printed and the row still gets its tag and
            // click listener.
            Glide.with(activity)
                    .load(items.get(position).bigimage)
                    .placeholder(R.mipmap.loading_img)
                    .error(R.mipmap.def_failure)
                    .into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row carries its ImageItem as a tag, so the one shared onClick knows which item was
        // tapped.
        holder.container.setTag(items.get(position));
        holder.container.setOnClickListener(this);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cover, parent, false);
        return new ImageViewHolder(view);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the list reference without notifying the adapter.
     */
    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the container view open the detail screen, which receives the item under
        // the key intentkey_value.
        if (v.getId() == R.id.container) {
            Intent intent = new Intent();
            intent.putExtra("intentkey_value", (ImageItem) v.getTag());
            intent.setClass(activity, BIzhiInfoActivity.class);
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
