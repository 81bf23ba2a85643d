/*
 * Lists ImageAlbum entries, each shown as a title above a grid of preview images, using the base
 * adapter's inflater and data list. Each bind builds a new PreviewImageAdapter over the album's
 * image list and hides the row's ad area. onClick opens ScaleImageActivity with the album that is
 * read from the clicked view's tag.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelix.baseadapter.BaseRclvAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageAlbum;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;
import com.pridatra.npc.egpullhair.view.NpcGridView;

public class PacepackAdapter extends BaseRclvAdapter<ImageAlbum>
implements View.OnClickListener{
	Context context;

	public PacepackAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.pacepackitem, parent, false);
		return new PaceViewHolder(v);
	}

	@Override
	public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
		PaceViewHolder viewHolder = (PaceViewHolder) holder;
		ImageAlbum album = data.get(position);
		PreviewImageAdapter imageGridAdapter = new PreviewImageAdapter();
		// The cast requires the context passed to the constructor to be an Activity, or binding
		// throws ClassCastException.
		imageGridAdapter.setActivity((Activity) context);
		imageGridAdapter.setList(album.imageList);
		viewHolder.imageGrid.setAdapter(imageGridAdapter);
		viewHolder.titleView.setText(album.title);
		// The ad area is hidden on every bind, so a recycled row never shows it.
		viewHolder.adLayout.setVisibility(View.GONE);
	}

	@Override
	public int getItemKind(int position) {
		// Only one kind is reported, so every row uses the pacepackitem layout.
		return 0;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.pace_image_grid:
			// The view's tag must be an ImageAlbum; its image list goes to the viewer under the
			// "name" extra.
			ImageAlbum album = (ImageAlbum) v.getTag();

			intent = new Intent();
			intent.putExtra("name", album.imageList);
			intent.setClass(context,ScaleImageActivity.class);
			context.startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	

	class PaceViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		NpcGridView imageGrid;
		LinearLayout adLayout;
		View clickView;

		public PaceViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.title);
			adLayout = itemView.findViewById(R.id.ad_layout);
			clickView = itemView.findViewById(R.id.click);
			imageGrid = itemView.findViewById(R.id.pace_image_grid);
		}

	}


}
