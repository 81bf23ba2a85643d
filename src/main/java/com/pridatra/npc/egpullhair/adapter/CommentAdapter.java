/*
 * Binds Comment items into item_comment rows through BaseRclvAdapter's createItemViewHolder and
 * bindItem hooks, with the list and inflater supplied by the base class. A row shows the author's
 * avatar, name and sex, then either text or an image chosen by contentType, then the IP fields,
 * time and reply count. The add_comment button is hidden on comments whose author openId matches
 * the OpenId preference read in the constructor. One onClick routes taps by view id, using the
 * Comment stored in each view's tag, to the edit, reply or user-works screen. When the adview_tag
 * preference is on, the row at position 1 also hosts a native ad.
 */
package com.pridatra.npc.egpullhair.adapter;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.ui.EditComentActivity;
import com.pridatra.npc.egpullhair.ui.ReplyCommentActivity;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.pridatra.npc.egpullhair.util.RandomContent;

public class CommentAdapter extends BaseRclvAdapter<Comment> implements View.OnClickListener {

    Context context;
    String openId;
    NativeExpressAdLoader adManager;
    public CommentAdapter(Context context) {
        super(context);
        this.context=context;
        // Read once at construction, so a later change to the stored OpenId is not seen by this
        // adapter.
        this.openId= PrefsHelper.getInstance(context).getString("OpenId");
        adManager = new NativeExpressAdLoader();
    }

