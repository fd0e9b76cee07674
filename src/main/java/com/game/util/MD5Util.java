/*
 * Turns digest bytes into a lowercase hex string, with a main method that prints the MD5 of a
 * fixed test string.
 */
package com.game.util;

import java.security.MessageDigest;

/**
 * MD5计算帮助类
 *
 */
public class MD5Util {

	private MD5Util(){

	}

    /**
     * 获取hex格式的md5 digest
     * @param digestInfo md5摘要字节
     * @return hex字符串, digestInfo为null时返回null
     */
    public static String getHexDigest(byte[] digestInfo){
		if(digestInfo==null)
			return null;
		StringBuilder sb=new StringBuilder();
		for(byte b:digestInfo){
			// %02x prints a byte as two unsigned hex digits, so 10 gives 0a and -1 gives ff; a
			// 16-byte MD5 digest gives 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();

	}

    public static void main(String[] args) throws Throwable {
        MessageDigest digest= MessageDigest.getInstance("MD5");
        String testString="asdasdadsasdasadasda";
        byte[] md5Result=digest.digest(testString.getBytes("utf-8"));
        System.out.println(getHexDigest(md5Result));
    }
}
