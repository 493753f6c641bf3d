/*
 * Boots the app under Robolectric the way a device would, then reports what ends up on screen. The
 * test creates the manifest's content providers and builds the entry intent. It launches that
 * intent's activity, then loops in real time, advancing the main looper and starting whatever
 * activities and services the app asked for. When the wait ends, show collects every window's root
 * view, prints its texts and paints it into one PNG. The site server is started once for the class
 * and stopped after it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.site.SiteServer;

/**
 * The start command (README, "Start"): the app as Android starts it under Robolectric, with the site server
 * running. The manifest's Application is created first, then the activity the entry intent resolves to: the
 * manifest's LAUNCHER activity, or -Dstart.uri=URI (a deep link, a player URI, or an intent: URI such as
 * intent:#Intent;component=com.renvevex.ssamplusapp/.common.WebViewActivity;S.url=...;end; {site} in it stands
 * for the site server's base URL). Activities and services it starts are started in turn for -Dstart.wait
 * seconds; then the windows on screen are printed (texts, pages, dialogs, toasts) and drawn into -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static SiteServer site;

    /**
     * Started before the test runs, so that {site} can be replaced by its url.
     */
    @BeforeClass
    public static void servers() throws Exception {
        site = SiteServer.start();
    }

    @AfterClass
    public static void stop() {
        site.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's providers, which Android creates before the Application and Robolectric leaves out
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // create(provider) registers the provider under its manifest authority, so the app's
            // lookups through that authority reach it.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        ShadowSettings.setCanDrawOverlays(true);
        String uri = System.getProperty("start.uri", "").replace("{site}", site.url());
        // URI_INTENT_SCHEME lets an intent: URI carry a component and extras; any other URI
        // becomes an ACTION_VIEW intent on that data.
        Intent intent = uri.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        if (intent == null) {
            throw new AssertionError("the manifest names no LAUNCHER activity yet: give the entry intent with -Dstart.uri=");
        }
        System.out.println("== start: " + app.getClass().getName() + ", site " + site.url() + ", " + intent);

        launch(app, intent);
        // A wall-clock deadline; the default gives 5 s of real time, not of looper time.
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.wait", "5")) * 1000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper 100 ms but costs at least 20 ms of real time, so a 5 s
            // wait runs at most about 250 passes, or up to 25 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The real sleep gives background threads, such as requests to the site, time to
            // answer between passes.
            Thread.sleep(20);
            // At most one started activity and one started service are taken per pass; any others
            // wait for later passes.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) launch(app, next);
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) startService(app, service);
        }
        show(app);
    }

    private static void launch(Application app, Intent intent) throws Exception {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            System.out.println("-- nothing in the app handles " + intent);
            return;
        }
        System.out.println("-- activity " + target.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so its window is
        // added before the next pass.
        Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup();
    }

    private static void startService(Application app, Intent intent) throws Exception {
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        if (target == null) return;
        System.out.println("-- service " + target.serviceInfo.name);
        // The service is created, then given one start command with flags 0 and start id 1.
        Robolectric.buildService(Class.forName(target.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    /** Prints each window on screen, bottom to top, and draws them into one picture of the display. */
    @SuppressWarnings("unchecked")
    private static void show(Application app) throws Exception {
        // Reflection reaches the hidden WindowManagerGlobal to get the root views of all added
        // windows.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> windows = new ArrayList<>((List<View>) global.getClass().getMethod("getWindowViews").invoke(global));
        // as Android stacks them: activities, then their dialogs, then overlays (a dialog shown in onCreate is
        // added before its activity's window)
        windows.sort(java.util.Comparator.comparingInt(w -> w.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) w.getLayoutParams()).type : 0));
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        // Cleared to black, so any display area that no window covers stays black.
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View window : windows) {
            // Windows that are hidden or were never laid out are neither printed nor drawn.
            if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0) continue;
            System.out.println("== window " + window.getContext().getClass().getSimpleName() + " (" + window.getWidth() + "x" + window.getHeight() + ")");
            List<String> lines = new ArrayList<>();
            texts(window, lines);
            for (String line : lines) System.out.println("   " + line);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // A window counts as placed only with layout params and a gravity that is nonzero, not
            // CENTER and not horizontally centred; TOP|LEFT (0x33) masks to 3, so it is drawn at
            // (x, y).
            boolean placed = params != null && (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.CENTER_HORIZONTAL
                    && params.gravity != Gravity.CENTER && params.gravity != 0;
            canvas.save();
            // Other windows are centred: a 900x600 dialog on a 1080x1920 display is drawn at (90,
            // 660).
            canvas.translate(placed ? params.x : (display.widthPixels - window.getWidth()) / 2f,
                    placed ? params.y : (display.heightPixels - window.getHeight()) / 2f);
            // Later windows paint over earlier ones, in the sorted stacking order.
            window.draw(canvas);
            canvas.restore();
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        // Made absolute so that the default relative name resolves against the working directory
        // and has a parent to create.
        File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png);
    }

    /**
     * Walks depth-first, a view before its children; an invisible or gone view skips its whole
     * subtree.
     */
    private static void texts(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            lines.add("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            lines.add("[field] " + (field.getText().length() > 0 ? field.getText() : "(" + field.getHint() + ")"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add((view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            // A view with no text is listed only if it is clickable and has a content description.
            lines.add("[button] " + view.getContentDescription());
        }
        // A WebView is a ViewGroup too, so its children are still walked after its page line.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), lines);
        }
    }
}
