/*
 * Lists BookChapter search results, each with a title and an image loaded through afinal's
 * FinalBitmap. Tapping a row opens IntordactionActivity with that chapter. There is no
 * constructor: setActivity and setItems must both be called before the RecyclerView asks for a
 * count or views, because getItemCount, onCreateViewHolder and onBindViewHolder use both fields
 * directly.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

public class SoAdapter extends RecyclerView.Adapter<SoAdapter.IntroViewHolder>
implements View.OnClickListener{
	private List<BookChapter> items;
	private Activity activity;

	@Override
	public void onBindViewHolder(IntroViewHolder holder, int position) {
		holder.titleView.setText(items.get(position).jtitle);
		// Any exception from image loading is caught and printed, so a bad URL leaves the image as
		// it was while the tag and listener below are still set.
		try {
			FinalBitmap.create(activity).display(holder.image,items.get(position).jimageurl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The chapter object is the tag, so onClick can pass it on without an index lookup.
		holder.itemLayout.setTag(items.get(position));
		holder.itemLayout.setOnClickListener(this);
	}

	@Override
	public IntroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new IntroViewHolder(LayoutInflater.from(activity).inflate(
				R.layout.item_search_title, parent, false));
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<BookChapter> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// items must be non-null, or this throws NullPointerException.
		return items.size();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.item_layout:
			intent = new Intent();
			// The cast picks the Serializable or Parcelable putExtra overload; the target screen
			// reads the chapter under "INTENTKEY_key".
			intent.putExtra( "INTENTKEY_key", (BookChapter) v.getTag());
			intent.setClass( activity, IntordactionActivity.class);
			activity.startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	class IntroViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		ImageView image;
		RelativeLayout itemLayout;
		CardView card;
		public IntroViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.title);
			image = itemView.findViewById(R.id.imageView06);
			itemLayout = itemView
					.findViewById(R.id.item_layout);
			card = itemView.findViewById(R.id.cardView);
		}
	}
}
