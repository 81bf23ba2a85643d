/*
 * Builds category tabs as TextViews in code and colours the one at selectedPosition with the
 * accent colour. setSelectedPosition only stores the index, so the new colour shows only when
 * getView runs again for the cells. getItems hands out the adapter's own list field.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solmelix.baseadapter.BaseListAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;

import java.util.List;

/**
 * Category tabs for a horizontal list: each cell shows ContentItem.name, and the cell at the
 * selected position is drawn in the accent colour, the others in gray.
 */
public class TitleTabAdapter extends BaseListAdapter {
    /**
     * Starts at 0, so the first tab is highlighted until a caller changes it.
     */
    private int selectedPosition = 0;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Returns the list field itself, not a copy, so changes made through it change what the tabs
     * show once they are redrawn.
     */
    public List getItems() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        // Padding, gravity, size and layout params are set only when a view is first built; text
        // and colour are set on every call, so recycled views show the right tab.
        if (convertView == null) {
            title = new TextView(activity);
            // Converts dp to pixels: at density 2.0, 14 dp gives 28 px and 10 dp gives 20 px. The
            // cast drops any fraction.
            int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
            int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
            title.setPadding(padH, padV, padH, padV);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Width follows the text and height fills the list, so tabs of different name lengths
            // share one row height.
            title.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            convertView = title;
        } else {
            title = (TextView) convertView;
        }
        ContentItem item = (ContentItem) list.get(position);
        title.setText(item.name);
        // Both branches set a colour because a recycled view may still carry the accent from
        // another position.
        if (position == selectedPosition) {
            title.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else {
            title.setTextColor(ContextCompat.getColor(activity, R.color.gray_1));
        }
        return convertView;
    }
}
