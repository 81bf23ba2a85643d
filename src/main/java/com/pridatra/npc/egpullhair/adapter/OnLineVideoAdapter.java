/*
 * Shows ContentItem videos in a RecyclerView that has one row layout. Each row loads a cover and
 * an avatar through Glide and fills three text views. onCreateItem inflates the row, and
 * VideoViewHolder looks up its views once. onBindItem stores the item as the tag of the clickable
 * area, and onClick reads that tag back to start VideoViewActivity with the video path.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmelix.baseadapter.BaseRclvAdapter;
import com.solmelix.view.CircularImageView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.ui.VideoViewActivity;

public class OnLineVideoAdapter extends BaseRclvAdapter<ContentItem> implements
		View.OnClickListener {
	Context context;

	public OnLineVideoAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
		VideoViewHolder viewHolder = (VideoViewHolder) holder;
		ContentItem videoItem = data.get(position);
		// Glide shows the same drawable when the path is null (fallback) and when loading fails
		// (error), so a row never keeps a stale cover from a recycled item.
		Glide.with(context).load(videoItem.imagepath)
				.error(R.drawable.pone1).fallback(R.drawable.pone1).into(viewHolder.coverImage);
		Glide.with(context).load(videoItem.image)
				.error(R.drawable.pone1).fallback(R.drawable.pone1).into(viewHolder.avatarImage);
		// The item itself is stored as the tag rather than its position, so onClick gets the bound
		// item without looking it up again. The adapter is the single listener for every row.
		viewHolder.clickView.setTag(videoItem);
		viewHolder.clickView.setOnClickListener(this);
		viewHolder.contentText.setText(videoItem.content);
		viewHolder.nicknameText.setText(videoItem.nickname);
		viewHolder.nameText.setText(videoItem.name);
	}

	
	@Override
	public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.video_layout, parent, false);
		return new VideoViewHolder(v);
	}

	
	@Override
	public void onClick(View v) {
		ContentItem video;
		Intent intent;
		switch (v.getId()) {
		case R.id.click:
			video = (ContentItem) v.getTag();
			intent = new Intent();
			// The receiving activity reads the video path from the "name" extra.
			intent.putExtra("name", video.videopath);
			intent.setClass(context, VideoViewActivity.class);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public int getItemKind(int position) {
		// Every row reports kind 0, so all rows use the single layout inflated in onCreateItem.
		return 0;
	}

	class VideoViewHolder extends RecyclerView.ViewHolder {
		ImageView coverImage;
		CircularImageView avatarImage;
		TextView nameText;
		TextView nicknameText;
		TextView contentText;
		LinearLayout adLayout;
		View clickView;

		public VideoViewHolder(View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.title);
			coverImage = itemView.findViewById(R.id.imagepath);
			nicknameText = itemView.findViewById(R.id.nickname);
			avatarImage = itemView.findViewById(R.id.image);
			contentText = itemView.findViewById(R.id.content);
			adLayout = itemView.findViewById(R.id.ad_layout);
			clickView = itemView.findViewById(R.id.click);
		}

	}


}
