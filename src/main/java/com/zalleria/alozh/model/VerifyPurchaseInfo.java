/*
 * Pairs a purchase data string with its signature string and carries them across Android Parcels.
 * There are no setters, so only the constructors and readFromParcel assign the two fields. CREATOR
 * rebuilds instances through the Parcel constructor, which calls readFromParcel.
 */
package com.zalleria.alozh.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyPurchaseInfo  implements Parcelable {
	/**
	 * Works the same way as TicketInfo's CREATOR, with typed build overloads behind the raw
	 * Creator methods.
	 */
	public static final Parcelable.Creator<VerifyPurchaseInfo> CREATOR = new Creator() {

		@Override
		public Object[] newArray(int size) {
			return this.build(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return this.build(source);

		}

		public VerifyPurchaseInfo build(Parcel source) {
			return new VerifyPurchaseInfo(source);

		}

		public VerifyPurchaseInfo[] build(int size) {
			return new VerifyPurchaseInfo[size];

		}
	};
	
	
	private String purchase_data;
	private String data_signature;
	
	public VerifyPurchaseInfo (String purchase_data, String data_signature){
		this.purchase_data = purchase_data;
		this.data_signature = data_signature;
	}
	public VerifyPurchaseInfo(Parcel in) {
		this.readFromParcel(in);
	}
	
	public String getPurchase_data(){
		return this.purchase_data;
	}
	
	public String getData_signature(){
		return this.data_signature;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//根据实际对象写出数据，保存到Parcel
		dest.writeString(purchase_data);
		dest.writeString(data_signature);
	}
	
	/**
	 * The order must match writeToParcel: purchase data first, then signature. Both fields are
	 * strings, so a swapped order would raise no error; it would silently exchange the two values.
	 */
	public void readFromParcel(Parcel source) {
		purchase_data = source.readString();
        data_signature = source.readString();	
	}
 
 
}
