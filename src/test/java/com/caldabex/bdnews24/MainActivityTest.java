/*
 * Robolectric tests of MainActivity as launched from its launcher intent. They cover the first
 * screen, drawer navigation, the rate and more-apps entries, back handling, rotation, link routing
 * out of the page and file input. The helpers start the activity and drain the looper, find the
 * page's web view, pick a drawer entry and let the drawer animation finish, and register a fake
 * viewer so that intents for a given URL resolve. Page loads are checked through the web view
 * shadow's last loaded URL, and started intents through the application shadow.
 */
package com.caldabex.bdnews24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * MainActivity's jobs, with the activity started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application, whose shadow records the activities started from it.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * setup drives the activity through its start-up lifecycle, and the idle afterwards runs the
     * work those steps posted.
     */
    private ActivityController<MainActivity> start() {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The view is looked up anew on each call because drawer entries and recreation can replace
     * the fragment that holds it.
     */
    private static WebView page(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static void select(MainActivity activity, int id) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Calls the selection handler directly, as a tap on the drawer entry would.
        activity.onNavigationItemSelected(menu.findItem(id));
        settle(activity);
    }

    /** Runs the drawer's animation to its end: it moves on each frame drawn. */
    private static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 1-by-1 bitmap is enough here because only the draw pass matters, not its pixels.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the package manager resolve an ACTION_VIEW intent for exactly this URL to a made-up
     * activity, so code that checks for a handler finds one; PushAndRatingTest uses it as well.
     */
    static void installViewer(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.viewer";
        info.activityInfo.name = "org.example.viewer.ViewActivity";
        // The match is on the intent as built here, with the same action and data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void startShowsDrawerBannerAndNewspapersPage() {
        MainActivity activity = start().get();
        // A registered handler shows that the app set up its notification-opened handler at start.
        assertNotNull(OneSignal.initialized.notificationOpenedHandler);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int entries = 0;
        for (int i = 0; i < menu.size(); i++) {
            // An item with a submenu counts through its items. Example: two plain items plus one
            // item with a three-item submenu count as 5.
            entries += menu.getItem(i).hasSubMenu() ? menu.getItem(i).getSubMenu().size() : 1;
        }
        // Adding or removing any drawer entry changes this count.
        assertEquals(32, entries);
        // The banner ad is expected as the first child of the banner container.
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // The start page is an asset bundled with the app, not a web address.
        assertEquals("file:///android_asset/newspapers.html", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void drawerEntriesSwapThePageAndCloseTheDrawer() {
        MainActivity activity = start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        select(activity, R.id.prothomalo);
        assertEquals("https://www.prothomalo.com", shadowOf(page(activity)).getLastLoadedUrl());
        select(activity, R.id.section5);
        assertEquals("file:///android_asset/kolkata.html", shadowOf(page(activity)).getLastLoadedUrl());
        // There is still one fragment after two selections, so each entry replaces the page rather
        // than adding another.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The settle inside select has run the drawer's closing animation to its end.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void rateOpensTheStoreOrTheWebStoreAndMoreAppsTheDeveloperPage() {
        MainActivity activity = start().get();
        select(activity, R.id.section8);
        // Only the prefix is checked, so the id in the query does not matter to the test.
        assertTrue(shadowOf(application).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        select(activity, R.id.nav_rate);
        // While activity checks are off, Robolectric records started intents even when nothing
        // resolves them, so the market link counts as started.
        assertEquals("market://details?id=com.caldabex.bdnews24", shadowOf(application).getNextStartedActivity().getDataString());
        // From here on, starting an intent that nothing resolves throws ActivityNotFoundException,
        // so the market link fails and the web store link is tried.
        shadowOf(application).checkActivities(true);
        // Gives the web store link a viewer so that the fallback can start.
        installViewer("http://play.google.com/store/apps/details?id=com.caldabex.bdnews24");
        select(activity, R.id.nav_rate);
        assertEquals("http://play.google.com/store/apps/details?id=com.caldabex.bdnews24", shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInThePageThenLeaves() {
        MainActivity activity = start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // The first back press only closes the open drawer.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Pretends the page has history, so back moves within the page and the activity stays
        // open.
        shadowOf(page(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page(activity)).setCanGoBack(false);
        // With no history left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsTheShownPage() {
        ActivityController<MainActivity> controller = start();
        select(controller.get(), R.id.section4);
        // recreate goes through destroy and create as a configuration change does. One fragment
        // afterwards, still showing the same asset, means the page was restored rather than added
        // a second time.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals("file:///android_asset/tv.html", shadowOf(page(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void linksWithAKeyLeaveTheAppAndOthersLoadInThePage() {
        MainActivity activity = start().get();
        WebView webView = page(activity);
        // The client that the page's fragment installed, called directly as the web view would
        // call it for a clicked link.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // This URL contains a configured key, so it opens outside the app and the call returns
        // true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=1"));
        assertEquals("https://www.youtube.com/watch?v=1", shadowOf(application).getNextStartedActivity().getDataString());
        // No key matches, so false lets the page load the link and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.prothomalo.com/bangladesh"));
        assertNull(shadowOf(application).getNextStartedActivity());
        shadowOf(application).checkActivities(true);
        // Nothing resolves tel: once activity checks are on, yet true comes back, so a keyed link
        // is kept out of the page even when no app can open it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
    }

    @Test
    public void fileInputGetsTheFilePickedThroughTheActivity() {
        MainActivity activity = start().get();
        WebView webView = page(activity);
        // One slot per round: the picked file lands in the first, and the cancelled round is
        // expected to leave the second null.
        Uri[][] given = new Uri[2][];
        // A minimal params object; only createIntent matters, since it gives the picker intent
        // that the activity starts.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        // Two rounds, the first confirmed and the second cancelled, each with its own callback;
        // the second round also shows a new chooser works after the first has finished.
        for (int i = 0; i < 2; i++) {
            int pick = i;
            ValueCallback<Uri[]> callback = value -> given[pick] = value;
            assertTrue(webView.getWebChromeClient().onShowFileChooser(webView, callback, params));
            // The picker is started for a result by the activity, which routes the result back to
            // the page's web view.
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri file = Uri.parse("content://files/photo.jpg");
            // The same data is sent both times; only the result code differs.
            shadowOf(activity).receiveResult(picker, pick == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(file));
        }
        assertEquals("content://files/photo.jpg", given[0][0].toString());
        assertNull(given[1]);
    }
}
