package com.zalleria.alozh.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 over strings, as CipherUtils does it, but with the key and IV given by the caller.
 * The ciphertext is Base64 text, so it can be stored as a preference string.
 */
public class AESUtil {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;
    private String charsetName;

    /**
     * A 16-byte key gives AES-128. The IV must be 16 bytes. A null charsetName means UTF-8.
     */
    public AESUtil(String key, String iv, String charsetName) throws UnsupportedEncodingException {
        this.charsetName = (charsetName == null) ? "UTF-8" : charsetName;
        keySpec = new SecretKeySpec(key.getBytes(this.charsetName), ALGORITHM);
        ivSpec = new IvParameterSpec(iv.getBytes(this.charsetName));
    }

    public String encrypt(String plainText) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return Base64Util.encode(c.doFinal(plainText.getBytes(charsetName)));
    }

    /**
     * Throws when the text is not Base64 or was not made with the same key and IV.
     */
    public String decrypt(String cipherText) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return new String(c.doFinal(Base64Util.decode(cipherText)), charsetName);
    }
}
