/*
 * SHA-1 hashing helper that returns the digest as an upper-case hexadecimal string.
 */
package com.priberio.settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	/**
	 * Writes two hex digits per byte, high nibble first, because the do-while runs twice; 0x3A
	 * becomes "3a", and a 20-byte digest gives 40 characters.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		
		for (int i = 0; i < data.length; i++) {
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					buf.append((char) ('0' + halfbyte));
				} else {
					buf.append((char) ('a' + (halfbyte - 10)));
				}
				
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		
		return buf.toString();
	}
	
	public static String enToSHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes one byte per character, so text.length() matches the byte count.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		String tmp = convertToHex(sha1hash).toUpperCase();
		return tmp;
	}
}
