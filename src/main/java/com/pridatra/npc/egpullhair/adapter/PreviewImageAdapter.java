/*
 * Builds every cell from item_6 and loads the cell's ImagePath into it with Glide. The cell's
 * position is stored as the tag of its tap area, so the one shared onClick knows which image was
 * tapped.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmelix.baseadapter.BaseListAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;

import java.util.ArrayList;

/**
 * Image grid of one album (ImagePath list), in the item_6 cells ImageGridAdapter2 uses. Tapping a
 * cell opens the whole album in ScaleImageActivity at the tapped image.
 */
public class PreviewImageAdapter extends BaseListAdapter implements View.OnClickListener {

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A new cell is inflated on each call and convertView is never reused.
        LinearLayout cell = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_6, null);
        ImageView image = cell.findViewById(R.id.imageview_one);
        View clickView = cell.findViewById(R.id.relative_1);
        ImagePath imagePath = (ImagePath) list.get(i);
        com.bumptech.glide.Glide.with(activity).load(imagePath.path).placeholder(R.drawable.pictures_no).error(R.drawable.load_bg).into(image);
        // onClick reads this tag back as an Integer. For example, the third cell carries 2, so the
        // viewer opens at index 2.
        clickView.setTag(i);
        clickView.setOnClickListener(this);
        return cell;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the relative_1 area start the viewer.
        if (v.getId() == R.id.relative_1) {
            Intent intent = new Intent();
            // The adapter's list is copied into a new ArrayList, and the viewer receives that
            // copy.
            intent.putExtra("name", new ArrayList<ImagePath>(list));
            intent.putExtra("from", ((Integer) v.getTag()).intValue());
            intent.setClass(activity, ScaleImageActivity.class);
            activity.startActivity(intent);
        }
    }
}
