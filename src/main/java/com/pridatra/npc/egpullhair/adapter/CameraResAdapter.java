/*
 * Single-type list adapter over ImageItems that shows each item's thumbnail from imgpath and its
 * name, and highlights the selected position. A tap stores the row's position as selected and,
 * when a listener is set, passes the item to onImageSelected. It builds on the library
 * BaseRclvAdapter, which supplies the data list and the inflater.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.task.ImageSelectListener;
import com.pridatra.npc.egpullhair.model.ImageItem;

public class CameraResAdapter extends com.solmelix.baseadapter.BaseRclvAdapter<ImageItem> implements View.OnClickListener {

    ImageSelectListener listener;
    Context context;
    /**
     * Defaults to 0, so the first row is highlighted until another position is chosen.
     */
    int selectedPosition;

    public CameraResAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemType(int position) {
        // Every row uses view type 0.
        return 0;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {

        CameraResViewHolder itemHolder = (CameraResViewHolder) holder;
        try {
            ImageItem item = data.get(position);
            Glide.with(context)
                    .load(item.imgpath)
                    .into(itemHolder.thumbnail);
            itemHolder.nameView.setText(item.name);

            // The position is stored as an Integer tag and turned back into an int in onClick
            // through toString.
            itemHolder.itemLayout.setTag(position);
            itemHolder.itemLayout.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The highlight is set outside the try, so it is applied even when loading the item fails.
        if (selectedPosition == position) {
            itemHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.accent_highlight));
        } else {
            itemHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View rootView = inflater.inflate(R.layout.item_camera_res, parent, false);
        return new CameraResViewHolder(rootView);
    }

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    class CameraResViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView checkIcon,deleteIcon;
        TextView nameView;
        LinearLayout itemLayout;

        public CameraResViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imageInFolder);
            this.checkIcon = itemView.findViewById(R.id.checkIcon);
            this.deleteIcon = itemView.findViewById(R.id.delete);
            this.nameView = itemView.findViewById(R.id.title);
            this.itemLayout = itemView.findViewById(R.id.item);
        }
    }

    /**
     * Only stores the position; a row shows the new highlight the next time it is bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            // Example: tapping the fourth row reads tag 3, so data.get(3) becomes the selected
            // item.
            int pos = Integer.parseInt(v.getTag().toString());
            ImageItem item = data.get(pos);

            setSelectedPosition(pos);

            if (listener != null) {
                setSelectedPosition(pos);
                listener.onImageSelected(item);
            }
        }
    }
}
