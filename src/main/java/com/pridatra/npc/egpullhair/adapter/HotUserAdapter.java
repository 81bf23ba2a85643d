package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;

/**
 * Recommended users, one VideoInfo per row, in the same row layout as UserFollowAdapter: round
 * avatar, nickname, sex and the fan count. Tapping a row opens that user's works. Load-more and
 * the end-of-list footer are the base class's loadMoreEnabled and hasFooter.
 */
public class HotUserAdapter extends BaseRclvAdapter<VideoInfo> implements View.OnClickListener {
    Activity activity;

    public HotUserAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setLoadMore(boolean loadMore) {
        setLoadMoreEnabled(loadMore);
    }

    public boolean canLoadMore() {
        return isLoadMoreEnabled();
    }

    public void setNoMoreData(boolean noMoreData) {
        setHasFooter(noMoreData);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_user_follow_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userHolder = (UserViewHolder) holder;
        VideoInfo item = data.get(position);
        if (!TextUtils.isEmpty(item.user.image)) {
            Glide.with(activity).load(Uri.parse(item.user.image))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(userHolder.avatar);
        }
        userHolder.nicknameText.setText(item.user.nickname);
        userHolder.sexText.setText(item.user.sex);
        userHolder.fansText.setText("粉丝 " + item.fanNum);
        userHolder.followButton.setVisibility(View.GONE);
        // Tag and listener are reset on every bind, so a recycled row opens the user it now
        // shows.
        userHolder.itemLayout.setTag(item);
        userHolder.itemLayout.setOnClickListener(this);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_view) {
            VideoInfo item = (VideoInfo) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("INTENTKEY_key", item.user.openId);
            intent.setClass(activity, UserWorksActivity.class);
            activity.startActivity(intent);
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nicknameText;
        TextView sexText;
        TextView followButton;
        TextView fansText;
        RelativeLayout itemLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nicknameText = itemView.findViewById(R.id.nickname_id);
            sexText = itemView.findViewById(R.id.sex_id);
            followButton = itemView.findViewById(R.id.follow_id);
            fansText = itemView.findViewById(R.id.time_id_tv);
            itemLayout = itemView.findViewById(R.id.item_view);
        }
    }
}
