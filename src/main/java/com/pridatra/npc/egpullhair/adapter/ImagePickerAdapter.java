/*
 * Drives a grid of picked images: in mode 2 it only displays them, and in any other mode it also
 * lets the user delete entries and add more. Outside mode 2 the count is one more than the list,
 * so the final cell can act as an add button that launches PhotoPickerBuilder limited to the room
 * left. Deleting removes straight from the list given to setItems and then refreshes the grid, so
 * the caller's list changes too. setActivity, setMode and setItems must all be called before the
 * grid is shown.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageResource;
import com.pridatra.npc.egpullhair.ui.PhotoPickerBuilder;

import java.util.List;

public class ImagePickerAdapter extends BaseAdapter implements
        OnClickListener {
    Activity activity;
    private OnItemClickListener itemClickListener = null;
    private OnItemLongClickListener itemLongClickListener = null;
    ViewHolder2 holder;
    int mode;
    private List<ImageResource> items;

    public List<ImageResource> getItems() {
        return items;
    }
    public void setActivity(Activity activity){
        this.activity=activity;
    }

    public void setMode(int mode){
        this.mode=mode;
    }
    public void setItems(List<ImageResource> items) {
        this.items = items;
    }
    @Override
    public int getCount() {
        // Example: with 3 images, mode 2 gives 3 cells, while any other mode gives 4, the fourth
        // being the add cell at position 3.
        if(mode==2){
            return items.size();
        }else{
            return items.size()+1;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_image_picker_item, null);
            holder = new ViewHolder2();
            holder.image= convertView.findViewById(R.id.image);
            holder.deleteButton=convertView.findViewById(R.id.delete);
            holder.container=convertView.findViewById(R.id.item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        if(mode==2){
            holder.deleteButton.setVisibility(View.GONE);
            ImageResource r=items.get(position);
            // Both display paths crop the image to a circle through Glide's CircleCrop transform.
            Glide.with(activity).load(r.imgPath).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(holder.image);
        }else{
            if(position==items.size()){
                // Last cell is the "add picture" button
                holder.deleteButton.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.add_pic);
                holder.image.setOnClickListener(this);
            }else{
                // Cleared because a reused view may last have been the add cell; without this,
                // tapping an ordinary image would open the picker.
                holder.image.setOnClickListener(null);
                holder.deleteButton.setVisibility(View.VISIBLE);
                ImageResource r=items.get(position);
                Glide.with(activity).load(r.imgPath).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(holder.image);
            }
        }
        // The delete button gets its position and listener even when hidden; it only shows on
        // image cells.
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(this);
        return convertView;
    }
    class ViewHolder2 {
        public ImageView image;
        public ImageView deleteButton;
        public RelativeLayout container;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // Up to 9 images in total
                PhotoPickerBuilder.builder().setShowCamera(false).setMaxCount(9-getItems().size()).build().start(activity, 12);
                break;
            case R.id.delete:
                int pos=Integer.parseInt(v.getTag().toString());
                // pos is a primitive int, so remove takes it as an index and later items shift
                // down: deleting position 1 from [a, b, c] leaves [a, c]. notifyDataSetChanged
                // then rebinds every cell so the tags match the new positions.
                getItems().remove(pos);
                notifyDataSetChanged();
                break;

            default:
                break;
        }

    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener=listener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        this.itemLongClickListener=listener;
    }
    public interface OnItemClickListener {
    }
    public interface OnItemLongClickListener {
    }
}
