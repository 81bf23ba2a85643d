/*
 * Binds a mixed RecyclerView list of ImageListBean.ImageItemBean entries, where type 0 items show
 * a titled image and type 1 items show a native express ad. BaseMultiItemQuickAdapter chooses each
 * layout from the type the item reports, and convert fills it according to the holder's view type.
 * The ad rows request a different slot from BigListAdapter.
 */
package com.pridatra.npc.egpullhair.adapter.webimg;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.webimage.list.ImageListBean;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;

import java.util.List;

public class ImageAdapter extends BaseMultiItemQuickAdapter<ImageListBean.ImageItemBean, BaseViewHolder> {

    //数据全为 item
    public ImageAdapter(List<ImageListBean.ImageItemBean> list) {
        // Each item's type must be 0 or 1 to match one of the two registered layouts.
        super(list);
        //图片加载布局
        addItemType(0, R.layout.layout_image);
        //广告加载布局
        addItemType(1, R.layout.nativeexpress_collection_container);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageListBean.ImageItemBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                // The image is requested with a desktop browser User-Agent header added to
                // pic_url.
                ImageView imageView = helper.getView(R.id.imageview_one);
                //带 User-Agent 请求头加载图片
                GlideUrl glideUrl = new GlideUrl(item.pic_url, new LazyHeaders.Builder()
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3100.0 Safari/537.36").build());
                com.bumptech.glide.Glide.with(mContext).load(glideUrl).into(imageView);

                helper.setText(R.id.title,item.titleName);
                break;

            case 1:
                // mContext must be an Activity for this cast to succeed.
                LinearLayout adContainer = helper.getView(R.id.L_1);
                // Each bind of an ad row starts a fresh ad request with a new loader.
                NativeExpressAdLoader adLoader = new NativeExpressAdLoader();
                adLoader.loadAd(adContainer, (Activity) mContext, "YOUR_AD_SLOT_ID_2");
                break;
        }
    }
}
