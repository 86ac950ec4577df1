/*
 * Reward record with type, tid, from, fromDisplay, rewardName, timestamp, ttl and star fields,
 * made Parcelable so Android can pass it between components. writeToParcel and readFromParcel must
 * handle the fields in the same order. The Parcel constructor restores an instance purely through
 * readFromParcel, and copy builds a new instance from the current values.
 */
package com.zalleria.alozh.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftStarInfo implements Parcelable {
    // Parcelable
    public static final Parcelable.Creator<GiftStarInfo> CREATOR = new Parcelable.Creator() {
        // The raw Creator's createFromParcel and newArray delegate to these two helpers, so the
        // framework receives GiftStarInfo objects and arrays even though the declared return types
        // are Object.
        public GiftStarInfo fromParcel(Parcel pl) {
            return new GiftStarInfo(pl);
        }

        public GiftStarInfo[] newGiftStarArray(int size) {
            return new GiftStarInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newGiftStarArray(i);
        }
    };
    String type;
    String tid;
    String from;
    String fromDisplay;
    String rewardName;
    long timestamp;
    long ttl;
    int star;

    /**
     * Creates a new object with the same field values; the String fields are shared, since Strings
     * are immutable.
     */
    public GiftStarInfo copy() {
        return new GiftStarInfo(type, tid, from, fromDisplay, rewardName, timestamp, ttl, star);
    }


    public GiftStarInfo(String type_, String tid_, String from_, String fromDisplay_, String rewardName_, long timestamp_, long ttl_, int star_) {
        this.type = type_;
        this.tid = tid_;
        this.from = from_;
        this.fromDisplay = fromDisplay_;
        this.rewardName = rewardName_;
        this.timestamp = timestamp_;
        this.ttl = ttl_;
        this.star = star_;
    }


    public GiftStarInfo(Parcel parcel) {
        readFromParcel(parcel);
    }


    public String getType() {
        return type;
    }


    public void setType(String type_) {
        this.type = type_;
    }


    public String getTid() {
        return tid;
    }


    public void setTid(String tid_) {
        this.tid = tid_;
    }


    public String getFrom() {
        return from;
    }


    public void setFrom(String from_) {
        this.from = from_;
    }


    public String getFrom_display() {
        return fromDisplay;
    }


    public void setFrom_display(String from_display_) {
        this.fromDisplay = from_display_;
    }


    public String getReward_name() {
        return rewardName;
    }


    public void setReward_name(String reward_name_) {
        this.rewardName = reward_name_;
    }


    public long getTimestamp() {
        return timestamp;
    }


    public void setTimestamp(long timestamp_) {
        this.timestamp = timestamp_;
    }


    public long getTtl() {
        return ttl;
    }


    public void setTtl(long ttl_) {
        this.ttl = ttl_;
    }


    public int getStar() {
        return star;
    }


    public void setStar(int star_) {
        this.star = star_;
    }


    /**
     * Returning 0 tells Parcelable that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the five strings first, then timestamp and ttl as longs, then star as an int; the
     * flags argument is not used. A new field must go in at the same position here and in
     * readFromParcel, or every later field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel pl, int idx) {
        pl.writeString(this.type);
        pl.writeString(this.tid);
        pl.writeString(this.from);
        pl.writeString(this.fromDisplay);
        pl.writeString(this.rewardName);

        pl.writeLong(this.timestamp);
        pl.writeLong(this.ttl);
        pl.writeInt(this.star);
    }


    /**
     * Reads the fields back in exactly the write order. Swapping the timestamp and ttl reads, for
     * example, would load each value into the other field.
     */
    public void readFromParcel(Parcel pl) {
        this.type = pl.readString();
        this.tid = pl.readString();
        this.from = pl.readString();
        this.fromDisplay = pl.readString();
        this.rewardName = pl.readString();

        this.timestamp = pl.readLong();
        this.ttl = pl.readLong();
        this.star = pl.readInt();
    }
}
