/*
 * Grid adapter on BRVAH's multi-item adapter: view type 0 is an image row and type 1 an ad row
 * whose container receives a native express ad. mode decides both what an image row shows and
 * where a tap leads. Mode 0 shows title and count and opens WeChatFaceInfoactivity for that item.
 * Mode 1 hides them and opens ScaleImageActivity over all images; the load-more flag and its
 * getters only store and return a value for callers.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;
import com.pridatra.npc.egpullhair.ui.WeChatFaceInfoactivity;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeChatFaceAdapter extends BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder> implements View.OnClickListener {

    /**
     * These view fields are reassigned on every convert call, so they hold the views of the most
     * recently bound row, not of any fixed row.
     */
    TextView titleText;
    TextView numberText;
    ImageView thumbnail;
    LinearLayout adLayout;
    RelativeLayout itemLayout;
    int mode;
    Activity activity;

    public WeChatFaceAdapter(List<ImageItem> data,Activity activity) {
        super(data);
        this.activity=activity;
        // Each ImageItem's item type selects the layout: 0 maps to content_item_main and 1 to
        // ad_item.
        addItemType(0, R.layout.content_item_main);
        addItemType(1, R.layout.ad_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, ImageItem item) {
        switch (helper.getItemViewType()){
            case 0:
                titleText=helper.getView(R.id.title);
                itemLayout=helper.getView(R.id.item_layout);
                numberText=helper.getView(R.id.image_id);
                thumbnail = helper.getView(R.id.thumbnailId);
                // The row's adapter position is stored as its tag and parsed back in onClick to
                // index getData().
                itemLayout.setTag(helper.getAdapterPosition());
                itemLayout.setOnClickListener(this);
                Glide.with(mContext)
                        .load(item.bigimage)
                        .placeholder(R.mipmap.default_img_loading)
                        .error(R.mipmap.picerror)
                        .into(thumbnail);
                // A nonzero mode hides the title and count. Mode 0 fills them, and any exception
                // thrown by setText is caught and printed.
                if(mode!=0){
                    numberText.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                }else {
                    try{
                        titleText.setText(item.imgType);
                        numberText.setText(item.imgNumber);
                    }catch (Exception e){e.printStackTrace();}
                }
                break;
            case 1:
                adLayout = helper.getView(R.id.acb_container);
                // A new loader is created each time an ad row is bound, so every rebind requests
                // an ad again.
                NativeExpressAdLoader nativeExpressAdLoader = new NativeExpressAdLoader();
                nativeExpressAdLoader.loadAd(adLayout, activity, "YOUR_AD_SLOT_ID");


                break;
        }//end switch
    }

    public void setMode(int mode){
        this.mode=mode;
    }

    /**
     * Load-more gate: the fragments close it while a page is loading and open it again when a
     * page was full enough. It has nothing to do with mode.
     */
    boolean loadMoreEnabled;

    public void setLoadMoreEnabled(boolean loadMoreEnabled){
        this.loadMoreEnabled=loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled(){
        return loadMoreEnabled;
    }

    /**
     * isHasMore and canLoadMore return the same flag as isLoadMoreEnabled.
     */
    public boolean isHasMore(){
        return loadMoreEnabled;
    }

    public boolean canLoadMore(){
        return loadMoreEnabled;
    }

    public List<ImageItem> getDataList(){
        return getData();
    }

    /**
     * Shows items in place of what the grid held (BRVAH setNewData).
     */
    public void showItems(List<ImageItem> items){
        setNewData(items);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_layout:
               // The tag holds the adapter position as an Integer; toString and parseInt turn it
               // back into an int.
               int from=Integer.parseInt(v.getTag().toString());
                Intent wxIntent=new Intent();
                switch (mode){
                    case 0:
                        // Mode 0 passes the tapped ImageItem itself, as a Serializable under
                        // "intentkey_value".
                        wxIntent.putExtra("intentkey_value",(Serializable) getData().get(from));
                        wxIntent.setClass(mContext, WeChatFaceInfoactivity.class);
                        mContext.startActivity(wxIntent);
                        break;
                    case 1:
                        // Mode 1 sends each item's bigimage, ad rows included, so from indexes the
                        // same list; a tap at position 4 opens the viewer at names' element 4. Any
                        // other mode starts nothing.
                        ArrayList<ImagePath> names=new ArrayList<>();
                        for (ImageItem img:getData()){
                            ImagePath path=new ImagePath();
                            path.path=img.bigimage;
                            names.add(path);
                        }
                        wxIntent.putExtra("from",from);
                        wxIntent.putExtra("name",names);
                        wxIntent.setClass(mContext, ScaleImageActivity.class);
                        mContext.startActivity(wxIntent);
                        break;
                }

                break;

        }
    }
}
