/*
 * Generic RecyclerView adapter that can add one footer row after the data and leaves item view
 * creation and binding to subclasses. Subclass view types are shifted by 2 in getItemViewType and
 * the footer uses Integer.MIN_VALUE; onCreateViewHolder undoes the shift before calling
 * createItemViewHolder. The footer shows either a loading animation while load-more is on, or a
 * button that opens a WeChat mini program or falls back to a web page. Grid and staggered layouts
 * let the footer take the full width.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public abstract class BaseRclvAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getDataSize counts a null list as empty.
     */
    protected List<T> data;

    /**
     * When true, the footer row is counted and shows the loading view instead of the WeChat
     * button.
     */
    private boolean loadMoreEnabled = false;
    public LayoutInflater inflater;
    /**
     * When true, the footer row exists even with load-more off, and shows the WeChat button if
     * there is data.
     */
    private boolean hasFooter=false;
    public int getDataSize() {
        return null == data ? 0 : data.size();
    }

    public BaseRclvAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public List<T> getData() {
        return data;
    }

    public List<T> getItems() {
        return data;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Three cases: data present with load-more on shows only loading; data present with load-more
     * off shows the button only when hasFooter is set; empty data shows the button whatever the
     * flags say.
     */
    public void bindFooter(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder footerHolder = (FooterViewHolder) holder;
        if (data.size() > 0) {

            if (isLoadMoreEnabled()) {
                footerHolder.loadingView.setVisibility(View.VISIBLE);
                footerHolder.wxButtonLayout.setVisibility(View.GONE);
            } else {
                // 判断是否显示小程序
                if (hasFooter){
                    footerHolder.wxButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    // 不显示
                    footerHolder.wxButtonLayout.setVisibility(View.GONE);
                }

                footerHolder.loadingView.setVisibility(View.GONE);
            }
        } else {
            // 没有数据，直接显示小程序
            footerHolder.loadingView.setVisibility(View.GONE);
            footerHolder.wxButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with hasFooter true give 11 rows, and the footer is at position 10.
        int add = isLoadMoreEnabled() || hasFooter ? 1 : 0;
        return getDataSize() + add;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position getDataSize(), and it gets the footer type only when a
        // footer row is counted.
        if (position == getDataSize()) {
            if (isLoadMoreEnabled() || hasFooter) {
                return Integer.MIN_VALUE;
            }
        }
        // Adding 2 keeps subclass types apart from the footer type; getItemType 0 becomes 2 here
        // and 0 again in createItemViewHolder.
        return getItemType(position) + 2;
    }

    /**
     * Returns the subclass's own view type for a data position; the base class shifts it before
     * RecyclerView sees it.
     */
    public abstract int getItemType(int position);

    /**
     * The footer is inflated from item_load_more_footer using the parent's context, not the stored
     * inflater.
     */
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more_footer, parent, false);
        return new FooterViewHolder(rootView);
    }

    /**
     * Only stores the flag; the row count and footer look change after the next notify call, such
     * as the one in setData.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Keeps the given list reference as is and redraws every row.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Like setLoadMoreEnabled, nothing is redrawn until the adapter is next notified.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, the footer type spans every column and every other row takes one column.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == Integer.MIN_VALUE) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Passing to super sends payload binds to the two-argument onBindViewHolder, so payloads are
     * ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer type never reaches createItemViewHolder; every other type is shifted back by
        // 2 first.
        if (viewType == Integer.MIN_VALUE) {
            return createFooterViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType - 2);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // In a staggered grid a view spans the full width only when its layout position equals the
        // data size, the footer slot.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(holder.getLayoutPosition() == getDataSize());
        }
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both checks must hold before the holder is treated as a footer holder; any other row
        // goes to the subclass.
        if (position == getDataSize() && holder.getItemViewType() == Integer.MIN_VALUE) {
            bindFooter(holder, position);
        } else {
            bindItem(holder, position);
        }
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);


    /**
     * Holds the footer's loading view and WeChat button; a click on the button creates the WeChat
     * API and launches the mini program.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        private View loadingView;
        private LinearLayout contentLayout;
        private RelativeLayout wxButtonLayout;

        private AnimationDrawable loadingAnimation;
        /**
         * Created in launchMiniProgram, which must run before isWeChatInstalled reads it.
         */
        private IWXAPI wxApi;

        public FooterViewHolder(View rootView) {
            super(rootView);

            loadingView = rootView.findViewById(R.id.layoutLoading);
            contentLayout = rootView.findViewById(R.id.layoutContent);
            wxButtonLayout = rootView.findViewById(R.id.layoutWXButton);

            ImageView loadingImageView = rootView.findViewById(R.id.imageViewLoading);
            loadingAnimation = (AnimationDrawable) loadingImageView.getDrawable();
            // The loading animation is started again on every pre-draw pass, and returning true
            // lets each draw go ahead.
            loadingImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    loadingAnimation.start();
                    return true;
                }
            });

            wxButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMiniProgram(wxButtonLayout.getContext());
                }
            });

            View potProView = rootView.findViewById(R.id.potPotView);

            // potPotView is shown only when the stored boolean adview_tag is true.
            if (!PrefsHelper.getInstance(wxButtonLayout.getContext()).getBoolean("adview_tag")){
                potProView.setVisibility(View.GONE);
            } else {
                potProView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Asks the WeChat API first, then scans the installed packages for com.tencent.mm ignoring
         * case, and returns false if neither check finds it.
         */
        public boolean isWeChatInstalled(Context context){
            if (wxApi.isWXAppInstalled()) {
                return true;
            }

            final PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String packageName = packageInfos.get(i).packageName;
                    if (packageName.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }

            return false;
        }


        /**
         * A new WeChat API is built on every tap; with WeChat present it asks to open the release
         * mini program at pages/index/index, otherwise it opens a web page with an ACTION_VIEW
         * intent.
         */
        public void launchMiniProgram(Context context) {
            String appid = "YOUR_WX_APP_ID";
            wxApi = WXAPIFactory.createWXAPI(context, appid);
            // 判断是否安装微信
            if (isWeChatInstalled(context)) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID";
                req.path = "pages/index/index";
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; //对应小程序版本
                wxApi.sendReq(req);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://shop.example/mobile"));
                context.startActivity(intent);
            }
        }
    }
}
