/*
 * Thin wrappers over Android's Base64 with DEFAULT flags, converting between strings or byte
 * arrays and Base64 text; DEFAULT output is line-wrapped, so encoded text contains newlines.
 */
package com.zalleria.alozh.util;

import android.util.Base64;

public class Base64Util {

	public static String getBase64Encode(String str){
		
		// str.getBytes and new String use the platform default charset, while decode below reads
		// its input as UTF-8.
		return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
		
	}
	
	public static String getBase64Decode(String str){
		return new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
		
	}
	
	public static String encode(byte[] bytes){
		
		String result = new String(Base64.encode(bytes, Base64.DEFAULT));
		
		return result;
	}
	
	
	public static byte[] decode(String str){
		byte[] result = null;
		// Malformed input or a charset failure is printed and leaves the result null.
		try{
			result = Base64.decode(str.getBytes("utf-8"), Base64.DEFAULT);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

    public static byte[] encodeBase64(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }


    public static byte[] decodeBase64(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);

    }
	
}
