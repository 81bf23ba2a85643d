package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmelix.baseadapter.BaseListAdapter;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;

/**
 * Grid of saved GIFs (ImageFolder.path). A long press opens the share/delete menu; every item
 * carries the pressed cell as its action view, and that cell's tag is its ImageFolder.
 */
public class ImageThumbAdapter extends BaseListAdapter implements View.OnCreateContextMenuListener {

    public void init(Activity activity) {
        setActivity(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            // The picture sits in a frame: Glide keeps its request in the picture's tag, the cell's
            // file goes in the frame's.
            FrameLayout cell = new FrameLayout(activity);
            image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, activity.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            convertView = cell;
        } else {
            image = (ImageView) ((FrameLayout) convertView).getChildAt(0);
        }
        ImageFolder item = (ImageFolder) list.get(position);
        Glide.with(activity).load(item.path).into(image);
        // The tag is reset on every bind, so a recycled cell points at the file it now shows.
        convertView.setTag(item);
        convertView.setOnCreateContextMenuListener(this);
        return convertView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        MenuItem qq = menu.add(0, R.id.qq, 0, "分享给QQ好友");
        qq.setActionView(v);
        MenuItem qqzone = menu.add(0, R.id.qqzone, 1, "分享到QQ空间");
        qqzone.setActionView(v);
        MenuItem wxfriend = menu.add(0, R.id.wxfriend, 2, "分享给微信好友");
        wxfriend.setActionView(v);
        MenuItem wxtimeline = menu.add(0, R.id.wxtimeline, 3, "分享到朋友圈");
        wxtimeline.setActionView(v);
        MenuItem delete = menu.add(0, R.id.delete, 4, "删除");
        delete.setActionView(v);
    }
}
