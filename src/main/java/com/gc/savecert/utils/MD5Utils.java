/*
 * Hashes a string with MD5 into 32 lowercase hex digits; the two methods differ in charset choice
 * and in error handling.
 */
package com.gc.savecert.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String MD5Encode(String psww) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }
        // Uses the platform default charset, so non-ASCII input can hash differently from
        // MD5Encoder given an explicit charset.
        byte[] buff = digest.digest(psww.getBytes());
        // 把数组每一字节（一个字节占8位）换成16进制连成md5字符串
        String md5 = new BigInteger(1, buff).toString(16);
        // BigInteger会把0省略掉，需补全至32位
        for (int i = md5.length(); i < 32; i++) {
            md5 = "0" + md5;
        }
        return md5;
    }


    /**
     * Returns null on any exception, for example an unknown charset name.
     */
    public static final String MD5Encoder(String sr, String charset) {
        try {
            byte[] source = sr.getBytes(charset);

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tmp.length; i++) {
                // Masking turns a negative byte such as -1 into 255, printed as "ff". Values below
                // 16 get a leading zero, so 0x0A becomes "0a".
                int v = tmp[i] & 0xFF;
                if (v < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();

        } catch (Exception ex) {
            return null;
        }
    }
}
