/*
 * Builds 20-character strings by drawing each character independently from 62 letters and digits
 * with one shared SecureRandom.
 */
package kq.common.util;

import java.security.SecureRandom;

/**
 * 随机串工具
 */
public class CusRandomUtil {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 20位随机串（附件uid等）
	 */
	public static String random20() {
		StringBuilder sb = new StringBuilder(20);
		for (int i = 0; i < 20; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
