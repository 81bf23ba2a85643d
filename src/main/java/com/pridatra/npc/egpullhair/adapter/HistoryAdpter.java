package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.model.BookDetail;
import com.pridatra.npc.egpullhair.ui.ChapterActivity;
import com.pridatra.npc.egpullhair.ui.ContentActivity;

import java.util.List;

/**
 * Reading history: one cover cell per db_table_name_subject row (image_id = cover, image = title).
 * Tapping resumes reading: at the last chapter read (Name = its URL, real_Answer = its title) when
 * there is one, otherwise at the chapter list (tags = its URL). The row itself goes along as
 * "intentkey_mark", so reading on keeps updating it.
 */
public class HistoryAdpter extends RecyclerView.Adapter<HistoryAdpter.HistoryViewHolder> implements View.OnClickListener {

    private List<ContentValues> items;
    private Activity activity;

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        ContentValues row = items.get(position);
        holder.title.setText(row.getAsString("image"));
        try {
            Glide.with(activity).load(row.getAsString("image_id")).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.container.setTag(row);
        holder.container.setOnClickListener(this);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cover, parent, false);
        return new HistoryViewHolder(view);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<ContentValues> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            ContentValues row = (ContentValues) v.getTag();
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(row.getAsString("Name"))) {
                BookChapter chapter = new BookChapter();
                chapter.jhtml = row.getAsString("Name");
                chapter.jtitle = row.getAsString("real_Answer");
                intent.putExtra("intentkey_value", chapter);
                intent.setClass(activity, ContentActivity.class);
            } else {
                BookDetail detail = new BookDetail();
                detail.jtitle = row.getAsString("image");
                detail.jstarthtml = row.getAsString("tags");
                intent.putExtra("INTENTKEY_key", detail);
                intent.setClass(activity, ChapterActivity.class);
            }
            intent.putExtra("intentkey_mark", row);
            activity.startActivity(intent);
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;
        RelativeLayout container;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.imageview);
            container = itemView.findViewById(R.id.container);
        }
    }
}
