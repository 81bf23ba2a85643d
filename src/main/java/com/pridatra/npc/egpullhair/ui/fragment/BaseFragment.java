package com.pridatra.npc.egpullhair.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pridatra.npc.egpullhair.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class BaseFragment extends Fragment {

    private AnimationDrawable loadingAnimation;
    /**
     * Replaces the refresh header and adds the loading layout into its view. The animImage
     * drawable in loading_layout must be an AnimationDrawable or this cast fails.
     */
    public void attachLoadingHeader(SmartRefreshLayout refreshLayout) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        ViewGroup rootView = (ViewGroup) refreshLayout.getRefreshHeader().getView();
        View loadView = getLayoutInflater().inflate(R.layout.loading_layout, null);
        ImageView loadImageView = loadView.findViewById(R.id.animImage);
        loadingAnimation = (AnimationDrawable) loadImageView.getDrawable();
        // The animation is started from a pre-draw callback so it runs once the image is laid out.
        // Returning true lets every draw go ahead.
        loadImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                loadingAnimation.start();
                return true;
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.addView(loadView, layoutParams);
    }
}
