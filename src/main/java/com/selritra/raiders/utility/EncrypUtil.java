/*
 * Hashes or RSA-encrypts the UTF-8 bytes of a string and returns the result as lowercase hex.
 */
package com.selritra.raiders.utility;

import com.selritra.raiders.exception.AppException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class EncrypUtil {

	/**
	 * @return UTF-8 字节的 md5, 小写十六进制
	 */
	public static String getMd5String(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(src.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 用公钥(十六进制模数, 指数)做 RSA/ECB/PKCS1Padding 加密
	 *
	 * @return 密文, 小写十六进制
	 */
	public static String getRsaString(String src, String modulusHex, int exponent) {
		try {
			// The modulus is read as a positive hexadecimal number and the exponent as a plain
			// int, e.g. 65537.
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16),
					BigInteger.valueOf(exponent));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding caps input at key bytes minus 11, e.g. 117 bytes for a 1024-bit key;
			// longer input fails and surfaces as AppException.
			return toHex(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new AppException("加密失败");
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking gives 0..255 so each byte yields two digits, e.g. -1 becomes ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
