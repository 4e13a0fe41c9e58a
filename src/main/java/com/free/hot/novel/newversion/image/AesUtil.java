/*
 * Encrypts a string with AES under a 16-character key and returns the result as Base64 of an
 * uppercase hex string. encryptAes does the cipher step and passes its bytes to toHex before the
 * Base64 encoding.
 */
package com.free.hot.novel.newversion.image;

import com.free.hot.os.android.net.recharge.Base64Codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	/**
	 * AES加密
	 * 
	 * @param keystring
	 *            新密钥
	 * @param plaintext
	 *            要加密的字符串
	 * @return 加密后的字符串
	 */
	public static String encryptAes(String keystring, String plaintext)
			throws Exception {
		// 检查sKey是否合法
		if (keystring == null) {
			throw new IllegalArgumentException("Argument sKey is null.");
		}
		if (keystring.length() != 16) {
			throw new IllegalArgumentException(
					"Argument sKey'length is not 16.");
		}
		// Sixteen ASCII characters give sixteen key bytes, which makes this an AES-128 key.
		byte[] raw = keystring.getBytes("ASCII");
		// 构建密钥及算法，这里是AES算法
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// 创建cipher对象
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// 返回byte[]
		byte[] encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));
		String s = toHex(encrypted);
		return String
				.valueOf(Base64Codec.encode(s.getBytes("UTF-8")));
	}

	// 将byte[]转换为大写的hex字符串
	public static String toHex(byte[] buf) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF drops sign extension, and the padding keeps two digits per byte.
			// Byte -1 gives "ff" and then "FF"; byte 10 gives "a" and then "0A".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result.append(hex.toUpperCase());
		}
		return result.toString();
	}

}
