package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmelix.baseactivity.WebViewActivity;
import com.pridatra.npc.egpullhair.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification list over rows of the Messages table (title, message, time, url, imagepath). A row
 * with a url opens it in WebViewActivity. A long press offers "删除" (item ll_contactitem) whose
 * action view is the row and whose tag is the row's ContentValues. The footer row exists only
 * while setFooterVisible(true); it then shows loading while load-more is on, "no more" otherwise.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnCreateContextMenuListener {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Activity activity;
    private List<ContentValues> items = new ArrayList<>();
    private boolean loadMoreEnabled = false;
    private boolean footerVisible = false;

    public MessageAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<ContentValues> items) {
        this.items = items;
    }

    public List<ContentValues> getItems() {
        return items;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    @Override
    public int getItemCount() {
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (footerVisible && position == items.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(activity);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, dp(12), 0, dp(12));
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(footer);
        }
        return new MessageHolder(createRow());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).text.setText(loadMoreEnabled ? "正在加载..." : "没有更多了");
            return;
        }
        MessageHolder vh = (MessageHolder) holder;
        ContentValues message = items.get(position);
        vh.title.setText(message.getAsString("title"));
        vh.message.setText(message.getAsString("message"));
        vh.time.setText(message.getAsString("time"));
        String imagePath = message.getAsString("imagepath");
        if (TextUtils.isEmpty(imagePath)) {
            vh.image.setVisibility(View.GONE);
        } else {
            vh.image.setVisibility(View.VISIBLE);
            Glide.with(activity).load(imagePath).into(vh.image);
        }
        // Tag and listeners are reset on every bind, so a recycled row acts on the message it
        // now shows.
        vh.itemView.setTag(message);
        vh.itemView.setOnClickListener(this);
        vh.itemView.setOnCreateContextMenuListener(this);
    }

    private View createRow() {
        int pad = dp(12);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(Color.WHITE);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        row.addView(title);

        TextView message = new TextView(activity);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setPadding(0, dp(4), 0, dp(4));
        row.addView(message);

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        row.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)));

        TextView time = new TextView(activity);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        time.setTextColor(Color.GRAY);
        row.addView(time);
        return row;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        ContentValues message = (ContentValues) v.getTag();
        String url = message.getAsString("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("intenttitlekey", message.getAsString("title"));
            intent.putExtra("intenturlkey", url);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        MenuItem delete = menu.add(0, R.id.ll_contactitem, 0, "删除");
        delete.setActionView(v);
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView message;
        ImageView image;
        TextView time;

        MessageHolder(View itemView) {
            super(itemView);
            LinearLayout row = (LinearLayout) itemView;
            title = (TextView) row.getChildAt(0);
            message = (TextView) row.getChildAt(1);
            image = (ImageView) row.getChildAt(2);
            time = (TextView) row.getChildAt(3);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView text;

        FooterHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }
    }
}
