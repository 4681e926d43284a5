/*
 * Two static string helpers over the JDK's cryptography classes. One DES-encrypts text under a key
 * cut or padded to 8 bytes and Base64-encodes the result; the other hashes text with a named
 * digest algorithm into lowercase hex.
 */
package ths.jdp.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具
 */
public class EncryptionUtil {

	/**
	 * DES加密（ECB/PKCS5Padding），结果为Base64文本。
	 * 密钥取key的UTF-8字节的前8个字节，不足8个时补0。
	 */
	public static String encryptDesToString(String plain, String key) {
		if (plain == null) {
			return null;
		}
		try {
			// A null key fails here with NullPointerException, which the catch below does not take
			// because it only handles GeneralSecurityException.
			byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES加密失败", e);
		}
	}

	/**
	 * 摘要（如MD5），结果为小写十六进制
	 */
	public static String encode(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte non-negative, so -1 prints as ff and every
				// byte gives exactly two digits; an MD5 digest therefore gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("不支持的摘要算法：" + algorithm, e);
		}
	}
}
