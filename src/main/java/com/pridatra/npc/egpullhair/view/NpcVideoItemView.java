/*
 * Wraps a TxVideoPlayer that fills this frame, passes it a controller and the address taken from a
 * post, and keeps the frame at 16:9 of its width. Call setController before setVideoInfo, because
 * the cover picture is passed on only when the player already has a controller.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pridatra.npc.egpullhair.model.ImageResource;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.videoUitl.TxVideoPlayer;
import com.pridatra.npc.egpullhair.videoUitl.TxVideoPlayerController;

/**
 * The video of a post: a {@link TxVideoPlayer} (public field videoPlayer) in a 16:9 box as wide
 * as its row.
 */
public class NpcVideoItemView extends FrameLayout {

    public TxVideoPlayer videoPlayer;

    public NpcVideoItemView(Context context) {
        this(context, null);
    }

    public NpcVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoPlayer = new TxVideoPlayer(context);
        // The player fills the frame, so the 16:9 height chosen in onMeasure is also its height.
        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(TxVideoPlayerController controller) {
        videoPlayer.setController(controller);
    }

    /**
     * Plays the post's first resource: its resPath when set (imgPath is then the cover
     * picture), else its imgPath.
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        // With no info or an empty resource list, setUp is not called and the player keeps
        // whatever it had.
        if (videoInfo == null || videoInfo.resInfos == null || videoInfo.resInfos.arrlist == null
                || videoInfo.resInfos.arrlist.isEmpty()) {
            return;
        }
        // Only the first resource is used; any others are ignored.
        ImageResource res = videoInfo.resInfos.arrlist.get(0);
        if (!TextUtils.isEmpty(res.resPath)) {
            videoPlayer.setUp(res.resPath);
            if (videoPlayer.getController() != null) {
                videoPlayer.getController().setImage(res.imgPath);
            }
        } else {
            videoPlayer.setUp(res.imgPath);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height from the parent is kept. An unspecified width carries no usable size, so
        // it is skipped too.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer division rounds down: a width of 1080 gives 1080 * 9 / 16 = 607.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
