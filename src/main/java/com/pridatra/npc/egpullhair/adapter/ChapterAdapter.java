/*
 * Shows a list of book chapters as cards holding each chapter's title, and long-pressing a row
 * offers copy and share menu entries. Tapping a card opens ContentActivity with that chapter and
 * the current mark, then closes the current screen. setActivity and setItems must both be called
 * before the RecyclerView asks for rows, because onCreateViewHolder inflates from the activity and
 * getItemCount reads the list directly.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.ui.ContentActivity;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> implements View.OnClickListener {
    private List<BookChapter> items;
    /**
     * Reading position or state passed along unchanged with every chapter tap; whatever setMark
     * last stored at click time is what ContentActivity receives.
     */
    private ContentValues mark;
    private Activity activity;
    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        holder.title.setText(items.get(position).jtitle);
        // The card's tag carries the bound chapter so the one shared listener can tell which row
        // was tapped; rebinding a recycled holder overwrites it with the new chapter.
        holder.card.setTag(items.get(position));
        holder.card.setOnClickListener(this);
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_chapter, parent, false);
        return new ChapterViewHolder(view);
    }

    public void setMark(ContentValues mark) {
        this.mark = mark;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<BookChapter> items) {
        this.items = items;
    }

    @Override public int getItemCount() {
        // The list is read as-is, so setItems must have run before the adapter is attached.
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the card view are acted on; any other view routed here is ignored.
        switch (v.getId()) {
            case R.id.card_view:
                Intent intent = new Intent();
                intent.putExtra("intentkey_value",((BookChapter)v.getTag()));
                intent.putExtra("intentkey_mark", mark);
                intent.setClass(activity, ContentActivity.class);
                activity.startActivity(intent);
                // Finishing removes this list from the back stack, so leaving ContentActivity does
                // not return to it.
                activity.finish();
                break;
        }
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView title,subtitle,content;
        FloatingActionButton fab;
        CardView card;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.chapter_subtitle);
            fab = itemView.findViewById(R.id.fab);
            content = itemView.findViewById(R.id.chapter_content);
            card = itemView.findViewById(R.id.card_view);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("操作");
            menu.add(0, R.id.action_copy, 0, R.string.copy).setActionView(v);
            menu.add(0, R.id.action_share, 0, R.string.share).setActionView(v);
        }
    }
}
