/*
 * Builds one row per ImageFolder date group: a date heading over a nested grid, whose own
 * ImageGridAdapter shows that group's images. Each call inflates a fresh row and ignores
 * convertView, so nothing from an earlier row carries over.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.view.holder.ItemHolder;

import com.solmelix.baseadapter.BaseListAdapter;
import com.solmelix.view.CustomGridView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;

public class DateGroupAdapter extends BaseListAdapter implements
		OnClickListener {
	private ItemHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout= (LinearLayout) activity.getLayoutInflater().inflate(R.layout.ui_grid_date_part, null);
		holder = new ItemHolder();
		holder.cusgridview1=layout.findViewById(R.id.customgridview);
		holder.M_time1=layout.findViewById(R.id.m_time);
		holder.viewUp = layout.findViewById(R.id.view_up);
		holder.viewDown = layout.findViewById(R.id.view_down);
		layout.setTag(holder);
		ImageFolder group= (ImageFolder) list.get(position);
		ImageGridAdapter adapter=new ImageGridAdapter();
		adapter.setActivity(activity);
		adapter.setList(group.drawImageBeenlist);
		holder.cusgridview1.setAdapter(adapter);
		// The raw filename is set first so it stays on screen when the formatting below throws. A
		// name shorter than 4 characters fails at the first insert, and a 4-character name fails
		// at the second, since "2020" becomes "2020-" of length 5 and position 7 is out of range.
		holder.M_time1.setText(group.filename);
        if (!TextUtils.isEmpty(group.filename)) {
            try {
                // e.g. 20200101 -> 2020-01-01
                StringBuilder dateText = new StringBuilder(group.filename);
                dateText.insert(4, "-");
                dateText.insert(7, "-");
                holder.M_time1.setText(dateText.toString());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
		// With a single group both connectors are hidden; no reset to visible is needed because
		// the row is newly inflated.
		if(position==0){
			holder.viewUp.setVisibility(View.GONE);
		}
		if(list.size()-1==position){
			holder.viewDown.setVisibility(View.GONE);
		}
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
