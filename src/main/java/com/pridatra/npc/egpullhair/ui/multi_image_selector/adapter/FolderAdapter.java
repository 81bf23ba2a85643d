/*
 * Supplies the rows of a folder picker list. Position 0 is a made-up "all images" row, and
 * positions 1..n map to the stored folders shifted down by one. getView inflates or reuses a row,
 * then fills it with the totals across every folder or with one folder's name, path, image count
 * and cover. It shows the checkmark only on the row whose position equals selectedIndex.
 * setFolders and setSelectedIndex are the only mutators, and both end in notifyDataSetChanged so
 * the list redraws.
 */
package com.pridatra.npc.egpullhair.ui.multi_image_selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表Adapter
 */

public class FolderAdapter extends BaseAdapter {
    private Context context;

    /**
     * Image item的大小
     */
    int imageSize;
    /**
     * 存放文件夹列表数据
     */
    private List<Folder> folders = new ArrayList<Folder>();
    private LayoutInflater inflater;
    /**
     * List position that shows the checkmark; 0 is the "all images" row, so that row starts out
     * selected.
     */
    int selectedIndex = 0;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    /**
     * Adds up the images of every folder for the "all images" row, e.g. folders holding 3 and 5
     * images give 8; an empty folder list gives 0.
     */
    private int getTotalImageCount() {
        int count = 0;
        if (folders != null && folders.size() > 0) {
            for (Folder folder : folders) {
                count += folder.images.size();
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        // The extra slot is the "all images" row, so an empty folder list still gives a count of
        // 1.
        return folders.size() + 1;
    }

    @Override
    public Folder getItem(int i) {
        // Position 0 has no Folder behind it, so callers get null; other positions shift down by
        // one, e.g. position 2 returns folders.get(1).
        if (i == 0) {
            return null;
        }
        return folders.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, final View itemView, final ViewGroup viewGroup) {
        View view = itemView;
        FolderViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            // The holder constructor stored itself as the view's tag, so a recycled row hands back
            // its already looked-up views.
            holder = (FolderViewHolder) view.getTag();
        }
        if (holder != null) {
            // The "all images" row shows a fixed path, the sum from getTotalImageCount and the
            // first folder's cover instead of one folder's data.
            if (i == 0) {
                holder.name.setText(R.string.folder_all);
                holder.path.setText("/sdcard");
                holder.count.setText(String.format("%d%s", getTotalImageCount(), context.getResources().getString(R.string.photo_unit)));
                // With no folders, no cover load starts, so a recycled row keeps whatever image it
                // showed before.
                if (folders.size() > 0) {
                    Folder f = folders.get(0);
                    Glide.with(context)
                            .load(new File(f.cover.path))
                            .error(R.mipmap.default_error)
                            .centerCrop()
                            .into(holder.cover);
                }
            } else {
                holder.bind(getItem(i));
            }

            // Both branches set the checkmark because a recycled row may still show the state of
            // the position it held before.
            if (selectedIndex == i) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * A non-empty list replaces the held reference, so later changes to the caller's list show up
     * here; null or empty clears whichever list is currently held.
     */
    public void setFolders(List<Folder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Skips the redraw when the same position is selected again.
     */
    public void setSelectedIndex(int i) {
        if (selectedIndex == i) {
            return;
        }

        selectedIndex = i;
        notifyDataSetChanged();
    }

    class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView path;
        TextView count;
        ImageView checkmark;

        /**
         * Looks up the row's child views once and stores this holder as the view's tag, which
         * getView reads back for recycled rows.
         */
        FolderViewHolder(View itemView) {
            cover = itemView.findViewById(R.id.cover);
            name = itemView.findViewById(R.id.chat_user_item_username);
            path = itemView.findViewById(R.id.path);
            count = itemView.findViewById(R.id.size);
            checkmark = itemView.findViewById(R.id.checkmark);
            itemView.setTag(this);
        }

        /**
         * A null folder leaves the row untouched. The count falls back to "*" plus the unit when
         * images is null, and the cover falls back to the default image when no cover is set.
         */
        void bind(Folder folder) {
            if (folder == null) {
                return;
            }
            name.setText(folder.name);
            path.setText(folder.path);
            if (folder.images != null) {
                count.setText(String.format("%d%s", folder.images.size(), context.getResources().getString(R.string.photo_unit)));
            } else {
                count.setText("*" + context.getResources().getString(R.string.photo_unit));
            }
            if (folder.cover != null) {
                Glide.with(context)
                        .load(new File(folder.cover.path))
                        .placeholder(R.mipmap.default_error)
                        .centerCrop()
                        .into(cover);
            } else {
                cover.setImageResource(R.mipmap.default_error);
            }

        }
    }
}
