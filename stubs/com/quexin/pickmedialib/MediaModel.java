package com.quexin.pickmedialib;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the media picker library (not served): one picked media file. */
public class MediaModel implements Parcelable {
    public String path;
    public String title;

    public MediaModel(String path, String title) {
        this.path = path;
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in.readString(), in.readString());
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
