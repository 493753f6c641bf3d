/*
 * Checks what RenvevexApplication sets up when Robolectric starts it as the manifest's
 * Application. It covers the player library's static context and type names, HttpHelper's private
 * context, a local DRM server answering on its port, and the tracking of activities. No setup is
 * needed, because the Application exists before the test runs.
 */
package com.renvevex.ssamplusapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.renvevex.ssamplusapp.adapter.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;

/** The manifest's Application as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class RenvevexApplicationTest {

    @Test
    public void itSetsThePlayersStaticsStartsTheDrmServerAndTracksTheActivities() throws Exception {
        RenvevexApplication app = (RenvevexApplication) RuntimeEnvironment.getApplication();

        // Both the getter and the public field must hold the app.
        assertSame(app, ZonePlayerApplication.getAppContext());
        assertSame(app, ZonePlayerApplication.appContext);
        assertArrayEquals(new String[]{"MediaPlayer", "ExoPlayer"}, ZonePlayerApplication.typeNames);
        assertArrayEquals(new String[]{"기본 플레이어", "ExoPlayer"}, RenvevexApplication.versionNames);
        // appContext is private, so it is read by reflection.
        Field httpContext = HttpHelper.class.getDeclaredField("appContext");
        httpContext.setAccessible(true);
        assertSame(app, httpContext.get(null));

        // the DRM local server the player plays downloads from answers on its port
        HttpURLConnection drm = (HttpURLConnection) new URL("http://127.0.0.1:" + ZonePlayerApplication.drmVersion
                + "/no/such/file.mp4").openConnection();
        // A 404 for a missing file shows that a server is listening on the port held in
        // drmVersion.
        assertEquals(404, drm.getResponseCode());

        // Starting any activity lets the app's lifecycle tracking move its state to
        // RETURNED_TO_FOREGROUND.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(RenvevexApplication.AppState.RETURNED_TO_FOREGROUND, app.getAppState());
    }
}
