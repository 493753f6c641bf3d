/*
 * Carries one media item's metadata, playback range and content list across Android Parcels.
 * CREATOR and the Parcel constructor both go through readFromParcel, so a single field order
 * serves writing and reading.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable media description. Fields cross the Parcel in one fixed order, which readFromParcel
 * and writeToParcel must share.
 */
public class MediaInfo extends ContentInfo implements Parcelable {

    public String mimeType;
    public long durationMs;
    public long sizeBytes;
    public int bitrate;
    public String extra;
    public int type;
    public String name;
    public String path;
    public String url;
    public String title;
    public int width;
    public int height;

    /**
     * Both default to 0 for an instance built with the no-argument constructor, and a Parcel read
     * overwrites them.
     */
    public int startPosition = 0;
    public int endPosition = 0;

    public MediaInfo() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes, with height after startPosition and
     * endPosition rather than next to width. Reordering either method shifts every later value.
     */
    @Override
    public void readFromParcel(Parcel in) {
        this.type = in.readInt();
        // readList appends into the existing contentList instead of replacing it.
        in.readList(contentList, List.class.getClassLoader());
        this.name = in.readString();
        this.path = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.width = in.readInt();
        this.startPosition = in.readInt();
        this.endPosition = in.readInt();
        this.height = in.readInt();
        this.mimeType = in.readString();
        // durationMs and sizeBytes travel as longs, so reading either as an int would shift
        // bitrate and extra.
        this.durationMs = in.readLong();
        this.sizeBytes = in.readLong();
        this.bitrate = in.readInt();
        this.extra = in.readString();
    }

    @Override
    public String toString() {
        // Gson serializes the fields reflectively, so this builds a new Gson and pretty-printed
        // JSON on every call.
        return new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeList(contentList);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(width);
        dest.writeInt(startPosition);
        dest.writeInt(endPosition);
        dest.writeInt(height);
        dest.writeString(mimeType);
        dest.writeLong(durationMs);
        dest.writeLong(sizeBytes);
        dest.writeInt(bitrate);
        dest.writeString(extra);
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            // The array holds only nulls, and the Parcel machinery fills it.
            return new MediaInfo[size];
        }
    };

    /**
     * CREATOR builds each MediaInfo read from a Parcel through this constructor.
     */
    public MediaInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }
}
