/*
 * Binds a user's comments into RecyclerView rows and opens the commented resource when a row's
 * detail view is tapped. bindItem reads each Comment from the base adapter's data list and builds
 * a coloured HTML title from the Base64 title and the numeric type. It then shows either decoded
 * text or an image, chosen by contentType. The reply count and the detail view both get the
 * Comment as tag and this adapter as click listener. onClick passes the topic id to loadResInfo,
 * which fetches the resource and starts DymicInfoActivity.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.DymicInfoActivity;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;

import java.io.Serializable;
import java.util.List;

public class UserCommentAdapter extends BaseRclvAdapter<Comment> implements View.OnClickListener {

    String openId;
    /**
     * Also cast to Activity in loadResInfo, so the adapter must be constructed with an Activity or
     * that cast throws ClassCastException.
     */
    Context context;

    public UserCommentAdapter(Context context) {
        super(context);
        this.context=context;
        openId = PrefsHelper.getInstance(context).getString(
                "OpenId");
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_user_cmt_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder cmtHolder = (CommentViewHolder) holder;
        Comment cmt = data.get(position);
        // toppic_title is expected to be Base64. When it is not, or the decoded text is empty, the
        // raw field is shown instead.
        byte[] titleBytes;
        try {
            titleBytes=Base64.decode(cmt.toppic_title,Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            titleBytes=new byte[0];
        }
        // Decoded with the platform default charset, UTF-8 on Android. A failed decode leaves an
        // empty string, which selects the raw-field branch below.
        String titleStr=new String(titleBytes);
        String typeStr="";
        // A non-numeric type throws NumberFormatException out of bindItem. For example, "2" gives
        // "#短视频#", "7" falls to the default "#其他#", and "0" adds no tag, so only the title shows.
        int type=Integer.parseInt(cmt.type);
        switch (type){
            case 0:
                typeStr="";
                break;
            case 1:
                typeStr="#图片#";
                break;
            case 2:
                typeStr="#短视频#";
                break;

            default:
                typeStr="#其他#";
                break;
        }
        // Both branches build the same markup, the type tag in orange followed by the title
        // underlined in grey; only the source of the title text differs.
        if(TextUtils.isEmpty(titleStr)){
            String str="<font color=#ff6f00>"+typeStr+"</font>"+"<font color=#424242><u>"+cmt.toppic_title+"</u></font>";
            cmtHolder.titleText.setText(Html.fromHtml(str));
        }else {
            String str="<font color=#ff6f00>"+typeStr+"</font>"+"<font color=#424242><u>"+titleStr+"</u></font>";
            cmtHolder.titleText.setText(Html.fromHtml(str));
        }
        cmtHolder.timeText.setText(cmt._time);
        // Content type 0 shows Base64-decoded text, falling back to the raw field as the title
        // does. Type 1 treats content as an image URL for Glide, and any other value hides both
        // views. Each case sets both visibilities because a recycled holder keeps the previous
        // row's state.
        int contentType=Integer.parseInt(cmt.contentType);
        switch (contentType){
            case 0:
                byte[] contentBytes;
                try {
                    contentBytes=Base64.decode(cmt.content,Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    contentBytes=new byte[0];
                }
                String contentStr=new String(contentBytes);
                if(TextUtils.isEmpty(contentStr)){
                    cmtHolder.contentText.setText(cmt.content);
                }else {
                    cmtHolder.contentText.setText(contentStr);
                }
                cmtHolder.contentText.setVisibility(View.VISIBLE);
                cmtHolder.image.setVisibility(View.GONE);
                break;
            case 1:
                cmtHolder.image.setVisibility(View.VISIBLE);
                cmtHolder.contentText.setVisibility(View.GONE);
                Glide.with(context).load(cmt.content).into(cmtHolder.image);
                break;
            default:
                cmtHolder.contentText.setVisibility(View.GONE);
                cmtHolder.image.setVisibility(View.GONE);
                break;
        }
        // For example, replynum 3 shows "3回复", and 0 hides the count view.
        if (cmt.replynum!=0) {
            cmtHolder.replyCountText.setVisibility(View.VISIBLE);
            cmtHolder.replyCountText.setText(cmt.replynum+"回复");
        } else {
            cmtHolder.replyCountText.setVisibility(View.GONE);
        }
        // Tags carry the row's Comment, so the shared onClick can recover it without looking up a
        // position.
        cmtHolder.replyCountText.setTag(cmt);
        cmtHolder.replyCountText.setOnClickListener(this);
        cmtHolder.detailView.setTag(cmt);
        cmtHolder.detailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Comment cmt = (Comment) v.getTag();
        // Only the detail view's id, event_view, starts a load; clicks from any other view,
        // including the reply count, match no case.
        switch (v.getId()) {
            case R.id.event_view:
                loadResInfo(cmt.topic_id);
                break;
        }
    }
    /**
     * Returns without any message when the network check fails. The loading dialog is shown before
     * the request, and every callback dismisses it first.
     */
    private void loadResInfo(String id){
        if (!NetworkUtil.getInstance().isNetworkAvailable((Activity) context)) {
            return;
        }
        LoadingDialogHelper.showDialog((Activity)context,"请稍等....");
        String url = "http://app.example//egpull/getResInfo.php?id="+id;
        HttpMannanger.getSafeHttp(context, url, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object result) {
                LoadingDialogHelper.dismissDialog();
                ListResponse response = JSON.parseObject(result.toString(), ListResponse.class);
                // On success J_data holds a JSON array of VideoInfo. Only its first element is
                // sent on, as a Serializable under "intentkey_value", and a null or empty array
                // ends quietly.
                if (response.J_return) {
                    List<VideoInfo> resInfos = JSON.parseArray(response.J_data, VideoInfo.class);
                    if (resInfos==null||resInfos.size() == 0)
                        return;
                    Intent intent=new Intent(context,DymicInfoActivity.class);
                    intent.putExtra("intentkey_value",(Serializable)resInfos.get(0));
                    context.startActivity(intent);
                }else {
                    // When J_return is false, J_data is parsed as ResponseData and its msg is
                    // toasted; a parse exception is caught and its stack trace printed.
                    ResponseData resData = null;
                    try {
                        resData = JSON.parseObject(response.J_data, ResponseData.class);
                        ToastUtil.show(context, resData.msg, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            @Override
            public void onBackListenerFailer(Object result) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(context, result.toString(), 1);
            }
            @Override
            public void onBackListenerSafeNetError(Object result) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(context, result.toString(), 1);
            }
        });
    }

    @Override
    public int getItemType(int position) {
        // Every row uses the one layout, so the view type is fixed at 0.
        return 0;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView replyCountText;
        TextView contentText;
        TextView titleText;
        ImageView image;
        TextView timeText;
        View detailView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.msg);
            replyCountText = itemView.findViewById(R.id.event_tv);
            image=itemView.findViewById(R.id.image);
            titleText=itemView.findViewById(R.id.event_name);
            timeText = itemView.findViewById(R.id.time_id_tv);
            detailView = itemView.findViewById(R.id.event_view);
        }
    }
}
