/*
 * Runs root checks of this device. Each check builds one list of names from a StaticRootVars list
 * and the matching ResourceLists list, probes the device for every entry, and writes the hits to a
 * static log field before it returns whether there was any hit. Hits are space-separated and
 * trimmed. The log fields are static and shared by all instances, and by checks of the same kind.
 * A caller must therefore read a log right after its check and before the next check runs.
 */
package com.renvevex.ssamplusapp.zoonplayer.detector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import app.model.ObjectHolder;
import app.model.SessionHolder;
import app.model.TitleHolder;
import app.model.TokenHolder;

import com.renvevex.ssamplusapp.common.ResourceLists;
import com.renvevex.ssamplusapp.common.StaticRootVars;
import com.renvevex.ssamplusapp.container.KnownDangerAppPackagesList;
import com.renvevex.ssamplusapp.container.KnownRootAppsPackagesList;
import com.renvevex.ssamplusapp.container.PathsThatShouldNotBeWrtiableList;
import com.renvevex.ssamplusapp.container.SuPathsList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Root checks of this device for the root reports (codes 19 and 20), against the lists of code 21 (root and
 * dangerous apps, su paths, paths that must not be writable) as either API stack keeps them. Each check returns
 * true on a hit and leaves what it found in its *_log, which the caller reads right after the call.
 */
public class CheckRootting {
    /**
     * Package names found by the last package check of either kind; empty when nothing was found.
     */
    public static String isAnyPackageFromListInstalled_log = "";
    /**
     * Shared by the su, busybox and Magisk checks, so it holds only the paths of whichever of them
     * ran last.
     */
    public static String checkForBinary_log = "";
    public static String checkForDangerousProps_log = "";
    public static String checkForRWPaths_log = "";
    public static String checkForRootNative_log = "";

    private final Context context;

    public CheckRootting(Context context) {
        this.context = context;
    }

    public boolean detectRootManagementApps() {
        List<String> packages = new ArrayList<>();
        // Both sources are appended without removing duplicates, so a name in both lists is
        // probed, and logged, twice.
        for (KnownRootAppsPackagesList item : StaticRootVars.myRootlist) packages.add(item.knownRootAppsPackages);
        for (ObjectHolder item : ResourceLists.listFive) packages.add(String.valueOf(item.value));
        return isAnyPackageFromListInstalled(packages);
    }

    public boolean detectPotentiallyDangerousApps() {
        List<String> packages = new ArrayList<>();
        for (KnownDangerAppPackagesList item : StaticRootVars.myDangerlist) packages.add(item.json_knownDangerousAppsPackages);
        for (TitleHolder item : ResourceLists.listFour) packages.add(item.title);
        return isAnyPackageFromListInstalled(packages);
    }

    public boolean checkForSuBinary() {
        return checkForBinary("su");
    }

    public boolean checkForBusyBoxBinary() {
        return checkForBinary("busybox");
    }

    public boolean checkForMagiskBinary() {
        return checkForBinary("magisk");
    }

    /** ro.debuggable=1 or ro.secure=0: a build that lets anyone be root. */
    public boolean checkForDangerousProps() {
        StringBuilder log = new StringBuilder();
        // prop gives an empty string when a property can't be read, which matches neither value,
        // so that case counts as no hit.
        if ("1".equals(prop("ro.debuggable"))) log.append("ro.debuggable=1 ");
        if ("0".equals(prop("ro.secure"))) log.append("ro.secure=0 ");
        checkForDangerousProps_log = log.toString().trim();
        return log.length() > 0;
    }

    /** A listed path that is a mount point mounted read-write. */
    public boolean checkForRWPaths() {
        List<String> paths = new ArrayList<>();
        for (PathsThatShouldNotBeWrtiableList item : StaticRootVars.myWrtiablelist) paths.add(item.json_pathsThatShouldNotBeWrtiable);
        for (TokenHolder item : ResourceLists.listSeven) paths.add(item.token);
        StringBuilder log = new StringBuilder();
        // Each mount line is device, mount point, type, options and more. For example,
        // "/dev/block/dm-0 /system ext4 rw,seclabel 0 0" gives the mount point /system and the
        // options rw and seclabel, which is a hit when /system is listed.
        try (BufferedReader mounts = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = mounts.readLine()) != null) {
                String[] fields = line.split(" ");
                // A line with fewer than four fields has no option list. The listed path must
                // equal the mount point exactly, so a path lying below a mount point never
                // matches.
                if (fields.length < 4 || !paths.contains(fields[1])) continue;
                // Options are compared whole after the comma split, so only an option that is
                // exactly rw counts.
                for (String option : fields[3].split(",")) {
                    if (option.equals("rw")) log.append(fields[1]).append(' ');
                }
            }
        } catch (Exception e) {
            // no mount table to read: nothing found
        }
        checkForRWPaths_log = log.toString().trim();
        return log.length() > 0;
    }

    public boolean detectTestKeys() {
        // A null TAGS counts as a miss.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** The device's own which finds an su on its PATH. */
    public boolean checkSuExists() {
        Process process = null;
        try {
            // which is started by its full path. Any output line means su was found. No output, a
            // failed start or a read error gives false, and finally destroys the process in every
            // case.
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/which", "su"});
            return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /** su on the listed paths looked up by the system call itself (stat), past what hooks the file API. */
    public boolean checkForRootNative() {
        StringBuilder log = new StringBuilder();
        for (String path : suPaths()) {
            String su = new File(path, "su").getPath();
            try {
                // Only a regular file counts, so a directory named su is skipped. stat throws
                // ErrnoException when there is no such path, and that case is ignored.
                if (OsConstants.S_ISREG(Os.stat(su).st_mode)) log.append(su).append(' ');
            } catch (ErrnoException notThere) {
                // no such file
            }
        }
        checkForRootNative_log = log.toString().trim();
        return log.length() > 0;
    }

    public boolean checkForBinary(String filename) {
        StringBuilder log = new StringBuilder();
        for (String path : suPaths()) {
            File file = new File(path, filename);
            // exists() accepts any kind of file, unlike the regular-file test in
            // checkForRootNative.
            if (file.exists()) log.append(file.getPath()).append(' ');
        }
        checkForBinary_log = log.toString().trim();
        return log.length() > 0;
    }

    private boolean isAnyPackageFromListInstalled(List<String> packages) {
        StringBuilder log = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        for (String packageName : packages) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed,
                // or isn't visible to this app. Reaching the append therefore means a hit.
                pm.getPackageInfo(packageName, 0);
                log.append(packageName).append(' ');
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        isAnyPackageFromListInstalled_log = log.toString().trim();
        return log.length() > 0;
    }

    /**
     * Rebuilt on every call from both su-path sources, so a change to either list shows up in the
     * next check.
     */
    private static List<String> suPaths() {
        List<String> paths = new ArrayList<>();
        for (SuPathsList item : StaticRootVars.mySulist) paths.add(item.json_suPaths);
        for (SessionHolder item : ResourceLists.listSix) paths.add(item.session);
        return paths;
    }

    private static String prop(String name) {
        try {
            // SystemProperties is reached by reflection. Any failure, such as a missing class or
            // method or denied access, yields an empty string.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return "";
        }
    }
}
