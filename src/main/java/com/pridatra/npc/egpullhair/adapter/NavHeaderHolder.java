/*
 * Builds a navigation header from one NavigationItem, showing either a title with an image or a
 * native express ad. createView inflates the layout and keeps its root, and updateUI later looks
 * up its child views from that root. createView must therefore run before any updateUI call.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelix.view.header.HeaderHolder;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.NavigationItem;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;

public class NavHeaderHolder implements HeaderHolder<NavigationItem> {

    private View root;

    /**
     * Keeps the inflated root so that later updateUI calls reuse this same view.
     */
    @Override
    public View createView(Activity context) {
        root = context.getLayoutInflater().inflate(R.layout.navheader,null);
        return root;
    }

    @Override
    public void updateUI(Activity context, int position, NavigationItem info) {
        ImageView imageView = root.findViewById(R.id.imageview_one);
        LinearLayout adContainer = root.findViewById(R.id.L_1);
        TextView textView = root.findViewById(R.id.title);
        // Ad entries hide the title and image and fill the ad container. Every update makes a new
        // loader and starts a new ad request.
        if(info.navtype == NavigationItem.NavType.AD_Type){
            NativeExpressAdLoader adLoader = new NativeExpressAdLoader();
            adContainer.setVisibility(View.VISIBLE);
            adLoader.loadAd(adContainer,context, "YOUR_AD_SLOT_ID");
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }else {
            // The ad container is hidden here because the same root can be switched from an ad
            // entry to a normal entry.
            adContainer.setVisibility(View.GONE);
            textView.setText(info.title);
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context)
                    .load(info.imgpath)
                    .into(imageView);
        }
    }
}
