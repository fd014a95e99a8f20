/*
 * Encrypts strings to hex text with AES and decrypts them back, using one fixed key literal in
 * both directions. Cipher.getInstance("AES") takes the provider's default mode and padding for
 * AES. Both public methods turn null into "" and return their input unchanged on any exception.
 */
package com.quavitia.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	public static class AesCipher {
		private static String bytesToHex(byte[] b) {
			return HexUtils.encode(b);
		}
		
		private static String decryptBytes(byte[] encrypted, String key) throws Exception {
			Cipher cipher = Cipher.getInstance("AES");
			// getBytes on the key must yield a valid AES key length of 16, 24 or 32 bytes, or init
			// throws.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] data = cipher.doFinal(encrypted);
			// Decoded with the platform default charset, which is UTF-8 on Android and matches the
			// UTF-8 used in encryptBytes.
			return new String(data);
		}
		
		private static byte[] encryptBytes(String data, String key) throws Exception {
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return cipher.doFinal(data.getBytes("utf-8"));
		}
		
		public static String decrypt(String data){
			if (data == null) {
				return "";
			}
			try {
				byte[] output = hexToBytes(data);
				return decryptBytes(output, "AES_KEY_16_CHARS");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Non-hex input or a wrong key also lands here, so the returned text alone cannot show
			// whether decryption succeeded.
			return data;
		}
		
		public static String encrypt(String data){
			if (data == null) {
				return "";
			}
			try {
				return encryptToHex(data, "AES_KEY_16_CHARS");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
		private static String encryptToHex(String data, String key) throws Exception {
			byte[] encrypted = encryptBytes(data, key);
			return bytesToHex(encrypted);
		}
		
		private static byte[] hexToBytes(String hexString) throws Exception {
			if (hexString == null) {
				return null;
			}
			return HexUtils.decode(hexString);
		}
	}
}
