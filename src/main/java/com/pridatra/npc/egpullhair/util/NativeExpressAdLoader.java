/*
 * Loads one native express ad through the ad SDK's TTAdNative and puts its rendered view into a
 * LinearLayout. loadAd is the entry point: when the adview_tag preference is set, it creates
 * adNative, asks for permissions and requests the ad. The load callback keeps the first ad in
 * expressAd and attaches listeners in bindExpressAd. Only then does it call render, whose success
 * callback swaps the view into the container.
 */
package com.pridatra.npc.egpullhair.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.ad.TTAdHelper;

import java.util.List;

public class NativeExpressAdLoader {
    /**
     * Created anew on each requestAd call for the given activity.
     */
    private TTAdNative adNative;

    private TTNativeExpressAd expressAd;

    private void bindExpressAd(final Activity act, TTNativeExpressAd ad, final LinearLayout container){
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdShow(View view, int type) {
			}

			@Override
			public void onAdClicked(View view, int type) {
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				// Existing children are removed so the container holds just the latest rendered
				// ad.
				container.removeAllViews();
				container.addView(view);
			}
		});
		configureAd(act, ad, container);
		// 只有交互类型为4的广告才设置下载监听
		if (ad.getInteractionType() != 4){
			return;
		}
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onInstalled(String fileName, String appName) {

			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {

			}
		});
	}
    /**
     * 加载广告
     */
    private void loadExpressAd(final Activity act, String codeId, final LinearLayout container) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, 0)
                .build();

        // Load errors are ignored and leave the container unchanged.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result is ignored; with more than one ad, only the first is
                // used.
                if (ads == null || ads.size() == 0){
                    return;
                }
                expressAd = ads.get(0);
                // Listeners are attached before render so the render callbacks reach them.
                bindExpressAd(act, expressAd, container);
                //调用render方法
                expressAd.render();
            }
        });
    }

    private void configureAd(Activity act, TTNativeExpressAd ad, LinearLayout container) {

    }

    private void requestAd(final LinearLayout container, Activity act, String adUnitId) {
        //创建TTAdNative对象,用于调用广告请求接口
        adNative = TTAdHelper.getAdManager().createAdNative(act);

        //申请部分权限
        TTAdHelper.getAdManager().requestPermissionIfNecessary(act);
        // The flag is checked again after adNative has been created and permissions requested.
        if(PrefsHelper.get(act).getBoolean("adview_tag")) {
            loadExpressAd(act, adUnitId, container);
        }
    }
    public void loadAd(final LinearLayout container, Activity act, String adUnitId) {
    	// When adview_tag is false, nothing is created or requested.
    	if(PrefsHelper.get(act).getBoolean("adview_tag")) {
    		requestAd(container,act,adUnitId);
    	}
    }
}
