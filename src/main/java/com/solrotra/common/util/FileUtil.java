/*
 * Hashes a file's contents with MD5 or SHA-1, and compares two files by size and then by MD5. The
 * hash methods read the file in 8 KB chunks. They return null when the argument is not a regular
 * file or when reading fails.
 */
package com.solrotra.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {
	/**
	 * 获取文件的md5特征码
	 * 
	 * @param file
	 *            输入的文件
	 * @return 返回md5码
	 */
	public static String getFileMD5(File file) {
		FileInputStream in = null;
		String md5 = null;
		if (file.isFile()) {
			try {
				byte[] buf = new byte[1024 * 8];
				MessageDigest msgDgst = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				int len = 0;
				// read returns -1 at end of file and may fill less than 8192 bytes, so only the
				// first len bytes update the digest.
				while ((len = in.read(buf)) != -1) {
					msgDgst.update(buf, 0, len);
				}
				// Signum 1 keeps the number positive, and toString(16) drops leading zeros. A
				// digest starting with byte 0x0a gives a string starting with "a", so the result
				// can be shorter than 32 characters.
				BigInteger bi = new BigInteger(1, msgDgst.digest());
				md5 = bi.toString(16);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return md5;
	}

	/**
	 * 获取文件的sha1特征码
	 * 
	 * @param file
	 *            输入的文件
	 * @return 返回sha1码
	 */
	public static String getFileSha1(File file) {
		FileInputStream in = null;
		String sha1 = null;
		if (file.isFile()) {
			try {
				byte[] buf = new byte[1024 * 8];
				MessageDigest msgDgst = MessageDigest.getInstance("SHA-1");
				in = new FileInputStream(file);
				int len = 0;
				while ((len = in.read(buf)) != -1) {
					msgDgst.update(buf, 0, len);
				}
				BigInteger bi = new BigInteger(1, msgDgst.digest());
				// The same leading-zero rule applies, so the SHA-1 string can be shorter than 40
				// characters.
				sha1 = bi.toString(16);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sha1;
	}
	
	/**
	 * 比较两个文件是否一致
	 * 
	 * @param filePathSrc
	 * 			原文件路径
	 * @param filePathDst
	 * 			目标文件路径
	 * @return 是否一致
	 */
	public static Boolean compareTwoFile(String filePathSrc, String filePathDst) {
		// Stays false for null or empty paths, a missing or non-regular file, different lengths,
		// or a failed hash.
		Boolean isSame = false;
		
		if (filePathSrc != null && filePathDst != null
			&& !filePathSrc.isEmpty() && !filePathDst.isEmpty()) {
			File fileSrc = new File(filePathSrc); 
			File fileDst = new File(filePathDst);

			if (fileSrc.exists() && fileDst.exists()
				&& fileSrc.isFile() && fileDst.isFile()) {
				// Comparing lengths first avoids hashing files that cannot match.
				if (fileSrc.length() == fileDst.length()) {
					String md5Src = getFileMD5(fileSrc);
					String md5Dst = getFileMD5(fileDst);
					// A null on either side means hashing failed, and the files are reported as
					// different.
					if (md5Src != null && md5Dst != null) {
						if (md5Src.equals(md5Dst)) {
							isSame = true;
						}
					}
				}
			}
		}
		
		return isSame;
	}
}
