/*
 * Hosts a bottom bar of six tabs plus a share button, and swaps one fragment per tab into a single
 * container. onCreate finds the views and shows the home fragment. It also posts device and
 * version details to an update endpoint, and it shows the privacy dialog while the stored load
 * mark is still 0. A tab click goes through onClick, which recolors the bar with selectTab and
 * reuses any fragment already registered under its class simple name via findFragmentByClass. It
 * then hands that fragment to switchFragment, which hides every visible fragment and adds or shows
 * the target. A successful update reply opens a confirm dialog whose tag-1 button starts the
 * download service.
 */
package com.pridatra.npc.egpullhair.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.DownService;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.ui.fragment.HotUserFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MadeFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MessageFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MineFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MoreFragment;
import com.pridatra.npc.egpullhair.ui.fragment.ResHomeFragment;
import com.pridatra.npc.egpullhair.view.ShareDialog;
import com.pridatra.npc.egpullhair.R;
import com.tdpanda.npclib.www.dialog.PrivateRuleDialog;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that the six tab views and the share button, all bound in
 * bindClickListeners, route to the single onClick below. Implements PermissionCallback so that
 * EasyPermission can report back to this activity.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, EasyPermission.PermissionCallback {

    /**
     * Tab containers, icons and labels are assigned once in initViews. selectTab dereferences
     * every icon and label, so it must not run before initViews.
     */
    View tabHome;
    View tabHot;
    View tabMessage;
    View tabMine;
    View tabMade;
    View tabMore;
    ImageView iconHome;
    ImageView iconHot;
    ImageView iconMessage;
    ImageView iconMine;
    ImageView iconMade;
    ImageView iconMore;
    TextView labelHome;
    TextView labelHot;
    TextView labelMessage;
    TextView labelMine;
    TextView labelMade;
    TextView labelMore;
    /**
     * These hold the fragment for each tab. onClick refreshes each one from the fragment manager,
     * so after recreation they point at the restored instances and not at fresh copies.
     */
    private ResHomeFragment resHomeFragment;
    private HotUserFragment hotUserFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    private MadeFragment madeFragment;
    private MoreFragment moreFragment;

    /**
     * Assigned in initViews, but switchFragment fetches its own manager through a local variable
     * of the same name.
     */
    private FragmentManager fragmentManager;
    String placeholderMark = "1111111111111111111111";
    /**
     * Starts true and is cleared at the top of every onClick, including a share click. Only the
     * home case sets it back to true.
     */
    public boolean homeSelected = true;

    /**
     * Posts the version code, a brand-model string (brand "Acme", model "X1" gives "Acme-X1"), an
     * os value of 1 and the package name. The callback acts only when the reply's J_return is
     * true.
     */
    private void checkUpdate() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("versioncode", getVersionCode(this));
        params.put("moblie", getBrand() + "-" + getModel());
        params.put("os", 1 + "");
        params.put("packagename", getPackageName());

        // On a network error or a server failure, the callback message is shown as a toast and
        // nothing is retried.
        HttpMannanger.getSafeFromPost(this, "https://app.example//getUrl/updataApp.php", params, new HttpCallBack() {
            @Override
            public void onBackListenerSafeNetError(Object message) {
                ToastShowUtil.toast(HomeActivity.this, message.toString());
            }

            @Override
            public void onBackListenerFailer(Object message) {
                ToastShowUtil.toast(HomeActivity.this, message.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object message) {
                try {
                    ListResponse response = JSON.parseObject(message.toString(),ListResponse.class);
                    if (response.J_return) {
                        // J_data is itself a JSON string, which is parsed again to read comment,
                        // upcode and url.
                        JSONObject data =  JSON.parseObject(response.J_data);
                        String comment = data.getString("comment");
                        String upcode = data.getString("upcode");
                        String url = data.getString("url");
                        // upcode "1" passes false, so buildConfirmDialog hides the not-update
                        // button and makes the dialog non-cancelable, leaving only the update
                        // button. Any other value passes true, which keeps both buttons and allows
                        // dismissal by back or an outside tap.
                        if (upcode.equals("1")) {
                            showUpdateDialog(comment, false, url);
                        } else {
                            showUpdateDialog(comment, true, url);
                        }

                    }

                } catch (Exception e) {
                    // Any parse error is printed and swallowed, including a null upcode, which
                    // fails at equals. In that case no dialog appears.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Must run after setContentView because it looks up every tab view. It then shows home,
     * reusing a ResHomeFragment the manager restored under its simple name, so recreation does not
     * stack a second copy.
     */
    private void initViews() {

        setTitle("");
        fragmentManager = getSupportFragmentManager();

        tabHome = findViewById(R.id.tab_home);
        tabHot = findViewById(R.id.tab_hot);
        tabMessage = findViewById(R.id.tab_message);
        tabMine = findViewById(R.id.tab_mine);
        tabMade = findViewById(R.id.tab_made);
        tabMore = findViewById(R.id.tab_more);

        iconHome = findViewById(R.id.icon_home);
        iconHot = findViewById(R.id.icon_hot);
        iconMessage = findViewById(R.id.icon_message);
        iconMine = findViewById(R.id.icon_mine);
        iconMade = findViewById(R.id.icon_made);
        iconMore = findViewById(R.id.icon_more);


        labelHome = findViewById(R.id.label_home);
        labelHot = findViewById(R.id.label_hot);
        labelMessage = findViewById(R.id.label_message);
        labelMine = findViewById(R.id.label_mine);
        labelMade = findViewById(R.id.label_made);
        labelMore = findViewById(R.id.label_more);


        Fragment fragment = findFragmentByClass(ResHomeFragment.class);
        if (fragment == null) {

            resHomeFragment = ResHomeFragment.newInstance();
        } else {

            resHomeFragment = (ResHomeFragment) fragment;
        }


        switchFragment(resHomeFragment);
        iconHome.setSelected(true);
        selectTab(1);
    }

    /**
     * pos 1 to 6 maps to home, hot, message, mine, made and more, in that order. The chosen label
     * gets colorAccent and its icon is selected, while every other label gets gray_1 and its icon
     * is deselected. Any other pos falls through the switch and changes nothing.
     */
    private void selectTab(int pos) {
        switch (pos) {
            case 1:
                labelHome.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                labelHot.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMessage.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMine.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconHome.setSelected(true);
                iconHot.setSelected(false);
                iconMessage.setSelected(false);
                iconMine.setSelected(false);
                labelMade.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMore.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMade.setSelected(false);
                iconMore.setSelected(false);
                break;
            case 2:
                labelHot.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                labelHome.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMessage.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMine.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconHot.setSelected(true);
                iconHome.setSelected(false);
                iconMessage.setSelected(false);
                iconMine.setSelected(false);
                labelMade.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMore.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMade.setSelected(false);
                iconMore.setSelected(false);
                break;
            case 3:
                labelMessage.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                labelHot.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelHome.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMine.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMessage.setSelected(true);
                iconHot.setSelected(false);
                iconHome.setSelected(false);
                iconMine.setSelected(false);
                labelMade.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMore.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMade.setSelected(false);
                iconMore.setSelected(false);
                break;
            case 4:
                labelMine.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                labelHot.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMessage.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelHome.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMine.setSelected(true);
                iconHot.setSelected(false);
                iconMessage.setSelected(false);
                iconHome.setSelected(false);
                labelMade.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMore.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMade.setSelected(false);
                iconMore.setSelected(false);
                break;
            case 5:
                labelMade.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                labelMore.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelHome.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelHot.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMessage.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMine.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMade.setSelected(true);
                iconMore.setSelected(false);
                iconHome.setSelected(false);
                iconHot.setSelected(false);
                iconMessage.setSelected(false);
                iconMine.setSelected(false);
                break;
            case 6:
                labelMore.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                labelMade.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelHome.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelHot.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMessage.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                labelMine.setTextColor(ContextCompat.getColor(this, R.color.gray_1));
                iconMore.setSelected(true);
                iconMade.setSelected(false);
                iconHome.setSelected(false);
                iconHot.setSelected(false);
                iconMessage.setSelected(false);
                iconMine.setSelected(false);
                break;
        }

    }

    /**
     * The share view is not kept in a field. It is found once here and, like the tabs, sends its
     * clicks to onClick, where R.id.tab_share opens the share dialog.
     */
    private void bindClickListeners() {
        tabHome.setOnClickListener(HomeActivity.this);
        tabHot.setOnClickListener(HomeActivity.this);
        tabMessage.setOnClickListener(HomeActivity.this);
        tabMine.setOnClickListener(HomeActivity.this);
        tabMade.setOnClickListener(HomeActivity.this);
        tabMore.setOnClickListener(HomeActivity.this);
        findViewById(R.id.tab_share).setOnClickListener(HomeActivity.this);
    }

    /**
     * Hands the dialog two policy links, keyed PrivateRule_Key_user_1 and PrivateRule_Key_user_2.
     * Cancel finishes the activity, so the home screen closes unless the rules are accepted.
     */
    private void showPrivateRuleDialog() {

        Map<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("PrivateRule_Key_user_1", "http://app.example/web/privacy_policy.html");
        keyValue.put("PrivateRule_Key_user_2", "http://app.example//web/about_egpull_rule.html");
        PrivateRuleDialog privateRuleDialog = new PrivateRuleDialog(this, keyValue);
        privateRuleDialog.show();
        privateRuleDialog.setOkOnLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCreate shows this dialog only while APP_LOAD_MARK reads 0. Storing 1 here
                // stops it appearing on later launches, and permissions are requested next.
                PrefsHelper.getInstance(HomeActivity.this).putInt("APP_LOAD_MARK", 1);
                requestPermissions();

            }
        });
        privateRuleDialog.setCacleOnLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The update text becomes the dialog title. R.string.string_notupdate goes to the leave button
     * (tag 0) and R.string.stringupdate to the tag-1 button, which is the one wired here.
     */
    private void showUpdateDialog(String updatecontent, boolean isForceUpDate, String url) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_new, null);
        final   AlertDialog  dialog = buildConfirmDialog(this, dialogView, updatecontent, R.string.string_notupdate, R.string.stringupdate, isForceUpDate);
        // findViewWithTag matches with equals, so the boxed Integer 1 finds the button that
        // buildConfirmDialog tagged with 1.
        View v = dialogView.findViewWithTag(1);
         v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Starts the download only when DownService is not already running and the url is
                // non-empty. Otherwise it just logs, so repeated taps during a download start
                // nothing new.
                if(!DensityUtil.isServiceRunning(HomeActivity.this,"com.solmelix.uitl.DownService")&&!TextUtils.isEmpty(url)){
                    Intent intent = new Intent();
                    Map<String, String> aboutmap = new HashMap<String, String>();
                    aboutmap.put("path", url);
                    // The url travels inside a map under "path", and the map under the extra
                    // "value". The cast selects the Serializable overload of putExtra.
                    intent.putExtra("value", (Serializable) aboutmap);
                    intent.setClass(HomeActivity.this, DownService.class);
                    startService(intent);

                }else{
                    Log.i("aa", "=======================已经在下载中....");
                }

            }
        });

    }

    /**
     * message, okStr and cancleStr may each be a String, used as the text. Anything else has its
     * string form parsed as an int and used as a string resource id; for example,
     * R.string.stringupdate goes through Integer.parseInt("" + id) into setText(int). A non-String
     * whose text is not numeric throws NumberFormatException.
     */
    public static AlertDialog buildConfirmDialog(Context context, View view, Object message, Object okStr, Object cancleStr, boolean isOnCanceledOnTouchOutside) {
        TextView confirm_tv_dialog_title = view.findViewById(R.id.confirm_tv_dialog_title);
        TextView confirm_leave_top_btn = view.findViewById(R.id.confirm_leave_top_btn);
        TextView confirm_cancle_top_btn = view.findViewById(R.id.confirm_cancle_top_btn);
        View alert_driver5 = view.findViewById(R.id.alert_driver5);
        // false hides the leave button and its divider. The same flag below also makes the dialog
        // non-cancelable.
        if (!isOnCanceledOnTouchOutside) {
            confirm_leave_top_btn.setVisibility(View.GONE);
            alert_driver5.setVisibility(View.GONE);
        }
        if (message instanceof String) {
            confirm_tv_dialog_title.setText("" + message);
        } else {
            confirm_tv_dialog_title.setText(Integer.parseInt(message + ""));
        }

        if (okStr instanceof String) {
            confirm_leave_top_btn.setText(okStr + "");
        } else {
            confirm_leave_top_btn.setText(Integer.parseInt(okStr + ""));
        }

        if (cancleStr instanceof String) {
            confirm_cancle_top_btn.setText(cancleStr + "");
        } else {
            confirm_cancle_top_btn.setText(Integer.parseInt(cancleStr + ""));
        }

        // Tags let callers reach the buttons without ids: 0 is the leave button and 1 is the other
        // one.
        confirm_leave_top_btn.setTag(0);
        confirm_cancle_top_btn.setTag(1);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(isOnCanceledOnTouchOutside);
        alertDialog.setCancelable(isOnCanceledOnTouchOutside);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The layout params and the custom content view are applied after show(). The window then
        // spans the full width with wrap-content height.
        alertDialog.show();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        // 设置窗口里的内容

        window.setContentView(view);
        // The transparent window background leaves only the custom view's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Only the leave button gets a handler here, and it simply dismisses. The tag-1 button
        // does nothing until a caller such as showUpdateDialog wires it.
        confirm_leave_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        // The dialog is returned already showing.
        return alertDialog;
    }

    /**
     * Looks fragments up by class simple name, the same tag switchFragment uses when adding, so
     * each tab's fragment is found again after its first use.
     */
    protected Fragment findFragmentByClass(Class fragmentClass) {
        return getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Returns the versionCode as text, so 12 becomes "12". If the package lookup fails, the empty
     * string is returned and sent as versioncode.
     */
    public String getVersionCode(Context ctx) {
        String versioncode = "";
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo packinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versioncode = packinfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * Each tab case highlights its tab, then reuses the fragment registered under its class name
     * or creates one before switching to it. Made and More are built with constructors, the rest
     * with newInstance. Share opens the share dialog without changing tabs or fragments.
     */
    @Override
    public void onClick(View v) {
        homeSelected = false;
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tab_home:
                homeSelected = true;
                selectTab(1);
                Fragment fragment = findFragmentByClass(ResHomeFragment.class);
                if (fragment == null) {
                    resHomeFragment = ResHomeFragment.newInstance();
                } else {
                    resHomeFragment = (ResHomeFragment) fragment;
                }

                switchFragment(resHomeFragment);
                break;
            case R.id.tab_hot:
                selectTab(2);
                Fragment fragment2 = findFragmentByClass(HotUserFragment.class);
                if (fragment2 == null) {
                    hotUserFragment = HotUserFragment.newInstance();
                } else {
                    hotUserFragment = (HotUserFragment) fragment2;
                }
                switchFragment(hotUserFragment);
                break;
            case R.id.tab_message:
                selectTab(3);
                Fragment fragment3 = findFragmentByClass(MessageFragment.class);
                if (fragment3 == null) {
                    messageFragment = MessageFragment.newInstance();
                } else {
                    messageFragment = (MessageFragment) fragment3;
                }
                switchFragment(messageFragment);
                break;
            case R.id.tab_mine:
                selectTab(4);
                Fragment fragment4 = findFragmentByClass(MineFragment.class);
                if (fragment4 == null) {
                    mineFragment = MineFragment.newInstance();
                } else {
                    mineFragment = (MineFragment) fragment4;
                }
                switchFragment(mineFragment);
                break;
            case R.id.tab_made:
                selectTab(5);
                Fragment fragment5 = findFragmentByClass(MadeFragment.class);
                if (fragment5 == null) {
                    madeFragment = new MadeFragment();
                } else {
                    madeFragment = (MadeFragment) fragment5;
                }
                switchFragment(madeFragment);
                break;
            case R.id.tab_more:
                selectTab(6);
                Fragment fragment6 = findFragmentByClass(MoreFragment.class);
                if (fragment6 == null) {
                    moreFragment = new MoreFragment();
                } else {
                    moreFragment = (MoreFragment) fragment6;
                }
                switchFragment(moreFragment);
                break;
            case R.id.tab_share:
                showFullWidthDialog(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        bindClickListeners();
        checkUpdate();
        // 0 means the privacy rules were never accepted. The dialog's OK handler sets this value
        // to 1.
        int app_load_mark = PrefsHelper.getInstance(this).getInt("APP_LOAD_MARK");
        if (app_load_mark == 0) {
            showPrivateRuleDialog();
        }
    }

    @SuppressLint("InlinedApi")
    public void requestPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int requestCode = 5;
            EasyPermission.with(this).requestCode(requestCode).permissions(
                    Manifest.permission.MEDIA_CONTENT_CONTROL,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.CAMERA).request();

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Shows the share dialog, then widens its window to the display width in pixels (1080 on a
     * 1080-pixel-wide screen). The height is left as the dialog set it.
     */
    public void showFullWidthDialog(Activity act) {
        Dialog dialog = new ShareDialog(act);
        dialog.show();
        //这里可以设置dialog的具体大小，布局之类的东西
        Display display = act.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();//设置dialog宽度为屏幕的宽度
        dialog.getWindow().setAttributes(lp);
    }

    @SuppressLint("RestrictedApi")
    protected void switchFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (targetFragment != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // The target itself is hidden here if it is visible, and is shown again below
                    // within the same transaction.
                    if (!fragment.isHidden()) {
                        fragmentTransaction.hide(fragment);
                    }
                }
            }
            if (!targetFragment.isAdded()) {
                // The tag set here is what findFragmentByClass searches for, so the tag and the
                // lookup must stay in step.
                fragmentTransaction.add(android.support.design.R.id.content, targetFragment, targetFragment.getClass().getSimpleName());
            } else {
                fragmentTransaction.show(targetFragment);
            }
        }
        fragmentTransaction.commit();
    }
}
