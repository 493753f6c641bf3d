/*
 * Holds every value known about one content item as public mutable fields. Nothing here validates
 * or links the fields; code elsewhere decides their meaning. Each concrete subclass supplies
 * readFromParcel to refill the same object from a Parcel.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.graphics.Bitmap;
import android.os.Parcel;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.NamedPlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;

/**
 * A downloadable or downloaded content: what the download list of the info URL gives for it
 * (ZoneIntentParser's field mapping) and, once stored, its row in DownloadDatabase (local file in
 * checksum, DRM flag, status row). Subclasses carry it through a Parcel.
 */
public abstract class ContentInfo {
    /**
     * Raw ArrayList, so the compiler checks no element type; readers must cast what they take out.
     */
    public ArrayList contentList = new ArrayList();

    public String contentId;
    public String contentPath;
    public String contentName;
    public String sourceUrl;
    public String thumbnailUrl;
    public String coverUrl;
    public String author;
    public byte flag;
    public long updatedAt;
    public long startTime;
    public String fileHash;
    public String subtitle;
    public String description;
    public String language;
    public String publisher;
    public String title2;
    public String genre;
    public String saveDir;
    public String savePath;
    public int progressPercent;
    public int flags;
    public int downloadedPages;
    /**
     * pages, chapters and files start as empty lists, so a fresh object can be appended to without
     * a null check.
     */
    public ArrayList<RecordInfo> pages = new ArrayList<>();
    public String version;
    public String releaseDate;
    public String extraInfo;
    public String shareUrl;
    public String tag;
    public String sessionKey;
    public String thumbnailUrl2;
    public ArrayList<PlaylistItem> chapters = new ArrayList<>();
    public String description2;
    public ArrayList<NamedPlaylistItem> files = new ArrayList<>();
    public String md5;
    public String author2;

    public String checksum;
    public int status;

    // the download: key of the item in the queue, local file, sizes, times (s) and its stored row
    public int mediaType;
    public String filePath;
    public long fileSize;
    public long totalBytes;
    public long endTime;
    public long createdAt;
    public int rowId;
    public int errorCode;

    // thumbnail: the local file it is taken from, the bitmap, and 1 once it is made
    public String note;
    public Bitmap icon;
    public int priority;

    /**
     * Fills this object in place rather than returning a new one. Parcel values come back in the
     * order they were written, so a subclass must read fields in exactly that order.
     */
    public abstract void readFromParcel(Parcel in);
}
