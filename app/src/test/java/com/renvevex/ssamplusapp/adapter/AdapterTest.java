/*
 * Exercises the older request stack through Adapter calls against the shared site server. Each
 * call answers through the listener, which files the result under its code in results. await idles
 * the main looper until that code arrives and removes it, so the same code can be awaited again.
 * setUp starts the server if needed and resets HttpHelper and the sign-in flag, since both are
 * static and would carry over between tests.
 */
package com.renvevex.ssamplusapp.adapter;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.CryptoUtils;
import com.renvevex.ssamplusapp.common.StaticRootVars;
import com.renvevex.ssamplusapp.container.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;

/** The older API stack (Adapter -> AdapterManager -> AsyncSender -> HttpHelper) that LoginActivity uses. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /**
     * Stands in the map for a null result; await turns it back into null.
     */
    private static final Object NONE = new Object();

    private Activity activity;
    private Adapter api;
    private final Map<Integer, Object> results = new HashMap<>();
    /**
     * Files each answer under its request code, replacing null with NONE.
     */
    private final OnResponseListener listener = (code, result) -> results.put(code, result == null ? NONE : result);

    @Before
    public void setUp() {
        SiteFixture.site();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SiteFixture.startProcess(activity);
        api = new Adapter();
    }

    private Object await(int code) throws InterruptedException {
        idleUntil(() -> results.containsKey(code));
        // Removing the entry lets a later call with the same code be awaited afresh, as the two
        // logins below do.
        Object result = results.remove(code);
        return result == NONE ? null : result;
    }

    @Test
    public void loginAnswersThroughTheListenerAndLeavesTheSessionToEveryHelper() throws Exception {
        // LoginActivity sends the id and password encrypted with its key of the day
        String key = "renvevex" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "PLACEHOLDER_KEY!";
        String id = CryptoUtils.encrypt("ssam01", key);
        api.Login(id, CryptoUtils.encrypt("plus2027!", key), "", BaseActivity2.getDeviceID(), activity, listener);
        // A wrong password is answered with login "2".
        assertEquals("2", ((Login) await(1)).login);

        api.Login(id, CryptoUtils.encrypt("plus2026!", key), "", BaseActivity2.getDeviceID(), activity, listener);
        Login login = (Login) await(1);
        // The right password is answered with "3" together with the member's number and id.
        assertEquals("3", login.login);
        assertEquals("10234", login.mem_seq);
        assertEquals("ssam01", login.mem_id);
        // LoginActivity reads the session cookies from a helper of its own
        boolean found = false;
        // A newly built HttpHelper still lists the LOGIN_PARAM cookie, so the session is not held
        // by one helper alone.
        for (Cookie cookie : new HttpHelper().getCookies()) found |= cookie.name().equals("LOGIN_PARAM");
        assertTrue(found);
    }

    @Test
    public void aServerErrorShowsTheOlderStacksDialog() throws Exception {
        // the site fails on a basket number that isn't one
        api.MyLectureDetailList("10234", "71", "five", "content", activity, listener);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.app_name), dialog.getTitle().toString());
        // The message is the app's HTTP alert text with the status on a new line.
        assertEquals(activity.getString(R.string.api_http_alert) + "\n500", dialog.getMessage().toString());
        // The failure never reaches the listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void theRootCheckListsFillTheOlderLists() throws Exception {
        api.GetConstList(activity, listener);
        // Code 21 has no answer type, so the listener gets null.
        assertNull(await(21));
        // The answer fills the static lists in StaticRootVars instead: the DB version, the known
        // root apps and four su paths.
        assertEquals("3", StaticRootVars.myDBversion.get(0).getappcheckdbversion());
        assertEquals("com.topjohnwu.magisk", StaticRootVars.myRootlist.get(2).getknownRootAppsPackages());
        assertEquals(4, StaticRootVars.mySulist.size());
    }
}
