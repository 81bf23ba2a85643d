package com.pridatra.npc.egpullhair.ui.multi_image_selector.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One picture from the media store. path is the file path, uri the content Uri, and index the
 * 1-based badge number while it is selected (0 when not). Two images are equal when their paths
 * are, so list contains/remove work across instances.
 */
public class Image implements Parcelable {
    public String path;
    public String name;
    public long time;
    public Uri uri;
    public int index;

    public Image() {
    }

    public Image(String path, String name, long time, Uri uri) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.uri = uri;
    }

    protected Image(Parcel in) {
        path = in.readString();
        name = in.readString();
        time = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        index = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        Image other = (Image) o;
        return TextUtils.equals(this.path, other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeParcelable(uri, flags);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
