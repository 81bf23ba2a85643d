/*
 * Runs the user's profile screen. It shows profile fields saved in PrefsHelper, fan and follow
 * counts fetched from the server, and the size of the external cache with an option to clear it.
 * It also handles logout, checking for updates and links to other screens. onCreateView inflates
 * the layout, finds the views and computes the cache size. onActivityCreated attaches the click
 * listeners and then calls refreshUserInfo, which onResume calls again. Preference keys such as
 * OpenId, nickname and User_image carry the login state; an empty OpenId means logged out, and
 * most profile actions then open LoginActivity instead. Server replies come back through
 * HttpCallBack and are parsed with fastjson.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solmelix.uitl.DownService;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.ui.LoginActivity;
import com.pridatra.npc.egpullhair.ui.ResDownActivity;
import com.pridatra.npc.egpullhair.ui.SettingActivity;
import com.pridatra.npc.egpullhair.ui.UserFollowActivity;
import com.pridatra.npc.egpullhair.ui.UserInfoActivity;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;
import com.pridatra.npc.egpullhair.ui.VersionActivity;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MineFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private RelativeLayout worksLayout, fansLayout, aboutLayout, clearCacheLayout;
    private ImageView avatarView;
    private TextView nicknameView, idView;
    /**
     * Filled from the getUserInfo reply in loadUserInfo, not from preferences.
     */
    TextView fansCountView, followCountView;
    /**
     * Assigned in setClickListeners rather than initViews; refreshUserInfo reads it, so that
     * method must run first.
     */
    View messageDot;
    TextView cacheSizeView;


    /**
     * Asks for confirmation before wiping the external cache directory; cancel does nothing.
     */
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog;
        builder.setMessage(R.string.clear_cache_confirm)
                .setNegativeButton(R.string.cancel_action, null)
                .setPositiveButton(R.string.ok_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteRoot false empties the cache directory but keeps the directory
                        // itself, and clearDirectory then refreshes the size label.
                        clearDirectory(MineFragment.this.getContext().getExternalCacheDir().getPath(), false);
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a custom layout that must contain Button1, Button2, Button3 and linelong, and returns
     * the dialog already showing. title, cancelText and confirmText may each be a String or a
     * string resource id. For a non-String, toString is passed to Integer.parseInt, so an Integer
     * id such as R.string.ok_action becomes a resource lookup. When cancelable is false, the
     * cancel button and its divider are hidden, and neither back nor an outside touch closes the
     * dialog.
     */
    public static AlertDialog createDialog(final Context context, View view, Object title, Object cancelText, Object confirmText, boolean cancelable) {
        TextView titleView = view.findViewById(R.id.Button1);// 标题内容
        TextView cancelView = view.findViewById(R.id.Button2);// 取消按钮
        TextView confirmView = view.findViewById(R.id.Button3);// 确定按钮
        final View linelong = view.findViewById(R.id.linelong);
        if (!cancelable) {
            cancelView.setVisibility(View.GONE);
            linelong.setVisibility(View.GONE);
        }


        if (title instanceof String) {
            titleView.setText(title + "");
        } else {
            titleView.setText(Integer.parseInt(title + ""));
        }
        if (cancelText instanceof String) {
            cancelView.setText(cancelText + "");
        } else {
            cancelView.setText(Integer.parseInt(cancelText + ""));
        }
        if (confirmText instanceof String) {
            confirmView.setText(confirmText + "");
        } else {
            confirmView.setText(Integer.parseInt(confirmText + ""));
        }

        // The tags let callers find the buttons inside the inflated view; showUpdateDialog looks
        // up tag 1 to attach the confirm action.
        cancelView.setTag(0);// 取消存 0
        confirmView.setTag(1);// 确定存 1

        AlertDialog dialog = new AlertDialog.Builder(context).create();

        dialog.setCanceledOnTouchOutside(cancelable); // 设置点击屏幕外是否关闭
        dialog.setCancelable(cancelable); // 设置点击返回键是否关闭
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        dialog.show();
        /********************************
         * set dialog.show(); 以后设置window
         **************************/

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width with wrapped height lets the custom layout span the screen horizontally.
        window.setAttributes(lp);// set to dialog

        // Replaces the default AlertDialog content with the caller's view. The transparent
        // background then lets the layout's own background and corners show.
        window.setContentView(view); // 设置视图
        /**************** 设置window的背景样式 透明 ************************/
        window.setBackgroundDrawableResource(android.R.color.transparent); // 设置mdialog为透明样式

        // Only cancel gets a listener here; the confirm button is left for the caller to wire up.
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        return dialog;
    }


    /**
     * After confirmation, blanks every stored profile key and closes the hosting activity. An
     * empty OpenId is what the rest of this class reads as logged out.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog;
        builder.setMessage(R.string.logout_confirm)
                .setNegativeButton(R.string.cancel_action, null)
                .setPositiveButton(R.string.ok_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsHelper.getInstance(getActivity()).putString("OpenId", "");
                        PrefsHelper.getInstance(getActivity()).putString("User_image", "");
                        PrefsHelper.getInstance(getActivity()).putString("nickname", "");
                        PrefsHelper.getInstance(getActivity()).putInt("User_Monye", 0);
                        PrefsHelper.getInstance(getActivity()).putString("User_King", "");
                        PrefsHelper.getInstance(getActivity()).putString("sex", "");
                        getActivity().finish();

                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    private void initSettings() {
        TextView version = rootView.findViewById(R.id.Version);
        version.setText(getContext().getExternalCacheDir().getPath());

        rootView.findViewById(R.id.CheckUpdate).setOnClickListener(this);
        rootView.findViewById(R.id.ClearCache).setOnClickListener(this);
        cacheSizeView = rootView.findViewById(R.id.ClearCache_size);
        File file = new File(this.getContext().getExternalCacheDir().getPath());
        cacheSizeView.setText(formatSize(getDirSize(file)));
    }


    // 取得文件夹大小
    public static long getDirSize(File file) {
        // Adds up file lengths under a directory recursively. For example, a 100-byte file plus a
        // subfolder holding a 50-byte file gives 150. If listFiles returns null, as it does for a
        // path that is not a listable directory, the resulting exception is caught and the sum
        // gathered so far is returned, which is 0 at the top level.
        long size = 0;
        try {
            File[] files = file.listFiles();
            // 遍历此目录下的所有文件
            for (int i = 0; i < files.length; i++) {
                // 判断是文件还是文件夹
                if (files[i].isDirectory()) {
                    size += getDirSize(files[i]); // 递归调用继续统计
                } else {
                    size += files[i].length();// 累加值。
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Fetches fan and follow counts for the stored OpenId; when logged out it returns before any
     * request is sent. Failure callbacks only show the error as a toast.
     */
    private void loadUserInfo() {
        final String openId = PrefsHelper.getInstance(getActivity()).getString("OpenId");
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("openId", openId);
        HttpMannanger.getSafeFromPost(getActivity(), "http://app.backend.example//egpull/getUserInfo.php?", values, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object error) {
                ToastShowUtil.toast(getActivity(), error.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object error) {
                ToastShowUtil.toast(getActivity(), error.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object response) {
                try {
                    ApiResponse result = JSON.parseObject(response.toString(), ApiResponse.class);
                    if (result.J_return) {
                        // Only code 1 is treated as a usable user record; any other code leaves
                        // the views and preferences unchanged.
                        if (result.J_data.code == 1) {
                            PrefsHelper.getInstance(getActivity()).putString("User_King", result.J_data.user.king);
                            // The balance arrives as a string. If it is not numeric, parseInt
                            // throws before the two counts are set, and the catch below swallows
                            // the error. User_King has already been saved by then.
                            PrefsHelper.getInstance(getActivity()).putInt("User_Monye", Integer.parseInt(result.J_data.user.monye));
                            fansCountView.setText("我的粉丝(" + result.J_data.user.fans + "个)");
                            followCountView.setText("我的关注(" + result.J_data.user.follow + "个)");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 获取是否有新版本的方法
     */
    private void checkUpdate() {
        // Sends this build's version code, a brand-model device string, os "1" and the package
        // name, and shows either an update dialog or an up-to-date notice. Its caller shows a
        // loading dialog first, and each of the three callbacks dismisses it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("versioncode", getVersionCode(getActivity()));
        // Joined with a hyphen, e.g. brand and model values give "brand-model".
        params.put("moblie", getPhoneBrand() + "-" + getPhoneModel());
        params.put("os", "1");
        params.put("packagename", getActivity().getPackageName());
        HttpMannanger.getSafeFromPost(getActivity(), "https://app.backend.example//getUrl/updataApp.php", params, new HttpCallBack() {

            @Override
            public void onBackListenerSuceesse(Object response) {
                LoadingDialogHelper.dismissDialog();
                Log.i("aa", response.toString());
                try {
                    ListResponse result = JSON.parseObject(response.toString(), ListResponse.class);
                    if (result.J_return) {
                        // J_data is a JSON string inside the reply, so it is parsed a second time
                        // to read comment, upcode and url.
                        JSONObject data = JSON.parseObject(result.J_data);
                        String J_information = data.getString("comment");
                        String J_upcode = data.getString("upcode");
                        String url = data.getString("url");
                        // upcode "1" gives a dialog with no cancel, back or outside dismissal; any
                        // other value gives one that can be dismissed.
                        if (J_upcode.equals("1")) {
                            // 更新
                            showUpdateDialog(J_information, false, url);
                        } else {
                            // 可忽略更新
                            showUpdateDialog(J_information, true, url);
                        }
                    } else {
                        // J_return false is treated as no newer version being available.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        AlertDialog dialog;
                        builder.setMessage("已经是最新版本了")
                                .setPositiveButton(R.string.ok_action, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onBackListenerFailer(Object error) {
                LoadingDialogHelper.dismissDialog();
            }

            @Override
            public void onBackListenerSafeNetError(Object error) {
                LoadingDialogHelper.dismissDialog();
            }
        });
    }


    /**
     * Runs from onCreateView. Ending with initSettings means the cache size label is filled in as
     * soon as the view is built.
     */
    private void initViews() {
        worksLayout = rootView.findViewById(R.id.My_Listener_Work);
        fansLayout = rootView.findViewById(R.id.My_Fans);
        aboutLayout = rootView.findViewById(R.id.About);
        clearCacheLayout = rootView.findViewById(R.id.ClearCache);
        avatarView = rootView.findViewById(R.id.My_UserImage);
        nicknameView = rootView.findViewById(R.id.My_UserName);
        idView = rootView.findViewById(R.id.My_UserID);
        fansCountView = rootView.findViewById(R.id.My_Fans_size);
        followCountView = rootView.findViewById(R.id.My_Listener_size);
        initSettings();
    }


    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    // 点击事件
    private void setClickListeners() {
        // Routes every tappable row to onClick. This runs from onActivityCreated, after
        // onCreateView has set rootView.
        worksLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        rootView.findViewById(R.id.My_UserImage).setOnClickListener(this);
        rootView.findViewById(R.id.Setting).setOnClickListener(this);
        rootView.findViewById(R.id.My_Follow).setOnClickListener(this);
        rootView.findViewById(R.id.My_Listener).setOnClickListener(this);
        rootView.findViewById(R.id.LoginOff).setOnClickListener(this);
        rootView.findViewById(R.id.My_UserLayout).setOnClickListener(this);
        rootView.findViewById(R.id.My_Share).setOnClickListener(this);
        rootView.findViewById(R.id.My_Download).setOnClickListener(this);
        rootView.findViewById(R.id.Clouds).setOnClickListener(this);
        messageDot = rootView.findViewById(R.id.news);
    }


    /**
     * Builds the update prompt through createDialog and attaches the confirm action that starts
     * the background download.
     */
    private void showUpdateDialog(String J_information, boolean cancelable, final String url) {
        // A one-element array gives the anonymous listener a final reference through which it can
        // reach the dialog.
        final AlertDialog[] dialog = new AlertDialog[1];
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.version_dialog, null);
        dialog[0] = createDialog(getActivity(), v, J_information, R.string.cancel_action, R.string.ok_action, cancelable);
        // Tag 1 is the confirm button as tagged inside createDialog.
        v.findViewWithTag(1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog[0].dismiss();

                // The download service is started only when it is not already running and the
                // server gave a non-empty url; otherwise only a log line is written.
                if (!DensityUtil.isServiceRunning(getActivity(), "com.solmelix.uitl.DownService") && !TextUtils.isEmpty(url)) {
                    Intent i = new Intent();
                    Map<String, Object> values = new HashMap<>();
                    values.put("path", url);
                    // The url travels under the "path" key of a map stored as the "value" extra;
                    // HashMap is Serializable, so it fits putExtra.
                    i.putExtra("value", (Serializable) values);
                    i.setClass(getActivity(), DownService.class);
                    getActivity().startService(i);
                } else {
                    Log.i("aa", "=======================已经在下载中....");
                }

            }
        });
    }

    /**
     * Rounds up to two decimals in MB, and falls back to KB unless the MB value is above 1. For
     * example, 3,145,728 bytes gives 3.00 and returns "(3.0MB)". 512,000 bytes gives 0.49 MB, so
     * it returns "(500.0KB)". Exactly 1,048,576 bytes gives 1.0 MB, which is not above 1, so it
     * returns "(1024.0KB)".
     */
    public String formatSize(long size) {
        BigDecimal fileSize = new BigDecimal(size);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = fileSize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return ("(" + returnValue + "MB)");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = fileSize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return ("(" + returnValue + "KB)");
    }


    // 清理当前中的所有数据
    public void clearDirectory(String path, boolean deleteRoot) {
        // 判断路径是否为空
        if (!TextUtils.isEmpty(path)) {
            // Deletes depth-first. Each child is cleared with deleteRoot true, and a directory is
            // removed only if it is empty once its children are done. Any exception, such as a
            // null from listFiles, is printed and stops the walk at that level.
            try {
                File file = new File(path);
                if (file.isDirectory()) {// 首先判断file 是文件 还是文件夹
                    // 取得当前目录下的所有文件和文件夹。返回数组
                    File[] files = file.listFiles();
                    // 遍历此目录下的所有文件
                    for (int i = 0; i < files.length; i++) {
                        // 递归调用 本身方法
                        clearDirectory(files[i].getAbsolutePath(), true);
                    }
                }
                // deleteRoot 来判断最后是否删除自己。（若为顶层文件夹，则不将自己删除）
                if (deleteRoot) {
                    // 判断是文件还是文件夹
                    if (file.isDirectory()) {
                        // 获取文件夹子集，判断数量（因为file为文件夹情况下经过上面的递归，获取到的此时为空文件夹。）
                        if (file.listFiles().length == 0) {
                            // 删除此空文件夹
                            file.delete();
                        }
                    } else {
                        // 删除文件
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs after every call, including each recursive one, so the size label is
        // recomputed once per visited path. The last update comes from the top-level call.
        File file = new File(path);
        cacheSizeView.setText(formatSize(getDirSize(file)));

    }

    public String getPhoneBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Returns the installed version code as a decimal string, or "" if the package lookup fails.
     */
    public String getVersionCode(Context ctx) {
        String versionCode = "";
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Updates the avatar, nickname, ID, counts and message dot from stored preferences. Each view
     * is changed only when its value is non-empty, so values already shown stay in place
     * otherwise.
     */
    public void refreshUserInfo() {
        String userImage = PrefsHelper.getInstance(getActivity()).getString("User_image");
        if (!TextUtils.isEmpty(userImage)) {
            Uri path = Uri.parse(userImage);
            // The stored value is parsed as a Uri and loaded with Glide, using a circle crop for a
            // round avatar.
            Glide.with(this).load(path).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(avatarView);
        }

        String nickname = PrefsHelper.getInstance(getActivity()).getString("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }

        String openId = PrefsHelper.getInstance(getActivity()).getString("OpenId");
        if (!TextUtils.isEmpty(openId)) {
            // Shows the first nine characters of the OpenId.
            idView.setText("ID: " + openId.substring(0, 9));
        }
        // Starts the network refresh of the fan and follow counts; it returns early when logged
        // out.
        loadUserInfo();

        // A nonzero msgtag shows the unread-message dot; zero or an unset value hides it.
        if (PrefsHelper.getInstance(getActivity()).getInt("msgtag") != 0) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }

    }

    /**
     * setClickListeners must come first because it assigns messageDot, which refreshUserInfo then
     * reads.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setClickListeners();
        refreshUserInfo();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Read on every click so a login or logout made elsewhere is taken into account.
        String openId = PrefsHelper.getInstance(getActivity()).getString("OpenId");
        switch (v.getId()) {
            case R.id.My_UserImage:
            // For the avatar and the user row, a logged-out user is sent to login; when logged in
            // these clicks do nothing further.
            case R.id.My_UserLayout: {
                if (TextUtils.isEmpty(openId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    break;
                }
            }
            case R.id.My_Fans:{
                if (TextUtils.isEmpty(openId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), UserFollowActivity.class);
                    intent.putExtra("OpenId", openId);
                    // INTENTKEY_key selects which list UserFollowActivity shows: 1 here for the
                    // fans row, 0 for the two follow rows below.
                    intent.putExtra("INTENTKEY_key", 1);
                    intent.putExtra("name", true);
                    startActivityForResult(intent, 0);
                    break;
                }
            }
            case R.id.My_Listener:{
                if (TextUtils.isEmpty(openId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), UserFollowActivity.class);
                    intent.putExtra("OpenId", openId);
                    intent.putExtra("INTENTKEY_key", 0);
                    intent.putExtra("name", true);
                    startActivityForResult(intent, 0);
                    break;
                }
            }
            case R.id.My_Follow: {
                if (TextUtils.isEmpty(openId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), UserFollowActivity.class);
                    intent.putExtra("INTENTKEY_key", 0);
                    intent.putExtra("name", true);
                    intent.putExtra("OpenId", openId);
                    startActivityForResult(intent, 0);
                    break;
                }
            }
            case R.id.My_Listener_Work: {
                if (TextUtils.isEmpty(openId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), UserWorksActivity.class);
                    intent.putExtra("INTENTKEY_key", 1);
                    startActivityForResult(intent, 0);
                    break;
                }
            }
            case R.id.Clouds: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.My_Share: {
                LoadingDialogHelper.showDialog(getActivity(), "请稍等....");

                break;
            }

            case R.id.ClearCache: { // 清除缓存
                showClearCacheDialog();
                break;
            }
            case R.id.LoginOff: {  // 退出登录
                showLogoutDialog();
                break;
            }
            case R.id.My_Download: { // 跳转到下载中心
                Intent intent = new Intent();
                intent.setClass(getActivity(), ResDownActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.Setting: { // <--- 跳转到设置中心
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.About: { // <--- 关于
                Intent intent = new Intent();
                intent.setClass(getActivity(), VersionActivity.class);
                intent.putExtra("intenttitlekey", "关于我们");
                intent.putExtra("intenturlkey", "http://app.backend.example/web/about_egpull_us.html");
                startActivity(intent);
                break;
            }
            case R.id.CheckUpdate: { // 检查更新
                // The loading dialog opened here is dismissed by whichever checkUpdate callback
                // runs.
                LoadingDialogHelper.showDialog(getActivity(), null);
                checkUpdate();
                break;
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_user, null);
        initViews();
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume, so preference changes made while another screen was open show
        // up on return.
        refreshUserInfo();
    }


}
