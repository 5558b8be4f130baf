/*
 * Computes HMAC-SHA256 signatures: the key and content are encoded as UTF-8, and each digest byte
 * becomes two lowercase hex digits, giving a 64-character result.
 */
package com.dravemex.wallet.http;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求与结果的签名：以 secretKey 为密钥对参数串做 HMAC-SHA256，结果为小写十六进制
 */
public class EncryptionUtil {

	public static String sign(String content, String secretKey) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
			byte[] digest = mac.doFinal(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
