package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;

import java.io.File;

/**
 * Grid of the device's videos (ImageFolder: path, filename), each cell a frame of the video with
 * its name. The checked video (isCheck) is framed in the accent colour. Tapping a cell checks it,
 * unchecks the others and reports it to the OnVideoSelectListener.
 */
public class LocalVideoAdapter extends BaseRclvAdapter<ImageFolder> implements View.OnClickListener {

    public interface OnVideoSelectListener {
        void onVideoSelected(ImageFolder video);
    }

    private Context context;
    private OnVideoSelectListener onVideoSelectListener;

    public LocalVideoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnVideoSelectListener(OnVideoSelectListener listener) {
        this.onVideoSelectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : dp(120);
        FrameLayout cell = new FrameLayout(context);
        cell.setPadding(dp(3), dp(3), dp(3), dp(3));
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));

        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundColor(Color.BLACK);
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setBackgroundColor(0x66000000);
        name.setPadding(dp(4), dp(2), dp(4), dp(2));
        cell.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new VideoViewHolder(cell, thumb, name);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder vh = (VideoViewHolder) holder;
        ImageFolder video = data.get(position);
        if (!TextUtils.isEmpty(video.path)) {
            Glide.with(context).load(Uri.fromFile(new File(video.path))).into(vh.thumb);
        }
        vh.name.setText(video.filename);
        if (video.isCheck) {
            vh.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            vh.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        vh.itemView.setTag(video);
        vh.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        ImageFolder video = (ImageFolder) v.getTag();
        for (ImageFolder item : data) {
            item.isCheck = false;
        }
        video.isCheck = true;
        notifyDataSetChanged();
        if (onVideoSelectListener != null) {
            onVideoSelectListener.onVideoSelected(video);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;

        VideoViewHolder(View itemView, ImageView thumb, TextView name) {
            super(itemView);
            this.thumb = thumb;
            this.name = name;
        }
    }
}
