/*
 * Checks the device checks that IntroActivity runs, using the lists the stub site sends with its
 * config answer. loadLists must run before DeviceInfo or DetectorManager is used, so that the
 * lists are in place. On a stock test device every check comes out false and the static scan flags
 * stay false. The second test adds a directory holding an su file to the stub's su path list and
 * installs a listed package. It then expects the matching checks to report true and to record what
 * they found in DeviceInfo's static labels.
 */
package com.renvevex.ssamplusapp.zoonplayer.detector;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.SiteFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The root checks of this device against the lists of code 21, as IntroActivity calls them. */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {

    /**
     * Gives each test a folder that is deleted afterwards, so the planted su file never outlives
     * its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        SiteFixture.site();
        app = RuntimeEnvironment.getApplication();
        SiteFixture.startProcess(app);
    }

    private void loadLists() throws InterruptedException {
        final boolean[] answered = {false};
        new ApiService().requestConfig(app, (code, result) -> answered[0] = true);
        idleUntil(() -> answered[0]);
    }

    @Test
    public void aCleanDeviceComesOutClean() throws Exception {
        loadLists();
        DeviceInfo device = new DeviceInfo(app);
        // Every DeviceInfo check must report false when nothing is planted.
        assertFalse(device.getRamSize() || device.getStorageSize() || device.getCoreCount() || device.getBatteryLevel()
                || device.getScreenWidth() || device.getScreenHeight() || device.getDisplayDensity()
                || device.getBatteryTemp() || device.getCpuFreq() || device.getFreeStorage());

        // Null until the callback answers, so the wait can tell "no answer yet" apart from false.
        final Boolean[] emulator = {null};
        DetectorManager.getInstance(app).setCheckEnabled(true).runCheck(rooted -> emulator[0] = rooted);
        idleUntil(() -> emulator[0] != null);
        // Both static flags stay false after a clean run.
        assertFalse(DetectorManager.scanCount || DetectorManager.scanResult);
    }

    @Test
    public void aListedRootAppAndAnSuOnAListedPathAreFound() throws Exception {
        File bin = folder.newFolder("xbin");
        assertTrue(new File(bin, "su").createNewFile());
        // This array is the stub site's live config data, so adding an entry changes what the next
        // config answer carries.
        ArrayNode suPaths = (ArrayNode) SiteFixture.site().data.path("root_lists").path("suPaths");
        // The entry ends in a slash, and the check reports that entry followed by su, as the
        // assertion on valueLabel expects.
        suPaths.add(bin.getPath() + "/");
        try {
            loadLists();
        } finally {
            // Removed in finally so the shared stub data is restored even if loading fails; the
            // app already holds the loaded lists by then.
            suPaths.remove(suPaths.size() - 1);
        }
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        // Installing through the shadow package manager makes the package visible to package
        // lookups made by the checks.
        shadowOf(app.getPackageManager()).installPackage(magisk);

        DeviceInfo device = new DeviceInfo(app);
        assertTrue(device.getRamSize());
        // The matching package name is recorded in a static label that is read back after the
        // check.
        assertEquals("com.topjohnwu.magisk", DeviceInfo.sizeLabel);
        assertTrue(device.getCoreCount());
        assertEquals(new File(bin, "su").getPath(), DeviceInfo.valueLabel);
        assertTrue(device.getCpuFreq());
        // getBatteryLevel stays false here, so these two planted traces do not turn every check
        // on.
        assertFalse(device.getBatteryLevel());
    }
}
