/*
 * Shows book chapters as covers, each with a title and an image that FinalBitmap loads from the
 * chapter's jimageurl. Tapping a cover opens IntordactionActivity with that chapter; unlike the
 * chapter list, this screen stays open. setActivity and setItems must be called before the
 * RecyclerView binds rows.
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

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.ui.IntordactionActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverViewHolder> implements View.OnClickListener {
    private List<BookChapter> items;
    private Activity activity;

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        holder.title.setText(items.get(position).jtitle);
        // Image loading is wrapped in try/catch, so a failure is only printed and the title and
        // click handling are still set for that row.
        try{
            Log.i("aa",items.get(position).jimageurl +"===============image");
            FinalBitmap.create(activity).display(holder.image,items.get(position).jimageurl);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The chapter travels in the container's tag so the one shared onClick knows which cover
        // was tapped.
        holder.container.setTag(items.get(position));
        holder.container.setOnClickListener(this);

    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cover, parent, false);
        return new CoverViewHolder(view);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<BookChapter> items) {
        this.items = items;
    }

    @Override public int getItemCount() {
        // The list is read directly, so setItems must come before the adapter is attached.
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Only the container id is handled; other views routed here do nothing.
        switch (v.getId()) {
            case R.id.container:
                Intent intent = new Intent();
                intent.putExtra("INTENTKEY_key",((BookChapter)v.getTag()));
                intent.setClass(activity, IntordactionActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;
        RelativeLayout container;

        public CoverViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.imageview);
            container = itemView.findViewById(R.id.container);

        }
    }
}
