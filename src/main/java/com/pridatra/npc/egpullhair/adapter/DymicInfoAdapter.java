/*
 * Renders VideoInfo posts into item_dymic_info rows. The media area is chosen by the post type:
 * nothing, an image grid in an NpcGridView fed by a CardImageAdapter, or an NpcVideoItemView with
 * a player controller. The post title is Base64-decoded, the author, counts and label/time are
 * filled in, and a moderation message is shown for the owner's rejected posts. The NavItem given
 * through setCurrentUser decides whether the time and that message appear. Image taps come back
 * through onImgItemClick, which opens ScaleImageActivity, and taps on the praise box open
 * DymicInfoActivity; a native ad is added on every fifth row while the adview_tag preference is
 * on.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.model.ImageResource;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.task.Marker;
import com.pridatra.npc.egpullhair.ui.DymicInfoActivity;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.pridatra.npc.egpullhair.util.RandomContent;
import com.pridatra.npc.egpullhair.videoUitl.TxVideoPlayerController;
import com.pridatra.npc.egpullhair.view.NpcGridView;
import com.pridatra.npc.egpullhair.view.NpcVideoItemView;

import java.util.ArrayList;
import java.util.List;

public class DymicInfoAdapter extends BaseRclvAdapter<VideoInfo> implements View.OnClickListener, CardImageAdapter.OnImgItemClickListener {

    /**
     * Looks up each row's views once at inflation so bindItem only fills them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nickname;
        public TextView time;
        public ImageView levelIcon;
        public TextView titleText;
        public LinearLayout mediaContainer;
        public TextView goodCount;
        public TextView msgCount;
        public LinearLayout tagContainer;
        public ImageView typeIcon;
        public TextView contentText;
        public LinearLayout praiseButton;
        public TextView badCount;
        public TextView shareCount;
        public TextView  errorMsg;
        public LinearLayout adContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_icon);
            nickname = itemView.findViewById(R.id.user_nickname);
            time = itemView.findViewById(R.id.time);
            levelIcon = itemView.findViewById(R.id.level_icon);
            titleText = itemView.findViewById(R.id.dymic_title);
            mediaContainer = itemView.findViewById(R.id.mediabox);
            goodCount = itemView.findViewById(R.id.good_count);
            msgCount = itemView.findViewById(R.id.msg_count);
            tagContainer = itemView.findViewById(R.id.dymic_tags);
            typeIcon = itemView.findViewById(R.id.type_icon);
            contentText = itemView.findViewById(R.id.dymic_content);
            praiseButton = itemView.findViewById(R.id.praise_box);
            badCount = itemView.findViewById(R.id.bad_count);
            shareCount = itemView.findViewById(R.id.share_count);
            errorMsg = itemView.findViewById(R.id.errorMessage);
            adContainer = itemView.findViewById(R.id.ad_container);
        }
    }

    /**
     * Reused for every image tap: it is cleared and rebuilt each time in onImgItemClick before
     * being sent to the viewer.
     */
    ArrayList<ImagePath> selectedImages = new ArrayList<>();
    private ImagePickerAdapter.OnItemClickListener itemClickListener = null;
    Context context;
    /**
     * Set through setCurrentUser; while null, rows show no time and no rejection message.
     */
    NavItem currentUser;
    Marker callback;
    NativeExpressAdLoader adManager;
    public DymicInfoAdapter(Context context) {
        super(context);
        this.context=context;
        adManager = new NativeExpressAdLoader();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder vh = (MyViewHolder) holder;

        VideoInfo vi = data.get(position);

        // type must be a decimal integer string: 0 means no media, 1 an image grid, 2 a video, and
        // other values hide the media area.
        int type = Integer.parseInt(vi.type);
        switch (type){
            case 0:
                vh.contentText.setVisibility(View.GONE);
                // Clears any grid or video left in a recycled holder before hiding the area.
                vh.mediaContainer.removeAllViews();
                vh.mediaContainer.setVisibility(View.GONE);
                break;
            case 1:
                vh.mediaContainer.setVisibility(View.VISIBLE);
                vh.contentText.setVisibility(View.GONE);
                // A new grid and image adapter are built on every bind, so a recycled row never
                // keeps the previous post's images.
                GridView gv = new NpcGridView(context);
                // Column count follows the image count: 1 gives 1 column, 2 or 4 give 2 (4 becomes
                // a 2x2 block), and 3, 5, 6, 9 and any other count give 3, so 7 images fall to the
                // default and fill three rows.
                switch (vi.resInfos.arrlist.size()){
                    case 1://1张
                        gv.setNumColumns(1);
                        break;
                    case 2://2张
                        gv.setNumColumns(2);
                        break;
                    case 3://3张
                        gv.setNumColumns(3);
                        break;
                    case 4://4张
                        gv.setNumColumns(2);
                        break;
                    case 5://5张
                        gv.setNumColumns(3);
                        break;
                    case 6://6张
                        gv.setNumColumns(3);
                        break;
                    case 9://9张
                        gv.setNumColumns(3);
                        break;

                    default:
                        gv.setNumColumns(3);
                        break;
                }
                CardImageAdapter imageAdapter = new CardImageAdapter();
                // The adapter's context is cast to Activity here and in the ad code, so it must be
                // constructed with an Activity or the cast throws.
                imageAdapter.setActivity((Activity) context);
                imageAdapter.setItems(vi.resInfos.arrlist);
                gv.setAdapter(imageAdapter);
                // Routing image taps to this adapter lets onImgItemClick open the full-size viewer
                // with the whole image list.
                imageAdapter.setOnImgItemClickListener(this);

                vh.mediaContainer.removeAllViews();
                vh.mediaContainer.addView(gv);
                vh.mediaContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
                vh.contentText.setVisibility(View.GONE);
                NpcVideoItemView  videoItemView=new NpcVideoItemView(context) ;
                TxVideoPlayerController  videoPlayerController=new TxVideoPlayerController(context);
                videoPlayerController.setFullScreenOff(false);
                videoItemView.setController(videoPlayerController);
                List<ImageResource> imageResources=vi.resInfos.arrlist;
                // A video post with no resources hides the media area; otherwise the whole
                // VideoInfo goes to the item view, replacing the old children.
                if(imageResources==null||imageResources.size()==0){
                    vh.mediaContainer.setVisibility(View.GONE);
                }else{
                    videoItemView.setVideoInfo(vi);
                    vh.mediaContainer.removeAllViews();
                    vh.mediaContainer.addView(videoItemView);
                    vh.mediaContainer.setVisibility(View.VISIBLE);
                }
                break;
            default:
                vh.contentText.setVisibility(View.GONE);
                vh.mediaContainer.setVisibility(View.GONE);
                break;
        }


        // the title is Base64 encoded; fall back to the raw value
        byte[] bytes;
        try {
            bytes = Base64.decode(vi.title, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        // Decodes with the platform default charset; a decode failure leaves an empty array, so
        // the raw title is shown instead.
        String decoded = new String(bytes);
        // A title that is not Base64 or decodes to nothing falls back to the raw title. Any
        // non-empty result is shown as decoded, using the platform default charset.
        if(TextUtils.isEmpty(decoded)) {
            vh.titleText.setText(vi.title);
        }else{
            vh.titleText.setText(decoded);
        }

        // Time is shown only when the current user is viewing their own posts of type -1 or -2,
        // for example "label  #  time  "; in all other cases only the label name is shown.
        if(currentUser!=null&&currentUser.isSelf&&(currentUser.type==-1||currentUser.type==-2)){
            vh.time.setText(vi.lable.lablename+"  #  "+vi._time+"  ");
        }else {
            vh.time.setText(vi.lable.lablename + "  ");
        }
        vh.nickname.setText(vi.user.nickname);
        Uri uri = Uri.parse(vi.user.image);
        Glide.with(context).load(uri)
                .apply(bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(vh.avatar);

        // The message count gets the post as a tag like the praise box, because onClick handles
        // both ids the same way.
        vh.msgCount.setTag(vi);
        vh.praiseButton.setTag(vi);
        vh.praiseButton.setOnClickListener(this);
        vh.goodCount.setText(vi.good);
        // The counts are concatenated with an empty string so setText receives text.
        vh.msgCount.setText(vi.msgNum+"");
        vh.badCount.setText(vi.bad+"");
        vh.shareCount.setText(vi.share+"");


        // Rejection reasons appear only for the owner's own posts of type -2, shown after a fixed
        // prefix.
        if(currentUser!=null&&currentUser.isSelf&&currentUser.type==-2){
            vh.errorMsg.setVisibility(View.VISIBLE);
            vh.errorMsg.setText("不通过原因：  "+vi.errmsg);
        }else{
            vh.errorMsg.setVisibility(View.GONE);
        }
        // Positions 0, 5, 10 and so on qualify, and only while the preference is true; for example
        // position 10 gives 10 % 5 == 0.
        boolean isShowAdView = position%5==0&&PrefsHelper.getInstance(context).getBoolean("adview_tag");
        if (isShowAdView){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            View adlayout = inflater.inflate(R.layout.item_native_ad, null);
            LinearLayout adview = adlayout.findViewById(R.id.feedbox);
            // Removes an ad left by an earlier bind so a recycled holder holds only one.
            if (vh.adContainer.getChildCount() > 0) {
                vh.adContainer.removeAllViews();
            }
            vh.adContainer.addView(adlayout);
            vh.adContainer.setVisibility(View.VISIBLE);
            // The loader fills the feedbox inside the newly inflated ad layout.
            adManager.loadAd(adview, (Activity)context,"YOUR_DYNAMIC_AD_SLOT_ID");

            // The ad layout's name and icon are filled with a random poem title and a random
            // circle-cropped image.
            TextView title = adlayout.findViewById(R.id.user_name);
            title.setText(RandomContent.randomPoemTitle());

            Glide.with(context).load(Uri.parse(RandomContent.randomImageUrl()))
                    .apply(bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .into((ImageView) adlayout.findViewById(R.id.user_icon));
        }else{
            vh.adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemType(int position) {
        // A single view type, so every row uses item_dymic_info.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.item_dymic_info, parent, false);
        return new MyViewHolder(root);
    }

    @Override
    public void onImgItemClick(View v, int center, List<ImageResource> result) {
        //第一步 清空选择集合
        selectedImages.clear();

        //第二步 组装数据
        for (ImageResource item : result) {
            ImagePath image = new ImagePath();
            image.path = item.imgPath;
            selectedImages.add(image);
        }

        //第三步 启动大图展示Activity
        Intent intent = new Intent();
        //传入 选中图片的列表 以及 选中的图片位置
        intent.putExtra("name", selectedImages);
        intent.setClass(context, ScaleImageActivity.class);
        //传入 选中图片的列表 以及 选中的图片位置
        intent.putExtra("from", center);
        context.startActivity(intent);
    }

    public void setCurrentUser(NavItem usr){
        this.currentUser=usr;
    }
    public void setCallback(Marker callback) {this.callback = callback; }

    @Override public void onClick(View v) {
        Log.i("aa","=============onClick===");
        // Both handled ids carry the post as a tag, set during bindItem.
        VideoInfo vi =(VideoInfo) v.getTag();
        PrefsHelper.getInstance(context).getString("OpenId");
        Log.i("aa","=============onClick===");
        // Taps on the praise box and on the message count both open the post's detail screen with
        // the VideoInfo under "intentkey_value".
        switch (v.getId()) {
            case R.id.praise_box:
            case R.id.msg_count:
                Intent intent = new Intent(context, DymicInfoActivity.class);
                intent.putExtra("intentkey_value",vi);
                context.startActivity(intent);
                break;
        }
    }
    public void setOnItemClickListener(ImagePickerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
