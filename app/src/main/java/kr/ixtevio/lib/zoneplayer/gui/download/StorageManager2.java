/*
 * Singleton that chooses a storage root on the device and creates, lists and deletes per-item
 * folders under it. getInstance sets the primary root from the first app-specific external files
 * dir. It then looks for a secondary root in the second such dir, then in a single large vold
 * mount, then in /storage entries named with sd, and finally calls init, which applies the saved
 * preference. Every folder helper builds root + "/.zoneplayer/" + id + '_' + no and switches on
 * useExternal, so the choice made in init or setUseExternal decides where all later reads and
 * writes land.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

public class StorageManager2 {
    /**
     * Single shared instance; every getInstance call overwrites its context, roots and storage
     * choice.
     */
    private static StorageManager2 instance;
    public String externalRoot;
    public String internalRoot;
    /**
     * Has slashes on both ends so it joins straight onto a root and an id folder: root /r, id 42,
     * no 7 gives /r/.zoneplayer/42_7/.
     */
    private final String folderName = "/.zoneplayer/";
    private String appSubDir;
    private Context context;
    /**
     * Stays false until init or setUseExternal runs; it is true only after externalRoot had text
     * and passed the 1 GiB check.
     */
    private boolean useExternal;

    private StorageManager2() {
    }

    // 지정된 디렉터리 내 파일을 생성 및 삭제 유틸
    private File createFile(
            File root,
            String filename,
            String ext,
            String code,
            boolean isDel
    ) throws IOException {
        // Builds the name from filename, ext and code, creates the file inside root if it is
        // absent, and returns it; returns null when root is not a directory.
        File file = null;
        String endfix = "";

        if (StringUtils.hasText(code)) {
            endfix = '_' + code;
        }

        // With code 3, endfix is _3. A blank filename with ext dat gives dat__3; filename lec with
        // ext x.mp4 gives lec_3.mp4; filename lec with any other ext gives lec_3, dropping ext.
        String fname = !StringUtils.hasText(filename)
                ? (ext + "_" + endfix)
                : ext.endsWith(".mp4") ? (filename + endfix + ".mp4") : (filename + endfix);
        if (isExistingDir(root)) {
            File f = new File(root.getPath() + "/" + fname);
            // When isDel is set, an existing file is deleted first so that a new empty file takes
            // its place.
            if (f.exists() && isDel) {
                if (deleteFile(f)) {
                    Logger.log(fname + " delete ok");
                } else {
                    Logger.log(fname + " delete fail");
                }
            }
            // A failed createNewFile is only logged; the File object is returned either way, so
            // callers cannot assume it exists.
            if (!f.exists()) {
                boolean ret = f.createNewFile();
                if (ret) {
                    Logger.log(fname + " createNewFile ok");
                } else {
                    Logger.log(fname + " createNewFile fail");
                }
            }
            file = f;
        }

        return file;
    }

    // "/proc/mounts" 파일정보 List형태로 읽어오기
    private List<String> readProcMounts() {
        // Collects the second whitespace-separated field, the mount point, from each /proc/mounts
        // line that starts with /dev/block/vold/; an unreadable file yields an empty list.
        List<String> mounts = new ArrayList<String>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (scanner == null) {
            return mounts;
        }
        while (scanner.hasNext()) {
            String line = scanner.nextLine();
            if (line.startsWith("/dev/block/vold/")) {
                String[] lineElements = line.split("[ \t]+");
                String mountPoint = lineElements[1];
                mounts.add(mountPoint);
            }
        }

        return mounts;
    }

    // "/system/etc/vold.fstab" 파일정보 List형태로 불러오기.
    private List<String> readVoldFstab() {
        // For each dev_mount line, takes the third field and cuts it at the first colon, so
        // /mnt/sd:auto becomes /mnt/sd; a missing file yields an empty list.
        List<String> vold = new ArrayList<String>();

        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (scanner == null) {
            return vold;
        }
        while (scanner.hasNext()) {
            String line = scanner.nextLine();
            if (line.startsWith("dev_mount")) {
                String[] lineElements = line.split("[ \t]+");
                String mountPoint = lineElements[2];

                if (mountPoint.contains(":")) {
                    mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
                }

                vold.add(mountPoint);
            }
        }

        return vold;
    }

    /**
     * Treats file as the internalRoot volume when both total and usable bytes match exactly; it
     * needs internalRoot to be set, which getInstance does before any search.
     */
    private boolean isSameVolume(File file) {
        File internalFile = new File(internalRoot);
        boolean ret = false;

        if ((internalFile.getTotalSpace() == file.getTotalSpace())
                && (internalFile.getUsableSpace() == file.getUsableSpace()))
            ret = true;

        return ret;
    }

    // appSubDir 경로생성 그리고 절대경로 return
    private String createDirAndGetPath(String rootPath) {
        // Appends appSubDir to rootPath, creates any missing parents, and returns the absolute
        // path even if mkdirs failed.
        String ret = "";

        File path = new File(rootPath + appSubDir);

        if (!path.exists()) {
            path.mkdirs();
        }

        ret = path.getAbsolutePath();

        return ret;
    }

    /**
     * Returns true when file was non-null and existed at the call, false otherwise.
     */
    private boolean deleteFile(File file) {
        boolean isDeleted = false;

        if ((file != null) && file.exists()) {
            file.delete();
            isDeleted = true;
        }

        return isDeleted;
    }

    // sd카드 경로 찾기
    private String findSdCardPath() {
        // Starts the same way as findStoragePath, with the second app files dir. Otherwise it
        // scans storage/ for a readable, writable entry whose name contains lower-case sd, without
        // the volume check.
        File[] list = ContextCompat.getExternalFilesDirs(context, null);

        if ((list != null) && (list.length > 1)) {
            File base = list[1];

            if (base != null) {
                return base.getPath();
            }
        } else {
            File path = new File("storage/");
            File[] files = path.listFiles();
            for (File file : files) {
                if (file.getName().contains("sd")) {
                    if (file.canRead() && file.canWrite()) {
                        return file.getPath();
                    }
                }
            }
        }

        return null;
    }

    // 메모리 경로 찾기
    private String findStoragePath() {
        // Tries the second app files dir, then the one valid vold mount, then the /storage scan,
        // in that order; returns null when all three find nothing.
        String ret = "";

        File[] list = ContextCompat.getExternalFilesDirs(context, null);

        if ((list != null) && (list.length > 1)) {
            File base = list[1];

            if (base != null) {
                return base.getPath();
            }
        }

        // find sdcard path
        ret = findSingleValidMount();

        if (StringUtils.hasText(ret)) {
            return ret;
        }

        // find another sdcard path
        ret = findSdFallbackPath();

        return ret;
    }

    /**
     * Each call refreshes the instance. internalRoot comes first because the sd scan compares
     * against it, and externalRoot comes next because init's size check reads it. init then
     * reapplies the saved preference, overriding any earlier setUseExternal.
     */
    public static StorageManager2 getInstance(Context ctx) {
        if (instance == null) {
            instance = new StorageManager2();
        }

        instance.context = ctx;
        instance.appSubDir = "/Android/data/" + ctx.getPackageName() + "/files";

        // get path
        instance.internalRoot = instance.getPrimaryStoragePath();
        instance.externalRoot = instance.findStoragePath();
        if (StringUtils.hasText(instance.externalRoot)) {
            // A root from getExternalFilesDirs already ends in /Android/data/<package>/files, but
            // a mount or /storage path does not; there the suffix is appended and created, e.g.
            // /mnt/sd becomes /mnt/sd/Android/data/<package>/files.
            if (!StringUtils.containsText(instance.externalRoot, instance.appSubDir))
                instance.externalRoot = instance.createDirAndGetPath(instance.externalRoot);
        }

        instance.init();

        // Thumbnails always go under the app's internal files dir, whatever useExternal says.
        createThumbnailDir(ctx);

        return instance;
    }

    // 내부 저장 장치 경로 return
    private String getPrimaryStoragePath() {
        // Uses the first entry of getExternalFilesDirs; when that entry is null or the array is
        // empty, falls back to the bare primary external storage root, without appSubDir.
        File[] ext = ContextCompat.getExternalFilesDirs(context, null);
        if ((ext != null) && (ext.length > 0)) {
            File primaryFile = ext[0];
            if (primaryFile != null) {
                return primaryFile.getPath();
            } else {
                return Environment.getExternalStorageDirectory().getPath();
            }
        }

        return Environment.getExternalStorageDirectory().getPath();
    }

    // 확장 저장 장치 오직 하나만 존재하는 경우 경로 return
    private String findSingleValidMount() {
        // Keeps only mounts that exist, are directories, pass isUsableStorage and hold at least 1
        // GiB. It answers only if exactly one is left, so two large cards give null.
        String ret = null;

        List<String> mounts = readProcMounts();

        for (int i = 0; i < mounts.size(); i++) {
            String mount = mounts.get(i);
            File root = new File(mount);

            if (!root.exists() || !root.isDirectory() || !isUsableStorage(mount)) {
                // The i-- after remove keeps the loop on the element that slid into slot i, so no
                // element is skipped.
                mounts.remove(i--);
                continue;
            }

            if (!isLargeStorage(mount)) {
                mounts.remove(i--);
            }
        }

        if (mounts.size() == 1) {
            ret = mounts.get(0);
        }

        return ret;
    }

    // sd카드 경로를 지정되지 않았을때 적용하는 방식. 주변 파일 검색
    private String findSdFallbackPath() {
        // Returns the first entry of storage/, in listFiles order, whose name contains sd in any
        // case, that is readable and writable, and that is not the internalRoot volume; storage/
        // is a relative path, so it resolves against the working directory.
        String ret = null;

        File path = new File("storage/");
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().contains("sd")) {
                    if (file.canRead() && file.canWrite()) {
                        if (!isSameVolume(file)) {
                            return file.getPath();
                        }
                    }
                }
            }
        }

        return ret;
    }

    private static void createThumbnailDir(Context ctx) {
        // mkdir makes one level only, so this relies on the files dir already existing.
        File path = ctx.getFilesDir();
        File dir = new File(path + "/thumbnails");
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    // 유효한 저장 장치인지 판단(블록리스트와 ROOT가 아닌지 판단)
    private boolean isUsableStorage(String path) {
        // Rejects a path that contains any listed entry anywhere, e.g. /mnt/sd/data fails on
        // /data. It also rejects the primary external storage root itself, compared after
        // trimming.
        boolean ret = true;

        String[] blockList =
                {"/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware"};

        for (int i = 0; i < blockList.length; i++) {
            if (path.contains(blockList[i])) {
                ret = false;
                break;
            }
        }

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (StringUtils.equalsTrimmed(root, path)) {
            ret = false;
        }

        return ret;
    }

    // 주어진 경로가 디렉토리
    private boolean isExistingDir(File file) {
        boolean isDir = false;

        if ((file != null) && file.isDirectory()) {
            isDir = true;
        }

        return isDir;
    }

    // 해당 디렉토리 생성
    private File ensureDirectory(String targetPath) {
        // mkdir creates one level, so the parent must already exist; the File is returned even if
        // creation failed.
        File ret = null;
        File file = new File(targetPath);

        if (!file.exists()) {
            file.mkdir();
        }

        ret = file;

        return ret;
    }

    /**
     * Wraps createFile: an IOException is printed and gives null, as does a root that is not a
     * directory; endfix is passed as createFile's code.
     */
    public File createFileSafe(File root, String filename, String ext, String endfix,
            boolean isDel) {
        File ret = null;

        try {
            ret = createFile(root, filename, ext, endfix, isDel);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Creates and returns the item folder under the active root, or its fdname subfolder. The
     * id_no folder is made first because ensureDirectory makes only one level. A blank no gives id
     * 42 the folder 42_.
     */
    public File getCacheDir(String id, String no, String fdname) {
        File ret = null;

        if (StringUtils.isBlank(no)) {
            no = "";
        }

        if (StringUtils.hasText(fdname)) {
            if (useExternal) {
                ensureDirectory(externalRoot + folderName + id + '_' + no + '/');
                ret = ensureDirectory(
                        externalRoot + folderName + id + '_' + no + '/' + fdname + '/'
                );
            } else {
                ensureDirectory(internalRoot + folderName + id + '_' + no + '/');
                ret = ensureDirectory(
                        internalRoot + folderName + id + '_' + no + '/' + fdname + '/'
                );
            }
        } else {
            if (useExternal) {
                ret = ensureDirectory(externalRoot + folderName + id + '_' + no + '/');
            } else {
                ret = ensureDirectory(internalRoot + folderName + id + '_' + no + '/');
            }
        }

        return ret;
    }

    /**
     * Builds a path string only and creates nothing; a blank id gives null. url lec01.mp4 with
     * endIncluded true, endfix hd, id 42, no 7 and subDir sub gives
     * root/.zoneplayer/42_7/sub/lec01_hd.
     */
    public String buildFilePath(String id, String no, String subDir, String filename, String url,
            String endfix, boolean endIncluded) {
        String ret = null;

        if (StringUtils.isBlank(no)) {
            no = "";
        }

        if (StringUtils.isBlank(id)) {
            return ret;
        }

        String cacheFile = extractFileName(url, endIncluded);
        String extname = "";

        if (StringUtils.hasText(endfix)) {
            extname = '_' + endfix;
        }

        if (StringUtils.hasText(filename)) {
            filename = filename + extname;
        } else {
            filename = cacheFile + extname;
        }
        if (StringUtils.hasText(subDir)) {
            ret =
                    useExternal ? externalRoot + folderName + id + '_' + no + "/" + subDir + "/"
                            + filename
                            : internalRoot + folderName + id + '_' + no + "/" + subDir + "/"
                            + filename;
        } else {
            ret =
                    useExternal ? externalRoot + folderName + id + '_' + no + "/" + filename
                            : internalRoot + folderName + id + '_' + no + "/" + filename;
        }

        return ret;
    }

    /**
     * Takes the text after the last slash. With endIncluded it stops at the last dot, unless that
     * dot is absent or before the slash: dir/clip.mp4 gives clip and dir.v2/clip gives clip.
     * Without endIncluded, dir/clip.mp4 gives clip.mp4, and a blank url gives null.
     */
    public String extractFileName(String url, boolean endIncluded) {
        String ret = null;

        if (!StringUtils.isBlank(url)) {

            int s = url.lastIndexOf("/");

            int e = !endIncluded ? url.length() : url.lastIndexOf('.');
            // a dot before the last slash is not an extension
            e = e <= s ? url.length() : e;

            ret = url.substring(s + 1, e);
        }

        return ret;
    }

    /**
     * Switching on succeeds only when externalRoot is at least 1 GiB; otherwise it falls back to
     * internal and returns false, and a blank externalRoot always fails. Switching off always
     * returns true.
     */
    public boolean setUseExternal(boolean isExt) {
        boolean ret = true;

        if (isExt) {
            if (!isLargeStorage(externalRoot)) {
                useExternal = false;
                ret = false;
            } else {
                useExternal = isExt;
            }
        } else {
            useExternal = false;
        }

        return ret;
    }

    public boolean hasLargeExternal() {
        return isLargeStorage(externalRoot);
    }

    // 파일 삭제
    public void clearFolder(String id, String no) {
        // Deletes the direct children of the active root's id_no folder. A blank no maps to the
        // id_ folder, a missing folder returns at once, and File.delete leaves any non-empty child
        // directory in place.
        if (StringUtils.isBlank(no)) {
            no = "";
        }

        File dir;
        if (useExternal) {
            dir = new File(externalRoot + folderName + id + '_' + no + '/');
        } else {
            dir = new File(internalRoot + folderName + id + '_' + no + '/');
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    public void deletePath(String targetPath) {
        if (StringUtils.hasText(targetPath)) {
            deleteFile(new File(targetPath));
        }
    }

    /**
     * The result comes from deleteFile, so true means the folder existed when called.
     */
    public boolean deleteFolder(String id, String no) {
        boolean ret = false;

        if (StringUtils.isBlank(no)) {
            no = "";
        }

        File dir;
        if (useExternal) {
            dir = new File(externalRoot + folderName + id + '_' + no + '/');
        } else {
            dir = new File(internalRoot + folderName + id + '_' + no + '/');
        }

        ret = deleteFile(dir);

        return ret;
    }

    public boolean hasExternalPath() {
        return StringUtils.hasText(externalRoot);
    }

    /**
     * Returns the bare root, without /.zoneplayer/.
     */
    public String getCurrentPath() {
        String ret = "";

        if (useExternal) {
            ret = externalRoot;
        } else {
            ret = internalRoot;
        }

        return ret;
    }

    /**
     * Total bytes of the active root's volume, or -1 when that root does not exist.
     */
    public long getTotalSpace2() {
        long ret = -1;

        File curPath = null;

        if (useExternal) {
            curPath = new File(externalRoot);
        } else {
            curPath = new File(internalRoot);
        }

        if (curPath.exists()) {
            ret = curPath.getTotalSpace();
        }

        return ret;
    }

    /**
     * Same as getTotalSpace2, but counts the bytes usable by this process.
     */
    public long getUsableSpace() {
        long ret = -1;

        File curPath = null;

        if (useExternal) {
            curPath = new File(externalRoot);
        } else {
            curPath = new File(internalRoot);
        }

        if (curPath.exists()) {
            ret = curPath.getUsableSpace();
        }

        return ret;
    }

    public boolean isUsingExternal() {
        return useExternal;
    }

    /**
     * Applies the saved external-card preference through setUseExternal, which may refuse it, then
     * makes the .zoneplayer folder on whichever root was chosen; that root must already exist for
     * the one-level mkdir.
     */
    public void init() {
        setUseExternal(kr.ixtevio.lib.zoneplayer.util.PlayerPrefs.isUseExtSdcard(context));

        if (useExternal) {
            ensureDirectory(externalRoot + folderName);
        } else {
            ensureDirectory(internalRoot + folderName);
        }
    }

    /**
     * 1024 * 1024 * 1024 is 1,073,741,824, below the int limit. getTotalSpace returns 0 for a
     * missing path, so that case gives false, as does blank text.
     */
    public boolean isLargeStorage(String pathname) {
        boolean ret = false;

        if (StringUtils.hasText(pathname)) {
            File target = new File(pathname);
            ret = target.getTotalSpace() >= (1024 * 1024 * 1024);
        }

        return ret;
    }

    /**
     * True when the id_no folder is empty, missing or not a directory, since list returns null in
     * the last two cases.
     */
    public boolean isFolderEmpty(String id, String no) {
        if (StringUtils.isBlank(no)) {
            no = "";
        }

        boolean ret = false;

        File dir;
        if (useExternal) {
            dir = new File(externalRoot + folderName + id + '_' + no + '/');
        } else {
            dir = new File(internalRoot + folderName + id + '_' + no + '/');
        }

        String[] names = dir.list();
        ret = names == null || names.length == 0;

        return ret;
    }

    /**
     * root must be non-null; fname is joined after a slash and may itself contain subfolders.
     */
    public boolean fileExists(File root, String fname) {
        File file = new File(root.getPath() + "/" + fname);
        return file.exists();
    }
}
