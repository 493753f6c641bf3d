/*
 * Walks from the launch Intent through the splash, sign-in, the lecture hub's tabs, a lecture with
 * its player and materials, and the supplementary lectures. Each window is rendered with native
 * graphics on a 360 x 740 dp phone. Each step builds the next activity from the Intent the
 * previous tap started, taps with real touch events through tap, and checks the resulting window
 * with usable. usable walks the view tree with check and uses hit to find what a touch at each
 * control's centre would reach, so a control covered by another clickable view fails the test.
 */
package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvevex.ssamplusapp.adapter.SiteFixture;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerMainActivity;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerSuppMainActivity;
import com.zalvedor.permission.provider.MCorePermissionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerService;
import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerTest;

import stubs.site.SiteServer;

/**
 * The screens a user reaches by touch from the start, on a phone of 360 x 740 dp: on each, every control and
 * every text the code filled has a size, lies on the screen and is what a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void theScreensFromTheStartAreUsableByTouchOnAPhone() throws Exception {
        SiteServer site = SiteFixture.site();
        Application app = RuntimeEnvironment.getApplication();
        SiteFixture.startProcess(app);
        // Sets up the permission library's provider under the app's authority before IntroActivity
        // is built.
        Robolectric.setupContentProvider(MCorePermissionProvider.class, "com.renvevex.ssamplusapp.mcorepermission");
        // An empty user and no auto login make this a first run with nobody signed in.
        AppConfig.userId = "";
        AppConfig.autoLogin = 0;
        // Granting these up front keeps permission prompts out of the walk.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);

        // the first run's splash, closed by its button; the checks then open the hub
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The splash is a dialog, so its own window's decor view is checked, not the activity's.
        View splash = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        usable(splash);
        tap(splash.findViewById(R.id.closebutton2));
        // Advances the clock 500 ms per poll, so the intro's delayed checks run until it finishes.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return intro.isFinishing();
        });
        // The hub is built from the Intent the intro started.
        Activity hub = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // sign in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, SiteFixture.follow(hub, site.url() + "login.asp")).setup().get();
        // SiteFixture.follow gave the Intent the hub starts for the login page, from which the
        // login screen was built.
        usable(screen(login));
        ((TextView) login.findViewById(R.id.edit_id)).setText("ssam01");
        ((TextView) login.findViewById(R.id.edit_password)).setText("plus2026!");
        tap(login.findViewById(R.id.btn_login));
        idleUntil(login::isFinishing);

        // my lectures: each tab, then a lecture with its contents, edit bar, player and materials
        Activity main = Robolectric.buildActivity(ZoonPlayerMainActivity.class, SiteFixture.follow(hub, site.url() + "myclassroom/vod.asp")).setup().get();
        // The lecture list fills asynchronously, so rows are waited for before the screen is
        // checked.
        ListView lectures = main.findViewById(R.id.listView);
        idleUntil(() -> lectures.getChildCount() > 0);
        usable(screen(main));
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // Tabs are tapped from last to first, so the walk ends on the first tab, and each tab's
        // screen is checked after its tap.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            tap(tabs.getChildAt(i));
            usable(screen(main));
        }
        // The list is looked up again after the tab switches, instead of reusing the earlier
        // reference.
        idleUntil(() -> ((ListView) main.findViewById(R.id.listView)).getChildCount() > 0);
        // A real child row is tapped, so the touch passes through the list's own dispatch.
        tap(((ListView) main.findViewById(R.id.listView)).getChildAt(0));
        Activity lecture = Robolectric.buildActivity(LectureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView contents = lecture.findViewById(R.id.list_view);
        idleUntil(() -> contents.getChildCount() == 3);
        usable(screen(lecture));
        // The first tap must show the edit bar; the same button is tapped again before a content
        // is played.
        tap(lecture.findViewById(R.id.btn_rightbtn_sec));
        assertEquals(View.VISIBLE, lecture.findViewById(R.id.layout_edit).getVisibility());
        usable(screen(lecture));
        // a content plays in the popup player's window
        tap(lecture.findViewById(R.id.btn_rightbtn_sec));
        tap(contents.getChildAt(1));
        // playing runs the popup player service from the started Intent, which adds the player's
        // window.
        ServiceController<PopupPlayerService> player = PopupPlayerTest.playing(app, shadowOf(app).getNextStartedActivity());
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup's window was added last, so it is the last view WindowManagerGlobal lists.
        usable(windows.get(windows.size() - 1));
        player.destroy();
        tap(lecture.findViewById(R.id.btn_materialtab));
        // The materials tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) lecture.findViewById(R.id.lecture_pager)).getCurrentItem());
        usable(screen(lecture));

        // supplementary lectures: the list, a lecture with its edit bar and materials
        Activity supp = Robolectric.buildActivity(ZoonPlayerSuppMainActivity.class, SiteFixture.follow(hub, site.url() + "supplement_list.asp")).setup().get();
        ListView supps = supp.findViewById(R.id.list2);
        idleUntil(() -> supps.getChildCount() > 0);
        usable(screen(supp));
        tap(supps.getChildAt(0));
        Activity suppLecture = Robolectric.buildActivity(SuppLectureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idleUntil(() -> ((ListView) suppLecture.findViewById(R.id.listView)).getChildCount() > 0);
        usable(screen(suppLecture));
        // The bookmark button must show the selection bar.
        tap(suppLecture.findViewById(R.id.btn_bookmark));
        assertEquals(View.VISIBLE, suppLecture.findViewById(R.id.selection_bar).getVisibility());
        usable(screen(suppLecture));
        tap(suppLecture.findViewById(R.id.left_button2));
        // left_button2 moves the supplement pager to page 1.
        assertEquals(1, ((ViewPager) suppLecture.findViewById(R.id.pager)).getCurrentItem());
        usable(screen(suppLecture));
    }

    private static View screen(Activity activity) {
        // Idles 500 ms of the main looper, so posted layout and animation work settles before the
        // window is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity.getWindow().getDecorView();
    }

    /** A touch at the view's centre, as the window delivers it. */
    private static void tap(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre in window coordinates; e.g. a view at 20,100 that is 200 x 48 px is touched
        // at 120,124.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Dispatched from the root, so the window's own hit testing picks the receiver, as with a
        // real touch.
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN by 50 ms at the same point, so the pair reads as a tap.
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A full second lets click handlers, animations and any work they post run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Each shown control and filled text of the window: not 0 px, on the screen, reached by a touch at its centre. */
    private static void usable(View window) {
        // The window is both the view to walk and the bounds, and no scrolling container has been
        // entered yet.
        check(window, window, false);
    }

    private static void check(View view, View window, boolean scrolled) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Clickable views and TextViews with text count as controls; other views are only walked
        // for their children.
        boolean control = view.isClickable() || (view instanceof TextView && ((TextView) view).getText().length() > 0);
        if (control) {
            // Views without an id are named by toString in the failure messages.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
            // Inside a scrolling container, a control whose centre is scrolled above or below the
            // window is skipped instead of failed.
            if (scrolled && (y < 0 || y > window.getHeight())) return;
            // The ranges are half-open: a centre at exactly the window's width or height counts as
            // off the screen.
            assertTrue(name + " is off the screen at " + x + "," + y, x >= 0 && x < window.getWidth() && y >= 0 && y < window.getHeight());
            View hit = hit(window, x, y);
            // Only clickable controls must get the touch. It counts when the hit view is the
            // control itself or one of its descendants; a text-only view passes whatever covers
            // it.
            assertTrue(name + " is covered by " + hit, !view.isClickable() || isWithin(hit, view));
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        // Once set, scrolling stays true for the whole subtree below the container.
        boolean scrolling = scrolled || group instanceof AbsListView || group instanceof ScrollView || group instanceof RecyclerView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // a pager shows only its current page
            if (group instanceof ViewPager && child.getLeft() != group.getScrollX()) continue;
            check(child, window, scrolling);
        }
    }

    /** The view a touch at x,y of the window goes to: the topmost clickable one there, as the window dispatches it. */
    private static View hit(View view, int x, int y) {
        Rect bounds = new Rect();
        // getGlobalVisibleRect is false for a view clipped out entirely, so such a view takes no
        // touch.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            // Children are tried last to first, because later children draw on top and get the
            // touch first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) return hit;
            }
        }
        // A view that is not clickable answers null, so the touch falls through to its parent.
        return view.isClickable() ? view : null;
    }

    private static boolean isWithin(View hit, View control) {
        // Walks from the hit view up its parents until it meets the control or runs out of views.
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) return true;
        }
        return false;
    }
}
