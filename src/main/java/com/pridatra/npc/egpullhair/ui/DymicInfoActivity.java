/*
 * Shows one post passed in through the launching intent, with its author, title, media, reaction
 * counts and a paged comment list, and lets the viewer like it, "boo" it, follow the author,
 * comment on it or share it as a mini-program card through the WX API. onCreate reads the post
 * into resItem, initViews builds the comment list and requests page 0, and bindData fills the
 * header views and stores the view fields that the reaction and comment callbacks later update.
 * The like and boo actions are limited to one per post by a locally stored record keyed by
 * videoid, and they play an SVGA animation. share() builds a thumbnail and hands its bytes to
 * shareHandler, which assembles and sends the request. The page field is shared by the scroll
 * listener, loadComments and onActivityResult.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.solmelix.uitl.BitmapUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.SpUtil;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.solmelix.view.SpacesItemDecoration;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.CardImageAdapter;
import com.pridatra.npc.egpullhair.adapter.CommentAdapter;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.model.ImageResource;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.pridatra.npc.egpullhair.util.RandomContent;
import com.pridatra.npc.egpullhair.videoUitl.TxVideoPlayerController;
import com.pridatra.npc.egpullhair.videoUitl.VideoPlayerManager;
import com.pridatra.npc.egpullhair.view.NpcGridView;
import com.pridatra.npc.egpullhair.view.NpcVideoItemView;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for every tappable header view and as the image-grid callback, so
 * all taps end up in onClick or onImgItemClick.
 */
public class DymicInfoActivity extends AppCompatActivity implements View.OnClickListener, CardImageAdapter.OnImgItemClickListener {

