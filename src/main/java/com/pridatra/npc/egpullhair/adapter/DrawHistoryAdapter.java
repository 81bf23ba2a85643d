/*
 * Shows each ImageRecord's image path in a freshly inflated grid cell, loaded through FinalBitmap.
 * Tapping any image opens DrawTextImageHistoryActivity with request code 1, so the result returns
 * to the activity's onActivityResult under that code.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Intent;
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
import com.pridatra.npc.egpullhair.ui.DrawTextImageHistoryActivity;

import net.tsz.afinal.FinalBitmap;

public class DrawHistoryAdapter extends BaseListAdapter implements
		OnClickListener {
	private ItemHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout= (LinearLayout) activity.getLayoutInflater().inflate(R.layout.ui_grid_draw_history_pathitem, null);
		holder = new ItemHolder();
		holder.imageOne=layout.findViewById(R.id.image_view);
		layout.setTag(holder);
		ImageRecord item= (ImageRecord) list.get(position);
		Log.i("aa", item.imagepath+"==========");
		FinalBitmap.create(activity).display(holder.imageOne, item.imagepath);
		// Every cell shares this listener and no tag is set on the view, so onClick cannot tell
		// which image was tapped and passes nothing about it.
		holder.imageOne.setOnClickListener(this);
		return layout;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view:
			Intent intent=new Intent();
			intent.setClass(activity, DrawTextImageHistoryActivity.class);
			activity.startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
}
