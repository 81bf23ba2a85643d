/*
 * Loads a rewarded video ad through the ad SDK and shows it as soon as its media is cached.
 * getInstance hands out one shared manager. initRewardVideo, gated by the adview_tag preference,
 * requests permissions, creates adNative for the activity and calls loadRewardVideoAd. Its
 * callbacks store the loaded ad in rewardVideoAd and attach play and download listeners, then show
 * and clear the ad on caching. The two static helpers derive a name from a URL or path and do not
 * touch instance state.
 */
package com.pridatra.npc.egpullhair.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.ad.TTAdHelper;

public class RewardAdManager {
   
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Set true once a download reports progress and back to false when it goes idle; pause,
     * failure and completion leave it as is.
     */
    private boolean downloading = false;
    private boolean expressMode = false;
    private boolean videoCached = false;
    
    public static String rewardCodeId = "YOUR_REWARD_CODE_ID";
    
    public static String expressCodeId = "YOUR_EXPRESS_CODE_ID";
    
    public static String splashCodeId = "YOUR_SPLASH_CODE_ID";
    
    public static String getLastSegment(String url) {
    	// Null or empty input gives an empty string.
    	if ( TextUtils.isEmpty(url) )  return "";
    	// Returns the piece after the last slash; split drops trailing empty pieces, so
    	// "a/b/c.gif" gives "c.gif" and "a/b/" gives "b".
    	String[] arr = url.split("/");
    	String last = arr[arr.length -1];
    	Log.i("aa", last);
    	return last;
    }
    
    public static String  sanitizeName(String name) {
    	Log.i("aa", name + "");
    	if ( TextUtils.isEmpty(name))  {
    		// A null or empty name falls back to the current time in milliseconds as text.
    		return System.currentTimeMillis() + "" ;
    	}
    	// The pattern is a regex matching a slash followed by any one character: "clip.gif" has no
    	// slash and comes back whole, while "dir/clip.gif" yields "dir".
    	String baseName = name.split("/.")[0];
    	return baseName;
    }
    
    /**
     * Public and non-final, so it can be replaced; if it is set to null, the next getInstance call
     * builds a new manager.
     */
    public static RewardAdManager instance = null;
    public static RewardAdManager getInstance() {
    	if ( instance == null ) {
    		instance = new RewardAdManager();
    	}
   
    	return instance;
    }
    
    /**
     * 加载激励视频广告
     */
    private void loadRewardVideoAd(final Activity act, String codeId, int orientation) {
        /** 设置广告参数 */
        AdSlot adSlot;
        // expressMode selects a template slot with a 500x500 accepted view size; otherwise only
        // the code id is set.
        if (expressMode) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .build();
        }

        // The callbacks run later and capture act, the activity the ad is shown over.
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            /** 视频广告加载失败回调 */
            @Override
            public void onError(int code, String message) {
                // Errors are only logged; no retry is made.
                Log.e("TAG", "Callback --> onError: " + code + ", " + message);
            }

            /** 视频广告素材缓存完成，直接展示 */
            @Override
            public void onRewardVideoCached() {
                // The ad stored by onRewardVideoAdLoad is shown as soon as its media is cached; an
                // overlapping load may already have shown and cleared it.
                videoCached = true;
                if (rewardVideoAd == null) return;
                rewardVideoAd.showRewardVideoAd(act, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                // Clearing the field means a later cached callback cannot show the same ad twice.
                rewardVideoAd = null;
            }

            /** 视频广告已经加载完成 */
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e("TAG", "Callback --> onRewardVideoAdLoad");
                // Each new ad starts as not cached; onRewardVideoCached sets the flag again.
                videoCached = false;
                // Replaces any ad still waiting from an earlier load.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d("TAG", "Callback --> rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("TAG", "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("TAG", "Callback --> rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("TAG", "Callback --> rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e("TAG", "Callback --> rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The verification result, amount and error are only written to the log.
                        String msg = "verify:" + rewardVerify + " amount:" +
                                rewardAmount +
                                " name:" +
                                rewardName +
                                " errorCode:" +
                                errorCode +
                                " errorMsg:" +
                                errorMsg;
                        Log.e("TAG", "Callback --> " + msg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e("TAG", "Callback --> rewardVideoAd has onSkippedVideo");
                    }
                });
                // This listener only updates the downloading flag and logs progress.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        downloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!downloading) {
                            downloading = true;
                        }

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }
        });
        
    }

    public void prepareAd(Activity act) {
    	if ( ! PrefsHelper.get(act).getBoolean("adview_tag")) return;
    }
    /**
     *  初始化并加载激励视频
     */
	public void initRewardVideo(final Activity act,  String codeId) {
		// With adview_tag false, neither adNative nor a load is created.
		if ( ! PrefsHelper.get(act).getBoolean("adview_tag")) return;
		TTAdManager adManager = TTAdHelper.getAdManager();
        //申请部分权限
        TTAdHelper.getAdManager().requestPermissionIfNecessary(act);

        //创建TTAdNative对象,用于调用广告请求接口
        adNative = adManager.createAdNative(act);
		// adNative must be assigned first, since loadRewardVideoAd calls it directly; each call
		// replaces it with one bound to this activity.
		loadRewardVideoAd(act,codeId, 1);
	}
	
    public void prepareBannerAd(final Activity act, String codeId, ViewGroup container) {
    	if ( ! PrefsHelper.get(act).getBoolean("adview_tag")) return;
    }
}