    @Override
    public int getItemType(int position) {
        // A single view type, so every row is inflated from item_comment.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.item_comment, parent, false);
        return new CommentAdapter.CommentViewHolder(root);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder vh = (CommentViewHolder) holder;

        Comment cm = data.get(position);

        Uri uri = Uri.parse(cm.user.image);
        Glide.with(context).load(uri)
                .apply(bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(vh.avatar);


        vh.nickname.setText(cm.user.nickname);
        vh.sex.setText(cm.user.sex);

        // contentType must be a decimal integer string: 0 means text, 1 means cm.content is an
        // image location, and anything else hides both views; a non-numeric value makes parseInt
        // throw.
        int contentType = Integer.parseInt(cm.contentType);
        switch (contentType){
            case 0:
                // text content is Base64 encoded; fall back to the raw value
                byte[] bytes;
                try {
                    bytes = Base64.decode(cm.content, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                String decoded = new String(bytes);
                // Text that is not Base64 or decodes to nothing falls back to the raw text. Any
                // non-empty result is shown as decoded, using the platform default charset.
                if(TextUtils.isEmpty(decoded)) {
                    vh.contentText.setText(cm.content);
                }else{
                    vh.contentText.setText(decoded);
                }
                vh.contentText.setVisibility(View.VISIBLE);
                // Both visibilities are set on every bind because holders are recycled, and a row
                // that last showed an image must hide it again.
                vh.contentImage.setVisibility(View.GONE);
                break;
            case 1:
                vh.contentImage.setVisibility(View.VISIBLE);
                vh.contentText.setVisibility(View.GONE);
                // For image comments the content field itself is the load source, drawn with the
                // same circle crop as the avatar.
                Glide.with(context).load(cm.content)
                        .apply(bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(vh.contentImage);
                break;

            default:
                vh.contentText.setVisibility(View.GONE);
                vh.contentImage.setVisibility(View.GONE);
                break;
        }

        vh.ip.setText(cm.ip);
        vh.ipStr.setText(cm.ipstr);
        vh.time.setText(cm._time);
        // The comparison runs against the author's openId, so the button is hidden on the current
        // user's own comments and shown on everyone else's.
        if(openId.equals(cm.user.openId)){
            vh.deleteButton.setVisibility(View.GONE);
        }else{
            vh.deleteButton.setVisibility(View.VISIBLE);
        }
        // Tags are reset on each bind so a recycled holder's buttons refer to the comment now
        // shown, not to an earlier one.
        vh.deleteButton.setTag(cm);
        vh.deleteButton.setOnClickListener(this);
        if(cm.replynum!=0){
            vh.replyCount.setVisibility(View.VISIBLE);
            // For example, 3 replies show "3回复"; with zero replies the view is GONE, which also
            // removes it as a way into the reply screen.
            vh.replyCount.setText(cm.replynum+"回复");
        }else{
            vh.replyCount.setVisibility(View.GONE);
        }
        vh.replyCount.setTag(cm);
        vh.replyCount.setOnClickListener(this);

        vh.worksButton.setTag(cm);
        vh.worksButton.setOnClickListener(this);

        // Only position 1 gets an ad, and only while the preference is on; every other case hides
        // the container so a recycled holder does not keep showing an ad.
        if (PrefsHelper.getInstance(context).getBoolean("adview_tag")){
            if (position ==1 ){
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                View adlayout = inflater.inflate(R.layout.item_native_ad, null);
                LinearLayout adview = adlayout.findViewById(R.id.feedbox);
                // Clears an ad layout left from an earlier bind so rebinding does not stack a
                // second one.
                if (vh.adContainer.getChildCount() > 0) {
                    vh.adContainer.removeAllViews();
                }
                vh.adContainer.addView(adlayout);
                vh.adContainer.setVisibility(View.VISIBLE);
                // The loader fills the feedbox inside the newly inflated layout, not the row's own
                // container.
                adManager.loadAd(adview, (Activity)context,"YOUR_COMMENT_AD_SLOT_ID");

                // The ad layout's name and icon views are filled with a random poem title and a
                // random image, both circle-cropped like a comment header.
                TextView title = adlayout.findViewById(R.id.user_name);
                title.setText(RandomContent.randomPoemTitle());

                Glide.with(context).load(Uri.parse(RandomContent.randomImageUrl()))
                        .apply(bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into((ImageView) adlayout.findViewById(R.id.user_icon));

            }else{
                vh.adContainer.setVisibility(View.GONE);
            }
        }else{
            vh.adContainer.setVisibility(View.GONE);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView  sex;
        private TextView time;
        private TextView nickname;
        private TextView deleteButton;
        private TextView contentText;
        private ImageView avatar;
        private TextView ip,ipStr;
        private TextView replyCount;
        private ImageView contentImage;
        View worksButton;
        LinearLayout adContainer;

        public CommentViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.user_icon);
            sex = v.findViewById(R.id.sex);
            time = v.findViewById(R.id.time);
            nickname = v.findViewById(R.id.user_name);
            deleteButton = v.findViewById(R.id.add_comment);
            contentText = v.findViewById(R.id.comment_text);
            ip = v.findViewById(R.id.ip_tip);
            ipStr = v.findViewById(R.id.ip_str);
            replyCount = v.findViewById(R.id.reply_count);
            contentImage = v.findViewById(R.id.imageview);
            worksButton = v.findViewById(R.id.user_all_works);
            adContainer = v.findViewById(R.id.feedbox);
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view carries its Comment as a tag, set in bindItem before its listener.
        Comment cm = (Comment)v.getTag();
        Intent intent = new Intent();
        // The edit and reply screens receive the whole Comment, while the works screen gets only
        // the author's openId, in a freshly built Intent.
        switch (v.getId()){
            case R.id.add_comment:
                intent.putExtra("name",cm);
                intent.setClass(context, EditComentActivity.class);
                context.startActivity(intent);
                break;
            case R.id.reply_count:
                intent.putExtra("INTENTKEY_key",cm);
                intent.setClass(context, ReplyCommentActivity.class);
                context.startActivity(intent);
                break;
            case R.id.user_all_works:
                intent = new Intent(context, UserWorksActivity.class);
                intent.putExtra("INTENTKEY_key",cm.user.openId);
                context.startActivity(intent);
                break;
        }
    }
}
