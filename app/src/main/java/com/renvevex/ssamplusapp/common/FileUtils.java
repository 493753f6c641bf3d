/*
 * Hands downloaded files to the system: the media scanner indexes them, and a view intent opens
 * them.
 */
package com.renvevex.ssamplusapp.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Downloaded files: made known to the media scanner, opened in the app that shows their type.
 */
public class FileUtils {

    public static void scanFile(Context context, File file) throws IOException {
        // Null MIME types let the scanner go by the file's extension. There is no callback, so
        // nothing waits for the scan.
        MediaScannerConnection.scanFile(context, new String[]{file.getCanonicalPath()}, null, null);
    }

    /** Opens the file through this app's FileProvider ("<package>.fileprovider"). */
    public static void openFile(Context context, File file) throws IOException {
        String name = file.getName();
        // The text after the last dot, lowercased: "notes.PDF" gives "pdf", and a name without a
        // dot is used whole.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The file must lie in a path the FileProvider exposes, or getUriForFile throws. NEW_TASK
        // lets a context that is not an activity start the viewer.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                        type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
