/*
 * Builds and removes thumbnail files under the app's files directory, with one subdirectory per
 * playlist id. getThumbnailFile names each file after the last segment of the media path, cuts the
 * extension through getFileNameFromPath, and tries to create the file empty before returning it.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.IOException;

import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;

public class ThumbnailFiles implements ZonePlayerConstants {
    /**
     * Creates an empty file files/thumbnails/<playlistId>/<name without extension>. mkdir makes
     * only the last directory, so "thumbnails" must already exist.
     */
    public static File getThumbnailFile(Context ctx, String playlistId, String path) {
        String fileName = getFileNameFromPath(path, true);
        File dir = ctx.getFilesDir();
        String filePath = dir + "/thumbnails/" + playlistId;
        File destDir = new File(filePath);

        if (!destDir.exists()) {
            destDir.mkdir();
        }

        // If the file already exists, createNewFile leaves it untouched and returns false, so an
        // earlier thumbnail's bytes are kept.
        File thumb = new File(destDir, fileName);
        try {
            thumb.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return thumb;
    }

    public static void deleteFile(File thumb) {
        if (thumb != null && thumb.exists()) {
            thumb.delete();
        }
    }

    private Point getImageSize(String path) {
        Point size = new Point();

        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            size.x = bmp.getWidth();
            size.y = bmp.getHeight();
        }
        return size;
    }

    private static String getFileNameFromPath(String path, boolean withoutExt) {
        if (StringUtils.isBlank(path))
            return null;

        int lastSep = path.lastIndexOf("/");
        int nameEnd = withoutExt ? path.lastIndexOf('.') : path.length();
        // With no dot the name runs to the end, so "/v/clip" gives "clip".
        nameEnd = nameEnd <= lastSep ? path.length() : nameEnd;
        // With no slash lastSep is -1, so "clip.mp4" gives "clip". A dot only in a directory, as
        // in "/v.d/clip" (dot at 2, slash at 4), also keeps the name to the end.
        return path.substring(lastSep + 1, nameEnd);
    }
}
