/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, using a key and IV built
 * from fixed strings. A lazily created single instance holds the key and IV specs, and the static
 * encrypt and decrypt methods go through it. encrypt returns raw cipher bytes, which
 * decrypt(byte[]) accepts directly; decrypt(String) expects the same bytes written as hexadecimal.
 * Every failure is printed and becomes a null result.
 */
package com.zalleria.alozh.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    private static CipherUtils instance = null;

    private String algorithm = "AES";
    private String transformation = "AES/CBC/PKCS5Padding";
    private String keyString = "YOUR_AES_KEY_16B";
    private String ivString = "Welcome2U2World!";
    private SecretKeySpec keySpec = null;
    private IvParameterSpec ivSpec = null;
    private byte[] keyBytes = null;
    private byte[] ivBytes = null;
    private String charsetName = "UTF-8";

    /**
     * If building the specs fails, they stay null, and every later call fails inside its try block
     * and returns null.
     */
    private CipherUtils() {
        try {
            keyBytes = keyString.getBytes(charsetName);
            ivBytes = ivString.getBytes(charsetName);

            keySpec = new SecretKeySpec(keyBytes, algorithm);
            ivSpec = new IvParameterSpec(ivBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the instance on the first call; its fields are set once and never reassigned.
     */
    public static CipherUtils getInstance() {
        if (instance == null)
            instance = new CipherUtils();
        return instance;
    }

    /**
     * A new Cipher is created and initialised on every call, so calls share no cipher state; the
     * plaintext is encoded as UTF-8.
     */
    public byte[] encryptAES(String plaindata) {
        byte[] encryptData = null;

        try {
            // 알고리즘과 암호화 방법 설정(AES)
            Cipher c = Cipher.getInstance(transformation);
            // Cipher를 ENCRYPT_MODE 로 초기화
            c.init(Cipher.ENCRYPT_MODE, keySpec , ivSpec);

            // 평문을 암호화 array of byte[]로 반환한다.

            encryptData = (c.doFinal(plaindata.getBytes(charsetName)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when plaindata is null or encryption throws.
        return encryptData;
    }

    public static byte[] encrypt(String plainData) {
        return CipherUtils.getInstance().encryptAES(plainData);
    }


    /**
     * Decodes the hex with fromHex before decrypting and reads the result as UTF-8; bad hex, a
     * wrong key or broken padding all end in null.
     */
    public String decryptAES(String chiperdata) {
        String plaintext = null;

        try {
            Cipher c = Cipher.getInstance(transformation);
            // 복호화 초기화
            c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // 복호화된 데이터를 넣을 곳
            byte[] decryptData = null;
            // 복호화 (16진수 문자열 입력)
            decryptData = (c.doFinal(fromHex(chiperdata)));
            // 평문(복호화된 데이터)
            plaintext = new String(decryptData, charsetName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return plaintext;
    }

    public String decryptAES(byte[] data) {
        String plaintext = null;

        try {
            Cipher c = Cipher.getInstance(transformation);
            // 복호화 초기화
            c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // 복호화된 데이터를 넣을 곳
            byte[] decryptData = null;
            // 복호화
            decryptData = c.doFinal(data);
            // 평문(복호화된 데이터)
            plaintext = new String(decryptData, charsetName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return plaintext;
    }

    public static String decrypt(String chiperData) {
        return CipherUtils.getInstance().decryptAES(chiperData);
    }

    public static String decrypt(byte[] data) {
        return CipherUtils.getInstance().decryptAES(data);
    }

    /**
     * Reads two hex digits per byte; null or empty input returns null, and an odd trailing digit
     * is ignored. Example: "0aff" gives 0x0A and 0xFF (-1 as a signed byte).
     */
    public byte[] fromHex(String hex) {
        int len = (hex == null) ? 0 : hex.length();

        if( len == 0 ) {
            return null;
        }
        byte bytes[] = new byte[len/2];

        for( int i = 0; i < bytes.length; i++ ) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
        }
        return bytes ;
    }

}