    /**
     * The post being shown; its videoid is the ResId or id in every request and the key for the
     * stored like and boo records.
     */
    VideoInfo resItem;
    TextView emptyView;
    TextView commentCount;
    TextView goodCount;
    TextView shareCount;
    TextView followButton;
    TextView badCount;
    CommentAdapter commentAdapter;
    /**
     * Given to the adapter in initViews; loadComments then edits the list only through
     * commentAdapter.getItems().
     */
    List<Comment> comments = new ArrayList<>();
    /**
     * Moves to the next page only while the adapter allows loading more, for example from page 0
     * to page 1 on the first scroll to the bottom. loadComments turns this off after a short page,
     * a false reply or a failed request, which ends paging.
     */
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            if (commentAdapter.isLoadMoreEnabled()) {
                page++;
                loadComments(page, true);
            }
        }
    };
    /**
     * Zero-based comment page sent as the page query parameter; reset to 0 for a fresh load and
     * stepped back by loadComments when there is no network.
     */
    int page = 0;//评论当前页
    RecyclerView recyclerView;

    /**
     * Created and registered in onCreate; shareHandler uses it, so a share can only happen after
     * onCreate has finished.
     */
    private IWXAPI wxApi;

    /**
     * Receives the JPEG-style thumbnail bytes in msg.obj from both branches of share(), so the
     * mini-program request is built in one place whichever way the thumbnail was made.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            byte[] thumbData = (byte[]) msg.obj;
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // The post's videoid is passed to the mini-program page as its pid query value.
            miniProgramObj.path =  "/pages/zuoweninfo/zuoweninfo?pid="+resItem.videoid;           //小程序页面
            WXMediaMessage wxMessage = new WXMediaMessage(miniProgramObj);
            byte[] bytes;
            // The title is stored Base64-encoded. Text that is not valid Base64 makes decode
            // throw, which leaves an empty array, so the raw title is used instead.
            try {
                bytes = Base64.decode(resItem.title, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            // Builds the string with the platform default charset.
            String title = new String(bytes);

            // Covers both a failed decode and an empty decoded title, and falls back to the raw
            // title for the card text.
            if(TextUtils.isEmpty(title)){
                wxMessage.title = wxMessage.description = resItem.title;
            }else {
                wxMessage.description = title;
                wxMessage.title = title;
            }

            // The thumbnail is 200x200 for image and video posts, or a full bundled icon for other
            // types.
            wxMessage.thumbData  = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            req.message = wxMessage;
            // Sends the card to a single chat session rather than a timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
            // Closes the dialog that share() opened, once the request has been handed to the WX
            // API.
            LoadingDialogHelper.dismissDialog();
        }
    };


    /**
     * Records a like for the post. It stops quietly when there is no post or no network, and shows
     * a toast if a like record already exists. The animation starts before the request, so it
     * plays whatever the server answers.
     */
    private void addGood() {
        if (resItem == null) {
            return;
        }
        if (!NetworkUtil.getInstance().checkNetwork(this)) {
            return;
        }

        // The record is written only in the success callback, so a failed request leaves the post
        // able to be liked again.
        if (SpUtil.contains(DymicInfoActivity.this, "addGood_app_id_", resItem.videoid)) {
            ToastUtil.show(this, "重复点赞无效", 2000);
            return;
        }
        playSvgaAnimation("goodres");
        String url = "http://api.example//egpull/add_good.php?";
        Log.i("aa", url);
        Map<String, String> params = new HashMap<>();
        params.put("ResId", resItem.videoid);
        HttpMannanger.getSafeFromPost(DymicInfoActivity.this, url, params, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {
                // Stores the record that both this guard and bindData's heart icon read, so the
                // liked state survives leaving the screen.
                SpUtil.put(DymicInfoActivity.this, "addGood_app_id_", resItem.videoid);
                String strGood = resItem.good;
                // Adds one to the count received with the post, without updating resItem.good. For
                // example, a good value of "12" shows "13" however many times this runs.
                int num = Integer.parseInt(strGood);
                num++;
                goodCount.setText(num + "");
                goodIcon.setImageResource(R.mipmap.icon_heart_full);
            }

            @Override
            public void onBackListenerFailer(Object o) {
                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }
        });
    }


    /**
     * Reports the share to the server with no callback, so its result is ignored, and then
     * prepares a thumbnail. The loading dialog is closed either by shareHandler or by the Glide
     * failure branch.
     */
    private void share() {
        if (resItem == null) {
            return;
        }
        LoadingDialogHelper.showDialog(this, "");

        String url = "http://api.example//egpull/add_share.php?";
        Log.i("aa", url);
        Map<String, String> params = new HashMap<>();
        params.put("ResId", resItem.videoid);
        HttpMannanger.getSafeFromPost(DymicInfoActivity.this, url, params, null);

        // Types 1 and 2 are the image and video posts (see bindData), and both take their
        // thumbnail from the first entry of resInfos.arrlist.
        if (Integer.parseInt(resItem.type) == 1 || Integer.parseInt(resItem.type) == 2) {
            Glide.with(this).asBitmap()

                    .load(resItem.resInfos.arrlist.get(0).imgPath)//原图url
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            // Always scales to 200x200 with filtering, whatever the aspect ratio,
                            // so a 1200x800 image is squashed to a square.
                            Bitmap thumb = Bitmap.createScaledBitmap(resource, 200, 200, true);
                            Message message = new Message();
                            message.obj = BitmapUtil.toByteArray(thumb, true);
                            shareHandler.sendMessage(message);
                            // Returning false lets Glide go on to deliver the bitmap to its target
                            // as usual.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Without this, a failed image load would leave the dialog showing,
                            // because shareHandler never runs in that case.
                            LoadingDialogHelper.dismissDialog();
                            return false;
                        }

                    }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);


        } else {
            // Posts with no image use a random bundled icon as the card thumbnail.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), RandomContent.randomIconResId());
            Message message = new Message();
            message.obj = BitmapUtil.toByteArray(bitmap, true);
            shareHandler.sendMessage(message);
        }


    }

    /**
     * Works like addGood for the boo reaction, using its own record key, the "badres" animation,
     * resItem.bad and the boo icon.
     */
    private void addBad() {
        if (resItem == null) {
            return;
        }
        if (!NetworkUtil.getInstance().checkNetwork(this)) {
            return;
        }
        if (SpUtil.contains(DymicInfoActivity.this, "addbad_app_id_", resItem.videoid)) {
            ToastUtil.show(this, "重复嘘无效", 2000);
            return;
        }
        playSvgaAnimation("badres");

        String url = "http://api.example//egpull/add_bad.php?";
        Log.i("aa", url);
        Map<String, String> params = new HashMap<>();
        params.put("ResId", resItem.videoid);
        HttpMannanger.getSafeFromPost(DymicInfoActivity.this, url, params, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {

                SpUtil.put(DymicInfoActivity.this, "addbad_app_id_", resItem.videoid);
                Log.i("aa", o.toString() + "==========addGood===");
                String strBad = resItem.bad;

                // As with likes, the label shows the stored count plus one and resItem.bad is left
                // unchanged.
                int num = Integer.parseInt(strBad);
                num++;

                badCount.setText(num + "");
                badIcon.setImageResource(R.mipmap.icon_xu_full);
            }

            @Override
            public void onBackListenerFailer(Object o) {

                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {

                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }
        });
    }

    /**
     * Hides the follow button when the viewer's stored OpenId matches the author's openId;
     * otherwise it sets the button's selected state and its label from isFollow.
     */
    private void updateFollowState(boolean isFollow) {
        String myOpenId = PrefsHelper.getInstance(this).getString("OpenId");
        if (myOpenId.equals(resItem.user.openId)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setSelected(isFollow);
            if (isFollow) {
                followButton.setText("已关注");
            } else {
                followButton.setText("关注");
            }
        }
    }

    ImageView goodIcon;
    ImageView badIcon;

    private void initState(boolean isFollow) {
        Map<String, String> params = new HashMap<>();
    }

    /**
     * Must run before bindData, because bindData calls updateFollowState, which uses followButton.
     * It wires the comment RecyclerView with 2dp spacing, opens the loading dialog and starts the
     * first comment load, then loads an ad into the feedbox view.
     */
    private void initViews() {
        followButton = findViewById(R.id.text_follow);
        followButton.setOnClickListener(this);
        followButton.setVisibility(View.VISIBLE);
        svgaImageView = findViewById(R.id.orgimg);
        recyclerView = findViewById(R.id.myrecyclerview);


        commentAdapter = new CommentAdapter(this);
        commentAdapter.setData(comments);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Both spacing values are 2dp converted to pixels for the current screen density.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(DensityUtil.dip2px(DymicInfoActivity.this, 2), DensityUtil.dip2px(DymicInfoActivity.this, 2));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnScrollListener(scrollListener);

        findViewById(R.id.comment_count).setOnClickListener(this);
        findViewById(R.id.duihua_img).setOnClickListener(this);
        findViewById(R.id.user_all_works).setOnClickListener(this);
        // Starts from the first page; every path through loadComments closes the dialog opened on
        // the next line.
        page = 0;
        LoadingDialogHelper.showDialog(this, "");
        loadComments(page, false);
        new NativeExpressAdLoader().loadAd(findViewById(R.id.feedbox), this, "YOUR_AD_SLOT_ID");

    }

    /**
     * The parameter page hides the field, so the rollback below has to use this.page. The comment
     * callbacks write to emptyView, which bindData assigns, so bindData must run before a reply is
     * handled.
     */
    private void loadComments(int page, boolean isLoadMore) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(this)) {

            if (isLoadMore) {
                this.page--; // nothing was loaded, so a later scroll asks for this page again
            }
            LoadingDialogHelper.dismissDialog();
            return;
        }

        String url = "http://api.example//egpull/getComments.php?";
        // Requests comments with GET, passing the post id and page in the query string.
        HttpMannanger.getSafeHttp(this, url + "id=" + resItem.videoid + "&page=" + page, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {
                // The outer JSON has a J_return flag, and J_data is itself a JSON string that is
                // parsed again into the Comment list.
                ListResponse response = JSON.parseObject(o.toString(), ListResponse.class);
                if (response.J_return) {
                    emptyView.setVisibility(View.GONE);
                    List<Comment> commentList = JSON.parseArray(response.J_data, Comment.class);
                    // A load-more call appends; a fresh load empties the list first, so reloading
                    // page 0 after a new comment does not duplicate entries.
                    if (isLoadMore) {
                        commentAdapter.getItems().addAll(commentList);
                    } else {
                        commentAdapter.getItems().clear();
                        commentAdapter.getItems().addAll(commentList);
                    }
                    // 20 is the page size. A shorter page, for example 7 items, means it is the
                    // last one, so paging stops and the footer appears. A full page of 20 allows
                    // one more request, even if that request then returns nothing.
                    if (commentList.size() < 20) {
                        commentAdapter.setLoadMoreEnabled(false);
                        commentAdapter.setHasFooter(true);
                    } else {
                        commentAdapter.setLoadMoreEnabled(true);
                    }
                    commentAdapter.notifyDataSetChanged();
                } else {
                    try {
                        ResponseData data = JSON.parseObject(response.J_data, ResponseData.class);
                        // The empty view appears only when nothing is listed yet, so a false reply
                        // on a later page keeps the comments already shown.
                        if (commentAdapter.getItems().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Any false reply ends paging and shows the footer.
                    commentAdapter.setLoadMoreEnabled(false);
                    commentAdapter.setHasFooter(true);
                    commentAdapter.notifyDataSetChanged();
                }
                LoadingDialogHelper.dismissDialog();
            }

            @Override
            public void onBackListenerFailer(Object o) {
                // Errors turn off load-more without stepping page back. Scrolling then stops
                // asking for more until a fresh load through onActivityResult sets paging again
                // from the reply size.
                LoadingDialogHelper.dismissDialog();
                commentAdapter.setLoadMoreEnabled(false);
                commentAdapter.notifyDataSetChanged();
                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                LoadingDialogHelper.dismissDialog();
                commentAdapter.setLoadMoreEnabled(false);
                commentAdapter.notifyDataSetChanged();
                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }
        });
    }

    SVGAImageView svgaImageView;

    /**
     * Finds the header views and keeps the reaction views in fields for addGood and addBad. It
     * chooses the media area by post type: 0 hides it, 1 shows an image grid and 2 shows a video
     * view; any other type leaves the layout's default. It then fills the title, author, avatar
     * and counts, and sets the reaction icons from the stored records.
     */
    private void bindData(VideoInfo videoInfo) {
        TextView typeLabel = findViewById(R.id.title_type);
        ImageView userImage = this.findViewById(R.id.simpleDraweeView);
        TextView nicknameText = this.findViewById(R.id.nickname);
        TextView timeText = findViewById(R.id.time);
        TextView contentText = findViewById(R.id.content);
        // Removes any line limit so the full post text shows on this screen.
        contentText.setMaxLines(Integer.MAX_VALUE);
        emptyView = findViewById(R.id.dymicinfobox2);
        emptyView.setOnClickListener(this);
        goodCount = findViewById(R.id.good_count);
        commentCount = findViewById(R.id.comment_count);
        goodIcon = findViewById(R.id.good_img);
        badIcon = findViewById(R.id.bad_img);


        LinearLayout mediaBox = findViewById(R.id.mediabox);
        findViewById(R.id.good_box).setOnClickListener(this);
        badCount = findViewById(R.id.bad_count);
        shareCount = findViewById(R.id.share_count);

        updateFollowState(videoInfo.isFollow);

        userImage.setOnClickListener(this);
        int resType = Integer.parseInt(videoInfo.type);
        switch (resType) {
            case 0: {
                typeLabel.setVisibility(View.GONE);
                mediaBox.setVisibility(View.GONE);
            }
            break;
            case 1: {
                mediaBox.setVisibility(View.VISIBLE);
                typeLabel.setVisibility(View.GONE);
                NpcGridView gridView = new NpcGridView(this);
                // Chooses the column count from the image count: 1 image gives 1 column, 2 or 4
                // images give 2 columns (4 become a 2x2 grid), and every other count gives 3
                // columns. For example, 7 images make three rows of 3, 3 and 1.
                switch (videoInfo.resInfos.arrlist.size()) {
                    case 1:
                        gridView.setNumColumns(1);
                        break;
                    case 2:
                    case 4:
                        gridView.setNumColumns(2);
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 9:
                        gridView.setNumColumns(3);
                        break;
                    default:
                        gridView.setNumColumns(3);
                        break;
                }
                CardImageAdapter cardAdapter = new CardImageAdapter();
                cardAdapter.setActivity(this);
                cardAdapter.setOnImgItemClickListener(this);
                cardAdapter.setMode(1);
                cardAdapter.setItems(videoInfo.resInfos.arrlist);
                gridView.setAdapter(cardAdapter);
                mediaBox.removeAllViews();
                mediaBox.addView(gridView);
                mediaBox.setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                typeLabel.setVisibility(View.GONE);
                NpcVideoItemView videoItemView = new NpcVideoItemView(this);
                videoItemView.setController(new TxVideoPlayerController(this));
                videoItemView.setVideoInfo(videoInfo);
                try {
                    // Starts playback only from the idle state. Exceptions are caught so a player
                    // error does not stop the rest of the header from being bound.
                    if (videoItemView.videoPlayer.isIdle()) {
                        videoItemView.videoPlayer.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Clearing the area first makes sure only one media view is shown.
                mediaBox.removeAllViews();
                mediaBox.addView(videoItemView);
                mediaBox.setVisibility(View.VISIBLE);
            }
            break;
            default:

                break;
        }

        // Uses the same Base64 fallback as shareHandler, so a title that fails to decode is shown
        // as stored.
        byte[] bytes;
        try {
            bytes = Base64.decode(videoInfo.title, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        String title = new String(bytes);

        if (TextUtils.isEmpty(title)) {
            contentText.setText(videoInfo.title);
        } else {
            contentText.setText(title);
        }
        // The label name fills the time text, with two trailing spaces.
        timeText.setText(videoInfo.lable.lablename + "  ");
        nicknameText.setText(videoInfo.user.nickname);
        Uri headImage = Uri.parse(videoInfo.user.image);
        // Loads the author's avatar and crops it into a circle.
        Glide.with(this).load(headImage).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(userImage);
        // These tags carry the post, but onClick reads resItem rather than the tags.
        commentCount.setTag(videoInfo);
        commentCount.setOnClickListener(this);
        findViewById(R.id.good_box).setTag(videoInfo);
        commentCount.setText(videoInfo.msgNum + "");
        findViewById(R.id.dymicinfobox).setOnClickListener(this);
        findViewById(R.id.share_box).setTag(videoInfo);
        findViewById(R.id.share_box).setOnClickListener(this);
        findViewById(R.id.good_box).setOnClickListener(this);
        findViewById(R.id.bad_box).setOnClickListener(this);
        goodCount.setText(videoInfo.good);
        badCount.setText(videoInfo.bad + "");
        shareCount.setText(videoInfo.share + "");

        // Records from earlier visits decide whether each icon starts full or empty.
        if (SpUtil.contains(DymicInfoActivity.this, "addGood_app_id_", resItem.videoid)) {
            goodIcon.setImageResource(R.mipmap.icon_heart_full);
        } else {
            goodIcon.setImageResource(R.mipmap.icon_heart_empty);
        }
        if (SpUtil.contains(DymicInfoActivity.this, "addbad_app_id_", resItem.videoid)) {
            badIcon.setImageResource(R.mipmap.icon_xu_full);
        } else {
            badIcon.setImageResource(R.mipmap.icon_xu_empty);
        }
    }

    /**
     * Sends the viewer to LoginActivity when no OpenId is stored, and refuses to follow the
     * viewer's own id. Otherwise it posts the follower id (f_Id) and the followed id (t_Id).
     */
    private void followUser(String tOpenId) {
        String fOpenId = PrefsHelper.getInstance(this).getString("OpenId");

        if (TextUtils.isEmpty(fOpenId)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        if (tOpenId.equals(fOpenId)) {
            ToastUtil.show(this, "自己不能关注自己", 2000);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("f_Id", fOpenId);
        params.put("t_Id", tOpenId);


        HttpMannanger.getSafeFromPost(this, "http://api.example//egpull/add_follow.php?", params, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {

                // An empty reply body is treated as a failed follow.
                if (!TextUtils.isEmpty(o.toString())) {
                    ApiResponse response = JSON.parseObject(o.toString(), ApiResponse.class);
                    if (response.J_return) {
                        ResponseData data = response.J_data;
                        // Only code 1 counts as success; any other code, or a false J_return,
                        // shows the server's msg in a toast.
                        if (data.code == 1) {
                            updateFollowState(true);
                            // Keeps resItem in step with the button, so the post later passed to
                            // other screens shows the author as followed.
                            resItem.isFollow = true;
                        } else {
                            ToastUtil.show(DymicInfoActivity.this, data.msg, 2000);
                        }
                    } else {
                        ResponseData data = response.J_data;
                        ToastUtil.show(DymicInfoActivity.this, data.msg, 2000);
                    }
                } else {
                    ToastUtil.show(DymicInfoActivity.this, "关注失败", 2000);
                }
            }

            @Override
            public void onBackListenerFailer(Object o) {
                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                ToastShowUtil.toast(DymicInfoActivity.this, o.toString());
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The video player manager gets the back press first; the activity closes only if the
        // manager does not handle it.
        if (VideoPlayerManager.getInstance().handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dymic_info);


        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");
        // The same extra key is used when this post is forwarded to UserWorksActivity. Without the
        // extra, an empty VideoInfo is used.
        if (getIntent().hasExtra("intentkey_value")) {
            resItem = (VideoInfo) getIntent().getSerializableExtra("intentkey_value");
        } else {
            resItem = new VideoInfo();
        }
        // Order matters here: initViews sets followButton and starts the comment load, bindData
        // then uses followButton and assigns emptyView, and the WX API is set up last.
        initViews();
        bindData(resItem);
        initState(false);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Reused for every image tap and cleared each time before it is refilled.
     */
    ArrayList<ImagePath> imageItems = new ArrayList<>();

    @Override
    public void onImgItemClick(View view, int position, List<ImageResource> items) {

        imageItems.clear();
        for (ImageResource resource : items) {
            ImagePath imagePath = new ImagePath();
            imagePath.path = resource.imgPath;
            imageItems.add(imagePath);
        }

        Intent intent = new Intent();
        intent.putExtra("name", imageItems);
        intent.setClass(this, ScaleImageActivity.class);
        intent.putExtra("from", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Routes every tap to its action. The three comment entry points open the editor with
        // request code 1, which onActivityResult checks for.
        switch (view.getId()) {
            case R.id.text_follow://添加关注按钮
                followUser(resItem.user.openId);
                break;
            case R.id.good_box://点赞
                addGood();
                break;
            case R.id.bad_box://嘘
                addBad();
                break;
            case R.id.share_box://转发
                share();
                break;
            case R.id.comment_count://评论数
            case R.id.dymicinfobox://评论
            case R.id.dymicinfobox2://空评论
                Intent intent = new Intent();
                intent.setClass(this, EditComentActivity.class);
                intent.putExtra("INTENTKEY_key", resItem);
                // Starts the editor so that a successful comment triggers a comment reload when
                // the editor returns.
                startActivityForResult(intent, 1);
                break;
            case R.id.user_all_works:
                Intent userWorksintent = new Intent();
                userWorksintent.setClass(this, UserWorksActivity.class);
                userWorksintent.putExtra("intentkey_value", resItem);
                startActivity(userWorksintent);
            default:
                break;
        }

    }


    /**
     * Shows the overlay and parses the named SVGA asset, starting the animation once parsing
     * completes. The callback hides and stops the overlay when playback ends. Parse errors are
     * ignored.
     */
    private void playSvgaAnimation(String resid) {
        svgaImageView.setVisibility(View.VISIBLE);
        SVGAParser parser = new SVGAParser(this);
        try {
            parser.parse(resid, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
            svgaImageView.setCallback(new SVGACallback() {
                @Override
                public void onRepeat() {
                }

                @Override
                public void onFinished() {
                    Log.i("aa", "====onFinished===");
                    // Hiding the overlay when playback ends frees the header for taps again and
                    // stops the last frame from staying on screen.
                    svgaImageView.setVisibility(View.GONE);
                    svgaImageView.stopAnimation();
                    svgaImageView.stopAnimation(true);
                }

                @Override
                public void onStep(int frame, double percentage) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen; super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the shared player whenever the screen stops being visible, so a video does not
        // keep playing in the background.
        VideoPlayerManager.getInstance().releasePlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the comment editor (request code 1) triggers a full reload
        // from page 0, which replaces the list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 0;
            loadComments(page, false);
        }
    }


}
