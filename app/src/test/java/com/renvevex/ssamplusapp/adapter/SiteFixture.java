/*
 * Shared helpers for the request-stack and screen tests. It provides one lazily started site
 * server and a per-test reset of HttpHelper and the sign-in flag. It also has a bounded loop that
 * idles the main looper until a condition holds, and a way to hand a link to a screen's WebView.
 * Callers call site() first, then startProcess with the test's context before any request.
 */
package com.renvevex.ssamplusapp.adapter;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubs.site.SiteServer;

/**
 * One site server for the whole test run: the app reads the site's addresses into static fields once, so
 * every test class talks to the server the first one started.
 */
public final class SiteFixture {

    /**
     * Null until the first call to site() and never cleared, so the server lives for the whole
     * run.
     */
    private static SiteServer site;

    /**
     * synchronized so two callers can't both see null and start two servers.
     */
    public static synchronized SiteServer site() {
        if (site == null) {
            try {
                site = SiteServer.start();
            } catch (IOException e) {
                // Rethrown unchecked, so callers such as setUp methods without throws clauses can
                // call site().
                throw new UncheckedIOException(e);
            }
        }
        return site;
    }

    /**
     * A process as the app starts it: HttpHelper set up for the application (each test has its own), no
     * helper or sign-in of an earlier test left.
     */
    public static void startProcess(android.content.Context context) {
        // Clears the sign-in flag that an earlier test may have left set.
        com.renvevex.ssamplusapp.common.CUser.startLogin = false;
        try {
            // HttpHelper's private static instance is set to null through reflection, so init
            // below builds a new helper for this context.
            java.lang.reflect.Field instance = HttpHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Must follow the reset; init after the null gives each test its own helper.
        HttpHelper.init(context);
    }

    /** Runs the main looper until the condition holds (the API stacks post their answers to it). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Ten seconds from now, after which the wait fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer in 10 s");
            // Idling runs the answers already posted, and the short sleep gives background threads
            // time to post more.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Hands the hub's WebViewClient a link as a tap on the page would; returns the screen it started. */
    public static android.content.Intent follow(android.app.Activity hub, String url) {
        // Expects the WebView to be the first child of the hub's content view.
        android.webkit.WebView view = (android.webkit.WebView)
                ((android.view.ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        // A true return means the client handled the link itself instead of loading it in the
        // page.
        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        // Read from the application's shadow, so a screen started through the application context
        // is found too.
        return org.robolectric.Shadows.shadowOf(hub.getApplication()).getNextStartedActivity();
    }

    /**
     * No instances; every member is static.
     */
    private SiteFixture() {
    }
}
