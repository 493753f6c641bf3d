/*
 * Appends timestamped lines to a log file in a directory picked from external or internal app
 * storage, moving the file to a single backup once it grows past 1 MB. initLogDir sets the
 * directory and the initialized flag and creates the folders; writeLog calls initWithDefaults
 * first whenever the flag is unset, reusing the last saved application context with external
 * storage preferred. All state is static and shared by every caller.
 */
package com.client.push.library.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PushLogFile {

    private static String LOG_FILE_NAME = "pushlog.log";
    private static String OLD_LOG_FILE_NAME = "pushlog_old.log";
    private static String LOG_DIR = "";
    /**
     * 1,048,576 bytes is 1024 * 1024; rotation happens only once the file is already larger, so
     * the current file can exceed it by one line.
     */
    private static int MAX_LOG_SIZE = 1048576; // 1MB
    private static boolean initialized = false;
    private static boolean WRITE_TO_EXTERNAL = true;
    private static Context APP_CONTEXT;

    /**
     * Walks the path one segment at a time because File.mkdir creates only the last level; each
     * segment gets a leading separator, so /a/b yields /, //a (which File reads as /a) and //a/b.
     */
    public static void createDirectories(String filePath) {

        String[] dirArray = filePath.split("/");
        String tempPath = "";
        for (int i = 0; i < dirArray.length; i++) {

            tempPath += File.separator + dirArray[i];
            File tempDir = new File(tempPath);

            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
        }
    }

    private static String formatTimestamp() {
        long timestamp = new Date().getTime();
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", timestamp).toString();
    }

    public static void initWithDefaults() {
        initLogDir(APP_CONTEXT, WRITE_TO_EXTERNAL);
    }

    public static void initLogDir(Context context, boolean writeToExternal) {

        if (context == null) {
            return;
        }

        try {
            APP_CONTEXT = context.getApplicationContext();

            // On mounted external storage the log folder sits beside the app's external files
            // folder; otherwise it goes under the external storage root, where getCanonicalPath
            // can throw IOException.
            if (writeToExternal) {

                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    LOG_DIR = context.getExternalFilesDir(null).getParent() + "/log";
                } else {
                    LOG_DIR = Environment.getExternalStorageDirectory()
                            .getCanonicalPath() + "/log";
                }

            } else {
                LOG_DIR = context.getFilesDir().getParent() + "/log";
            }

            initialized = true;
        } catch (IOException e) {
            // An IOException above falls back to a folder beside the internal files folder; if
            // that fails too, logging is switched off through PushLog.disable.
            try {
                LOG_DIR = context.getFilesDir().getParent() + "/log";
                initialized = true;
            } catch (Exception ee) {
                initialized = false;
                PushLog.disable();
            }
        }

        if (!TextUtils.isEmpty(LOG_DIR)) createDirectories(LOG_DIR);
    }

    public static void writeLog(String format, Object... args) {

        if (!initialized) {
            initWithDefaults();
        }

        if (TextUtils.isEmpty(format)) {
            return;
        }

        FileOutputStream fos = null;

        try {
            // Without arguments the format string is written unchanged, so a literal percent sign
            // in it never reaches String.format.
            String message = (args.length != 0) ? String.format(format, args)
                    : format;
            message = formatTimestamp() + " " + message + "\n";

            String filePath = LOG_DIR + "/" + LOG_FILE_NAME;
            String oldFilePath = LOG_DIR + "/" + OLD_LOG_FILE_NAME;

            File file = new File(filePath);
            File oldFile = new File(oldFilePath);

            if (!file.exists()) {
                file.createNewFile();
            } else if (file.length() > MAX_LOG_SIZE) {
                // rotate: the current log becomes the old log
                if (!oldFile.exists()) {
                    oldFile.createNewFile();
                    file.renameTo(oldFile);
                } else {
                    // Deleting the old backup first clears the way for the rename, so only the
                    // current log and one backup remain.
                    oldFile.delete();
                    file.renameTo(oldFile);
                }
            }
            // Append mode; after a successful rotation nothing is left at this path, so the stream
            // starts a fresh log.
            fos = new FileOutputStream(file, true);

            fos.write(message.getBytes());
        } catch (IOException e) {
            // Errors are printed and not rethrown, so a failed write loses only that line.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
