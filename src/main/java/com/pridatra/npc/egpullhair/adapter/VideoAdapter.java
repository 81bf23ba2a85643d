/*
 * Binds ContentItem records from the base adapter's dataList into thumbnail rows, loading each
 * item's imagepath with Glide. The thumbnail view holds the item as a keyed tag and is also the
 * click target. onClick reads the item back with the same key and sends its videopath under the
 * "name" extra.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.ui.VideoViewActivity;

/**
 * Grid of video thumbnails; tapping one opens VideoViewActivity. It extends
 * com.solmelix.baseadapter.BaseRclvAdapter, not the BaseRclvAdapter in this package.
 */
public class VideoAdapter extends com.solmelix.baseadapter.BaseRclvAdapter<ContentItem> implements View.OnClickListener {
    Context context;
    public VideoAdapter(Context context){
        super(context);
        this.context=context;
    }
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.video_time_line, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        ContentItem item = dataList.get(position);
        // Exceptions thrown while starting the Glide load are caught and printed, and the row
        // still gets its tag and click listener below.
        try{
            Glide.with(context)
                    .load(item.imagepath)
                    .into(videoHolder.thumbnail);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The tag is stored under the key thumbnailId, so onClick must read it with that same key.
        videoHolder.thumbnail.setTag(R.id.thumbnailId, item);
        videoHolder.thumbnail.setOnClickListener(this);
    }

    @Override
    public int getItemType(int position) {
        // All rows share one layout, so the type is always 0.
        return 0;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thumbnailId:
                ContentItem item = (ContentItem) v.getTag(R.id.thumbnailId);
                Intent intent=new Intent();
                intent.putExtra("name",item.videopath);
                intent.setClass(context, VideoViewActivity.class);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnailId);
        }
    }
}
