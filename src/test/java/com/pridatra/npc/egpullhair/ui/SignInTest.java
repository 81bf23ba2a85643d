/*
 * Covers LoginActivity's QQ and WeChat sign-in and its agreement link. QQ sign-in is completed
 * with Screens.qqAnswers and checked through the profile values PrefsHelper holds; the "qq.openid"
 * system property is set empty in the refusal test and cleared after each test. WeChat sign-in is
 * played by delivering a reply intent to WXEntryActivity while the login screen is paused, then
 * resuming it. Each test starts from a fresh LoginActivity with any QQ session logged out.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.wxapi.WXEntryActivity;
import com.solmelix.baseactivity.WebViewActivity;
import com.solmelix.uitl.PrefsHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign in with QQ or WeChat, read the user agreement. */
public class SignInTest extends AppTest {

    /**
     * The controller is kept so the WeChat test can pause and resume the screen around
     * WXEntryActivity.
     */
    private ActivityController<LoginActivity> screen;
    private LoginActivity login;

    @Before
    public void openSignIn() {
        // tencent is a static field and can still hold an earlier test's session, so it is logged
        // out before the screen is built.
        if (LoginActivity.tencent != null) {
            LoginActivity.tencent.logout(null); // the app starts without a QQ session
        }
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = screen.get();
    }

    @After
    public void clearAccountProperty() {
        // Removes an empty openid set by one test so that it cannot reach the next test.
        System.clearProperty("qq.openid");
    }

    private PrefsHelper prefs() {
        return PrefsHelper.getInstance(login);
    }

    @Test
    public void qqSignInStoresTheAccountAndCloses() {
        login.findViewById(R.id.activity_my_orders_li_qq).performClick();
        Screens.qqAnswers(login);
        waitFor("sign-in to finish", login::isFinishing);
        assertEquals("local-openid", prefs().getString("OpenId"));
        assertEquals("local-user", prefs().getString("nickname"));
        assertEquals("http://qq-avatar.example/local-openid/100", prefs().getString("User_image"));
        assertEquals("男", prefs().getString("sex"));
    }

    @Test
    public void refusedSignInShowsTheServersMessage() {
        // An empty property and an empty stored OpenId set up the case in which the answer has no
        // account; the screen must stay open and leave OpenId empty.
        System.setProperty("qq.openid", "");
        prefs().putString("OpenId", "");
        login.findViewById(R.id.activity_my_orders_li_qq).performClick();
        Screens.qqAnswers(login);
        // Polls until any toast exists, and then checks which message it carries.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败：缺少账号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("OpenId"));
    }

    /** WeChat's answer to the app's WXEntryActivity, built as WeChat builds it (checksum by the SDK's own routine). */
    private static Intent weChatReply(String code, String state) throws Exception {
        // toBundle writes the response's code and state into extras, the form in which the reply
        // carries them.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The same content, version and package are passed to the checksum call below, so changing
        // one of these extras means changing it there too.
        String content = "weixin://sendresp";
        Intent reply = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                        .getMethod("a", String.class, int.class, String.class).invoke(null, content, 638058496, "com.tencent.mm"));
        return reply;
    }

    @Test
    public void weChatSignInExchangesTheCodeAndStoresTheAccount() throws Exception {
        // Without this, the tap only shows a toast, as withoutWeChatTheAppAsksToInstallIt shows.
        Posts.installWeChat();
        login.findViewById(R.id.activity_my_orders_li_weixin).performClick();
        // The request is read from the application's shadow, where this started activity is found.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=YOUR_WECHAT_APP_ID", request.getStringExtra("_mmessage_content"));
        // Rebuilding the request from its extras gives the state that the reply must echo back.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        // Pausing stands in for leaving the app; WXEntryActivity receives the reply and finishes,
        // then resuming brings the login screen back before the test waits for it to finish.
        screen.pause();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatReply("wxcode_xiaolu", req.state)).setup().get();
        assertTrue(entry.isFinishing());
        screen.resume();
        waitFor("sign-in to finish", login::isFinishing);
        // These are the account values for the "wxcode_xiaolu" code the reply carried.
        assertEquals("wxo_10000001_xiaolu", prefs().getString("OpenId"));
        assertEquals("小鹿", prefs().getString("nickname"));
        assertEquals("http://thirdwx.qlogo.cn/mmopen/xiaolu/132", prefs().getString("User_image"));
    }

    @Test
    public void withoutWeChatTheAppAsksToInstallIt() {
        login.findViewById(R.id.activity_my_orders_li_weixin).performClick();
        // Exactly one toast and no started activity: the screen asks for WeChat instead of sending
        // a request.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void agreementOpensTheWebPage() {
        login.findViewById(R.id.login_agreement).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is found by walking the decor view, not by an id.
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals("http://app.example//web/about_egpull_rule.html", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView met, or null when there
     * is none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
