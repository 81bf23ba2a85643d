/*
 * A cancellable bottom sheet whose buttons either open app screens or launch a WeChat mini
 * program. The first, second and cancel buttons dismiss the sheet, report 1, 2 or 0 to an optional
 * listener, and start an activity. The mini-program button leaves the sheet open and goes through
 * the WeChat SDK. The SDK handle is created in onCreate, so the WeChat methods work only after the
 * dialog has been created.
 */
package com.pridatra.npc.egpullhair.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmelix.view.impl.OnIndexChangeListener;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.DymicEmojeResImageActivity;
import com.pridatra.npc.egpullhair.ui.PublishResActivity;
import com.pridatra.npc.egpullhair.ui.StaticEmojeCamreaActivity;
import com.tdpanda.npclib.www.util.ToastShowUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView firstButton;
    private TextView secondButton;
    private OnIndexChangeListener itemClickListener;
     /**
      * Null until onCreate runs; isWeChatInstalled and launchMiniProgram both dereference it.
      */
     private IWXAPI wxApi;

    public ShareDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    /**
     * 检查设备上是否安装微信
     */
    public boolean isWeChatInstalled(Context context) {
        // Asks the SDK first, then falls back to scanning installed packages, so a yes from either
        // source is enough.
        if (wxApi.isWXAppInstalled()) {
            return true;
        }
        // Summary of ApplicationInfo information of the installed software is
        // obtained
        final List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                final String packageName = packageInfos.get(i).packageName;
                // The package name is compared ignoring case.
                if (packageName.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 打开小程序
     */
    public void launchMiniProgram(Context context) {

        if (isWeChatInstalled(context)) {
            // Builds a request for the WeChat SDK to open a mini program, given by its original
            // id, at the given page path.
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            req.path = "pages/index/index?type=26";                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
        } else {
            // Without WeChat, the user sees a toast and no request is sent.
            ToastShowUtil.toast(context, "请安装微信客户端");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.first_button:
                // Dismissed before the listener call and the new activity, so the sheet is gone
                // when the next screen opens.
                dismiss();

                if (itemClickListener != null) {
                    itemClickListener.onIndexChanged(1);
                }
                intent = new Intent(context, DymicEmojeResImageActivity.class);
                // The receiving activity reads this integer extra under the key "INTENTKEY_key".
                intent.putExtra("INTENTKEY_key", 1);
                context.startActivity(intent);


                break;
            case R.id.second_button:
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onIndexChanged(2);
                }
                intent = new Intent(context, StaticEmojeCamreaActivity.class);
                context.startActivity(intent);

                break;

            case R.id.cancel_button:
                // Unlike the other two choice buttons, this branch starts its activity before it
                // dismisses and reports index 0.
                intent = new Intent(context, PublishResActivity.class);
                intent.putExtra("INTENTKEY_key", 1);
                context.startActivity(intent);
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onIndexChanged(0);
                }
                break;
            // This branch leaves the dialog open and reports nothing to the listener.
            case R.id.shareMini:
                /////点击分享到小程序
                launchMiniProgram(getContext());
                break;
            case R.id.close_button:
                // Closes without a listener call, as do outside taps and back, since the dialog is
                // cancellable.
                dismiss();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dowith);
        // Creates the SDK handle that the WeChat methods use; it exists from here on, before any
        // click can reach them.
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");

        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);
        findViewById(R.id.shareMini).setOnClickListener(this);


        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void setOnItemClickListener(OnIndexChangeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
