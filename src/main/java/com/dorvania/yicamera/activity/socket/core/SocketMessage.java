/*
 * A unit sent or received by a session, holding optional text and an optional byte payload.
 * WriteThread sends the text first, then the payload, and skips whichever is null. It is
 * Parcelable, so it can travel through Android parcels.
 */
package com.dorvania.yicamera.activity.socket.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing the message to be sent or just received from the remote socket of the session.
 *
 */
public class SocketMessage implements Parcelable {
    public String text;

    public byte[] payload;


    public SocketMessage() {

    }

    /**
     * Fields must be read in the order writeToParcel writes them, text then payload;
     * createByteArray returns null where a null array was written.
     */
    protected SocketMessage(Parcel in) {
        this.text = in.readString();
        this.payload = in.createByteArray();
    }

    public static final Creator<SocketMessage> CREATOR = new Creator<SocketMessage>() {
        @Override
        public SocketMessage createFromParcel(Parcel in) {
            return new SocketMessage(in);
        }

        @Override
        public SocketMessage[] newArray(int size) {
            return new SocketMessage[size];
        }
    };

    public SocketMessage(String text) {
        this.text = text;

    }

    public SocketMessage(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.text);
        parcel.writeByteArray(this.payload);
    }
}
