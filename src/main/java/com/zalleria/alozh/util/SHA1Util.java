package com.zalleria.alozh.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

    /**
     * 计算字符串的SHA-1摘要,返回小写16进制字符串
     */
    public static String convertSha1(String strText) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        // UTF-8 is fixed so the digest does not depend on the platform charset. A null strText
        // throws NullPointerException.
        messageDigest.update(strText.getBytes("UTF-8"));
        return bytesToHex(messageDigest.digest());
    }

    /**
     * Takes the raw bytes from the digest and formats them as a hex string.
     *
     * @param bytes the raw bytes from the digest.
     * @return the formatted bytes.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
         
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) 
        {
            digital = bytes[i];
         
            // Java bytes are signed, so -128..-1 is shifted to 128..255. For example, -1 becomes
            // 255 and is written as "ff".
            if (digital < 0) 
            {
                digital += 256;
            }
            // Pads values below 16 so each byte gives two characters. A 20-byte SHA-1 digest
            // always yields 40 characters.
            if (digital < 16) 
            {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }
}
