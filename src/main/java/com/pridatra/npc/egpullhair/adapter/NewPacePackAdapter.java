/*
 * Binds ImageAlbum items to a BRVAH multi-item list in which view type 0 shows an album title
 * above a grid of images and view type 1 holds a native express ad. The constructor maps each type
 * number to its layout, and convert switches on the holder's view type to fill the row. A boolean
 * load-more flag is written by two setters and read by two getters. showAlbums swaps in a whole
 * new data set.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageAlbum;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.pridatra.npc.egpullhair.view.NpcGridView;

import java.util.List;

public class NewPacePackAdapter extends BaseMultiItemQuickAdapter<ImageAlbum, BaseViewHolder>
implements View.OnClickListener{
	/**
	 * These view fields are reassigned on every convert call, so they only point at the views of
	 * the row bound most recently.
	 */
	TextView titleView;
	NpcGridView imageGrid;
	LinearLayout adLayout;
	View clickView;
	Activity activity;
	public NewPacePackAdapter(List<ImageAlbum> data, Activity activity) {
		super(data);
		this.activity = activity;
		// Items must report 0 or 1 as their item type, since these are the only two types given a
		// layout here.
		addItemType(0, R.layout.pacepackitem);
		addItemType(1, R.layout.ad_item);
	}

	@Override
	protected void convert(BaseViewHolder helper, ImageAlbum item) {
	    switch (helper.getItemViewType()) {
        case 1:
            adLayout = helper.getView(R.id.ad_layout);
            // A new loader is created on each bind of an ad row, so a recycled ad row starts a
            // fresh load into the same layout.
            NativeExpressAdLoader expressAdLoader = new NativeExpressAdLoader();
			expressAdLoader.loadAd(adLayout, activity, "AD_CODE_ID");
            break;
        case 0:
            titleView = helper.getView(R.id.title);
            clickView = helper.getView(R.id.click);
            imageGrid = helper
            .getView(R.id.pace_image_grid);
            ImageGridAdapter2 imageGridAdapter = new ImageGridAdapter2();
            // The cast needs the adapter's context to be an Activity, or it throws
            // ClassCastException.
            imageGridAdapter.setActivity((Activity) mContext);
            imageGridAdapter.setList(item.imageList);
            imageGrid.setAdapter(imageGridAdapter);
            titleView.setText(item.title);
            break;

        default:
            break;
        }
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.pace_image_grid:
			// The clicked view's tag must hold the ImageAlbum; its image list goes to the viewer
			// under the "name" extra.
			ImageAlbum album = (ImageAlbum) v.getTag();

			intent = new Intent();
			intent.putExtra("name", album.imageList);
			intent.setClass(mContext,ScaleImageActivity.class);
			mContext.startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Load-more gate: closed while a page is loading, opened again when a page was full enough.
	 */
	boolean loadMoreEnabled;

	/**
	 * setLoadMore and setLoadMoreEnabled write the same field, so either one can be used.
	 */
	public void setLoadMore(boolean loadMoreEnabled) {
		this.loadMoreEnabled = loadMoreEnabled;
	}

	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		this.loadMoreEnabled = loadMoreEnabled;
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	/**
	 * Returns the same value as isLoadMoreEnabled.
	 */
	public boolean canLoadMore() {
		return loadMoreEnabled;
	}

	public List<ImageAlbum> getDataList() {
		return getData();
	}

	/**
	 * Shows albums (the cached ones) in place of what the list held (BRVAH setNewData).
	 */
	public void showAlbums(List<ImageAlbum> albums) {
		setNewData(albums);
	}

}
