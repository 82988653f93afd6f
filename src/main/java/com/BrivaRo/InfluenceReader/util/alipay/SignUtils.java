/*
 * One static method that decodes the key from Base64, signs the UTF-8 bytes of the content with
 * SHA1WithRSA and encodes the signature without line breaks.
 */
package com.BrivaRo.InfluenceReader.util.alipay;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单RSA签名（SHA1WithRSA）
 */
public class SignUtils {

	/**
	 * @param content 订单串
	 * @param privateKey 订单回复带来的PKCS8私钥（Base64）
	 * @return Base64签名（不换行）；私钥不可用时返回空串，支付随之失败
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("SignUtils", "订单签名失败", e);
			return "";
		}
	}
}
