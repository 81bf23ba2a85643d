/*
 * Lists follow relationships as RecyclerView rows with a round avatar, nickname, sex, and a follow
 * time or follow button depending on mode and showFollowButton. In mode 0 the time shows and a
 * long press on the row offers an unfollow or exit menu. In mode 1 a follow button reflects
 * isFollow. Tapping the button calls follow, which posts the request and on success sets isFollow
 * and rebinds the list. Tapping the row opens UserWorksActivity for that user; callers set mode
 * and showFollowButton before rows are bound.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.model.FollowRecord;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.ui.LoginActivity;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class UserFollowAdapter extends BaseRclvAdapter<FollowRecord> implements View.OnClickListener,View.OnCreateContextMenuListener {
    /**
     * Read on every bind; when false, the follow button is hidden whatever the mode.
     */
    public boolean showFollowButton;
   /**
    * 0 shows the follow time and attaches the context menu, and 1 shows the follow button; any
    * other value shows neither.
    */
   private int mode;
    /**
     * Current user's id, read once at construction and compared in bindItem to hide the button on
     * the user's own row.
     */
    String openId;
    Context context;


    public UserFollowAdapter(Context context) {
        super(context);
        this.context=context;
        openId = PrefsHelper.getInstance(context).getString(
                "OpenId");
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_user_follow_item, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        FollowViewHolder followHolder = (FollowViewHolder) holder;
        FollowRecord item = data.get(position);
        Uri uri = Uri.parse(item.user.image);
        Glide.with(context).load(uri)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(followHolder.avatar);
        followHolder.nicknameText.setText(item.user.nickname);
        followHolder.sexText.setText(item.user.sex);
        if(mode==0){
            // _time is a count of seconds as text; Long.parseLong throws NumberFormatException on
            // a non-numeric value.
            followHolder.timeText.setText(formatTime(Long.parseLong(item._time)));
            followHolder.timeText.setVisibility(View.VISIBLE);
        }
        else
            {
            followHolder.timeText.setVisibility(View.GONE);
        }
        // The tag is set before the branches, so onClick can read the record whenever the button
        // is visible.
        followHolder.followButton.setTag(item);
        if (showFollowButton) {
            if(mode==1){
                followHolder.followButton.setVisibility(View.VISIBLE);
                // Selected state and label both follow isFollow: true gives "互关", false gives
                // "关注".
                followHolder.followButton.setSelected(item.isFollow);
                if(item.isFollow)
                    followHolder.followButton.setText("互关");
                else
                    followHolder.followButton.setText("关注");
                followHolder.followButton.setOnClickListener(this);
                // Checked after the visibility and listener are set, so the user's own row always
                // ends with the button hidden.
                if(openId.equals(item.user.openId)){
                    followHolder.followButton.setVisibility(View.GONE);
                }
            }else {
                followHolder.followButton.setVisibility(View.GONE);
            }
            if(mode==0) {
                // A long press on the row then builds its menu through onCreateContextMenu below.
                followHolder.itemLayout.setOnCreateContextMenuListener(this);
            }
        } else {
            followHolder.followButton.setVisibility(View.GONE);
            followHolder.timeText.setText(formatTime(Long.parseLong(item._time)));
            followHolder.timeText.setVisibility(View.GONE);
        }
        // The row tag holds the record, both for onClick and for the menu items that carry this
        // view.
        followHolder.itemLayout.setTag(item);
        followHolder.itemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FollowRecord item = (FollowRecord) v.getTag();
        switch (v.getId()) {
            case R.id.follow_id:
                // Records already followed are ignored, so a second tap sends no request.
                if (!item.isFollow)
                    follow(item);
                break;
            case R.id.item_view:
                Intent intent=new Intent();
                // The target user's openId goes to UserWorksActivity under "INTENTKEY_key".
                intent.putExtra("INTENTKEY_key",item.user.openId);
                intent.setClass(context, UserWorksActivity.class);
                context.startActivity(intent);
                break;
        }
    }
    @Override
    public int getItemType(int position) {
        return 0;
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nicknameText;
        TextView sexText;
        TextView followButton;
        RelativeLayout itemLayout;
        TextView timeText;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nicknameText = itemView.findViewById(R.id.nickname_id);
            sexText = itemView.findViewById(R.id.sex_id);
            followButton = itemView.findViewById(R.id.follow_id);
            timeText=itemView.findViewById(R.id.time_id_tv);
            itemLayout=itemView.findViewById(R.id.item_view);
        }
    }

    /**
     * Input is in seconds; multiplying by 1000 gives the milliseconds that SimpleDateFormat.format
     * expects, so 90 becomes 90000.
     */
    private String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        return formatter.format(time * 1000);
    }

    private void follow(final FollowRecord followRecord) {
        // Reads OpenId from preferences again instead of the field, so a login after construction
        // is seen. With no stored id the user goes to LoginActivity and nothing is posted.
        String userId = PrefsHelper.getInstance(context).getString(
                "OpenId");
        if (TextUtils.isEmpty(userId)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        // Refuses to follow oneself with a toast, even though bindItem already hides the button on
        // that row.
        if(followRecord.user.openId.equals(userId)){
            ToastUtil.show(context,"自己不能关注自己",2000);
            return;
        }
        LoadingDialogHelper.showDialog(context,"请稍候....");
        // The follower id is posted as f_Id and the target id as t_Id.
        String url = "http://app.example//egpull/add_follow.php?";
        Map<String, String> params = new HashMap<>();
        params.put("f_Id", userId);
        params.put("t_Id", followRecord.user.openId);
        HttpMannanger.getSafeFromPost(context, url, params, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object result) {
                LoadingDialogHelper.dismissDialog();
                Log.i("aa", result.toString() + "================");
                if (!TextUtils.isEmpty(result.toString())) {
                    ApiResponse response = JSON.parseObject(result.toString(), ApiResponse.class);
                    // Success requires both J_return and J_data.code equal to 1. The record is
                    // then marked followed and the whole list is rebound, so its button shows
                    // "互关"; any other result toasts the server's msg.
                    if(response.J_return) {
                        ResponseData responseData = response.J_data;
                        if(responseData.code==1) {
                            followRecord.isFollow = true;
                            notifyDataSetChanged();
                        }else {
                            ToastUtil.show(context, responseData.msg, 2000);
                        }
                    }else {
                        ToastUtil.show(context,response.J_data.msg,2000);
                    }
                } else {
                    ToastUtil.show(context, "关注失败", 2000);
                }
            }
            @Override
            public void onBackListenerFailer(Object result) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(context,result.toString(),2000);
            }
            @Override
            public void onBackListenerSafeNetError(Object result) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(context,result.toString(),2000);
            }
        });
    }

    /**
     * Takes effect on the next bind; rows already on screen change only after they are rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        // Each menu item carries the long-pressed row as its action view, so a chosen MenuItem
        // leads to the row and, through the row's tag, to its FollowRecord.
        MenuItem unfollowItem=menu.add(0,R.id.quguanzhu,0,"取消关注");//groupId, itemId, order, title
        unfollowItem.setActionView(v);
        MenuItem exitItem=menu.add(0,R.id.menu_btm_exit,0,"退出");
        exitItem.setActionView(v);
    }
}
