/*
 * Shows ImageItem thumbnails loaded through Glide, with each row's badge and icon hidden. Tapping
 * a thumbnail opens MoreShotCamreaActivity with that item. Unlike the other list adapters here,
 * the click tag stores the row position, and onClick looks the item up again in data.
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
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.ui.MoreShotCamreaActivity;

public class SvgaimageAdapter extends BaseRclvAdapter<ImageItem> implements
		View.OnClickListener {
	Context context;

	public SvgaimageAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onBindItem(RecyclerView.ViewHolder holder, int position) {
		SvgaViewHolder viewHolder = (SvgaViewHolder) holder;
		final ImageItem svgaitem = data.get(position);
		Glide.with(context).load(svgaitem.imgpath).into(viewHolder.image);
		// The position is stored as a boxed Integer and read back through toString and parseInt,
		// for example 3 becomes "3" and then 3 again. If data changes between bind and click, that
		// index can name another item or lie past the end of the list.
		viewHolder.clickLayout.setTag(position);
		viewHolder.clickLayout.setOnClickListener(this);
		// Badge and icon are hidden on every bind, so recycled rows never show them.
		viewHolder.icon.setVisibility( View.GONE);
		viewHolder.badge.setVisibility( View.GONE);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.decorateitem, parent, false);
		return new SvgaViewHolder(v);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.click_layout:
			int position = Integer.parseInt(v.getTag().toString());
			ImageItem svgaitem = data.get(position);
			intent = new Intent();
			intent.setClass(context, MoreShotCamreaActivity.class);
			// ImageItem goes to the camera screen under "name", so it must be Serializable or
			// Parcelable.
			intent.putExtra( "name", svgaitem);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public int getItemKind(int position) {
		// Always kind 0, so every row uses the decorateitem layout.
		return 0;
	}

	class SvgaViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		ImageView badge;
		ImageView icon;
		TextView titleView;
		LinearLayout clickLayout;

		public SvgaViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.imagepath);
			badge = itemView.findViewById(R.id.imageView6);
			icon = itemView.findViewById(R.id.imageView8);
			titleView = itemView.findViewById(R.id.title);
			clickLayout = itemView.findViewById(R.id.click_layout);
		}

	}
}
