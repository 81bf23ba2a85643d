/*
 * Checks WeChatPay.pay in two states of Robolectric's package manager: with WeChat absent,
 * expecting a toast and no started activity, then after installing a package that the SDK accepts.
 * installWeChat builds that package from the signature the SDK expects, read by reflection,
 * together with the pay entry metadata. The intent the SDK then starts is read back, and its sign
 * extra is compared with an upper-case MD5 computed here over the request fields and the key.
 */
package com.pridatra.npc.egpullhair.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.pridatra.npc.egpullhair.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

/** WeChat Pay hands a signed PayReq to WeChat through the real SDK, or asks to install WeChat. */
public class WeChatPayTest extends AppTest {

    /** Installs WeChat as the SDK checks for it: its package, WeChat's signing certificate and its pay entry. */
    private static void installWeChat(Application app) throws Exception {
        // Reads the signature string the SDK checks against, so the installed package passes the
        // SDK's signature check without the test copying its value.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // The test expects the started intent to target the class named in this metadata entry.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    private static String md5Upper(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger(1, d) reads the digest as a positive number, and %032X pads it to 32 hex
        // digits, so a digest starting with byte 0x0A prints as 0A rather than losing the zero.
        return String.format("%032X", new BigInteger(1, d));
    }

    @Test
    public void payAsksForWeChatThenSendsTheSignedRequestToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeChatPay.pay("wx-prepay-1");
        // With no WeChat package installed, pay only shows this toast.
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        // Nothing has been started, so the first call did not try to open WeChat.
        assertNull(shadowOf(app).getNextStartedActivity());

        installWeChat(app);
        WeChatPay.pay("wx-prepay-1");
        // The second call, made after the install, starts the pay entry activity with the request
        // in its extras.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.PayEntry", sent.getComponent().getClassName());
        Bundle req = sent.getExtras();
        assertEquals("wx-prepay-1", req.getString("_wxapi_payreq_prepayid"));
        // The fields are joined as key=value pairs in ascending order of key, and the API key is
        // appended last; the upper-case MD5 of this string has to equal the sign extra.
        String signed = "appid=" + req.getString("_wxapi_payreq_appid")
                + "&noncestr=" + req.getString("_wxapi_payreq_noncestr")
                + "&package=" + req.getString("_wxapi_payreq_packagevalue")
                + "&partnerid=" + req.getString("_wxapi_payreq_partnerid")
                + "&prepayid=wx-prepay-1"
                + "&timestamp=" + req.getString("_wxapi_payreq_timestamp")
                + "&key=YOUR_WECHAT_API_KEY";
        assertEquals(md5Upper(signed), req.getString("_wxapi_payreq_sign"));
    }
}
