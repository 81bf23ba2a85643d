/*
 * Starts a WeChat payment through the open SDK. getApi lazily creates the shared IWXAPI and one
 * PayReq that every pay call reuses and overwrites. pay checks that WeChat is installed, which
 * also runs getApi. It then fills the request and signs its fields before sending. The signature
 * is the digest of name=value& pairs followed by key=.
 */
package com.pridatra.npc.egpullhair.net;

import android.widget.Toast;

import com.pridatra.npc.egpullhair.App;
import com.pridatra.npc.egpullhair.api.bean.SignableParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WeChatPay {

	public static void pay(String prepayid){
		// Must come before fillPayReq: checkWxInstalled calls getApi, which creates payReq.
		if (!checkWxInstalled())
			return;
		fillPayReq(prepayid);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(payReq);
	}

	/**
	 * Joins pairs in list order, so the caller fixes the order. For example, pairs a=1 and b=2
	 * give a=1&b=2&key= followed by the key. The digest is then upper-cased.
	 */
	private static String signParams(List<HttpClient.NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); ++i) {
			sb.append(params.get(i).name);
			sb.append('=');
			sb.append(params.get(i).value);
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");

		return DigestUtil.digest(sb.toString().getBytes()).toUpperCase();
	}

	static public String createNonceStr() {
		Random rnd = new Random();
		// nextInt(10000) gives 0 to 9999, so there are at most 10000 distinct nonce values.
		String str = String.valueOf(rnd.nextInt(10000));
		return DigestUtil.digest(str.getBytes());
	}

	private static IWXAPI api;
	private static PayReq payReq;

	private static void fillPayReq(String prepayid){
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
		payReq.prepayId = prepayid;
		payReq.packageValue = "Sign=" + prepayid;
		payReq.nonceStr = createNonceStr();
		// Whole seconds since the epoch: 12345678 ms becomes 12345.
		payReq.timeStamp = String.valueOf(currentTimestamp());

		// Pairs are added in alphabetical order of name, and signParams keeps that order.
		List<HttpClient.NameValuePair> signParams = new LinkedList<HttpClient.NameValuePair>();
		signParams.add(new HttpClient.NameValuePair("appid", payReq.appId));
		signParams.add(new HttpClient.NameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new HttpClient.NameValuePair("package", payReq.packageValue));
		signParams.add(new HttpClient.NameValuePair("partnerid", payReq.partnerId));
		signParams.add(new HttpClient.NameValuePair("prepayid", payReq.prepayId));
		signParams.add(new HttpClient.NameValuePair("timestamp", payReq.timeStamp));
		payReq.sign = signParams(signParams);
	}

	/**
	 * key= is appended directly after d.toString() with no separator added here. Unlike
	 * signParams, the digest is not upper-cased.
	 */
	public static String signObject(SignableParams d) {
		StringBuffer ret = new StringBuffer(d.toString());
		ret.append("key=").append("YOUR_WECHAT_API_KEY");
		return DigestUtil.digest(ret.toString().getBytes());
	}

	static private long currentTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	// 微信支付api，初始化后就可以使用
	public static IWXAPI getApi() {
		// The API and the shared PayReq are created only once, together.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(App.getAppContext(), null);
			payReq = new PayReq();
			api.registerApp("YOUR_WECHAT_APP_ID");
		}

		return api;
	}

	private static boolean checkWxInstalled() {
		getApi();
		boolean installed = api.isWXAppInstalled();
		// Shows a short toast and stops the payment when WeChat is not installed.
		if (!installed) {
			Toast.makeText(App.getAppContext(), "请先安装微信应用", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
}
