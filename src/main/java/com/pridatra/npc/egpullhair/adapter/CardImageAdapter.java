/*
 * Binds a list of ImageResource entries to card cells that show a remote image, sizing every cell
 * by how many images there are and marking paths that end in "gif" with a badge. setActivity and
 * setItems must be called before the adapter is attached, because getView inflates through the
 * activity and getCount reads the list. A tap on a card is turned back into a position through the
 * card's tag and handed, with the whole list, to the registered OnImgItemClickListener.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageResource;

import java.util.List;

public class CardImageAdapter extends BaseAdapter implements
        OnClickListener {
    Activity activity;
    private OnImgItemClickListener imgItemClickListener = null;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row being bound at
     * that moment.
     */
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
        return items.size();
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
        // The list hands back used views, so the holder is stored as the view's tag on first
        // inflation and read back afterwards; every step below must reset whatever state a
        // previous item left on the view.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_card_image_item, null);
            holder = new ViewHolder2();
            holder.image= convertView.findViewById(R.id.image);
            holder.hiddenImage=convertView.findViewById(R.id.delete);
            holder.cardView=convertView.findViewById(R.id.card_view);
            holder.gifBadge=convertView.findViewById(R.id.gifbadge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // The height is written on every bind because a reused view keeps the height the last list
        // size gave it; the value is in pixels. Example: with 3 items each image is 280 pixels
        // tall, and with 7 items it drops to the default 200.
        ViewGroup.LayoutParams params= holder.image.getLayoutParams();

        // Fewer images get taller cells
        switch (items.size()){
            case 1:
                params.height=400;
                holder.image.setLayoutParams(params);
                break;
            case 2:
                params.height=300;
                holder.image.setLayoutParams(params);
                break;
            case 3:
                params.height=280;
                holder.image.setLayoutParams(params);
                break;
            case 4:
                params.height=250;
                holder.image.setLayoutParams(params);
                break;
            default:
                params.height=200;
                holder.image.setLayoutParams(params);
                break;

        }
        holder.hiddenImage.setVisibility(View.GONE);
        ImageResource ir=items.get(position);
        // The position is stored as an Integer tag so onClick can recover it, parsing it back from
        // its string form.
        holder.cardView.setTag(position);
        holder.cardView.setOnClickListener(this);

        // Null and empty paths skip this branch and get the badge hidden. Every branch loads the
        // path with the same fixed query suffix appended, so only the badge visibility differs.
        if(!TextUtils.isEmpty(ir.imgPath)&&ir.imgPath.endsWith("gif")){
            if(mode==1){
                Glide.with(activity).load(ir.imgPath+"?imageView2/1/w/300/h/300").into(holder.image);
                holder.gifBadge.setVisibility(View.VISIBLE);
            }else{
                Glide.with(activity).load(ir.imgPath+"?imageView2/1/w/300/h/300").into(holder.image);
                holder.gifBadge.setVisibility(View.VISIBLE);
            }
        }else{
            Glide.with(activity).load(ir.imgPath+"?imageView2/1/w/300/h/300").into(holder.image);
            holder.gifBadge.setVisibility(View.GONE);
        }
        return convertView;
    }
    class ViewHolder2 {
        public ImageView image;
        public ImageView hiddenImage;
        public ImageView gifBadge;
        public CardView cardView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_view:
               if(imgItemClickListener!=null){
                   // The list passed on is the adapter's own list object, so a listener that
                   // changes it changes what the adapter shows.
                   imgItemClickListener.onImgItemClick(v,Integer.parseInt(v.getTag().toString()),getItems());
               }
                break;

            default:
                break;
        }

    }
    public void setOnImgItemClickListener(OnImgItemClickListener listener){
        this.imgItemClickListener=listener;
    }
    public interface OnImgItemClickListener {
        void onImgItemClick(View view,int pos,List<ImageResource> items);
    }
}
