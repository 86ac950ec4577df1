/*
 * Carries a subject string and an end timestamp across Android Parcels. writeToParcel writes the
 * subject first and then the long end, and readFromParcel must read them back in that same order.
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.zalleria.alozh.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketInfo implements Parcelable{
    /**
     * The raw Creator hands its work to the two typed build overloads, one for a single instance
     * and one for the array.
     */
    public static final Parcelable.Creator<TicketInfo> CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return this.build(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.build(source);

        }

        public TicketInfo build(Parcel source) {
            return new TicketInfo(source);

        }

        public TicketInfo[] build(int size) {
            return new TicketInfo[size];

        }
    };
    private String subject;
    private long end;

    /**
     * Returns a separate object with the same subject and end, so calling setEnd on the copy
     * leaves the original unchanged.
     */
    public TicketInfo copy() {
        return new TicketInfo(this.subject, this.end);
    }

    public TicketInfo(String subject, long end) {
        this.subject = subject;
        this.end = end;
    }

    public TicketInfo(Parcel in) {
        this.readFromParcel(in);
    }

    public String getSubject() {
        return subject;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		//根据实际对象写出数据，保存到Parcel
		dest.writeString(subject);
		dest.writeLong(end);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Reversing them would make the
     * string read consume the long's bytes.
     */
    public void readFromParcel(Parcel source) {
        subject = source.readString();
        end = source.readLong();
    }

}
