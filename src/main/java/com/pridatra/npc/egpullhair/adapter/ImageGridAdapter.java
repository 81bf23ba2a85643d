/*
 * Fills the inner grid of one date group with that group's ImageRecord images, loaded from each
 * record's path through FinalBitmap; DateGroupAdapter creates one per group and supplies the
 * activity and list. No click listener is attached to the cells here.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.view.holder.ItemHolder;

import com.solmelix.baseadapter.BaseListAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageRecord;

import net.tsz.afinal.FinalBitmap;

public class ImageGridAdapter extends BaseListAdapter implements
		OnClickListener {
	private ItemHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout= (LinearLayout) activity.getLayoutInflater().inflate(R.layout.ui_grid_draw_path_item, null);
		holder = new ItemHolder();
		holder.imageOne=layout.findViewById(R.id.image_view);
		layout.setTag(holder);
		ImageRecord item= (ImageRecord) list.get(position);
		Log.i("aa", item.imagepath+"==========");
		FinalBitmap.create(activity).display(holder.imageOne, item.imagepath);
		return layout;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
