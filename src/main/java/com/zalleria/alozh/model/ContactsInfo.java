/*
 * Phone-contact record holding an id, a display name, a default number, a list of typed numbers,
 * an optional photo and a selection flag; cloneData produces a copy whose number list is
 * independent of the original.
 */
package com.zalleria.alozh.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ContactsInfo {
	public static class PhoneInfo {
		
		public String str_phone_number;
		public int phone_type;
		
		public PhoneInfo() {}
		
		public PhoneInfo(String str_phone_number, int phone_type) {
			this.str_phone_number = str_phone_number;				
			this.phone_type = phone_type;
		}
		
	}
	
	public String str_ID = null;		//연락처 ID
	public String str_Display_Name = null;		//연락처 이름
	public String str_default_phone_number = null;		//대표 전화번호
	public ArrayList<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();		//폰번호 리스트
	public Bitmap image;
	public boolean checked = false;
	
	public ContactsInfo() {
		checked = false;
		image = null;
	}
	
	/**
	 * Copies each scalar field and rebuilds every PhoneInfo, so editing the clone's numbers leaves
	 * the original untouched; the Bitmap reference is shared, not duplicated.
	 */
	public ContactsInfo cloneData() {
		ContactsInfo cloneObj  = new ContactsInfo();
		
		cloneObj.str_ID = str_ID;
		cloneObj.str_Display_Name = str_Display_Name;
		cloneObj.str_default_phone_number = str_default_phone_number;
		cloneObj.checked = checked;
		cloneObj.image = image;
				
		for (PhoneInfo info : phoneInfoList) {
			cloneObj.phoneInfoList.add(new PhoneInfo(info.str_phone_number, info.phone_type));
		}
		
		return cloneObj;
	}
}
